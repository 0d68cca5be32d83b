/*
 * Shows a web page described by a JSON WebViewModel in the "webview" intent extra, titles the
 * action bar from it and, when it carries a notification id, marks that notification as read. The
 * screen closes at once if the extra, URL or title is missing. A WebViewClient keeps navigation
 * inside this WebView and uses two flags to show the loading indicator when a page starts and hide
 * it only when a load finishes with no redirect in progress.
 */
package com.norvivo.taho.shipper.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.model.WebViewModel;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.respone.NotificationRespone;
import com.norvivo.taho.shipper.utils.ErrorUtils;

import retrofit2.Call;
import retrofit2.Response;

public class WebviewActivity extends BaseActivity {
    WebView webView;
    /**
     * False while a page is loading, true once one finishes outside a redirect.
     */
    boolean loadingFinished = false;
    /**
     * Set when a new URL is requested before the current page has finished.
     */
    boolean redirect = false;
    WebViewModel webObject;

    @Override
    protected void
    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        addControls();
    }

    private void addControls() {
        webView = findViewById(R.id.webView);
        String webObj = getIntent().getStringExtra("webview");
        if (webObj == null) {
            finish();
            return;
        }

        webObject = new Gson().fromJson(webObj, WebViewModel.class);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollbarFadingEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

                // A navigation before the current page finished counts as a redirect, so the next
                // onPageFinished keeps the loader showing.
                if (!loadingFinished) {
                    redirect = true;
                }

                loadingFinished = false;
                // Loading the URL here and returning true keeps links inside this view.
                view.loadUrl(urlNewString);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                loadingFinished = false;
                //SHOW LOADING
                startLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Example: A starts, then B is requested before A finishes, so redirect is true;
                // the finish that follows only resets redirect, and B's finish sets
                // loadingFinished and calls stopLoading.
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {
                    //HIDE LOADING IT HAS FINISHED
                    stopLoading();
                } else {
                    redirect = false;
                }

            }
        });

        if (webObject.getUrl() != null && webObject.getTitle() != null) {
            webView.loadUrl(webObject.getUrl());
            setActionBar(webObject.getTitle(), "SF-UI-Text-Semibold.ttf");
            // The notification id is optional; a URL and title alone just show the page.
            if (webObject.getNotificationId() != null) {
                readNotification(webObject.getNotificationId());
            }
        } else {
            finish();
        }
    }

    /**
     * Marks the notification as read in the background; success is ignored and errors only show a
     * toast.
     */
    public void readNotification(String id) {
        ApiInterface apiService =
                ApiAccountClient.getClient().create(ApiInterface.class);
        Call<NotificationRespone> call = apiService.notificationRead(id);
        call.enqueue(new retrofit2.Callback<NotificationRespone>() {
            @Override
            public void onResponse(Call<NotificationRespone> call, Response<NotificationRespone> response) {
                if (!response.isSuccessful()) {
                    APIErrorResponse mError = ErrorUtils.parseError(response);
                    Toast.makeText(WebviewActivity.this, mError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<NotificationRespone> call, Throwable t) {
                Toast.makeText(WebviewActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
