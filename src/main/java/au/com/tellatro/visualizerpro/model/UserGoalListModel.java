/*
 * Wraps a list of goals together with a message id, a message and two counts; Gson fills it and it
 * is passed on as a Parcelable. Parcelling covers messageId, message and the goal list, and the
 * list is written item by item through UserGoalModel's own writeToParcel. goalCount and
 * totalGoalCount are not written, so they read back as null.
 */
package au.com.tellatro.visualizerpro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserGoalListModel implements Parcelable {

    /**
     * messageId is a String here, while SetActionModel and SuccessAudio hold it as an Integer.
     */
    @SerializedName("messageId")
    @Expose
    private String messageId;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Stays null when the JSON has no data key, so callers of getData must handle null as well as
     * an empty list.
     */
    @SerializedName("data")
    @Expose
    private List<UserGoalModel> data = null;

    @SerializedName("goal_count")
    @Expose
    private Integer goalCount;

    @SerializedName("total_goal_count")
    @Expose
    private Integer totalGoalCount;

    public final static Parcelable.Creator<UserGoalListModel> CREATOR = new Parcelable.Creator<UserGoalListModel>() {

        @Override
        public UserGoalListModel createFromParcel(Parcel source) {
            return new UserGoalListModel(source);
        }

        @Override
        public UserGoalListModel[] newArray(int size) {
            return new UserGoalListModel[size];
        }

    };

    protected UserGoalListModel(Parcel in) {
        this.messageId = in.readString();
        this.message = in.readString();
        // createTypedArrayList pairs with writeTypedList below: it reads the item count, then
        // builds each item through UserGoalModel.CREATOR. A list written as null comes back null.
        this.data = in.createTypedArrayList(UserGoalModel.CREATOR);
    }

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

    public List<UserGoalModel> getData() {
        return data;
    }

    public void setData(List<UserGoalModel> data) {
        this.data = data;
    }

    public Integer getGoalCount() {
        return goalCount;
    }

    public void setGoalCount(Integer goalCount) {
        this.goalCount = goalCount;
    }

    public Integer getTotalGoalCount() {
        return totalGoalCount;
    }

    public void setTotalGoalCount(Integer totalGoalCount) {
        this.totalGoalCount = totalGoalCount;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(message);
        dest.writeTypedList(data);
    }

}
