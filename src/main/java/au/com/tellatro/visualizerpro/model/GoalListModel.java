/*
 * Gson model of the goal detail reply, nested three deep: the reply holds the "main" list, each
 * Main holds the "music" list, and each music entry holds the file names. Reaching a record name
 * goes through getMain().get(0).getMusic().get(0).getRecordLink(), and every level can be null or
 * empty.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Goal detail reply. Its main list holds the goal, whose music list holds the file names.
 */
public class GoalListModel {

    @SerializedName("messageId")
    @Expose
    private String messageId;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * A list even though it carries one goal, so readers take index 0 after checking that it is
     * not empty.
     */
    @SerializedName("main")
    @Expose
    private List<Main> main;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Main> getMain() {
        return main;
    }

    public void setMain(List<Main> main) {
        this.main = main;
    }

    /**
     * One goal of the detail reply: its category and its record and music files.
     */
    public static class Main {

        /**
         * Kept as text, so compare it with equals against category ids.
         */
        @SerializedName("categoryId")
        @Expose
        private String categoryId;
        /**
         * Null when the key is absent, so check it before indexing.
         */
        @SerializedName("music")
        @Expose
        private List<GoalDetailMusicModel> music;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public List<GoalDetailMusicModel> getMusic() {
            return music;
        }

        public void setMusic(List<GoalDetailMusicModel> music) {
            this.music = music;
        }

    }

}
