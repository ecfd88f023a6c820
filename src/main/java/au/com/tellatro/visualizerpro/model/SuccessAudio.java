/*
 * Plain holder that Gson fills from a response carrying a message id, a token, a music link and a
 * message, matched by the serialized names. It is not Parcelable, so it cannot be put in an Intent
 * as a parcel the way the other models can.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SuccessAudio {

    @SerializedName("messageId")
    @Expose
    private Integer messageId;
    @SerializedName("token")
    @Expose
    private String token;
    /**
     * The key is capitalised MusicLink while the others here are lower case; Gson matches names
     * exactly.
     */
    @SerializedName("MusicLink")
    @Expose
    private String musicLink;
    @SerializedName("message")
    @Expose
    private String message;

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMusicLink() {
        return musicLink;
    }

    public void setMusicLink(String musicLink) {
        this.musicLink = musicLink;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
