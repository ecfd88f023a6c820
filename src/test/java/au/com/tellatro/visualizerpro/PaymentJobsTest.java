/*
 * Tests paying for a level upgrade through the web payment page and by card, each test starting
 * from a signed-up FREE user. openPayment reaches PaymentActivity as the upgrade offer does: it
 * launches the package page and taps its Upgrade button. The backend's payment page decides
 * whether the payment is paid or unpaid. The tests then check the started intent, the snackbar,
 * the stored user type and the backend's user record.
 */
package au.com.tellatro.visualizerpro;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.views.activity.NavigationActivity;
import au.com.tellatro.visualizerpro.views.activity.PayAmountActivity;
import au.com.tellatro.visualizerpro.views.activity.PaymentActivity;
import au.com.tellatro.visualizerpro.views.activity.UpgradePackageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 and 7: pay for a package on the payment page (its result for sign-up is in AccountJobsTest)
 * and pay by card.
 */
public class PaymentJobsTest extends AppTestSupport {

    /**
     * Each test appends ?UpgradeTo= and the level name to this base URL.
     */
    private static final String PAGE = BuildConfig.SERVER_URL + "eway/examples/DirectPayment/payment_eway.php";

    /** Paid ("00") outside sign-up: UpgradeAccount raises the level, then navigation. */
    @Test
    public void paidPageUpgradesTheAccount() throws Exception {
        signUpAndLogIn(FREE);
        // setPaymentPage replaces the page with one that answers paid, so the activity goes on to
        // upgrade the account.
        backend.setPaymentPage(new PaidPage());
        PaymentActivity payment = openPayment(TOTAL_SUCCESS);
        assertEquals(TOTAL_SUCCESS, payment.getSupportActionBar().getTitle().toString());
        assertEquals(payment.getString(R.string.total_success_feature_desc), text(payment, R.id.feature_desc));
        assertEquals(PAGE + "?UpgradeTo=" + TOTAL_SUCCESS, shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl());
        // Once the page has loaded, the next activity must be navigation with accountUpgrade set.
        // Both the backend record and the stored user type must hold the new level.
        paymentPageLoads(payment);
        Intent next = awaitStarted(payment);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("accountUpgrade", false));
        assertEquals(TOTAL_SUCCESS, backend.user("sam@example.com").get("user_type"));
        assertEquals(TOTAL_SUCCESS, SharedPrefUtils.getUserType(payment));
    }

    /** Unpaid (the billing stand-in's only answer): the error snackbar and the page loaded again. */
    @Test
    public void unpaidPageShowsTheErrorAndReloads() throws Exception {
        signUpAndLogIn(FREE);
        PaymentActivity payment = openPayment(CHANGE_MY_LIFE);
        WebView web = payment.findViewById(R.id.webview);
        // With the default page the payment fails. The snackbar shows, the same URL is loaded
        // again, the screen stays open with nothing started and the level stays FREE.
        paymentPageLoads(payment);
        assertEquals("Error in processing payment request. Please check your card detail.", awaitSnackbar(payment));
        assertEquals("loaded again", PAGE + "?UpgradeTo=" + CHANGE_MY_LIFE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(payment.isFinishing());
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertEquals(FREE, backend.user("sam@example.com").get("user_type"));
    }

    /** The card widget stand-in holds no card: Pay sends nothing (no progress) and the level stays. */
    @Test
    public void payByCardWithoutACardSendsNothing() throws Exception {
        signUpAndLogIn(FREE);
        // The card screen is launched directly with the package extra, which sets its title, price
        // button and feature description.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayAmountActivity.class)
                .putExtra("package", TOTAL_SUCCESS);
        PayAmountActivity pay = launch(PayAmountActivity.class, intent);
        assertEquals(TOTAL_SUCCESS, pay.getSupportActionBar().getTitle().toString());
        assertEquals("Pay $9.50", ((Button) pay.findViewById(R.id.pay_button)).getText().toString());
        assertEquals(pay.getString(R.string.total_success_feature_desc), text(pay, R.id.feature_desc));
        // Tapping Pay with no card must leave the progress bar INVISIBLE, start nothing, keep the
        // screen open and leave the backend level at FREE.
        click(pay, R.id.pay_button);
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.pay_progress_bar).getVisibility());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        assertEquals(FREE, backend.user("sam@example.com").get("user_type"));
    }

    /** The package's page, then its Upgrade button, as the upgrade offer leads there. */
    private static PaymentActivity openPayment(String level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradePackageActivity.class)
                .putExtra("package", level);
        UpgradePackageActivity upgrade = launch(UpgradePackageActivity.class, intent);
        click(upgrade, R.id.upgrade_button);
        return follow(upgrade, PaymentActivity.class);
    }

    private static String text(android.app.Activity screen, int id) {
        // A view that is missing or is not a TextView fails the test with an exception.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
