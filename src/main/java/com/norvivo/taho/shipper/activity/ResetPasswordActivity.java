/*
 * Resets a forgotten password with a four-part OTP and a new password for the phone number passed
 * in the intent. Four single-box fields take the code, and each one's watcher moves focus forward
 * as text is typed and back as it is cleared. The button joins the boxes in order, adds both
 * password fields and posts them through the plain API client. A success message opens the login
 * screen, and any other result is shown as a toast.
 */
package com.norvivo.taho.shipper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.api.ApiClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.body.OtpPasswordBody;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.respone.MessageRespone;
import com.norvivo.taho.shipper.utils.ErrorUtils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends BaseActivity {

    // UI references.
    private EditText txtPassword;
    private EditText txtPasswordConfirm;
    private Button btnChangePassword;
    private TextView txtActiveGuide;
    private TextView txtWaiting;

    /**
     * The four OTP boxes, in code order; the button joins their text et1 to et4.
     */
    private EditText et1, et2, et3, et4;
    /**
     * Count of filled boxes, kept by the watchers between 0 and 4.
     */
    private int wordCount;

    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // The phone number is shown in the guide text and sent with the reset request.
        phone = getIntent().getStringExtra("phone");

        addControls();

        addEvents();
    }

    private void addEvents() {
        et1.addTextChangedListener(new CustomTextWatcher(et1));
        et2.addTextChangedListener(new CustomTextWatcher(et2));
        et3.addTextChangedListener(new CustomTextWatcher(et3));
        et4.addTextChangedListener(new CustomTextWatcher(et4));

        txtActiveGuide.setText(getString(R.string.textResetOtpGuide, phone));

        setActionBar(getString(R.string.textForgotPassword), "SF-UI-Text-Semibold.ttf");

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boxes are joined in order without separators, so "1", "2", "3", "4" gives
                // "1234", and an empty box adds nothing.
                String otp = et1.getText().toString() + et2.getText().toString() + et3.getText().toString() + et4.getText().toString();
                OtpPasswordBody body = new OtpPasswordBody(phone, otp, txtPassword.getText().toString(), txtPasswordConfirm.getText().toString());
                handleGetNewPassword(body);
            }
        });
    }

    private void addControls() {
        et1 = findViewById(R.id.et_1);
        setFontFamily(et1, "SF-UI-Text-Semibold.ttf");

        et2 = findViewById(R.id.et_2);
        setFontFamily(et2, "SF-UI-Text-Semibold.ttf");

        et3 = findViewById(R.id.et_3);
        setFontFamily(et3, "SF-UI-Text-Semibold.ttf");

        et4 = findViewById(R.id.et_4);
        setFontFamily(et4, "SF-UI-Text-Semibold.ttf");

        txtPassword = findViewById(R.id.txtPassword);
        setFontFamily(txtPassword, "SF-UI-Text-Regular.ttf");

        txtPasswordConfirm = findViewById(R.id.txtPasswordConfirm);
        setFontFamily(txtPasswordConfirm, "SF-UI-Text-Regular.ttf");

        txtActiveGuide = findViewById(R.id.txtActiveGuide);
        setFontFamily(txtActiveGuide, "SF-UI-Text-Regular.ttf");

        txtWaiting = findViewById(R.id.txtWaiting);
        setFontFamily(txtWaiting, "SF-UI-Text-Regular.ttf");

        btnChangePassword = findViewById(R.id.btnChangePassword);
        setFontFamily(btnChangePassword, "SF-UI-Text-Semibold.ttf");
    }

    /**
     * One watcher per OTP box; it holds its box through a weak reference so the watcher does not
     * keep the view alive, and it stops if the box is gone.
     */
    private class CustomTextWatcher implements TextWatcher {
        private WeakReference<View> view;

        CustomTextWatcher(View view) {
            this.view = new WeakReference<>(view);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            View v = view.get();

            if (v == null) {
                return;
            }

            // An empty box means a digit was deleted, so focus moves back one box; et1 has no box
            // before it, so focus stays there.
            if (s.length() == 0) {
                // Clamped at 0 so repeated clears cannot make the count negative.
                wordCount--;
                if (wordCount < 0) {
                    wordCount = 0;
                }
                switch (v.getId()) {
                    case R.id.et_2:
                        et1.requestFocus();
                        break;
                    case R.id.et_3:
                        et2.requestFocus();
                        break;
                    case R.id.et_4:
                        et3.requestFocus();
                        break;
                }
            } else {
                // Clamped at 4, the number of boxes, since editing a filled box fires again.
                wordCount++;
                if (wordCount > 4) {
                    wordCount = 4;
                }

                // Focus moves to the next box, and after et4 it moves to the password field. For
                // example, typing "7" into et2 moves focus to et3, and clearing et2 later moves
                // focus to et1.
                switch (v.getId()) {
                    case R.id.et_1:
                        et2.requestFocus();
                        break;
                    case R.id.et_2:
                        et3.requestFocus();
                        break;
                    case R.id.et_3:
                        et4.requestFocus();
                        break;
                    case R.id.et_4:
                        txtPassword.requestFocus();
                        break;
                }

            }
        }
    }

    /**
     * Posts the OTP and new passwords to the reset endpoint without a loading indicator. A
     * non-null success message opens the login screen; a null message shows a generic problem
     * toast.
     */
    public void handleGetNewPassword(OtpPasswordBody body) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<MessageRespone> call = apiService.resetPassword(body);

        call.enqueue(new Callback<MessageRespone>() {
            @Override
            public void onResponse(Call<MessageRespone> call, Response<MessageRespone> response) {
                if (response.isSuccessful()) {
                    try {
                        // Reading the message inside the try turns an exception from the body into
                        // a toast instead of a crash.
                        String message = response.body().getMessage();
                        if (message != null) {
                            Toast.makeText(ResetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(ResetPasswordActivity.this, LoginAccountActivity.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(ResetPasswordActivity.this, getString(R.string.textHaveAProblem), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(ResetPasswordActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Error bodies are parsed by ErrorUtils so the server's own message is shown
                    // to the user.
                    APIErrorResponse error = ErrorUtils.parseError(response);
                    Toast.makeText(ResetPasswordActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MessageRespone> call, Throwable t) {

                // The log tag names the endpoint; the throwable's text goes to the toast, not to
                // the log.
                Log.e("API resetPassword", getString(R.string.textFailedOnCall));
                Toast.makeText(ResetPasswordActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
