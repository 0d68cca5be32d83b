/*
 * Shows the courier's order history as a paged, filterable list and lets the user act on each
 * order. A HistoryFilterBody holds the status set, sort order and page. The drawer switches and
 * sort items edit it, reset the page and call getAllOrders, which fills the dataList shared with
 * HistoryAdapter: it clears the list on the first page and appends on later ones. Adapter
 * callbacks start, complete or reject an order through the API, and each success reloads from the
 * first page; other callbacks open dialogs, map navigation, phone calls or an image viewer. Phone
 * calls go through the phoneToCall field so a call can resume after CALL_PHONE is granted.
 */
package com.norvivo.taho.shipper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.stfalcon.frescoimageviewer.ImageViewer;
import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.adapter.HistoryAdapter;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.body.HistoryFilterBody;
import com.norvivo.taho.shipper.body.RejectBody;
import com.norvivo.taho.shipper.dialogs.RejectDialog;
import com.norvivo.taho.shipper.dialogs.WarehouseDialog;
import com.norvivo.taho.shipper.model.MenuItem;
import com.norvivo.taho.shipper.model.OrderItem;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.respone.MessageRespone;
import com.norvivo.taho.shipper.respone.OrderListResponse;
import com.norvivo.taho.shipper.utils.ErrorUtils;
import com.norvivo.taho.shipper.view.ImageOverlayView;
import com.norvivo.taho.shipper.view.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryActivity extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the CALL_PHONE request.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 2;

    /**
     * dataList is the same list instance handed to the adapter, so getAllOrders edits it in place
     * and then notifies the adapter. Replacing the reference would leave the adapter showing the
     * old list. Both are created in initEvents before the first getAllOrders call.
     */
    HistoryAdapter adapter = null;
    List<OrderItem> dataList = null;
    /**
     * overlayView and images are set together when an order's images are opened. The image change
     * listener reads both to fill the overlay for the picture on screen.
     */
    private ImageOverlayView overlayView;
    private List<MenuItem> images;
    private RecyclerViewEmptySupport lvListOrder;
    /**
     * Shared request state for every getAllOrders call. Each filter or sort change resets its page
     * so the next response replaces the list instead of being appended to it.
     */
    private HistoryFilterBody filter = null;
    /**
     * Number to dial. It is stored before a permission request so onRequestPermissionsResult can
     * dial it once access is granted.
     */
    private String phoneToCall;
    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // initControls must run first, because initEvents reads mNavigationView and lvListOrder,
        // which are looked up there.
        initControls();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();

        // The action_add item opens the filter drawer from the end edge rather than adding
        // anything.
        if(id == R.id.action_add){
           mDrawerLayout.openDrawer(Gravity.END);
           return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initControls() {
        lvListOrder = findViewById(R.id.lvListOrder);
        lvListOrder.setLayoutManager(new LinearLayoutManager(this));
        lvListOrder.setItemAnimator(new DefaultItemAnimator());
        View emptyView = findViewById(R.id.empty);
        lvListOrder.setEmptyView(emptyView);

        mNavigationView = findViewById(R.id.filter_navigation_view);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        setActionBar(getString(R.string.textHistory), "SF-UI-Text-Semibold.ttf");
    }

    private void initEvents() {
        // Statuses: -1 cancelled, 1 received, 2 delivering, 3 delivered
        filter = new HistoryFilterBody(1, new ArrayList<Integer>(){{ add(-1); add(1); add(2); add(3); }}, "desc");

        Menu menu = mNavigationView.getMenu();
        // The drawer's status items carry Switch action views, and each listener mirrors its
        // switch into the filter's status set. For example, turning off the delivered switch
        // removes 3, leaving -1, 1 and 2, and reloads page one.
        View actionView = menu.findItem(R.id.nav_drawer_received).getActionView();
        Switch statusSwitch = (Switch)actionView;
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    filter.addStatus(1);
                } else {
                    filter.removeStatus(1);
                }

                filter.resetPage();
                getAllOrders();
            }
        });

        // The same local variable is reused for each switch; the listeners capture only the
        // filter, so reassigning it does not affect earlier listeners.
        actionView = menu.findItem(R.id.nav_drawer_delivering).getActionView();
        statusSwitch = (Switch)actionView;
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    filter.addStatus(2);
                } else {
                    filter.removeStatus(2);
                }

                filter.resetPage();
                getAllOrders();
            }
        });

        actionView = menu.findItem(R.id.nav_drawer_delivered).getActionView();
        statusSwitch = (Switch)actionView;
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    filter.addStatus(3);
                } else {
                    filter.removeStatus(3);
                }

                filter.resetPage();
                getAllOrders();
            }
        });

        actionView = menu.findItem(R.id.nav_drawer_cancel).getActionView();
        statusSwitch = (Switch)actionView;
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    filter.addStatus(-1);
                } else {
                    filter.removeStatus(-1);
                }

                filter.resetPage();
                getAllOrders();
            }
        });


        // Sort items set "desc" or "asc" on the filter and reload from the first page. Any other
        // item id falls through and changes nothing.
        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull final android.view.MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.nav_drawer_newest:
                                filter.setSort("desc");
                                filter.resetPage();
                                getAllOrders();

                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                break;
                            case R.id.nav_drawer_oldest:
                                filter.setSort("asc");
                                filter.resetPage();
                                getAllOrders();

                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                break;
                        }

                        // Returning false stops NavigationView from marking the item selected
                        // itself; the chosen sort item is checked explicitly in each case above.
                        return false;
                    }
                });

        dataList = new ArrayList<>();
        adapter = new HistoryAdapter(HistoryActivity.this, dataList, false);
        adapter.setOnItemListener(new HistoryAdapter.OnItemListener() {
            @Override
            public void onItemClick(int position, OrderItem item) {
                // Only delivered orders (status 3) open the detail screen; taps on other orders
                // are ignored.
                if (item.getStatus() == 3) {
                    Intent intent = new Intent(HistoryActivity.this, OrderDetailActivity.class);
                    intent.putExtra("order_id", item.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemReject(int position, OrderItem item) {
                // The rejection request is sent only when the dialog's yes button supplies a
                // reason; the no button leaves the order untouched.
                RejectDialog rejectDialog = new RejectDialog(HistoryActivity.this);
                rejectDialog.setDialogButtonClickListener(new RejectDialog.DialogButtonClickListener() {
                    @Override
                    public void onYesButtonClick(String reason) {
                        rejectOrder(item.getId(), reason);
                    }

                    @Override
                    public void onNoButtonClick() {

                    }
                });

                rejectDialog.show();
            }

            @Override
            public void onItemAccept(int position, OrderItem item) {
                // The accept button advances the order one step: status 1 starts delivery and
                // status 2 completes it. Any other status does nothing. Both requests reload the
                // list on success, so the new status is shown.
                if (item.getStatus() == 1)
                    startOrder(item.getId());
                if (item.getStatus() == 2)
                    completeOrder(item.getId());
            }

            @Override
            public void onItemWarehouse(int position, OrderItem item) {
                WarehouseDialog warehouseDialog = new WarehouseDialog(HistoryActivity.this, item.getWarehouseName(), item.getWarehouseAddress());
                warehouseDialog.setDialogButtonClickListener(new WarehouseDialog.DialogButtonClickListener() {
                    @Override
                    public void onCallClick() {
                        // Without CALL_PHONE, the number is saved and a permission request may be
                        // made. The call then happens in onRequestPermissionsResult instead of
                        // here.
                        if (ActivityCompat.checkSelfPermission(HistoryActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(HistoryActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(PERMISSIONS_REQUEST_CALL_PHONE);
                            phoneToCall = item.getWarehousePhone();

                            return;
                        }
                        phoneToCall = item.getWarehousePhone();
                        getPhoneCall();
                    }

                    @Override
                    public void onDirectionClick() {
                        // Builds a Google Maps navigation URI from the warehouse coordinates; for
                        // example, lat 10.5 and long 106.7 give "google.navigation:q=10.5,106.7".
                        Uri gmmIntentUri = Uri.parse("google.navigation:q="+ Double.toString(item.getWarehouseLat())+ "," + Double.toString(item.getWarehouseLong()));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mapIntent);
                    }
                });

                warehouseDialog.show();
            }

            @Override
            public void onItemCall(int position, OrderItem item) {
                // Same permission flow as the warehouse call, but it saves the customer's phone
                // instead.
                if (ActivityCompat.checkSelfPermission(HistoryActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(HistoryActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(PERMISSIONS_REQUEST_CALL_PHONE);
                    phoneToCall = item.getCustomerPhone();

                    return;
                }
                phoneToCall = item.getCustomerPhone();
                getPhoneCall();
            }

            @Override
            public void onItemLocation(int position, OrderItem item) {
                // Navigates to the order's own coordinates, built the same way as the warehouse
                // URI.
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+ Double.toString(item.getLatitude())+ "," + Double.toString(item.getLongitude()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mapIntent);
            }

            @Override
            public void onItemDetail(int position, OrderItem item, MenuItem detail) {
                // A new overlay is built each time images are opened and is stored with the image
                // list in fields, because the change listener reads both to fill in whichever
                // image is shown.
                HistoryActivity.this.overlayView = new ImageOverlayView(HistoryActivity.this);
                HistoryActivity.this.images = item.getDetails();
                final ImageViewer imageViewer = new ImageViewer.Builder<>(HistoryActivity.this, HistoryActivity.this.images)
                        .setFormatter(new ImageViewer.Formatter<MenuItem>() {
                            @Override
                            public String format(MenuItem customImage) {
                                // Each image is loaded from the string the item's getAvatar
                                // returns.
                                return customImage.getAvatar();
                            }
                        })
                        .setStartPosition(position)
                        .setImageChangeListener(HistoryActivity.this.getImageChangeListener())
                        .setOverlayView(HistoryActivity.this.overlayView)
                        .show();

                // The overlay's close button dismisses this viewer, which is why the viewer
                // reference is kept in a final local.
                HistoryActivity.this.overlayView.getBtnClose().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageViewer.onDismiss();
                    }
                });
            }

            @Override
            public void onItemLoadMore() {
                // Load more requests the next page with the same filter. The response is appended
                // because the page is then above 1.
                filter.increasePage();
                getAllOrders();
            }

            @Override
            public void onItemRefresh() {
                // Pull to refresh reloads from page one, so the response replaces the list.
                filter.resetPage();
                getAllOrders();
            }
        });

        lvListOrder.setAdapter(adapter);

        // Initial load with the default filter set above.
        getAllOrders();
    }

    /**
     * Returns a listener that fills the overlay with the current image's share URL, name and price
     * line on each image change. It relies on images and overlayView being set beforehand, which
     * onItemDetail does before calling show.
     */
    private ImageViewer.OnImageChangeListener getImageChangeListener() {
        return new ImageViewer.OnImageChangeListener() {

            @Override
            public void onImageChange(int position) {

                if (HistoryActivity.this.overlayView != null) {
                    MenuItem item = HistoryActivity.this.images.get(position);
                    HistoryActivity.this.overlayView.setShareText(item.getShareUrl());
                    HistoryActivity.this.overlayView.setTxtTitle(item.getName());
                    // The price line reads as quantity x unit price/unit, for example "2 x
                    // 15,000/kg" from the item's formatted values.
                    HistoryActivity.this.overlayView.setTxtPrice(String.format("%s x %s/%s", item.getQuantityFormat(), item.getUnitPriceFormat(), item.getUnit()));
                }
            }
        };
    }

    /**
     * Dials phoneToCall directly with ACTION_CALL. Callers check or request CALL_PHONE first,
     * hence the suppressed lint warning.
     */
    @SuppressLint("MissingPermission")
    public void getPhoneCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneToCall));
        startActivity(callIntent);
    }

    /**
     * Fetches one page of orders for the current filter and merges it into dataList. The adapter
     * shows its refreshing state from the request until either callback finishes.
     */
    public void getAllOrders() {
        adapter.setRefreshing(true);

        ApiInterface apiService =
                ApiAccountClient.getClient().create(ApiInterface.class);

        Call<OrderListResponse> call = apiService.getAllOrders(filter);
        call.enqueue(new Callback<OrderListResponse>() {
            @Override
            public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {
                if (response.isSuccessful()) {
                    try{
                        // A page of 1 or below replaces the list and later pages append to it, so
                        // callers must reset the page whenever the filter changes.
                        if (HistoryActivity.this.filter.getPage() <= 1) {
                            HistoryActivity.this.dataList.clear();
                        }

                        HistoryActivity.this.dataList.addAll(response.body().getData());

                        // Load more stays enabled while pages remain. For example, current page 2
                        // with last page 5 enables it, and page 5 of 5 disables it.
                        boolean hasMore = response.body().getCurrentPage() < response.body().getLastPage();
                        if (hasMore) {
                            adapter.setLoadMoreEnable(true);
                        } else {
                            adapter.setLoadMoreEnable(false);
                        }

                        adapter.notifyDataSetChanged();
                    }
                    catch (Exception ex)
                    {
                        Toast.makeText(HistoryActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For non-success responses, ErrorUtils parses the error body into the message
                    // shown in the toast.
                    APIErrorResponse errResponse = ErrorUtils.parseError(response);
                    Toast.makeText(HistoryActivity.this, errResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Runs after both branches so the refresh indicator always stops once a response
                // arrives.
                adapter.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<OrderListResponse> call, Throwable t) {
                Toast.makeText(HistoryActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                adapter.setRefreshing(false);
            }
        });
    }

    /**
     * Moves an order into delivery. startLoading and stopLoading bracket the request, and success
     * reloads the first page so the changed order appears with its new status.
     */
    public void startOrder(Integer orderId) {
        startLoading();
        ApiInterface apiService =
                ApiAccountClient.getClient().create(ApiInterface.class);

        Call<MessageRespone> call = apiService.startOrderDeliver(orderId);
        call.enqueue(new Callback<MessageRespone>() {
            @Override
            public void onResponse(Call<MessageRespone> call, Response<MessageRespone> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(HistoryActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    HistoryActivity.this.filter.resetPage();
                    getAllOrders();
                } else {
                    APIErrorResponse errResponse = ErrorUtils.parseError(response);
                    Toast.makeText(HistoryActivity.this, errResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
                stopLoading();
            }

            @Override
            public void onFailure(Call<MessageRespone> call, Throwable t) {
                Toast.makeText(HistoryActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                stopLoading();
            }
        });
    }

    /**
     * Same flow as startOrder, but it calls the completeOrder endpoint.
     */
    public void completeOrder(Integer orderId) {
        startLoading();
        ApiInterface apiService =
                ApiAccountClient.getClient().create(ApiInterface.class);

        Call<MessageRespone> call = apiService.completeOrder(orderId);
        call.enqueue(new Callback<MessageRespone>() {
            @Override
            public void onResponse(Call<MessageRespone> call, Response<MessageRespone> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(HistoryActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    HistoryActivity.this.filter.resetPage();
                    getAllOrders();
                } else {
                    APIErrorResponse errResponse = ErrorUtils.parseError(response);
                    Toast.makeText(HistoryActivity.this, errResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
                stopLoading();
            }

            @Override
            public void onFailure(Call<MessageRespone> call, Throwable t) {
                Toast.makeText(HistoryActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                stopLoading();
            }
        });
    }

    /**
     * Same flow as startOrder, sending the reason from RejectDialog inside a RejectBody.
     */
    public void rejectOrder(Integer orderId, String reason) {
        startLoading();
        ApiInterface apiService =
                ApiAccountClient.getClient().create(ApiInterface.class);

        Call<MessageRespone> call = apiService.rejectOrder(orderId, new RejectBody(reason));
        call.enqueue(new Callback<MessageRespone>() {
            @Override
            public void onResponse(Call<MessageRespone> call, Response<MessageRespone> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(HistoryActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    HistoryActivity.this.filter.resetPage();
                    getAllOrders();
                } else {
                    APIErrorResponse errResponse = ErrorUtils.parseError(response);
                    Toast.makeText(HistoryActivity.this, errResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
                stopLoading();
            }

            @Override
            public void onFailure(Call<MessageRespone> call, Throwable t) {
                Toast.makeText(HistoryActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                stopLoading();
            }
        });
    }

    /**
     * Requests CALL_PHONE; when the system says a rationale should be shown, a toast explains it
     * first.
     */
    private void requestPermissions(int requestCode) {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            Toast.makeText(this, "Permission is must to call customer", Toast.LENGTH_SHORT).show();
            startCallPermissionRequest(requestCode);
        } else {
            startCallPermissionRequest(requestCode);
        }
    }

    /**
     * The same request code comes back in onRequestPermissionsResult.
     */
    private void startCallPermissionRequest(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CALL_PHONE) {
            // An empty result array means the permission dialog was dismissed without a choice.
            if (grantResults.length <= 0) {
                Log.i("HistoryActivity", "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPhoneCall();
            }
        }
    }
}
