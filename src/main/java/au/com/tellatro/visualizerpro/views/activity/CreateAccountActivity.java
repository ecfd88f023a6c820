/*
 * Drives account sign-up: it collects name, email, password, phone, a membership level and an
 * optional profile photo, validates them, and talks to the backend through RxJava observables from
 * ApiService. A sign-up tap runs validateUser and then registrationServerTask, which asks the
 * server to send a confirmation email. Depending on the returned status, it opens the
 * email-confirmation screen, registers at once for the free level, or opens PaymentActivity, whose
 * result comes back through onActivityResult and calls userRegister. A registration answered with
 * message id 2464 leads to launchNavigationActivity, which logs in with the same credentials,
 * stores the session in shared preferences and opens NavigationActivity. The photo comes from the
 * camera or gallery, is downsampled and rotated by its EXIF orientation for display, and its path
 * is kept in mediaPath, where the string "empty" means no photo.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import au.com.tellatro.visualizerpro.BuildConfig;
import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.SuccessLogin;
import au.com.tellatro.visualizerpro.model.SuccessRegistration;
import au.com.tellatro.visualizerpro.utils.Constants;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomEditText;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;
import au.com.tellatro.visualizerpro.views.adapter.ChooseLevelAdapter;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registers itself as click listener for the buttons, touch listener for the form background and
 * selection listener for the level spinner, so the callbacks below dispatch on view ids.
 */
