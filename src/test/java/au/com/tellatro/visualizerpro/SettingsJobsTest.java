/*
 * Tests the settings screen and its edit screens for email, name and profile photo against the
 * inherited backend. The settings helper signs up a FREE user and opens Settings from the drawer.
 * Some tests first change the user on the backend, so the edit screens must show fetched values
 * rather than stored ones. After a save, the tests check the toast, the backend record and the
 * stored preferences. After a mistake or a failed request, they check the field errors, snackbars
 * and retry views.
 */
package au.com.tellatro.visualizerpro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.views.activity.EditEmailActivity;
import au.com.tellatro.visualizerpro.views.activity.EditNameActivity;
import au.com.tellatro.visualizerpro.views.activity.EditProfilePhotoActivity;
import au.com.tellatro.visualizerpro.views.activity.NavigationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21 to 24: settings, edit email, edit name, update the profile photo. */
public class SettingsJobsTest extends AppTestSupport {

    @Test
    public void settingsOpensTheEditScreensAndShares() throws Exception {
        NavigationActivity navigation = settings();
        assertEquals("Settings", navigation.getSupportActionBar().getTitle().toString());
        click(navigation, R.id.edit_email_address);
        // awaitStarted takes each started intent in turn, so every click's target is checked on
        // its own.
        assertEquals(EditEmailActivity.class.getName(), awaitStarted(navigation).getComponent().getClassName());
        click(navigation, R.id.edit_name);
        assertEquals(EditNameActivity.class.getName(), awaitStarted(navigation).getComponent().getClassName());
        click(navigation, R.id.update_profile_picture);
        assertEquals(EditProfilePhotoActivity.class.getName(), awaitStarted(navigation).getComponent().getClassName());

        click(navigation, R.id.facebook_share);
        // The share button logs its link under the ShareDialog tag, and the first entry must end
        // with that link.
        assertTrue(ShadowLog.getLogsForTag("ShareDialog").get(0).msg.endsWith("https://www.company.example"));

        click(navigation, R.id.social_share);
        Intent share = awaitStarted(navigation);
        // The other share button starts a plain-text ACTION_SEND that carries the web address as
        // its text.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("http://app.example/app/visualisation/Web/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editEmailShowsTheCurrentOneAndTheBackendThenHoldsTheNewOne() throws Exception {
        NavigationActivity navigation = settings();
        // The email is changed on the backend before the edit screen opens. Seeing the new address
        // therefore shows the screen fetched it rather than reading the stored login.
        post("action", "editEmailAddressAndroid", "userId", "1", "email", "sam@elsewhere.example");
        click(navigation, R.id.edit_email_address);
        EditEmailActivity edit = follow(navigation, EditEmailActivity.class);
        await(() -> "sam@elsewhere.example".equals(text(edit, R.id.edit_email_add)));

        type(edit, R.id.edit_email_add, "sam.new@example.com");
        click(edit, R.id.btn_done_email);
        // Done must finish the screen and show the toast. The backend record and the stored email
        // are awaited because they follow the reply.
        await(edit::isFinishing);
        assertEquals("Your email has been updated", ShadowToast.getTextOfLatestToast());
        await(() -> backend.user("sam.new@example.com") != null);
        await(() -> "sam.new@example.com".equals(SharedPrefUtils.getUserEmail(edit)));
    }

    @Test
    public void editNameShowsTheCurrentOneAndTheBackendThenHoldsTheNewOne() throws Exception {
        NavigationActivity navigation = settings();
        post("action", "editFullNameAndroid", "userId", "1", "fullName", "Sam Elsewhere");
        click(navigation, R.id.edit_name);
        EditNameActivity edit = follow(navigation, EditNameActivity.class);
        await(() -> "Sam Elsewhere".equals(text(edit, R.id.edit_full_name)));

        type(edit, R.id.edit_full_name, "Samantha Tester");
        click(edit, R.id.btn_done_name);
        await(edit::isFinishing);
        assertEquals("Your name has been updated", ShadowToast.getTextOfLatestToast());
        await(() -> "Samantha Tester".equals(backend.user("sam@example.com").get("full_name")));
        await(() -> "Samantha Tester".equals(SharedPrefUtils.getUserFullName(edit)));
    }

