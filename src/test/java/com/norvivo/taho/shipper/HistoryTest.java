/*
 * Runs the order history screen against the local API server after signing in. The list is read
 * back as the adapter's view types, one per order, and compared with the statuses the server
 * holds. The first test covers paging, refresh, sort order and the status toggles in the drawer.
 * The second acts on single rows and checks both the list and the server's record of each order.
 * Every expectation waits by pumping the main looper, since replies arrive asynchronously.
 */
package com.norvivo.taho.shipper;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivo.taho.shipper.activity.HistoryActivity;
import com.norvivo.taho.shipper.activity.OrderDetailActivity;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends Host {
    private HistoryActivity h;
    private RecyclerView rv;

    /** Rows by status, empty view, load more, pull to refresh, sort and status switches. */
    @Test
    public void history() throws Exception {
        open();
        View empty = h.findViewById(R.id.empty);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Bắt đầu giao", ((TextView) row(0).findViewById(R.id.btnAccept)).getText().toString());
        assertNotNull(row(3).findViewById(R.id.llItemHorizontal));
        // Scrolling to the last of the five loaded rows makes the list fetch the next page,
        // growing it to nine.
        rv.scrollToPosition(4);
        expect(1, 2, 1, -1, 2, 3, -1, 3, 3);
        rv.scrollToPosition(0);
        idle();
        // The refresh listener is private, so it is read by reflection and called directly in
        // place of a pull gesture. The list then falls back to its first five rows.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(h.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        expect(1, 2, 1, -1, 2);
        // Oldest first gives its own first page, not the newest page reversed.
        menu().performIdentifierAction(R.id.nav_drawer_oldest, 0);
        expect(3, 3, -1, 3, 2);
        menu().performIdentifierAction(R.id.nav_drawer_newest, 0);
        expect(1, 2, 1, -1, 2);
        // The toggles add up. With received off no 1 remains; with delivering also off the 2s go,
        // leaving (-1, 3, -1, 3, 3); with delivered off only the -1 rows stay; with cancel off the
        // list is empty.
        toggle(R.id.nav_drawer_received);
        expect(2, -1, 2, 3, -1);
        toggle(R.id.nav_drawer_delivering);
        expect(-1, 3, -1, 3, 3);
        toggle(R.id.nav_drawer_delivered);
        expect(-1, -1);
        toggle(R.id.nav_drawer_cancel);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rv.getVisibility());
    }

    /** CALL_PHONE asked again once denied; start, complete, reject, call, navigate, warehouse, detail; a stale change shows the server's message. */
    @Test
    public void actOnOrder() throws Exception {
        open();
        // Marking the permission as needing a rationale means the first call tap, still without
        // the permission, ends in a new CALL_PHONE request.
        shadowOf(h.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        row(1).findViewById(R.id.btnCall).performClick();
        idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(h).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Order 109 in the first row moves one status per tap: 1 to 2 with a toast, then 2 to 3,
        // which the server records.
        row(0).findViewById(R.id.btnAccept).performClick();
        expect(2, 2, 1, -1, 2);
        assertEquals("Bắt đầu giao đơn hàng #109", ShadowToast.getTextOfLatestToast());
        row(0).findViewById(R.id.btnAccept).performClick();
        expect(3, 2, 1, -1, 2);
        assertEquals(3, server.order(109).get("status").getAsInt());
        // Rejecting the third row's order with the third listed reason gives it status -1, both in
        // the list and on the server, along with that reason's text.
        row(2).findViewById(R.id.btnCancel).performClick();
        idle();
        Dialog reject = ShadowDialog.getLatestDialog();
        ((ListView) reject.findViewById(R.id.lvReasons)).getChildAt(2).findViewById(R.id.radiobox).performClick();
        idle();
        reject.findViewById(R.id.btnConfirm).performClick();
        expect(3, 2, -1, -1, 2);
        assertEquals("Không thể liên lạc với khách hàng", server.order(107).get("reject_reason").getAsString());
        assertEquals(-1, server.order(107).get("status").getAsInt());
        row(1).findViewById(R.id.btnCall).performClick();
        assertEquals(Intent.ACTION_CALL + " tel:0971234567", started());
        row(1).findViewById(R.id.btnLocation).performClick();
        assertEquals(Intent.ACTION_VIEW + " google.navigation:q=10.801,106.704", started());
        row(1).findViewById(R.id.btnWarehouse).performClick();
        idle();
        Dialog warehouse = ShadowDialog.getLatestDialog();
        assertEquals("Kho Quận 7", ((TextView) warehouse.findViewById(R.id.txtWarehouseName)).getText().toString());
        warehouse.findViewById(R.id.btnDirection).performClick();
        assertEquals(Intent.ACTION_VIEW + " google.navigation:q=10.7295,106.719", started());
        row(1).findViewById(R.id.btnWarehouse).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        assertEquals(Intent.ACTION_CALL + " tel:02854112233", started());
        row(0).performClick();
        idle();
        Intent detail = shadowOf(h).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(109, detail.getIntExtra("order_id", 0));
        // Completing order 108 through the API leaves the screen's list stale. The next tap on
        // that row's button is refused, and the server's message is shown.
        ApiAccountClient.getClient().create(ApiInterface.class).completeOrder(108).execute();
        row(1).findViewById(R.id.btnAccept).performClick();
        waitUntil(() -> "Đơn hàng #108 chưa được giao".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void open() throws Exception {
        signIn();
        h = start(HistoryActivity.class, null);
        rv = h.findViewById(R.id.lvListOrder);
        expect(1, 2, 1, -1, 2);
    }

    /**
     * Waits until the adapter's view types, in order, equal the given list. The values are boxed,
     * so the comparison uses List.equals.
     */
    private void expect(Integer... statuses) throws Exception {
        waitUntil(() -> statuses().equals(Arrays.asList(statuses)));
    }

    private List<Integer> statuses() {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            l.add(rv.getAdapter().getItemViewType(i));
        return l;
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition only finds laid-out positions, then
     * idles so the layout has run.
     */
    private View row(int position) {
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private Menu menu() {
        return ((NavigationView) h.findViewById(R.id.filter_navigation_view)).getMenu();
    }

    /**
     * The switch is the item's action view, so the click goes to that view rather than through
     * performIdentifierAction.
     */
    private void toggle(int item) {
        menu().findItem(item).getActionView().performClick();
    }

    /**
     * Consumes the next started intent and renders it as action, a space, then data, such as an
     * ACTION_CALL followed by tel:0971234567.
     */
    private String started() {
        idle();
        Intent i = shadowOf(h).getNextStartedActivity();
        return i.getAction() + " " + i.getData();
    }
}
