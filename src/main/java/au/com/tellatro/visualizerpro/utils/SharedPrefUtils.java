/*
 * Reads and writes user session data in the private preferences file named by PREF_NAME_GENERAL,
 * one key per value from Constants. Each store method opens the file, edits one key and saves.
 * Each get method returns a default when the key is absent: an empty string for strings, 0 for
 * counts and true for the first-launch flag. Some writes use commit, which saves before returning;
 * others use apply, which saves in the background. A read right after either one still sees the
 * new value in memory.
 */
package au.com.tellatro.visualizerpro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import static au.com.tellatro.visualizerpro.utils.Constants.*;

public class SharedPrefUtils {


    /**
     * Defaults to true, so a fresh install or a cleared file counts as a first launch until
     * setFirstLaunch(context, false) is stored.
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        return pref.getBoolean(FIRST_LAUNCH, true);
    }

    public static void setFirstLaunch(Context context, boolean isFirstLaunch) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        pref.edit().putBoolean(FIRST_LAUNCH, isFirstLaunch).apply();
    }

    public static void storeUserID(Context context, String userID) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        pref.edit().putString(USER_ID, userID).apply();
    }

    public static String getUserID(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        // An empty string, not null, means no user id is stored, so callers should test with
        // isEmpty rather than a null check.
        return pref.getString(USER_ID, "");
    }

    public static void storeUerType(Context context, String userType) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        pref.edit().putString(USER_TYPE, userType).apply();
    }

    public static String getUserType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        return pref.getString(USER_TYPE, "");
    }

    public static void storeUserLoginResponse(Context context, String userResponse) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        // commit writes to disk before returning, unlike the apply used by most setters here, so
        // the login response is saved even if the process ends right after.
        pref.edit().putString(USER_RESPONSE, userResponse).commit();
    }

    public static String getUserLoginResponse(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        return pref.getString(USER_RESPONSE, "");
    }

    public static void storeUserFullName(Context context, String userFullName) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        pref.edit().putString(USER_FULL_NAME, userFullName).apply();
    }

    public static String getUserFullName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        return pref.getString(USER_FULL_NAME, "");
    }

    public static void storeUserEmail(Context context, String email) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        pref.edit().putString(USER_EMAIL, email).apply();
    }

    public static String getUserEmail(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        return pref.getString(USER_EMAIL, "");
    }

    public static void storeOldUserId(Context context, String oldUserId) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        pref.edit().putString(OLD_USER_ID, oldUserId).apply();
    }

    public static String getOldUserId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        return pref.getString(OLD_USER_ID, "");
    }

    public static void storeAudioRecord(Context context, String audioRecordPath) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        pref.edit().putString(AUDIO_RECORD_PATH, audioRecordPath).apply();
    }

    public static String getAudioRecord(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        return pref.getString(AUDIO_RECORD_PATH, "");
    }

    public static void storeProfileImagePath(Context context, String imagePath) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        pref.edit().putString(PROFILE_IMAGE_PATH, imagePath).apply();
    }

    public static String getProfileImagePath(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        return pref.getString(PROFILE_IMAGE_PATH, "");
    }

    /**
     * Both puts go through one editor. The first apply saves the goal list; the second saves the
     * editor again with the success value added, leaving both keys set.
     */
    public static void storeUserGoalList(Context context, String goalListResponse, String success) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(USER_GOAL, goalListResponse).apply();
        editor.putString(USER_GOAL_SUCCESS, success).apply();
    }

    /**
     * Returns the raw response text stored by storeUserGoalList, or an empty string before any
     * list has been saved.
     */
    public static String getUserGoalList(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        return pref.getString(USER_GOAL, "");
    }

    public static void storeUserGoalId(Context context, String userGoalId) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        // commit saves synchronously, so the goal id is on disk before the caller continues.
        pref.edit().putString(USER_GOAL_ID, userGoalId).commit();
    }

    public static String getUserGoalId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        return pref.getString(USER_GOAL_ID, "");
    }

    /**
     * Stored as an int under its own key. getUserGoalCount returns 0 both when nothing is stored
     * and when zero was stored, so the two cases cannot be told apart.
     */
    public static void storeUserGoalCount(Context context, int goalCount) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        pref.edit().putInt(USER_GOAL_COUNT, goalCount).commit();
    }

    public static int getUserGoalCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        return pref.getInt(USER_GOAL_COUNT, 0);
    }

    public static void storeUserActionCount(Context context, int actionCount) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        // Writes under USER_ACTION_COUNT, a key of its own beside USER_GOAL_COUNT.
        pref.edit().putInt(USER_ACTION_COUNT, actionCount).commit();
    }

    /**
     * Defaults to 0 when no action count has been stored, matching the goal count getter.
     */
    public static int getUserActionCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        return pref.getInt(USER_ACTION_COUNT, 0);
    }

    /**
     * clear plus commit removes every key in the file, not only the user fields. Afterwards
     * isFirstLaunch returns true again and every getter returns its default.
     */
    public static void clearSharedPreferencesValue(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

}
