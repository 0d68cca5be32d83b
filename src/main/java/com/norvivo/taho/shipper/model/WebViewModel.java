package com.norvivo.taho.shipper.model;

/**
 * Passed to WebviewActivity as Gson JSON; notificationId is null for pages not opened from a
 * notification.
 */
public class WebViewModel {

    private String title;
    private String url;
    private String notificationId;

    public WebViewModel(String title, String url) {
        this(title, url, null);
    }

    public WebViewModel(String title, String url, String notificationId) {
        this.title = title;
        this.url = url;
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getNotificationId() {
        return notificationId;
    }
}
