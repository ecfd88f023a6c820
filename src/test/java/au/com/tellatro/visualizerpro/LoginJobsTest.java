/*
 * Robolectric tests drive the launch screen, the login form and the forgot-password screen against
 * the backend, most of them after signing up a user. Each test launches a fresh LoginActivity or
 * ForgotPasswordActivity, fills its fields, taps its button, and checks what it shows, what it
 * starts or what it stores in shared preferences. Form checks are also shown to send nothing: no
 * wait dialog appears, no screen starts, and MailStandIn records no new mail. Connectivity is set
 * through the ConnectivityManager shadow to reach both no-network paths.
 */
package au.com.tellatro.visualizerpro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import au.com.tellatro.visualizerpro.backend.MailStandIn;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.views.activity.ForgotPasswordActivity;
import au.com.tellatro.visualizerpro.views.activity.LoginActivity;
import au.com.tellatro.visualizerpro.views.activity.NavigationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3: launch, log in, forgot password; the login and reset form checks. */
public class LoginJobsTest extends AppTestSupport {

    @Test
    public void launchForwardsToNavigationWhenALoginIsStored() throws Exception {
        signUpAndLogIn(FREE);
        LoginActivity launcher = launch(LoginActivity.class);
        // A stored login makes the launch screen forward at once to navigation.
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The form is never set up on this path, so the sign-in button cannot be found.
        assertNull("no login form", launcher.findViewById(R.id.sign_in_button));
    }

    /** Both forwarding branches (a stored login; not a first launch) leave no blank login screen behind. */
    @Test
    public void forwardingFinishesTheLoginScreen() throws Exception {
        signUpAndLogIn(FREE);
        assertTrue(launch(LoginActivity.class).isFinishing());
        // Marking the app as already launched reaches the second branch on a fresh launch.
        SharedPrefUtils.setFirstLaunch(RuntimeEnvironment.getApplication(), false);
        assertTrue(launch(LoginActivity.class).isFinishing());
    }

    /** A login still in flight when the screen is destroyed no longer reaches it. */
    @Test
    public void loginInFlightWhenTheScreenGoesIsDropped() throws Exception {
        signUp("Sam Tester", "sam@example.com", FREE);
        // setup() takes the screen through create, start and resume, so the click runs as it would
        // on a shown screen.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        type(screen.get(), R.id.sign_in_user_email, "sam@example.com");
        type(screen.get(), R.id.sign_in_user_password, PASSWORD);
        screen.get().findViewById(R.id.sign_in_button).performClick();
        // The screen is destroyed before the login reply arrives.
        screen.pause().stop().destroy();
        // The real sleep gives the network reply time to come back; idle then runs whatever it
        // posted to the main looper.
        Thread.sleep(2000);
        idle();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        // No login reply was stored, so the user stays logged out.
        assertEquals("", SharedPrefUtils.getUserLoginResponse(screen.get()));
    }

    @Test
    public void logInStoresTheUserAndOpensNavigation() throws Exception {
        signUp("Sam Tester", "sam@example.com", FREE);
        NavigationActivity navigation = logIn("sam@example.com");
        assertEquals("sam@example.com", SharedPrefUtils.getUserEmail(navigation));
        assertEquals("Sam Tester", ((android.widget.TextView) navigation.findViewById(R.id.nav_user_name)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        signUp("Sam Tester", "sam@example.com", FREE);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.sign_in_user_email, "sam@example.com");
        type(login, R.id.sign_in_user_password, "wrong-one");
        click(login, R.id.sign_in_button);
        // The server's own error text is shown in the snackbar.
        assertEquals("Invalid email or password", awaitSnackbar(login));
    }

    /** Each harmless mistake marks its field and sends nothing (the wait dialog never shows). */
    @Test
    public void loginFormChecksSendNothing() throws Exception {
        signUp("Sam Tester", "sam@example.com", FREE);
        // Each row holds the email, the password, the field that should be marked and the error it
        // should carry; "abc12" has five characters, one fewer than the minimum.
        String[][] mistakes = {
                {"sam@example", PASSWORD, "email", "Please enter a valid email address"},
                {"sam@example.com", "", "password", "Please enter your password"},
                {"sam@example.com", "abc12", "password", "Your password must have at least 6 characters"}};
        for (String[] mistake : mistakes) {
            LoginActivity login = launch(LoginActivity.class);
            type(login, R.id.sign_in_user_email, mistake[0]);
            type(login, R.id.sign_in_user_password, mistake[1]);
            click(login, R.id.sign_in_button);
            int field = mistake[2].equals("email") ? R.id.sign_in_user_email : R.id.sign_in_user_password;
            assertEquals(mistake[3], String.valueOf(((EditText) login.findViewById(field)).getError()));
            // No dialog appears, which shows that the request was never sent.
            assertNull("nothing sent", ShadowDialog.getLatestDialog());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class);
        type(forgot, R.id.forgot_password_email, "sam@example");
        click(forgot, R.id.btn_forgot_password_submit);
        assertEquals("Please enter a valid email address",
                String.valueOf(((EditText) forgot.findViewById(R.id.forgot_password_email)).getError()));
        assertNull("nothing sent", ShadowDialog.getLatestDialog());
        // Only the sign-up mail exists, so the bad reset address mailed nothing.
        assertEquals("only the sign-up mail", 1, MailStandIn.sent().size());
    }

    /** No network: the no-connection dialog; a network still connecting: the no-network snackbar. */
    @Test
    public void loginWithoutConnectionSendsNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network takes the first path: the no-connection dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.sign_in_user_email, "sam@example.com");
        type(login, R.id.sign_in_user_password, PASSWORD);
        click(login, R.id.sign_in_button);
        assertTrue(awaitDialogText().contains("No Internet Connection"));

        // A Wi-Fi network that is available but still CONNECTING takes the other path: a snackbar
        // instead of the dialog.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        login = launch(LoginActivity.class);
        type(login, R.id.sign_in_user_email, "sam@example.com");
        type(login, R.id.sign_in_user_password, PASSWORD);
        click(login, R.id.sign_in_button);
        assertEquals(login.getString(R.string.no_network_message), snackbar(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordMailsAResetLink() throws Exception {
        signUp("Sam Tester", "sam@example.com", FREE);
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.btnForgotPassword);
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
        type(forgot, R.id.forgot_password_email, "sam@example.com");
        click(forgot, R.id.btn_forgot_password_submit);
        assertEquals("A password reset link has been sent to sam@example.com", awaitSnackbar(forgot));
        // The newest mail sent must be the reset mail.
        assertEquals("Reset your password", MailStandIn.sent().get(MailStandIn.sent().size() - 1).subject);
        assertTrue(MailStandIn.lastLinkTo("sam@example.com").contains("VisualizerAPI/reset?"));
    }
}
