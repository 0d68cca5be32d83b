/*
 * Lists the user's notifications in a recycler view with an empty-state view. The full list is
 * reloaded from the server on every resume and whenever the adapter asks for a refresh. Tapping an
 * item opens the order detail screen for the "order" type or a web page for the "news" type.
 * Deleting an item calls the delete endpoint, and the data in that response replaces the whole
 * list. The list is shared with the adapter, so both requests change it in place and then notify
 * the adapter.
 */
package com.norvivo.taho.shipper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.adapter.NotificationAdapter;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.model.NotificationUnread;
import com.norvivo.taho.shipper.model.WebViewModel;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.respone.NotificationRespone;
import com.norvivo.taho.shipper.utils.ErrorUtils;
import com.norvivo.taho.shipper.view.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends BaseActivity {
    private RecyclerViewEmptySupport lvListNotification;


    private NotificationAdapter adapter = null;
    /**
     * The adapter holds this same instance, so it must be cleared and refilled. Assigning a new
     * list would leave the adapter showing the old one.
     */
    private List<NotificationUnread> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        initControls();
        initEvents();
    }

    private void initControls() {
        lvListNotification = findViewById(R.id.lvListNotification);
        lvListNotification.setLayoutManager(new LinearLayoutManager(this));
        lvListNotification.setItemAnimator(new DefaultItemAnimator());
        // Inflated without a parent and added to the window with the list's own layout params, so
        // it covers the same area. It is then handed to the list through setEmptyView.
        View emptyView = getLayoutInflater().inflate(R.layout.view_list_empty, null);
        addContentView(emptyView, lvListNotification.getLayoutParams());
        lvListNotification.setEmptyView(emptyView);

        setActionBar(getString(R.string.textNotification), "SF-UI-Text-Semibold.ttf");

    }

    private void initEvents() {

        // Must exist before the adapter is built, because the adapter is given this instance.
        dataList = new ArrayList<>();

        adapter = new NotificationAdapter(this, dataList);
        adapter.setOnItemListener(new NotificationAdapter.OnItemListener() {
            @Override
            public void onItemClick(int position, NotificationUnread notificationUnread) {
                // The type slug picks the target. "order" passes the notifiable id under
                // "order_id", which the detail screen reads. "news" opens the web view. Any other
                // slug does nothing.
                if (notificationUnread.getTypeSlug().equals("order")) {
                    Intent intent = new Intent(NotificationActivity.this, OrderDetailActivity.class);
                    intent.putExtra("order_id", notificationUnread.getNotifitableId());
                    startActivity(intent);
                } else if (notificationUnread.getTypeSlug().equals("news")) {
                    Intent intent = new Intent(NotificationActivity.this, WebviewActivity.class);
                    // The "url" value in the custom map is cast to String, so it must be a string
                    // or null. The model then travels as JSON under the "webview" key.
                    WebViewModel webViewModel = new WebViewModel(
                            getString(R.string.textNotification),
                            (String) notificationUnread.getCustom().get("url"),
                            notificationUnread.getId());
                    intent.putExtra("webview", new Gson().toJson(webViewModel));
                    startActivity(intent);
                }
            }

            @Override
            public void onItemDelete(int position, NotificationUnread notificationUnread) {
                // Started here and stopped at the end of both callbacks in deleteNotification.
                startLoading();
                deleteNotification(notificationUnread.getId());
            }

            @Override
            public void onItemRefresh() {
                getAllNotifications();
            }
        });
        lvListNotification.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made while another screen was in front.
        getAllNotifications();
    }

    public void getAllNotifications() {
        // Set before the request and cleared on every path: success, error response and network
        // failure.
        adapter.setRefreshing(true);

        ApiInterface apiService = ApiAccountClient.getClient().create(ApiInterface.class);
        apiService.notifications().enqueue(new Callback<NotificationRespone>() {

            @Override
            public void onResponse(Call<NotificationRespone> call, Response<NotificationRespone> response) {
                if (response.isSuccessful()) {
                    try {
                        // Clearing runs first, so if reading the body throws (for example, a null
                        // body), the exception is shown as a toast and the list is left empty.
                        dataList.clear();
                        dataList.addAll(response.body().getData());
                        adapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        Toast.makeText(NotificationActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For a non-2xx response, the error body is parsed into an APIErrorResponse
                    // and its message is shown.
                    APIErrorResponse error = ErrorUtils.parseError(response);
                    Toast.makeText(NotificationActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Reached after both the success branch and the error branch.
                adapter.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<NotificationRespone> call, Throwable t) {
                Toast.makeText(NotificationActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                adapter.setRefreshing(false);
            }
        });
    }


    /**
     * The local list is not edited by position. After a successful delete it is replaced with
     * whatever data the response carries.
     */
    public void deleteNotification(String id) {
        ApiInterface apiService = ApiAccountClient.getClient().create(ApiInterface.class);
        apiService.notificationDelete(id).enqueue(new Callback<NotificationRespone>() {
            @Override
            public void onResponse(Call<NotificationRespone> call, Response<NotificationRespone> response) {
                if (response.isSuccessful()) {
                    try {
                        dataList.clear();
                        dataList.addAll(response.body().getData());
                        adapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        Toast.makeText(NotificationActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    APIErrorResponse error = ErrorUtils.parseError(response);
                    Toast.makeText(NotificationActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Pairs with startLoading in onItemDelete; both callbacks end by stopping it.
                stopLoading();
            }

            @Override
            public void onFailure(Call<NotificationRespone> call, Throwable t) {
                Toast.makeText(NotificationActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                stopLoading();
            }
        });
    }
}
