/*
 * Gson model of the plain save or delete reply. messageId is an Integer: compare it to int
 * literals, and check it for null first, since unboxing a missing value throws
 * NullPointerException.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Plain reply of saves and deletes: 2421 done, 5555 action marked done, 8947 refused.
 */
public class SuccessModel {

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
