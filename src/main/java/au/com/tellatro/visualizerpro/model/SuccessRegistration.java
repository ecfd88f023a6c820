/*
 * Gson model of the sign-up and goal-delete replies. messageId is a String here, so compare with
 * "2464".equals(getMessageId()), which is false for a null id instead of throwing.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sign-up reply (2464 signed up, 9801 refused), also the goal delete reply (2421).
 */
public class SuccessRegistration {

    @SerializedName("messageId")
    @Expose
    private String messageId;
    @SerializedName("message")
    @Expose
    private String message;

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

}
