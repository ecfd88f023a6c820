package au.com.tellatro.visualizerpro;

import org.junit.Test;

import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.views.activity.LoginActivity;
import au.com.tellatro.visualizerpro.views.activity.NavigationActivity;

import static org.junit.Assert.assertEquals;

/** Jobs 1 to 3: launch, log in, forgot password. */
public class LoginJobsTest extends AppTestSupport {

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
        assertEquals("Invalid email or password", awaitSnackbar(login));
    }
}
