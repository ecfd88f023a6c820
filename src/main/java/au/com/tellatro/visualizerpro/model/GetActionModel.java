/*
 * One row of the list's "data" array. All five values are Strings, with date and time kept
 * separately, so they must be combined before being parsed as one moment.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One action of the list. Date and time are its first reminder; status "1" means done.
 */
public class GetActionModel {

    @SerializedName("actionId")
    @Expose
    private String actionId;
    @SerializedName("actionTitle")
    @Expose
    private String actionTitle;
    @SerializedName("actionDate")
    @Expose
    private String actionDate;
    @SerializedName("actionTime")
    @Expose
    private String actionTime;
    /**
     * Test with "1".equals(getStatus()), so a null status counts as not done instead of throwing.
     */
    @SerializedName("status")
    @Expose
    private String status;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public String getActionTime() {
        return actionTime;
    }

    public void setActionTime(String actionTime) {
        this.actionTime = actionTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
