package com.dorvinex.gift.util;

/**
 * The gift server: its address (hidden; the server setting supplies it) and the paths of its
 * rewards query, gift purchase and purchase sync.
 */
public class Endpoints {
    public static char[] baseUrl = {};
    public static final char[] rewardsPath = {'r', 'e', 'w', 'a', 'r', 'd', 's'};
    public static final char[] purchasePath = {'p', 'u', 'r', 'c', 'h', 'a', 's', 'e'};
    public static final char[] syncPath = {'s', 'y', 'n', 'c'};
}
