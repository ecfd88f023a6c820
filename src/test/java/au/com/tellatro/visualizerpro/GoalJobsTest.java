/*
 * Robolectric tests drive the goal list, the two goal creation screens and the goal detail as a
 * user would, then check the result both on screen and in what the backend returns. Most tests log
 * in first, because goalsOnBackend and addGoal read the user id from the stored preferences.
 * GoalTestSupport helpers such as addGoal, openGoals and openGoal set up goals and wait for each
 * screen's reply. createGoal walks both creation screens, and chooseUpgrade reads the upgrade
 * offer and taps one of its items.
 */
package au.com.tellatro.visualizerpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.views.activity.CreateGoalActivity;
import au.com.tellatro.visualizerpro.views.activity.CreateGoalSecondActivity;
import au.com.tellatro.visualizerpro.views.activity.GoalDetailActivity;
import au.com.tellatro.visualizerpro.views.activity.MyGoalListActivity;
import au.com.tellatro.visualizerpro.views.activity.UpgradePackageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 to 15: the goal list, creating a goal, the goal detail; the goal limits of each level. */
public class GoalJobsTest extends GoalTestSupport {

    /**
     * Written into the picked song file; the first test expects the server to hand back exactly
     * these bytes as the goal's music, so both uses change together.
     */
    private static final String MUSIC = "ID3 picked music";
    /**
     * awaitDialog matches this as a substring of the dialog's texts, so the shown message may run
     * on past it.
     */
    private static final String LIMIT = "You have reached the number of goals your package allows";

    @Test
    public void createdGoalIsUploadedAndListedWithCongratulation() throws Exception {
        signUpAndLogIn(FREE);
        MyGoalListActivity list = openGoals();
        // A new user has no goals, so the empty-list message must show before anything is created.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_goal_found).getVisibility());

        // goalsLoaded waits until the list that createGoal returns has hidden its progress bar, so
        // the row and the dialog below come from the new reply.
        MyGoalListActivity created = goalsLoaded(createGoal(list, "I run a marathon"));

        awaitDialog("Congratulations!");
        assertEquals("I run a marathon", text(row(created, R.id.goal_list_recycler, 0), R.id.tv_user_goal));
        // A plain substring match on the raw reply, so it relies on the key and value being
        // written with no space around the colon.
        assertTrue(goalsOnBackend().contains("\"goalTitle\":\"I run a marathon\""));
        // The first goal's media is served as goal1_*; the music comes back byte for byte as
        // picked, and the record file is expected to be empty.
        assertEquals(MUSIC, get(BuildConfig.SERVER_URL + "MediaAPI/media/goal1_music.mp3"));
        assertEquals("", get(BuildConfig.SERVER_URL + "MediaAPI/media/goal1_record.m4a"));
    }

    @Test
    public void goalFormChecksSendNothing() throws Exception {
        signUpAndLogIn(FREE);
        MyGoalListActivity list = openGoals();
        click(list, R.id.btnCreateGoal);
        CreateGoalActivity first = follow(list, CreateGoalActivity.class);

        click(first, R.id.tv_need_help);
        assertTrue(awaitDialogText().contains("in the present tense"));
        click(first, R.id.next_button);
        awaitDialog("No goal entered");
        // Builds 200 'a' characters by replacing the NUL chars of a fresh char array, which is
        // enough to trip the too-long check.
        type(first, R.id.et_goal, new String(new char[200]).replace('\0', 'a'));
        click(first, R.id.next_button);
        awaitDialog("Goal too long");
        // Neither check may start the second screen.
        assertNull(shadowOf(first).getNextStartedActivity());

        type(first, R.id.et_goal, "I run a marathon");
        click(first, R.id.next_button);
        CreateGoalSecondActivity second = follow(first, CreateGoalSecondActivity.class);
        // The checks run in order: a submit with no recording is stopped first, and one record tap
        // moves it on to the music check.
        click(second, R.id.btn_submit_goal);
        assertEquals("Please record your goal first", awaitSnackbar(second));
        click(second, R.id.btn_record_goal);
        click(second, R.id.btn_submit_goal);
        await(() -> "Please choose music for your goal".equals(snackbar(second)));
        // Nothing was stored, so the backend still counts zero goals.
        assertTrue(goalsOnBackend().contains("\"total_goal_count\":0"));
    }

