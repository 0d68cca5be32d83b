/*
 * Shows one incoming delivery order and makes the shipper accept or cancel it before the order
 * expires. The order id and an expiry time in epoch seconds come from the launching intent. The
 * expiry starts a countdown at once, and getProcessOrder then fills the screen and restarts the
 * countdown from the expiry the server returns. Only the cancel button, a successful accept
 * followed by a profile reload, or expiry closes the screen, because the back button only shows a
 * hint. Expiry plays a buzzer and closes the screen, and onDestroy clears the order notification.
 */
package com.norvivo.taho.shipper.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.norvivo.taho.shipper.respone.MessageRespone;
import com.norvivo.taho.shipper.utils.ErrorUtils;
import com.norvivo.taho.shipper.utils.MyFirebaseMessagingService;
import com.norvivo.taho.shipper.view.ImageOverlayView;
import com.norvivo.taho.shipper.view.ListViewAutoHeight;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestActivity extends BaseActivity implements HistoryDetailAdapter.OnItemListener {

    /**
     * The only running countdown: setTimeout cancels the previous one before it makes a new one.
     */
    private CountDownTimer cTimer;
    /**
     * Stays null until getProcessOrder gets a non-null body, so the image viewer's change listener
     * checks for null.
     */
    private OrderItem order;
    /**
     * 0 means no id came with the intent, and initEvents closes the screen in that case.
     */
    private int orderId = 0;

    private NotificationManager nMgr;
    /**
     * Buzzer that expiry plays; created once in initControls and shared by both expiry paths in
     * setTimeout.
     */
    private MediaPlayer mp;

    //controls
    private TextView txtOrderTitle;
    private TextView txtCustomer;
    private TextView txtOrderDeli;
    private TextView txtOrderNote;
    private Button btnCancel;
    private Button btnAccept;
    private TextView txtOrderTotal;
    private TextView txtOrderShip;
    private TextView txtCountDown;
    private ListViewAutoHeight lvListMenu;

    private TextView txtCustomerPhone;
    private TextView txtCustomerAddress;

    private HistoryDetailAdapter adapter;

    private ImageOverlayView overlayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_process);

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

        btnAccept = findViewById(R.id.btnAccept);
        setFontFamily(btnAccept, "SF-UI-Text-Semibold.ttf");

        TextView txtOrderTotalTitle = findViewById(R.id.txtOrderTotalTitle);
        setFontFamily(txtOrderTotalTitle, "SF-UI-Text-Semibold.ttf");

        txtOrderTotal = findViewById(R.id.txtOrderTotal);
        setFontFamily(txtOrderTotal, "SF-UI-Text-Bold.ttf");

        TextView txtOrderShipTitle = findViewById(R.id.txtOrderShipTitle);
        setFontFamily(txtOrderShipTitle, "SF-UI-Text-Semibold.ttf");

        txtOrderShip = findViewById(R.id.txtOrderShip);
        setFontFamily(txtOrderShip, "SF-UI-Text-Bold.ttf");

        txtCountDown = findViewById(R.id.txtCountDown);
        setFontFamily(txtCountDown, "SF-UI-Text-Regular.ttf");

        txtCustomerAddress = findViewById(R.id.txtCustomerAddress);
        setFontFamily(txtCustomerAddress, "SF-UI-Text-Regular.ttf");

        txtCustomerPhone = findViewById(R.id.txtCustomerPhone);
        setFontFamily(txtCustomerPhone, "SF-UI-Text-Regular.ttf");

        lvListMenu = findViewById(R.id.lvListMenu);
        // The adapter calls back into onItemClick, which opens the item images.
        adapter = new HistoryDetailAdapter(this);
        adapter.setOnItemListener(this);
        lvListMenu.setAdapter(adapter);

        mp = MediaPlayer.create(this, R.raw.game_buzzer);

        nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private void initEvents() {
        // An order id or timeout of 0 means the extra was missing, so the screen closes before any
        // listener, timer or request is set up.
        orderId = getIntent().getIntExtra("order_id", 0);
        long timeout = getIntent().getLongExtra("timeout", 0);
        if (orderId == 0 || timeout == 0) {
            finish();
            return;
        }
        // Starts the countdown from the intent's expiry so it runs while the order loads; a
        // successful load replaces it with the server's expiry.
        setTimeout(timeout);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled before finish() so its onFinish cannot later sound the
                // buzzer or show the expiry toast for an order already dismissed.
                if (cTimer != null) {
                    cTimer.cancel();
                }
                finish();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptOrder();
            }
        });

        getProcessOrder();
    }

    /**
     * Loads the order through the account client, binds its items and fields to the views, and
     * re-arms the countdown from the server's expiry. The loading indicator is stopped on every
     * response and on failure.
     */
    public void getProcessOrder() {
        startLoading();

        ApiInterface apiService = ApiAccountClient.getClient().create(ApiInterface.class);
        Call<OrderItem> call = apiService.getOrderProcess(orderId);

        call.enqueue(new Callback<OrderItem>() {
            @Override
            public void onResponse(Call<OrderItem> call, Response<OrderItem> response) {
                if (response.isSuccessful()) {
                    // Any exception from the body's getters or setText is shown as a toast instead
                    // of escaping the callback, so stopLoading still runs.
                    try {
                        order = response.body();

                        if (order != null) {
                            adapter.clear();
                            adapter.addAll(order.getDetails());
                            adapter.notifyDataSetChanged();

                            txtCustomer.setText(order.getCustomerName());
                            txtCustomerAddress.setText(order.getCustomerAddress());
                            txtCustomerPhone.setText(order.getCustomerPhone());
                            txtOrderDeli.setText(order.getDeliveryTypeFormat());
                            txtOrderNote.setText(order.getNote());
                            txtOrderTotal.setText(order.getTotalFormat());
                            txtOrderShip.setText(order.getShippingFormat());

                            // The expiry is in epoch seconds; if it has already passed, setTimeout
                            // closes the screen at once.
                            setTimeout(order.getExpiredAtTimestamp());
                        } else {
                            Toast.makeText(RequestActivity.this, getString(R.string.textHaveAProblem), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(RequestActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    APIErrorResponse error = ErrorUtils.parseError(response);
                    Toast.makeText(RequestActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
                stopLoading();
            }

            @Override
            public void onFailure(Call<OrderItem> call, Throwable t) {
                Toast.makeText(RequestActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                stopLoading();
            }
        });
    }

    /**
     * Sends the accept request for orderId. On success it cancels the countdown so expiry cannot
     * close the screen while the profile reloads, then opens the history screen. The loading
     * indicator stays up until the profile callback or an error ends it.
     */
    public void acceptOrder() {
        startLoading();

        ApiInterface apiService = ApiAccountClient.getClient().create(ApiInterface.class);

        Call<MessageRespone> call = apiService.acceptOrder(orderId);

        call.enqueue(new Callback<MessageRespone>() {
            @Override
            public void onResponse(Call<MessageRespone> call, Response<MessageRespone> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(RequestActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                    if (cTimer != null) {
                        cTimer.cancel();
                    }
                    // Navigation waits for the profile reload; if the reload fails the order is
                    // already accepted, but the screen stays open with its countdown stopped.
                    getUserProfile(new OnProfileListener() {
                        @Override
                        public void onProfileLoaded() {
                            stopLoading();

                            Intent intent = new Intent(RequestActivity.this, HistoryActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onProfileFail(String message) {
                            Toast.makeText(RequestActivity.this, message, Toast.LENGTH_SHORT).show();
                            stopLoading();
                        }
                    }, true);
                } else {
                    APIErrorResponse error = ErrorUtils.parseError(response);
                    Toast.makeText(RequestActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    stopLoading();
                }
            }

            @Override
            public void onFailure(Call<MessageRespone> call, Throwable t) {
                // A transport failure shows a fixed not-found text rather than the throwable's
                // message.
                Toast.makeText(RequestActivity.this, getString(R.string.textNotFound), Toast.LENGTH_SHORT).show();
                stopLoading();
            }
        });
    }

    /**
     * Converts the expiry to milliseconds and subtracts the current time. For example, an expiry
     * of 1,000,100 s read at 1,000,040,000 ms leaves 60,000 ms, and a countdown ticks each second
     * showing the whole seconds left, rounded down. A zero or negative difference skips the timer
     * and runs the expiry steps at once.
     */
    public void setTimeout(long timeInSecond) {
        long different = timeInSecond * 1000 - System.currentTimeMillis();
        if (cTimer != null) {
            cTimer.cancel();
        }
        if (different > 0) {
            cTimer = new CountDownTimer(different, 1000) {

                public void onTick(long millisUntilFinished) {
                    txtCountDown.setText(getString(R.string.texTimeout, millisUntilFinished / 1000));
                }

                public void onFinish() {
                    // The buzzer is started only if it is not already playing, so both expiry
                    // paths can share one player.
                    if (!mp.isPlaying()) {
                        mp.start();
                    }

                    Toast.makeText(RequestActivity.this, getString(R.string.texTimeExpired), Toast.LENGTH_SHORT).show();
                    finish();
                }

            }.start();
        } else {
            if (!mp.isPlaying()) {
                mp.start();
            }
            Toast.makeText(RequestActivity.this, getString(R.string.texTimeExpired), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * super is not called, so back never closes the screen; the user must cancel or accept.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, getString(R.string.textRequireCancelOrAccept), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Removes the incoming-order notification posted under the messaging service's fixed id,
        // whichever way the screen closes.
        nMgr.cancel(MyFirebaseMessagingService.NOTIFICATIONID);
        // A recreated screen starts its own countdown; this one must not fire on a dead activity.
        if (cTimer != null) {
            cTimer.cancel();
        }
        // Released unless expiry has started the buzzer, which plays out as the screen closes.
        if (mp != null && !mp.isPlaying()) {
            mp.release();
        }
        super.onDestroy();
    }

    /**
     * Opens a full-screen gallery of all the order's item images, starting at the tapped one. Each
     * item's avatar URL is the image source, and the overlay's close button dismisses the viewer.
     */
    @Override
    public void onItemClick(int position, MenuItem item) {
        // Stored in a field so the change listener can update this same overlay's captions as the
        // user swipes.
        overlayView = new ImageOverlayView(this);
        final ImageViewer imageViewer = new ImageViewer.Builder<>(this, order.getDetails())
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

        overlayView.getBtnClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewer.onDismiss();
            }
        });
    }

    /**
     * Fills the overlay with the share URL, name and a price line for the image now shown. For
     * example, with a quantity text of "2", a unit price text of "15,000" and a unit of "kg", the
     * price line reads "2 x 15,000/kg".
     */
    private ImageViewer.OnImageChangeListener getImageChangeListener() {
        return new ImageViewer.OnImageChangeListener() {
            @Override
            public void onImageChange(int position) {
                if (overlayView == null || order == null) {
                    return;
                }
                // The position indexes order.getDetails(), the same list the viewer was built
                // from, so the two must stay in the same order.
                MenuItem item = order.getDetails().get(position);
                overlayView.setShareText(item.getShareUrl());
                overlayView.setTxtTitle(item.getName());
                overlayView.setTxtPrice(String.format("%s x %s/%s",
                        item.getQuantityFormat(),
                        item.getUnitPriceFormat(),
                        item.getUnit()));
            }
        };
    }

}
