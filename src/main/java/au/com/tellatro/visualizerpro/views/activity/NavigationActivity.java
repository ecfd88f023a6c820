/*
 * Runs the app's main screen: a side drawer whose entries swap fragments into one container, and a
 * drawer header showing the signed-in user's email, tier, name and server-hosted profile image.
 * onCreate binds the views, parses the stored login response, builds the drawer entries, shows the
 * category list, wires the drawer toggle and click listener, and finally reads the launch extras
 * to show success dialogs. A drawer click copies the tapped row's title text into navTitle, and
 * navigationListClickFragment switches on that text, so the list labels and the switch cases must
 * match exactly. The header is refreshed from shared preferences on resume and whenever the drawer
 * slides or opens.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.tellatro.visualizerpro.BuildConfig;
import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.model.SuccessLogin;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;
import au.com.tellatro.visualizerpro.views.adapter.NavigationDrawerAdapter;
import au.com.tellatro.visualizerpro.views.fragment.CategoryListFragment;
import au.com.tellatro.visualizerpro.views.fragment.ContactUsFragment;
import au.com.tellatro.visualizerpro.views.fragment.SettingsFragment;
import au.com.tellatro.visualizerpro.views.fragment.UpgradeFragment;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class NavigationActivity extends AppCompatActivity {

    private DrawerLayout drawer;

    private ListView listDrawerNavigation;
    /**
     * Drawer labels in display order; "Upgrade" is left out for "Total Success" users, so
     * positions shift between users and the row's title text, not its index, decides the action.
     */
    private ArrayList<String> navigationItem;

    private NavigationDrawerAdapter navigationDrawerAdapter;
    /**
     * Fragment most recently placed in container_layout; each navigation creates a new instance
     * and replaces the previous one.
     */
    private Fragment fragment;
    private int listPosition;

    private CircleImageView navUserImage;
    private CustomTextView navUserName, navUserEmail, navUserLevel;
    private SuccessLogin successLogin;
    private Bitmap profileImageBitMap;
    /**
     * Set from the "showDialog" launch extra; defaults to false when the extra is absent.
     */
    private boolean showDialog;
    /**
     * Trimmed label of the tapped drawer row, which is the input to navigationListClickFragment's
     * switch.
     */
    private String navTitle;

    /**
     * Set from the "accountUpgrade" extra, which PayAmountActivity passes as true after a
     * successful upgrade.
     */
    private boolean isAccoutUpgraded;
    /**
     * Links the toolbar's drawer icon to the drawer; syncState after registration makes the icon
     * match the drawer's current open or closed state.
     */
    private ActionBarDrawerToggle toggle;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navUserImage = findViewById(R.id.nav_user_image);
        listDrawerNavigation = findViewById(R.id.list_nav_drawer);
        navUserName = findViewById(R.id.nav_user_name);
        navUserEmail = findViewById(R.id.nav_user_email);
        navUserLevel = findViewById(R.id.nav_user_level);
        successLogin = new Gson().fromJson(SharedPrefUtils.getUserLoginResponse(NavigationActivity.this), SuccessLogin.class);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // this field may be null.
        profileImageBitMap = BitmapFactory.decodeFile(getExternalFilesDir(null) + File.separator + "profile.jpg");
        // Must run after the header views are bound, because it calls setValue, and before
        // setNavigationDrawer, which hands navigationItem to the adapter.
        navigationInitialization();
        setNavigationDrawer();
        getIntentData();
    }

    /**
     * Each flag shows its own dialog, so an intent carrying both extras as true shows two dialogs.
     */
    private void getIntentData() {

        Intent intent = getIntent();
        if (intent != null) {
            showDialog = intent.getBooleanExtra("showDialog", false);
            isAccoutUpgraded = intent.getBooleanExtra("accountUpgrade", false);
        }
        if (showDialog) {
            Utility.showCustomDialog(NavigationActivity.this, getResources().getString(R.string.success),
                    getResources().getString(R.string.category_added));
        }
        if (isAccoutUpgraded) {
            // Tier names are compared case-insensitively; for example a stored type "total
            // success" matches the second branch, while a type matching neither name shows no
            // dialog.
            if (SharedPrefUtils.getUserType(NavigationActivity.this).equalsIgnoreCase("Change My Life")) {
                Utility.showCustomDialog(NavigationActivity.this, getResources().getString(R.string.congratulations_change_your_life),
                        "");
            } else if (SharedPrefUtils.getUserType(NavigationActivity.this).equalsIgnoreCase("Total Success")) {
                Utility.showCustomDialog(NavigationActivity.this, getResources().getString(R.string.congratulations_total_success),
                        "");
            }

        }
    }

    /**
     * Replaces the container's content with a new CategoryListFragment without adding to the back
     * stack and resets the title; it also serves as the back target from the settings, upgrade and
     * contact screens.
     */
    private void initializeCategoryListFragment() {
        fragment = new CategoryListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.container_layout, fragment);
        fragmentTransaction.commit();
        // getSupportActionBar is non-null here because onCreate calls setSupportActionBar before
        // any fragment is shown.
        this.getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
    }

    /**
     * setValue fills the header first, so the drawer shows user details even before it is first
     * opened.
     */
    private void navigationInitialization() {
        setValue();
        navigationItem = new ArrayList<String>();
        navigationItem.add("Category List");
        // Same tier check as the "Upgrade" case, so the entry is hidden for users who are already
        // "Total Success".
        if (!SharedPrefUtils.getUserType(NavigationActivity.this).equalsIgnoreCase("Total Success")) {
            navigationItem.add("Upgrade");
        }
        navigationItem.add("Settings");
        navigationItem.add("Log Out");
        // The category list is the screen shown on launch.
        initializeCategoryListFragment();
        ActivityUtils.adjustToolbarTextWithBackButton(NavigationActivity.this);

    }

    /**
     * Called only from the drawer click listener after navTitle is set; a label matching no case
     * reaches default and does nothing, leaving the drawer open.
     */
    private void navigationListClickFragment() {
        switch (navTitle) {
            case "Category List":
                initializeCategoryListFragment();
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                break;

            case "Upgrade":
                // The tier is checked again at click time because the list was built in onCreate;
                // for a "Total Success" user this entry does nothing and the drawer stays open.
                if (!SharedPrefUtils.getUserType(NavigationActivity.this).equalsIgnoreCase("Total Success")) {
                    fragment = new UpgradeFragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    // The "upgrade" tag is what onBackPressed uses to find this fragment.
                    fragmentTransaction.replace(R.id.container_layout, fragment, "upgrade");
                    fragmentTransaction.commit();
                    this.getSupportActionBar().setTitle(getResources().getString(R.string.upgrade));
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    }
                }
                break;

            case "Settings":
                fragment = new SettingsFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                // The "settings" tag is what onBackPressed uses to find this fragment.
                fragmentTransaction.replace(R.id.container_layout, fragment,"settings");
                fragmentTransaction.commit();
                this.getSupportActionBar().setTitle(getResources().getString(R.string.settings));
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                break;

            case "Log Out":
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                // Logging out sets the first-launch flag, clears stored preferences, opens
                // LoginActivity and finishes this activity so Back does not return to it.
                SharedPrefUtils.setFirstLaunch(NavigationActivity.this, true);
                clearSharedPreferncesValues();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;

            default:
                break;
        }
    }

    private void setNavigationDrawer() {
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationDrawerAdapter = new NavigationDrawerAdapter(NavigationActivity.this, navigationItem);
        listDrawerNavigation.setAdapter(navigationDrawerAdapter);
        listDrawerNavigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listPosition = position;
                // The label is read from the row's tv_title view, so the adapter's row layout must
                // contain that id.
                TextView textView = view.findViewById(R.id.tv_title);
                navTitle = textView.getText().toString().trim();
                navigationListClickFragment();

            }
        });
        drawerOpenSlideListener(drawer);
    }

    /**
     * The header is refreshed on every slide step as well as on open, so details stored since the
     * last refresh show as soon as the drawer starts moving.
     */
    private void drawerOpenSlideListener(DrawerLayout drawer) {
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                setValue();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                setValue();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        });
    }

    private void clearSharedPreferncesValues() {
        SharedPrefUtils.clearSharedPreferencesValue(NavigationActivity.this);
    }

    /**
     * Back closes the drawer first; otherwise a visible settings, upgrade or contact fragment
     * found by tag returns to the category list; if such a fragment is found but not visible, Back
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        SettingsFragment settingsFragment =(SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings");
        UpgradeFragment upgradeFragment =(UpgradeFragment) getSupportFragmentManager().findFragmentByTag("upgrade");
        ContactUsFragment contactUsFragment =(ContactUsFragment) getSupportFragmentManager().findFragmentByTag("contact");
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }   else if(settingsFragment != null){
            if (settingsFragment.isVisible()) {
                initializeCategoryListFragment();
            }
        }  else if(upgradeFragment != null){
            if (upgradeFragment.isVisible()) {
                initializeCategoryListFragment();
            }
        }else if(contactUsFragment != null){
            if (contactUsFragment.isVisible()) {
                initializeCategoryListFragment();
            }
        } else {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                // Closes the activity when there is nothing to pop.
                super.onBackPressed();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume shows values changed while another screen was in front.
        setValue();
    }

    /**
     * Fills the header from shared preferences; a stored image name such as "abc.jpg" loads
     * BuildConfig.SERVER_URL + "api/visualisation/abc.jpg", and an empty name skips the load and
     * keeps the current image.
     */
    private void setValue() {
        String profileImageName = SharedPrefUtils.getProfileImagePath(NavigationActivity.this);
        SharedPrefUtils.getOldUserId(NavigationActivity.this);
        navUserEmail.setText(SharedPrefUtils.getUserEmail(NavigationActivity.this));
        navUserLevel.setText(SharedPrefUtils.getUserType(NavigationActivity.this));
        navUserName.setText(SharedPrefUtils.getUserFullName(NavigationActivity.this));
        if (!profileImageName.isEmpty()) {
            Picasso.with(NavigationActivity.this).load(BuildConfig.SERVER_URL + "api/visualisation/" + profileImageName).into(navUserImage);
        }

    }
}
