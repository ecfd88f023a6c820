/*
 * Collects two audio parts for a goal, a microphone take written to an .m4a file the app owns and
 * a picked track copied into the cache, then posts both with the user id, category id and goal
 * text as one multipart request. The recording state lives in mediaRecorder, isRecording and
 * recordFile, which startRecording, stopRecording and releaseRecorder keep in step. submitGoal and
 * onStop both call stopRecording first, so an open recorder is closed and its file finished before
 * it can be uploaded or left running. Whenever a new take or a new music copy succeeds, the file
 * it replaces is deleted.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.SuccessAudio;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.Constants;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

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
 * Second step of goal creation. The user records the goal's audio and picks its music; both are
 * uploaded with the goal handed over by CreateGoalActivity, then the goal list opens with its
 * "Congratulation" dialog.
 */
public class CreateGoalSecondActivity extends AppCompatActivity implements View.OnClickListener {

    private CoordinatorLayout coordinatorLayout;
    private CustomTextView tvCategoryTitle, tvUserGoal, tvRecordStatus, tvMusicName;
    private CustomButton btnRecord, btnPickMusic, btnSubmit;
    private ApiService apiService;
    /**
     * Intent extras from the first step; any of these is null when its extra is missing, and
     * createPartFromString then sends an empty string for that part.
     */
    private String categoryId;
    private String categoryTitle;
    private String userGoal;

