package au.com.tellatro.visualizerpro.views.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import au.com.tellatro.visualizerpro.BuildConfig;
import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.GoalDetailMusicModel;
import au.com.tellatro.visualizerpro.model.GoalListModel;
import au.com.tellatro.visualizerpro.model.SuccessRegistration;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows one goal and plays two tracks together: recordPlayer carries the recording and musicPlayer
 * the music. Every button stays disabled until the goal detail response fills arrayListGoalDetail
 * and categoryId.
 */
public class GoalDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private CustomTextView goalTitle;
    private ImageView imgPlay, imgStop;
    private CustomButton actionGoalBtn, setMyMessageBtn, deleteBtn;

    private AudioPlayer musicPlayer, recordPlayer;
    private SeekBar seekBarGoalDetail;

    /* data type initialization */
    private String token, goalId, gTitle, categoryId, catTitle;
    private boolean isPlaying;
    private ArrayList<List<GoalDetailMusicModel>> arrayListGoalDetail;

    /* api initialization */
    private ApiService apiService;
    private Subscription goalDetailSubscription;

    private ProgressBar progressPlay;
    private ProgressBar progressBarGoalDetail;

    /**
     * The list exists before any response arrives. onNext only ever adds to it, and playback
     * always reads index 0 of it.
     */
    public GoalDetailActivity() {
        arrayListGoalDetail = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goal_detail);

        /* toolbar settings */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);

        /* adjust text after back button */
        ActivityUtils.adjustToolbarTextWithBackButton(this);

        /* Access the client network */
        apiService = ClientApiCall.getClientService();

        // Order matters here. getIntentData fills gTitle, token and goalId, which setValueUI and
        // getDetailGoalFromServer read. initializeUI must run before checkUsersPackage and the
        // setEnabled calls, because those touch the views it looks up.
        getIntentData();

        initializeUI();

        setValueUI();

        checkUsersPackage();


        /* make disabled buttons */
        imgPlay.setEnabled(false);
        // These buttons are enabled again only by a 2421 detail response. Until then
        // arrayListGoalDetail is empty, and the get(0) calls in playMusicAndRecordFromServer would
        // throw.
        imgStop.setEnabled(false);
        actionGoalBtn.setEnabled(false);
        setMyMessageBtn.setEnabled(false);
        deleteBtn.setEnabled(false);


        /* send request token to server and get details of the goal for next process */
        getDetailGoalFromServer();
    }






    /*
     * @desc Fetching data from the launching intent
     * */

    private void getIntentData() {

        Intent thisIntent = getIntent();

        // With no launching intent all four fields stay null, and storeUserGoalId still receives
        // the null goalId.
        if (thisIntent != null) {
            token = thisIntent.getStringExtra("token");
            goalId = thisIntent.getStringExtra("goalId");
            gTitle = thisIntent.getStringExtra("goalTitle");
            catTitle = thisIntent.getStringExtra("catTitle");
        }

        /* save the user goal id into shared preferences for future process */
        SharedPrefUtils.storeUserGoalId(this,goalId);
    }

    /*
     * @desc Initialize all UI component using findViewById
     * */

    private void initializeUI() {

        /* audio player access */
        recordPlayer    = new AudioPlayer(this);
        // Two separate players let the recording and the music run side by side. Every start,
        // pause, stop and release below acts on both.
        musicPlayer     = new AudioPlayer(this);

        goalTitle           = findViewById(R.id.goal_title);
        imgPlay             = findViewById(R.id.img_play);
        imgStop             = findViewById(R.id.img_stop);
        actionGoalBtn       = findViewById(R.id.action_towards_goal);
        setMyMessageBtn     = findViewById(R.id.set_my_message);
        deleteBtn           = findViewById(R.id.goal_delete);
        seekBarGoalDetail   = findViewById(R.id.seekbar_goal_detail);
        progressPlay        = findViewById(R.id.progress_play);


        /* add listener to all buttons */
        imgPlay.setOnClickListener(this);
        imgStop.setOnClickListener(this);
        actionGoalBtn.setOnClickListener(this);
        setMyMessageBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
    }

    /*
     * @desc Set data to UI component
     * */

    private void setValueUI() {
        goalTitle.setText(gTitle);
    }


    /*
     * @desc Check users subscription type and hide buttons according to that
     * */

    private void checkUsersPackage() {

        // The free type hides both set-my-message and delete. "Change My Life" hides only delete.
        // Both names are compared ignoring case.
        String usersType = SharedPrefUtils.getUserType(this);

        if (usersType.equalsIgnoreCase("Give it a Go (FREE)")) {
            /* hide set your message */
            setMyMessageBtn.setVisibility(View.GONE);
        }
        else if (!usersType.equalsIgnoreCase("Change My Life")) {
            // Any other user type keeps both buttons visible.
            return;
        }

        /* hide delete button */
        deleteBtn.setVisibility(View.GONE);
    }

    /*
     * @desc Click function for all buttons
     * */

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.goal_delete :
                showCustomDialog();
                break;
            case R.id.action_towards_goal :

                Intent actionListIntent = new Intent(GoalDetailActivity.this, MyActionListActivity.class);
                actionListIntent.putExtra("goalTitle",gTitle);
                actionListIntent.putExtra("goalId",goalId);
                startActivity(actionListIntent);

                break;
            case R.id.img_play :

                /* update the UI */
                if (!isPlaying) {
                    recordPlayer.start();
                    musicPlayer.start();
                    isPlaying = true;

                    //update the play stop button icon
                    updatePlayState(isPlaying);

                    /* change the image */
                    imgStop.setImageResource(R.mipmap.ic_stop);
                    imgPlay.setImageResource(R.mipmap.ic_pause);
                } else {
                    /* update the play stop button icon
                    * check that , the button is
                    * on play state or pause state */
                    recordPlayer.pause();
                    musicPlayer.pause();
                    isPlaying = false;

                    updatePlayState(isPlaying);
                }

                break;
            case R.id.img_stop :

                /*
                 * Stop the play for recordPlayer and musicPlayer */

                recordPlayer.stopPlayback();
                musicPlayer.stopPlayback();
                isPlaying = false;

                /* update the UI */
                /* change the image */
                imgStop.setImageResource(R.mipmap.ic_stop_grey);
                imgPlay.setImageResource(R.mipmap.ic_play);

                // After stopping, the same sources are set and prepared again so a later play
                // press has media to start from.
                playMusicAndRecordFromServer();

                break;
            case R.id.set_my_message :

                Intent motivationMessage = new Intent(GoalDetailActivity.this,SetMotivationalMessageActivity.class);
                // categoryId comes only from the detail response. It can be read here because this
                // button stays disabled until that response arrives.
                motivationMessage.putExtra("catId",categoryId);
                motivationMessage.putExtra("catTitle",catTitle);
                startActivity(motivationMessage);

                break;
        }
    }

    /*
     * @desc Updating the play or stop state
     * */

    private void updatePlayState(boolean isPlaying) {
        if (isPlaying) {
            /* keep the icon to pause */
            imgPlay.setImageResource(R.mipmap.ic_pause);
        }
        else {
            /* keep the icon play */
            imgPlay.setImageResource(R.mipmap.ic_play);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            // The toolbar back arrow stops and releases both players before finishing. After
            // release neither player may be used again.
            case android.R.id.home : {

                recordPlayer.stopPlayback();
                musicPlayer.stopPlayback();

                recordPlayer.release();
                musicPlayer.release();

                finish();

            }

            break;
            default:
                break;
        }

        // The super result is returned even after finish() on the home item.
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Both players are stopped and released here so no audio keeps playing once the screen is
        // left.
        recordPlayer.stopPlayback();
        musicPlayer.stopPlayback();

        recordPlayer.release();
        musicPlayer.release();

        finish();
    }



    @Override
    protected void onDestroy() {
        // A detail reply arriving after this must not reach the released players.
        goalDetailSubscription.unsubscribe();
        recordPlayer.release();
        musicPlayer.release();
        super.onDestroy();
    }

    /*
     * @desc A custom dialog box for delete request message
     * */

    private void showCustomDialog() {

        /* Custom Dialog initialization*/
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View deleteDialogView = layoutInflater.inflate(R.layout.custom_dialog_delete, null);

        dialog.setView(deleteDialogView);

        CustomTextView tvYes = deleteDialogView.findViewById(R.id.tvYes);
        CustomTextView tvCancel = deleteDialogView.findViewById(R.id.tvCancel);

        final AlertDialog alertDialog = dialog.create();

        /* yes action with the dialog box */
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Yes dismisses the dialog. On success, deleteGoalFromServer opens the goal list and
                // finishes this activity.
                alertDialog.dismiss();
                deleteGoalFromServer();
            }
        });

        /* cancel operation with the dialog box */
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });

        // Non-cancelable: back presses and outside taps are ignored, so only Cancel or Yes
        // leaves the dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The shared main menu's add item is shown as a dot and disabled, so it does nothing on
        // this screen.
        menu.findItem(R.id.action_add).setIcon(R.drawable.ic_dot);
        menu.findItem(R.id.action_add).setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * @desc Get goal detail from server
     * */

    private void getDetailGoalFromServer() {

        /* show progress bar */
        progressPlay.setVisibility(View.VISIBLE);

        /* Store data in HashMap */
        HashMap<String, String> goalDetailRequest = new HashMap<>();
        goalDetailRequest.put("action", "getDetailOfGoalAndroids");
        goalDetailRequest.put("token", token);
        goalDetailRequest.put("goalId", goalId);

        /* create observable object using rxJava for web service call */
        Observable<GoalListModel> goalDetailResponseCall = null;

        /* API call */
        goalDetailResponseCall = apiService.getGoalDetailResponse(goalDetailRequest);


        // The request runs on a new thread. Results are delivered on the main thread because
        // onNext touches views.
        goalDetailSubscription = goalDetailResponseCall.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GoalListModel>() {
            @Override
            public void onCompleted() {

            }

            // An error hides the progress bar and shows a message. The buttons stay disabled.
            @Override
            public void onError(Throwable e) {
                Log.d("Error", e.toString());
                progressPlay.setVisibility(View.GONE);
                Utility.launchSnackBar(findViewById(android.R.id.content), getResources().getString(R.string.screens_request_failed));
            }

            @Override
            public void onNext(GoalListModel goalListModel) {

                // parseInt throws if the message id is not numeric. Only 2421 is handled; any
                // other id leaves the screen as it is.
                switch (Integer.parseInt(goalListModel.getMessageId())) {
                    case 2421:

                        // Only the first main entry is used, and its music list becomes element 0
                        // of arrayListGoalDetail. An empty main list throws here.
                        arrayListGoalDetail.add(goalListModel.getMain().get(0).getMusic());

                        categoryId = goalListModel.getMain().get(0).getCategoryId();


                        /* enable buttons */
                        imgPlay.setEnabled(true);
                        imgStop.setEnabled(true);
                        actionGoalBtn.setEnabled(true);
                        setMyMessageBtn.setEnabled(true);
                        deleteBtn.setEnabled(true);

                        /* play the music and record from this call */
                        playMusicAndRecordFromServer();

                        break;


                }


            }
        });

    }


    /*
     * @desc Method to play music and record type play
     * */

    private void playMusicAndRecordFromServer() {

        /* check if the player is null or not */

        if (recordPlayer != null && musicPlayer != null) {
            /* set the data source */
            musicPlayer.setDataSource(Uri.parse(BuildConfig.SERVER_URL + "MediaAPI/media/"+arrayListGoalDetail.get(0).get(0).getMusicLink()));
            // Both sources come from the first music entry. The music link and the record link are
            // each appended to the same media base path.
            recordPlayer.setDataSource(Uri.parse(BuildConfig.SERVER_URL + "MediaAPI/media/"+arrayListGoalDetail.get(0).get(0).getRecordLink()));

            /* prepare the player */
            recordPlayer.prepareAsync();
            // prepareAsync returns at once. Only recordPlayer's prepared callback hides the
            // progress bar and shows play.
            musicPlayer.prepareAsync();

            // Listeners are set again on every call, because this method is re-entered from the
            // stop button and from recording completion.
            recordPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {

                    /* turn off the progress bar */
                    progressPlay.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                }
            });

            // When the recording ends, it restarts from 0 while the music is rewound. The icons
            // and isPlaying are reset, and then both sources are set and prepared again.
            recordPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {

                    /* if record player is not playing then stop the music player */
                    if (!recordPlayer.isPlaying()) {
                        musicPlayer.stopPlayback();
                    }

                    recordPlayer.seekTo(0);
                    recordPlayer.start();

                    musicPlayer.seekTo(0);

                    imgStop.setImageResource(R.mipmap.ic_stop_grey);
                    imgPlay.setImageResource(R.mipmap.ic_play);

                    isPlaying = false;

                    recordPlayer.setVolume(1,1);

                    playMusicAndRecordFromServer();
                }
            });

            // When the music ends while the recording still plays, it is reloaded and restarted so
            // the music keeps looping under the recording. In either case it is rewound and
            // started again.
            musicPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {

                    if (recordPlayer.isPlaying()) {
                        musicPlayer.setDataSource(Uri.parse(BuildConfig.SERVER_URL + "MediaAPI/media/"+arrayListGoalDetail.get(0).get(0).getMusicLink()));

                        musicPlayer.prepareAsync();
                        musicPlayer.start();

                        musicPlayer.setVolume(1,1);

                    }
                    musicPlayer.seekTo(0);
                    musicPlayer.start();
                }
            });

        }
    }

    /*
     * @desc Delete goal request to server
     * */

    private void deleteGoalFromServer() {

        /* Store data in HashMap */
        HashMap<String, String> deleteGoalRequest = new HashMap<>();
        deleteGoalRequest.put("action", "DeleteGoalAndroid");
        deleteGoalRequest.put("userId", SharedPrefUtils.getUserID(this));
        deleteGoalRequest.put("goalId", goalId);

        /* create observable object using rxJava for web service call */
        Observable<SuccessRegistration> deleteGoalRequestCall = null;

        /* API call */
        deleteGoalRequestCall = apiService.getGoalDeleteResponse(deleteGoalRequest);


        deleteGoalRequestCall.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SuccessRegistration>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("Error", e.toString());
                Utility.launchSnackBar(findViewById(android.R.id.content), getResources().getString(R.string.screens_request_failed));
            }

            @Override
            public void onNext(SuccessRegistration successRegistration) {

                // Only 2421 releases the players and leaves the screen. Any other id leaves the
                // screen as it is.
                switch (Integer.parseInt(successRegistration.getMessageId())) {
                    case 2421 :



                        recordPlayer.stopPlayback();
                        musicPlayer.stopPlayback();

                        recordPlayer.release();
                        musicPlayer.release();

                        startGoalListActivity();
                        break;
                }
            }
        });
    }


    /*
     * @desc Directing the activity to MyGoalListActivity
     * */

    private void startGoalListActivity() {

        // categoryId is passed so the list opens on the same category. finish() drops this screen
        // from the back stack.
        Intent goalListIntent = new Intent(GoalDetailActivity.this,MyGoalListActivity.class);
        goalListIntent.putExtra("categoryId",categoryId);
        startActivity(goalListIntent);
        finish();
    }

}