    @Test
    public void goalLimitsFollowTheLevel() throws Exception {
        // Free: one goal, then the upgrade offer names both packages.
        logInAs("free@example.com", FREE);
        addGoal("I run a marathon");
        MyGoalListActivity list = openGoals();
        click(list, R.id.btnCreateGoal);
        // Free allows one goal; tv_ok dismisses the limit notice, and the upgrade offer follows
        // it.
        clickIn(awaitDialog(LIMIT), R.id.tv_ok);
        // Item 0 is the cheapest offered package, which becomes the "package" extra below.
        assertEquals("[Yes! I want to CHANGE MY LIFE, Yes! I want TOTAL SUCCESS, Cancel]", chooseUpgrade(list, 0));
        Intent upgrade = shadowOf(list).getNextStartedActivity();
        assertEquals(UpgradePackageActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("Change My Life", upgrade.getStringExtra("package"));

        // Change My Life: a third goal may be made, not a fourth; no delete.
        logInAs("life@example.com", CHANGE_MY_LIFE);
        addGoal("I run a marathon");
        addGoal("I sleep eight hours");
        list = openGoals();
        click(list, R.id.btnCreateGoal);
        // With two goals, creation still opens; only after the third does it show the limit, so
        // this level allows three.
        assertEquals(CreateGoalActivity.class.getName(), awaitStarted(list).getComponent().getClassName());
        addGoal("I eat well");
        list = openGoals();
        click(list, R.id.btnCreateGoal);
        clickIn(awaitDialog(LIMIT), R.id.tv_ok);
        // The offer leaves out the user's own package.
        assertEquals("[Yes! I want TOTAL SUCCESS, Cancel]", chooseUpgrade(list, 0));
        assertEquals("Total Success", shadowOf(list).getNextStartedActivity().getStringExtra("package"));
        GoalDetailActivity detail = openGoal(list, 0);
        assertEquals(View.GONE, detail.findViewById(R.id.goal_delete).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.set_my_message).getVisibility());

        // Total Success: no limit.
        logInAs("top@example.com", TOTAL_SUCCESS);
        // Four goals would already be over the lower limits, yet creation still opens.
        for (int i = 1; i <= 4; i++) {
            addGoal("Goal " + i);
        }
        list = openGoals();
        click(list, R.id.btnCreateGoal);
        assertEquals(CreateGoalActivity.class.getName(), awaitStarted(list).getComponent().getClassName());
    }

    /** The action total the action list stores no longer stands in for the goal total. */
    @Test
    public void visitingTheActionListKeepsTheGoalLimit() throws Exception {
        signUpAndLogIn(FREE);
        addGoal("I run a marathon");
        MyGoalListActivity list = openGoals();
        GoalDetailActivity detail = openGoal(list, 0);
        assertEquals(View.GONE, detail.findViewById(R.id.goal_delete).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.set_my_message).getVisibility());
        // Opening the action list on the way stores an action total; the tap below shows that the
        // limit still counts the one goal.
        assertEquals(View.VISIBLE, openActions(detail).findViewById(R.id.no_action_found).getVisibility());

        click(list, R.id.btnCreateGoal);
        awaitDialog(LIMIT);
        // The limit notice shows, and no creation screen starts.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void goalDetailPlaysRecordAndMusicTogetherThenDeletes() throws Exception {
        signUpAndLogIn(TOTAL_SUCCESS);
        addGoal("I run a marathon");
        for (String name : new String[]{"goal1_record.3gp", "goal1_music.mp3"}) {
            // Registers both remote files with ShadowMediaPlayer; MediaInfo(60000, 0) gives each a
            // 60-second duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse(BuildConfig.SERVER_URL + "MediaAPI/media/" + name)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each player the detail screen creates, in creation order, so indexes 0 and 1
        // name the two players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GoalDetailActivity detail = openGoal(openGoals(), 0);
        // The play progress bar goes once the media is ready, by which time both players must
        // exist.
        await(() -> detail.findViewById(R.id.progress_play).getVisibility() == View.GONE);
        assertEquals(2, players.size());

        // img_play toggles both players together: play, pause, play again; img_stop then stops
        // both.
        click(detail, R.id.img_play);
        await(() -> players.get(0).isPlaying() && players.get(1).isPlaying());
        click(detail, R.id.img_play);
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        }
        click(detail, R.id.img_play);
        await(() -> players.get(0).isPlaying() && players.get(1).isPlaying());
        click(detail, R.id.img_stop);
        assertFalse(players.get(0).isPlaying() || players.get(1).isPlaying());

