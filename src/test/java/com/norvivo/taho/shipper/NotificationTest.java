/*
 * Runs the notification list against the local API server, which starts with four notifications.
 * Deletes made through api() on the server leave the screen stale until a refresh. This lets the
 * tests compare the list with the server's state and trigger failure replies. The last two tests
 * cover the web page a news row opens and the page screen closing when it has no page to show.
 */
package com.norvivo.taho.shipper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvivo.taho.shipper.activity.NotificationActivity;
import com.norvivo.taho.shipper.activity.OrderDetailActivity;
import com.norvivo.taho.shipper.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends Host {

    /** The list, pull to refresh, delete replaced by the reply, the empty view. */
    @Test
    public void listRefreshDelete() throws Exception {
        RecyclerView list = open();
        // The empty view is taken as the content view's second child.
        View empty = ((ViewGroup) list.getRootView().findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Đơn hàng #107 đang chờ bạn giao", title(list, 0));

        // Deleting n4 on the server behind the screen, then refreshing, takes the list from four
        // rows to three.
        api().notificationDelete("n4").execute();
        refresh(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // The row's delete button removes n1 through the API, and the list drops to two rows. The
        // request log shows the server's 200 reply.
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(server.requests().contains("DELETE shop/notification/n1 200"));
        assertEquals("Đơn hàng #101 đã hoàn thành", title(list, 1));

        api().notificationDelete("n2").execute();
        api().notificationDelete("n3").execute();
        refresh(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /** An "order" row opens its order detail; a failed delete shows the server's message. */
    @Test
    public void orderRowAndFailedDelete() throws Exception {
        RecyclerView list = open();
        Intent intent = click(list, 0);
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(107, intent.getIntExtra("order_id", 0));

        // Deleting n1 on the server first makes the row's own delete fail, and the screen shows
        // the server's error message.
        api().notificationDelete("n1").execute();
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        waitUntil(() -> "Không tìm thấy thông báo".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Jobs 16, 17: a "news" row opens its page with the title, and the server marks it read. */
    @Test
    public void newsRowOpensPageMarkedRead() throws Exception {
        RecyclerView list = open();
        // The profile's notification count before and after opening the news row shows the read
        // being recorded: three, then two.
        assertEquals(3, (int) api().getProfile().execute().body().getNotifyCount());
        Intent intent = click(list, 1);
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = start(WebviewActivity.class, intent);
        assertEquals(server.baseUrl() + "pages/news-1", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        TextView bar = ((AppCompatActivity) page).getSupportActionBar().getCustomView().findViewById(R.id.txtTitleBar);
        assertEquals(page.getString(R.string.textNotification), bar.getText().toString());
        // Opening the page fetches n2 from the server, which is what marks it read.
        waitUntil(() -> server.requests().contains("GET shop/notification/n2 200"));
        assertEquals(2, (int) api().getProfile().execute().body().getNotifyCount());
    }

    /** Without a page the screen closes. */
    @Test
    public void webViewWithoutPageCloses() {
        // The screen closes both with no extra and with a JSON extra that has a title but no page.
        assertTrue(start(WebviewActivity.class, new Intent()).isFinishing());
        assertTrue(start(WebviewActivity.class, new Intent().putExtra("webview", "{\"title\":\"T\"}")).isFinishing());
    }

    private RecyclerView open() throws Exception {
        signIn();
        RecyclerView list = start(NotificationActivity.class, null).findViewById(R.id.lvListNotification);
        // Four rows loaded means the first reply has arrived.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        return list;
    }

    private static View row(RecyclerView list, int i) {
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.txtNotificationTitle)).getText().toString();
    }

    private static Intent click(RecyclerView list, int i) {
        row(list, i).findViewById(R.id.front_layout).performClick();
        idle();
        // The list's context is the notification activity, whose shadow holds the intent the click
        // started.
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    /**
     * The refresh listener is private to SwipeRefreshLayout, the list's parent. It is read by
     * reflection and called in place of a pull gesture.
     */
    private static void refresh(RecyclerView list) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.getParent())).onRefresh();
        idle();
    }
}
