/*
 * Gson model of one category, filled from the JSON keys named in the annotations. Every value is a
 * String, so numbers and colors arrive as text for callers to parse; a missing key leaves its
 * field null.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One category of the grid. goalCount is the user's number of goals in it, as text.
 */
public class CategoryList {

    /**
     * An id kept as text, so compare it with equals rather than ==.
     */
    @SerializedName("catId")
    @Expose
    private String catId;
    @SerializedName("categoryName")
    @Expose
    private String categoryName;
    @SerializedName("categoryDesc")
    @Expose
    private String categoryDesc;
    @SerializedName("categoryImg")
    @Expose
    private String categoryImg;
    /**
     * The JSON key is all lower case; keys are case-sensitive, so the annotation must match the
     * reply exactly.
     */
    @SerializedName("bgcolor")
    @Expose
    private String bgcolor;
    /**
     * Must be parsed before arithmetic; Integer.parseInt on a null or non-numeric value throws
     * NumberFormatException.
     */
    @SerializedName("goalCount")
    @Expose
    private String goalCount;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }

    public void setCategoryDesc(String categoryDesc) {
        this.categoryDesc = categoryDesc;
    }

    public String getCategoryImg() {
        return categoryImg;
    }

    public void setCategoryImg(String categoryImg) {
        this.categoryImg = categoryImg;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getGoalCount() {
        return goalCount;
    }

    public void setGoalCount(String goalCount) {
        this.goalCount = goalCount;
    }

}