    /**
     * Non-null only from startRecording until releaseRecorder.
     */
    private MediaRecorder mediaRecorder;
    /**
     * True only once start() has succeeded; the record button toggles between starting and
     * stopping on this flag.
     */
    private boolean isRecording;
    /**
     * The current take; null when nothing has been recorded or the last stop failed.
     */
    private File recordFile;
    /**
     * Private copy of the picked track; the upload reads this file and not the content URI.
     */
    private File musicFile;
    private String musicMimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_goal_second);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        setSupportActionBar(toolbar);
        ActivityUtils.adjustToolbarTextWithBackButton(this);
        getSupportActionBar().setTitle(getResources().getString(R.string.goal_audio_title));
        apiService = ClientApiCall.getClientService();
        Intent intent = getIntent();
        if (intent != null) {
            categoryId = intent.getStringExtra("categoryId");
            categoryTitle = intent.getStringExtra("categoryTitle");
            userGoal = intent.getStringExtra("userGoal");
        }
        initializeUi();
    }

    private void initializeUi() {
        coordinatorLayout = findViewById(R.id.coordinate_goal_second_layout);
        tvCategoryTitle = findViewById(R.id.tv_goal_second_category_title);
        tvUserGoal = findViewById(R.id.tv_goal_second_user_goal);
        tvRecordStatus = findViewById(R.id.tv_record_status);
        tvMusicName = findViewById(R.id.tv_music_name);
        btnRecord = findViewById(R.id.btn_record_goal);
        btnPickMusic = findViewById(R.id.btn_pick_music);
        btnSubmit = findViewById(R.id.btn_submit_goal);
        tvCategoryTitle.setText(categoryTitle);
        tvUserGoal.setText(userGoal);
        btnRecord.setOnClickListener(this);
        btnPickMusic.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_record_goal:
                // A single button both starts and stops recording, depending on isRecording.
                if (isRecording) {
                    stopRecording();
                } else {
                    checkAudioPermissionAndRecord();
                }
                break;
            case R.id.btn_pick_music:
                pickMusic();
                break;
            case R.id.btn_submit_goal:
                submitGoal();
                break;
        }
    }

    /**
     * Records straight away when the permission is held, otherwise asks for it first.
     */
    private void checkAudioPermissionAndRecord() {
        // When the permission is already held, recording starts without any Dexter request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecording();
            return;
        }
        // onSameThread makes Dexter call the listener on the thread that called check, here the
        // main thread, so its callbacks may start the recorder and show snackbars.
        Dexter.withActivity(this).withPermission(Manifest.permission.RECORD_AUDIO).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                startRecording();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.goal_audio_permission_needed));
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Goes on to the system permission prompt without showing a rationale first.
                token.continuePermissionRequest();
            }
        }).onSameThread().check();
    }

    private void startRecording() {
        File audioFile;
        // The file is created before the recorder; if that fails, no recorder is ever made.
        try {
            audioFile = createAudioFile();
        } catch (IOException e) {
            Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.goal_audio_record_failed));
            return;
        }
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare, start; calling them out of order throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.d("Error", e.toString());
            releaseRecorder();
            audioFile.delete();
            Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.goal_audio_record_failed));
            return;
        }
        // A new take replaces the previous one.
        if (recordFile != null) {
            recordFile.delete();
        }
        // The old take is deleted only after start() has succeeded, so a failed attempt never
        // loses the previous recording.
        recordFile = audioFile;
        isRecording = true;
        btnRecord.setText(getResources().getString(R.string.goal_audio_stop_recording));
        tvRecordStatus.setText(getResources().getString(R.string.goal_audio_recording));
    }

    private void stopRecording() {
        // This guard lets onStop and submitGoal call the method when no recording is running.
        if (!isRecording) {
            return;
        }
        // The flag is cleared before stop(), so the state is idle even when stop() throws.
        isRecording = false;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing usable was recorded (e.g. stopped at once).
            Log.d("Error", e.toString());
            recordFile.delete();
            recordFile = null;
        }
        // The recorder is released on both paths, after a clean stop and after a failed one.
        releaseRecorder();
        btnRecord.setText(getResources().getString(R.string.goal_audio_record));
        if (recordFile != null) {
            // Only a completed take's path is handed to SharedPrefUtils.storeAudioRecord.
            SharedPrefUtils.storeAudioRecord(this, recordFile.getAbsolutePath());
            tvRecordStatus.setText(getResources().getString(R.string.goal_audio_recorded));
        } else {
            tvRecordStatus.setText(getResources().getString(R.string.goal_audio_not_recorded));
            Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.goal_audio_record_failed));
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private File createAudioFile() throws IOException {
        // The timestamp plus the random part that createTempFile adds keep names unique; a name
        // has the form AUD_<yyyyMMdd_HHmmss>_<random>.m4a.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available; the internal
        // cache directory is used then.
        if (storageDir == null) {
            storageDir = getCacheDir();
        }
        return File.createTempFile("AUD_" + timeStamp + "_", ".m4a", storageDir);
    }

    private void pickMusic() {
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream, which the
        // copy into the cache needs.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, Constants.REQUEST_AUDIO_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick changes nothing, and the music chosen earlier is kept.
        if (requestCode == Constants.REQUEST_AUDIO_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            copyPickedMusic(data.getData());
        }
    }

    /**
     * Keeps a copy of the picked audio, so it can be uploaded as a file.
     */
    private void copyPickedMusic(Uri uri) {
        // copyToCache returns null on failure; the copy gets the MUSIC_ prefix and the mp3
        // extension, while the real MIME type is read separately below.
        File target = Utility.copyToCache(this, uri, "MUSIC_", "mp3");
        if (target == null) {
            Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.goal_audio_music_failed));
            return;
        }
        // The old copy is deleted only after the new one exists, so a failed pick keeps the
        // earlier music.
        if (musicFile != null) {
            musicFile.delete();
        }
        musicFile = target;
        musicMimeType = getContentResolver().getType(uri);
        tvMusicName.setText(displayName(uri));
    }

    /**
     * Queries the provider for DISPLAY_NAME and falls back to the URI's last path segment when the
     * cursor is null or empty, when the name is blank or when the query throws.
     */
    private String displayName(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.d("Error", e.toString());
        } finally {
            // The finally block closes the cursor on every path, including the early return of the
            // name.
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * Sends nothing unless both a recording and music are there.
     */
    private void submitGoal() {
        // Ends a recording still in progress so its file is complete; if that stop fails,
        // recordFile becomes null and the check below stops the submission.
        stopRecording();
        // exists() also catches a take whose file has been removed since it was recorded.
        if (recordFile == null || !recordFile.exists()) {
            Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.goal_audio_no_record_warn));
            return;
        }
        if (musicFile == null || !musicFile.exists()) {
            Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.goal_audio_no_music_warn));
            return;
        }
        // The file checks run before the connectivity checks, so a missing part is reported even
        // when offline.
        if (!Utility.isInternetConnectionAvailable(this)) {
            Utility.noInternetDialogue(this);
            return;
        }
        if (!Utility.isNetworkConnectionAvailable(this)) {
            Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.no_network_message));
            return;
        }
        uploadGoal();
    }

    private void uploadGoal() {
        Utility.ProgressDialog(this, getResources().getString(R.string.please_wait));
        Utility.showProgressDialog();
        // The text fields travel as a map of parts, and the two files go as separate parts.
        Map<String, RequestBody> map = new HashMap<>();
        map.put("action", createPartFromString("addGoalAndroids"));
        map.put("user_id", createPartFromString(SharedPrefUtils.getUserID(this)));
        map.put("category_id", createPartFromString(categoryId));
        map.put("user_goal", createPartFromString(userGoal));
        // The form fields are named "record" and "music", and each part carries the local file's
        // name.
        MultipartBody.Part record = MultipartBody.Part.createFormData("record", recordFile.getName(),
                RequestBody.create(MediaType.parse("audio/*"), recordFile));
        MultipartBody.Part music = MultipartBody.Part.createFormData("music", musicFile.getName(),
                RequestBody.create(MediaType.parse(musicMimeType != null ? musicMimeType : "audio/*"), musicFile));
        // Same threading as the other requests: the upload runs on a new thread and the callbacks
        // run on the main thread.
        apiService.getGoalAudioResponse(map, record, music).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SuccessAudio>() {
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
            public void onNext(SuccessAudio successAudio) {
                Utility.hideProgressDialog();
                Integer messageId = successAudio.getMessageId();
                // The null check comes first, so a missing id is never unboxed; only id 2421 opens
                // the goal list.
                if (messageId != null && messageId == 2421) {
                    startGoalListActivity();
                } else if (successAudio.getMessage() != null) {
                    Utility.launchSnackBar(coordinatorLayout, successAudio.getMessage());
                }
            }
        });
    }

    /**
     * Opens the goal list with its "Congratulation" dialog. CLEAR_TOP drops the old list and the
     * first step below this screen, so back does not lead to the finished form.
     */
    private void startGoalListActivity() {
        Intent intent = new Intent(CreateGoalSecondActivity.this, MyGoalListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryTitle", categoryTitle);
        intent.putExtra("showDialog", true);
        startActivity(intent);
        finish();
    }

    @NonNull
    private RequestBody createPartFromString(String partContent) {
        // A null value is sent as an empty string, so every key in the map still gets a part.
        return RequestBody.create(MediaType.parse(Constants.MULTIPART_FORM_DATA), partContent == null ? "" : partContent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the current take and keeps it, so a recording cannot go on in
        // the background.
        stopRecording();
    }

    @Override
    protected void onDestroy() {
        // Releases a recorder that may still be held if onStop did not finish it.
        releaseRecorder();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes this step and returns to the first one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
