/*
 * Holds one action record that Gson fills from JSON by the serialized names below, and that can
 * travel between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same five strings in the same order: message, goalId, actionTitle, actionDate,
 * actionAlert. The two Integer fields, actionId and messageId, are not part of the parcel, so a
 * copy rebuilt from one has them null.
 */
package au.com.tellatro.visualizerpro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetActionModel implements Parcelable {

    @SerializedName("ActionAlert")
    @Expose
    private String actionAlert;
    @SerializedName("ActionDate")
    @Expose
    private String actionDate;
    /**
     * The key is lower-camel actionId, while ActionTitle and ActionDate are capitalised; Gson
     * matches each name exactly, case included.
     */
    @SerializedName("actionId")
    @Expose
    private Integer actionId;
    @SerializedName("ActionTitle")
    @Expose
    private String actionTitle;
    @SerializedName("GoalId")
    @Expose
    private String goalId;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("messageId")
    @Expose
    private Integer messageId;

    /**
     * Android looks this field up by the exact name CREATOR when unparcelling; createFromParcel
     * just hands the parcel to the protected constructor.
     */
    public final static Parcelable.Creator<SetActionModel> CREATOR = new Creator<SetActionModel>() {


        @SuppressWarnings({
                "unchecked"
        })
        public SetActionModel createFromParcel(Parcel in) {
            return new SetActionModel(in);
        }

        public SetActionModel[] newArray(int size) {
            return (new SetActionModel[size]);
        }

    };

    /**
     * Reads must follow the order writeToParcel writes. If only one side is reordered, values
     * shift into the wrong fields, for example goalId landing in message.
     */
    protected SetActionModel(Parcel in) {
        this.message = in.readString();
        this.goalId = in.readString();
        this.actionTitle = in.readString();
        this.actionDate = in.readString();
        this.actionAlert = in.readString();
    }

    public String getActionAlert() {
        return actionAlert;
    }

    public void setActionAlert(String actionAlert) {
        this.actionAlert = actionAlert;
    }

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public Integer getActionId() {
        return actionId;
    }

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getGoalId() {
        return goalId;
    }

    public void setGoalId(String goalId) {
        this.goalId = goalId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the parcel layout the constructor above reads back. A new parcelled field
     * must go at the same position on both sides.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(goalId);
        dest.writeString(actionTitle);
        dest.writeString(actionDate);
        dest.writeString(actionAlert);
    }

}
