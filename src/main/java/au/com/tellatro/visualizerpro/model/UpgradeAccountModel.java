/*
 * Plain Gson-filled holder for a reply with a message, a numeric message id and a status string.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpgradeAccountModel {

    /**
     * Keys here are Message and MessageID in capitals, unlike the lower-case message and messageId
     * in the other models, so the JSON casing must match these.
     */
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("MessageID")
    @Expose
    private Integer messageID;
    @SerializedName("status")
    @Expose
    private String status;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getMessageID() {
        return messageID;
    }

    public void setMessageID(Integer messageID) {
        this.messageID = messageID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