        click(detail, R.id.goal_delete);
        // tvYes confirms the delete, and the detail returns to the goal list.
        clickIn(awaitDialog("Are you sure"), R.id.tvYes);
        MyGoalListActivity list = goalsLoaded(follow(detail, MyGoalListActivity.class));
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_goal_found).getVisibility());
        assertTrue(goalsOnBackend().contains("\"total_goal_count\":0"));
        // Deleting the goal also removes its media from the server.
        assertEquals("Not found", get(BuildConfig.SERVER_URL + "MediaAPI/media/goal1_music.mp3"));
    }

    @Test
    public void failedGoalListSaysSo() throws Exception {
        signUpAndLogIn(FREE);
        // The backend fails this action, so the list's only request errors.
        backend.failAction("getGoalListbyUserIdAndroid");
        MyGoalListActivity list = launch(MyGoalListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MyGoalListActivity.class).putExtra("categoryId", CATEGORY));
        // failed waits for the progress bar to be GONE and then reads the error snackbar.
        failed(list, R.id.goal_progress_bar);
    }

    /** Creates a goal through both creation screens as a user does; returns the goal list they open. */
    private static MyGoalListActivity createGoal(MyGoalListActivity list, String goal) throws IOException {
        click(list, R.id.btnCreateGoal);
        CreateGoalActivity first = follow(list, CreateGoalActivity.class);
        type(first, R.id.et_goal, goal);
        click(first, R.id.next_button);
        CreateGoalSecondActivity second = follow(first, CreateGoalSecondActivity.class);
        // The first tap starts the recording and the second stops it, which sets the recorded
        // status.
        click(second, R.id.btn_record_goal);
        click(second, R.id.btn_record_goal);
        assertEquals("Your goal is recorded", text(second.getWindow().getDecorView(), R.id.tv_record_status));

        click(second, R.id.btn_pick_music);
        Intent pick = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals(pick, shadowOf(second).getNextStartedActivity());
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked music is a real file in the app's files directory, so the app can read its
        // bytes for upload.
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(MUSIC.getBytes(StandardCharsets.UTF_8));
        }
        // Hands the picker's reply to the screen as a file Uri, and the screen shows the file's
        // last path segment as the music name.
        shadowOf(second).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertEquals("song.mp3", text(second.getWindow().getDecorView(), R.id.tv_music_name));

        click(second, R.id.btn_submit_goal);
        return follow(second, MyGoalListActivity.class);
    }

    /** Picks an item of the upgrade offer; returns the items it offered. */
    private static String chooseUpgrade(MyGoalListActivity list, int item) {
        // Waits past the limit notice until the newest dialog is a showing AlertDialog that has a
        // list of items.
        await(() -> latest() instanceof AlertDialog && latest().isShowing() && ((AlertDialog) latest()).getListView() != null);
        ListView items = ((AlertDialog) latest()).getListView();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            labels.add(items.getAdapter().getItem(i));
        }
        // Taps by position and id; idle runs the work the click posts, such as starting the
        // upgrade screen.
        items.performItemClick(null, item, item);
        idle();
        return labels.toString();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Asks the backend for the same list the goal screen loads, for the stored user and CATEGORY,
     * and returns the raw reply text.
     */
    private static String goalsOnBackend() throws IOException {
        return post("action", "getGoalListbyUserIdAndroid", "userId",
                SharedPrefUtils.getUserID(RuntimeEnvironment.getApplication()), "categoryId", CATEGORY);
    }
}
