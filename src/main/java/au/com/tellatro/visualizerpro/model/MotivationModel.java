/*
 * Gson model of the reply to a motivational message save. messageId is an Integer, so compare it
 * against an int literal or with equals; two Integer objects holding 2421 fall outside the
 * -128..127 cache, and == between them can be false.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a motivational message save (2421).
 */
public class MotivationModel {

    @SerializedName("messageId")
    @Expose
    private Integer messageId;
    @SerializedName("message")
    @Expose
    private String message;

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
