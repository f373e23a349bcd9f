package com.zennotec.callernameannoucer.api;

/**
 * Links and server addresses. applySplashJson in SplashActivity2 and SplashActivity3 replaces the
 * links with the ones the catalogue sends.
 */
public class AppConfig {
    /** Catalogue server; ApiClient puts each endpoint after it. */
    public static String baseUrl = "http://catalog.example/";
    public static String mainEndpoint = "callernameannoucer.json";
    public static int appId = 8;

    public static String acLink = "http://catalog.example/apps.html";
    public static String privacyLink = "http://catalog.example/privacy.html";
    public static String bannerImageUrl = "";
    public static String bannerLink = "";
    public static String fullscreenImageUrl = "";
    public static String fullscreenLink = "";
}
