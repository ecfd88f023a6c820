/*
 * Drives the navigation screen end to end under Robolectric, using the backend object inherited
 * from AppTestSupport. Each test signs up a user at a given level and logs in, then acts through
 * the drawer, the category grid, the toolbar's Add item and the upgrade pages. It asserts on
 * views, dialogs, started intents and stored preferences. The private helpers read the drawer
 * titles through its adapter, wait for the grid to hold an expected count, build single grid cells
 * and tap the Add item. One helper also posts a multipart request straight to the API, so a goal
 * exists before the grid first loads.
 */
package au.com.tellatro.visualizerpro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.views.activity.AddYourOwnCategoryActivity;
import au.com.tellatro.visualizerpro.views.activity.LoginActivity;
import au.com.tellatro.visualizerpro.views.activity.MyGoalListActivity;
import au.com.tellatro.visualizerpro.views.activity.NavigationActivity;
import au.com.tellatro.visualizerpro.views.activity.PaymentActivity;
import au.com.tellatro.visualizerpro.views.activity.UpgradePackageActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 to 12: the drawer, log out, the category grid, adding a category, upgrading. */
public class NavigationJobsTest extends AppTestSupport {

    @Test
    public void drawerShowsTheUserAndTheItemsOfTheirLevel() throws Exception {
        // The level given to sign-up decides which items the drawer lists. At CHANGE_MY_LIFE the
        // list still holds Upgrade, and the header shows the name, email and level of the
        // signed-up user.
        NavigationActivity navigation = signUpAndLogIn(CHANGE_MY_LIFE);
        assertEquals("Sam Tester", text(navigation, R.id.nav_user_name));
        assertEquals("sam@example.com", text(navigation, R.id.nav_user_email));
        assertEquals(CHANGE_MY_LIFE, text(navigation, R.id.nav_user_level));
        // Comparing the whole list's toString pins both the items and their order. drawerTitles
        // reads every row through the adapter, so rows that are off screen count as well.
        assertEquals("[Category List, Upgrade, Settings, Log Out]", drawerTitles(navigation).toString());
    }

    @Test
    public void logOutClearsTheLoginAndReturnsToTheLoginScreen() throws Exception {
        NavigationActivity navigation = signUpAndLogIn(FREE);
        drawerItem(navigation, "Log Out");
        // Log out must finish the navigation screen and leave both the stored login response and
        // the user id as empty strings.
        assertTrue(navigation.isFinishing());
        assertEquals("", SharedPrefUtils.getUserLoginResponse(navigation));
        assertEquals("", SharedPrefUtils.getUserID(navigation));
        LoginActivity login = follow(navigation, LoginActivity.class);
        assertNotNull(login.findViewById(R.id.sign_in_button));
        // With the stored login cleared, the login screen must stay where it is rather than
        // forward to another screen.
        assertNull("login forwarded again", shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void categoryGridShowsTheCategoriesAndATapOpensTheirGoals() throws Exception {
        signUp("Sam Tester", "sam@example.com", FREE);
        // The goal is posted before logging in, so the first grid load already counts it.
        // category_id 2 is the id that the Wealth cell later passes on as categoryId.
        postWithFiles(new String[]{"record", "music"}, "action", "addGoalAndroids", "user_id", "1",
                "category_id", "2", "user_goal", "Save ten thousand dollars");
        NavigationActivity navigation = logIn("sam@example.com");
        // Five is the category count for a user who has added none. The grid fills only after its
        // request returns, so the test waits for the adapter rather than reading it at once.
        GridView grid = awaitGrid(navigation, 5);

        // Each cell is built fresh through the adapter. Position 0, Health & Fitness, has a green
        // card and no badge since it has no goals. Position 1, Wealth, shows a badge of 1 for the
        // posted goal.
        View health = cell(grid, 0);
        assertEquals("Health & Fitness", ((TextView) health.findViewById(R.id.category_list_title)).getText().toString());
        assertEquals(Color.parseColor("#4CAF50"),
                ((CardView) health.findViewById(R.id.category_list_card)).getCardBackgroundColor().getDefaultColor());
        assertEquals(View.GONE, health.findViewById(R.id.tvGoalCount).getVisibility());
        View wealth = cell(grid, 1);
        TextView badge = wealth.findViewById(R.id.tvGoalCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // The category image arrives after the cell is built, so awaitImage waits for its bitmap
        // before the width is read.
        assertEquals(48, awaitImage(wealth.findViewById(R.id.category_list_image)).getWidth());

        // The click goes to the grid's item listener, and idle() lets the posted work run so the
        // dialog exists before getLatestDialog reads it.
        grid.performItemClick(wealth, 1, 1);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text joins the title, description and both buttons with newlines, so contains
        // also checks their order.
        assertTrue(awaitDialogText().contains("Wealth\nGoals for your money, savings and financial freedom.\nCancel\nContinue"));
        dialog.findViewById(R.id.tvContinue).performClick();
        // Continue starts the goal list with the tapped cell's category id and title as extras.
        Intent goals = awaitStarted(navigation);
        assertEquals(MyGoalListActivity.class.getName(), goals.getComponent().getClassName());
        assertEquals("2", goals.getStringExtra("categoryId"));
        assertEquals("Wealth", goals.getStringExtra("categoryTitle"));
    }

    @Test
    public void categoryListOffersRetryWhenOffline() throws Exception {
        NavigationActivity navigation = signUpAndLogIn(FREE);
        awaitGrid(navigation, 5);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The working network info is kept so the last step can restore it.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // With no active network, reloading the category list must show the no-connection dialog,
        // reveal retry and leave the grid with no adapter.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drawerItem(navigation, "Category List");
        assertTrue(awaitDialogText().startsWith("No Internet Connection"));
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.retry).getVisibility());
        assertNull(grid(navigation).getAdapter());

        // A network that is still connecting counts as offline too: retry stays visible and only
        // the no-network snackbar appears.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        click(navigation, R.id.retry);
        assertEquals(navigation.getString(R.string.no_network_message), awaitSnackbar(navigation));
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.retry).getVisibility());

