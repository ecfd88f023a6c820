/*
 * Loads the user's full name from the server, lets the user edit it, and sends it back through the
 * same API action. On create, and when the retry label is tapped, connectivity is checked: if it
 * fails, the form is hidden and the retry label shown; if it passes, serverTask("first") fetches
 * the name. The done button validates the trimmed text and calls serverTask("second"). Both
 * requests share the progress bar, retry label and name layout, and each successful reply writes
 * the returned name into the field and shared preferences. After a submit the activity shows a
 * toast and finishes.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.EditFullNameModel;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomEditText;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditNameActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private CustomEditText editFullName;
    /**
     * Trimmed text from the field, set by valueFromUi during validateUser and read by the submit
     * branch of serverTask, so it is null until validation has run once.
     */
    private String fullName;
    private CustomButton nameDone;
    private ApiService apiService;
    private CoordinatorLayout editNameCoordinatorLayout;
    private RelativeLayout editNameLayout;
    private ProgressBar nameEditPrgressBar;
    private CustomTextView nameRetry;
    private RelativeLayout nameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        setSupportActionBar(toolbar);
        apiService = ClientApiCall.getClientService();
        uiInitialize();
        // The internet check fails with a dialog and the network check with a snackbar; either way
        // the form is hidden and the retry label shown, whose click repeats these checks.
        if (!Utility.isInternetConnectionAvailable(this)) {
            Utility.noInternetDialogue(EditNameActivity.this);
            nameRetry.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.INVISIBLE);
        } else if (!Utility.isNetworkConnectionAvailable(this)) {
            nameRetry.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.INVISIBLE);
            Utility.launchSnackBar(editNameLayout, getResources().getString(R.string.no_network_message));
        } else {
            serverTask("first");
        }
        ActivityUtils.adjustToolbarTextWithBackButton(this);
    }

    // A name made only of digits is rejected.
    private boolean isValidChar(String item) {
        // Matches only strings of one or more digits, so "12345" returns false and "Ann 1" returns
        // true; an empty string does not match, but validateUser rejects it earlier.
        Pattern pattern = Pattern.compile("^[0-9]+$");
        return !pattern.matcher(item).matches();
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // The keyboard is forced visible only when focus actually moved to the view.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    // "first" fetches the current name (empty fullName); any other value submits the edited name.
    private void serverTask(String firstOrSecond) {

        nameEditPrgressBar.setVisibility(View.VISIBLE);

        Map<String, String> data = new HashMap<>();

        // The check ignores case, so "FIRST" also fetches. Both branches send the same action and
        // userId, and only fullName differs.
        if (firstOrSecond.equalsIgnoreCase("first")) {

            data.put("action", "editFullNameAndroid");
            data.put("userId", SharedPrefUtils.getUserID(this));
            data.put("fullName", "");
        } else {

            data.put("action", "editFullNameAndroid");
            data.put("userId", SharedPrefUtils.getUserID(this));
            data.put("fullName", fullName);
        }

        // The request runs on a new thread and the callbacks are delivered on the main thread so
        // they can update views; onCompleted does nothing.
        apiService.getFullName(data).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<EditFullNameModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed submit also hides the form and shows retry, and retry refetches, so the
                // fetched name then replaces whatever was typed.
                Log.d("Error", e.toString());
                nameEditPrgressBar.setVisibility(View.INVISIBLE);
                nameRetry.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.INVISIBLE);
                Utility.launchSnackBar(editNameLayout, getResources().getString(R.string.screens_request_failed));
            }

            @Override
            public void onNext(EditFullNameModel profileModel) {

                // setValue runs before the submit branch, so after a submit the field and stored
                // name hold the name the server returned, not necessarily the typed text.
                setValue(profileModel);

                nameEditPrgressBar.setVisibility(View.INVISIBLE);
                nameLayout.setVisibility(View.VISIBLE);
                nameRetry.setVisibility(View.INVISIBLE);
                if (!firstOrSecond.equalsIgnoreCase("first")) {
                    // the update is reported only once the server has answered it
                    Toast.makeText(EditNameActivity.this, "Your name has been updated", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

    }

    private void setValue(EditFullNameModel model) {

        editFullName.setText(model.getFullName());
        SharedPrefUtils.storeUserFullName(this, model.getFullName());
    }

    private void uiInitialize() {
        editFullName = findViewById(R.id.edit_full_name);
        nameDone = findViewById(R.id.btn_done_name);
        // This coordinator is used only by the done button's no-network snackbar; the other
        // snackbars anchor to editNameLayout.
        editNameCoordinatorLayout = findViewById(R.id.edit_email_coordinator_layout);
        editNameLayout = findViewById(R.id.edit_name_relative);
        nameEditPrgressBar = findViewById(R.id.name_edit_progress_bar);
        nameRetry = findViewById(R.id.name_retry);
        nameLayout = findViewById(R.id.name_layout);
        nameDone.setOnClickListener(this);
        // Touching the background layout hides the keyboard through onTouch.
        editNameLayout.setOnTouchListener(this);
        nameRetry.setOnClickListener(this);
    }

    /**
     * Checks run in order: empty, fewer than three characters, digits only. The first failure sets
     * its error on the field, focuses it and returns false. For example, "  ab " trims to "ab",
     * length 2, and fails the second check.
     */
    private boolean validateUser() {
        valueFromUi();
        if (fullName.isEmpty()) {
            editFullName.setError(getResources().getString(R.string.user_name_empty_warn));
            requestFocus(editFullName);
            return false;
        } else if (fullName.length() < 3) {
            editFullName.setError(getResources().getString(R.string.user_name_valid_warn));
            requestFocus(editFullName);
            return false;
        } else if (!isValidChar(fullName)) {
            editFullName.setError(getResources().getString(R.string.user_name_character_warn));
            requestFocus(editFullName);
            return false;
        }

        return true;
    }

    private void valueFromUi() {
        fullName = editFullName.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done_name:
                if (!Utility.isInternetConnectionAvailable(this)) {
                    Utility.noInternetDialogue(EditNameActivity.this);
                } else if (Utility.isNetworkConnectionAvailable(this)) {
                    // An invalid name breaks here and leaves the form visible with its error; a
                    // valid one breaks after the request, so the lines that hide the form run only
                    // when a connectivity check failed.
                    if (!validateUser()) {
                        break;
                    }
                    serverTask("second");
                    // The keyboard is hidden after the request has been started, while the
                    // progress bar is showing.
                    Utility.hideSoftKeyboard(this,v);
                    break;
                } else {
                    Utility.launchSnackBar(editNameCoordinatorLayout, getResources().getString(R.string.no_network_message));
                }
                nameRetry.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.name_retry:
                if (!Utility.isInternetConnectionAvailable(this)) {
                    Utility.noInternetDialogue(EditNameActivity.this);
                    nameRetry.setVisibility(View.VISIBLE);
                    nameLayout.setVisibility(View.INVISIBLE);
                } else if (Utility.isNetworkConnectionAvailable(this)) {
                    // A retry always refetches rather than resubmitting, which also overwrites the
                    // field with the server's name.
                    serverTask("first");
                } else {
                    nameRetry.setVisibility(View.VISIBLE);
                    nameLayout.setVisibility(View.INVISIBLE);
                    Utility.launchSnackBar(editNameLayout, getResources().getString(R.string.no_network_message));
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The inflated menu's add item only gets a different icon; onOptionsItemSelected handles
        // just the home button.
        menu.findItem(R.id.action_add).setIcon(R.drawable.ic_dot);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's navigation arrow reports android.R.id.home, which is routed to back
        // navigation.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utility.hideSoftKeyboard(this, v);
        // Returning false leaves the touch unconsumed, so the layout still handles it after the
        // keyboard is hidden.
        return false;
    }
}
