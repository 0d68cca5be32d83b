/*
 * Loads one order by the integer "order_id" extra and fills in the customer, delivery, note, price
 * and deliver-time fields plus a list of line items. The screen closes at once if the id is
 * missing or zero. Tapping a line item opens a full-screen image pager over the order's items,
 * starting at that item. The pager's overlay title, price and share text follow the page being
 * shown. The order field is set by the request callback and read by the pager code, so the pager
 * always reflects the last loaded order.
 */
package com.norvivo.taho.shipper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.stfalcon.frescoimageviewer.ImageViewer;
import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.adapter.HistoryDetailAdapter;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.model.MenuItem;
import com.norvivo.taho.shipper.model.OrderItem;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.utils.ErrorUtils;
import com.norvivo.taho.shipper.view.ImageOverlayView;
import com.norvivo.taho.shipper.view.ListViewAutoHeight;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends BaseActivity implements HistoryDetailAdapter.OnItemListener {

    private TextView txtOrderTitle, txtCustomer, txtOrderDeli, txtOrderNote, txtOrderTotal, txtOrderShip,
            txtDeliverTime, txtCustomerAddress, txtCustomerPhone;
    private Button btnCancel;
    private ListViewAutoHeight lvListMenu;
    private HistoryDetailAdapter adapter;
    /**
     * getIntExtra returns this same 0 when the extra is absent, so 0 stands for "no order".
     */
    private int orderId = 0;
    /**
     * Null until a successful response arrives; afterwards both the item click and the page-change
     * listener read its details list.
     */
    private OrderItem order;
    /**
     * Replaced on each item click; the page-change listener writes into whichever overlay is
     * current.
     */
    private ImageOverlayView overlayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        initControls();
        initEvents();
    }

    private void initControls() {
        txtOrderTitle = findViewById(R.id.txtOrderTitle);
        setFontFamily(txtOrderTitle, "SF-UI-Text-Semibold.ttf");

        txtCustomer = findViewById(R.id.txtCustomer);
        setFontFamily(txtCustomer, "SF-UI-Text-Semibold.ttf");

        txtOrderDeli = findViewById(R.id.txtOrderDeli);
        setFontFamily(txtOrderDeli, "SF-UI-Text-Semibold.ttf");

        txtOrderNote = findViewById(R.id.txtOrderNote);
        setFontFamily(txtOrderNote, "SF-UI-Text-Semibold.ttf");

        btnCancel = findViewById(R.id.btnCancel);
        setFontFamily(btnCancel, "SF-UI-Text-Semibold.ttf");

        TextView txtOrderTotalTitle = findViewById(R.id.txtOrderTotalTitle);
        setFontFamily(txtOrderTotalTitle, "SF-UI-Text-Semibold.ttf");

        txtOrderTotal = findViewById(R.id.txtOrderTotal);
        setFontFamily(txtOrderTotal, "SF-UI-Text-Bold.ttf");

        TextView txtOrderShipTitle = findViewById(R.id.txtOrderShipTitle);
        setFontFamily(txtOrderShipTitle, "SF-UI-Text-Semibold.ttf");

        txtOrderShip = findViewById(R.id.txtOrderShip);
        setFontFamily(txtOrderShip, "SF-UI-Text-Bold.ttf");

        txtDeliverTime = findViewById(R.id.txtDeliverTime);
        setFontFamily(txtDeliverTime, "SF-UI-Text-Semibold.ttf");

        txtCustomerAddress = findViewById(R.id.txtCustomerAddress);
        setFontFamily(txtCustomerAddress, "SF-UI-Text-Regular.ttf");

        txtCustomerPhone = findViewById(R.id.txtCustomerPhone);
        setFontFamily(txtCustomerPhone, "SF-UI-Text-Regular.ttf");

        lvListMenu = findViewById(R.id.lvListMenu);
        // Starts empty and is filled by getOrderDetail once the response arrives.
        adapter = new HistoryDetailAdapter(this);
        adapter.setOnItemListener(this);
        lvListMenu.setAdapter(adapter);
    }

    private void initEvents() {
        // Because 0 is also the default, an order whose id really is 0 cannot be opened here.
        orderId = getIntent().getIntExtra("order_id", 0);

        // Without an order there is nothing to load, so the screen closes.
        if (orderId == 0) {
            finish();
            return;
        }

        // Only closes the screen; no request is sent.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs only after the id check, so the request is never made with id 0.
        getOrderDetail();
    }

    public void getOrderDetail() {
        // Paired with stopLoading at the end of both onResponse and onFailure.
        startLoading();
        ApiInterface apiService = ApiAccountClient.getClient().create(ApiInterface.class);
        apiService.getOrderDetail(orderId).enqueue(new Callback<OrderItem>() {
            @Override
            public void onResponse(Call<OrderItem> call, Response<OrderItem> response) {
                if (response.isSuccessful()) {
                    try {
                        // A successful response with an empty body gives null, which goes to the
                        // "problem" toast below.
                        order = response.body();
                        if (order != null) {
                            // Clearing first keeps a repeated load from appending the same items
                            // twice.
                            adapter.clear();
                            // Any exception while filling the adapter or the views is caught below
                            // and shown as a toast. Fields set before the exception keep their new
                            // values.
                            adapter.addAll(order.getDetails());
                            adapter.notifyDataSetChanged();

                            txtCustomer.setText(order.getCustomerName());
                            txtCustomerAddress.setText(order.getCustomerAddress());
                            txtCustomerPhone.setText(order.getCustomerPhone());

                            txtOrderDeli.setText(order.getDeliveryTypeFormat());
                            txtOrderNote.setText(order.getNote());

                            txtOrderShip.setText(order.getShippingFormat());
                            txtOrderTotal.setText(order.getTotalFormat());


                            txtDeliverTime.setText(order.getDeliverAt());

                        } else {
                            Toast.makeText(OrderDetailActivity.this, getString(R.string.textHaveAProblem), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(OrderDetailActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For a non-2xx response, the parsed error message is shown instead.
                    APIErrorResponse error = ErrorUtils.parseError(response);
                    Toast.makeText(OrderDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
                stopLoading();
            }

            @Override
            public void onFailure(Call<OrderItem> call, Throwable t) {
                Toast.makeText(OrderDetailActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                stopLoading();
            }
        });
    }

    @Override
    public void onItemClick(int position, MenuItem menuItem) {
        // The pager is built over order.getDetails(), the same list the adapter shows, so the
        // clicked position opens the same item. The formatter hands each item's avatar string to
        // the viewer as its image source.
        overlayView = new ImageOverlayView(this);

        //Show customized overlay view for pager
        final ImageViewer dialog =
                new ImageViewer.Builder<MenuItem>(this, order.getDetails())
                        .setFormatter(new ImageViewer.Formatter<MenuItem>() {
                            @Override
                            public String format(MenuItem customImage) {
                                return customImage.getAvatar();
                            }
                        })
                        .setStartPosition(position)
                        .setImageChangeListener(getImageChangeListener())
                        .setOverlayView(overlayView)
                        .show();

        // Wired after show() because the dialog to dismiss is the builder's result; this overlay
        // belongs only to that viewer.
        overlayView.getBtnClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.onDismiss();
            }
        });
    }

    private ImageViewer.OnImageChangeListener getImageChangeListener() {
        return new ImageViewer.OnImageChangeListener() {
            @Override
            public void onImageChange(int position) {
                // Both are checked because the listener writes into the overlay using the loaded
                // order.
                if (overlayView != null && order != null) {
                    // The position indexes the same details list the pager was built from.
                    MenuItem menuItem = order.getDetails().get(position);
                    overlayView.setShareText(menuItem.getShareUrl());
                    overlayView.setTxtTitle(menuItem.getName());
                    // With quantity "2", unit price "10" and unit "kg", the line reads "2 x
                    // 10/kg".
                    overlayView.setTxtPrice(String.format("%s x %s/%s", menuItem.getQuantityFormat(), menuItem.getUnitPriceFormat(), menuItem.getUnit()));
                }
            }
        };
    }
}
