package au.com.tellatro.visualizerpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.SuccessAudio;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.views.activity.GoalDetailActivity;
import au.com.tellatro.visualizerpro.views.activity.MyActionListActivity;
import au.com.tellatro.visualizerpro.views.activity.MyGoalListActivity;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;

/** What the goal and action tests share: a goal in a category, and the way from its list to its actions. */
public abstract class GoalTestSupport extends AppTestSupport {

    protected static final String CATEGORY = "1";
    protected static final String CATEGORY_TITLE = "Health & Fitness";

    /** Logs out as the drawer's Log Out does (stored login cleared), then signs a new user up and logs in. */
    protected void logInAs(String email, String level) throws IOException {
        SharedPrefUtils.clearSharedPreferencesValue(RuntimeEnvironment.getApplication());
        signUp("Sam Tester", email, level);
        logIn(email);
    }

    /** Adds a goal for the logged-in user through the app's own upload (addGoalAndroids). */
    protected static void addGoal(String goal) {
        Map<String, RequestBody> map = new HashMap<>();
        map.put("action", text("addGoalAndroids"));
        map.put("user_id", text(SharedPrefUtils.getUserID(RuntimeEnvironment.getApplication())));
        map.put("category_id", text(CATEGORY));
        map.put("user_goal", text(goal));
        SuccessAudio reply = ClientApiCall.getClientService().getGoalAudioResponse(map,
                file("record", "goal.3gp", "recorded goal"), file("music", "music.mp3", "ID3 music")).toBlocking().first();
        assertEquals(Integer.valueOf(2421), reply.getMessageId());
    }

    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    private static MultipartBody.Part file(String part, String name, String content) {
        return MultipartBody.Part.createFormData(part, name, RequestBody.create(MediaType.parse("audio/*"), content));
    }

    /** The goal list of the category, once its reply has been shown. */
    protected static MyGoalListActivity openGoals() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGoalListActivity.class)
                .putExtra("categoryId", CATEGORY).putExtra("categoryTitle", CATEGORY_TITLE);
        return goalsLoaded(launch(MyGoalListActivity.class, intent));
    }

    protected static MyGoalListActivity goalsLoaded(MyGoalListActivity list) {
        await(() -> list.findViewById(R.id.goal_progress_bar).getVisibility() == View.INVISIBLE);
        return list;
    }

    /** Taps a goal of the list and returns its detail screen once the detail has arrived. */
    protected static GoalDetailActivity openGoal(MyGoalListActivity list, int position) {
        row(list, R.id.goal_list_recycler, position).performClick();
        GoalDetailActivity detail = follow(list, GoalDetailActivity.class);
        await(() -> detail.findViewById(R.id.action_towards_goal).isEnabled());
        return detail;
    }

    protected static MyActionListActivity openActions(GoalDetailActivity detail) {
        click(detail, R.id.action_towards_goal);
        return actionsLoaded(follow(detail, MyActionListActivity.class));
    }

    protected static MyActionListActivity actionsLoaded(MyActionListActivity list) {
        await(() -> list.findViewById(R.id.progressbar_goal_detail).getVisibility() == View.INVISIBLE);
        return list;
    }

    /** The laid-out row of a list at the position. */
    protected static View row(Activity screen, int recycler, int position) {
        RecyclerView list = screen.findViewById(recycler);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int rows(Activity screen, int recycler) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(recycler)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The texts of the newest dialog once it shows the given text. */
    protected static Dialog awaitDialog(String text) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogTexts(ShadowDialog.getLatestDialog()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** The screen's request failed: its progress bar is gone and it says so. */
    protected static void failed(Activity screen, int progressBar) {
        await(() -> screen.findViewById(progressBar).getVisibility() == View.GONE);
        assertEquals("Something went wrong. Please try again.", snackbar(screen));
    }
}
