/*
 * Maps the action list reply: a messageId and message status pair, the actions under "data", and
 * two counts whose snake_case keys are mapped to camelCase fields by the annotations.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Action list reply of one goal. actionCount counts this goal's actions, totalActionCount the
 * user's actions in all goals.
 */
public class GetActionListModel {

    /**
     * Kept as text here, so compare it with equals against a string.
     */
    @SerializedName("messageId")
    @Expose
    private String messageId;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private List<GetActionModel> data;
    /**
     * Null when the key is absent, so check it before unboxing.
     */
    @SerializedName("action_count")
    @Expose
    private Integer actionCount;
    /**
     * For example, with two goals holding 2 and 3 actions, listing the first goal gives
     * actionCount 2 and totalActionCount 5.
     */
    @SerializedName("total_action_count")
    @Expose
    private Integer totalActionCount;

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

    public List<GetActionModel> getData() {
        return data;
    }

    public void setData(List<GetActionModel> data) {
        this.data = data;
    }

    public Integer getActionCount() {
        return actionCount;
    }

    public void setActionCount(Integer actionCount) {
        this.actionCount = actionCount;
    }

    public Integer getTotalActionCount() {
        return totalActionCount;
    }

    public void setTotalActionCount(Integer totalActionCount) {
        this.totalActionCount = totalActionCount;
    }

}
