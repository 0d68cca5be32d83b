/*
 * Screen where a signed-in user changes their password. Controls are styled first, then the base
 * class's profile load runs. Only once a profile is available does the Save button get its click
 * handler, so taps before then do nothing. Saving posts the old, new and confirmation passwords to
 * the account API, shows the server's message or error as a toast, and closes the screen on a
 * successful reply that carries a message.
 */
package com.norvivo.taho.shipper.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.body.NewPasswordBody;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.respone.MessageRespone;
import com.norvivo.taho.shipper.utils.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen for change password
 */

public class ChangePasswordActivity extends BaseActivity {
    private EditText editOldPassword, editNewPassword, editNewPasswordConfirm;
    private Button btnSave;

    /**
     * Separate from BaseActivity's public mHandler, which this field hides inside this class;
     * getUserProfile still posts to the base one.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(Looper.getMainLooper());

        setContentView(R.layout.activity_change_password);
        addControls();
        addEvents();
    }

    @Override
    protected void onDestroy() {
        // Removes pending work from this class's handler only, before the base onDestroy dismisses
        // the dialog.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void addControls() {
        editOldPassword = findViewById(R.id.editOldPassword);
        setFontFamily(editOldPassword, "SF-UI-Text-Regular.ttf");
        editNewPassword = findViewById(R.id.editNewPassword);
        setFontFamily(editNewPassword, "SF-UI-Text-Regular.ttf");
        editNewPasswordConfirm = findViewById(R.id.editNewPasswordConfirm);
        setFontFamily(editNewPasswordConfirm, "SF-UI-Text-Regular.ttf");
        btnSave = findViewById(R.id.btnSave);
        setFontFamily(btnSave, "SF-UI-Text-Semibold.ttf");

        setActionBar(getString(R.string.txtChangePassword), "SF-UI-Text-Semibold.ttf");
    }

    private void addEvents() {
        // Passing false reuses Constrant.currentUser when it is set, so no request is made if the
        // profile was loaded before. On failure only a toast is shown here, and the base class
        // also starts the logout flow.
        this.getUserProfile(new OnProfileListener() {
            @Override
            public void onProfileLoaded() {
                userInfo();
            }

            @Override
            public void onProfileFail(String message) {
                Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }, false);
    }


    private void userInfo() {

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePassword();
                }
            });
    }

    public void changePassword(){
        startLoading();
        // The three fields are sent exactly as typed. No local check that the new password and its
        // confirmation match is made here.
        NewPasswordBody body = new NewPasswordBody(editOldPassword.getText().toString(), editNewPassword.getText().toString(), editNewPasswordConfirm.getText().toString());
        ApiInterface mApiInterface = ApiAccountClient.getClient().create(ApiInterface.class);
        Call<MessageRespone> call = mApiInterface.changePassword(body);
        call.enqueue(new Callback<MessageRespone>() {
            @Override
            public void onResponse(Call<MessageRespone> call, Response<MessageRespone> response) {
                if(response.isSuccessful()) {
                    try {
                        String message = response.body().getMessage();
                        if (message != null) {
                            Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                            // The screen closes only when the success body has a message; a null
                            // message keeps it open with a generic error toast.
                            finish();
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, getString(R.string.textHaveAProblem), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(ChangePasswordActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    APIErrorResponse errorResponse = ErrorUtils.parseError(response);
                    Toast.makeText(ChangePasswordActivity.this, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Reached for both success and error replies, and onFailure stops loading too, so
                // every reply path hides the non-cancelable dialog.
                stopLoading();
            }

            @Override
            public void onFailure(Call<MessageRespone> call, Throwable t) {
                Log.e("API resetPassword", getString(R.string.textFailedOnCall));
                Toast.makeText(ChangePasswordActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                stopLoading();
            }
        });

    }
}
