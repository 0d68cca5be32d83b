/*
 * One notification as Gson reads it from the server; the class offers only getters.
 */
package com.norvivo.taho.shipper.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * typeSlug is "order" (notifitableId is the order id) or "news" (custom holds the page "url").
 */
public class NotificationUnread {

    private String id;
    @SerializedName("type_slug")
    private String typeSlug;
    /**
     * An int, so a missing id reads as 0.
     */
    @SerializedName("notifitable_id")
    private int notifitableId;
    /**
     * Untyped, so Gson fills it with strings, doubles for every number, maps and lists.
     */
    private Map<String, Object> custom;
    private String icon;
    private String title;
    /**
     * Kept as the server's raw string; nothing here parses it.
     */
    @SerializedName("created_at")
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getTypeSlug() {
        return typeSlug;
    }

    public int getNotifitableId() {
        return notifitableId;
    }

    public Map<String, Object> getCustom() {
        return custom;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