    @Test
    public void newProfilePhotoFromTheGalleryIsUploadedAndShownInTheDrawer() throws Exception {
        NavigationActivity navigation = settings();
        click(navigation, R.id.update_profile_picture);
        EditProfilePhotoActivity photo = follow(navigation, EditProfilePhotoActivity.class);

        click(photo, R.id.btn_choose_photo);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Select from gallery", options.getAdapter().getItem(1).toString());
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        Intent gallery = awaitStarted(photo);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        File picked = new File(photo.getExternalFilesDir(null), "picked.png");
        // A 30 by 20 PNG is written under the app's files directory and returned as the gallery
        // result. The preview bitmap must then be 30 wide.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals(30, ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.profile_photo_image)).getDrawable()).getBitmap().getWidth());

        click(photo, R.id.btn_upload_photo);
        // Upload finishes the screen. The backend's avatar is a .png name, and it matches the
        // stored profile image path.
        await(photo::isFinishing);
        String avatar = backend.user("sam@example.com").get("avatar");
        assertTrue(avatar, avatar.endsWith(".png"));
        assertEquals(avatar, SharedPrefUtils.getProfileImagePath(photo));

        // Picasso's memory cache outlives a test; a same-named avatar of another test must not answer.
        Picasso.with(navigation).invalidate(BuildConfig.SERVER_URL + "api/visualisation/" + avatar);
        ((DrawerLayout) navigation.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation so its header image loads. A width of 30 shows
        // the uploaded picture is the one displayed.
        assertEquals(30, awaitImage(navigation.findViewById(R.id.nav_user_image)).getWidth());
    }

    @Test
    public void editScreensRejectAMistakeAndSendNothing() throws Exception {
        NavigationActivity navigation = settings();
        click(navigation, R.id.edit_email_address);
        EditEmailActivity email = follow(navigation, EditEmailActivity.class);
        // The fetched email is awaited before the field is cleared, so a late fetch cannot refill
        // it after typing.
        await(() -> !text(email, R.id.edit_email_add).isEmpty());
        type(email, R.id.edit_email_add, "");
        click(email, R.id.btn_done_email);
        // An empty email must put user_email_empty_warn on the field and keep the screen open.
        assertEquals(email.getString(R.string.user_email_empty_warn), error(email, R.id.edit_email_add));
        assertFalse(email.isFinishing());

        click(navigation, R.id.edit_name);
        EditNameActivity name = follow(navigation, EditNameActivity.class);
        await(() -> !text(name, R.id.edit_full_name).isEmpty());
        type(name, R.id.edit_full_name, "Al");
        click(name, R.id.btn_done_name);
        // A short name such as "Al" must put user_name_valid_warn on the field and keep the screen
        // open.
        assertEquals(name.getString(R.string.user_name_valid_warn), error(name, R.id.edit_full_name));
        assertFalse(name.isFinishing());

        click(navigation, R.id.update_profile_picture);
        EditProfilePhotoActivity photo = follow(navigation, EditProfilePhotoActivity.class);
        click(photo, R.id.btn_upload_photo);
        // Uploading without choosing a photo must show the no-photo snackbar.
        assertEquals(photo.getString(R.string.profile_photo_none_warn), awaitSnackbar(photo));

        // None of the three rejected edits may reach the backend: the name stays and the avatar is
        // still empty.
        Map<String, String> user = backend.user("sam@example.com");
        assertEquals("Sam Tester", user.get("full_name"));
        assertEquals("", user.get("avatar"));
    }

    /** A failed update is not reported as saved, nor a failed fetch left spinning: retry view and snackbar. */
    @Test
    public void editScreensShowAFailedUpdateOrFetch() throws Exception {
        NavigationActivity navigation = settings();
        click(navigation, R.id.edit_name);
        EditNameActivity name = follow(navigation, EditNameActivity.class);
        click(navigation, R.id.edit_email_address);
        EditEmailActivity email = follow(navigation, EditEmailActivity.class);
        // Both screens fetch their values before the backend starts failing the edit actions, so
        // only the updates fail.
        await(() -> !text(name, R.id.edit_full_name).isEmpty() && !text(email, R.id.edit_email_add).isEmpty());
        backend.failAction("editFullNameAndroid");
        backend.failAction("editEmailAddressAndroid");
        type(name, R.id.edit_full_name, "Samantha Tester");
        click(name, R.id.btn_done_name);
        failed(name, R.id.name_retry);
        type(email, R.id.edit_email_add, "sam.new@example.com");
        click(email, R.id.btn_done_email);
        failed(email, R.id.edit_retry);

        // The screens are reopened while the actions still fail, and each fetch must now also end
        // in the failed snackbar and the retry view.
        click(navigation, R.id.edit_name);
        failed(follow(navigation, EditNameActivity.class), R.id.name_retry);
        click(navigation, R.id.edit_email_address);
        failed(follow(navigation, EditEmailActivity.class), R.id.edit_retry);
    }

    /** An email already in use is refused by the backend: not reported as updated. */
    @Test
    public void editEmailInUseIsNotReportedAsUpdated() throws Exception {
        signUp("Kim Tester", "kim@example.com", FREE);
        NavigationActivity navigation = settings();
        click(navigation, R.id.edit_email_address);
        EditEmailActivity email = follow(navigation, EditEmailActivity.class);
        await(() -> !text(email, R.id.edit_email_add).isEmpty());
        type(email, R.id.edit_email_add, "kim@example.com");
        click(email, R.id.btn_done_email);
        assertEquals(email.getString(R.string.screens_request_failed), awaitSnackbar(email));
        assertFalse(email.isFinishing());
    }

    private static void failed(Activity screen, int retry) {
        // The shared failure check: the request-failed snackbar appears, the screen stays open and
        // its retry view is VISIBLE.
        assertEquals(screen.getString(R.string.screens_request_failed), awaitSnackbar(screen));
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(retry).getVisibility());
    }

    /** A signed-up free user on the settings screen. */
    private NavigationActivity settings() throws Exception {
        NavigationActivity navigation = signUpAndLogIn(FREE);
        drawerItem(navigation, "Settings");
        return navigation;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        // Asserting non-null first gives a named failure instead of a NullPointerException when no
        // error is set.
        assertNotNull("no error shown", error);
        return error.toString();
    }
}
