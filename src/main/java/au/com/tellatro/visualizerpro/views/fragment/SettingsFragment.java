/*
 * Settings screen with buttons that open the email, name and profile photo editors and share the
 * app link. onCreate initialises the Facebook SDK and a CallbackManager before any view exists.
 * onCreateView binds the six buttons to the single onClick switch, which either starts an editor
 * activity or calls one of the two share methods. The options menu reuses the main menu but shows
 * the add item as a disabled dot icon, and activity results with RESULT_OK are passed on to the
 * CallbackManager.
 */
package au.com.tellatro.visualizerpro.views.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.views.activity.EditEmailActivity;
import au.com.tellatro.visualizerpro.views.activity.EditNameActivity;
import au.com.tellatro.visualizerpro.views.activity.EditProfilePhotoActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * All six buttons use this fragment as their click listener and are told apart by view id in
     * onClick.
     */
    private CustomButton editEmailAddress, editName, editProfilePicture, facebookShare, twitterShare, socialShare;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // to show menu item
        setHasOptionsMenu(true);
        // Initialises the Facebook SDK with the context before shareAppLinkToFacebook creates a
        // ShareDialog.
        FacebookSdk.sdkInitialize(getContext());
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_add);
        // Replaces the add icon from the shared main menu so the item shows as a dot on this
        // screen.
        item.setIcon(R.drawable.ic_dot);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_add);
        // Runs each time the menu is prepared and keeps the item disabled, so taps on it have no
        // effect here.
        item.setEnabled(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment, container, false);

        editEmailAddress = rootView.findViewById(R.id.edit_email_address);
        editName = rootView.findViewById(R.id.edit_name);
        editProfilePicture = rootView.findViewById(R.id.update_profile_picture);
        facebookShare = rootView.findViewById(R.id.facebook_share);
        twitterShare = rootView.findViewById(R.id.twitter_share);
        socialShare = rootView.findViewById(R.id.social_share);

        editEmailAddress.setOnClickListener(this);
        editName.setOnClickListener(this);
        editProfilePicture.setOnClickListener(this);
        facebookShare.setOnClickListener(this);
        twitterShare.setOnClickListener(this);
        socialShare.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.edit_email_address:
                intent = new Intent(getContext(), EditEmailActivity.class);
                startActivity(intent);
                break;

            case R.id.edit_name:
                intent = new Intent(getContext(), EditNameActivity.class);
                startActivity(intent);
                break;

            case R.id.update_profile_picture:
                intent = new Intent(getContext(), EditProfilePhotoActivity.class);
                startActivity(intent);
                break;

            case R.id.facebook_share:
                shareAppLinkToFacebook();
                break;

            case R.id.twitter_share:
                break;

            case R.id.social_share:
                shareAppWithSocialMedia();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK reach the CallbackManager; other result codes stop at the
        // superclass handler.
        if (resultCode == Activity.RESULT_OK) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // share link for visualiser app to facebook
    private void shareAppLinkToFacebook() {
        // Built with this fragment as its host, so a result returns to this fragment's
        // onActivityResult.
        shareDialog = new ShareDialog(this);
        // When the share dialog cannot show link content, the method returns without showing
        // anything.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The content holds only a link; no text or image is attached.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://www.company.example"))
                    .build();
            shareDialog.show(content);
        }
    }

    // share app with any installed social media
    private void shareAppWithSocialMedia() {
        // An implicit ACTION_SEND with plain text lets the system pick any app that accepts shared
        // text; the link goes in EXTRA_TEXT.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "http://app.example/app/visualisation/Web/");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
}
