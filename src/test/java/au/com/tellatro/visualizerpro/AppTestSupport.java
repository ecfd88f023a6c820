package au.com.tellatro.visualizerpro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import au.com.tellatro.visualizerpro.backend.BackendServer;
import au.com.tellatro.visualizerpro.backend.MailStandIn;
import au.com.tellatro.visualizerpro.backend.PaymentPage;
import au.com.tellatro.visualizerpro.views.activity.LoginActivity;
import au.com.tellatro.visualizerpro.views.activity.NavigationActivity;
import au.com.tellatro.visualizerpro.views.activity.PaymentActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend stand-in in-process and reset, the main looper driven until
 * a reply has been handled, the screen a screen starts, and a user signed up on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static final String FREE = "Give it a Go (FREE)";
    protected static final String CHANGE_MY_LIFE = "Change My Life";
    protected static final String TOTAL_SUCCESS = "Total Success";
    protected static final String PASSWORD = "secret1";

    protected BackendServer backend;

    @Before
    public void startBackend() throws IOException {
        backend = BackendServer.start();
        backend.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Idles the main looper until the condition holds, as replies arrive from other threads. */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the screen");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits until the screen starts the given one, then opens it with that intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent started = awaitStarted(from);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return launch(screen, started);
    }

    protected static Intent awaitStarted(Activity from) {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Taps the navigation drawer's row with this title, as the user does. */
    protected static void drawerItem(NavigationActivity navigation, String title) {
        android.widget.ListView list = navigation.findViewById(R.id.list_nav_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        fail("no drawer item " + title);
    }

    /**
     * Waits until Picasso has put its image into the view and returns it. Picasso's dispatcher
     * batches replies with a 200 ms delay on its own looper, which fires only as the paused clock
     * moves on: the wait moves it.
     */
    protected static android.graphics.Bitmap awaitImage(android.widget.ImageView view) {
        await(() -> {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        return ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The text of the snackbar on the screen, or null. */
    protected static String snackbar(Activity screen) {
        View text = screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    protected static String awaitSnackbar(Activity screen) {
        await(() -> snackbar(screen) != null);
        return snackbar(screen);
    }

    /** The texts of the newest dialog (title, message and buttons), once one is showing. */
    protected static String awaitDialogText() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return dialogTexts(ShadowDialog.getLatestDialog());
    }

    protected static String dialogTexts(Dialog dialog) {
        StringBuilder texts = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    protected static void collectTexts(View view, StringBuilder into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), into);
            }
        }
    }

    /**
     * Signs a user up on the backend as the app does (confirmation mail, its link opened, sign-up);
     * a paid level carries a transaction id, which only test code gives.
     */
    protected void signUp(String fullName, String email, String level) throws IOException {
        post("action", "sendConfirmation", "email", email);
        get(MailStandIn.lastLinkTo(email));
        String reply = post("action", "signUpProcessAndroids", "fullName", fullName, "email", email,
                "password", PASSWORD, "phone", "0400000000", "signupType", level,
                "txtTransactionID", FREE.equals(level) ? "" : "test-paid");
        if (!reply.contains("2464")) {
            fail("sign-up refused: " + reply);
        }
    }

    /** Logs in through the login screen and returns the navigation screen it opens. */
    protected NavigationActivity logIn(String email) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.sign_in_user_email, email);
        type(login, R.id.sign_in_user_password, PASSWORD);
        click(login, R.id.sign_in_button);
        return follow(login, NavigationActivity.class);
    }

    protected NavigationActivity signUpAndLogIn(String level) throws IOException {
        signUp("Sam Tester", "sam@example.com", level);
        return logIn("sam@example.com");
    }

    /**
     * The browser's part for the payment page that PaymentActivity's WebView loads: fetches it, ends
     * the load, and hands what the injected script reads ('<head>' + the html element's inner HTML +
     * '</head>') to the screen's "HTMLOUT" interface.
     */
    protected static void paymentPageLoads(PaymentActivity payment) throws Exception {
        WebView web = payment.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        String page = get(url.replace(" ", "%20"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Object htmlOut = shadowOf(web).getJavascriptInterface("HTMLOUT");
        Method showHtml = htmlOut.getClass().getMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        showHtml.invoke(htmlOut, "<head>" + page.substring(page.indexOf("<html>") + 6, page.lastIndexOf("</html>")) + "</head>");
        idle();
    }

    /** A payment page that answers paid, with a transaction id (only test code may). */
    protected static class PaidPage extends PaymentPage {
        @Override
        protected String resultJson(String upgradeTo) {
            JsonObject result = new JsonParser().parse(super.resultJson(upgradeTo)).getAsJsonObject();
            result.addProperty("ResponseCode", "00");
            result.addProperty("TransactionID", "T1001");
            result.addProperty("AuthorisationCode", "A1001");
            return result.toString();
        }
    }

    protected static String post(String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BuildConfig.SERVER_URL + "VisualizerAPI/api.php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    protected static String get(String url) throws IOException {
        assertNotNull("no link", url);
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
