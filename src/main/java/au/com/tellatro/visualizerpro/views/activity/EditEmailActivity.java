/*
 * Shows the user's email address from the server and lets the user change it. One request builder
 * serves both jobs. A "first" call sends an empty email and simply shows what comes back. Any
 * other call sends the typed address and counts as a success only when the reply echoes it. Every
 * reply is written into the field and into shared preferences. A retry view takes the place of the
 * form whenever loading or connectivity fails, and tapping it repeats the "first" load.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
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
import au.com.tellatro.visualizerpro.model.EditEmailAddressModel;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomEditText;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditEmailActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private CustomEditText editEmailAddress;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private String userEmail;
    private CustomButton emailDone;
    private ProgressBar emailEditProgressBar;
    private RelativeLayout editEmailLayout,emailLayout;
    private CoordinatorLayout editEmailCoordinatorLayout;
    private ApiService apiService;
    private CustomTextView editRetry;

    /**
     * Both conditions must hold: the text is non-empty, and the whole text matches Android's
     * built-in email pattern.
     */
    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //request focus
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * emailUpdate chooses the mode and is read again inside the reply callback, so it must stay
     * unchanged. Any value other than "first", ignoring case, sends userEmail.
     */
    private void serverTask(String emailUpdate){
        emailEditProgressBar.setVisibility(View.VISIBLE);
        Map<String,String> editEmail = new HashMap<>();



        if(emailUpdate.equalsIgnoreCase("first")) {
            editEmail.put("action", "editEmailAddressAndroid");
            editEmail.put("userId", SharedPrefUtils.getUserID(this));
            // An empty email marks a fetch. The code treats the reply's email as the current
            // address.
            editEmail.put("email","");
        }else{
            editEmail.put("action", "editEmailAddressAndroid");
            editEmail.put("userId", SharedPrefUtils.getUserID(this));
            editEmail.put("email",userEmail);
        }

        apiService.getEmailAddress(editEmail).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<EditEmailAddressModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("Error", e.toString());
                // On failure the form is hidden and the retry view shown, so the user can reload.
                emailEditProgressBar.setVisibility(View.INVISIBLE);
                editRetry.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.INVISIBLE);
                Utility.launchSnackBar(editEmailLayout, getResources().getString(R.string.screens_request_failed));
            }

            @Override
            public void onNext(EditEmailAddressModel editEmailAddressModel) {
                // Runs for both modes, so the field and the stored preference always take the
                // server's returned email, even when it differs from what was typed.
                setValue(editEmailAddressModel);
                emailEditProgressBar.setVisibility(View.INVISIBLE);
                emailLayout.setVisibility(View.VISIBLE);
                editRetry.setVisibility(View.INVISIBLE);
                if (!emailUpdate.equalsIgnoreCase("first")) {
                    // reported only once the reply carries the new email (a refused one answers the old)
                    if (userEmail.equalsIgnoreCase(editEmailAddressModel.getEmail())) {
                        Toast.makeText(EditEmailActivity.this, "Your email has been updated", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Utility.launchSnackBar(editEmailLayout, getResources().getString(R.string.screens_request_failed));
                    }
                }
            }
        });
    }

    /**
     * Keeps the saved email in sync with whatever the server last returned.
     */
    private void setValue(EditEmailAddressModel editEmailAddressModel) {
        editEmailAddress.setText(editEmailAddressModel.getEmail());
        SharedPrefUtils.storeUserEmail(getApplicationContext(),editEmailAddressModel.getEmail());
    }

    private void uiInitialize(){
        editEmailAddress = findViewById(R.id.edit_email_add);
        emailDone = findViewById(R.id.btn_done_email);
        emailEditProgressBar = findViewById(R.id.email_edit_progress_bar);
        editEmailLayout = findViewById(R.id.edit_email_layout);
        editEmailCoordinatorLayout = findViewById(R.id.edit_email_coordinator_layout);
        editRetry = findViewById(R.id.edit_retry);
        emailLayout = findViewById(R.id.email_layout);
        editEmailLayout.setOnTouchListener(this);
        emailDone.setOnClickListener(this);
        editRetry.setOnClickListener(this);
    }

    /**
     * Reads the field first, then checks emptiness before the pattern, so each case gets its own
     * error text and focus moves back to the field.
     */
    private boolean validateUser() {
        valueFromUi();
        if (userEmail.isEmpty()) {
            editEmailAddress.setError(getResources().getString(R.string.user_email_empty_warn));
            requestFocus(editEmailAddress);
            return false;
        } else {
            if (!isValidEmail(userEmail)) {
                editEmailAddress.setError(getResources().getString(R.string.user_email_character_warn));
                requestFocus(editEmailAddress);
                return false;
            }
        }
        return true;
    }
    /**
     * Trimming means leading or trailing spaces never reach validation or the server.
     */
    private void valueFromUi(){
        userEmail= editEmailAddress.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_done_email:
                if(Utility.isInternetConnectionAvailable(this)) {
                    if (Utility.isNetworkConnectionAvailable(this)) {
                        if (validateUser()) {

                            // The toast and finish wait for the reply (see serverTask).
                            serverTask("second");
                            // The keyboard is hidden after the request starts, whether or not it
                            // later succeeds.
                            Utility.hideSoftKeyboard(EditEmailActivity.this, v);
                        }
                        // Returning here skips the retry-view switch below, which runs only when a
                        // connectivity check fails.
                        return;
                    } else {
                        Utility.launchSnackBar(editEmailCoordinatorLayout, getResources().getString(R.string.no_network_message));
                    }
                }else {
                    Utility.noInternetDialogue(this);
                }
                // Reached after either connectivity failure on Done. It hides the form and offers
                // retry, even though an email had been loaded.
                editRetry.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.edit_retry:
                if (Utility.isInternetConnectionAvailable(this)) {
                    if(Utility.isNetworkConnectionAvailable(this)){
                        // A retry always reloads rather than resending, so anything typed is
                        // replaced by the reply.
                        serverTask("first");
                    }else {
                        editRetry.setVisibility(View.VISIBLE);
                        emailLayout.setVisibility(View.INVISIBLE);
                        Utility.launchSnackBar(editEmailLayout,getResources().getString(R.string.no_network_message));
                    }
                } else {
                    Utility.noInternetDialogue(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_email);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        setSupportActionBar(toolbar);
        ActivityUtils.adjustToolbarTextWithBackButton(this);
        apiService = ClientApiCall.getClientService();
        // Called with the "please wait" text before the views are set up.
        Utility.ProgressDialog(this,getResources().getString(R.string.please_wait));
        settings = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        // Views must be bound before the load below, because both its callbacks and the failure
        // branches use them.
        uiInitialize();
        // The first load happens only when both checks pass. Otherwise the screen opens with the
        // retry view instead of the form.
        if (Utility.isInternetConnectionAvailable(this)) {
            if (Utility.isNetworkConnectionAvailable(this)) {
                serverTask("first");
            } else {
                editRetry.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.INVISIBLE);
                Utility.launchSnackBar(editEmailLayout, getResources().getString(R.string.no_network_message));
            }
        } else {
            Utility.noInternetDialogue(this);
            editRetry.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_add).setIcon(R.drawable.ic_dot);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Back is run first, and then the keyboard is hidden against the main layout.
            onBackPressed();
            Utility.hideSoftKeyboard(this,editEmailLayout);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utility.hideSoftKeyboard(this,v);
        // Returning false lets the touch continue to the layout's normal handling after the
        // keyboard is hidden.
        return false;
    }
}
