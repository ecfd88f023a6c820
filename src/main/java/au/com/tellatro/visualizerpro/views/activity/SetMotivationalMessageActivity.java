/*
 * Lets the user write a short motivational message and pick one or more date-times, then on save
 * schedules a local alarm notification for each date-time and posts the message and dates to the
 * server. Each pick is appended to arrayListDateTime, shown through an adapter that is rebuilt
 * after every pick, and the latest pick is kept in date, which validation treats as the "a date
 * exists" flag. Save runs in this order: connectivity checks, validateAction,
 * submitMotivationalMessage, sendMotivationToServer. The Return button reopens the goal list with
 * the category extras read from the launching intent.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.MotivationModel;
import au.com.tellatro.visualizerpro.receiver.ActionAlarmReceiver;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomEditText;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;
import au.com.tellatro.visualizerpro.views.adapter.MotivationalAlarmDateTimeAdapter;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SetMotivationalMessageActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private CustomEditText etMotivMessage;
    private CustomButton btnCalender;
    private CustomButton btnSave;
    private CustomButton btnReturn;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout setMotivLayout;
    private Calendar cal;
    private Long longTime;
    /**
     * Latest picked date; reset to null when the adapter reports an empty list, which makes
     * validateAction fail until another date is picked.
     */
    private Date date;
    private String catId;
    private String categoryTitle;
    private ProgressBar motivProgressBar;
    private ApiService apiService;
    private CustomTextView dateEmptyWarn;
    private RecyclerView motivDateTimeRecycler;
    /**
     * Every picked date in pick order; the adapter is given this same list instance.
     */
    private ArrayList<Date> arrayListDateTime = new ArrayList<>();
    private String dateTime;
    private MotivationalAlarmDateTimeAdapter dateTimeAdapter;
    private String motivMeassage;
    private String dateTimeString;
    /**
     * Rebuilt from arrayListDateTime on each send.
     */
    private List<String> dateTimeArray = new ArrayList<>();
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_motivational_message);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        apiService = ClientApiCall.getClientService();
        ActivityUtils.adjustToolbarTextWithBackButton(this);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        intializeUI();
    }

    /**
     * Each confirmed selection appends a date and refreshes the list; picking the same time twice
     * adds two entries and so schedules two alarms.
     */
    private void dateAndTimePick() {
        new SingleDateAndTimePickerDialog.Builder(this)
                .displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
                    @Override
                    public void onDisplayed(SingleDateAndTimePicker picker) {

                    }
                })
                .mainColor(getResources().getColor(R.color.colorPrimary))
                .curved()
                .minutesStep(1)
                .title("Select date and time")
                .listener(new SingleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(Date date) {
                        getDateAndTime(date);
                        setValueInAdapter();
                    }
                })
                .display();
    }

    @SuppressLint("SimpleDateFormat")
    private void getDateAndTime(Date date) {
        cal = Calendar.getInstance();
        longTime = date.getTime();
        cal.setTimeInMillis(longTime);
        this.date = cal.getTime();
        arrayListDateTime.add(this.date);
    }

    private void getIntentData() {
        Intent categoryIntent = getIntent();
        // Both extras may be null; they are only passed back when returning to the goal list.
        categoryTitle = categoryIntent.getStringExtra("catTitle");
        catId = categoryIntent.getStringExtra("catId");
    }

    private void getValueFromUI() {
        // Trimming makes a message of only spaces count as empty.
        motivMeassage = etMotivMessage.getText().toString().trim();
    }

    private void intializeUI() {
        // The keyboard starts hidden; requestFocus switches it to always visible when validation
        // fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        etMotivMessage = findViewById(R.id.et_motiv_message);
        btnCalender = findViewById(R.id.btn_calender);
        btnSave = findViewById(R.id.btn_save);
        setMotivLayout = findViewById(R.id.set_motiv_layout);
        dateEmptyWarn = findViewById(R.id.date_empty_warn);
        motivDateTimeRecycler = findViewById(R.id.motiv_date__time_recycler);
        coordinatorLayout = findViewById(R.id.coordinate_motiv_layout);
        motivProgressBar = findViewById(R.id.motiv_progress_bar);
        btnReturn = findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(this);
        etMotivMessage.setOnClickListener(this);
        btnCalender.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Touching the background layout hides the keyboard through onTouch.
        setMotivLayout.setOnTouchListener(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        motivDateTimeRecycler.setLayoutManager(linearLayoutManager);
        getIntentData();
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Each date is formatted as yyyy/MM/dd HH:mm:ss in the device's default time zone;
     * List.toString gives "[A, B]" and removing the brackets leaves "A, B", so the server receives
     * the dates separated by a comma and a space.
     */
    private void sendMotivationToServer() {
        motivProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> motivationalMap = new HashMap<String, String>();
        dateTimeArray.clear();
        for (int i = 0; i < arrayListDateTime.size(); i++) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dateTimeString = dateFormat.format(arrayListDateTime.get(i).getTime());
            dateTimeArray.add(dateTimeString);
        }
        String arrayToString = dateTimeArray.toString();
        arrayToString = arrayToString.replaceAll("\\[", "").replaceAll("\\]", "");

        motivationalMap.put("action", "addMotivationToGoalAndroids");
        // The goal ID comes from shared preferences, not from the launching intent.
        motivationalMap.put("goalId", SharedPrefUtils.getUserGoalId(SetMotivationalMessageActivity.this));
        motivationalMap.put("motivationDesc", motivMeassage);
        motivationalMap.put("actionDateTime", arrayToString);

        apiService.getMotivationResponse(motivationalMap)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MotivationModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failed request the spinner is hidden and a generic failure snackbar
                        // is shown.
                        Log.d("Error", e.toString());
                        motivProgressBar.setVisibility(View.GONE);
                        Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.screens_request_failed));
                    }

                    @Override
                    public void onNext(MotivationModel motivationModel) {
                        // Message ID 2421 means the motivation was added; any other ID shows the
                        // server's own message.
                        switch (motivationModel.getMessageId()) {
                            // motivation added to goal
                            case 2421:
                                motivProgressBar.setVisibility(View.INVISIBLE);
                                Utility.showCustomDialog(SetMotivationalMessageActivity.this,getResources().getString(R.string.success),
                                        getResources().getString(R.string.your_motivational));
                                break;

                            default:
                                motivProgressBar.setVisibility(View.GONE);
                                Utility.launchSnackBar(coordinatorLayout, motivationModel.getMessage());
                                break;
                        }
                    }
                });
    }

    /**
     * A new adapter is built on each pick over the same list. The list is created at declaration,
     * so the button label always changes to "Add more dates" after a pick.
     */
    private void setValueInAdapter() {
        dateEmptyWarn.setVisibility(View.GONE);
        if(arrayListDateTime != null){
            btnCalender.setText("Add more dates");
        }
        dateTimeAdapter = new MotivationalAlarmDateTimeAdapter(arrayListDateTime, this);
        motivDateTimeRecycler.setAdapter(dateTimeAdapter);
        dateTimeAdapter.setOnDataDeleteListner(new MotivationalAlarmDateTimeAdapter.OnDataDeleteListner() {
            @Override
            public void onDataDelete(int size) {
                // Once the last date is removed the label resets and date is cleared, so saving
                // needs a new pick.
                if(size == 0){
                    btnCalender.setText("DD/MM/YYYY");
                    date = null;
                }
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void submitMotivationalMessage() {
        String dbDate;
        for (int i=0; i<arrayListDateTime.size(); i++){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ");
            dbDate = dateFormat.format(arrayListDateTime.get(i).getTime());
            dateTime = dbDate;

            // Every notification uses channel "1", which is created on API 26 and later before the
            // immediate notify; creating an existing channel again does not make a duplicate.
            String NOTIFICATION_CHANNEL_ID = "1"; // The id of the channel.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(),NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Motivation Message")
                    .setContentText(dateTime)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(motivMeassage))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLights(Color.RED, 3000, 3000)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setWhen(0);

            Intent intent = new Intent(this, NavigationActivity.class);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            this,
                            1 + i,
                            intent,
                            PendingIntent.FLAG_ONE_SHOT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            Notification notification = mBuilder.build();
            // The cast keeps only the low 32 bits of the time; adding i gives each date within one
            // save its own broadcast request code, so alarms do not replace each other.
            int n = (int) System.currentTimeMillis() + i;
            Intent notificationIntent = new Intent(this, ActionAlarmReceiver.class);
            // Every scheduled alarm carries notification ID 1.
            notificationIntent.putExtra(ActionAlarmReceiver.NOTIFICATION_ID, 1);
            notificationIntent.putExtra(ActionAlarmReceiver.NOTIFICATION, notification);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, n, notificationIntent,PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // From API 19 set() is inexact, so the system may deliver the alarm somewhat after the
            // chosen time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, arrayListDateTime.get(i).getTime(), pendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.app_name);
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Ok", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(name.toString());
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // The ID is the current time truncated to int, so notifications posted in a loop
            // usually do not replace each other.
            mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
        }
    }

    /**
     * Checks run in order: empty message, then length, then a picked date; the first failure stops
     * the rest. A message must be at most 106 characters after trimming: 106 passes and 107 shows
     * the exceed warning.
     */
    private boolean validateAction() {
        getValueFromUI();
        if (motivMeassage.isEmpty()) {
            etMotivMessage.setError(getResources().getString(R.string.empty_motivational_message_warn));
            requestFocus(etMotivMessage);
            return false;
        } else if(motivMeassage.length() >= 107){
            etMotivMessage.setError(getResources().getString(R.string.motiv_message_exceed_warn));
            requestFocus(etMotivMessage);
            return false;
        } else if(date == null){
            dateEmptyWarn.setVisibility(View.VISIBLE);
            return false;
        } else {
            dateEmptyWarn.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The message field is registered as a click listener but has no case here, so clicks on
        // it change nothing.
        switch (v.getId()) {
            case R.id.btnReturn: {
                Intent mainIntent = new Intent(SetMotivationalMessageActivity.this, MyGoalListActivity.class);
                mainIntent.putExtra("categoryId", catId);
                mainIntent.putExtra("categoryTitle", categoryTitle);
                // CLEAR_TOP closes the screens above an existing goal-list instance instead of
                // stacking a new one on top.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
                break;
            }
            case R.id.btn_calender: {
                dateAndTimePick();
                break;
            }
            case R.id.btn_save: {
                // Validation runs only after both connectivity checks pass. Local alarms are
                // scheduled before the server request, so they stay scheduled even if the request
                // fails.
                if (Utility.isInternetConnectionAvailable(SetMotivationalMessageActivity.this)) {
                    if (Utility.isNetworkConnectionAvailable(SetMotivationalMessageActivity.this)) {
                        if (!validateAction())    return;
                        submitMotivationalMessage();
                        sendMotivationToServer();

                    } else
                        Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.no_network_message));
                } else {
                    Utility.noInternetDialogue(SetMotivationalMessageActivity.this);
                }
                break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utility.hideSoftKeyboard(SetMotivationalMessageActivity.this, v);
        // Returning false leaves the touch unconsumed, so the layout still handles it normally.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar back arrow just finishes, unlike the Return button, which reopens the goal
        // list with the category extras.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
