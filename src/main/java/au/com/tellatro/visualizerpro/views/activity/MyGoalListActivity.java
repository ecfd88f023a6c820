/*
 * Lists the user's goals in one category, fetched from the server during onCreate, and decides
 * whether a new goal may be created from the user's package tier and stored goal count. A
 * successful response stores the total goal count, which checkUsersPackage reads when the create
 * button or the toolbar add item is tapped. The create button is wired to onClick by
 * ButterKnife.bind, through the binding class. At the limit, a dialog leads to an upgrade choice
 * that opens UpgradePackageActivity. The request subscription is kept so onDestroy can stop it.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.UserGoalListModel;
import au.com.tellatro.visualizerpro.model.UserGoalModel;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;
import au.com.tellatro.visualizerpro.views.adapter.GoalListAdapter;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyGoalListActivity extends AppCompatActivity {

    private RecyclerView goalListRecycler;
    private String categoryId;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<List<UserGoalModel>> userGoalArrayList;
    private GoalListAdapter goalListAdapter;
    private Toolbar toolbar;
    private String categoryTitle;
    private ApiService apiService;
    private ProgressBar goalProgressBar;
    private boolean showDialog;
    /**
     * Holds the most recent successful response, assigned in onNext.
     */
    private UserGoalListModel userGoalListModel;
    private CustomTextView noGoalFound;
    /**
     * Kept so onDestroy can unsubscribe and stop a late response from touching this screen's
     * views.
     */
    private Subscription goalListSubscription;

    /**
     * Attached to btnCreateGoal through a debouncing click listener when ButterKnife.bind runs.
     */
    @OnClick(R.id.btnCreateGoal)
    void onClick() {
        checkUsersPackage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_goal_list);
        // Binding has to follow setContentView, or btnCreateGoal would not be found and binding
        // would throw.
        ButterKnife.bind(this);
        apiService = ClientApiCall.getClientService();
        getIntentData();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        setSupportActionBar(toolbar);
        ActivityUtils.adjustToolbarTextWithBackButton(this);

        intializeUI();
        // No connectivity check runs before this fetch; a failed request shows a snackbar from
        // onError.
        getGoalListOfUser();
        showDialogWhenGoalAdded();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The add item runs the same package check as the create button.
        menu.findItem(R.id.action_add).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                checkUsersPackage();
                return true;
            }
        });
        // Returns true without calling super, so the inflated menu is shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // categoryId goes into the request and to CreateGoalActivity; categoryTitle goes to
            // the adapter and CreateGoalActivity.
            categoryId = intent.getStringExtra("categoryId");
            categoryTitle = intent.getStringExtra("categoryTitle");
            showDialog = intent.getBooleanExtra("showDialog", false);
        }
    }

    private void intializeUI() {
        userGoalArrayList = new ArrayList<>();
        goalListRecycler = findViewById(R.id.goal_list_recycler);
        goalProgressBar = findViewById(R.id.goal_progress_bar);
        noGoalFound = findViewById(R.id.no_goal_found);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        goalListRecycler.setLayoutManager(linearLayoutManager);
    }

    private void getGoalListOfUser() {
        // The bar is hidden only by onError (GONE) or by the 2421 branch (INVISIBLE).
        goalProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> data = new HashMap<>();
        data.put("action", "getGoalListbyUserIdAndroid");
        // The request combines the user id from shared preferences with the category id from the
        // intent.
        data.put("userId", SharedPrefUtils.getUserID(this));
        data.put("categoryId", categoryId);

        Observable<UserGoalListModel> observable = apiService.getUserGoalResponse(data);
        // The subscription is assigned here, and onDestroy relies on it being set.
        goalListSubscription = observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserGoalListModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("Error", e.toString());
                        goalProgressBar.setVisibility(View.GONE);
                        Utility.launchSnackBar(findViewById(android.R.id.content), getResources().getString(R.string.screens_request_failed));
                    }

                    @Override
                    public void onNext(UserGoalListModel userGoalListModel) {
                        // The message id is parsed as an int, so a non-numeric id makes parseInt
                        // throw. Only 2421 is handled; any other code leaves the progress bar
                        // showing.
                        switch (Integer.parseInt(userGoalListModel.getMessageId())) {
                            case 2421:

                                // checkUsersPackage compares this stored total against the tier
                                // limits.
                                SharedPrefUtils.storeUserGoalCount(MyGoalListActivity.this,
                                        userGoalListModel.getTotalGoalCount());
                                MyGoalListActivity.this.userGoalListModel = userGoalListModel;
                                userGoalArrayList.add(userGoalListModel.getData());
                                showGoalListRecycler(userGoalListModel);
                                goalProgressBar.setVisibility(View.INVISIBLE);
                                // The empty-list message uses this response's goal count, not the
                                // stored total.
                                if (userGoalListModel.getGoalCount() == 0) {
                                    noGoalFound.setVisibility(View.VISIBLE);
                                } else {
                                    noGoalFound.setVisibility(View.INVISIBLE);
                                }
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a response that arrives after the screen closes from being
        // delivered.
        goalListSubscription.unsubscribe();
        super.onDestroy();
    }

    private void showGoalListRecycler(UserGoalListModel userGoalListModel) {

        // With null data no adapter is set, so the recycler keeps what it showed before.
        if (userGoalListModel.getData() != null) {
            goalListAdapter = new GoalListAdapter(userGoalListModel.getData(), this,
                    categoryTitle);
            goalListRecycler.setAdapter(goalListAdapter);
        }
    }

    /**
     * The limits match the action list's: free creates only at 0 and shows the dialog at 1;
     * "Change My Life" creates below 3 and shows the dialog from 3; other tiers always create.
     */
    private void checkUsersPackage() {
        if (SharedPrefUtils.getUserType(this).equalsIgnoreCase("Give it a Go (FREE)")) {
            if (SharedPrefUtils.getUserGoalCount(this) == 0) {
                createGoal();
            } else if (SharedPrefUtils.getUserGoalCount(this) == 1) {
                showAlertDialog();
            }
        } else if (SharedPrefUtils.getUserType(this).equalsIgnoreCase("Change My Life")) {
            if (SharedPrefUtils.getUserGoalCount(this) < 3) {
                createGoal();
            } else if (SharedPrefUtils.getUserGoalCount(this) >= 3) {
                showAlertDialog();
            }
        } else {
            createGoal();
        }
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Unlike the action version, this dialog leaves its title as the layout sets it for every
        // tier.
        View view = getLayoutInflater().inflate(R.layout.custom_dialog_add_more_goal, null);
        builder.setView(view);

        final CustomTextView notNow, ok;
        notNow = view.findViewById(R.id.tv_not_now);
        ok = view.findViewById(R.id.tv_ok);
        final AlertDialog alertDialog = builder.create();
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first; only the two limited tiers go on to the upgrade
                // choice.
                alertDialog.dismiss();
                if (SharedPrefUtils.getUserType(MyGoalListActivity.this).equalsIgnoreCase("Give it a Go (FREE)")
                        || SharedPrefUtils.getUserType(MyGoalListActivity.this).equalsIgnoreCase("Change My Life"))
                    upgradeAccountAlertDialog();
            }
        });

        alertDialog.show();
    }

    /**
     * The list stays open after launching, so leaving CreateGoalActivity returns here.
     */
    private void createGoal() {
        Intent intent = new Intent(this, CreateGoalActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryTitle", categoryTitle);
        startActivity(intent);
    }

    /**
     * Shown only when the launching intent set "showDialog"; it runs while the fetch is still in
     * flight.
     */
    private void showDialogWhenGoalAdded() {
        if (showDialog)
            Utility.showCustomDialog(MyGoalListActivity.this,
                    getResources().getString(R.string.congratulation),
                    getResources().getString(R.string.congrats_desc));
    }

    private void upgradeAccountAlertDialog() {

        final CharSequence[] items = {getString(R.string.button_change_my_life),
                getString(R.string.button_total_success), "Cancel"};

        // shortItems leaves out Change My Life for users who are already on that tier.
        final CharSequence[] shortItems = {getString(R.string.button_total_success),
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (SharedPrefUtils.getUserType(this).equalsIgnoreCase("Change My Life")) {
            builder.setItems(shortItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    Intent upgradePackageIntent =
                            new Intent(MyGoalListActivity.this, UpgradePackageActivity.class);
                    // The choice is found by comparing labels, so it breaks if a label matches
                    // "Cancel" text.
                    if (shortItems[item].equals(getString(R.string.button_total_success))) {
                        upgradePackageIntent.putExtra("package", "Total Success");
                        startActivity(upgradePackageIntent);
                    } else
                        dialog.dismiss();
                }
            });
        } else {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    Intent upgradePackageIntent =
                            new Intent(MyGoalListActivity.this, UpgradePackageActivity.class);
                    if (items[item].equals(getString(R.string.button_change_my_life))) {
                        upgradePackageIntent.putExtra("package", "Change My Life");
                    } else if (items[item].equals(getString(R.string.button_total_success))) {
                        upgradePackageIntent.putExtra("package", "Total Success");
                    } else {
                        dialog.dismiss();
                        return;
                    }
                    startActivity(upgradePackageIntent);
                }
            });
        }
        builder.show();
        builder.setCancelable(true);
    }
}
