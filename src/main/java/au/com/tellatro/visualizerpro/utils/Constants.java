/*
 * Shared preference keys, request codes and fixed labels used across the app. SharedPrefUtils
 * stores each value in the prefs file under one of these key strings. Renaming a key leaves any
 * value saved under the old name unreachable.
 */
package au.com.tellatro.visualizerpro.utils;

public class Constants {
    public static final String USER_FULL_NAME = "user_full_name";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_RESPONSE = "response";
    public static final String USER_TYPE = "user_type";
    public static final String USER_ID = "user_id";
    public static final String FIRST_LAUNCH = "first_launch";
    public static final String PREF_NAME_GENERAL = "prefs";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    public static final String OLD_USER_ID = "old_user_id";
    public static final String AUDIO_RECORD_PATH = "audio_record_path";
    public static final String PROFILE_IMAGE_PATH = "profile_image_path";
    public static final String USER_GOAL = "user_goal";
    public static final String USER_GOAL_SUCCESS = "user_goal_success";
    public static String USER_GOAL_ID = "user_goal_id";
    public static String USER_GOAL_COUNT = "user_goal_count";
    /**
     * Request codes; each value in this class differs from the others, so a result can be matched
     * to the request that started it.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1598;
    public static final int REQUEST_GALLERY_IMAGE = 7569;
    public static final String TAKE_PHOTO = "Take new photo";
    public static final String SELECT_PHOTO_FROM_GALLERY = "Select from gallery";
    public static String USER_ACTION_COUNT = "user_action_count";
    public static final int REQUEST_AUDIO_PICK = 8523;

    /**
     * REQUEST_CODE_PAYMENT is 1 and RC_PAYMENT is 2; both are distinct from the larger codes
     * above.
     */
    public static final int REQUEST_CODE_PAYMENT = 1;
    public static final int RC_PAYMENT = 2;
    public static final CharSequence CHANGE_MY_LIFE = "Yes! I want to CHANGE MY LIFE";
    public static final CharSequence TOTAL_SUCCESS = "Yes! I want TOTAL SUCCESS";

}
