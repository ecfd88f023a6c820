/*
 * Wraps the reply's top-level "categoryList" array. When the key is absent the list stays null
 * rather than empty, so check before iterating.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Category list reply: the seed categories plus the user's own.
 */
public class CategoryListModel {

    @SerializedName("categoryList")
    @Expose
    private List<CategoryList> categoryList;

    public List<CategoryList> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<CategoryList> categoryList) {
        this.categoryList = categoryList;
    }

}
