/*
 * Drives the sign-up screens under Robolectric: the create-account form, the confirm-email screen
 * with its polling and resend timer, and the payment page for paid levels. Each test fills the
 * form and clicks through the inherited helpers, then checks started intents, toasts, snackbars,
 * dialogs, the backend's user record, shared preferences and the links MailStandIn holds. Timed
 * behaviour is tested by moving the main looper's clock with idleFor instead of waiting. FIELDS
 * fixes the order that fill, the form-check table and the view lookups share. The SpinnerSelection
 * shadow is installed for every test, so setSelection here behaves as on a device.
 */
package au.com.tellatro.visualizerpro;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import au.com.tellatro.visualizerpro.backend.MailStandIn;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.views.activity.ConfirmEmailActivity;
import au.com.tellatro.visualizerpro.views.activity.CreateAccountActivity;
import au.com.tellatro.visualizerpro.views.activity.LoginActivity;
import au.com.tellatro.visualizerpro.views.activity.NavigationActivity;
import au.com.tellatro.visualizerpro.views.activity.PaymentActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Jobs 4 and 5: create account, confirm email (and its payment result); their form checks.
 * Spinner.setSelection(int) reaches the listener as on a device (see the shadow).
 */
@Config(shadows = AccountJobsTest.SpinnerSelection.class)
public class AccountJobsTest extends AppTestSupport {

    /**
     * Robolectric's ShadowAbsSpinner calls the listener of setSelection(int) at once with a null view;
     * on a device the listener is called at the next layout with the selected row's view, which
     * CreateAccountActivity reads (its unpaid-payment branch calls setSelection(1)). This runs the real one.
     */
    @Implements(AbsSpinner.class)
    public static class SpinnerSelection extends ShadowAbsSpinner {
        /**
         * Robolectric injects the spinner this shadow stands behind.
         */
        @RealObject
        private AbsSpinner spinner;

        @Implementation
        @Override
        protected void setSelection(int position) {
            // A @Direct call through the reflector runs AbsSpinner's own setSelection and skips
            // the shadow's, so the listener waits for layout and gets the row's view.
            reflector(Real.class, spinner).setSelection(position);
        }

        /**
         * Declares the real method for the reflector, so the shadow can reach the framework code
         * it overrides.
         */
        @ForType(AbsSpinner.class)
        interface Real {
            @Direct
            void setSelection(int position);
        }
    }

    /**
     * Form indices 0 to 4 in screen order: name, email, password, confirm password, phone; index 5
     * of a form is the level, which has no entry here.
     */
    private static final int[] FIELDS = {R.id.user_registration_name, R.id.user_registration_email,
            R.id.user_registration_password, R.id.user_registration_confirm_password, R.id.user_registration_phone};

