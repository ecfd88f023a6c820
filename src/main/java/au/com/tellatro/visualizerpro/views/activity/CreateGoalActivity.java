/*
 * Collects the text of a new goal for a category passed in from the previous screen and hands it
 * on to CreateGoalSecondActivity. onCreate reads categoryId and categoryTitle before initializeUi
 * shows the title. Next runs validateGoal, which reads the field into userGoal. Only if that
 * passes does createGoalIntent forward all three values. Cancel and the Up arrow leave the screen,
 * the help text opens a dialog, and the keyboard's Done key only hides the keyboard.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomEditText;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;

/**
 * Serves as the click listener for Next, Cancel and the help text, and as the editor action
 * listener for the goal field.
 */
public class CreateGoalActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private CustomTextView tvCategoryTitle;
    private CustomEditText etCreateGoal;
    private CustomButton btnCancel;
    private CustomButton btnNext;
    private CustomTextView needHelp;
    private String categoryId;
    private String categoryTitle;
    /**
     * Set only by goalFromUser, so it is current only after validateGoal runs.
     */
    private String userGoal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_goal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        setSupportActionBar(toolbar);
        ActivityUtils.adjustToolbarTextWithBackButton(this);
        Intent intent = getIntent();
        // The extras are read before initializeUi, which displays categoryTitle.
        if (intent != null) {
            categoryId = intent.getStringExtra("categoryId");
            categoryTitle = intent.getStringExtra("categoryTitle");
        }
        initializeUi();

    }

    /**
     * Used to start next activity that is Create Goal Second and pass the category id, category title
     * and the goal
     */
    private void createGoalIntent() {
        Intent intent = new Intent(CreateGoalActivity.this, CreateGoalSecondActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryTitle", categoryTitle);
        intent.putExtra("userGoal", userGoal);
        // This screen is not finished, so Back from the next screen returns here with the typed
        // text kept.
        startActivity(intent);

    }

    /**
     * Used to get the goal from UI
     */
    private void goalFromUser() {
        // Not trimmed, so a goal of only spaces passes the empty check.
        userGoal = etCreateGoal.getText().toString();

    }

    /**
     * Used to initialize the components of the Create Goal screen
     */
    private void initializeUi() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        needHelp = findViewById(R.id.tv_need_help);
        etCreateGoal = findViewById(R.id.et_goal);
        btnCancel = findViewById(R.id.cancel_button);
        btnNext = findViewById(R.id.next_button);
        tvCategoryTitle = findViewById(R.id.tv_category_title);
        tvCategoryTitle.setText(categoryTitle);
        btnCancel.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        needHelp.setOnClickListener(this);
        // Lets the Done key on the goal field reach onEditorAction.
        etCreateGoal.setOnEditorActionListener(this);

    }

    /**
     * Used to inflate the dialog in UI where user get the help what to write here goal
     */
    private void showNeedHelpDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.need_help_dialog, null);
        dialogBuilder.setView(dialogView);
        ImageView crossImage = dialogView.findViewById(R.id.img_cross);
        // Final so the close icon's listener can dismiss this same dialog.
        final AlertDialog b = dialogBuilder.create();
        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b.dismiss();
            }
        });
        b.show();
    }

    /**
     * Used to validate the goal what user has been enter
     *
     * @return true if the goal is not empty and shorter than 200 characters
     */
    private boolean validateGoal() {
        goalFromUser();

        if (userGoal.isEmpty()) {
            Utility.showCustomDialog(CreateGoalActivity.this, getResources().getString(R.string.goal_text_empty_title), getResources().getString(R.string.goal_text_empty_desc));
            return false;
        } else if (userGoal.length() >= 200) {
            Utility.showCustomDialog(CreateGoalActivity.this, getResources().getString(R.string.goal_text_limit_title), getResources().getString(R.string.goal_text_limit_desc));
            return false;
        }

        return true;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_button:
                if (!validateGoal()) {
                    return;
                }
                createGoalIntent();
                break;

            case R.id.cancel_button:
                // Cancel acts like the system Back key.
                onBackPressed();
                break;

            // The last case, so it has no break.
            case R.id.tv_need_help:
                showNeedHelpDialog();
        }

    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Utility.hideSoftKeyboard(CreateGoalActivity.this, textView);
            // Returning true consumes Done, so the keyboard's default Done handling is skipped and
            // hideSoftKeyboard does the hiding.
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes the screen, and the item is still passed on to the super call.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_add).setIcon(R.drawable.ic_dot);
        // The shared menu's add item is shown with a dot icon and disabled, so it does nothing
        // here.
        menu.findItem(R.id.action_add).setEnabled(false);
        return super.onCreateOptionsMenu(menu);

    }
}