public class CreateAccountActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener {
    private CircleImageView userRegisImage;
    private CustomEditText userRegisName, userRegisEmail, userRegisPwd, userRegisConfirmPwd, userRegisPhone;
    private CustomButton regisSignUpButton;
    private LinearLayout linearRegistrationLayout, customSpinnerLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * mediaPath holds the chosen image's file path, or the marker "empty" when none is chosen;
     * userRegister tests for that exact string. mCurrentPhotoPath is set by createImageFile before
     * the camera starts and read back when the camera result arrives.
     */
    private String userName, userEmail, userPwd, userConfirmPwd, userPhone, mediaPath, mCurrentPhotoPath;
    private Uri selectedImage;
    private CustomTextView signIn, addPhoto;
    private Spinner userRegisLevelSpinner;
    /**
     * Spinner entries; index 0 is a placeholder that onItemSelected turns into an empty userLevel,
     * and the other three strings are matched verbatim elsewhere to pick the package, the payment
     * step and the signup type.
     */
    private String[] level = {"Choose Level", "Give it a Go (FREE)", "Change My Life", "Total Success"};
    private CustomTextView chooseLevel;
    private String userChoice;
    private ApiService apiService;
    private Observable<ResponseBody> confirmObservable;
    private String userLevel, selectedPackage;
    private boolean fromRegistration;
    private Observable<SuccessRegistration> registrationObservable;
    private RequestBody requestImage;
    /**
     * Filled only from PaymentActivity's result extras; while transactionID or authorisationCode
     * stays null, userRegister sends a free signup without payment fields.
     */
    private String transactionID, authorisationCode, cardNumber, cardHolderName, cardExpiryMonth, cardExpiryYear, totalAmount, invoiceNumber, invoiceRefCode, currencyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        apiService = ClientApiCall.getClientService();
        // Hands the please-wait text to Utility's progress dialog before any of the requests below
        // call showProgressDialog.
        Utility.ProgressDialog(CreateAccountActivity.this, getResources().getString(R.string.please_wait));
        uiInitialization();
        // Starts with no photo; the "empty" marker is checked before an image is resized or
        // uploaded.
        mediaPath = "empty";
        if (BuildConfig.BUILD_TYPE.equalsIgnoreCase("release")) {
            /**
             * do nothing
             */
        } else {
            // Development Code Starts
            Toast.makeText(CreateAccountActivity.this, "debug", Toast.LENGTH_SHORT).show();
            // Non-release builds prefill every text field with sample values so the form passes
            // the text checks without typing; the spinner stays on the placeholder, so a level
            // must still be picked.
            userRegisName.setText("a a ");
            userRegisEmail.setText("tester@mail.example");
            userRegisPwd.setText("aaaaaa");
            userRegisConfirmPwd.setText("aaaaaa");
            userRegisPhone.setText("1234567890");
            userRegisLevelSpinner.setSelection(0);
            //Development Ends Here
        }
    }


    /**
     * Binds the views, attaches a MyTextWatcher to each of the five text fields, and keeps the
     * level spinner disabled until checkUserInput enables it.
     */
    private void uiInitialization() {
        coordinatorLayout = findViewById(R.id.coordinate_registration_layout);
        linearRegistrationLayout = findViewById(R.id.linear_registration_layout);
        userRegisImage = findViewById(R.id.user_registration_image);
        userRegisName = findViewById(R.id.user_registration_name);
        userRegisEmail = findViewById(R.id.user_registration_email);
        userRegisPwd = findViewById(R.id.user_registration_password);
        userRegisConfirmPwd = findViewById(R.id.user_registration_confirm_password);
        userRegisPhone = findViewById(R.id.user_registration_phone);
        signIn = findViewById(R.id.registration_sign_in_text);
        regisSignUpButton = findViewById(R.id.btnSignUp);
        addPhoto = findViewById(R.id.add_photo);
        userRegisLevelSpinner = findViewById(R.id.user_registration_choose_level_spinner);
        //Initializing Input Fields for Text Watcher
        userRegisName.addTextChangedListener(new MyTextWatcher(userRegisName));
        userRegisEmail.addTextChangedListener(new MyTextWatcher(userRegisEmail));
        userRegisPwd.addTextChangedListener(new MyTextWatcher(userRegisPwd));
        userRegisConfirmPwd.addTextChangedListener(new MyTextWatcher(userRegisConfirmPwd));
        userRegisPhone.addTextChangedListener(new MyTextWatcher(userRegisPhone));
        // The spinner starts disabled; only text edits, through checkUserInput, can enable it.
        userRegisLevelSpinner.setEnabled(false);
        //Set Listener on Views
        regisSignUpButton.setOnClickListener(this);
        signIn.setOnClickListener(this);
        addPhoto.setOnClickListener(this);
        linearRegistrationLayout.setOnTouchListener(this);
        userRegisLevelSpinner.setOnItemSelectedListener(this);
        //Set Adapter
        ChooseLevelAdapter chooseLevelAdapter = new ChooseLevelAdapter(this, level);
        userRegisLevelSpinner.setAdapter(chooseLevelAdapter);
    }

    /**
     * Calls checkUserInput both before and during each edit, so the spinner's enabled state
     * follows the fields as they are typed; the per-field switch in afterTextChanged does nothing
     * for any of the five ids.
     */
    private class MyTextWatcher implements TextWatcher {
        View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before the edit is applied, so getFormValue still reads the previous text here;
            // the onTextChanged call that follows sees the new text.
            checkUserInput();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkUserInput();
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
                case R.id.user_registration_name:

                    break;
                case R.id.user_registration_email:

                    break;
                case R.id.user_registration_password:

                    break;
                case R.id.user_registration_confirm_password:

                    break;
                case R.id.user_registration_phone:

                    break;
            }
        }
    }

    /**
     * Each if/else sets the spinner's enabled state again, so the final state comes from the last
     * check. With a phone of 10 or more characters the spinner ends enabled even when the name has
     * 2 characters. With a 9-character phone it ends disabled whatever the other fields hold.
     */
    private void checkUserInput() {
        //Checking value
        getFormValue();
        if (userName.length() < 3) {
            userRegisLevelSpinner.setEnabled(false);
        } else {
            userRegisLevelSpinner.setEnabled(true);
        }

        if (userEmail.isEmpty()) {
            userRegisLevelSpinner.setEnabled(false);
        } else {
            userRegisLevelSpinner.setEnabled(true);
        }

        if (userPwd.length() < 6) {
            userRegisLevelSpinner.setEnabled(false);
        } else {
            userRegisLevelSpinner.setEnabled(true);
        }
        if (userConfirmPwd.length() < 6) {
            userRegisLevelSpinner.setEnabled(false);
        } else {
            userRegisLevelSpinner.setEnabled(true);
        }
        if (userPhone.length() < 10) {
            userRegisLevelSpinner.setEnabled(false);
        } else {
            userRegisLevelSpinner.setEnabled(true);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        customSpinnerLayout = view.findViewById(R.id.custom_spinner_layout);
        chooseLevel = view.findViewById(R.id.level_text);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Myriad_Pro.ttf");
        // Both branches apply the same font, alignment, background and text colour; the
        // placeholder row also gets a transparent container and non-selectable text.
        if (position == 0) {
            chooseLevel.setBackgroundColor(getResources().getColor(R.color.color_white));
            chooseLevel.setTextColor(getResources().getColor(R.color.hint_color));
            chooseLevel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            customSpinnerLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            chooseLevel.setTypeface(typeface);
            chooseLevel.setTextIsSelectable(false);
        } else {
            chooseLevel.setTypeface(typeface);
            chooseLevel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            chooseLevel.setBackgroundColor(getResources().getColor(R.color.color_white));
            chooseLevel.setTextColor(getResources().getColor(R.color.hint_color));
        }
        // Position 0 yields an empty userLevel, which validateUser rejects; position 3, for
        // example, gives "Total Success", used verbatim as userLevel.
        if (userRegisLevelSpinner.getSelectedItemPosition() == 0) {
            userLevel = "";
        } else {
            userLevel = level[position];
        }

        // selectedPackage keeps the two paid names as they are and maps everything else, including
        // the empty placeholder and "Give it a Go (FREE)", to "free".
        if (userLevel.equalsIgnoreCase("Change My Life")) {
            selectedPackage = "Change My Life";
        } else if (userLevel.equalsIgnoreCase("Total Success")) {
            selectedPackage = "Total Success";
        } else {
            selectedPackage = "free";
        }
        fromRegistration = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes the three request codes. A camera result is processed only on RESULT_OK. A
        // gallery cancel restores the default avatar. A payment result is judged by whether a data
        // intent came back, not by resultCode.
        if (requestCode == Constants.REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                captureImageProcesing(data);
            }
        } else if (requestCode == Constants.REQUEST_GALLERY_IMAGE) {
            if (resultCode == RESULT_OK) {
                selectImageFromGallery(data);
            } else {
                userRegisImage.setImageResource(R.drawable.profile_vector_image);
            }
        } else if (requestCode == Constants.REQUEST_CODE_PAYMENT) {
            if (data != null) {
                // The extras become the payment fields that userRegister forwards; getExtras
                // returns null for an intent without extras, so the reads below rely on
                // PaymentActivity sending them.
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
                // With the payment fields stored, registration proceeds with the paid level still
                // held in userLevel.
                userRegister();
            } else {
                // Without payment data the spinner moves to position 1, the free level; its
                // onItemSelected call rewrites userLevel, so the next sign-up tap takes the free
                // path.
                userRegisLevelSpinner.setSelection(1);
                Utility.launchSnackBar(coordinatorLayout, "Payment not successful");
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        // Sign-in replaces this screen with LoginActivity; sign-up needs both connectivity checks
        // and a passing validateUser before any request is sent.
        switch (view.getId()) {
            case R.id.registration_sign_in_text:
                Intent intent1 = new Intent(CreateAccountActivity.this, LoginActivity.class);
                startActivity(intent1);
                finish();
                break;
            case R.id.btnSignUp:
                // Two separate Utility checks are made: a failed internet check shows a dialog, a
                // failed network check shows a snackbar.
                if (!Utility.isInternetConnectionAvailable(this)) {
                    Utility.noInternetDialogue(this);
                } else {
                    if (!Utility.isNetworkConnectionAvailable(this)) {
                        Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.no_network_message));
                    } else {
                        if (!validateUser()) {
                            return;
                        } else {
                            registrationServerTask();
                        }
                    }
                }
                break;
            case R.id.add_photo:
                // The permission request starts and the picker dialog opens straight after,
                // without waiting for the permission result.
                checkUserPermission();
                getImageFromCameraOrGallery();
                break;
            default:
                break;
        }
    }

    /**
     * Saves the form values and the image path into the private "register" preferences, then asks
     * the server to send a confirmation email for the address; the answer's status decides the
     * next screen.
     */
    private void registrationServerTask() {
        Utility.showProgressDialog();
        SharedPreferences regSharedPref = getSharedPreferences("register", Context.MODE_PRIVATE);
        SharedPreferences.Editor regEditor = regSharedPref.edit();
        regEditor.putString("fullName", userName);
        regEditor.putString("email", userEmail);
        regEditor.putString("phone", userPhone);
        regEditor.putString("userLevel", userLevel);
        regEditor.putString("image", mediaPath);
        // commit writes synchronously, so the values are stored before the request starts.
        regEditor.commit();
        Map<String, String> param = new HashMap<>();
        param.put("action", "sendConfirmation");
        param.put("email", userEmail);
        confirmObservable = apiService.checkIfEmailConfirmed(param);
        // The request runs on a new thread and its callbacks on the main thread, so views and
        // dialogs can be touched inside them.
        confirmObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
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
            public void onNext(ResponseBody responseBody) {
                try {
                    Utility.hideProgressDialog();
                    // The body is read as a JSON object with string fields message and status; a
                    // read or parse failure is only printed, with the progress dialog already
                    // hidden.
                    JSONObject jsonObject = new JSONObject(responseBody.string());
                    String message = jsonObject.getString("message");
                    String status = jsonObject.getString("status");
                    Toast.makeText(CreateAccountActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Status "1" opens ConfirmEmailActivity with the credentials and level so that
                    // screen can continue the flow; this activity is not finished and stays on the
                    // back stack.
                    if (status.equalsIgnoreCase("1")) {
                        Intent confirmIntent = new Intent(CreateAccountActivity.this, ConfirmEmailActivity.class);
                        confirmIntent.putExtra("email", userEmail);
                        confirmIntent.putExtra("password", userPwd);
                        confirmIntent.putExtra("userLevel", userLevel);
                        confirmIntent.putExtra("fromRegistration", true);
                        startActivity(confirmIntent);
                    } else if (status.equalsIgnoreCase("0")) {
                        Toast.makeText(CreateAccountActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else if (status.equalsIgnoreCase("2")) {
                        if (userLevel.equalsIgnoreCase("Give it a Go (FREE)")) {
                            userRegister();
                        } else {
                            Intent intent = new Intent(CreateAccountActivity.this, PaymentActivity.class);
                            intent.putExtra("package", userLevel);
                            intent.putExtra("fromRegistration", true);
                            startActivityForResult(intent, Constants.REQUEST_CODE_PAYMENT);
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a multipart registration request from the form, the optional photo and any payment
     * data, sends it, and on message id 2464 logs the new user in.
     */
    private void userRegister() {
        Utility.showProgressDialog();
        File file = null;
        // A chosen photo is resized through Utility with the 600 and 700 limits, rotated by the
        // original file's EXIF orientation and written to a new file; that file becomes the image
        // part.
        if (!mediaPath.equalsIgnoreCase("empty")) {
            Bitmap bitmap = Utility.resizedBitmap(mediaPath, 600, 700);
            Bitmap bitmap1 = adjustImageOrientation(bitmap, mediaPath);
            file = new File(String.valueOf(Utility.createFileFromResizedBitmap(bitmap1)));
        }
        if (file != null) {
            requestImage = RequestBody.create(MediaType.parse("image/*"), file);
        }
        RequestBody action = createPartFromString("signUpProcessAndroids");
        RequestBody fullName = createPartFromString(userName);
        RequestBody email = createPartFromString(userEmail);
        RequestBody password = createPartFromString(userPwd);
        RequestBody phone = createPartFromString(userPhone);
        RequestBody userType;
        // The picked level is sent only when both payment ids came back from PaymentActivity;
        // otherwise the signup type is the free level, whatever was picked.
        if (transactionID != null && authorisationCode != null) {
            userType = createPartFromString(userLevel);
        } else {
            userType = createPartFromString("Give it a Go (FREE)");
        }
        RequestBody avatar = createPartFromString("");
        RequestBody deviceID = createPartFromString("");
        RequestBody txtTransactionID, txtAuthorisationCode, txtCardNumber, txtCardName, ddlCardExpiryMonth, ddlCardExpiryYear, txtTotalAmount, txtInvoiceNumber, txtInvoiceReference, txtCurrencyCode;
        // Payment parts carry the stored values only when the level is not free and a transaction
        // id exists; otherwise each part is an empty string.
        if (userLevel.equalsIgnoreCase("Give it a Go (FREE)") || transactionID == null) {
            txtTransactionID = createPartFromString("");
            txtAuthorisationCode = createPartFromString("");
            txtCardNumber = createPartFromString("");
            txtCardName = createPartFromString("");
            ddlCardExpiryMonth = createPartFromString("");
            ddlCardExpiryYear = createPartFromString("");
            txtTotalAmount = createPartFromString("");
            txtInvoiceNumber = createPartFromString("");
            txtInvoiceReference = createPartFromString("");
            txtCurrencyCode = createPartFromString("");
        } else {
            txtTransactionID = createPartFromString(transactionID);
            txtAuthorisationCode = createPartFromString(authorisationCode);
            txtCardNumber = createPartFromString(cardNumber);
            txtCardName = createPartFromString(cardHolderName);
            ddlCardExpiryMonth = createPartFromString(cardExpiryMonth);
            ddlCardExpiryYear = createPartFromString(cardExpiryYear);
            txtTotalAmount = createPartFromString(totalAmount);
            txtInvoiceNumber = createPartFromString(invoiceNumber);
            txtInvoiceReference = createPartFromString(invoiceRefCode);
            txtCurrencyCode = createPartFromString(currencyCode);
        }
        HashMap<String, RequestBody> mapImage = new HashMap<>();
        // The same both-ids test chooses the field set. A paid signup sends the base fields plus
        // the ten payment fields. An unpaid one sends only the base fields, with signupType forced
        // to the free level.
        if (transactionID != null && authorisationCode != null) {
            mapImage.put("action", action);
            mapImage.put("fullName", fullName);
            mapImage.put("email", email);
            mapImage.put("password", password);
            mapImage.put("phone", phone);
            mapImage.put("avatar", avatar);
            mapImage.put("signupType", userType);
            mapImage.put("deviceID", deviceID);
            mapImage.put("txtTransactionID", txtTransactionID);
            mapImage.put("txtCardNumber", txtCardNumber);
            mapImage.put("txtCardName", txtCardName);
            mapImage.put("ddlCardExpiryMonth", ddlCardExpiryMonth);
            mapImage.put("ddlCardExpiryYear", ddlCardExpiryYear);
            mapImage.put("txtTotalAmount", txtTotalAmount);
            mapImage.put("txtAuthorisationCode", txtAuthorisationCode);
            mapImage.put("txtInvoiceNumber", txtInvoiceNumber);
            mapImage.put("txtInvoiceReference", txtInvoiceReference);
            mapImage.put("txtCurrencyCode", txtCurrencyCode);
        } else {
            RequestBody newType = createPartFromString("Give it a Go (FREE)");
            mapImage.put("action", action);
            mapImage.put("fullName", fullName);
            mapImage.put("email", email);
            mapImage.put("password", password);
            mapImage.put("phone", phone);
            mapImage.put("avatar", avatar);
            mapImage.put("signupType", newType);
            mapImage.put("deviceID", deviceID);
        }
        // The overload with the image is used only when mediaPath is not "empty"; requestImage
        // then holds the part built above.
        if (mediaPath.equalsIgnoreCase("empty")) {
            registrationObservable = apiService.registrationResponse(mapImage);
        } else {
            registrationObservable = apiService.registrationResponse(mapImage, requestImage);
        }
        registrationObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SuccessRegistration>() {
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
            public void onNext(SuccessRegistration successRegistration) {
                Utility.hideProgressDialog();
                // messageId arrives as a string and is parsed as an int. 2464 continues to login,
                // 9801 shows the server's message, and any other id only hides the progress
                // dialog.
                switch (Integer.parseInt(successRegistration.getMessageId())) {
                    case 2464:
                        launchNavigationActivity();
                        break;
                    case 9801:
                        Utility.launchSnackBar(coordinatorLayout, successRegistration.getMessage());
                        break;
                }
            }
        });
    }

    @NonNull
    private RequestBody createPartFromString(String partContent) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), partContent);
    }

    /**
     * Loads the camera photo from mCurrentPhotoPath rather than from the intent data, because the
     * output location was passed as EXTRA_OUTPUT. It then shows the photo in the avatar and makes
     * that path the upload source.
     */
    private void captureImageProcesing(Intent data) {
        int width = userRegisImage.getWidth();
        int height = userRegisImage.getHeight();
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // The first decode reads only the dimensions, without allocating pixels.
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmpFactoryOptions);
        int imageWidth = bmpFactoryOptions.outWidth;
        int imageHeight = bmpFactoryOptions.outHeight;
        // Integer division picks the smaller ratio of image to avatar size. A 3000×4000 photo in a
        // 300×300 view gives min(10, 13) = 10, which BitmapFactory rounds down to a power of two,
        // decoding at one eighth. A photo smaller than the view gives 0 and decodes at full size.
        int scaleFactor = Math.min(imageWidth / width, imageHeight / height);
        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inSampleSize = scaleFactor;
        bmpFactoryOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmpFactoryOptions);
        Bitmap adjustedBitmap = adjustCameraImageOrientation(bitmap);
        userRegisImage.setImageBitmap(adjustedBitmap);
        // The path is taken as the upload source only after the photo has been decoded and shown.
        mediaPath = mCurrentPhotoPath;
    }


    /**
     * Reads the EXIF orientation of the camera file and, for 90, 180 or 270 degrees, rotates the
     * bitmap by that angle; any other tag value, including undefined, leaves it unrotated. Returns
     * a mutable ARGB_8888 copy, or null if the EXIF data cannot be read.
     */
    private Bitmap adjustCameraImageOrientation(Bitmap bitmap) {
        try {
            // create exif format
            ExifInterface exif = new ExifInterface(mCurrentPhotoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int angle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    break;
            }
            // rotate image to 4 angle
            if (angle != 0) {
                // matrix is used to rotate image
                Matrix matrix = new Matrix();
                matrix.preRotate(angle);
                Bitmap bitmapSource = bitmap;
                int width = bitmapSource.getWidth();
                int height = bitmapSource.getHeight();
                // Drawing the full source through the rotation matrix yields a new bitmap, with
                // width and height swapped for 90 and 270 degrees.
                Bitmap adjustedBitmap = Bitmap.createBitmap(bitmapSource, 0, 0, width, height, matrix, false);
                bitmap = adjustedBitmap;
            }
        } catch (IOException ex) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }


    /**
     * Resolves the picked image to a file path through the MediaStore DATA column, decodes a
     * downsampled bitmap, rotates it by EXIF and shows it in the avatar.
     */
    private void selectImageFromGallery(Intent data) {
        selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        assert cursor != null;
        cursor.moveToFirst();
        // The first row's DATA value becomes the upload path; a null there means the provider
        // exposes no file.
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        mediaPath = cursor.getString(columnIndex);
        if (mediaPath == null) {
            // a provider with no file path (a cloud image): upload a copy in the cache instead
            File copy = Utility.copyToCache(this, selectedImage, "IMG_", "jpg");
            // If no copy can be made, mediaPath goes back to "empty" so no upload is attempted.
            mediaPath = copy == null ? "empty" : copy.getAbsolutePath();
        }

        int width = userRegisImage.getWidth();
        int height = userRegisImage.getHeight();
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaPath, bmpFactoryOptions);
        int imageWidth = bmpFactoryOptions.outWidth;
        int imageHeight = bmpFactoryOptions.outHeight;
        // Same sampling rule as for camera photos: the smaller integer ratio of image to avatar
        // size becomes inSampleSize.
        int scaleFactor = Math.min(imageWidth / width, imageHeight / height);
        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inSampleSize = scaleFactor;
        bmpFactoryOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mediaPath, bmpFactoryOptions);
        Bitmap adjustedBitmap = adjustGalleryImageOrientation(bitmap);
        userRegisImage.setImageBitmap(adjustedBitmap);
        // The cursor is closed only here, after decoding and display.
        cursor.close();
    }


    /**
     * Same EXIF rotation as adjustCameraImageOrientation, but the tag is read from mediaPath;
     * returns null if that file's EXIF data cannot be read.
     */
    private Bitmap adjustGalleryImageOrientation(Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(mediaPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int angle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    break;
            }
            // rotate image to 4 angle
            if (angle != 0) {
                // matrix is used to rotate image
                Matrix matrix = new Matrix();
                matrix.preRotate(angle);
                Bitmap bitmapSource = bitmap;
                int width = bitmapSource.getWidth();
                int height = bitmapSource.getHeight();
                Bitmap adjustedBitmap = Bitmap.createBitmap(bitmapSource, 0, 0, width, height, matrix, false);
                bitmap = adjustedBitmap;
            }
        } catch (IOException ex) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Path-taking form of the same rotation, used by userRegister on the resized upload bitmap;
     * the tag is read from the original file, since a decoded bitmap carries no EXIF data.
     */
    private Bitmap adjustImageOrientation(Bitmap bitmap, String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int angle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    break;
            }
            // rotate image to 4 angle
            if (angle != 0) {
                // matrix is used to rotate image
                Matrix matrix = new Matrix();
                matrix.preRotate(angle);
                Bitmap bitmapSource = bitmap;
                int width = bitmapSource.getWidth();
                int height = bitmapSource.getHeight();
                Bitmap adjustedBitmap = Bitmap.createBitmap(bitmapSource, 0, 0, width, height, matrix, false);
                bitmap = adjustedBitmap;
            }
        } catch (IOException ex) {
            return null;
        }
        // Returning a copy gives a mutable bitmap even when no rotation was applied.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void checkUserPermission() {
        // Asks Dexter for the camera permission and both storage permissions at once; onSameThread
        // delivers the callbacks on the calling thread.
        Dexter.withActivity(this).withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // A permanently denied permission shows a long-lived snackbar with a Settings
                // button; such a permission also counts as not granted, so the next check shows
                // the same snackbar again.
                if (report.isAnyPermissionPermanentlyDenied()) {
                    SnackbarOnAnyDeniedMultiplePermissionsListener.Builder.with(coordinatorLayout, "Camera and storage permission needed").withOpenSettingsButton("Settings").withCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar snackbar) {
                        }

                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                        }
                    }).withDuration(6000000).build().onPermissionsChecked(report);
                }

                // Any denial, permanent or not, shows the snackbar with the Settings button.
                if (!report.areAllPermissionsGranted()) {
                    SnackbarOnAnyDeniedMultiplePermissionsListener.Builder.with(coordinatorLayout, "Camera and storage permission needed").withOpenSettingsButton("Settings").withCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar snackbar) {
                        }

                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                        }
                    }).withDuration(6000000).build().onPermissionsChecked(report);
                }

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continues the request at once instead of showing a rationale, so the system
                // permission dialog appears again.
                token.continuePermissionRequest();
            }
        }).onSameThread().check();
    }


    /**
     * Offers camera, gallery or cancel; userChoice records the picked action, and the matching
     * intent method starts the activity for result.
     */
    private void getImageFromCameraOrGallery() {
        final CharSequence[] options = {"Take new photo", "Select from gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take new photo")) {
                    userChoice = "Take new photo";
                    cameraIntent();
                } else if (options[item].equals("Select from gallery")) {
                    userChoice = "Select from gallery";
                    galleryIntent();
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
        builder.setCancelable(true);
    }

    /**
     * Starts the camera only if some app handles ACTION_IMAGE_CAPTURE and the target file could be
     * created. The photo is written through a FileProvider content URI, whose authority must match
     * the provider declared for the app.
     */
    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(CreateAccountActivity.this, "au.com.tellatro.visualizerpro.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, Constants.REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory; createTempFile adds a unique
     * number after the IMG_ timestamp prefix, so two photos taken in the same second do not clash.
     * The absolute path is saved for captureImageProcesing.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Picks any image through a chooser; the result comes back with REQUEST_GALLERY_IMAGE.
     */
    private void galleryIntent() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), Constants.REQUEST_GALLERY_IMAGE);
    }


    /**
     * Checks the fields in form order and stops at the first failure, putting the error on that
     * field and focusing it; true means every check passed.
     */
    private boolean validateUser() {
        getFormValue();
        if (userName.isEmpty()) {
            userRegisName.setError(getResources().getString(R.string.user_name_empty_warn));
            requestFocus(userRegisName);
            return false;
        }
        // After the empty check, names of 1 or 2 characters fail: "Al" fails, "Ali" passes.
        if (userName.length() < 3) {
            userRegisName.setError(getResources().getString(R.string.user_name_valid_warn));
            requestFocus(userRegisName);
            return false;
        }
        if (!isValidChar(userName)) {
            userRegisName.setError(getResources().getString(R.string.user_name_character_warn));
            requestFocus(userRegisName);
            return false;
        }
        if (userEmail.isEmpty()) {
            userRegisEmail.setError(getResources().getString(R.string.user_email_empty_warn));
            requestFocus(userRegisEmail);
            return false;
        }
        if (!isValidEmail(userEmail)) {
            userRegisEmail.setError(getResources().getString(R.string.user_email_character_warn));
            requestFocus(userRegisEmail);
            return false;
        }
        // Password and confirmation each need 6 or more characters after trimming, and must then
        // be equal.
        if (userPwd.isEmpty() || userPwd.length() < 6) {
            userRegisPwd.setError(getResources().getString(R.string.user_password_empty_warn));
            requestFocus(userRegisPwd);
            return false;
        }
        if (userConfirmPwd.isEmpty() || userConfirmPwd.length() < 6) {
            userRegisConfirmPwd.setError(getResources().getString(R.string.user_password_empty_warn));
            requestFocus(userRegisConfirmPwd);
            return false;
        }
        if (!userPwd.equals(userConfirmPwd)) {
            userRegisConfirmPwd.setError(getResources().getString(R.string.password_mismatch_warn));
            requestFocus(userRegisConfirmPwd);
            return false;
        }
        // Phones need at least 10 characters; only the length is checked, not the characters.
        if (userPhone.isEmpty() || userPhone.length() < 10) {
            userRegisPhone.setError(getResources().getString(R.string.user_phone_empty_warn));
            requestFocus(userRegisPhone);
            return false;
        }
        // An empty level means the placeholder is selected. The error goes on the row text view
        // that onItemSelected stored in chooseLevel, replacing its text with the warning.
        if (userLevel.isEmpty()) {
            chooseLevel.setError("");
            chooseLevel.setTextColor(Color.RED);
            chooseLevel.setText(getResources().getString(R.string.user_level_empty_warn));
            requestFocus(userRegisLevelSpinner);
            return false;
        }
        return true;
    }

    /**
     * Trims all five fields into the string fields read by validation, checkUserInput and the
     * requests; passwords are trimmed too, so leading or trailing spaces are never sent.
     */
    private void getFormValue() {
        userName = userRegisName.getText().toString().trim();
        userEmail = userRegisEmail.getText().toString().trim();
        userPwd = userRegisPwd.getText().toString().trim();
        userConfirmPwd = userRegisConfirmPwd.getText().toString().trim();
        userPhone = userRegisPhone.getText().toString().trim();
    }

    /**
     * Forces the soft keyboard visible only when the view accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    private boolean isValidEmail(String getEmail) {
        // An empty string fails before the platform email pattern is applied.
        if (TextUtils.isEmpty(getEmail)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(getEmail).matches();
        }
    }

    // a name made of digits only is not valid
    private boolean isValidChar(String userName) {
        // The pattern must cover the whole string, so "123" is rejected while "a123" and "1 2"
        // pass.
        Pattern pattern = Pattern.compile("^[0-9]+$");
        Matcher matcher = pattern.matcher(userName);
        return !matcher.matches();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Hides the keyboard on any touch of the form background; returning false leaves the event
        // to normal handling.
        Utility.hideSoftKeyboard(this, view);
        return false;
    }

    /**
     * Logs in with the email and password just registered, then acts on the login message id.
     */
    private void launchNavigationActivity() {
        Utility.showProgressDialog();
        Map<String, String> param = new HashMap<>();
        param.put("action", "loginProcessAndroid");
        param.put("email", userEmail);
        param.put("password", userPwd);
        apiService.getLoginResponse(param).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SuccessLogin>() {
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
            public void onNext(SuccessLogin successLogin) {
                Utility.hideProgressDialog();
                // Message id 2464 stores the session and opens NavigationActivity, finishing this
                // screen; 8947 shows the server's message; any other id only hides the dialog.
                switch (Integer.parseInt(successLogin.getMessageId())) {
                    case 2464:
                        // only a login that went through counts; the launch screen forwards from now on
                        SharedPrefUtils.setFirstLaunch(getApplicationContext(), false);
                        SharedPrefUtils.storeUerType(CreateAccountActivity.this, successLogin.getUserType());
                        SharedPrefUtils.storeUserID(CreateAccountActivity.this, successLogin.getUserId());
                        SharedPrefUtils.storeUserFullName(CreateAccountActivity.this, successLogin.getFullName());
                        SharedPrefUtils.storeUserEmail(CreateAccountActivity.this, successLogin.getEmail());
                        SharedPrefUtils.storeProfileImagePath(CreateAccountActivity.this, successLogin.getAvatar());
                        Gson gson = new Gson();
                        // The whole login response is also kept as one JSON string through Gson,
                        // alongside the separate fields.
                        String loginResponse = gson.toJson(successLogin);
                        SharedPrefUtils.storeUserLoginResponse(CreateAccountActivity.this, loginResponse);
                        Intent intent = new Intent(CreateAccountActivity.this, NavigationActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case 8947:
                        Utility.launchSnackBar(coordinatorLayout, successLogin.getMessage());
                        break;
                }
            }
        });

    }


    /**
     * Fetches the profile image at a path appended to a fixed base address and, once it is saved,
     * opens NavigationActivity. Errors are ignored, and a failed save leaves this screen and any
     * progress dialog as they are.
     */
    private void downloadProfileImage(String filePath) {
        String imageUrl = "https:///www.service.example/api/visualisation/" + filePath;
        apiService.getImage(imageUrl).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                boolean isFileSaved = saveProfileImage(responseBody);
                if (isFileSaved) {
                    Utility.hideProgressDialog();
                    startActivity(new Intent(CreateAccountActivity.this, NavigationActivity.class));
                    finish();
                }
            }
        });
    }


    /**
     * Copies the response stream byte by byte into profile.jpg in the app's external files
     * directory, returning true once the stream is fully copied.
     */
    private boolean saveProfileImage(ResponseBody body) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = body.byteStream();
            File profileImageFile = new File(this.getExternalFilesDir(null) + File.separator + "profile.jpg");
            outputStream = new FileOutputStream(profileImageFile);
            int r = 0;
            // read returns -1 at end of stream; every other value is one byte.
            while ((r = inputStream.read()) != -1) {
                outputStream.write(r);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // A failure while closing returns false even after a full copy, because a return in
            // finally replaces the one from the try block.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }

            } catch (IOException e) {
                return false;
            }
        }
    }
}