    @Test
    public void createAccountMailsAConfirmationAndOpensConfirmEmail() {
        CreateAccountActivity create = openCreateAccount();
        Spinner levels = create.findViewById(R.id.user_registration_choose_level_spinner);
        // The level list stays disabled until the fields are filled; fill checks that it opens
        // once the phone has 10 or more characters.
        assertFalse("no level before the form is filled", levels.isEnabled());
        fill(create, "Sam Tester", "sam@example.com", PASSWORD, PASSWORD, "0400000000", CHANGE_MY_LIFE);
        click(create, R.id.btnSignUp);
        Intent confirm = awaitStarted(create);
        assertEquals(ConfirmEmailActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("sam@example.com", confirm.getStringExtra("email"));
        assertEquals(CHANGE_MY_LIFE, confirm.getStringExtra("userLevel"));
        assertEquals("A confirmation link has been sent to sam@example.com", ShadowToast.getTextOfLatestToast());
        // The confirmation link is read back from MailStandIn, which holds what would be mailed.
        assertTrue(MailStandIn.lastLinkTo("sam@example.com").contains("VisualizerAPI/confirm?"));
    }

    /** Status 2 (email confirmed before) with the free level: registered at once, with the photo. */
    @Test
    public void confirmedEmailRegistersAtOnceWithThePhoto() throws Exception {
        // Confirming the email first makes the sign-up take the confirmed path, so no confirm
        // screen opens in between.
        confirmEmail("sam@example.com");
        CreateAccountActivity create = openCreateAccount();
        // The photo is taken before the fields are filled.
        takePhoto(create);
        fill(create, "Sam Tester", "sam@example.com", PASSWORD, PASSWORD, "0400000000", FREE);
        click(create, R.id.btnSignUp);
        NavigationActivity navigation = follow(create, NavigationActivity.class);
        Map<String, String> user = backend.user("sam@example.com");
        assertEquals(FREE, user.get("user_type"));
        // The backend stores uploaded avatars under names that start with "avatar_", and the same
        // name is kept in the app's preferences.
        assertTrue("avatar uploaded", user.get("avatar").startsWith("avatar_"));
        assertEquals(user.get("avatar"), SharedPrefUtils.getProfileImagePath(navigation));
    }

    /**
     * Status 0 (address taken): a toast, nothing opens. Status 2 with a paid level: the payment page;
     * closed unpaid, back to the free level with a snackbar; paid, the account is made at that level.
     */
    @Test
    public void takenEmailToastsAndConfirmedPaidLevelPaysFirst() throws Exception {
        // The first sign-up takes the address, so the second attempt below gets the taken-address
        // answer.
        signUp("Sam Tester", "sam@example.com", FREE);
        CreateAccountActivity create = openCreateAccount();
        fill(create, "Sam Again", "sam@example.com", PASSWORD, PASSWORD, "0400000000", FREE);
        click(create, R.id.btnSignUp);
        await(() -> "An account with this email already exists".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing may open after the refusal; null means no activity was started.
        assertNull(shadowOf(create).getNextStartedActivity());

        confirmEmail("kim@example.com");
        create = openCreateAccount();
        fill(create, "Kim Tester", "kim@example.com", PASSWORD, PASSWORD, "0400000000", TOTAL_SUCCESS);
        click(create, R.id.btnSignUp);
        Intent toPay = awaitStarted(create);
        assertEquals(TOTAL_SUCCESS, toPay.getStringExtra("package"));
        PaymentActivity payment = launch(PaymentActivity.class, toPay);
        // Leaving the payment page by its back arrow gives the unpaid result.
        shadowOf(payment).clickMenuItem(android.R.id.home);
        // The payment screen's result code and intent go back to the create screen as its activity
        // result.
        shadowOf(create).receiveResult(toPay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("Payment not successful", awaitSnackbar(create));
        // After an unpaid result, position 1, the free level, is selected again.
        assertEquals(1, ((Spinner) create.findViewById(R.id.user_registration_choose_level_spinner)).getSelectedItemPosition());
        assertNull(backend.user("kim@example.com"));

        // The level is picked again because the unpaid branch reset it.
        pickLevel(create, TOTAL_SUCCESS);
        click(create, R.id.btnSignUp);
        toPay = awaitStarted(create);
        // The paid page is set before the launch, so the payment activity loads it and finishes
        // with a paid result.
        backend.setPaymentPage(new PaidPage());
        payment = launch(PaymentActivity.class, toPay);
        paymentPageLoads(payment);
        assertTrue(payment.isFinishing());
        shadowOf(create).receiveResult(toPay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        follow(create, NavigationActivity.class);
        assertEquals(TOTAL_SUCCESS, backend.user("kim@example.com").get("user_type"));
    }

    /** One harmless mistake each: its field says so and nothing is sent; offline, a dialog. */
    @Test
    public void createAccountFormChecksSendNothing() {
        String[] valid = {"Sam Tester", "sam@example.com", PASSWORD, PASSWORD, "0400000000", FREE};
        // Each row holds a form index, the bad value put there, and the string resource of the
        // expected warning; "secret2" in index 3 differs from PASSWORD in index 2, so that row
        // expects the mismatch warning.
        Object[][] mistakes = {
                {0, "", R.string.user_name_empty_warn}, {0, "Sa", R.string.user_name_valid_warn},
                {0, "12345", R.string.user_name_character_warn}, {1, "", R.string.user_email_empty_warn},
                {1, "sam@example", R.string.user_email_character_warn}, {2, "abc12", R.string.user_password_empty_warn},
                {3, "abc12", R.string.user_password_empty_warn}, {3, "secret2", R.string.password_mismatch_warn},
                {4, "040000000", R.string.user_phone_empty_warn}, {5, "Choose Level", R.string.user_level_empty_warn}};
        for (Object[] mistake : mistakes) {
            // Cloning gives each row its own valid form with only one field changed.
            String[] form = valid.clone();
            int field = (Integer) mistake[0];
            form[field] = (String) mistake[1];
            CreateAccountActivity create = launch(CreateAccountActivity.class);
            fill(create, form);
            click(create, R.id.btnSignUp);
            String expected = create.getString((Integer) mistake[2]);
            // Indices below 5 carry their warning as the EditText's error; index 5, the level,
            // shows it as the label of the selected row.
            if (field < FIELDS.length) {
                assertEquals(expected, String.valueOf(((EditText) create.findViewById(FIELDS[field])).getError()));
            } else {
                Spinner levels = create.findViewById(R.id.user_registration_choose_level_spinner);
                // With "Choose Level" picked, the selected row's label holds the warning text.
                assertEquals(expected, ((TextView) levels.getSelectedView().findViewById(R.id.level_text)).getText().toString());
            }
            // No dialog means the wait dialog never opened, so no request was made.
            assertNull("nothing sent", ShadowDialog.getLatestDialog());
        }
        // A null active network takes the device offline for the rest of this test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        CreateAccountActivity create = launch(CreateAccountActivity.class);
        fill(create, valid);
        click(create, R.id.btnSignUp);
        assertTrue(awaitDialogText().contains("No Internet Connection"));
        // Offline, not even the confirmation mail is sent.
        assertTrue("nothing sent", MailStandIn.sent().isEmpty());
    }

    /** The free level: polled every 5 s; once the mailed link is opened, signed up, logged in, navigation. */
    @Test
    public void openingTheMailedLinkSignsUpLogsInAndNavigates() throws Exception {
        ConfirmEmailActivity confirm = createAccount("sam@example.com", FREE);
        get(MailStandIn.lastLinkTo("sam@example.com"));
        // Opening the link alone makes no account; the sign-up happens at the screen's next poll.
        assertNull(backend.user("sam@example.com"));
        // Moving the looper clock 5 s runs the pending poll, which sees the confirmation.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        NavigationActivity navigation = follow(confirm, NavigationActivity.class);
        assertEquals(FREE, backend.user("sam@example.com").get("user_type"));
        assertEquals("sam@example.com", SharedPrefUtils.getUserEmail(navigation));
        assertEquals("Sam Tester", SharedPrefUtils.getUserFullName(navigation));
    }

    /** A paid level: once confirmed, the payment page; its paid result signs the user up at that level. */
    @Test
    public void confirmedPaidLevelPaysThenSignsUp() throws Exception {
        ConfirmEmailActivity confirm = createAccount("sam@example.com", CHANGE_MY_LIFE);
        get(MailStandIn.lastLinkTo("sam@example.com"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // For a paid level the poll opens the payment page instead of signing up.
        Intent toPay = awaitStarted(confirm);
        assertEquals(PaymentActivity.class.getName(), toPay.getComponent().getClassName());
        assertEquals(CHANGE_MY_LIFE, toPay.getStringExtra("package"));
        backend.setPaymentPage(new PaidPage());
        PaymentActivity payment = launch(PaymentActivity.class, toPay);
        paymentPageLoads(payment);
        shadowOf(confirm).receiveResult(toPay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        follow(confirm, NavigationActivity.class);
        assertEquals(CHANGE_MY_LIFE, backend.user("sam@example.com").get("user_type"));
        // The level is stored on the device as well as on the backend.
        assertEquals(CHANGE_MY_LIFE, SharedPrefUtils.getUserType(confirm));
    }

    /** Resend is held for 30 s, then mails the link again and is held again; Cancel leaves. */
    @Test
    public void resendIsHeldThirtySecondsAndCancelLeaves() {
        ConfirmEmailActivity confirm = createAccount("sam@example.com", FREE);
        Button resend = confirm.findViewById(R.id.btnResendEmail);
        // At 29 s the button is still held; 2 s more, 31 s in all, frees it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(resend.isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(resend.isEnabled());
        click(confirm, R.id.btnResendEmail);
        View progress = confirm.findViewById(R.id.progressBar);
        // The resend is over when its progress bar is gone.
        await(() -> progress.getVisibility() == View.GONE);
        // Two mails: the first confirmation and the resend.
        assertEquals(2, MailStandIn.sent().size());
        assertFalse(resend.isEnabled());
        click(confirm, R.id.btnCancel);
        assertTrue(confirm.isFinishing());
    }

    /** A refused sign-up (9801) shows its message on the screen instead of throwing. */
    @Test
    public void refusedSignUpOnConfirmShowsTheServersMessage() throws Exception {
        ConfirmEmailActivity confirm = createAccount("sam@example.com", FREE);
        // A sign-up from elsewhere takes the address before the poll, so the poll's sign-up is
        // refused.
        signUp("Sam Elsewhere", "sam@example.com", FREE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("An account with this email already exists", awaitSnackbar(confirm));
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    /** The password goes to the confirm screen with its intent; none is kept in the app's files. */
    @Test
    public void signUpKeepsNoPasswordOnTheDevice() {
        ConfirmEmailActivity confirm = createAccount("sam@example.com", FREE);
        // The "register" preferences file must have no "password" value after the confirm screen
        // opens.
        assertNull(confirm.getSharedPreferences("register", 0).getString("password", null));
    }

    /** A device that signed up before (no log-out since): the new sign-up still logs in. */
    @Test
    public void signUpOnADeviceSignedUpBeforeLogsIn() throws Exception {
        // A false first-launch flag stands for a device that signed up before.
        SharedPrefUtils.setFirstLaunch(RuntimeEnvironment.getApplication(), false);
        confirmEmail("sam@example.com");
        CreateAccountActivity create = launch(CreateAccountActivity.class);
        fill(create, "Sam Tester", "sam@example.com", PASSWORD, PASSWORD, "0400000000", FREE);
        click(create, R.id.btnSignUp);
        follow(create, NavigationActivity.class);
    }

    /** Confirmation mail, sign-up or login failing: the wait dialog goes and the screen says so. */
    @Test
    public void createAccountRequestFailuresAreShown() throws Exception {
        // Each action fails in turn; the backend is reset and the email confirmed again so that
        // each run starts from the same state.
        for (String action : new String[]{"sendConfirmation", "signUpProcessAndroids", "loginProcessAndroid"}) {
            backend.reset();
            confirmEmail("sam@example.com");
            backend.failAction(action);
            CreateAccountActivity create = launch(CreateAccountActivity.class);
            fill(create, "Sam Tester", "sam@example.com", PASSWORD, PASSWORD, "0400000000", FREE);
            click(create, R.id.btnSignUp);
            // The action is the assertion message, naming the failing run.
            assertEquals(action, create.getString(R.string.screens_request_failed), awaitSnackbar(create));
            // The latest dialog is the wait dialog, which must be closed after a failure.
            assertFalse(action, ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** Login after the free sign-up, or the sign-up after payment, failing: the confirm screen says so. */
    @Test
    public void confirmRequestFailuresAreShown() throws Exception {
        // The login that follows the free sign-up fails, so the confirm screen shows the failure.
        backend.failAction("loginProcessAndroid");
        ConfirmEmailActivity confirm = createAccount("sam@example.com", FREE);
        get(MailStandIn.lastLinkTo("sam@example.com"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(confirm.getString(R.string.screens_request_failed), awaitSnackbar(confirm));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // For the paid run the sign-up after payment fails, and the failure appears only once the
        // paid result comes back.
        backend.failAction("signUpProcessAndroids");
        ConfirmEmailActivity paid = createAccount("kim@example.com", CHANGE_MY_LIFE);
        get(MailStandIn.lastLinkTo("kim@example.com"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent toPay = awaitStarted(paid);
        backend.setPaymentPage(new PaidPage());
        PaymentActivity payment = launch(PaymentActivity.class, toPay);
        paymentPageLoads(payment);
        shadowOf(paid).receiveResult(toPay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals(paid.getString(R.string.screens_request_failed), awaitSnackbar(paid));
    }

    /** Once confirmed, polling ends: no second payment page on coming back to the screen, no second sign-up. */
    @Test
    public void confirmationEndsThePolling() throws Exception {
        CreateAccountActivity create = openCreateAccount();
        fill(create, "Kim Tester", "kim@example.com", PASSWORD, PASSWORD, "0400000000", CHANGE_MY_LIFE);
        click(create, R.id.btnSignUp);
        // The controller is kept so the confirm screen can be paused and resumed below.
        ActivityController<ConfirmEmailActivity> paid = Robolectric.buildActivity(ConfirmEmailActivity.class, awaitStarted(create)).setup();
        get(MailStandIn.lastLinkTo("kim@example.com"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitStarted(paid.get());
        // Sending the screen to the background and back must not restart the polling.
        paid.pause().stop().start().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // comesAbout waits up to 2 s; a started activity would be a second payment page.
        assertFalse("payment again", comesAbout(() -> shadowOf(paid.get()).getNextStartedActivity() != null));

        ConfirmEmailActivity confirm = createAccount("sam@example.com", FREE);
        get(MailStandIn.lastLinkTo("sam@example.com"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        follow(confirm, NavigationActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A second sign-up would be refused and show a snackbar, so none may appear.
        assertFalse("signed up again", comesAbout(() -> snackbar(confirm) != null));
    }

    /** A gallery image from a provider with no file path (a cloud image) is uploaded from a copy. */
    @Test
    public void galleryImageWithoutAFilePathIsUploaded() throws Exception {
        confirmEmail("sam@example.com");
        Robolectric.setupContentProvider(CloudImages.class, "cloud");
        CreateAccountActivity create = launch(CreateAccountActivity.class);
        click(create, R.id.add_photo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = awaitStarted(create);
        Uri picked = Uri.parse("content://cloud/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // An 80 by 60 PNG is served as the picked image's content stream.
        shadowOf(create.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        fill(create, "Sam Tester", "sam@example.com", PASSWORD, PASSWORD, "0400000000", FREE);
        click(create, R.id.btnSignUp);
        follow(create, NavigationActivity.class);
        assertTrue(backend.user("sam@example.com").get("avatar").startsWith("avatar_"));
    }

    /** Gallery rows without a file path, as a cloud provider gives them. */
    public static class CloudImages extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            // addRow needs one value per column, so this answers a single-column query with null,
            // a row with no file path.
            rows.addRow(new Object[]{null});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Idles for two seconds; whether the condition came to hold meanwhile. */
    private static boolean comesAbout(BooleanSupplier condition) throws InterruptedException {
        // Checks about every 20 ms for 2000 ms of wall-clock time, running pending main-looper
        // work before each check.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static CreateAccountActivity openCreateAccount() {
        LoginActivity login = launch(LoginActivity.class);
        // Goes in through the login screen's create-account button, as a user would.
        click(login, R.id.btnCreateAccount);
        return follow(login, CreateAccountActivity.class);
    }

    private static ConfirmEmailActivity createAccount(String email, String level) {
        CreateAccountActivity create = openCreateAccount();
        fill(create, "Sam Tester", email, PASSWORD, PASSWORD, "0400000000", level);
        click(create, R.id.btnSignUp);
        // Expects the confirm screen, so the email must not be confirmed beforehand.
        return follow(create, ConfirmEmailActivity.class);
    }

    /** Fields in screen order, then the level by its label (the list opens once the form is filled). */
    private static void fill(CreateAccountActivity create, String... form) {
        for (int i = 0; i < FIELDS.length; i++) {
            type(create, FIELDS[i], form[i]);
        }
        // Only a phone of 10 or more characters must open the level list; the 9-character phone in
        // the form-check table skips this check.
        if (form[4].length() >= 10) {
            assertTrue(((Spinner) create.findViewById(R.id.user_registration_choose_level_spinner)).isEnabled());
        }
        pickLevel(create, form[5]);
    }

    private static void pickLevel(CreateAccountActivity create, String label) {
        Spinner levels = create.findViewById(R.id.user_registration_choose_level_spinner);
        for (int i = 0; i < levels.getCount(); i++) {
            // Labels are read from fresh drop-down rows, one per position.
            View row = levels.getAdapter().getDropDownView(i, null, levels);
            if (label.equals(((TextView) row.findViewById(R.id.level_text)).getText().toString())) {
                levels.setSelection(i);
                // Idling lets the selection listener run at layout, as on a device.
                idle();
                return;
            }
        }
        // A label matching no row fails the test instead of leaving the default level.
        throw new AssertionError("no level " + label);
    }

    private static void confirmEmail(String email) throws Exception {
        // Asking for the confirmation and opening its link makes the email confirmed before any
        // sign-up.
        post("action", "sendConfirmation", "email", email);
        get(MailStandIn.lastLinkTo(email));
    }

    /** Add photo, Take new photo; the camera stand-in writes a picture where it is asked to. */
    private static void takePhoto(CreateAccountActivity create) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the capture intent resolves in the
        // package manager.
        shadowOf(create.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(create, R.id.add_photo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        Intent shot = shadowOf(create).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // Writes a JPEG to the URI the screen passed in EXTRA_OUTPUT, where the screen expects the
        // picture.
        try (OutputStream out = create.getContentResolver().openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Data is null because the picture was written to EXTRA_OUTPUT and not returned in the
        // intent.
        shadowOf(create).receiveResult(shot, Activity.RESULT_OK, null);
        idle();
    }
}
