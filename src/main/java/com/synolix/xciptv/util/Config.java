/*
 * Process-wide mutable static fields with defaults, not synchronised. As the tests show, a zoom
 * writes resizeMode back here, and MediaTest reads playerType to pick an engine.
 */
package com.synolix.xciptv.util;

/**
 * Values that the app's earlier screens (login, category browsing) set before the player starts.
 */
public class Config {

    public static String prefsName = "player_prefs";
    public static String appName = "Player";
    public static String userAgentName = "Player";
    public static String panelUrl = "";
    public static int accountId;
    public static String contentType = "TV";
    public static String playerType = "EXO";
    public static String CAT_NAME = "";
    public static String parentalLock = "locked";
    public static String messagesOff = "no";
    public static int resizeMode = 0;
}
