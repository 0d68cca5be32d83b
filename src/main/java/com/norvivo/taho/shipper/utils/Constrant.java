/*
 * Holds app-wide static settings and shared session values: API and store URLs, client fields,
 * preference key names, and the current user, file path and device ID, which other classes set at
 * runtime.
 */
package com.norvivo.taho.shipper.utils;

import com.norvivo.taho.shipper.model.User;

public class Constrant {
    public static String BASE_URL = "https://api.shipper-app.example";
    public static String STORE_URL = "https://play.google.com/store/apps/details?id=";
    public static String clientID = "android";
    public static String clientSecrect = "YOUR_CLIENT_SECRET";
    public static String scope = "shop";
    public static String accept = "application/json";
    public static String preLogin = "login";
    public static String preRefreshedToken = "refreshedToken";
    public static User currentUser = null;
    public static String filePath = null;
    /**
     * Set by PrefManager when a device ID is saved or loaded, and read when the push registration
     * body is built.
     */
    public static String deviceID = null;
    public static String typePushNotification = "fcm";
}
