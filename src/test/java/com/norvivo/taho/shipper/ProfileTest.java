/*
 * Robolectric tests of the member profile screen and the shop profile screen, run against Host's
 * test server after signIn. Each test starts its activity through profileScreen or shopProfile,
 * which wait until the name field is filled, because the profile arrives asynchronously. The tests
 * then click views and check the screens, intents, toasts and permission requests that follow.
 * They also read back through api() or Host's request log what reached the server. Avatar tests
 * build JPEGs with a chosen EXIF orientation, hand them to the screen as a gallery or camera
 * result, and compare the saved image's size to confirm it was stored upright.
 */
package com.norvivo.taho.shipper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvivo.taho.shipper.activity.ChangePasswordActivity;
import com.norvivo.taho.shipper.activity.LoginAccountActivity;
import com.norvivo.taho.shipper.activity.NoConnectionActivity;
import com.norvivo.taho.shipper.activity.ProfileActivity;
import com.norvivo.taho.shipper.activity.ShopProfileActivity;
import com.norvivo.taho.shipper.api.ApiAccountClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends Host {
    /**
     * Serves the package manager and connectivity shadows, the files directory for test images,
     * and the started-activity queue that next() reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The user's details, the screens it opens, the support call after CALL_PHONE, asked again once denied. */
    @Test
    public void profile() throws Exception {
        ProfileActivity a = profileScreen();
        assertEquals("Cửa hàng Hoa Mai", text(a, R.id.txtNameMember));
        Spanned phone = (Spanned) ((TextView) a.findViewById(R.id.txtMemberPhone)).getText();
        // The phone must be linked as a tel: URL; only the first URLSpan in the text is checked.
        assertEquals("tel:0901234567", phone.getSpans(0, phone.length(), URLSpan.class)[0].getURL());
        // A delta of 0 demands the exact rating.
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.rbRating)).getRating(), 0);
        waitForAvatar(a, R.id.imgAvatarMember);
        // Formatting the version string with an empty argument gives its fixed prefix, so only the
        // prefix is compared and the real version number may follow.
        assertTrue(text(a, R.id.txtVersion).startsWith(a.getString(R.string.version, "")));

        assertEquals(ChangePasswordActivity.class, opens(a, R.id.llChangePassword).getClass());
        // The guide and policy rows open the same kind of screen; only the custom action bar title
        // tells them apart.
        assertEquals(a.getString(R.string.textGuides), title(opens(a, R.id.llGuide)));
        assertEquals(a.getString(R.string.textPolicy), title(opens(a, R.id.llPolicy)));
        assertEquals(ShopProfileActivity.class, opens(a, R.id.llShopInfo).getClass());

        a.findViewById(R.id.llSupport).performClick();
        // No permission was granted, so the first click must ask for CALL_PHONE instead of
        // dialling.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        Object first = shadowOf(a).getLastRequestedPermission();
        // Setting the rationale flag makes Android report that the user already refused once, and
        // the next click must still ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        a.findViewById(R.id.llSupport).performClick();
        // A different request object proves the second click issued a new request and did not stop
        // at the denial.
        assertNotSame(first, shadowOf(a).getLastRequestedPermission());
        // Robolectric only records permission requests, so the grant is delivered by calling the
        // callback directly with the recorded request code.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the support line, not to the member's own number shown above.
        assertEquals("tel:19001234", call.getDataString());
    }

    /** Offline only the no-connection screen; online the credential cleared, the login screen, the device unregistered. */
    @Test
    public void signOut() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored for the online half of the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the app sees being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        logout(profileScreen());
        assertEquals(NoConnectionActivity.class.getName(), next());
        // Offline sign-out must leave the stored credential in place and send nothing to
        // unregister.
        assertNotNull(ApiAccountClient.getCache().loadCredential());
        assertFalse(server.requests().toString().contains("unregister"));

        shadowOf(cm).setActiveNetworkInfo(online);
        ProfileActivity a = profileScreen();
        logout(a);
        assertNull(ApiAccountClient.getCache().loadCredential());
        assertEquals(LoginAccountActivity.class.getName(), next());
        // Unregistering runs after the credential is cleared and the login screen is started, so
        // it is polled for instead of asserted at once.
        waitUntil(() -> server.requests().contains("POST device/unregister 200"));
        assertTrue(a.isFinishing());
    }

    /** The shop's details; the name saved on the server; an empty name shows the server's message. */
    @Test
    public void shopProfileName() throws Exception {
        ShopProfileActivity a = shopProfile();
        assertEquals("Cửa hàng Hoa Mai", text(a, R.id.txtName));
        assertEquals("hoamai@example.com", text(a, R.id.txtEmail));
        assertEquals("0901234567", text(a, R.id.txtPhone));
        assertEquals("12 Lê Lợi, Bến Nghé, Quận 1, TP.HCM", text(a, R.id.txtAddress));
        waitForAvatar(a, R.id.imgAvatar);

        // An empty name is sent anyway; the toast text comes from the server's rejection.
        save(a, "");
        waitUntil(() -> "Tên không được để trống".equals(ShadowToast.getTextOfLatestToast()));
        save(a, "Hoa Mai Mới");
        waitUntil(() -> "Cập nhật thông tin thành công".equals(ShadowToast.getTextOfLatestToast()));
        // Reading the profile back through the API confirms the server stored the new name, not
        // just the screen.
        assertEquals("Hoa Mai Mới", api().getProfile().execute().body().getName());
    }

    /** A cancelled camera leaves the name alone to save; an avatar from the gallery, then from the camera, stored upright as a JPEG. */
    @Test
    public void shopProfileAvatar() throws Exception {
        ShopProfileActivity a = shopProfile();
        // Recorded so the test can prove the cancelled camera left the server's avatar unchanged.
        String avatar = api().getProfile().execute().body().getAvatar();
        // A cancelled result carries no data intent, and the screen must still save afterwards.
        shadowOf(a).receiveResult(pickAvatar(a, R.id.tv_take_photo), Activity.RESULT_CANCELED, null);
        save(a, "Hoa Mai Cũ");
        waitUntil(() -> "Cập nhật thông tin thành công".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(avatar, api().getProfile().execute().body().getAvatar());

        Intent pick = pickAvatar(a, R.id.tv_library);
        // The picked file is 40 by 20 with EXIF orientation 6 (rotate 90), so an upright stored
        // avatar reads 20x40.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(40, 20, 6))));
        assertEquals("20x40", savedAvatar(a));

        Intent camera = pickAvatar(a, R.id.tv_take_photo);
        // The camera is asked to write to this Uri, and its result carries no data.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test acts as the camera: it writes a 60 by 20 JPEG with orientation 8 (rotate 270)
        // into the Pictures folder, under the Uri's last segment.
        Files.copy(jpeg(60, 20, 8).toPath(), new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), shot.getLastPathSegment()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // Rotating 60x20 by 270 degrees gives 20x60.
        assertEquals("20x60", savedAvatar(a));
    }

    /** EXIF orientations 3 and normal keep width and height (6 and 8: shopProfileAvatar). */
    @Test
    public void exifRotation() throws Exception {
        // Neither case swaps the axes, so the decoded width must stay 40 (a 180-degree turn keeps
        // width and height).
        for (int o : new int[]{ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_180}) {
            // getStreamByteFromImage turns the file into JPEG bytes, which ImageIO decodes to
            // measure.
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(ShopProfileActivity.getStreamByteFromImage(jpeg(40, 20, o))));
            assertEquals("orientation " + o, 40, img.getWidth());
        }
    }

    private ProfileActivity profileScreen() throws Exception {
        signIn();
        ProfileActivity a = start(ProfileActivity.class, null);
        // The profile loads asynchronously; an empty name means it has not arrived yet.
        waitUntil(() -> text(a, R.id.txtNameMember).length() > 0);
        return a;
    }

    private static void logout(Activity a) {
        // Sign-out asks for confirmation first; the positive button of the latest AlertDialog
        // confirms it.
        a.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ShopProfileActivity shopProfile() throws Exception {
        signIn();
        // Granted up front, so the avatar chooser starts its intent at once and does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShopProfileActivity a = start(ShopProfileActivity.class, null);
        waitUntil(() -> text(a, R.id.txtName).length() > 0);
        return a;
    }

    private static void save(Activity a, String name) {
        ((TextView) a.findViewById(R.id.txtName)).setText(name);
        // The name is set directly in the field, so an empty string is sent as is.
        a.findViewById(R.id.btnSave).performClick();
    }

    private static Intent pickAvatar(Activity a, int choice) {
        // The change-avatar button opens a chooser dialog; choice is the id of the gallery or
        // camera row inside it.
        a.findViewById(R.id.btnChangeAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // The intent started for result is returned so the test can answer it with receiveResult.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Saves the profile and returns the size of the avatar the server then serves as a JPEG. */
    private String savedAvatar(Activity a) throws Exception {
        int before = server.requests().size();
        save(a, "Hoa Mai");
        // Only requests after the count taken above are searched, so an earlier successful edit
        // cannot end the wait early.
        waitUntil(() -> server.requests().subList(before, server.requests().size()).contains("POST shop/profile/edit 200"));
        URLConnection c = new URL(api().getProfile().execute().body().getAvatar()).openConnection();
        // The server must serve the new avatar as a JPEG whatever the source file was.
        assertEquals("image/jpeg", c.getContentType());
        BufferedImage img = ImageIO.read(c.getInputStream());
        // For example, a 20-wide, 40-high image gives "20x40".
        return img.getWidth() + "x" + img.getHeight();
    }

    private File jpeg(int w, int h, int orientation) throws Exception {
        File f = File.createTempFile("img", ".jpg", app.getFilesDir());
        // The image is blank: only its size and the orientation tag matter to the tests.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        ExifInterface exif = new ExifInterface(f.getPath());
        // Orientation is written as the EXIF tag value (6 is rotate 90, 8 is rotate 270, 3 is
        // rotate 180, 1 is normal).
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return f;
    }

    /** Picasso delivers its loads in batches 200 ms apart, so the paused clock must move. */
    private static void waitForAvatar(Activity a, int id) throws Exception {
        ImageView avatar = a.findViewById(id);
        waitUntil(() -> {
            // Each poll moves the paused main looper 250 ms, past the 200 ms between Picasso
            // batches.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The drawable is matched by its simple class name, not by type.
            return avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    private static Activity opens(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // startNext builds the activity that the click asked to start, so the test can inspect it.
        return startNext(a);
    }

    private static String title(Activity a) {
        // The title sits in a custom action bar view, not in the activity's own title.
        return ((TextView) ((AppCompatActivity) a).getSupportActionBar().getCustomView().findViewById(R.id.txtTitleBar)).getText().toString();
    }

    private String next() {
        // Gives the class name of the next activity started, taking it off the queue.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
