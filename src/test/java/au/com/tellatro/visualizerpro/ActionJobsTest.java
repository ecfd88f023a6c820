/*
 * Robolectric tests that drive the action list, create and edit screens, reminders and
 * motivational messages against the backend server started for each test. Each test signs up a
 * user of a level, adds a goal, then moves through screens by clicks or posts to the backend
 * directly. It checks what the screens, dialogs, the backend's stored JSON, scheduled alarms and
 * posted notifications show. Actions added by post appear only once the action list is launched
 * again. Reminders are compared to the exact millisecond, so every chosen time comes from
 * tomorrowAt, which zeroes seconds and milliseconds.
 */
package au.com.tellatro.visualizerpro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import au.com.tellatro.visualizerpro.receiver.MotivationalAlarmReceiver;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.views.activity.CreateActionActivity;
import au.com.tellatro.visualizerpro.views.activity.EditActionActivity;
import au.com.tellatro.visualizerpro.views.activity.GoalDetailActivity;
import au.com.tellatro.visualizerpro.views.activity.MyActionListActivity;
import au.com.tellatro.visualizerpro.views.activity.MyGoalListActivity;
import au.com.tellatro.visualizerpro.views.activity.SetMotivationalMessageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 to 20: the action list, creating and editing actions, reminders, motivational messages. */
public class ActionJobsTest extends GoalTestSupport {

    /**
     * Pattern of the date strings the tests send and expect back: tomorrowAt(7, 30) formats as the
     * next day's date, a space, then "07:30:00".
     */
    private static final SimpleDateFormat SENT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    @Test
    public void createdActionSetsItsReminderWhichNotifies() throws Exception {
        // A FREE goal starts with no actions, so the empty-list notice must show before the first
        // one is created.
        MyActionListActivity list = actionsOfNewGoal(FREE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_action_found).getVisibility());
        click(list, R.id.create_action);
        CreateActionActivity create = follow(list, CreateActionActivity.class);
        type(create, R.id.edit_action, "Buy running shoes");
        Calendar when = tomorrowAt(7, 30);
        pickDate(create, R.id.btn_calender, when);
        // The picked date must appear as one row before saving.
        assertEquals(1, rows(create, R.id.alarm_date__time_recycler));
        click(create, R.id.checkbox_image1);
        click(create, R.id.btn_save);

        // The save opens the list again. The "Awesome!" dialog and the new row are checked only
        // once the list has loaded.
        MyActionListActivity after = actionsLoaded(follow(create, MyActionListActivity.class));
        awaitDialog("Awesome!");
        assertEquals("Buy running shoes", text(row(after, R.id.action_recycler, 0), R.id.action_title));
        String held = actionsOnBackend();
        // The list reply holds date and time as two fields. Replacing the single space in the
        // formatted date with "\",\"actionTime\":\"" builds the expected pair, for example
        // "actionDate":"<day>","actionTime":"07:30:00".
        assertTrue(held, held.contains("\"actionTitle\":\"Buy running shoes\"")
                && held.contains("\"actionDate\":\"" + SENT.format(when.getTime()).replace(" ", "\",\"actionTime\":\"") + "\""));

