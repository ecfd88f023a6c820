/*
 * Shows the user's categories in a grid loaded from the API, and lets the user open a category's
 * goals or add a category of their own. onCreateView wires the views, then fetches the list if
 * both connectivity checks pass; otherwise it shows the retry text, which repeats the same checks.
 * The fetch goes through apiService on a background thread and delivers to the main thread, where
 * setCategoryListAdapter fills arrayListModel and sets a new grid adapter. The add menu item
 * checks the stored user type and either starts AddYourOwnCategoryActivity or offers an upgrade
 * through two dialogs.
 */
package au.com.tellatro.visualizerpro.views.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.CategoryListModel;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;
import au.com.tellatro.visualizerpro.views.activity.AddYourOwnCategoryActivity;
import au.com.tellatro.visualizerpro.views.activity.MyGoalListActivity;
import au.com.tellatro.visualizerpro.views.activity.UpgradePackageActivity;
import au.com.tellatro.visualizerpro.views.adapter.CategoryListGridAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoryListFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private GridView categoryListGrid;
    private ProgressBar catListProgressBar;
    /**
     * Created in onCreate, so it exists before onCreateView starts the first fetch.
     */
    private ApiService apiService;
    private CategoryListGridAdapter categoryListGridAdapter;
    /**
     * Holds one entry per grid cell, each pointing at the same model copy; the grid position
     * doubles as the index into that model's category list.
     */
    private ArrayList<CategoryListModel> arrayListModel = new ArrayList<>();
    private CustomTextView tvRetry;
    /**
     * Latest Gson copy of the fetched response, shared by every entry in arrayListModel.
     */
    private CategoryListModel model;
    private RelativeLayout categoryLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = ClientApiCall.getClientService();
        // to show action bar items
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reuses the shared main menu; on this screen its action_add item starts the add-category
        // flow.
        inflater.inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_add);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                clickAddCategoryList();
                // Returning true marks the click as handled here.
                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.category_list_fragment, container, false);
        initializeUI(rootView);

        // A fetch starts only when both checks pass. If the first check fails, the no-internet
        // dialog shows; if only the network check fails, a snackbar shows. Either way the retry
        // text becomes visible.
        if (Utility.isInternetConnectionAvailable(getContext())) {
            if (Utility.isNetworkConnectionAvailable(getContext())) {
                getCategoryList();
            } else {
                tvRetry.setVisibility(View.VISIBLE);
                Utility.launchSnackBar(categoryLayout, getResources().getString(R.string.no_network_message));
            }
        } else {
            Utility.noInternetDialogue(getContext());
            tvRetry.setVisibility(View.VISIBLE);
        }

        // The grid listener is set even when no fetch was made; with an empty arrayListModel the
        // grid has no cells to click.
        categoryListClick();

        return rootView;
    }

    // initialize UI component related to this view
    private void initializeUI(View view) {
        categoryListGrid = view.findViewById(R.id.category_list_grid);
        catListProgressBar = view.findViewById(R.id.category_list_progress_bar);
        categoryLayout = view.findViewById(R.id.category_layout);
        tvRetry = view.findViewById(R.id.retry);
        tvRetry.setOnClickListener(this);
    }

    // click listener for click on CategoryList item
    private void categoryListClick() {
        categoryListGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                CategoryListModel model = arrayListModel.get(pos);


                String cat_name = model.getCategoryList().get(pos).getCategoryName();
                String cat_id = model.getCategoryList().get(pos).getCatId();
                String cat_desc = model.getCategoryList().get(pos).getCategoryDesc();
                // Passes name, description and id in that order, matching the parameter order of
                // showPopUpWhenGridItemClick.
                showPopUpWhenGridItemClick(cat_name,cat_desc,cat_id);
            }
        });
    }

    // click listener when user clicks on Add button
    private void clickAddCategoryList() {
        checkUsersPackage();
    }

    private void checkUsersPackage() {
        // Users whose stored type is "Give it a Go (FREE)" or "Change My Life", compared without
        // case, get the upgrade prompt; any other type goes straight to the add screen.
        if (SharedPrefUtils.getUserType(getContext()).equalsIgnoreCase("Give it a Go (FREE)") ||
                SharedPrefUtils.getUserType(getContext()).equalsIgnoreCase("Change My Life")) {
            showAlertDialog();
        } else {
            addNewCategory();
        }
    }

    private void addNewCategory() {
        Intent addNewCatIntent = new Intent(getActivity(), AddYourOwnCategoryActivity.class);
        startActivity(addNewCatIntent);
    }

    private void showAlertDialog() {
        // Support-library dialog with a custom layout whose two text views act as its buttons.
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog_add_own_category, null);
        builder.setView(dialogView);
        CustomTextView tvNotNow = dialogView.findViewById(R.id.tv_not_now);
        CustomTextView tvOk = dialogView.findViewById(R.id.tv_ok);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        tvNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first dialog closes before the upgrade list opens, so only one dialog is on
                // screen at a time.
                dialog.dismiss();

                // Only the Total Success label and a Cancel entry are offered from here.
                CharSequence options[] = new CharSequence[]{getString(R.string.button_total_success), "Cancel"};
                // Reads the user type again at tap time; for a type outside the two listed, the
                // tap only closes the dialog.
                if (SharedPrefUtils.getUserType(getContext()).equalsIgnoreCase("Give it a Go (FREE)") ||
                        SharedPrefUtils.getUserType(getContext()).equalsIgnoreCase("Change My Life")) {
                    upgradeAccountAlertDialog(options);
                }
            }
        });

        dialog.show();
    }

    // list dialog for choosing the package to upgrade to
    private void upgradeAccountAlertDialog(final CharSequence[] options) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());

        // alert dialog
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selectedItem) {
                Intent selectedPackage = new Intent(getContext(), UpgradePackageActivity.class);
                String userType;

                // Matches the tapped label against the string resources to choose the "package"
                // extra. With the options from showAlertDialog, index 0 maps to "Total Success",
                // and "Cancel" falls to the else branch, which closes the list without starting
                // UpgradePackageActivity.
                if (options[selectedItem].equals(getString(R.string.button_change_my_life))) {
                    userType = "Change My Life";
                } else if (options[selectedItem].equals(getString(R.string.button_total_success))) {
                    userType = "Total Success";
                } else {
                    dialogInterface.dismiss();
                    return;
                }

                selectedPackage.putExtra("package", userType);
                startActivity(selectedPackage);
            }
        });

        builder.show();
        builder.setCancelable(true);
    }

    // get category list
    private void getCategoryList() {
        // The progress bar is hidden in onNext and onError.
        catListProgressBar.setVisibility(View.VISIBLE);
        // Request parameters: a fixed action name plus the stored user id and user type.
        Map<String, String> map = new HashMap<>();
        map.put("action", "checkCategoryAndroid");
        map.put("userId", SharedPrefUtils.getUserID(getContext()));
        map.put("userType", SharedPrefUtils.getUserType(getContext()));
        // The request runs on a new thread and its results arrive on the main thread, so the
        // callbacks below can change views directly.
        apiService.getCategoryList(map).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CategoryListModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("Error", e.toString());
                // Failure uses GONE and success uses INVISIBLE; both hide the bar, but only
                // failure makes the retry text visible.
                catListProgressBar.setVisibility(View.GONE);
                tvRetry.setVisibility(View.VISIBLE);
                Utility.launchSnackBar(categoryLayout, getResources().getString(R.string.screens_request_failed));
            }

            @Override
            public void onNext(CategoryListModel mCategoryListModel) {
                // The adapter is set before the progress bar is hidden.
                setCategoryListAdapter(mCategoryListModel);
                catListProgressBar.setVisibility(View.INVISIBLE);
                tvRetry.setVisibility(View.INVISIBLE);
            }
        });
    }

    // set category list adapter
    private void setCategoryListAdapter(CategoryListModel mCategoryListModel) {
        // The grid gets one cell per category in the response; an empty category list gives an
        // empty grid.
        int listItemCount = mCategoryListModel.getCategoryList().size();
        Gson gson = new Gson();
        // Serialising to JSON and parsing back with Gson yields a separate model object built from
        // the response.
        String jsonStr = gson.toJson(mCategoryListModel);
        model = gson.fromJson(jsonStr, CategoryListModel.class);
        // The same copy is added once per category so the adapter sees one entry per grid cell.
        // With 3 categories the list holds 3 references to one model, and position 2 reads the
        // third category. A rebuilt view loads again, so the earlier entries are dropped first.
        arrayListModel.clear();
        for (int i = 0; i < listItemCount; i++) {
            arrayListModel.add(model);
        }
        // Each load creates a fresh adapter instead of updating the previous one.
        categoryListGridAdapter = new CategoryListGridAdapter(getContext(), arrayListModel);
        categoryListGrid.setAdapter(categoryListGridAdapter);
    }


    private void showPopUpWhenGridItemClick(final String cat_name, String cat_desc, final String cat_id) {
        android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog_grid, null);
        b.setView(dialogView);

        CustomTextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        CustomTextView tvDescription = dialogView.findViewById(R.id.tvDescription);
        CustomTextView tvCancel = dialogView.findViewById(R.id.tvCancel);
        CustomTextView tvContinue = dialogView.findViewById(R.id.tvContinue);

        tvTitle.setText(cat_name);
        // Only a null description hides the text view; an empty string leaves it visible with no
        // text.
        if (cat_desc == null) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setText(cat_desc);
        }

        final android.support.v7.app.AlertDialog dialog = b.create();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the clicked category's id and name as the "categoryId" and "categoryTitle"
                // extras to MyGoalListActivity.
                dialog.dismiss();
                Intent objMyGoalList = new Intent(getActivity(), MyGoalListActivity.class);
                objMyGoalList.putExtra("categoryId", cat_id);
                objMyGoalList.putExtra("categoryTitle", cat_name);
                startActivity(objMyGoalList);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only the retry text is registered with this listener; it repeats the connectivity checks
        // from onCreateView before fetching again.
        switch (view.getId()) {
            case R.id.retry:
                if (Utility.isInternetConnectionAvailable(getContext())) {
                    if (Utility.isNetworkConnectionAvailable(getContext())) {
                        getCategoryList();
                    } else {
                        tvRetry.setVisibility(View.VISIBLE);
                        Utility.launchSnackBar(categoryLayout, getResources().getString(R.string.no_network_message));
                    }
                } else {
                    Utility.noInternetDialogue(getContext());
                    tvRetry.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
