/*
 * Shows the signed-in user's profile, including name, a link-styled phone number, rating and
 * avatar. These are filled from the shared current user once getUserProfile reports it loaded. A
 * menu of rows opens change-password, guide and policy web pages, shop info, a logout
 * confirmation, or a direct call to a hotline. The call needs CALL_PHONE: when it is not held, the
 * permission is requested, and the call is placed from onRequestPermissionsResult only if the
 * first result is granted. Confirming logout runs the application's doLogout and closes this
 * screen.
 */
package com.norvivo.taho.shipper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.TahoApplication;
import com.norvivo.taho.shipper.model.WebViewModel;
import com.norvivo.taho.shipper.utils.Constrant;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matched in onRequestPermissionsResult to recognise this activity's call-permission request.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 2;
    TextView txtNameMember, txtMemberPhone;

    RatingBar rbRating;

    ImageView imgAvatarMember;

    LinearLayout llGuide, llChangePassword, llPolicy, llSupport, llShopInfo;

    Button btnLogout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        addControls();
        addEvents();


    }

    private void addControls() {
        txtNameMember = findViewById(R.id.txtNameMember);
        setFontFamily(txtNameMember, "SF-UI-Text-Semibold.ttf");

        txtMemberPhone = findViewById(R.id.txtMemberPhone);
        setFontFamily(txtMemberPhone, "SF-UI-Text-Regular.ttf");

        TextView txtPolicy = findViewById(R.id.txtPolicy);
        setFontFamily(txtPolicy, "SF-UI-Text-Regular.ttf");

        TextView txtShopInfo = findViewById(R.id.txtShopInfo);
        setFontFamily(txtShopInfo, "SF-UI-Text-Regular.ttf");

        TextView txtChangePassword = findViewById(R.id.txtChangePassword);
        setFontFamily(txtChangePassword, "SF-UI-Text-Regular.ttf");

        TextView txtHotline = findViewById(R.id.txtHotline);
        setFontFamily(txtHotline, "SF-UI-Text-Regular.ttf");

        TextView txtGuide = findViewById(R.id.txtGuide);
        setFontFamily(txtGuide, "SF-UI-Text-Regular.ttf");


        TextView txtVersion = findViewById(R.id.txtVersion);

        setFontFamily(txtVersion, "SF-UI-Text-Regular.ttf");

        imgAvatarMember = findViewById(R.id.imgAvatarMember);

        llGuide = findViewById(R.id.llGuide);
        llChangePassword = findViewById(R.id.llChangePassword);
        llPolicy = findViewById(R.id.llPolicy);
        llSupport = findViewById(R.id.llSupport);
        llShopInfo = findViewById(R.id.llShopInfo);


        rbRating = findViewById(R.id.rbRating);

        btnLogout = findViewById(R.id.btnLogout);

        setFontFamily(txtVersion, "SF-UI-Text-Semibold.ttf");
        // The version text comes from the version format resource with a fixed label as its
        // argument; it is not read from package info.
        txtVersion.setText(getString(R.string.version, "tahoshipper.27-02-20.V1.1"));

        setActionBar(getString(R.string.textProfile), "SF-UI-Text-Semibold.ttf");

    }

    private void addEvents() {
        btnLogout.setOnClickListener(this);
        llChangePassword.setOnClickListener(this);
        llGuide.setOnClickListener(this);
        llPolicy.setOnClickListener(this);
        llSupport.setOnClickListener(this);
        llShopInfo.setOnClickListener(this);


        getUserProfile(new OnProfileListener() {
            @Override
            public void onProfileLoaded() {
                // The phone is wrapped in an anchor with the tel: scheme and passed through
                // Html.fromHtml, so it displays as link-styled text.
                txtMemberPhone.setText(Html.fromHtml("<a href=\"tel:" + Constrant.currentUser.getPhone() + "\">" + Constrant.currentUser.getPhone() + "</a>"));
                txtNameMember.setText(Constrant.currentUser.getName());
                rbRating.setRating(Constrant.currentUser.getRated());

                // avatar_user shows while the image loads and stays if loading fails.
                Picasso.with(ProfileActivity.this).load(Constrant.currentUser.getAvatar())
                        .placeholder(R.drawable.avatar_user).error(R.drawable.avatar_user)
                        .into(imgAvatarMember);
            }

            @Override
            public void onProfileFail(String error) {
                Toast.makeText(ProfileActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }, false);
    }


    @Override
    public void onClick(View view) {
        // One listener serves every row and the logout button, dispatching on view id. Unknown ids
        // fall to default and do nothing.
        switch (view.getId()) {
            case R.id.btnLogout:
                showLogoutDialog();
                break;
            case R.id.llChangePassword:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.llGuide:
                Intent guideIntent = new Intent(this, WebviewActivity.class);
                // Title and URL are serialized to JSON under "webview", the same form the
                // notifications screen sends to WebviewActivity.
                WebViewModel guidePage = new WebViewModel(getString(R.string.textGuides),
                        "http://shipper-app.example/huong-dan");
                guideIntent.putExtra("webview", new Gson().toJson(guidePage));
                startActivity(guideIntent);
                break;
            case R.id.llPolicy:
                Intent policyIntent = new Intent(this, WebviewActivity.class);
                WebViewModel policyPage = new WebViewModel(getString(R.string.textPolicy),
                        "http://shipper-app.example/policy");
                policyIntent.putExtra("webview", new Gson().toJson(policyPage));
                startActivity(policyIntent);
                break;
            case R.id.llShopInfo:
                Intent intent = new Intent(this, ShopProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.llSupport:
                // Without the permission it is requested first; with it, the call starts at once.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    getPhoneCall();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.btnLogout));
        builder.setMessage(getString(R.string.textLogout));
        builder.setPositiveButton(getString(R.string.textAgree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout happens only on confirmation, and this screen then closes.
                TahoApplication.getInstance().doLogout();
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only dismisses the dialog and changes nothing.
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * When a rationale should be shown, a toast explains it before the request.
     */
    private void requestPermissions(final int requestCode) {
        // Both branches send the same request; a rationale only adds a toast before it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.CALL_PHONE)) {
            Toast.makeText(ProfileActivity.this, "Permission is must to call customer", Toast.LENGTH_SHORT).show();
            startCallPermissionRequest(requestCode);
        } else {
            // Call permission has not been granted yet. Request it directly.
            startCallPermissionRequest(requestCode);
        }

    }

    private void startCallPermissionRequest(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Results for any other request code are ignored.
        if (PERMISSIONS_REQUEST_CALL_PHONE == requestCode) {

            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i("HistoryActivity", "User interaction was cancelled.");

            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first result is checked, since the request asks for CALL_PHONE alone; a
                // denial does nothing.
                getPhoneCall();

            }
        }
    }

    /**
     * Lint's permission check is suppressed because callers reach this only after the permission
     * check or a grant. ACTION_CALL places the call to the current user's hotline directly,
     * without a dialer step.
     */
    @SuppressLint("MissingPermission")
    public void getPhoneCall() {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" + Constrant.currentUser.getHotline()));
        startActivity(phoneIntent);
    }
}
