package com.dorvinex.live.util;

/**
 * The web address of a tournament's page: BASE_URL followed by TOURNEY_PATH_FORMAT, whose one %s
 * is the tournament's slug.
 */
public class UrlConstants {

    public static final char[] BASE_URL = new char[] {'h', 't', 't', 'p', 's', ':', '/', '/', 'l', 'i', 'v', 'e',
            '-', 'v', 'i', 'e', 'w', 'e', 'r', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/'};

    public static final char[] TOURNEY_PATH_FORMAT = new char[] {'#', '!', '%', 's'};
}
