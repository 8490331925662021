package com.dorvinex.live.chat.pojo;

import com.google.firebase.database.Exclude;

/**
 * One chat message as stored in the database. The timestamp is ServerValue.TIMESTAMP while the
 * message is sent, which the database replaces with its time in milliseconds.
 */
public class Message {
    private String id;
    private String text;
    private String uuid;
    private String displayName;
    private int type;
    private String title;
    private String img;
    public Object timestamp;

    public Message() {
    }

    public Message(String id, String text, String uuid, String displayName, Object timestamp, int type, String title) {
        this.id = id;
        this.text = text;
        this.uuid = uuid;
        this.displayName = displayName;
        this.timestamp = timestamp;
        this.type = type;
        this.title = title;
    }

    public Message(String id, String text, String uuid, String displayName, long timestamp, int type) {
        this(id, text, uuid, displayName, (Object) timestamp, type, null);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public String getUuid() {
        return uuid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    /** The time in milliseconds; 0 while it is still the server's placeholder. */
    @Exclude
    public long getTimestamp() {
        return timestamp instanceof Number ? ((Number) timestamp).longValue() : 0;
    }
}
