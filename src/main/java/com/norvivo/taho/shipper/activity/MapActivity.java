/*
 * Main map screen for a signed-in user: it shows the profile summary and tracks the device
 * location. It posts that location to the server, which replies with nearby shops, drawn as map
 * markers, and the current weather. Several paths lead to getLastLocation: the check-in button,
 * resume, the permission grant requested in onMapReady, the settings dialog result, and moved
 * location updates. getLastLocation stores the fix in mCurrentLocation, calls genOrder and centres
 * the camera, while mMap stays null until onMapReady. A local broadcast carrying an order id and a
 * timeout opens RequestActivity.
 */
package com.norvivo.taho.shipper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;
import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.body.LocationBody;
import com.norvivo.taho.shipper.model.Shop;
import com.norvivo.taho.shipper.model.Weather;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.respone.GenOrderRespone;
import com.norvivo.taho.shipper.utils.Constrant;
import com.norvivo.taho.shipper.utils.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks {
    private ImageView imgAvatar;
    private ImageView imgWeather;
    private TextView txtName;
    private TextView txtMoney;
    private TextView txtRating;
    private TextView txtWeather;
    private TextView txtNotificationCount;
    private TextView txtHistoryCount;
    private LinearLayout btnNotification;
    private LinearLayout btnHistory;
    private LinearLayout btnProfile;
    private ImageButton btnCheckin;

    /**
     * Null until onMapReady; genOrder and handlePlaceSelected both check it, so location results
     * that arrive earlier do not touch the map.
     */
    private GoogleMap mMap;

    /**
     * Set in onMapReady; onRequestPermissionsResult forwards to it, so a permission result can
     * only be handled after the map is ready.
     */
    private PermissionUtil.PermissionRequestObject mRequestObject;

    private LocationRequest mLocationRequest;
    /**
     * Last fix seen by locationCallback, used only to tell whether a new update has moved.
     */
    private Location mLocation;
    /**
     * Fix from the last successful getLastLocation; genOrder sends it and handlePlaceSelected
     * centres the camera on it.
     */
    private Location mCurrentLocation;
    private LocationCallback locationCallback;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Request code for the location permission and the location-settings resolution dialog;
     * onActivityResult matches on it to retry getting a location.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION_FOR_UPDATE = 2;
    /**
     * Interval between location updates, 5000 ms, set on mLocationRequest.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Broadcast action that mMessageReceiver is registered for.
     */
    public static final String mBroadcastNotification = "com.norvivo.taho.shop.activity.orderprocessing";

    /**
     * Bound to the main looper, so the delayed reset of exit in onBackPressed runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True for three seconds after a first back press; a second press within that time sends the
     * task to the back.
     */
    private Boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Registered in onCreate so order broadcasts are received for the whole lifetime of this
        // activity, not only while it is in front; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(mBroadcastNotification));

        initControls();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Binds the views, sets fonts through BaseActivity's setFontFamily, starts the asynchronous
     * map load and creates the fused location client used by every location call.
     */
    private void initControls() {
        imgAvatar = findViewById(R.id.imgAvatar);
        imgWeather = findViewById(R.id.imgWeather);

        btnCheckin = findViewById(R.id.btnCheckin);

        TextView txtNotificationTitle = findViewById(R.id.txtNotificationTitle);
        setFontFamily(txtNotificationTitle, "SF-UI-Text-Semibold.ttf");

        TextView txtHistoryTitle = findViewById(R.id.txtHistoryTitle);
        setFontFamily(txtHistoryTitle, "SF-UI-Text-Semibold.ttf");

        TextView txtProfileTitle = findViewById(R.id.txtProfileTitle);
        setFontFamily(txtProfileTitle, "SF-UI-Text-Semibold.ttf");

        txtName = findViewById(R.id.txtName);
        setFontFamily(txtName, "SF-UI-Text-Regular.ttf");

        txtMoney = findViewById(R.id.txtMoney);
        setFontFamily(txtMoney, "SF-UI-Text-Regular.ttf");

        txtRating = findViewById(R.id.txtRating);
        setFontFamily(txtRating, "SF-UI-Text-Regular.ttf");

        txtWeather = findViewById(R.id.txtWeather);
        setFontFamily(txtWeather, "SF-UI-Text-Bold.ttf");

        txtNotificationCount = findViewById(R.id.txtNotificationCount);
        setFontFamily(txtNotificationCount, "SF-UI-Text-Regular.ttf");

        txtHistoryCount = findViewById(R.id.txtHistoryCount);
        setFontFamily(txtHistoryCount, "SF-UI-Text-Regular.ttf");

        btnNotification = findViewById(R.id.btnNotification);
        btnHistory = findViewById(R.id.btnHistory);
        btnProfile = findViewById(R.id.btnProfile);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later, so the map is not usable yet when initEvents runs.
        mapFragment.getMapAsync(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    private void initEvents() {
        // Order matters: checkForLocationSettings reads mLocationRequest, which
        // checkForLocationRequest creates.
        checkForLocationRequest();
        checkForLocationSettings();
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MapActivity.this, HistoryActivity.class);
                startActivity(intent);
            }
        });

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MapActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        btnNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MapActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        // Check-in runs getLastLocation, which posts the current location to genOrder.
        btnCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLastLocation();
            }
        });

        // Assigned after the settings check has started, but that check reports back
        // asynchronously on the main thread, so the callback exists before startLocationUpdates
        // uses it.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // A batch may hold several fixes; each one is compared in turn with the last one
                // kept.
                for (Location location : locationResult.getLocations()) {
                    // The first fix is only stored and shown; it does not trigger a check-in.
                    if(mLocation == null) {
                        mLocation = location;
                        Toast.makeText(MapActivity.this.getBaseContext(), location.getLatitude()+" : "+location.getLongitude(),Toast.LENGTH_SHORT).show();
                    } else {
                        // Coordinates are compared exactly, so any change starts a new check-in
                        // through getLastLocation. For example, latitude moving from 10.7626 to
                        // 10.7627 triggers one, while an identical fix does not.
                        if(location.getLongitude() != mLocation.getLongitude()
                                || location.getLatitude() != mLocation.getLatitude()) {
                            mLocation = location;
                            getLastLocation();
                            Toast.makeText(MapActivity.this.getBaseContext(), location.getLatitude()+" : "+location.getLongitude(),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
    }


    private void startLocationUpdates() {
        // A null looper makes the fused client deliver results on the calling thread's looper,
        // here the main thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback,null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is reloaded on every resume, so name, wallet, rating and counters stay
        // current after returning from other screens.
        getUserProfile(new OnProfileListener() {
            @Override
            public void onProfileLoaded() {
                Picasso.with(MapActivity.this).load(Constrant.currentUser.getAvatar()).placeholder(R.drawable.avatar_user).error(R.drawable.avatar_user).into(imgAvatar);
                txtName.setText(Constrant.currentUser.getName());
                txtRating.setText(String.format("%s", Constrant.currentUser.getRated()));
                txtMoney.setText(String.format("%s đ", Constrant.currentUser.getWalletFormat()));
                // Counters appear only when above zero; zero hides the badge entirely rather than
                // showing 0.
                if(Constrant.currentUser.getNotifyCount() > 0) {
                    txtNotificationCount.setText(String.format("%d", Constrant.currentUser.getNotifyCount()));
                    txtNotificationCount.setVisibility(View.VISIBLE);
                } else {
                    txtNotificationCount.setVisibility(View.GONE);
                }
                if(Constrant.currentUser.getHistoryCount() > 0) {
                    txtHistoryCount.setText(String.format("%d", Constrant.currentUser.getHistoryCount()));
                    txtHistoryCount.setVisibility(View.VISIBLE);
                } else {
                    txtHistoryCount.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProfileFail(String message) {
                Toast.makeText(MapActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }, true);
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(MapActivity.this);
        // SERVICE_VERSION_UPDATE_REQUIRED still counts as usable, so an outdated Play services
        // version goes on to getLastLocation; any other code only shows a toast.
        if (code == ConnectionResult.SUCCESS || code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            getLastLocation();
        } else {
            Toast.makeText(this, "Are you running in Emulator ? try a real device.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("MissingPermission")
    private void handlePlaceSelected() {
        if(mMap != null) {
            // The zoom comes from the radius in the profile, so the visible area widens as that
            // radius grows.
            int zoom = getZoomLevel();
            LatLng newPlaces = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newPlaces, zoom));
            if(mCurrentLocation!= null) {
                // Turns on the layer that draws the device position; onMapReady hid its button, so
                // only the position marker shows.
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    public int getZoomLevel() {
        // Zoom out one level from 16 for each doubling of the diameter (2 * radius) above 500
        double value = 2* Constrant.currentUser.getRadius();
        // Example: radius 1000 gives 2000 / 500 = 4 and log2 4 = 2, so zoom 14; radius 250 gives
        // zoom 16; radius 1500 gives 16 - 2.58 = 13.42, which the int cast truncates to 13.
        int zoomLevel = (int) (16 - Math.log(value / 500) / Math.log(2));
        return zoomLevel;
    }

    /**
     * Opens RequestActivity for an incoming order. Both extras default to 0 when missing, and the
     * screen opens only when both are positive.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int notifyID = intent.getIntExtra("notify_id", 0);
                long timeout = intent.getLongExtra("timeout", 0L);
                if(notifyID > 0 && timeout > 0) {
                    Intent intentRequest = new Intent(context, RequestActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a RequestActivity already in the task
                    // instead of stacking a new copy; the existing one receives the new order
                    // through onNewIntent.
                    intentRequest.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The incoming notify_id is passed on under the key order_id.
                    intentRequest.putExtra("order_id", notifyID);
                    intentRequest.putExtra("timeout", timeout);
                    startActivity(intentRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only builds the request; updates start in checkForLocationSettings once the device settings
     * allow it. Balanced priority trades some accuracy for lower power use.
     */
    public void checkForLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Asks Play services whether the device's location settings satisfy mLocationRequest, and
     * starts updates on success. If the user can fix the settings, a system dialog opens, and its
     * result returns to onActivityResult under the same request code.
     */
    public void checkForLocationSettings() {
        try {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            SettingsClient client = LocationServices.getSettingsClient(this);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    startLocationUpdates();
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The failure is cast to ApiException to read its status code; codes other
                    // than the two cases below are ignored.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                resolvable.startResolutionForResult(MapActivity.this, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION_FOR_UPDATE);
                            } catch (IntentSender.SendIntentException sendEx) {
                                sendEx.printStackTrace();
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Toast.makeText(MapActivity.this, "Setting change is not available.Try in another device.", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fused provider's last known location instead of waiting for a fresh fix, then
     * passes it to genOrder and the camera.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // Check-in is hidden while a lookup is in progress and shown again from the genOrder
        // callbacks, or at once if the last location is null or fails, since genOrder is then
        // never called.
        btnCheckin.setVisibility(View.GONE);
        mFusedLocationClient.getLastLocation().addOnCompleteListener(MapActivity.this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                // The last known location can be null even on success, for example right after
                // location was switched on; that case only brings the button back.
                if (task.isSuccessful() && task.getResult() != null) {
                    mCurrentLocation = task.getResult();
                    genOrder();
                    // The activity-bound listener already runs on the main thread, where
                    // runOnUiThread runs the task at once, so the camera moves right after
                    // genOrder is queued.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handlePlaceSelected();
                        }
                    });
                } else {
                    btnCheckin.setVisibility(View.VISIBLE);
                    if (task.getException() != null) {
                        Toast.makeText(MapActivity.this, task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached when the location-settings dialog returns; RESULT_OK means the settings were
        // changed, so the lookup is retried.
        if (resultCode == RESULT_OK && requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION_FOR_UPDATE) {
            getLastLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionUtil, which calls the onAllGranted or onAnyDenied
        // function set up in onMapReady.
        mRequestObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The built-in my-location button is hidden; check-in recentres the map through
        // getLastLocation instead.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // The permission is requested only once the map exists. If every requested permission is
        // granted, a check-in runs; otherwise a guide toast is shown.
        mRequestObject = PermissionUtil.with(this).request(Manifest.permission.ACCESS_FINE_LOCATION
        ).onAllGranted(
                new Func() {
                    @Override
                    @SuppressLint("MissingPermission")
                    protected void call() {
                        getLastLocation();
                    }
                }
        ).onAnyDenied(
                new Func() {
                    @Override
                    protected void call() {
                        Toast.makeText(MapActivity.this, getString(R.string.textNoLocationGuide), Toast.LENGTH_SHORT).show();
                    }
                }
        ).ask(PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION_FOR_UPDATE);
    }

    /**
     * Asks the fragment for the map again, which runs onMapReady and its permission request once
     * more.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onBackPressed() {
        if (exit) {
            // moveTaskToBack keeps this activity alive in the background rather than finishing it.
            moveTaskToBack(true);
        } else {
            Toast.makeText(this, getString(R.string.textPressToExit), Toast.LENGTH_SHORT).show();
            exit = true;
            // Clears the flag after 3 * 1000 = 3000 ms, so two presses further apart than that
            // each show only the toast.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }
    }

    /**
     * Posts the current location to genOrder, longitude before latitude in LocationBody; the
     * response carries the shops to mark and the weather to show. Returns at once when there is no
     * location yet.
     */
    public void genOrder() {
        if (mCurrentLocation == null) {
            return;
        }
        ApiInterface apiInterface = ApiAccountClient.getClient().create(ApiInterface.class);
        Call<GenOrderRespone> call = apiInterface.genOrder(new LocationBody(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude()));
        call.enqueue(new Callback<GenOrderRespone>() {
            @Override
            public void onResponse(Call<GenOrderRespone> call, Response<GenOrderRespone> response) {
                if (response.isSuccessful()) {
                    // Old shop markers are removed before the new set is drawn, so markers never
                    // pile up across check-ins. Before the map is ready there is nothing to draw
                    // on; onMapReady checks in again once location is granted.
                    if (mMap != null) {
                        mMap.clear();
                        // Each shop becomes a flat marker titled with its name and centred on its
                        // point by the 0.5, 0.5 anchor.
                        for (Shop shop : response.body().getShops()) {
                            LatLng shopPosition = new LatLng(shop.getLatitude(), shop.getLongitude());
                            mMap.addMarker(new MarkerOptions().position(shopPosition).title(shop.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_grocery_gps)).anchor(0.5f, 0.5f).flat(true));
                        }
                    }
                    // Centres the camera again once the new shops are drawn.
                    handlePlaceSelected();

                    Weather weather = response.body().getWeather();
                    // Temperature and description go through Html.fromHtml, so markup in them is
                    // rendered rather than shown as text.
                    txtWeather.setText(Html.fromHtml(String.format("%s %s", weather.getTemperature(), weather.getDescription())));
                    Picasso.with(MapActivity.this).load(weather.getIcon()).placeholder(R.drawable.ic_help).error(R.drawable.ic_help).into(imgWeather);
                    Toast.makeText(MapActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // A non-2xx response has its error body parsed and shown; the markers and
                    // weather stay as they were.
                    APIErrorResponse errorResponse = ErrorUtils.parseError(response);
                    Toast.makeText(MapActivity.this, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
                btnCheckin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<GenOrderRespone> call, Throwable t) {
                // Network and conversion failures are only logged; String.valueOf turns a null
                // message into the text "null" for the log call.
                Log.e("MapActivity", String.valueOf(t.getLocalizedMessage()));
                btnCheckin.setVisibility(View.VISIBLE);
            }
        });
    }
}
