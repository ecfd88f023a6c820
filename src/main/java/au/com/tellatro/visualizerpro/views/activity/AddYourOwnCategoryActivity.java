/*
 * Collects a category name and description, checks connectivity and that both fields are filled,
 * then posts them with the stored user id to the API service as a plain string map. The request is
 * subscribed on a new thread and its result is delivered on the main thread, where the progress
 * dialog is hidden and either the navigation screen is reopened or a snackbar is shown.
 * validateCategory has to run before addCategory, because it is what fills the two fields that the
 * request map reads.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.SuccessModel;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomEditText;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lets a Total Success user add a category of their own. On success the navigation screen is
 * opened again with its "category added" dialog, and its grid reloads with the new category.
 */
public class AddYourOwnCategoryActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Anchor for every snackbar on this screen: connectivity, request failure and server messages.
     */
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout addCategoryLayout;
    private CustomEditText etCategoryName, etCategoryDescription;
    private CustomButton btnAddCategory;
    private ApiService apiService;
    /**
     * Trimmed field values, written by validateCategory and read by addCategory; they keep the
     * values of the last click until the next validation.
     */
    private String categoryName, categoryDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_your_own_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        setSupportActionBar(toolbar);
        ActivityUtils.adjustToolbarTextWithBackButton(this);
        getSupportActionBar().setTitle(getResources().getString(R.string.own_category_title));
        // The API service from ClientApiCall; addCategory reads it, so it must be set before any
        // click can reach addCategory.
        apiService = ClientApiCall.getClientService();
        initializeUI();
    }

    private void initializeUI() {
        coordinatorLayout = findViewById(R.id.coordinate_add_category_layout);
        addCategoryLayout = findViewById(R.id.linear_add_category_layout);
        etCategoryName = findViewById(R.id.et_category_name);
        etCategoryDescription = findViewById(R.id.et_category_description);
        btnAddCategory = findViewById(R.id.btn_add_category);
        btnAddCategory.setOnClickListener(this);
        // Touching the form background hides the keyboard through onTouch below.
        addCategoryLayout.setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_category:
                // The checks run in this order and each one returns early, so nothing is sent when
                // offline, when no network is available or when a field is empty: no internet
                // gives a dialog, no network gives a snackbar.
                if (!Utility.isInternetConnectionAvailable(this)) {
                    Utility.noInternetDialogue(this);
                    return;
                }
                if (!Utility.isNetworkConnectionAvailable(this)) {
                    Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.no_network_message));
                    return;
                }
                if (!validateCategory()) {
                    return;
                }
                // The keyboard is hidden before the progress dialog appears over the form.
                Utility.hideSoftKeyboard(this, view);
                addCategory();
                break;
        }
    }

    /**
     * Both fields are required; the first empty one gets the error and the focus.
     */
    private boolean validateCategory() {
        // Trimming makes a value of only spaces count as empty; for example "   " becomes "" and
        // the name field gets its error.
        categoryName = etCategoryName.getText().toString().trim();
        categoryDescription = etCategoryDescription.getText().toString().trim();
        if (categoryName.isEmpty()) {
            etCategoryName.setError(getResources().getString(R.string.own_category_name_empty_warn));
            requestFocus(etCategoryName);
            return false;
        } else if (categoryDescription.isEmpty()) {
            etCategoryDescription.setError(getResources().getString(R.string.own_category_desc_empty_warn));
            requestFocus(etCategoryDescription);
            return false;
        }
        return true;
    }

    private void addCategory() {
        // The dialog is built and then shown; onError and onNext each hide it, while onCompleted
        // does nothing.
        Utility.ProgressDialog(this, getResources().getString(R.string.please_wait));
        Utility.showProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("action", "addOwnCategoryAndroid");
        map.put("user_id", SharedPrefUtils.getUserID(this));
        map.put("category_title", categoryName);
        map.put("category_description", categoryDescription);
        // Network work runs on a fresh thread; observeOn hands the callbacks to the main thread,
        // so they may touch views and start activities.
        apiService.getAddCategoryResponse(map).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SuccessModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("Error", e.toString());
                Utility.hideProgressDialog();
                Utility.launchSnackBar(coordinatorLayout, getResources().getString(R.string.screens_request_failed));
            }

            @Override
            public void onNext(SuccessModel successModel) {
                Utility.hideProgressDialog();
                Integer messageId = successModel.getMessageId();
                // getMessageId returns an Integer, and the null check comes before the compare so
                // unboxing never sees null. Only id 2421 leads on; any other id shows the server's
                // message, and when there is no message only the progress dialog goes away.
                if (messageId != null && messageId == 2421) {
                    // CLEAR_TOP replaces the navigation screen below this one, so its grid is
                    // loaded again and back does not return to a stale copy.
                    Intent intent = new Intent(AddYourOwnCategoryActivity.this, NavigationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("showDialog", true);
                    startActivity(intent);
                    // Finishing removes the form, so back from the navigation screen does not
                    // return to it.
                    finish();
                } else if (successModel.getMessage() != null) {
                    Utility.launchSnackBar(coordinatorLayout, successModel.getMessage());
                }
            }
        });
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took the focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utility.hideSoftKeyboard(this, v);
        // Returning false leaves the touch unconsumed, so the layout still handles it as usual.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and closes the screen; super is
        // still called for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