        // Exactly one alarm is expected, set for the picked millisecond.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
        // Firing the alarm delivers its intent; idle lets the receiver run and post a notification
        // titled with the action.
        alarms.fireAlarm(alarm);
        idle();
        assertEquals("[Buy running shoes]", notificationTitles());
    }

    @Test
    public void actionListTapsEditTicksDoneAndCrossesDelete() throws Exception {
        // Total Success is used because this level shows the delete cross on every row, which the
        // second half of the test needs.
        MyActionListActivity list = actionsOfNewGoal(TOTAL_SUCCESS);
        addAction("Buy running shoes");
        addAction("Join a club");
        // Actions added by post reach the screen only through a fresh launch of the list.
        list = reopenActions();
        assertEquals(2, rows(list, R.id.action_recycler));

        row(list, R.id.action_recycler, 0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditActionActivity.class.getName(), edit.getComponent().getClassName());
        // The backend is reset before each test, and the test expects the first action added
        // afterwards to carry id "1".
        assertEquals("1", edit.getStringExtra("actionId"));

        View first = row(list, R.id.action_recycler, 0);
        first.findViewById(R.id.img_done).performClick();
        clickIn(awaitDialog("Well done! Mark this action as done?"), R.id.tvYes);
        // Marking done is confirmed through the backend. The tick hides only once the reply has
        // been handled, so the wait idles until then.
        await(() -> first.findViewById(R.id.img_done).getVisibility() == View.GONE);
        assertEquals(ContextCompat.getColor(list, R.color.action_done_color), ((ColorDrawable) first.getBackground()).getColor());
        // Marking done is expected to store status "1" on the backend.
        assertTrue(actionsOnBackend().contains("\"status\":\"1\""));

        View second = row(list, R.id.action_recycler, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.img_cross).getVisibility());
        second.findViewById(R.id.img_cross).performClick();
        clickIn(awaitDialog("Are you sure you want to delete this action?"), R.id.tvYes);
        awaitDialog("You have deleted the action.");
        // list is reassigned earlier in the method, so it is not effectively final; the lambda
        // needs this final copy.
        MyActionListActivity shown = list;
        await(() -> rows(shown, R.id.action_recycler) == 1);
        // One of two actions deleted leaves a count of 1 on the backend.
        assertTrue(actionsOnBackend().contains("\"total_action_count\":1"));
    }

    @Test
    public void actionLimitsFollowTheLevel() throws Exception {
        // With one action, FREE has reached its limit of 1. Tapping create shows the limit dialog,
        // OK leads to the upgrade offer, and no screen starts.
        String freeLimit = "With the free package you can add 1 action";
        actionsOfNewGoal(FREE);
        addAction("Buy running shoes");
        MyActionListActivity list = reopenActions();
        // At this level the cross stays hidden, and row 0 shows the same at Change My Life below.
        assertEquals(View.INVISIBLE, row(list, R.id.action_recycler, 0).findViewById(R.id.img_cross).getVisibility());
        click(list, R.id.create_action);
        clickIn(awaitDialog(freeLimit), R.id.tv_ok);
        awaitDialog("Yes! I want to CHANGE MY LIFE");
        assertNull(shadowOf(list).getNextStartedActivity());

        // The same steps with a second user at Change My Life: with 2 actions create still opens,
        // and after a third it is refused with the 3-action message.
        logInAs("life@example.com", CHANGE_MY_LIFE);
        addGoal("I sleep eight hours");
        openGoal(openGoals(), 0);
        addAction("Go to bed at ten");
        addAction("No screens after nine");
        list = reopenActions();
        assertEquals(View.INVISIBLE, row(list, R.id.action_recycler, 0).findViewById(R.id.img_cross).getVisibility());
        click(list, R.id.create_action);
        assertEquals(CreateActionActivity.class.getName(), awaitStarted(list).getComponent().getClassName());
        addAction("Dark bedroom");
        list = reopenActions();
        click(list, R.id.create_action);
        awaitDialog("With Change My Life you can add up to 3 actions");
        assertNull(shadowOf(list).getNextStartedActivity());

        logInAs("top@example.com", TOTAL_SUCCESS);
        addGoal("I eat well");
        openGoal(openGoals(), 0);
        // Four actions at Total Success, more than the other levels allow; create must still open.
        for (int i = 1; i <= 4; i++) {
            addAction("Action " + i);
        }
        list = reopenActions();
        click(list, R.id.create_action);
        assertEquals(CreateActionActivity.class.getName(), awaitStarted(list).getComponent().getClassName());
    }

    @Test
    public void editedActionIsSentWithAlarmsForItsDates() throws Exception {
        actionsOfNewGoal(FREE);
        Calendar first = tomorrowAt(7, 30);
        // The action is posted with one date, sent as a bracketed list, so the edit screen starts
        // with one date row.
        post("action", "addActionToGoalAndroid", "goalId", goalId(), "actionTitle", "Buy running shoes",
                "actionDate", "[" + SENT.format(first.getTime()) + "]");
        MyActionListActivity list = reopenActions();
        row(list, R.id.action_recycler, 0).performClick();
        EditActionActivity edit = follow(list, EditActionActivity.class);
        // The edit screen loads the action from the backend, so the test waits for its title
        // before typing over it.
        await(() -> "Buy running shoes".equals(text(edit.getWindow().getDecorView(), R.id.edit_action)));
        assertEquals(1, rows(edit, R.id.edit_alarm_date__time_recycler));

        type(edit, R.id.edit_action, "Buy trail shoes");
        Calendar second = tomorrowAt(18, 0);
        pickDate(edit, R.id.edit_btn_calender, second);
        click(edit, R.id.edit_btn_done);
        actionsLoaded(follow(edit, MyActionListActivity.class));

        // The edit keeps the old date and appends the new one. getAction must return both in that
        // order, as an array of two formatted strings.
        String held = post("action", "getAction", "actionId", "1");
        assertTrue(held, held.contains("\"actionTitle\":\"Buy trail shoes\"") && held.contains("\"actionDate\":[\""
                + SENT.format(first.getTime()) + "\",\"" + SENT.format(second.getTime()) + "\"]"));
        // Every scheduled alarm time is gathered so both dates can be checked without relying on
        // their order.
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        assertTrue(times.toString(), times.contains(first.getTimeInMillis()) && times.contains(second.getTimeInMillis()));
    }

    @Test
    public void motivationalMessageNotifiesAndReturnsToGoals() throws Exception {
        GoalDetailActivity detail = goalDetail(CHANGE_MY_LIFE);
        click(detail, R.id.set_my_message);
        SetMotivationalMessageActivity message = follow(detail, SetMotivationalMessageActivity.class);
        type(message, R.id.et_motiv_message, "You can do it");
        Calendar when = tomorrowAt(6, 45);
        pickDate(message, R.id.btn_calender, when);
        click(message, R.id.btn_save);
        awaitDialog("Your motivational message has been set.");
        // Saving posts one notification at once, before any alarm fires; firing the alarm below
        // adds a second with the same title.
        assertEquals("[Motivation Message]", notificationTitles());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        idle();
        assertEquals("[Motivation Message, Motivation Message]", notificationTitles());

        // Return opens the goal list for the category and finishes the message screen.
        click(message, R.id.btnReturn);
        Intent back = shadowOf(message).getNextStartedActivity();
        assertEquals(MyGoalListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(CATEGORY, back.getStringExtra("categoryId"));
        assertTrue(message.isFinishing());
    }

    @Test
    public void motivationalAlarmReceiverPostsTheNotificationItCarries() {
        // Notification.Builder with a channel id ("1") builds the notification the receiver is
        // handed as an extra.
        Notification notification = new Notification.Builder(context(), "1").setContentTitle("Keep going")
                .setSmallIcon(R.drawable.ic_notification).build();
        context().sendBroadcast(new Intent(context(), MotivationalAlarmReceiver.class)
                .putExtra(MotivationalAlarmReceiver.NOTIFICATION_ID, 1)
                .putExtra(MotivationalAlarmReceiver.NOTIFICATION, notification));
        // idle delivers the broadcast, so the receiver posts the notification it carries.
        idle();
        assertEquals("[Keep going]", notificationTitles());
    }

    @Test
    public void actionAndMessageFormChecksSendNothing() throws Exception {
        GoalDetailActivity detail = goalDetail(CHANGE_MY_LIFE);
        addAction("Buy running shoes");
        MyActionListActivity list = openActions(detail);
        row(list, R.id.action_recycler, 0).performClick();
        EditActionActivity edit = follow(list, EditActionActivity.class);
        await(() -> "Buy running shoes".equals(text(edit.getWindow().getDecorView(), R.id.edit_action)));
        // A title of spaces only counts as empty and must raise the same error as no title.
        type(edit, R.id.edit_action, "  ");
        click(edit, R.id.edit_btn_done);
        assertEquals("Please enter an action", error(edit, R.id.edit_action));

        // The list activity stays live under Robolectric, so the create screen is opened from it
        // while the edit screen is still open.
        click(list, R.id.create_action);
        CreateActionActivity create = follow(list, CreateActionActivity.class);
        click(create, R.id.btn_save);
        assertEquals("Please enter an action", error(create, R.id.edit_action));
        type(create, R.id.edit_action, "Join a club");
        // The title is set and the checkbox ticked but no date picked, so saving shows the date
        // warning instead of sending.
        click(create, R.id.checkbox_image1);
        click(create, R.id.btn_save);
        assertEquals(View.VISIBLE, create.findViewById(R.id.date_empty_warn).getVisibility());

        click(detail, R.id.set_my_message);
        SetMotivationalMessageActivity message = follow(detail, SetMotivationalMessageActivity.class);
        click(message, R.id.btn_save);
        assertEquals("Please enter a motivational message", error(message, R.id.et_motiv_message));
        type(message, R.id.et_motiv_message, "You can do it");
        click(message, R.id.btn_save);
        assertEquals(View.VISIBLE, message.findViewById(R.id.date_empty_warn).getVisibility());

        // Gives any request started on another thread time to arrive before the checks that
        // nothing was sent.
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(create).getNextStartedActivity());
        assertTrue(shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals("[]", notificationTitles());
        // The backend must still hold the original title and exactly one action: neither the edit
        // nor the create was sent.
        String held = post("action", "getAction", "actionId", "1");
        assertTrue(held, held.contains("\"actionTitle\":\"Buy running shoes\"") && actionsOnBackend().contains("\"total_action_count\":1"));
    }

    @Test
    public void offlineActionScreensSendNothing() throws Exception {
        GoalDetailActivity detail = goalDetail(FREE);
        // With no active network the screens must show the offline dialog and send nothing.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(detail, R.id.action_towards_goal);
        MyActionListActivity list = follow(detail, MyActionListActivity.class);
        awaitDialog("No Internet Connection");
        // The list never loads offline, so even the empty-list notice stays hidden.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.no_action_found).getVisibility());

        click(list, R.id.create_action);
        CreateActionActivity create = follow(list, CreateActionActivity.class);
        type(create, R.id.edit_action, "Buy running shoes");
        pickDate(create, R.id.btn_calender, tomorrowAt(7, 30));
        click(create, R.id.btn_save);
        awaitDialog("No Internet Connection");
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(create).getNextStartedActivity());
        // Nothing reached the backend: the goal still has zero actions.
        assertTrue(actionsOnBackend().contains("\"total_action_count\":0"));
    }

    @Test
    public void doneActionKeepsItsLookAndTheOthersTheirsAsTheListScrolls() throws Exception {
        // Sixteen rows do not fit the screen, so scrolling reuses row views.
        MyActionListActivity list = manyActions();
        View first = row(list, R.id.action_recycler, 0);
        first.findViewById(R.id.img_done).performClick();
        clickIn(awaitDialog("Well done! Mark this action as done?"), R.id.tvYes);
        await(() -> first.findViewById(R.id.img_done).getVisibility() == View.GONE);
        RecyclerView recycler = list.findViewById(R.id.action_recycler);
        // After scrolling to the end, every row then on screen must still show its tick. The done
        // look must follow the action, not a reused view.
        scroll(recycler, 1);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            assertEquals(View.VISIBLE, recycler.getChildAt(i).findViewById(R.id.img_done).getVisibility());
        }
        scroll(recycler, -1);
        // Scrolling back, row 0 is again action 1 and must still be done.
        assertEquals(View.GONE, row(list, R.id.action_recycler, 0).findViewById(R.id.img_done).getVisibility());
    }

    @Test
    public void actionDeletedWhileTheListScrollsRemovesItsOwnRow() throws Exception {
        MyActionListActivity list = manyActions();
        // The confirmation is answered, then the list is scrolled before the delete reply arrives,
        // so rows are reused while it is in flight.
        row(list, R.id.action_recycler, 0).findViewById(R.id.img_cross).performClick();
        awaitDialog("Are you sure you want to delete this action?").findViewById(R.id.tvYes).performClick();
        RecyclerView recycler = list.findViewById(R.id.action_recycler);
        scroll(recycler, 1);
        awaitDialog("You have deleted the action.");
        scroll(recycler, -1);
        // 16 - 1 = 15 rows remain, and "Action 2" heading the list shows the deleted row was
        // action 1.
        assertEquals(15, rows(list, R.id.action_recycler));
        assertEquals("Action 2", text(row(list, R.id.action_recycler, 0), R.id.action_title));
    }

    @Test
    public void dateCrossTappedTwiceQuicklyRemovesOneDate() throws Exception {
        GoalDetailActivity detail = goalDetail(TOTAL_SUCCESS);
        addAction("Buy running shoes");
        MyActionListActivity list = openActions(detail);
        click(list, R.id.create_action);
        CreateActionActivity create = follow(list, CreateActionActivity.class);
        // The create screen starts with no dates, the edit screen with one from addAction, the
        // message screen with none; the helper adds dates until there are two.
        crossTwiceOfTwo(create, R.id.btn_calender, R.id.alarm_date__time_recycler);

        row(list, R.id.action_recycler, 0).performClick();
        EditActionActivity edit = follow(list, EditActionActivity.class);
        // Waits for the edit screen to load its one date before adding more.
        await(() -> rows(edit, R.id.edit_alarm_date__time_recycler) == 1);
        crossTwiceOfTwo(edit, R.id.edit_btn_calender, R.id.edit_alarm_date__time_recycler);

        click(detail, R.id.set_my_message);
        crossTwiceOfTwo(follow(detail, SetMotivationalMessageActivity.class), R.id.btn_calender, R.id.motiv_date__time_recycler);
    }

    /** The screens read the paused clock, so one save's alarms are set within the same millisecond. */
    @Test
    @Config(instrumentedPackages = "au.com.tellatro.visualizerpro.views.activity")
    public void createdActionKeepsEachReminderAndSendsEachDateOnce() throws Exception {
        // Sets up a FREE user with a goal and keeps its id, which is swapped out and restored
        // below.
        goalDetail(FREE);
        String goal = goalId();
        // The create screen reads the goal id from shared preferences, so changing the stored id
        // below changes which goal it saves to.
        CreateActionActivity create = launch(CreateActionActivity.class);
        type(create, R.id.edit_action, "Buy running shoes");
        Calendar first = tomorrowAt(7, 30);
        pickDate(create, R.id.btn_calender, first);
        pickDate(create, R.id.btn_calender, tomorrowAt(18, 0));
        click(create, R.id.checkbox_image1);
        // An unknown goal id makes the save fail with "Goal not found". The two alarms it set stay
        // scheduled, and the progress bar hides.
        SharedPrefUtils.storeUserGoalId(context(), "999");
        click(create, R.id.btn_save);
        assertEquals("Goal not found", awaitSnackbar(create));
        assertEquals(View.GONE, create.findViewById(R.id.action_progress_bar).getVisibility());
        assertEquals(2, shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        SharedPrefUtils.storeUserGoalId(context(), goal);
        // The retry removes the second date. The backend must receive only the first, once, in its
        // array.
        click(create, R.id.checkbox_image2);
        row(create, R.id.alarm_date__time_recycler, 1).findViewById(R.id.img_cross).performClick();
        click(create, R.id.btn_save);
        follow(create, MyActionListActivity.class);
        String held = post("action", "getAction", "actionId", "1");
        assertTrue(held, held.contains("\"actionDate\":[\"" + SENT.format(first.getTime()) + "\"]"));
    }

    @Test
    @Config(instrumentedPackages = "au.com.tellatro.visualizerpro.views.activity")
    public void editedActionKeepsAReminderForEachDate() throws Exception {
        goalDetail(FREE);
        addAction("Buy running shoes");
        // Launched directly with actionId "1", the id the backend gives the action just added.
        EditActionActivity edit = launch(EditActionActivity.class,
                new Intent(context(), EditActionActivity.class).putExtra("actionId", "1"));
        await(() -> rows(edit, R.id.edit_alarm_date__time_recycler) == 1);
        pickDate(edit, R.id.edit_btn_calender, tomorrowAt(18, 0));
        click(edit, R.id.edit_btn_done);
        // One loaded date plus one picked date gives two alarms after saving.
        assertEquals(2, shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void failedActionRequestsSaySo() throws Exception {
        goalDetail(CHANGE_MY_LIFE);
        // Every action request these screens make is set to fail on the backend.
        for (String action : new String[]{"actionListbyGoalIdAndroid", "addActionToGoalAndroid", "getAction",
                "editActionToGoalAndroid", "addMotivationToGoalAndroids"}) {
            backend.failAction(action);
        }
        // The shared failure check is run on each screen with that screen's progress bar id.
        failed(launch(MyActionListActivity.class), R.id.progressbar_goal_detail);
        CreateActionActivity create = launch(CreateActionActivity.class);
        type(create, R.id.edit_action, "Join a club");
        pickDate(create, R.id.btn_calender, tomorrowAt(8, 0));
        click(create, R.id.btn_save);
        failed(create, R.id.action_progress_bar);

        // The edit screen is checked twice: once when loading the action fails, once when saving
        // fails.
        EditActionActivity edit = launch(EditActionActivity.class,
                new Intent(context(), EditActionActivity.class).putExtra("actionId", "1"));
        failed(edit, R.id.edit_action_progress_bar);
        type(edit, R.id.edit_action, "Join a club");
        click(edit, R.id.edit_btn_done);
        failed(edit, R.id.edit_action_progress_bar);

        SetMotivationalMessageActivity message = launch(SetMotivationalMessageActivity.class);
        type(message, R.id.et_motiv_message, "You can do it");
        pickDate(message, R.id.btn_calender, tomorrowAt(6, 45));
        click(message, R.id.btn_save);
        failed(message, R.id.motiv_progress_bar);
    }

    // ---- helpers ----

    /** Picks dates until the list has two, taps the first row's cross twice at once; one row stays. */
    private static void crossTwiceOfTwo(Activity screen, int button, int recycler) {
        // tomorrowAt(7, rows) gives each added date a different minute: 7:00 then 7:01 on an empty
        // list, or only 7:01 when one date is already there.
        while (rows(screen, recycler) < 2) {
            pickDate(screen, button, tomorrowAt(7, rows(screen, recycler)));
        }
        View cross = row(screen, recycler, 0).findViewById(R.id.img_cross);
        // Both taps land on the same cross view before idle runs, so the second must not remove a
        // second date.
        cross.performClick();
        cross.performClick();
        idle();
        assertEquals(1, rows(screen, recycler));
    }

    /** A Total Success goal with 16 actions, more than the screen shows, on its action list. */
    private MyActionListActivity manyActions() throws IOException {
        actionsOfNewGoal(TOTAL_SUCCESS);
        for (int i = 1; i <= 16; i++) {
            addAction("Action " + i);
        }
        return reopenActions();
    }

    /** Scrolls the list to its end (1) or start (-1) a part of a row at a time, as a finger does. */
    private static void scroll(RecyclerView recycler, int direction) {
        // 40 steps of 40 pixels move 1600 pixels in the given direction.
        for (int i = 0; i < 40; i++) {
            recycler.scrollBy(0, direction * 40);
        }
    }


    /** A new user of the level with one goal, on that goal's detail screen. */
    private GoalDetailActivity goalDetail(String level) throws IOException {
        signUpAndLogIn(level);
        addGoal("I run a marathon");
        return openGoal(openGoals(), 0);
    }

    /**
     * The action list of a fresh goal, opened from its detail screen.
     */
    private MyActionListActivity actionsOfNewGoal(String level) throws IOException {
        return openActions(goalDetail(level));
    }

    /** The action list again, as the goal detail opens it (the list is loaded only when it opens). */
    private static MyActionListActivity reopenActions() {
        // The goal id is the one stored in shared preferences.
        Intent intent = new Intent(context(), MyActionListActivity.class).putExtra("goalId", goalId());
        return actionsLoaded(launch(MyActionListActivity.class, intent));
    }

    private static void addAction(String title) throws IOException {
        // Each added action gets one date, tomorrow at 9:00, sent as a bracketed list. The reply
        // must contain 2421, or the test fails with the reply as its message.
        String reply = post("action", "addActionToGoalAndroid", "goalId", goalId(), "actionTitle", title,
                "actionDate", "[" + SENT.format(tomorrowAt(9, 0).getTime()) + "]");
        assertTrue(reply, reply.contains("2421"));
    }

    /** Picks a date and time in the date-time picker dialog the button opens, and confirms it. */
    private static void pickDate(Activity screen, int button, Calendar when) {
        click(screen, button);
        // The latest dialog is the picker the button has just opened; it is cast to AlertDialog to
        // press its positive button.
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        // Calendar.MONTH and DatePicker both count months from zero, so the value passes through
        // unchanged.
        find(root, DatePicker.class).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        find(root, TimePicker.class).setHour(when.get(Calendar.HOUR_OF_DAY));
        find(root, TimePicker.class).setMinute(when.get(Calendar.MINUTE));
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work the confirm button queues, such as adding the date row.
        idle();
    }

    /**
     * Depth-first search returning the first view of the type in child order, or null when there
     * is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Calendar tomorrowAt(int hour, int minute) {
        Calendar when = Calendar.getInstance();
        // Adding a day rolls over month and year ends.
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so alarm times match exactly and SENT formats whole
        // minutes, for example tomorrowAt(18, 0) gives the next day at 18:00:00.000.
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    private static String notificationTitles() {
        // Titles are joined by List.toString, so two notifications read "[A, B]" and none reads
        // "[]".
        List<Object> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        return titles.toString();
    }

    private static String actionsOnBackend() throws IOException {
        // Lists the actions of the stored goal; tests search the JSON reply for titles, dates,
        // status and total_action_count.
        return post("action", "actionListbyGoalIdAndroid", "goalId", goalId());
    }

    private static String goalId() {
        return SharedPrefUtils.getUserGoalId(context());
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String error(Activity screen, int id) {
        // Returns null when the field shows no error.
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
