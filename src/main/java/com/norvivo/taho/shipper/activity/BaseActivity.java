/*
 * Shared base for the app's screens: it owns a main-thread Handler and a reusable progress dialog,
 * styles text and the action bar with fonts loaded from assets, and loads the signed-in user's
 * profile. Subclasses call startLoading and stopLoading around network work, setActionBar after
 * setContentView, and getUserProfile to fill Constrant.currentUser before using it. Profile
 * results reach the listener on the main thread through mHandler, and any failure signs the user
 * out through TahoApplication.doLogout.
 */
package com.norvivo.taho.shipper.activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.TahoApplication;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.model.User;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.utils.Constrant;
import com.norvivo.taho.shipper.utils.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base Activity
 */

public class BaseActivity extends AppCompatActivity {
    /**
     * Created in onCreate and reused by every startLoading and stopLoading pair; it is null until
     * then, which is why both methods check it.
     */
    private ProgressDialog mDialog;
    /**
     * Bound to the main looper in the constructor, so work posted to it from any thread runs where
     * views may be touched.
     */
    public Handler mHandler;

    public BaseActivity() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDialog = new ProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismiss is needed here because stopLoading only hides the dialog, and a dialog still
        // attached when the window is torn down leaks that window.
        mDialog.dismiss();
    }

    public void startLoading() {
        if (mDialog != null) {
            mDialog.setMessage(getString(R.string.textWaiting));
            // Not cancelable, so the user cannot back out of a pending request; every path of the
            // caller has to reach stopLoading.
            mDialog.setCancelable(false);
            mDialog.show();
        }

    }

    public void stopLoading() {
        if (mDialog != null) {
            // hide keeps the dialog object, so the next startLoading can show the same instance
            // again.
            mDialog.hide();
        }

    }

    /**
     * Set font family for TextView
     *
     * @param v    TextView
     * @param font String
     */
    public void setFontFamily(TextView v, String font) {
        // font is a path inside the app's assets folder; a missing file makes createFromAsset
        // throw.
        Typeface tf = Typeface.createFromAsset(getAssets(), font);
        v.setTypeface(tf);
    }

    /**
     * Set custom Action Bar with title
     *
     * @param title String
     * @param font  String
     * @return View
     */
    public View setActionBar(String title, String font) {
        return setActionBarWithLayout(R.layout.actionbar_toolbar, title, font);
    }

    /**
     * Set custom Action Bar with title and specific layout
     *
     * @param layout int
     * @param title  String
     * @param font   String
     * @return View
     */
    public View setActionBarWithLayout(int layout, String title, String font) {

        // getSupportActionBar must be non-null here, so the activity theme has to provide an
        // action bar.
        getSupportActionBar().setTitle("");

        final ActionBar actionBar = getSupportActionBar();
        // The inflated layout must contain a TextView with id txtTitleBar, which receives the
        // title and the font.
        View actionBarCustom = getLayoutInflater().inflate(layout, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        Typeface tf = Typeface.createFromAsset(getAssets(), font);

        TextView txtTitleBar = actionBarCustom.findViewById(R.id.txtTitleBar);
        txtTitleBar.setTypeface(tf);
        txtTitleBar.setText(title);

        // One primary color is used for the bar and, on API 21 and later, the status bar.
        // Translucent status is cleared first so that color is drawn.
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(cd);
        actionBar.setCustomView(actionBarCustom, params);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(cd.getColor());

        }

        // The inflated view is returned so callers can find and wire further widgets in the custom
        // bar.
        return actionBarCustom;
    }

    /**
     * Callbacks for getUserProfile. Results from the network are posted through mHandler to the
     * main thread.
     */
    public interface OnProfileListener {
        public void onProfileLoaded();
        public void onProfileFail(String message);
    }

    public void getUserProfile(final OnProfileListener mListener, boolean force) {
        // With force false and a user already cached, no request is made and onProfileLoaded runs
        // at once, synchronously on the caller's thread.
        if (!force && Constrant.currentUser != null) {
            if (mListener != null) {
                mListener.onProfileLoaded();
            }
            return;
        }
        ApiInterface mApiInterface = ApiAccountClient.getClient().create(ApiInterface.class);
        Call<User> call = mApiInterface.getProfile();
        call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                        try {
                            // The body is stored even when it is null, and the listener is still
                            // told the profile loaded.
                            Constrant.currentUser = response.body();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListener != null) {
                                        mListener.onProfileLoaded();
                                    }
                                }
                            });
                        } catch (final Exception ex) {
                            Log.e("PROFILEAPI", ex.getLocalizedMessage());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListener != null) {
                                        mListener.onProfileFail(ex.getLocalizedMessage());
                                    }
                                    TahoApplication.getInstance().doLogout();
                                }
                            });
                        }
                    } else {
                        // Non-2xx reply: the parsed server message goes to the listener, then the
                        // session is ended through doLogout, which itself needs network.
                        final APIErrorResponse error = ErrorUtils.parseError(response);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onProfileFail(error.getMessage());
                                }
                                TahoApplication.getInstance().doLogout();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<User> call, final Throwable t) {
                    // Transport failures such as no connection or a timeout end the same way as
                    // error replies: listener first, then logout.
                    Log.e("PROFILEAPI", String.valueOf(t.getLocalizedMessage()));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onProfileFail(t.getLocalizedMessage());
                            }
                            TahoApplication.getInstance().doLogout();
                        }
                    });
                }
            });
    }
}
