package au.com.tellatro.visualizerpro.views.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.SuccessLogin;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomEditText;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Login screen. It forwards to NavigationActivity when this is not the first launch or a login
 * response is already stored.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /*common widget*/
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;

    /*login widget*/
    private CustomTextView createAccount, forgotPassword;
    private CustomEditText signInUserEmail, signInUserPwd;
    private CustomButton signInButton;
    private RelativeLayout relativeLoginLayout;
    /* api initialization */
    private ApiService apiService;

    /*private string*/
    private String userEmail, userPwd;

    /* login success responder */
    private Observable<SuccessLogin> loginSuccess;
    private Subscription loginSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In both forwarding branches no layout, views, apiService or dialog are set up. Nothing
        // else here may run on those paths.
        if (SharedPrefUtils.isFirstLaunch(this)) {
            /* on first launch show the login screen unless a login response is already stored */
            if (SharedPrefUtils.getUserLoginResponse(this).isEmpty()) {
                setContentView(R.layout.activity_login);
                /* Access the client network */
                apiService = ClientApiCall.getClientService();
                // progressDialog() must run before any click. show and hide both dereference the
                // dialog it creates.
                initializeView();
                progressDialog();

                /*temporary credentials*/
                if (!"release".equalsIgnoreCase("release")) {
                    signInUserEmail.setText("tester@example.com");
                    signInUserPwd.setText("PASSWORD_PLACEHOLDER");
                }


            } else {
                startActivity(new Intent(LoginActivity.this, NavigationActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(LoginActivity.this, NavigationActivity.class));
            finish();
        }

    }

    /*
     * @desc Initialize the view using findViewById
     * */

    private void initializeView() {
        coordinatorLayout = findViewById(R.id.coordinate_login_layout);
        createAccount = findViewById(R.id.btnCreateAccount);
        forgotPassword = findViewById(R.id.btnForgotPassword);
        signInButton = findViewById(R.id.sign_in_button);
        signInUserEmail = findViewById(R.id.sign_in_user_email);
        signInUserPwd = findViewById(R.id.sign_in_user_password);
        relativeLoginLayout = findViewById(R.id.relative_login_layout);
        /* Listener set to button */
        signInButton.setOnClickListener(this);
        createAccount.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);

        relativeLoginLayout.setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Create-account finishes this screen, while forgot-password keeps it on the back
            // stack to return to.
            case R.id.btnCreateAccount:


                /* navigate to create account activity */
                Intent createAccount = new Intent();
                createAccount.setClass(LoginActivity.this, CreateAccountActivity.class);
                startActivity(createAccount);
                finish();

                break;
            case R.id.btnForgotPassword:


                startActivity(new Intent(this,ForgotPasswordActivity.class));

                break;
            case R.id.sign_in_button: {

                /* check for internet connection */
                if (!Utility.isInternetConnectionAvailable(this)) {
                    if (!isFinishing()) {
                        /* show no connection dialogue */
                        Utility.noInternetDialogue(this);
                    }
                    /* Stop the progress dialogue */
                    hideProgressDialog();
                    return;
                }
                /* check for network connection */
                if (!Utility.isNetworkConnectionAvailable(this)) {
                    /* Stop the progress dialogue */
                    hideProgressDialog();
                    /* if network is not available show snack bar */
                    Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.no_network_message));
                    return;
                }

                /* validate user form data */
                if (!validateUser()) {
                    return;
                }
                loginUser();

                Utility.hideSoftKeyboard(this, view);
            }
            break;
        }
    }

    /**
     * Method to validate user form field
     */
    private boolean validateUser() {
        /* hold user input data */
        userEmail = signInUserEmail.getText().toString().trim();
        userPwd = signInUserPwd.getText().toString().trim();
        View focusView;

        // Checks run in order. The first failure sets its error, focuses that field and stops.
        if (userEmail.isEmpty() || !isValidEmail(userEmail)) {
            signInUserEmail.setError(getResources().getString(R.string.user_email_character_warn));
            focusView = signInUserEmail;
            requestFocus(focusView);
            return false;
        } else if (userPwd.isEmpty()) {
            signInUserPwd.setError(getResources().getString(R.string.sign_in_password_warn));
            focusView = signInUserPwd;
            requestFocus(focusView);
            return false;
        } else if (userPwd.length() < 6) {
            signInUserPwd.setError(getResources().getString(R.string.sign_in_password_character_warn));
            focusView = signInUserPwd;
            requestFocus(focusView);
            return false;
        }
        return true;
    }

    /**
     * Method to validate email address
     */
    private boolean isValidEmail(String email) {
        // Patterns.EMAIL_ADDRESS must match the whole string, not just part of it.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * @desc API call for user login
     */
    private void loginUser() {
        /* to show loading bar to wait for user response */
        showProgressDialog();
        /* Store data in HashMap */
        HashMap<String, String> loginRequest = new HashMap<>();
        loginRequest.put("action", "loginProcessAndroid");
        loginRequest.put("email", userEmail);
        loginRequest.put("password", userPwd);


        /* API call */
        loginSuccess = apiService.getLoginResponse(loginRequest);


        // The login request runs on a new thread. Results are delivered on the main thread because
        // onNext updates the UI.
        loginSubscription = loginSuccess.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SuccessLogin>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // Hiding the dialog keeps the form usable for another try.
                Log.d("Error", e.toString());

                /* stop loading bar so the screen stays usable */
                hideProgressDialog();
                Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.screens_request_failed));

            }

            @Override
            public void onNext(SuccessLogin successLogin) {
                /* stop loading bar to wait for user response */
                hideProgressDialog();

                // parseInt throws on a non-numeric id. Only 2464 and 8947 are handled; any other
                // id just leaves the dialog hidden.
                switch (Integer.parseInt(successLogin.getMessageId())) {
                    case 2464:
                        /* save to shared preferences */

                        /* save user account type value locally */
                        SharedPrefUtils.storeUerType(LoginActivity.this, successLogin.getUserType());

                       /* save user id to shared preferences */
                        SharedPrefUtils.storeUserID(LoginActivity.this, successLogin.getUserId());

                       /* save user full name to shared preferences */
                        SharedPrefUtils.storeUserFullName(LoginActivity.this,successLogin.getFullName());

                        /* save user email to shared preferences */
                        SharedPrefUtils.storeUserEmail(LoginActivity.this,successLogin.getEmail());

                        /* store user profile image path in shared preferences */
                        SharedPrefUtils.storeProfileImagePath(LoginActivity.this,successLogin.getAvatar());

                       /* convert responded to json against pojo class using GSON */
                        String responseData = new Gson().toJson(successLogin);
                        // Storing the whole response as JSON gives a non-empty login response,
                        // which makes onCreate forward straight to navigation on later launches.
                        SharedPrefUtils.storeUserLoginResponse(LoginActivity.this, responseData);
                        /* redirect navigation screen */
                        Intent loginIntent = new Intent(LoginActivity.this, NavigationActivity.class);
                        startActivity(loginIntent);
                        // finish() removes login from the back stack, so back from navigation does
                        // not return here.
                        finish();

                        break;
                    case 8947:
                        /* show the server message in a snack bar */
                        Utility.launchSnackBar(coordinatorLayout, successLogin.getMessage());
                        break;
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // a login still in flight must not reach this screen or its dialog once it is gone
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
            hideProgressDialog();
        }
        super.onDestroy();
    }

    /**
     * Method to change input field focus of Android
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // The keyboard is forced visible only when the field actually took focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * This method defines what to do if the touch event occurs for any view by which onTouch() method is invoked.
     * This method returns a boolean value after the occurrence of any touch event,i.e true if the consumed otherwise false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /* hide keyboard */
        Utility.hideSoftKeyboard(this, v);
        // Returning false does not consume the touch, so views under the layout still receive it.
        return false;
    }

    /**
     * Method for Progress dialog
     */
    private void progressDialog() {
        this.progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * Method to show Status progress dialog
     */
    public void showProgressDialog() {
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    /***
     * Method to stop Progress dialog
     */
    public void hideProgressDialog() {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * @param mediaPath path of media to be download from server
     * @desc Method to download profile picture of user
     */

    private void downloadProfileImage(String mediaPath) {

        showProgressDialog();
        Observable<ResponseBody> profileImageCall = null;

            profileImageCall = apiService.getImage("https:///www.media-host.example/MediaAPI/media/"+mediaPath);



        profileImageCall.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {


            }

            @Override
            public void onNext(ResponseBody profileImage) {

                hideProgressDialog();
            }
        });
    }

    private boolean saveProfileImage(ResponseBody body) {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = body.byteStream();
            os = new FileOutputStream(getExternalFilesDir(null) + File.separator + "profile.jpg");
            int data = is.read();
            while (data != -1) {
                os.write(data);
                data = is.read();
            }
        } catch (IOException e) {

            try {

                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ioe) {

            }
            return false;
        } finally {
            try {

                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ioe) {

            }
        }
        return true;
    }

}
