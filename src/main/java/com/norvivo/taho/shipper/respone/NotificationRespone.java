/*
 * Reply wrapping the notification list under data; it is null when that key is absent.
 */
package com.norvivo.taho.shipper.respone;

import com.norvivo.taho.shipper.model.NotificationUnread;

import java.util.List;

public class NotificationRespone {

    private List<NotificationUnread> data;

    public List<NotificationUnread> getData() {
        return data;
    }
}
