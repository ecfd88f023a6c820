/*
 * Lets the user take a photo or choose one from a three-item dialog, shows it and uploads it as
 * the new profile photo. The camera path has the camera app write into a temporary JPEG through a
 * FileProvider URI, and the gallery path copies the chosen content into the cache; either file is
 * adopted only if it decodes as a bitmap. mCurrentPhotoPath holds the camera target only while a
 * capture is pending, and photoFile holds the one adopted file that uploadPhoto sends. When the
 * server answers with message id "2421", the returned avatar is stored through SharedPrefUtils and
 * the screen closes.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.SuccessLogin;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.Constants;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lets the user take or choose a new profile photo and upload it. The avatar name the server
 * returns is stored, and the drawer header loads it from there.
 */
public class EditProfilePhotoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bundle key under which the pending camera path is saved and restored.
     */
    private static final String STATE_CAMERA_PHOTO_PATH = "cameraPhotoPath";

    private CoordinatorLayout coordinatorLayout;
    private CircleImageView profilePhotoImage;
    private CustomButton btnChoosePhoto, btnUploadPhoto;
    private ApiService apiService;
    /**
     * Set just before the camera is launched and cleared when its result arrives; null means no
     * capture is pending.
     */
    private String mCurrentPhotoPath;
    /**
     * The photo now shown, and the only one uploadPhoto will send.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_photo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        setSupportActionBar(toolbar);
        ActivityUtils.adjustToolbarTextWithBackButton(this);
        getSupportActionBar().setTitle(getResources().getString(R.string.profile_photo_title));
        apiService = ClientApiCall.getClientService();
        if (savedInstanceState != null) {
            // The camera app may outlive this screen; the photo path has to survive recreation.
            mCurrentPhotoPath = savedInstanceState.getString(STATE_CAMERA_PHOTO_PATH);
        }
        initializeUI();
    }

    private void initializeUI() {
        coordinatorLayout = findViewById(R.id.coordinate_profile_photo_layout);
        profilePhotoImage = findViewById(R.id.profile_photo_image);
        btnChoosePhoto = findViewById(R.id.btn_choose_photo);
        btnUploadPhoto = findViewById(R.id.btn_upload_photo);
        btnChoosePhoto.setOnClickListener(this);
        btnUploadPhoto.setOnClickListener(this);
        profilePhotoImage.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is saved even when it is null; restoring then gives null, and any camera result
        // that arrives is ignored.
        outState.putString(STATE_CAMERA_PHOTO_PATH, mCurrentPhotoPath);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_choose_photo:
            // Tapping the round image does the same as the choose button.
            case R.id.profile_photo_image:
                getImageFromCameraOrGallery();
                break;
            case R.id.btn_upload_photo:
                uploadPhoto();
                break;
        }
    }

    private void getImageFromCameraOrGallery() {
        // The listener compares the chosen option's text with the constants, so "Cancel" and any
        // other text only dismiss the dialog.
        final CharSequence[] options = {Constants.TAKE_PHOTO, Constants.SELECT_PHOTO_FROM_GALLERY, "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(Constants.TAKE_PHOTO)) {
                    checkCameraPermissionAndCapture();
                } else if (options[item].equals(Constants.SELECT_PHOTO_FROM_GALLERY)) {
                    galleryIntent();
                } else {
                    dialog.dismiss();
                }
            }
        });
        // Back or a tap outside closes the dialog without choosing.
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Opens the camera straight away when the permission is held, otherwise asks for it first.
     */
    private void checkCameraPermissionAndCapture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraIntent();
            return;
        }
        Dexter.withActivity(this).withPermission(Manifest.permission.CAMERA).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                cameraIntent();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.profile_photo_camera_permission_needed));
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Goes on to the system permission prompt without showing a rationale first.
                token.continuePermissionRequest();
            }
        }).onSameThread().check();
    }

    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can take pictures; this is checked before any
        // file is created, so no empty file is left.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.profile_photo_no_camera));
            return;
        }
        File cameraFile;
        try {
            cameraFile = createImageFile();
        } catch (IOException e) {
            Log.d("Error", e.toString());
            Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.profile_photo_read_failed));
            return;
        }
        // The path is stored before launching, so onSaveInstanceState and onActivityResult can
        // both find it.
        mCurrentPhotoPath = cameraFile.getAbsolutePath();
        // The authority string has to match a FileProvider declared for this app, or getUriForFile
        // throws.
        Uri photoURI = FileProvider.getUriForFile(EditProfilePhotoActivity.this, "au.com.tellatro.visualizerpro.fileprovider", cameraFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // The write grant lets the camera app write the picture to this content URI.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePictureIntent, Constants.REQUEST_IMAGE_CAPTURE);
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        // getExternalFilesDir may return null, and File.createTempFile then uses the system
        // temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    private void galleryIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(galleryIntent, Constants.REQUEST_GALLERY_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_IMAGE_CAPTURE) {
            // With no pending path the result cannot be matched to a file and is ignored.
            if (mCurrentPhotoPath == null) {
                return;
            }
            File cameraFile = new File(mCurrentPhotoPath);
            // Cleared at once, so a later result cannot reuse the same path.
            mCurrentPhotoPath = null;
            // A camera may report OK without writing anything; an empty file or a cancelled
            // capture is deleted instead of shown.
            if (resultCode == RESULT_OK && cameraFile.length() > 0) {
                showChosenPhoto(cameraFile);
            } else {
                cameraFile.delete();
            }
        } else if (requestCode == Constants.REQUEST_GALLERY_IMAGE) {
            // A cancelled pick leaves the current photo as it is.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // The content is copied into the cache with the IMG_ prefix and the jpg extension,
                // and it is uploaded from there.
                File galleryFile = Utility.copyToCache(this, data.getData(), "IMG_", "jpg");
                if (galleryFile != null) {
                    showChosenPhoto(galleryFile);
                } else {
                    Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.profile_photo_read_failed));
                }
            }
        }
    }

    /**
     * Shows the file in the round image, decoded at a reduced size. A file that does not decode
     * as an image is not kept.
     */
    private void showChosenPhoto(File file) {
        // Bounds of 512 by 512 are passed to Utility.resizedBitmap; a null result means the file
        // could not be decoded.
        Bitmap bitmap = Utility.resizedBitmap(file.getAbsolutePath(), 512, 512);
        if (bitmap == null) {
            file.delete();
            Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.profile_photo_read_failed));
            return;
        }
        // The equals check keeps the same file from being deleted when it is adopted again; any
        // other earlier photo is removed.
        if (photoFile != null && !photoFile.equals(file)) {
            photoFile.delete();
        }
        photoFile = file;
        profilePhotoImage.setImageBitmap(bitmap);
    }

    private void uploadPhoto() {
        // exists() also catches a photo file that has been removed since it was chosen.
        if (photoFile == null || !photoFile.exists()) {
            Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.profile_photo_none_warn));
            return;
        }
        // Connectivity is checked only once a photo is there; each check returns early, so nothing
        // is sent.
        if (!Utility.isInternetConnectionAvailable(this)) {
            Utility.noInternetDialogue(this);
            return;
        }
        if (!Utility.isNetworkConnectionAvailable(this)) {
            Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.no_network_message));
            return;
        }
        Utility.ProgressDialog(this, getResources().getString(R.string.please_wait));
        Utility.showProgressDialog();
        Map<String, RequestBody> map = new HashMap<>();
        map.put("action", createPartFromString("updateProfilePhotoAndroid"));
        map.put("user_id", createPartFromString(SharedPrefUtils.getUserID(this)));
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", photoFile.getName(),
                RequestBody.create(MediaType.parse("image/*"), photoFile));
        // The upload runs on a new thread, and the callbacks run on the main thread where they
        // update the UI.
        apiService.getProfilePhotoResponse(map, image).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SuccessLogin>() {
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
                // The literal is the receiver of equals, so a null message id simply fails the
                // test.
                if ("2421".equals(successLogin.getMessageId())) {
                    // The avatar is stored before finish(), so the value is already saved when
                    // this screen closes.
                    SharedPrefUtils.storeProfileImagePath(EditProfilePhotoActivity.this, successLogin.getAvatar());
                    Toast.makeText(EditProfilePhotoActivity.this, getResources().getString(R.string.profile_photo_updated), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (successLogin.getMessage() != null) {
                    Utility.launchSnackBar(coordinatorLayout, successLogin.getMessage());
                }
            }
        });
    }

    @NonNull
    private RequestBody createPartFromString(String partContent) {
        // A null value is sent as an empty string, so every key in the map still gets a part.
        return RequestBody.create(MediaType.parse(Constants.MULTIPART_FORM_DATA), partContent == null ? "" : partContent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen without uploading.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
