/*
 * Shows the signed-in shop's profile and lets the user change the display name and avatar. On
 * create it fetches the profile, then userInfo fills the fields from Constrant.currentUser and
 * only then wires the avatar and save buttons. The avatar button opens a picker dialog, and each
 * choice asks for a runtime permission through PermissionUtil before starting a gallery pick or a
 * camera capture. onActivityResult keeps the chosen image in the shared `file` field and previews
 * it. editInfo reads `file`: when it is set, the image is decoded, turned upright from its EXIF
 * tag and compressed on a worker thread, then sent with the name as a multipart request from the
 * main thread; otherwise only the name is sent.
 */
package com.norvivo.taho.shipper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.squareup.picasso.Picasso;
import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.dialogs.ImagePickerDialog;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.respone.MessageRespone;
import com.norvivo.taho.shipper.utils.Constrant;
import com.norvivo.taho.shipper.utils.ErrorUtils;
import com.norvivo.taho.shipper.utils.ImageFilePath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ShopProfileActivity extends BaseActivity {

    /**
     * Each request code tags both a permission request and the activity it unlocks: 0 for storage
     * and the gallery pick, 1 for the camera and the capture intent. onActivityResult uses these
     * codes to tell the two image sources apart.
     */
    private static final int REQUEST_CODE_STORAGE = 0;
    private static final int MY_CAMERA_PERMISSION_CODE = 1;
    private FrameLayout btnChangeAvatar;
    private EditText txtName;
    private EditText txtEmail;
    private EditText txtPhone;
    private TextView txtAddress;
    private ImageView imgAvatar;
    private Button btnSave;
    /**
     * Image to upload on save, where null means only the name is sent. openCamera sets it before
     * capture and onActivityResult sets it after a gallery pick; it is cleared when the avatar
     * button is pressed or a capture is cancelled.
     */
    private File file;
    /**
     * Main-thread handler that editInfo uses to bring the compressed bytes back from its worker
     * thread before touching views or Retrofit.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Latest permission request, kept so onRequestPermissionsResult can hand the system's answer
     * back to it; each picker choice replaces it.
     */
    private PermissionUtil.PermissionRequestObject mRequestObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_profile);
        file = null;
        addControls();
        addEvents();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending post, so a compression that finishes after the screen
        // closes starts no request.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void addControls() {
        btnChangeAvatar = findViewById(R.id.btnChangeAvatar);
        TextView txtAvatarGuide = findViewById(R.id.txtAvatarGuide);
        setFontFamily(txtAvatarGuide, "SF-UI-Text-Semibold.ttf");
        txtName = findViewById(R.id.txtName);
        setFontFamily(txtName, "SF-UI-Text-Regular.ttf");
        txtEmail = findViewById(R.id.txtEmail);
        setFontFamily(txtEmail, "SF-UI-Text-Regular.ttf");
        // Email and phone are shown read-only; editInfo sends only the name and the optional
        // avatar.
        txtEmail.setEnabled(false);
        txtPhone = findViewById(R.id.txtPhone);
        setFontFamily(txtPhone, "SF-UI-Text-Regular.ttf");
        txtPhone.setEnabled(false);
        txtAddress = findViewById(R.id.txtAddress);
        setFontFamily(txtAddress, "SF-UI-Text-Regular.ttf");
        btnSave = findViewById(R.id.btnSave);
        setFontFamily(btnSave, "SF-UI-Text-Semibold.ttf");
        imgAvatar = findViewById(R.id.imgAvatar);
        setActionBar(getString(R.string.textProfileShop), "SF-UI-Text-Semibold.ttf");
    }

    private void addEvents() {
        // Field values and button listeners are set only once the profile loads, so the avatar and
        // save buttons do nothing before that, and a failed load only shows a toast.
        getUserProfile(new OnProfileListener() {
            @Override
            public void onProfileLoaded() {
                userInfo();
            }

            @Override
            public void onProfileFail(String message) {
                Toast.makeText(ShopProfileActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void userInfo() {
        txtName.setText(Constrant.currentUser.getName());
        txtPhone.setText(Constrant.currentUser.getPhone());
        txtEmail.setText(Constrant.currentUser.getEmail());
        // A user without a shop leaves the address field with its layout text.
        if (Constrant.currentUser.getShop() != null) {
            txtAddress.setText(Constrant.currentUser.getShop().getAddress());
        }
        // The same default drawable is shown while the avatar URL loads and if it fails.
        Picasso.with(this)
                .load(Constrant.currentUser.getAvatar())
                .placeholder(R.drawable.avatar_user)
                .error(R.drawable.avatar_user)
                .into(imgAvatar);

        btnChangeAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that if no new image arrives from this pick, a later save sends
                // the name only.
                file = null;
                showImagePickerDialog();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editInfo();
            }
        });
    }

    private void showImagePickerDialog() {
        ImagePickerDialog.show(this).setDialogButtonClickListener(new ImagePickerDialog.DialogButtonClickListener() {
            @Override
            public void onPhotoLibrary() {
                // The gallery opens only after READ_EXTERNAL_STORAGE is granted; a denial is only
                // logged.
                mRequestObject = PermissionUtil.with(ShopProfileActivity.this)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .onAllGranted(new Func() {
                            @Override
                            protected void call() {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, REQUEST_CODE_STORAGE);
                            }
                        })
                        .onAnyDenied(new Func() {
                            @Override
                            protected void call() {
                                Log.e("ShopProfile", "file denied");
                            }
                        })
                        .ask(REQUEST_CODE_STORAGE);
            }

            @Override
            public void onTakePhoto() {
                // The camera opens only after CAMERA is granted; a denial is only logged.
                mRequestObject = PermissionUtil.with(ShopProfileActivity.this)
                        .request(Manifest.permission.CAMERA)
                        .onAllGranted(new Func() {
                            @Override
                            protected void call() {
                                openCamera();
                            }
                        })
                        .onAnyDenied(new Func() {
                            @Override
                            protected void call() {
                                Log.e("ShopProfile", "camera denied");
                            }
                        })
                        .ask(MY_CAMERA_PERMISSION_CODE);
            }
        });
    }


    public void openCamera() {
        try {
            // The target file is created and stored before the camera starts, and the camera
            // writes the full-size photo there through EXTRA_OUTPUT, so onActivityResult only has
            // to check the result code.
            file = createImageFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(ShopProfileActivity.this,
                        getApplicationContext().getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, MY_CAMERA_PERMISSION_CODE);
        } catch (IOException e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File imagePath =
                ShopProfileActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", imagePath);
        return image;
    }

    @SuppressLint("SimpleDateFormat")
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES), getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(ShopProfileActivity.class.getSimpleName(), "failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to the PermissionUtil request so it can run its granted or
        // denied callback.
        mRequestObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves openCamera's file empty, so save sends the name alone.
        if (requestCode == MY_CAMERA_PERMISSION_CODE && resultCode != RESULT_OK) {
            file = null;
        }
        if ((requestCode == REQUEST_CODE_STORAGE
                || requestCode == MY_CAMERA_PERMISSION_CODE) && resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_STORAGE) {
                // Turns the picked content URI into a file path so the image can later be read as
                // a File for upload.
                Uri picUri = data.getData();
                file = new File(ImageFilePath.getPath(ShopProfileActivity.this, picUri));
            }
            // Only a local preview; the server avatar changes once save succeeds.
            if (file != null) {
                Picasso.with(ShopProfileActivity.this)
                        .load(file)
                        .placeholder(R.drawable.avatar_user)
                        .error(R.drawable.avatar_user)
                        .into(imgAvatar);
            }
        }
    }

    /**
     * If the file cannot be read, exif stays null and the rotation is 0, so the image is sent as
     * decoded.
     */
    private static int getImageRotation(File image) {
        ExifInterface exif = null;
        int exifRotation = 0;

        try {
            exif = new ExifInterface(image.getPath());
            exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif == null)
            return 0;
        else
            return exifToDegrees(exifRotation);
    }

    /**
     * Only the three plain rotation tags map to degrees, e.g. ORIENTATION_ROTATE_90 gives 90;
     * normal, flipped and transposed orientations all give 0 and are not rotated.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    private static Bitmap getBitmapRotatedByDegree(Bitmap bitmap, int rotationDegree) {
        Matrix matrix = new Matrix();
        // With filter on, createBitmap sizes the output to the rotated bounds, so a 4000x3000
        // bitmap rotated 90 degrees becomes 3000x4000.
        matrix.preRotate(rotationDegree);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the whole image at full size, rotates it upright by its EXIF tag, and re-encodes it
     * as JPEG at quality 70, so the server gets pixels already upright.
     */
    public static byte[] getStreamByteFromImage(File file) {
        Bitmap photo = BitmapFactory.decodeFile(file.getPath());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int rotationInDegrees = getImageRotation(file);
        if (rotationInDegrees != 0) {
            photo = getBitmapRotatedByDegree(photo, rotationInDegrees);
        }
        photo.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

    public void editInfo() {
        // Loading starts for both branches; the response and failure callbacks below each end with
        // stopLoading.
        startLoading();
        if (file != null) {
            // Full-size decoding, rotation and compression run off the UI thread so they don't
            // block it; the result is posted back through mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final byte[] rotatedImg = ShopProfileActivity.getStreamByteFromImage(file);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ApiInterface apiService =
                                    ApiAccountClient.getClient().create(ApiInterface.class);
                            // The bytes go as the "avatar" part with a wildcard media type and the
                            // local file name.
                            RequestBody requestFile =
                                    RequestBody.create(MediaType.parse("*/*"), rotatedImg);

                            MultipartBody.Part img =
                                    MultipartBody.Part.createFormData("avatar", file.getName(), requestFile);

                            // The name travels as a text/plain part beside the avatar.
                            RequestBody name =
                                    RequestBody.create(MediaType.parse("text/plain"), txtName.getText().toString());

                            Call<MessageRespone> call = apiService.editProfileWithImage(name, img);

                            call.enqueue(new retrofit2.Callback<MessageRespone>() {
                                @Override
                                public void onResponse(Call<MessageRespone> call, Response<MessageRespone> response) {
                                    if (response.isSuccessful()) {
                                        try {
                                            // Reloads the profile after a successful edit, passing
                                            // no listener.
                                            getUserProfile(null, true);
                                            Toast.makeText(ShopProfileActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            Toast.makeText(ShopProfileActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // A non-2xx reply is parsed by ErrorUtils into a message
                                        // for the toast.
                                        APIErrorResponse mError = ErrorUtils.parseError(response);
                                        Toast.makeText(ShopProfileActivity.this, mError.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                    stopLoading();
                                }

                                @Override
                                public void onFailure(Call<MessageRespone> call, Throwable t) {
                                    Toast.makeText(ShopProfileActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                    stopLoading();
                                }
                            });
                        }
                    });
                }
            }).start();
        } else {
            // No image chosen: only the name is sent through editProfile, with the same callback
            // handling as the image branch.
            ApiInterface apiService =
                    ApiAccountClient.getClient().create(ApiInterface.class);
            RequestBody name =
                    RequestBody.create(MediaType.parse("text/plain"), txtName.getText().toString());

            Call<MessageRespone> call = apiService.editProfile(name);

            call.enqueue(new retrofit2.Callback<MessageRespone>() {
                @Override
                public void onResponse(Call<MessageRespone> call, Response<MessageRespone> response) {
                    if (response.isSuccessful()) {
                        try {
                            getUserProfile(null, true);
                            Toast.makeText(ShopProfileActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(ShopProfileActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        APIErrorResponse mError = ErrorUtils.parseError(response);
                        Toast.makeText(ShopProfileActivity.this, mError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    stopLoading();
                }

                @Override
                public void onFailure(Call<MessageRespone> call, Throwable t) {
                    Toast.makeText(ShopProfileActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    stopLoading();
                }
            });
        }
    }
}
