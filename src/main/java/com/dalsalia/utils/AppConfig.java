package com.dalsalia.utils;

import java.util.ArrayList;

import news.core.item.CategoryItem;
import news.core.item.UploadedNewsItem;
import news.core.item.UserItem;

/**
 * State shared by every screen, and the two settings: the API server's URL and the live-TV
 * stream's URL.
 */
public class AppConfig {
    public static String serverUrl = "http://localhost:8080/api";
    public static String tvUrl = "http://localhost:8080/tv";

    public static ArrayList<CategoryItem> categories = new ArrayList<>();
    public static String categoryTitle = "";
    /**
     * "0" unless the list was opened from a push; then the id of the pushed category.
     */
    public static String fromPush = "0";
    public static boolean tvEnabled = true;
    public static DeviceInfo deviceInfo = new DeviceInfo("");
    public static boolean adsEnabled = true;
    public static int adInterval = 5;
    /**
     * "admob", else Facebook's native ads.
     */
    public static String adsNetwork = "admob";
    public static String adUnitId = "";
    public static UploadedNewsItem relatedInfo;
    /**
     * Never null: an empty id means signed out.
     */
    public static UserItem currentUser = new UserItem("", "", "", "", "", "normal", false);
    public static boolean profileChanged = false;
    public static UploadedNewsItem selectedUploadedNews;
    public static boolean newsUpdated = false;

    public static class DeviceInfo {
        private final String deviceId;

        public DeviceInfo(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }
}
