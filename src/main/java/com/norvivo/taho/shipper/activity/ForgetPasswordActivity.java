/*
 * Screen that requests a new password for a phone number. The button starts disabled, and a text
 * watcher enables it only while the phone field holds non-blank text. Tapping it sends the typed
 * text to the forgot-password endpoint of the plain API client. A successful reply with a message
 * shows that message and opens ResetPasswordActivity with the phone under the extra key "phone",
 * leaving this screen on the back stack. Server errors show as toasts, while transport failures
 * are only logged.
 */
package com.norvivo.taho.shipper.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.api.ApiClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.body.ForgotPasswordBody;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.respone.MessageRespone;
import com.norvivo.taho.shipper.utils.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity Forget password
 * Show UI and handle get new password
 */


public class ForgetPasswordActivity extends BaseActivity {
    EditText txtPhoneForgot ;
    Button btnGetNewPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // addControls must run first, because addEvents uses the fields it assigns.
        addControls();
        addEvents();
    }

    private void addEvents() {

        setActionBar(getString(R.string.textForgotPassword), "SF-UI-Text-Semibold.ttf");
        txtPhoneForgot.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text is trimmed, so spaces alone keep the button disabled; the value sent
                // later is the untrimmed text.
                if(!charSequence.toString().trim().isEmpty()){
                    btnGetNewPassword.setEnabled(true);
                }
                else {
                    btnGetNewPassword.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnGetNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotPasswordBody body = new ForgotPasswordBody(txtPhoneForgot.getText().toString());
                handleGetNewPassword(body); }
        });
    }

    private void setColorBackgroundActionAndStatusBar(ColorDrawable colorDrawable) {
        // Sets the given color on the action bar and, from API 21, on the status bar; translucent
        // status has to be cleared for the status bar color to show.
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        Window window = this.getWindow();
        // draw the system bar background and clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            window.setStatusBarColor(colorDrawable.getColor());
        }
    }

    private void setCustomActionBar(int layoutId) {
        // setDisplayOptions with a single flag replaces all other display options, so the default
        // title is turned off and only the custom view shows; home-as-up is then turned back on.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(layoutId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void addControls() {
        txtPhoneForgot = findViewById(R.id.txtPhoneForgot);
        setFontFamily(txtPhoneForgot, "SF-UI-Text-Regular.ttf");
        btnGetNewPassword = findViewById(R.id.btnGetNewPassword);
        setFontFamily(btnGetNewPassword, "SF-UI-Text-Semibold.ttf");
        // Stays disabled until the watcher sees non-blank text; only onTextChanged changes it
        // afterwards.
        btnGetNewPassword.setEnabled(false);
        setFontFamily(btnGetNewPassword, "SF-UI-Text-Semibold.ttf");
    }

    public void handleGetNewPassword(final ForgotPasswordBody body){
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<MessageRespone> call = apiService.forgotPassword(body);
        call.enqueue(new Callback<MessageRespone>() {
            @Override
            public void onResponse(Call<MessageRespone>call, Response<MessageRespone> response) {
                if(response.isSuccessful()){
                    try {
                        String message = response.body().getMessage();
                        if (message != null) {
                            Toast.makeText(ForgetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ForgetPasswordActivity.this, ResetPasswordActivity.class);
                            // The phone is read from the request body, so the next screen receives
                            // exactly the value that was sent.
                            intent.putExtra("phone", body.getPhone());
                            startActivity(intent);
                        } else {
                            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.textHaveAProblem), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception ex){
                        // A null body lands here and is only logged, so the user sees no message.
                        Log.e("API getNewPassword", getString(R.string.textFailedOnRespone));
                    }

                }
                else {
                    APIErrorResponse errorResponse = ErrorUtils.parseError(response);
                    Toast.makeText(ForgetPasswordActivity.this, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<MessageRespone>call, Throwable t) {
                // Transport failures are only logged, with no toast, and the screen stays as it
                // was.
                Log.e("API getNewPassword", getString(R.string.textFailedOnCall));
            }
        });

    }


}
