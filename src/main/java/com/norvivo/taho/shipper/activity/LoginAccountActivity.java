/*
 * Signs the user in by posting the typed username and password for an access token. It stores the
 * returned Credential in the ApiAccountClient cache and finishes with RESULT_OK. The loading
 * indicator starts on the button click and stops on every failure path; the success path finishes
 * the activity instead. The username is saved to shared preferences on pause and restored on
 * resume, and back must be pressed twice within three seconds to send the app to the background.
 */
package com.norvivo.taho.shipper.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.TahoApplication;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.body.LoginBody;
import com.norvivo.taho.shipper.model.Credential;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.utils.Constrant;
import com.norvivo.taho.shipper.utils.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginAccountActivity extends BaseActivity {

    TextView txtForgetPassword;
    EditText edtAccountName;
    EditText edtPassword;
    Button btnLoginAccount;
    LinearLayout loginBox;
    // Press-again to exit
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first back press and cleared by the handler three seconds later; while it is
     * true, the next press leaves.
     */
    private boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_account);

        addControls();
        addEvents();

    }

    private void addEvents() {
        setUnderlineForTextView();

        btnLoginAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoading();

                // The fields are read as typed, with no trimming or empty check, so the server
                // response decides whether the login is valid.
                getAccessToken(edtAccountName.getText().toString(), edtPassword.getText().toString());
            }
        });

        txtForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginAccountActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saved on every pause, even when the field is empty, so the field refills with the last
        // typed name. commit writes synchronously before the activity is left.
        SharedPreferences prefs = getSharedPreferences(Constrant.preLogin, MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("Username", edtAccountName.getText().toString());
        ed.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = getSharedPreferences(Constrant.preLogin, MODE_PRIVATE);
        // A null value means nothing has been saved yet, so the field keeps its layout default.
        String username = prefs.getString("Username", null);
        if (username != null) {
            edtAccountName.setText(username);
        }
    }

    @Override
    public void onBackPressed() {
        if (exit) {
            // moveTaskToBack keeps the activity alive and only sends the task to the background.
            moveTaskToBack(true);
        } else {
            Toast.makeText(this, getString(R.string.textPressToExit),
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // Clears the flag after 3000 ms on the main looper, so the second press must land
            // within that window.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3000);
        }
    }

    private void setUnderlineForTextView() {
        // Underline forget password button
        txtForgetPassword.setPaintFlags(txtForgetPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void addControls() {
        txtForgetPassword = findViewById(R.id.txtForgetPassword);
        setFontFamily(txtForgetPassword, "SF-UI-Text-Regular.ttf");

        edtAccountName = findViewById(R.id.edtAccountName);
        setFontFamily(edtAccountName, "SF-UI-Text-Regular.ttf");

        edtPassword = findViewById(R.id.edtPassword);
        setFontFamily(edtPassword, "SF-UI-Text-Regular.ttf");

        btnLoginAccount = findViewById(R.id.btnLoginAccount);
        setFontFamily(btnLoginAccount, "SF-UI-Text-Semibold.ttf");

        loginBox = findViewById(R.id.loginBox);
    }

    public void getAccessToken(String username, String password) {
        ApiInterface apiService =
                ApiAccountClient.getClient().create(ApiInterface.class);

        // The fixed value "password" is sent first in the LoginBody, together with the typed
        // credentials.
        Call<Credential> call = apiService.getAccessToken(new LoginBody("password", username, password));
        call.enqueue(new Callback<Credential>() {
            @Override
            public void onResponse(Call<Credential> call, Response<Credential> response) {
                if (response.isSuccessful()) {
                    try{
                        Credential credential = response.body();
                        // A successful response with an empty body counts as a failed login.
                        if (credential != null) {
                            // The credential is cached before finishing, and RESULT_OK tells a
                            // caller that started this activity for a result that login succeeded.
                            // stopLoading is skipped here because the activity closes.
                            ApiAccountClient.getCache().saveCredential(credential);
                            setResult(RESULT_OK, null);
                            finish();
                        }
                        else {
                            Toast.makeText(LoginAccountActivity.this, LoginAccountActivity.this.getString(R.string.textLoginFailed), Toast.LENGTH_SHORT).show();
                            stopLoading();
                        }
                    }
                    catch (Exception ex)
                    {
                        Toast.makeText(LoginAccountActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        stopLoading();
                    }
                } else {
                    APIErrorResponse errResponse = ErrorUtils.parseError(response);
                    // This toast uses the application context, unlike the other failure paths.
                    Toast.makeText(TahoApplication.getContext(), errResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    stopLoading();
                }
            }

            @Override
            public void onFailure(Call<Credential> call, Throwable t) {
                // Logs a fixed message and shows the throwable's text to the user.
                Log.e("API getAccessToken", LoginAccountActivity.this.getString(R.string.textFailedOnCall));
                Toast.makeText(LoginAccountActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                stopLoading();
            }
        });
    }
}
