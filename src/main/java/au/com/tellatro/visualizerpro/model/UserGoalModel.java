/*
 * Holds a single goal as strings: ids, title, description, token, date, time and status. Gson
 * fills it, and it is carried inside UserGoalListModel's parcel. Every field crosses the parcel:
 * the constructor reads them in the same order writeToParcel writes them, so adding a field means
 * adding it at the same position on both sides. toString prints every field, token included, in
 * name='value' form.
 */
package au.com.tellatro.visualizerpro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserGoalModel implements Parcelable {

    @SerializedName("goalId")
    @Expose
    private String goalId;
    @SerializedName("categoryId")
    @Expose
    private String categoryId;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("goalTitle")
    @Expose
    private String goalTitle;
    @SerializedName("goalDesc")
    @Expose
    private String goalDesc;
    @SerializedName("token")
    @Expose
    private String token;
    /**
     * Date and Time are capitalised keys among lower-camel ones, and both are kept as the text
     * sent, with no parsing here.
     */
    @SerializedName("Date")
    @Expose
    private String date;
    @SerializedName("Time")
    @Expose
    private String time;
    @SerializedName("status")
    @Expose
    private String status;

    /**
     * A null field prints as the word null inside quotes, for example goalId='null', so an absent
     * value and the literal text null look the same.
     */
    @Override
    public String toString() {
        return "UserGoalModel{" +
                "goalId='" + goalId + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", userId='" + userId + '\'' +
                ", goalTitle='" + goalTitle + '\'' +
                ", goalDesc='" + goalDesc + '\'' +
                ", token='" + token + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    public void setGoalId(String goalId) {
        this.goalId = goalId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGoalTitle(String goalTitle) {
        this.goalTitle = goalTitle;
    }

    public void setGoalDesc(String goalDesc) {
        this.goalDesc = goalDesc;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Besides Android's own unparcelling of a single goal, UserGoalListModel passes this CREATOR
     * to createTypedArrayList to rebuild each list item.
     */
    public final static Parcelable.Creator<UserGoalModel> CREATOR = new Creator<UserGoalModel>() {


        @SuppressWarnings({
                "unchecked"
        })
        public UserGoalModel createFromParcel(Parcel in) {
            return new UserGoalModel(in);
        }

        public UserGoalModel[] newArray(int size) {
            return (new UserGoalModel[size]);
        }

    };

    /**
     * Nine reads match the nine writes in writeToParcel. A missing or extra read shifts every
     * later field, so status would get time's value.
     */
    protected UserGoalModel(Parcel in) {
        this.goalId = in.readString();
        this.categoryId = in.readString();
        this.userId = in.readString();
        this.goalTitle = in.readString();
        this.goalDesc = in.readString();
        this.token = in.readString();
        this.date = in.readString();
        this.time = in.readString();
        this.status = in.readString();
    }

    public String getGoalId() {
        return goalId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getUserId() {
        return userId;
    }

    public String getGoalTitle() {
        return goalTitle;
    }

    public String getGoalDesc() {
        return goalDesc;
    }

    public String getToken() {
        return token;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire layout the Parcel constructor expects; keep the two in step.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goalId);
        dest.writeString(categoryId);
        dest.writeString(userId);
        dest.writeString(goalTitle);
        dest.writeString(goalDesc);
        dest.writeString(token);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(status);
    }

}
