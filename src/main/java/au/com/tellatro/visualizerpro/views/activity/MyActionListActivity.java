/*
 * Shows the actions stored for the user's current goal as a vertical list, fetched once from the
 * server during onCreate, and decides whether a new action may be created from the user's package
 * tier and stored action count. onCreate reads the intent extras, wires the views and checks
 * connectivity before fetching. A successful response stores the total action count in shared
 * preferences, which checkUsersPackage reads later. At the limit, a dialog leads to an upgrade
 * choice that opens UpgradePackageActivity with a "package" extra. Creating an action forwards the
 * goal title and id to CreateActionActivity and closes this screen.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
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
import au.com.tellatro.visualizerpro.model.GetActionListModel;
import au.com.tellatro.visualizerpro.model.GetActionModel;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;
import au.com.tellatro.visualizerpro.views.adapter.ActionListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyActionListActivity extends AppCompatActivity implements View.OnClickListener {
    private CustomButton createAction;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView actionRecycler;
    private ActionListAdapter actionListAdapter;
    /**
     * Each successful response adds its whole action list as one element, so this holds one entry
     * per response rather than one per action.
     */
    private ArrayList<List<GetActionModel>> userActionArrayList;
    private ApiService apiService;
    private ProgressBar progressBarGoalDetail;
    /**
     * Filled from the launching intent and only forwarded to CreateActionActivity; the server
     * request takes its goal id from shared preferences instead.
     */
    private String gTitle;
    private String goalId;
    /**
     * Comes from the "showDialog" extra and defaults to false, so the dialog appears only when the
     * launcher asks for it.
     */
    private boolean showDialog;
    private CoordinatorLayout coordinateActionListLayout;
    private CustomTextView noActionFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_action_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        ActivityUtils.adjustToolbarTextWithBackButton(this);
        // apiService has to be set before getActionListFromServer, which calls it directly.
        apiService = ClientApiCall.getClientService();
        // Extras and views are set up before the fetch, because the fetch and its callbacks use
        // the progress bar, the layout and the list.
        getIntentData();
        intializeUI();

        // The internet check runs first and shows a dialog; only when it passes does the network
        // check run, which shows a snackbar instead. The fetch runs only when both pass.
        if (!Utility.isInternetConnectionAvailable(this)) {
            Utility.noInternetDialogue(this);
        } else if (!Utility.isNetworkConnectionAvailable(this)) {
            Utility.launchSnackBar(coordinateActionListLayout, getResources().getString(R.string.no_network_message));
        } else {
            getActionListFromServer();
        }
        // Runs whatever happens to the fetch, so the dialog can appear over the loading list.
        showDialogWhenActionAdded();
    }

    private void showDialogWhenActionAdded() {
        if (showDialog)
            Utility.showCustomDialog(this, getResources().getString(R.string.awesome), "");
    }

    @Override
    public void onClick(View view) {
        // Only the create button is registered with this listener, in intializeUI.
        switch (view.getId()) {
            case R.id.create_action:
                checkUsersPackage();
                break;
        }
    }

    /**
     * Tier limits are matched ignoring case. "Give it a Go (FREE)" creates at a stored count of 0
     * and shows the limit dialog at 1. "Change My Life" creates below 3 (for example at 2) and
     * shows the dialog at 3 or more. Every other tier always creates.
     */
    private void checkUsersPackage() {
        if (SharedPrefUtils.getUserType(this).equalsIgnoreCase("Give it a Go (FREE)")) {
            if (SharedPrefUtils.getUserActionCount(this) == 0) {
                createAction();
            } else if (SharedPrefUtils.getUserActionCount(this) == 1) {
                showAlertDialog();
            }
        } else if (SharedPrefUtils.getUserType(this).equalsIgnoreCase("Change My Life")) {
            if (SharedPrefUtils.getUserActionCount(this) < 3) {
                createAction();
            } else if (SharedPrefUtils.getUserActionCount(this) >= 3) {
                showAlertDialog();
            }
        } else {
            createAction();
        }
    }

    private void createAction() {
        Intent intent = new Intent(this, CreateActionActivity.class);
        intent.putExtra("goalTitle", gTitle);
        intent.putExtra("goalId", goalId);
        startActivity(intent);
        // The list closes after launching, so leaving CreateActionActivity does not return to this
        // instance.
        finish();
    }

    private void intializeUI() {
        userActionArrayList = new ArrayList<>();
        createAction = findViewById(R.id.create_action);
        progressBarGoalDetail = findViewById(R.id.progressbar_goal_detail);
        actionRecycler = findViewById(R.id.action_recycler);
        coordinateActionListLayout = findViewById(R.id.coordinate_action_list_layout);
        noActionFound = findViewById(R.id.no_action_found);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        actionRecycler.setLayoutManager(linearLayoutManager);
        // Clicks reach onClick, which switches on the view id.
        createAction.setOnClickListener(this);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // With no intent, gTitle and goalId stay null and showDialog stays false.
        if (intent != null) {
            gTitle = intent.getStringExtra("goalTitle");
            goalId = intent.getStringExtra("goalId");
            showDialog = intent.getBooleanExtra("showDialog", false);
        }
    }

    private void getActionListFromServer() {
        // The bar is hidden only by onError (GONE) or by the "2421" branch (INVISIBLE).
        progressBarGoalDetail.setVisibility(View.VISIBLE);
        Map<String, String> data = new HashMap<>();
        data.put("action", "actionListbyGoalIdAndroid");
        data.put("goalId", SharedPrefUtils.getUserGoalId(this));

        Observable<GetActionListModel> observable = apiService.getUserActionResponse(data);
        // The request runs on a new thread, and the results come back on the main thread so the
        // callbacks can change views.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetActionListModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("Error", e.toString());
                        progressBarGoalDetail.setVisibility(View.GONE);
                        Utility.launchSnackBar(coordinateActionListLayout, getResources().getString(R.string.screens_request_failed));
                    }

                    @Override
                    public void onNext(GetActionListModel actionListModel) {
                        // Only message id "2421" is handled. Any other response leaves the progress
                        // bar showing and the list unchanged.
                        switch (actionListModel.getMessageId()) {
                            case "2421":
                                // The stored total is the count that checkUsersPackage compares
                                // against the tier limits.
                                SharedPrefUtils.storeUserActionCount(MyActionListActivity.this,
                                        actionListModel.getTotalActionCount());
                                progressBarGoalDetail.setVisibility(View.INVISIBLE);
                                userActionArrayList.add(actionListModel.getData());
                                showActionListRecycler(actionListModel);
                                // The empty-list message uses this response's action count, while
                                // the stored limit uses the total action count.
                                if (actionListModel.getActionCount() == 0) {
                                    noActionFound.setVisibility(View.VISIBLE);
                                } else {
                                    noActionFound.setVisibility(View.INVISIBLE);
                                }
                                break;
                        }
                    }
                });
    }

    private void showActionListRecycler(GetActionListModel actionListModel) {
        // With null data no adapter is set, so the recycler keeps whatever it showed before.
        if (actionListModel.getData() != null) {
            actionListAdapter =
                    new ActionListAdapter(actionListModel.getData(), this);
            actionRecycler.setAdapter(actionListAdapter);
        }
    }

    /**
     * The limit dialog keeps its layout's title except for "Change My Life" users, who get the
     * you_cad_add text.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.custom_dialog_add_action, null);
        builder.setView(view);

        final CustomTextView notNow, ok, title;
        title = view.findViewById(R.id.tv_title);
        notNow = view.findViewById(R.id.tv_not_now);
        ok = view.findViewById(R.id.tv_ok);
        if (SharedPrefUtils.getUserType(this).equalsIgnoreCase("Change My Life"))
            title.setText(getResources().getString(R.string.you_cad_add));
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
                // The dialog is dismissed first; only the two limited tiers then go on to the
                // upgrade choice.
                alertDialog.dismiss();
                if (SharedPrefUtils.getUserType(MyActionListActivity.this).equalsIgnoreCase("Give it a Go (FREE)")
                        || SharedPrefUtils.getUserType(MyActionListActivity.this).equalsIgnoreCase("Change My Life"))
                    upgradeAccountAlertDialog();
            }
        });

        alertDialog.show();
    }

    /**
     * Alert dialog for account upgrade
     */
    private void upgradeAccountAlertDialog() {

        // Three choices for free users; shortItems leaves out Change My Life for users who are
        // already on that tier.
        final CharSequence[] items = {getString(R.string.button_change_my_life),
                getString(R.string.button_total_success), "Cancel"};

        final CharSequence[] shortItems = {getString(R.string.button_total_success),
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (SharedPrefUtils.getUserType(this).equalsIgnoreCase("Change My Life")) {
            builder.setItems(shortItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    Intent upgradePackageIntent =
                            new Intent(MyActionListActivity.this, UpgradePackageActivity.class);
                    // Choices are matched by their label text, so each label must differ from the
                    // others and from "Cancel".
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
                            new Intent(MyActionListActivity.this, UpgradePackageActivity.class);
                    if (items[item].equals(getString(R.string.button_change_my_life))) {
                        upgradePackageIntent.putExtra("package", "Change My Life");
                    } else if (items[item].equals(getString(R.string.button_total_success))) {
                        upgradePackageIntent.putExtra("package", "Total Success");
                    } else {
                        // Cancel returns before startActivity, so no upgrade screen opens.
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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The add item shows as a disabled dot icon, so it cannot be tapped here.
        menu.findItem(R.id.action_add).setIcon(R.drawable.ic_dot);
        menu.findItem(R.id.action_add).setEnabled(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar back arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
