package au.com.tellatro.visualizerpro.utils;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.tellatro.visualizerpro.R;

public class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Adjust the position of the toolbar text with back button
     */
    public static void adjustToolbarTextWithBackButton(AppCompatActivity activity) {
        // Requires the activity layout to contain R.id.toolbar. setSupportActionBar must come
        // before getSupportActionBar, which otherwise returns null here.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        centerToolbarText(activity, toolbar, true);
    }


    /**
     * Given a toolbar and an activity, finds the toolbar's title TextView and
     * updates the layout params to fill it. Then the TextView text align
     * is set to center
     * <p>
     * Note that the toolbar parameter is necessary, because there's no method
     * of Toolbar to get the TextView that contains the title... but there is
     * such a method in the parent abstract class ActionBar. So we get the title
     * of the toolbar from getSupportActionBar(), searching in its child views
     * for a TextView that has the exact same title
     */
    public static void centerToolbarText(AppCompatActivity activity, Toolbar toolbar, boolean withBackButton) {
        // Returns without change when the title is empty or no matching TextView exists.
        TextView textViewTitle = getToolbarText(activity, toolbar);
        if (textViewTitle == null) return;

        textViewTitle.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = textViewTitle.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The cast holds because getToolbarText only returns direct children of the Toolbar. The
        // margin of one nav icon width offsets the back button so the centred text lines up with
        // the full toolbar.
        if (withBackButton) {
            ((Toolbar.LayoutParams) params).leftMargin = activity.getResources().getDimensionPixelOffset(R.dimen.nav_icon_size);
        }
        textViewTitle.setLayoutParams(params);

        PackageManager packageManager = activity.getPackageManager();
        try {
            // Replaces the title with the manifest label of this activity. A labelRes of 0 means
            // no label resource was set, so the current title is kept.
            ActivityInfo activityInfo = packageManager.getActivityInfo(activity.getComponentName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            if (0 != activityInfo.labelRes) {
                activity.getSupportActionBar().setTitle(activityInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Given a toolbar and an activity, finds the toolbar's title TextView
     */
    public static TextView getToolbarText(AppCompatActivity activity, Toolbar toolbar) {
        // Takes the action bar title first and falls back to the Toolbar title. Both empty means
        // there is nothing to match, so null is returned.
        CharSequence toolbarText = null;
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            toolbarText = actionBar.getTitle();
        }
        if (TextUtils.isEmpty(toolbarText)) {
            toolbarText = toolbar.getTitle();
        }

        if (TextUtils.isEmpty(toolbarText)) return null;
        // loop through the toolbar's children to find the TextView
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View subView = toolbar.getChildAt(i);
            if (null != subView && subView instanceof TextView) {
                TextView tv = (TextView) subView;
                CharSequence tvText = tv.getText();
                if (!TextUtils.isEmpty(tvText) && toolbarText.equals(tvText)) {
                    // Views with an id are skipped, which keeps a custom title view from the
                    // layout from being picked.
                    if (tv.getId() == View.NO_ID) {
                        return tv;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Setup back button for an activity
     */
    public static void setupBackButton(final AppCompatActivity activity, MenuItem item) {
        // Only the Up button (android.R.id.home) is handled, by acting like Back; other items are
        // ignored and left to the caller.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            activity.onBackPressed();
        }
    }

}
