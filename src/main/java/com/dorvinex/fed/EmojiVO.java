package com.dorvinex.fed;

import java.io.Serializable;

/**
 * A country's flag emoji and name, keyed in the emoji table in assets by chess federation code.
 */
public class EmojiVO implements Serializable {
    private static final long serialVersionUID = 1L;

    public String emoji;
    public String countryName;

    public EmojiVO(String emoji, String countryName) {
        this.emoji = emoji;
        this.countryName = countryName;
    }
}
