/*
 * Holds one mutable static string, visibility, starting as "public", shared app-wide.
 */
package com.dorvinex.live.chat;

public class ChatVisibility {

    public static String visibility = "public";

}
