/*
 * Checks the order detail screen's fields against the server's order record. It also checks the
 * item viewer dialog opened from three places: a history row, the detail list and the request
 * screen. Each viewer check taps the second item of a list, so the detail and request checks first
 * wait for two item views.
 */
package com.norvivo.taho.shipper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivo.taho.shipper.activity.HistoryActivity;
import com.norvivo.taho.shipper.activity.OrderDetailActivity;
import com.norvivo.taho.shipper.activity.RequestActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class OrderDetailTest extends Host {

    /** The order's fields and items from shop/order/detail; an unknown order shows the server's message. */
    @Test
    public void orderDetail() throws Exception {
        signIn();
        OrderDetailActivity d = start(OrderDetailActivity.class, detail(101));
        waitUntil(() -> text(d, R.id.txtCustomer).equals("Nguyễn Văn An"));
        assertEquals("25 Hai Bà Trưng, Quận 1, TP.HCM", text(d, R.id.txtCustomerAddress));
        assertEquals("0912345678", text(d, R.id.txtCustomerPhone));
        assertEquals("Giao nhanh 2 giờ", text(d, R.id.txtOrderDeli));
        assertEquals("Gọi trước khi giao", text(d, R.id.txtOrderNote));
        assertEquals("15.000đ", text(d, R.id.txtOrderShip));
        assertEquals("50.000đ", text(d, R.id.txtOrderTotal));
        // The delivery time is compared with the server's raw field, so the screen must show it
        // unformatted.
        assertEquals(server.order(101).get("deliver_at").getAsString(), text(d, R.id.txtDeliverTime));
        ListView items = d.findViewById(R.id.lvListMenu);
        assertEquals(1, items.getCount());
        assertEquals("Gạo ST25", ((TextView) items.getChildAt(0).findViewById(R.id.txtItem)).getText().toString());
        // An id the server does not know ends in its error message shown as a toast.
        start(OrderDetailActivity.class, detail(999));
        waitUntil(() -> "Không tìm thấy đơn hàng #999".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An order item opens the viewer at that item with its title and price line; close closes it. */
    @Test
    public void itemPictures() throws Exception {
        signIn();
        HistoryActivity h = start(HistoryActivity.class, null);
        RecyclerView rv = h.findViewById(R.id.lvListOrder);
        // The extra idle lays out the first row before its item list is read.
        waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        idle();
        viewer(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llItems), "Cà phê rang xay", "1 x 58.000đ/gói");
        OrderDetailActivity d = start(OrderDetailActivity.class, detail(102));
        waitUntil(() -> ((ListView) d.findViewById(R.id.lvListMenu)).getChildCount() == 2);
        viewer(d.findViewById(R.id.lvListMenu), "Sữa tươi Đà Lạt", "3 x 25.000đ/hộp");
        // The request screen needs a timeout, taken here from order 111's own expiry on the
        // server.
        long expiry = server.order(111).get("expired_at_timestamp").getAsLong();
        RequestActivity r = start(RequestActivity.class, new Intent(RuntimeEnvironment.getApplication(), RequestActivity.class)
                .putExtra("order_id", 111).putExtra("timeout", expiry));
        waitUntil(() -> ((ListView) r.findViewById(R.id.lvListMenu)).getChildCount() == 2);
        viewer(r.findViewById(R.id.lvListMenu), "Gạo ST25", "3 x 35.000đ/kg");
    }

    /**
     * Taps the list's second item and expects a dialog with that item's title and price line, for
     * example "3 x 25.000đ/hộp". The dialog must stop showing once its close button is clicked.
     */
    private static void viewer(ListView items, String title, String price) {
        items.getChildAt(1).performClick();
        idle();
        Dialog v = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) v.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(price, ((TextView) v.findViewById(R.id.txtPrice)).getText().toString());
        v.findViewById(R.id.btnClose).performClick();
        assertFalse(v.isShowing());
    }

    /**
     * An intent for the detail screen carrying only the order id.
     */
    private static Intent detail(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", id);
    }
}
