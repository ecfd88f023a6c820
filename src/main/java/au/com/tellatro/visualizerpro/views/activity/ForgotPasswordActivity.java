/*
 * Lets a user ask for a password reset by email, checking the connection and the address before
 * any request is sent. onCreate sets up the toolbar and the API service, and initializeView wires
 * the submit button and a touch listener on the form. A click runs the checks in order: no
 * internet opens a dialog, no network shows a snack bar, and a bad address marks the field; only
 * then is the keyboard hidden and sendResetRequest called. The request runs off the UI thread, and
 * its outcome closes the wait dialog and shows a snack bar. validateEmail stores the address in
 * userEmail, so it must run before sendResetRequest.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.SuccessModel;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomEditText;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks for the account's email and has the server mail a password reset link to it. The server's
 * answer is shown in a snack bar.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private CoordinatorLayout coordinatorLayout;
    private LinearLayout forgotPasswordLayout;
    private CustomEditText forgotPasswordEmail;
    private CustomButton forgotPasswordButton;
    /**
     * Set once in onCreate; a click before onCreate finishes would find it null.
     */
    private ApiService apiService;
    /**
     * Written only by validateEmail, trimmed, and read by sendResetRequest as the "email" value.
     */
    private String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        setSupportActionBar(toolbar);
        ActivityUtils.adjustToolbarTextWithBackButton(this);
        getSupportActionBar().setTitle(getResources().getString(R.string.forgot_pwd_title));
        // Must be assigned before initializeView wires the button, since onClick ends in a call on
        // this service.
        apiService = ClientApiCall.getClientService();
        initializeView();
    }

    private void initializeView() {
        coordinatorLayout = findViewById(R.id.coordinate_forgot_password_layout);
        forgotPasswordLayout = findViewById(R.id.linear_forgot_password_layout);
        forgotPasswordEmail = findViewById(R.id.forgot_password_email);
        forgotPasswordButton = findViewById(R.id.btn_forgot_password_submit);
        forgotPasswordButton.setOnClickListener(this);
        // Touching the form's background hides the keyboard (see onTouch).
        forgotPasswordLayout.setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_forgot_password_submit:
                // The checks return early, so at most one message appears per click, and nothing
                // is sent while any check fails.
                if (!Utility.isInternetConnectionAvailable(this)) {
                    Utility.noInternetDialogue(this);
                    return;
                }
                if (!Utility.isNetworkConnectionAvailable(this)) {
                    Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.no_network_message));
                    return;
                }
                if (!validateEmail()) {
                    return;
                }
                // The keyboard is hidden only once the input passed, so after a bad address it
                // stays open for the fix.
                Utility.hideSoftKeyboard(this, view);
                sendResetRequest();
                break;
        }
    }

    /**
     * Same check as the login screen: a non-empty, well-formed address.
     */
    private boolean validateEmail() {
        userEmail = forgotPasswordEmail.getText().toString().trim();
        if (userEmail.isEmpty() || !isValidEmail(userEmail)) {
            forgotPasswordEmail.setError(getResources().getString(R.string.user_email_character_warn));
            // Moves focus to the bad field and, through requestFocus, keeps the keyboard up for
            // correction.
            requestFocus(forgotPasswordEmail);
            return false;
        }
        return true;
    }

    private boolean isValidEmail(String email) {
        // Matches the whole string against Android's EMAIL_ADDRESS pattern; a partial match does
        // not count.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void sendResetRequest() {
        // The dialog is built and shown before the call, and each of onNext and onError hides it,
        // so it does not outlive the request.
        Utility.ProgressDialog(this, getResources().getString(R.string.please_wait));
        Utility.showProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("action", "forgotPasswordAndroid");
        map.put("email", userEmail);
        // subscribeOn puts the network call on a new thread; observeOn brings the callbacks back
        // to the main thread, where the dialog and snack bar may be touched.
        apiService.getForgotPasswordResponse(map).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SuccessModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("Error", e.toString());
                Utility.hideProgressDialog();
                Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.screens_request_failed));
            }

            @Override
            public void onNext(SuccessModel successModel) {
                Utility.hideProgressDialog();
                // Known email (2421) and unknown email (8947) both carry a message to show.
                if (successModel.getMessage() != null) {
                    Utility.launchSnackBar(coordinatorLayout, successModel.getMessage());
                }
            }
        });
    }

    private void requestFocus(View view) {
        // The soft input mode is changed only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utility.hideSoftKeyboard(this, v);
        // Returning false leaves the touch unconsumed, so the layout's normal handling still runs.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's back arrow; finish() closes the screen, and super
        // still gets the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
