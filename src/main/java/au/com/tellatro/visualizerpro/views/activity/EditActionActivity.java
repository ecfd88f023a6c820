/*
 * Lets the user edit one action, meaning its title plus a list of reminder date-times. It loads
 * the action from the server when created, lets the user add more date-times with a picker, and on
 * Done schedules one alarm per date-time and submits the edit. The picker, the server reply and
 * the submit all share arrayListDateTimeString, which holds every entry as "yyyy/MM/dd HH:mm:ss"
 * text. The adapter is rebuilt from that list after each change. A successful submit replaces this
 * screen with MyActionListActivity.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.GetActionEditModel;
import au.com.tellatro.visualizerpro.model.SuccessModel;
import au.com.tellatro.visualizerpro.receiver.ActionAlarmReceiver;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomEditText;
import au.com.tellatro.visualizerpro.views.adapter.EditActionDateTimeAdapter;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * actionId comes from the launching intent and is sent with both requests. actionTitle is
 * refreshed from the text field only by validation, so it holds the typed title by the time alarms
 * are built and the edit is sent.
 */
public class EditActionActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private CustomEditText editAction;
    private CustomButton btnDone, editBtnCalender;
    private RelativeLayout editActionLayout;
    private CoordinatorLayout coordinateEditActionLayout;
    private String actionId;
    private ProgressBar editActionProgressBar;
    private String actionTitle, date,dateTime;
    private long longTime;
    private Date d;
    private Calendar cal;
    private RecyclerView editDateTimeRecycler;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Grows only through the picker and is never cleared, so it keeps every date picked during
     * this screen's life.
     */
    private ArrayList<Date> arrayListDateTime = new ArrayList<>();
    /**
     * Holds both the server's dates and the picked ones in arrival order. The adapter shows this
     * list, alarms are scheduled from it, and it is submitted as the action's dates.
     */
    private ArrayList<String> arrayListDateTimeString = new ArrayList<>();
    private EditActionDateTimeAdapter alarmAdapter;
    private long milliseconds;
    private int request_id;
    private ApiService apiService;
    private Subscription actionSubscription;

    /**
     * Each confirmed pick adds exactly one entry and then rebuilds the list view. Picks only add
     * entries; none are removed here.
     */
    private void dateTimePick() {
        SingleDateAndTimePickerDialog.Builder singleBuilder = new SingleDateAndTimePickerDialog.Builder(this)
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
                        // The entry must be appended before the adapter is rebuilt, or the new
                        // date would not appear until the next refresh.
                        getDateAndTime(date);
                        setValueInAdapter();
                    }
                });
        singleBuilder.display();
    }

    /**
     * Requests the stored action by id. It runs once from onCreate, and its reply appends to the
     * same list that picks append to.
     */
    private void getActionFromServer(){
        editActionProgressBar.setVisibility(View.VISIBLE);
        Map<String,String> editActionParam = new HashMap<>();
        editActionParam.put("action","getAction");
        editActionParam.put("actionId",actionId);
        // Kept in a field so onDestroy can unsubscribe and stop a late reply from touching views
        // that are already gone. The request runs on a new thread and the callbacks run on the
        // main thread.
        actionSubscription = apiService.getEditActionResponse(editActionParam).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GetActionEditModel>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                Log.d("Error", e.toString());
                editActionProgressBar.setVisibility(View.GONE);
                Utility.launchSnackBar(coordinateEditActionLayout, getResources().getString(R.string.screens_request_failed));
            }
            @Override
            public void onNext(GetActionEditModel getActionEditModel) {
                // Only a reply whose message id equals 2421 fills the screen. Any other reply
                // leaves the progress bar showing and the list unchanged.
                if(getActionEditModel.getMessageId() == 2421){
                    setValue(getActionEditModel.getActionTitle());
                    // Appends rather than replaces, so dates picked before the reply arrived stay
                    // ahead of the server's dates.
                    for(int i = 0; i <getActionEditModel.getActionDate().size() ; i++){
                        arrayListDateTimeString.add(getActionEditModel.getActionDate().get(i));
                    }
                    setValueInAdapter();
                    // Success hides the bar as INVISIBLE while failure uses GONE, so the two
                    // outcomes leave different layout space.
                    editActionProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * Converts a picked Date into the shared string form and appends it. The Calendar round trip
     * keeps the same instant.
     */
    private void getDateAndTime(Date date) {
        cal = Calendar.getInstance();
        longTime = date.getTime();
        cal.setTimeInMillis(longTime);
        d = cal.getTime();
        arrayListDateTime.add(d);
        // Each pass overwrites this.date, so only the last element's text survives, and that is
        // the date just added. With three picks so far, the loop formats all three and keeps the
        // third.
        for (int i = 0; i < arrayListDateTime.size(); i++) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            this.date = formatter.format(arrayListDateTime.get(i).getTime());
        }
        arrayListDateTimeString.add(this.date);
    }

    private void getIntentData() {
        Intent iGetData = getIntent();
        if (iGetData != null) {
            actionId = iGetData.getStringExtra("actionId");
        }
    }

    /**
     * Trims surrounding whitespace, so a title of only spaces becomes empty and fails validation.
     */
    private void getValueFromUI() {
        actionTitle= editAction.getText().toString().trim();
    }

    private void initializeUI() {
        // Keeps the keyboard hidden when the screen opens. requestFocus switches it to always
        // visible after a failed validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        editAction = findViewById(R.id.edit_action);
        editBtnCalender = findViewById(R.id.edit_btn_calender);
        btnDone = findViewById(R.id.edit_btn_done);
        editDateTimeRecycler = findViewById(R.id.edit_alarm_date__time_recycler);
        editActionLayout = findViewById(R.id.edit_action_layout);
        coordinateEditActionLayout = findViewById(R.id.coordinate_edit_action_layout);
        editActionProgressBar = findViewById(R.id.edit_action_progress_bar);
        // Touching the background layout hides the keyboard through onTouch.
        editActionLayout.setOnTouchListener(this);
        editBtnCalender.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        editDateTimeRecycler.setLayoutManager(linearLayoutManager);
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the edited title and every date string. The reply is not kept in a field, so onDestroy
     * does not cancel it.
     */
    private void sendEditActionToServer() {
        editActionProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> editActionToGoal = new HashMap<>();
        editActionToGoal.put("action", "editActionToGoalAndroid");
        editActionToGoal.put("actionId", actionId);
        editActionToGoal.put("actionTitle", actionTitle);
        // ArrayList.toString joins the entries as "[a, b]", so two dates travel as a single
        // bracketed, comma-separated value.
        editActionToGoal.put("actionDate", arrayListDateTimeString.toString());
        apiService.getEditActionSubmitResponse(editActionToGoal).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SuccessModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("Error", e.toString());
                editActionProgressBar.setVisibility(View.GONE);
                Utility.launchSnackBar(coordinateEditActionLayout, getResources().getString(R.string.screens_request_failed));
            }

            @Override
            public void onNext(SuccessModel successModel) {
                // Only message id 2421 leaves the screen. Any other reply keeps the progress bar
                // showing and the user stays here.
                if (successModel.getMessageId() == 2421) {
                    editActionProgressBar.setVisibility(View.INVISIBLE);
                    startActionListActivity();
                }
            }
        });
    }

    /**
     * Schedules one wake-up alarm per entry in the shared list, using the title as the
     * notification heading and the date text as its body.
     */
    private void setAlarmAction() {
        for(int i=0; i<arrayListDateTimeString.size(); i++) {
            dateTime = arrayListDateTimeString.get(i);
            // The pattern must match the one used in getDateAndTime, because entries are parsed
            // back with it.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = null;
            try {
                date = formatter.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // milliseconds is only updated when parsing succeeds.
            if (date != null) {
                milliseconds = date.getTime();
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle(actionTitle)
                    .setContentText(dateTime)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLights(Color.RED, 3000, 3000)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // Sets the notification's shown timestamp to time zero rather than the build time.
            builder.setWhen(0);
            // The int cast keeps only the low 32 bits of the clock. With the index added, the value
            // serves as the request code that keeps each alarm's PendingIntent distinct.
            request_id = (int) System.currentTimeMillis() + i;
            // Tapping the delivered notification opens the action list screen.
            Intent intent = new Intent(this, MyActionListActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, request_id, intent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // The clock is read again here, so the broadcast's request code can differ from the
            // activity one if time moved between the two reads.
            request_id = (int) System.currentTimeMillis() + i;
            Intent notificationIntent = new Intent(this, ActionAlarmReceiver.class);
            // Every alarm passes the same id, 1, to the receiver together with its own built
            // notification.
            notificationIntent.putExtra(ActionAlarmReceiver.NOTIFICATION_ID, 1);
            notificationIntent.putExtra(ActionAlarmReceiver.NOTIFICATION, notification);
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, request_id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP treats milliseconds as wall-clock time and wakes the device.
            // FLAG_ONE_SHOT lets each PendingIntent fire once.
            alarmManager.set(AlarmManager.RTC_WAKEUP, milliseconds, pendingIntent2);

        }
    }

    private void setValue(String value) {
        editAction.setText(value);
    }

    /**
     * The list field is set at declaration, so the button label changes on every call.
     */
    private void setValueInAdapter() {
        if (arrayListDateTime != null) {
            editBtnCalender.setText("Add more dates");
        }
        // A new adapter over the shared list replaces the old one each time, instead of notifying
        // the old one of changes.
        alarmAdapter = new EditActionDateTimeAdapter(arrayListDateTimeString, this);
        editDateTimeRecycler.setAdapter(alarmAdapter);
    }

    private void startActionListActivity() {
        startActivity(new Intent(this, MyActionListActivity.class));
        // finish() removes this screen, so Back from the list does not return to it.
        finish();
    }

    /**
     * Refreshes actionTitle from the field first. The only rule here is a non-empty trimmed title.
     */
    private boolean validateEditAction() {
        getValueFromUI();
        if (actionTitle.isEmpty()) {
            editAction.setError(getResources().getString(R.string.empty_action_warn));
            requestFocus(editAction);
            return false;
        }
        return true;
    }

    /**
     * Done runs both connectivity checks and validation, then schedules alarms before submitting.
     * Alarms therefore exist even if the submit later fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_btn_calender:
                dateTimePick();
                break;
            case R.id.edit_btn_done:
                if (Utility.isInternetConnectionAvailable(this)) {
                    if(Utility.isNetworkConnectionAvailable(this)) {
                        if (validateEditAction()) {
                            setAlarmAction();
                            sendEditActionToServer();

                        }
                    }else{
                        Utility.launchSnackBar(coordinateEditActionLayout,getResources().getString(R.string.no_network_message));
                    }
                }else{
                    Utility.noInternetDialogue(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_action);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        apiService = ClientApiCall.getClientService();
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        ActivityUtils.adjustToolbarTextWithBackButton(this);
        getIntentData();
        initializeUI();
        // Runs after initializeUI because the reply handlers use the progress bar, text field and
        // recycler.
        getActionFromServer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_add).setIcon(R.drawable.ic_dot);
        // The add item is shown as a dot icon and disabled on this screen.
        menu.findItem(R.id.action_add).setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Closes the screen. The call still passes to super, whose return value is used.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utility.hideSoftKeyboard(this,v);
        // Returning false leaves the touch unconsumed, so the layout still gets normal touch
        // handling.
        return false;
    }

    @Override
    protected void onDestroy() {
        // actionSubscription is set in onCreate through getActionFromServer, so it exists by this
        // point.
        actionSubscription.unsubscribe();
        super.onDestroy();
    }
}