        // Restoring the saved network lets retry load the five categories, and the retry view is
        // then hidden as INVISIBLE, not GONE.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(navigation, R.id.retry);
        awaitGrid(navigation, 5);
        assertEquals(View.INVISIBLE, navigation.findViewById(R.id.retry).getVisibility());
    }

    @Test
    public void categoryGridLoadsOnceWhenRebuiltAndAFailedLoadOffersRetry() throws Exception {
        NavigationActivity navigation = signUpAndLogIn(FREE);
        awaitGrid(navigation, 5);
        FragmentManager fragments = navigation.getSupportFragmentManager();
        Fragment categories = fragments.findFragmentById(R.id.container_layout);
        // Detaching and reattaching the category fragment rebuilds its view. The count must be
        // exactly five again, so a second load that appended rows would not satisfy awaitGrid.
        fragments.beginTransaction().detach(categories).commitNow();
        fragments.beginTransaction().attach(categories).commitNow();
        awaitGrid(navigation, 5);

        // With checkCategoryAndroid failing on the backend, a reload from the drawer must show the
        // request-failed snackbar, reveal retry and hide the progress bar as GONE.
        backend.failAction("checkCategoryAndroid");
        drawerItem(navigation, "Category List");
        String failed = navigation.getString(R.string.screens_request_failed);
        // The snackbar is compared inside await because it appears only after the failed reply.
        await(() -> failed.equals(snackbar(navigation)));
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.retry).getVisibility());
        assertEquals(View.GONE, navigation.findViewById(R.id.category_list_progress_bar).getVisibility());
    }

    @Test
    public void totalSuccessUserAddsACategoryThatTheGridThenLists() throws Exception {
        NavigationActivity navigation = signUpAndLogIn(TOTAL_SUCCESS);
        // At TOTAL_SUCCESS the drawer leaves out Upgrade, and the Add item opens the add screen
        // directly.
        assertFalse(drawerTitles(navigation).contains("Upgrade"));
        awaitGrid(navigation, 5);
        addMenu(navigation);
        AddYourOwnCategoryActivity add = follow(navigation, AddYourOwnCategoryActivity.class);

        // With only the name typed, the description field must carry the empty warning and no
        // screen is started.
        type(add, R.id.et_category_name, "Travel");
        click(add, R.id.btn_add_category);
        assertEquals(add.getString(R.string.own_category_desc_empty_warn),
                ((TextView) add.findViewById(R.id.et_category_description)).getError().toString());
        assertNull(shadowOf(add).getNextStartedActivity());

        type(add, R.id.et_category_description, "Places I want to see.");
        click(add, R.id.btn_add_category);
        // A saved category goes back to navigation with showDialog set. A new NavigationActivity
        // launched from that intent shows the success dialog and a grid of six, with Travel at
        // position 5.
        Intent back = awaitStarted(add);
        assertTrue(back.getBooleanExtra("showDialog", false));
        NavigationActivity reloaded = launch(NavigationActivity.class, back);
        assertEquals("Success\nYour category has been added.\nOK\n", awaitDialogText());
        GridView grid = awaitGrid(reloaded, 6);
        assertEquals("Travel", ((TextView) cell(grid, 5).findViewById(R.id.category_list_title)).getText().toString());
    }

    @Test
    public void addingACategoryBelowTotalSuccessOffersTheUpgrade() throws Exception {
        NavigationActivity navigation = signUpAndLogIn(CHANGE_MY_LIFE);
        awaitGrid(navigation, 5);
        addMenu(navigation);
        // Below TOTAL_SUCCESS the Add item opens no screen but a dialog about the upgrade. Its OK
        // leads on to a list of choices.
        assertNull("add screen opened", shadowOf(navigation).getNextStartedActivity());
        assertTrue(awaitDialogText().contains("Adding your own categories comes with Total Success"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Yes! I want TOTAL SUCCESS", options.getAdapter().getItem(0).toString());
        // performItemClick needs a row view, so one is built through the adapter for position 0.
        // The first choice opens the package page for Total Success at USD 6.99.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        UpgradePackageActivity upgrade = follow(navigation, UpgradePackageActivity.class);
        assertEquals("Amount to pay: USD 6.99", text(upgrade, R.id.pay_amount));
    }

    @Test
    public void upgradeFromTheDrawerShowsThePriceAndOpensPayment() throws Exception {
        NavigationActivity navigation = signUpAndLogIn(FREE);
        drawerItem(navigation, "Upgrade");
        assertEquals("Upgrade", navigation.getSupportActionBar().getTitle().toString());
        // A FREE user's upgrade page also offers the Change My Life button. The Total Success
        // button opens the package page, whose amount and button both show USD 6.99.
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.btn_upgrade_change_my_life).getVisibility());
        click(navigation, R.id.btn_upgrade_total_success);
        UpgradePackageActivity upgrade = follow(navigation, UpgradePackageActivity.class);
        assertEquals("Amount to pay: USD 6.99", text(upgrade, R.id.pay_amount));
        assertEquals("UPGRADE (USD 6.99)", text(upgrade, R.id.upgrade_button));

        // The upgrade button opens payment, whose web view must load the payment page with
        // UpgradeTo set to the level name, space included as written.
        click(upgrade, R.id.upgrade_button);
        PaymentActivity payment = follow(upgrade, PaymentActivity.class);
        assertEquals(BuildConfig.SERVER_URL + "eway/examples/DirectPayment/payment_eway.php?UpgradeTo=Total Success",
                shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static String text(android.app.Activity screen, int id) {
        // A view that is missing or is not a TextView fails the test with an exception rather than
        // an assertion.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> drawerTitles(NavigationActivity navigation) {
        ListView list = navigation.findViewById(R.id.list_nav_drawer);
        List<String> titles = new ArrayList<>();
        // getView with a null convertView inflates each row anew, and tv_title is read from it, so
        // the titles come from the adapter and not from what is on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static GridView grid(NavigationActivity navigation) {
        return navigation.findViewById(R.id.category_list_grid);
    }

    private static GridView awaitGrid(NavigationActivity navigation, int categories) {
        // The null check comes first because the grid has no adapter until the categories load.
        // The condition holds only for an exact count, so both too few and too many keep it false.
        await(() -> grid(navigation).getAdapter() != null && grid(navigation).getAdapter().getCount() == categories);
        return grid(navigation);
    }

    private static View cell(GridView grid, int position) {
        // Each call inflates a new cell, so the view returned is not the one attached to the grid.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Taps the toolbar's Add item. */
    private static void addMenu(NavigationActivity navigation) {
        Toolbar toolbar = navigation.findViewById(R.id.toolbar);
        // The toolbar menu is inflated after the screen starts, so the item is awaited first.
        // performIdentifierAction returns false when nothing handles the item, which fails the
        // assertion. idle() then runs the work the tap posted.
        await(() -> toolbar.getMenu().findItem(R.id.action_add) != null);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_add, 0));
        idle();
    }

    /** A multipart post as the app's uploads make it, each named part holding a few bytes. */
    private static void postWithFiles(String[] fileParts, String... fields) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // fields alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException.
        // For example, "action", "addGoalAndroids" becomes one form part named action.
        for (int i = 0; i < fields.length; i += 2) {
            body.addFormDataPart(fields[i], fields[i + 1]);
        }
        for (String part : fileParts) {
            // Each named file part is sent as name.bin, typed application/octet-stream, holding
            // three bytes.
            body.addFormDataPart(part, part + ".bin", RequestBody.create(MediaType.parse("application/octet-stream"), new byte[]{1, 2, 3}));
        }
        Request request = new Request.Builder().url(BuildConfig.SERVER_URL + "VisualizerAPI/api.php").post(body.build()).build();
        // try-with-resources closes the response. The reply is used as the assertion message, so a
        // failure shows what the server sent.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String reply = response.body().string();
            assertTrue(reply, reply.contains("2421"));
        }
    }
}
