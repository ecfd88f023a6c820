/*
 * Lets the user name an action, pick one or more dates, optionally schedule a local alarm
 * notification for each date, and post the action to the server. Each date picked in the dialog is
 * appended to arrayListDateTime, and a new adapter is built with that list. d holds the latest
 * pick and goes back to null when the adapter reports no entries. Save runs the connectivity
 * checks and validateAction. If the list is not empty, it then runs setAlarmAction when the
 * reminder toggle is on, followed by sendActionToServer. The request_id field is shared:
 * setAlarmAction leaves the last broadcast request code in it, and deleteActionAlarm cancels by
 * it.
 */
package au.com.tellatro.visualizerpro.views.activity;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.SetActionModel;
import au.com.tellatro.visualizerpro.receiver.ActionAlarmReceiver;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomEditText;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;
import au.com.tellatro.visualizerpro.views.adapter.TimeDateAlarmAdapter;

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

/**
 * Serves as the click listener for the calendar button, the save button and the checkbox views,
 * and as the touch listener for the root layout.
 */
public class CreateActionActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private CustomButton btnCalender;
    private CustomButton btnSave;
    private CustomEditText etAction;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout checkBoxLayout;
    private ImageView checkBoxImage1;
    private ImageView checkBoxImage2;
    private TimeDateAlarmAdapter alarmAdapter;
    private RecyclerView alarmDateTimeRecycler;
    /**
     * True means Save schedules a local alarm for each picked date before posting. The two
     * checkbox images switch it on and off.
     */
    private boolean isReminderSet = false;
    private Calendar cal;
    private String date;
    /**
     * Latest picked date. validateAction uses it only to decide whether to show the empty-date
     * warning.
     */
    private Date d;
    private long longTime;
    /**
     * Picked dates in the order they were chosen. Picking the same time twice adds two entries,
     * and so two alarms. It is set to null when the Up arrow is pressed.
     */
    private ArrayList<Date> arrayListDateTime = new ArrayList<>();
    private RelativeLayout createActionLayout;
    private CustomTextView emptyDateWarn;
    private CoordinatorLayout coordinateActionLayout;
    private String actionTitle;
    private String goalId;
    private String gTitle;
    private String dateTime;
    private ApiService apiService;
    private List<String> dateTimeArray = new ArrayList<>();
    private ProgressBar actionProgressBar;
    /**
     * Stays 0 until setAlarmAction runs. After that it holds the request code of the last alarm
     * scheduled.
     */
    private int request_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_action);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        apiService = ClientApiCall.getClientService();
        ActivityUtils.adjustToolbarTextWithBackButton(this);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        // The intent extras are read before the views are set up.
        getIntentData();
        initializeUI();

    }

    /**
     * Used to display date and time picker dialog box
     */
    private void dateAndTimePick() {

        // Minute step 1 lets any minute be chosen. The display listener does nothing.
        SingleDateAndTimePickerDialog.Builder builder = new SingleDateAndTimePickerDialog.Builder(this)
                .displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
                    @Override
                    public void onDisplayed(SingleDateAndTimePicker picker) {

                    }
                }).mainColor(getResources().getColor(R.color.colorPrimary)).curved().minutesStep(1)
                .title("Select date and time").listener(new SingleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // The date is appended before the adapter is rebuilt, so the new adapter
                        // is built with the new pick.
                        getDateAndTime(date);
                        setValueInAdapter();
                    }
                });
        builder.display();
    }

    /**
     * Used to get the date and time from picker
     *
     * @param date date field
     */
    private void getDateAndTime(Date date) {

        // The picked millis go through a fresh Calendar, so d holds the same instant as the picked
        // date.
        cal = Calendar.getInstance();
        longTime = date.getTime();
        cal.setTimeInMillis(longTime);
        d = cal.getTime();
        // Nothing is deduplicated or sorted here.
        arrayListDateTime.add(d);
    }


    /**
     * Used get intent data from previous screen
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            gTitle = intent.getStringExtra("goalTitle");
            goalId = intent.getStringExtra("goalId");
        }
    }

    /**
     * Used get the value from UI
     */
    private void getValueFromUi() {
        // Trimmed, so a title of only spaces counts as empty.
        actionTitle = etAction.getText().toString().trim();
    }

    /**
     * Used to initialize  UI Components
     */
    private void initializeUI() {

        // The keyboard stays hidden when the screen opens, until requestFocus switches the mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        etAction = findViewById(R.id.edit_action);
        btnCalender = findViewById(R.id.btn_calender);
        btnSave = findViewById(R.id.btn_save);
        checkBoxLayout = findViewById(R.id.checkbox_layout);
        checkBoxImage1 = findViewById(R.id.checkbox_image1);
        checkBoxImage2 = findViewById(R.id.checkbox_image2);
        alarmDateTimeRecycler = findViewById(R.id.alarm_date__time_recycler);
        createActionLayout = findViewById(R.id.create_action_layout);
        emptyDateWarn = findViewById(R.id.date_empty_warn);
        coordinateActionLayout = findViewById(R.id.coordinate_action_layout);
        actionProgressBar = findViewById(R.id.action_progress_bar);
        btnCalender.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        checkBoxLayout.setOnClickListener(this);
        checkBoxImage1.setOnClickListener(this);
        checkBoxImage2.setOnClickListener(this);
        createActionLayout.setOnTouchListener(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        alarmDateTimeRecycler.setLayoutManager(linearLayoutManager);
    }

    /**
     * Used to request focus on the view and show the soft keyboard
     *
     * @param view view field
     */
    private void requestFocus(View view) {
        // requestFocus returns true only when the view took focus. Only then is the keyboard
        // switched to always visible.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Used to send the action title and the picked dates to the server
     */
    private void sendActionToServer() {
        // Shown before the request. Every reply and a failed request hide it again.
        actionProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        // Cleared first, so a Save again after a failed request sends each date once.
        dateTimeArray.clear();
        for (int i = 0; i < arrayListDateTime.size(); i++) {
            // Uses the 24-hour clock, so 15:05 is sent as "15:05:00", unlike the 12-hour text in
            // the notification.
            dateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(arrayListDateTime.get(i).getTime());
            dateTimeArray.add(dateTime);
        }
        map.put("action", "addActionToGoalAndroid");
        // The goal id comes from shared preferences, not from the goalId extra read in
        // getIntentData.
        map.put("goalId", SharedPrefUtils.getUserGoalId(CreateActionActivity.this));
        map.put("actionTitle", actionTitle);
        // The list's toString sends one string in the form "[a, b]", with entries separated by a
        // comma and a space.
        map.put("actionDate", dateTimeArray.toString());
        // The request runs on a new thread. Callbacks come back on the main thread so they can
        // touch the views.
        apiService.getActionSubmitResponse(map).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SetActionModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d("Error", e.toString());
                actionProgressBar.setVisibility(View.GONE);
                Utility.launchSnackBar(coordinateActionLayout, getResources().getString(R.string.screens_request_failed));
            }

            @Override
            public void onNext(SetActionModel setActionModel) {

                // Message id 2421 hides the progress bar and opens the action list. Any other id
                // hides it and shows the server's message on this screen.
                switch (setActionModel.getMessageId()) {
                    case 2421:
                        actionProgressBar.setVisibility(View.INVISIBLE);
                        // Opening the action list finishes this activity, so the progress bar
                        // state no longer shows.
                        startActionListActivity();
                        break;

                    default:
                        actionProgressBar.setVisibility(View.GONE);
                        Utility.launchSnackBar(coordinateActionLayout, setActionModel.getMessage());
                        break;
                }

            }
        });

    }

    /**
     * Used to set alarm for each action which user pick from date/time pickers
     */
    private void setAlarmAction() {

        // Each pass builds one notification and schedules one alarm for the date at that index.
        for (int i = 0; i < arrayListDateTime.size(); i++) {
            // A 12-hour clock with its AM/PM marker, so 15:05 reads "03:05:00 PM".
            date = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a").format(arrayListDateTime.get(i).getTime());
            // Channel id "1" must match the channel created further down on Android O and later.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this.getApplicationContext(), "1")
                            .setContentTitle(actionTitle).setContentText(date).setAutoCancel(true)
                            .setSmallIcon(R.drawable.ic_notification).setLights(Color.RED, 3000, 3000)
                            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                            .setColor(getResources().getColor(R.color.colorPrimary))
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


            // A when of 0 is the time value stored in the notification. It is not the alarm time.
            builder.setWhen(0);
            // Casting the millisecond clock to int keeps only its low 32 bits, so the code can be
            // negative. Adding the index keeps the codes of one save distinct.
            request_id = (int) System.currentTimeMillis() + i;
            Intent resultIntent = new Intent(CreateActionActivity.this, MyActionListActivity.class);
            // Tapping the notification opens the action list. FLAG_ONE_SHOT lets this
            // PendingIntent be sent only once.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(CreateActionActivity.this, request_id, resultIntent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(resultPendingIntent);
            Notification notification = builder.build();
            // Re-read after building the notification. This value is the broadcast request code
            // that deleteActionAlarm reuses. The index keeps each date's alarm from replacing another.
            request_id = (int) System.currentTimeMillis() + i;
            Intent notificationIntent = new Intent(this, ActionAlarmReceiver.class);
            // The receiver gets the built notification and a fixed id of 1 as extras.
            notificationIntent.putExtra(ActionAlarmReceiver.NOTIFICATION_ID, 1);
            notificationIntent.putExtra(ActionAlarmReceiver.NOTIFICATION, notification);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(CreateActionActivity.this, request_id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. A time already in the
            // past fires right away.
            alarmManager.set(AlarmManager.RTC_WAKEUP, arrayListDateTime.get(i).getTime(), pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Channels exist only from Android O. Creating channel "1" again on each pass leaves
            // it in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String description = getString(R.string.app_name);
                CharSequence name = "Ok";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("1", name, importance);
                channel.setDescription(description);
                notificationManager.createNotificationChannel(channel);

            }
        }

    }

    /**
     * Used to set the vale of date and time in adapter
     */
    private void setValueInAdapter() {
        // A pick has just been added, so the empty-date warning is hidden.
        emptyDateWarn.setVisibility(View.GONE);
        if (arrayListDateTime != null) {
            btnCalender.setText("Add more dates");
        }
        // A fresh adapter and listener are attached on every pick, not one that is updated.
        alarmAdapter = new TimeDateAlarmAdapter(arrayListDateTime, CreateActionActivity.this);
        alarmDateTimeRecycler.setAdapter(alarmAdapter);
        alarmAdapter.setmOnDataChangeListner(new TimeDateAlarmAdapter.OnDataChangeListner() {
            @Override
            public void onDataChanged(int size) {

                // When the last date is removed, the button label and d are reset, so
                // validateAction shows the warning again.
                if (size == 0) {
                    btnCalender.setText("DD/MM/YYYY");
                    d = null;
                }
            }
        });
    }

    /**
     * Used to start my action list activity
     */
    private void startActionListActivity() {
        Intent intent = new Intent(CreateActionActivity.this, MyActionListActivity.class);
        // showDialog tells the action list screen to show its dialog. finish takes this screen off
        // the back stack.
        intent.putExtra("showDialog", true);
        startActivity(intent);
        finish();

    }

    /**
     * Used to validate the data  what has been fill by user in our UI
     *
     * @return true if the action title is not empty
     */
    private boolean validateAction() {
        // Refreshes actionTitle from the field, and the rest of the method uses it.
        getValueFromUi();
        if (actionTitle.isEmpty()) {
            etAction.setError(getResources().getString(R.string.empty_action_warn));
            requestFocus(etAction);
            return false;
        }
        // A missing date only shows the warning and does not fail validation. The Save handler
        // decides by the list size.
        if (d == null) {
            emptyDateWarn.setVisibility(View.VISIBLE);
        } else if (d != null) {
            emptyDateWarn.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Used to cancel the action alarm and its notification
     */
    public void deleteActionAlarm() {
        AlarmManager alarmManager = (AlarmManager) this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(CreateActionActivity.this, ActionAlarmReceiver.class);
        // Rebuilt with the same receiver class and request code, so it matches the broadcast
        // PendingIntent that setAlarmAction made last. Extras play no part in that match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CreateActionActivity.this, request_id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Removes the pending alarm for that request code. Before any alarm is set, request_id is
        // 0.
        alarmManager.cancel(pendingIntent);
        NotificationManager nMgr = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels any notification posted under an id equal to request_id.
        nMgr.cancel(request_id);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_calender:
                dateAndTimePick();
                break;

            case R.id.btn_save:
                // A missing internet connection shows a dialog. A missing network only shows a
                // snackbar. Either way Save stops there.
                if (!Utility.isInternetConnectionAvailable(this)) {
                    Utility.noInternetDialogue(this);
                    return;
                }
                if (!Utility.isNetworkConnectionAvailable(this)) {
                    Utility.launchSnackBar(coordinateActionLayout, getResources().getString(R.string.no_network_message));
                    return;
                }
                // Validation puts its error on the field or the warning itself, so this just
                // stops.
                if (!validateAction()) {
                    break;
                }

                if (isReminderSet) {
                    // Alarms are scheduled before the request is sent. They stay scheduled even
                    // when the request fails.
                    if (arrayListDateTime.size() != 0) {
                        setAlarmAction();
                        sendActionToServer();
                        break;
                    }
                    // The list is empty: the warning is shown and nothing is sent or scheduled.
                    emptyDateWarn.setVisibility(View.VISIBLE);
                } else {
                    if (arrayListDateTime.size() != 0) {
                        sendActionToServer();
                        break;

                    }
                    emptyDateWarn.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.checkbox_image1:
                // The two images act as one toggle: the tapped image is hidden and the other is
                // shown.
                checkBoxImage2.setVisibility(View.VISIBLE);
                checkBoxImage1.setVisibility(View.INVISIBLE);
                if (!isReminderSet) {
                    isReminderSet = true;
                }
                // Runs on every switch-on, using whatever request_id holds at that moment.
                deleteActionAlarm();

                break;

            case R.id.checkbox_image2:
                checkBoxImage1.setVisibility(View.VISIBLE);
                checkBoxImage2.setVisibility(View.INVISIBLE);
                if (isReminderSet) {
                    isReminderSet = false;
                }
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The picked dates are dropped before the screen closes. The super call then still
            // handles the item.
            arrayListDateTime = null;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Utility.hideSoftKeyboard(CreateActionActivity.this, view);
        // Returning false hides the keyboard but lets the touch carry on to other handlers.
        return false;
    }

}
