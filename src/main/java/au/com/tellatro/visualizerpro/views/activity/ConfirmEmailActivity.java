/*
 * Keeps a newly registered user on a waiting screen until the server reports their email as
 * confirmed, then completes sign-up and logs them in. While the screen is started, a Handler polls
 * the confirmation endpoint every five seconds. A confirmed reply stops the polling. It then opens
 * the payment screen for paid levels, or registers a free user at once. The payment result returns
 * through onActivityResult, which registers the user with the card and invoice details added. Both
 * registration paths read the user's details from the "register" preferences and send a multipart
 * request. On success they log in with the email and password from the launching Intent, then open
 * the navigation screen. The resend button is locked for thirty seconds after the screen opens and
 * after each resend.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.SuccessLogin;
import au.com.tellatro.visualizerpro.model.SuccessRegistration;
import au.com.tellatro.visualizerpro.utils.Constants;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConfirmEmailActivity extends AppCompatActivity {

    @BindView(R.id.btnResendEmail)
    Button btnResendEmail;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Set from the launching Intent and used for polling, resending and the final login. The
     * registration paths read their own email from preferences instead.
     */
    private String email;
    /**
     * Taken only from the Intent. It is sent both in registration and in login, because the
     * preferences read during registration supply no password.
     */
    private String password;
    /**
     * Chooses the branch after confirmation. The text "Give it a Go (FREE)", compared ignoring
     * case, registers at once; any other value goes through payment.
     */
    private String userLevel;
    private RelativeLayout rootLayout;
    private ApiService apiService;
    /**
     * The string "empty" means no picture was chosen; any other value is treated as a file path to
     * upload. onActivityResult overwrites it from preferences.
     */
    private String imagePath = "empty";
    private boolean isFromPayment = false;
    private boolean fromRegistration;
    /**
     * Becomes true once the server confirms and stays true, so a later onStart does not schedule
     * polling again, for example on return from the payment screen.
     */
    private boolean emailConfirmed;
    /**
     * Recreated on every onStart together with handler. onStop removes its pending post, so
     * polling pauses while the screen is stopped.
     */
    private Runnable runnable;
    private Handler handler;
    /**
     * Holds the latest request sent through the confirmation endpoint. Polling and resending share
     * it, and each call replaces it.
     */
    private Observable<ResponseBody> emailConfirmation;
    private Observable<SuccessRegistration> registrationObservable;
    private String transactionID;
    private String authorisationCode;
    private String cardNumber;
    private String cardHolderName;
    private String cardExpiryMonth;
    private String cardExpiryYear;
    private String totalAmount;
    private String invoiceNumber;
    private String invoiceRefCode;
    private String currencyCode;
    /**
     * Lockout for the resend button. With TIME_TO_REDUCE the timer ticks about once a second over
     * 30000 ms; each tick re-disables the button, and the finish enables it.
     */
    private static long TIME_TO_HOLD = 30000;    // 30 seconds
    private static long TIME_TO_REDUCE = 1000;   // 1 second
    /**
     * The disabled button is drawn at one tenth opacity, the enabled one at full opacity.
     */
    private static float BTN_DISABLED_ALPHA = 0.1f;
    private static float BTN_ENABLED_ALPHA = 1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_email);
        rootLayout = findViewById(R.id.rootLayout);

        // Must come after setContentView so that ButterKnife can find btnResendEmail and
        // progressBar, which the lockout timer and the resend call use.
        ButterKnife.bind(this);
        // Every request on this screen goes through this service.
        apiService = ClientApiCall.getClientService();

        getIntentData();


    }

    @Override
    protected void onStop() {
        // onStart always runs before onStop, so handler is set here. Removing the callback cancels
        // the next scheduled poll, but not a request that is already in flight.
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    protected void onStart() {

        handler = new Handler();
        // poll the server every 5 seconds until the email is confirmed
        runnable = new Runnable() {
            @Override
            public void run() {
                // Re-posting first keeps a poll running every 5000 ms. Because each run schedules
                // the next, only removeCallbacks(runnable) ends the chain.
                handler.postDelayed(this, 5000);
                checkIfEmailConfirmed(email);
            }
        };


        // The first poll runs 5 s after the screen starts.
        if (!emailConfirmed) {
            handler.postDelayed(runnable, 5000);
        }

        super.onStart();
    }

    /**
     * Reads the extras set by the launching screen, then starts the first 30 s resend lockout. If
     * the Intent is null, the fields stay null.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            email = intent.getStringExtra("email");
            password = intent.getStringExtra("password");
            userLevel = intent.getStringExtra("userLevel");
            fromRegistration = intent.getBooleanExtra("fromRegistration", false);
        }
        new CountDownTimer(TIME_TO_HOLD, TIME_TO_REDUCE) {
            public void onTick(long millisUntilFinished) {
                disableButton();
            }

            public void onFinish() {
                enableButton();
            }
        }.start();
    }

    /**
     * Cancel goes back. Resend asks the server to send the confirmation email again.
     */
    @OnClick({R.id.btnCancel, R.id.btnResendEmail})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                onBackPressed();
                break;
            case R.id.btnResendEmail:
                resendEmail(email);
                break;
        }
    }

    /**
     * Runs one poll: it posts action "checkConfirmation" with the email. It acts only on a JSON
     * reply whose status is "1". Any other status, a network error or a body that cannot be parsed
     * leaves polling running for the next tick.
     */
    private void checkIfEmailConfirmed(String email) {
        Map<String, String> data = new HashMap<>();
        data.put("action", "checkConfirmation");
        data.put("email", email);

        emailConfirmation = apiService.checkIfEmailConfirmed(data);
        emailConfirmation.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // string() consumes the response body, so the body can be read only
                            // once.
                            JSONObject response = new JSONObject(responseBody.string());
                            String statusCode = response.getString("status");
                            String message = response.getString("message");
                            if (statusCode.equalsIgnoreCase("1")) {
                                // email verified: polling ends here and onStart does not restart it
                                emailConfirmed = true;
                                // Paid levels must pay before registering. The free level
                                // registers straight away.
                                if (!userLevel.equalsIgnoreCase("Give it a Go (FREE)")) {
                                    Intent intent = new Intent(ConfirmEmailActivity.this, PaymentActivity.class);
                                    intent.putExtra("package", userLevel);
                                    intent.putExtra("fromRegistration", true);
                                    // The result comes back in onActivityResult under
                                    // REQUEST_CODE_PAYMENT.
                                    startActivityForResult(intent, Constants.REQUEST_CODE_PAYMENT);
                                    // Cancels the next poll that is already scheduled, so no
                                    // further checks run after confirmation.
                                    handler.removeCallbacks(runnable);
                                } else {
                                    handler.removeCallbacks(runnable);
                                    signUpFreeUser();
                                }
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Restarts the 30 s lockout, then calls the same endpoint as polling. The request differs from
     * a poll only in its action value, "sendConfirmation".
     */
    private void resendEmail(String email) {
        new CountDownTimer(TIME_TO_HOLD, TIME_TO_REDUCE) {
            public void onTick(long millisUntilFinished) {
                disableButton();
            }

            public void onFinish() {
                enableButton();
            }
        }.start();

        // Every callback below hides the progress bar again, whether the request succeeds,
        // completes or fails.
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> data = new HashMap<>();
        data.put("action", "sendConfirmation");
        data.put("email", email);

        emailConfirmation = apiService.checkIfEmailConfirmed(data);
        emailConfirmation.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject response = new JSONObject(responseBody.string());
                            String message = response.getString("message");
                            // Shows the server's own message, whatever its status.
                            Toast.makeText(ConfirmEmailActivity.this, message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void disableButton() {
        btnResendEmail.setEnabled(false);
        btnResendEmail.setAlpha(BTN_DISABLED_ALPHA);
    }

    private void enableButton() {
        btnResendEmail.setAlpha(BTN_ENABLED_ALPHA);
        btnResendEmail.setEnabled(true);
    }

    /**
     * Completes a paid sign-up. It runs for REQUEST_CODE_PAYMENT whenever data comes back;
     * resultCode is not checked. It combines the card and invoice extras from the payment screen
     * with the user details saved under "register" and sends them as one multipart registration.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == Constants.REQUEST_CODE_PAYMENT) {
            if (data != null) {
                isFromPayment = true;
                Bundle bundle = data.getExtras();
                transactionID = bundle.getString("transactionID");
                authorisationCode = bundle.getString("authorisationCode");
                cardNumber = bundle.getString("cardNumber");
                cardHolderName = bundle.getString("cardHolderName");

                cardExpiryMonth = bundle.getString("cardExpiryMonth");
                cardExpiryYear = bundle.getString("cardExpiryYear");
                totalAmount = bundle.getString("totalAmount");
                invoiceNumber = bundle.getString("invoiceNumber");
                invoiceRefCode = bundle.getString("invoiceRefCode");
                currencyCode = bundle.getString("currencyCode");

                SharedPreferences sharedPreferences = getSharedPreferences("register", Context.MODE_PRIVATE);
                // These locals shadow the email and userLevel fields. Registration therefore sends
                // the stored values, while the later login uses the email field from the Intent.
                String fullName = sharedPreferences.getString("fullName", "");
                String email = sharedPreferences.getString("email", "");
                String phone = sharedPreferences.getString("phone", "");
                String userLevel = sharedPreferences.getString("userLevel", "");
                // Defaults to "empty" when no picture was stored, which skips the image upload.
                imagePath = sharedPreferences.getString("image", "empty");


                RequestBody txtTransactionID = createPartFromString(transactionID);
                RequestBody txtAuthorisationCode = createPartFromString(authorisationCode);
                RequestBody txtCardNumber = createPartFromString(cardNumber);
                RequestBody txtCardName = createPartFromString(cardHolderName);
                RequestBody txtCardExpiryMonth = createPartFromString(cardExpiryMonth);
                RequestBody txtCardExpiryYear = createPartFromString(cardExpiryYear);
                RequestBody txtTotalAmount = createPartFromString(totalAmount);
                RequestBody txtInvoiceNumber = createPartFromString(invoiceNumber);
                RequestBody txtInvoiceReference = createPartFromString(invoiceRefCode);
                RequestBody txtCurrencyCode = createPartFromString(currencyCode);


                RequestBody body = null;
                // deviceID and avatar are always sent as empty text parts.
                RequestBody deviceID = createPartFromString("");
                RequestBody avatarName = createPartFromString("");

                if (!imagePath.equalsIgnoreCase("empty")) {
                    Bitmap bitmap = Utility.resizedBitmap(imagePath, 600, 700);
                    // Rotates the resized bitmap to match the photo's EXIF orientation before
                    // writing it to a file for upload.
                    Bitmap orintedBitmap = adjustImageOrientation(bitmap, imagePath);

                    File imageFile = new File(String.valueOf(Utility.createFileFromResizedBitmap(orintedBitmap)));

                    body = RequestBody.create(
                            MediaType.parse("image/*"),
                            imageFile);
                }

                RequestBody action = createPartFromString("signUpProcessAndroids");
                RequestBody fullNameFile = createPartFromString(fullName);
                RequestBody emailFile = createPartFromString(email);
                RequestBody passwordFile = createPartFromString(password);
                RequestBody phoneFile = createPartFromString(phone);
                RequestBody signUpType = createPartFromString(userLevel);

                // The keys are the server's form field names and differ from the extra names; for
                // example, cardExpiryMonth is sent as ddlCardExpiryMonth.
                Map<String, RequestBody> fields = new HashMap<>();
                fields.put("action", action);
                fields.put("fullName", fullNameFile);
                fields.put("email", emailFile);
                fields.put("password", passwordFile);
                fields.put("phone", phoneFile);
                fields.put("signupType", signUpType);
                fields.put("deviceID", deviceID);
                fields.put("avatar", avatarName);
                fields.put("txtTransactionID", txtTransactionID);
                fields.put("txtCardNumber", txtCardNumber);
                fields.put("txtCardName", txtCardName);
                fields.put("ddlCardExpiryMonth", txtCardExpiryMonth);
                fields.put("ddlCardExpiryYear", txtCardExpiryYear);
                fields.put("txtTotalAmount", txtTotalAmount);
                fields.put("txtAuthorisationCode", txtAuthorisationCode);
                fields.put("txtInvoiceNumber", txtInvoiceNumber);
                fields.put("txtInvoiceReference", txtInvoiceReference);
                fields.put("txtCurrencyCode", txtCurrencyCode);


                // Chooses the overload by whether a picture exists, so the file part is passed
                // only when body is non-null.
                registrationObservable = imagePath.equalsIgnoreCase("empty")
                        ? apiService.registrationResponse(fields)
                        : apiService.registrationResponse(fields, body);

                registrationObservable.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SuccessRegistration>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("Error", e.toString());
                                Utility.hideProgressDialog();
                                Utility.launchSnackBar(rootLayout, getResources().getString(R.string.screens_request_failed));
                            }

                            @Override
                            public void onNext(SuccessRegistration registration) {
                                // messageId arrives as text. 2464 leads to login, 9801 shows the
                                // server's message, and any other id does nothing.
                                int messageId = Integer.parseInt(registration.getMessageId());

                                switch (messageId) {
                                    case 2464:
                                        launchNavigationActivity();
                                        break;
                                    case 9801:
                                        Utility.launchSnackBar(rootLayout, registration.getMessage());
                                        break;
                                }

                            }
                        });
            }
        }


    }

    /**
     * Sends the same registration as onActivityResult without the payment fields. It is called
     * straight from the confirmation reply for the free level.
     */
    private void signUpFreeUser() {
        SharedPreferences sharedPreferences = getSharedPreferences("register", Context.MODE_PRIVATE);
        String fullName = sharedPreferences.getString("fullName", "");
        String email = sharedPreferences.getString("email", "");
        String phone = sharedPreferences.getString("phone", "");
        String userLevel = sharedPreferences.getString("userLevel", "");
        String image = sharedPreferences.getString("image", "empty");

        RequestBody body = null;
        RequestBody deviceID = createPartFromString("");
        RequestBody avatarName = createPartFromString("");

        if (!image.equalsIgnoreCase("empty")) {
            Bitmap bitmap = Utility.resizedBitmap(image, 600, 700);
            Bitmap orintedBitmap = adjustImageOrientation(bitmap, image);

            File imageFile = new File(String.valueOf(Utility.createFileFromResizedBitmap(orintedBitmap)));

            body = RequestBody.create(
                    MediaType.parse("image/*"),
                    imageFile);
        }

        RequestBody action = createPartFromString("signUpProcessAndroids");
        RequestBody fullNameFile = createPartFromString(fullName);
        RequestBody emailFile = createPartFromString(email);
        RequestBody passwordFile = createPartFromString(password);
        RequestBody phoneFile = createPartFromString(phone);
        RequestBody signUpType = createPartFromString(userLevel);


        Map<String, RequestBody> data = new HashMap<>();
        data.put("action", action);
        data.put("fullName", fullNameFile);
        data.put("email", emailFile);
        data.put("password", passwordFile);
        data.put("phone", phoneFile);
        data.put("signupType", signUpType);
        data.put("deviceID", deviceID);
        data.put("avatar", avatarName);

        // As in the paid path, the file part is passed only when a picture path was stored.
        registrationObservable = image.equalsIgnoreCase("empty")
                ? apiService.registrationResponse(data)
                : apiService.registrationResponse(data, body);

        registrationObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SuccessRegistration>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("Error", e.toString());
                        Utility.hideProgressDialog();
                        Utility.launchSnackBar(rootLayout, getResources().getString(R.string.screens_request_failed));
                    }

                    @Override
                    public void onNext(SuccessRegistration registration) {
                        // Handles the same ids as the paid path: 9801 shows the message, 2464 logs
                        // in, and other ids are ignored.
                        int messageId = Integer.parseInt(registration.getMessageId());

                        switch (messageId) {
                            case 9801:
                                Utility.launchSnackBar(rootLayout, registration.getMessage());
                                break;
                            case 2464:
                                launchNavigationActivity();
                                break;
                        }

                    }
                });
    }

    /**
     * Copies the response stream one byte at a time into profile.jpg, replacing any earlier file.
     * Returns true once the stream is fully copied. An IOException while copying or closing gives
     * false, and because the finally block can return, a close failure overrides an earlier true.
     */
    private boolean saveProfileImage(ResponseBody responseBody) {

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = responseBody.byteStream();
            // Builds the path under the app's external files directory. getExternalFilesDir is
            // given no subtype.
            String path = getExternalFilesDir(null) + File.separator + "profile.jpg";
            outputStream = new FileOutputStream(path);

            int read;
            while ((read = inputStream.read()) != -1) {
                outputStream.write(read);
            }

            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Shows the progress dialog and fetches the named avatar. Only when saving succeeds does it
     * hide the dialog and open the navigation screen.
     */
    private void downloadProfileImage(String avatar) {
        Utility.showProgressDialog();
        // The avatar name is appended to a fixed base path on the image host.
        Observable<ResponseBody> image = apiService.getImage("https:///www.image-host.example/VisualizerAPI/visualisation/" + avatar);
        image.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {

                        if (saveProfileImage(responseBody)) {
                            Utility.hideProgressDialog();

                            Intent intent = new Intent(ConfirmEmailActivity.this, NavigationActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * Wraps text as a multipart/form-data part; for example, "abc" becomes a part whose body is
     * those three bytes.
     */
    @NonNull
    private RequestBody createPartFromString(String partContent) {
        return RequestBody.create(
                MediaType.parse("multipart/form-data"), partContent);
    }

    /**
     * Reads the EXIF orientation from the file at location and rotates the already decoded bitmap
     * to match.
     */
    private Bitmap adjustImageOrientation(Bitmap bitmap, String location) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(location);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            int rotate = 0;

            // Only the three plain rotations are handled. Undefined, normal and mirrored
            // orientations leave rotate at 0 and the bitmap unrotated.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

            if (rotate != 0) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                // Setting pre rotate
                Matrix mtx = new Matrix();
                mtx.preRotate(rotate);

                // Rotating Bitmap
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);

            }
        } catch (IOException e) {

            // If the EXIF data cannot be read, the method returns null rather than the input
            // bitmap.
            return null;
        }

        // Every successful path returns a mutable ARGB_8888 copy, whether or not the bitmap was
        // rotated.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }


    /**
     * Logs in with the email and password from the Intent. On success it saves the user's details
     * and opens the navigation screen.
     */
    private void launchNavigationActivity() {
        Utility.showProgressDialog();
        Map<String, String> data = new HashMap<>();
        data.put("action", "loginProcessAndroid");
        data.put("email", email);
        data.put("password", password);

        Observable<SuccessLogin> loginResponse = apiService.getLoginResponse(data);
        loginResponse.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SuccessLogin>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("Error", e.toString());
                        Utility.hideProgressDialog();
                        Utility.launchSnackBar(rootLayout, getResources().getString(R.string.screens_request_failed));
                    }

                    @Override
                    public void onNext(SuccessLogin successLogin) {
                        Utility.hideProgressDialog();
                        // The id is sent as text and parsed here. 2464 stores the session and
                        // navigates; 8947 shows the server's message.
                        int messageId = Integer.parseInt(successLogin.getMessageId());
                        switch (messageId) {
                            case 2464:
                                // store user data in sharedPref
                                // only a login that went through counts; the launch screen forwards from now on
                                SharedPrefUtils.setFirstLaunch(getApplicationContext(), false);
                                // The individual values are stored first, so the screens that
                                // follow can read them without parsing the whole response.
                                SharedPrefUtils.storeUerType(ConfirmEmailActivity.this, successLogin.getUserType());
                                SharedPrefUtils.storeUserID(ConfirmEmailActivity.this, successLogin.getUserId());
                                SharedPrefUtils.storeUserFullName(ConfirmEmailActivity.this, successLogin.getFullName());
                                SharedPrefUtils.storeUserEmail(ConfirmEmailActivity.this, successLogin.getEmail());
                                SharedPrefUtils.storeProfileImagePath(ConfirmEmailActivity.this, successLogin.getAvatar());
                                Gson gson = new Gson();
                                // The whole login response is also kept as one JSON string.
                                String userResponse = gson.toJson(successLogin);
                                SharedPrefUtils.storeUserLoginResponse(ConfirmEmailActivity.this, userResponse);

                                Intent intent = new Intent(ConfirmEmailActivity.this, NavigationActivity.class);
                                startActivity(intent);
                                // finish removes this screen, so Back from the navigation screen
                                // does not return here.
                                finish();
                                break;
                            case 8947:
                                Utility.launchSnackBar(rootLayout, successLogin.getMessage());
                                break;
                        }
                    }
                });
    }
}
