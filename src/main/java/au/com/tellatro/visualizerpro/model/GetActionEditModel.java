/*
 * Gson model of the action edit reply. Unlike the list reply, messageId here is an Integer, so the
 * JSON value must be a number or a numeric string.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One action to edit: its title and every reminder as "yyyy/MM/dd HH:mm:ss".
 */
public class GetActionEditModel {

    /**
     * Null when the key is absent; unboxing it to int then throws NullPointerException.
     */
    @SerializedName("messageId")
    @Expose
    private Integer messageId;
    @SerializedName("actionTitle")
    @Expose
    private String actionTitle;
    /**
     * Null when the key is absent; each entry needs parsing with the matching pattern before use
     * as a date.
     */
    @SerializedName("actionDate")
    @Expose
    private List<String> actionDate;

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public List<String> getActionDate() {
        return actionDate;
    }

    public void setActionDate(List<String> actionDate) {
        this.actionDate = actionDate;
    }

}
