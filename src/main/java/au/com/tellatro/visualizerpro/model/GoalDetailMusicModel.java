/*
 * Gson model holding a goal's two file names. The JSON keys start with capitals while the fields
 * do not, so the annotations carry the mapping.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * File names of a goal's record and music, served under MediaAPI/media/.
 */
public class GoalDetailMusicModel {

    /**
     * For example, a record name "a.mp3" is fetched from MediaAPI/media/a.mp3 under the server
     * address.
     */
    @SerializedName("RecordLink")
    @Expose
    private String recordLink;
    @SerializedName("MusicLink")
    @Expose
    private String musicLink;

    public String getRecordLink() {
        return recordLink;
    }

    public void setRecordLink(String recordLink) {
        this.recordLink = recordLink;
    }

    public String getMusicLink() {
        return musicLink;
    }

    public void setMusicLink(String musicLink) {
        this.musicLink = musicLink;
    }

}
