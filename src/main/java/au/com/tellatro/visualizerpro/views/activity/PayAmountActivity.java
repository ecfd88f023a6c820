/*
 * Takes card details for a tier upgrade and, when Pay is pressed, sends an upgrade request to the
 * server. The "package" extra picks the title, button price and feature text, and
 * "fromRegistration" decides whether a successful upgrade just closes this screen or opens
 * NavigationActivity with "accountUpgrade" set, which makes it show a congratulation dialog.
 * onCreate must call getIntentData before setValues, because setValues reads packageTitle. The
 * request runs on a new thread and its result is handled on the main thread.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.UpgradeAccountModel;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;

import com.stripe.android.view.CardInputWidget;

import java.util.HashMap;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayAmountActivity extends AppCompatActivity implements View.OnClickListener {

    private CustomTextView featureDesc;
    private CustomButton payButton;
    private CardInputWidget cardInputWidget;
    private String packageTitle, crCardNumber, crExpMonth, crExpYear, crSecCode;
    private ApiService apiService;
    private Observable<UpgradeAccountModel> upgradeAccountModelObservable;
    private ProgressBar payProgressBar;
    private boolean fromRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_amount);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The cross acts as the home button, so tapping it reaches onOptionsItemSelected with
        // android.R.id.home and closes the screen.
        toolbar.setNavigationIcon(R.drawable.ic_cross);
        ActivityUtils.adjustToolbarTextWithBackButton(PayAmountActivity.this);
        apiService = ClientApiCall.getClientService();
        getIntentData();
        initializeUI();
        setValues();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem addItem = menu.findItem(R.id.action_add);
        // The menu's action_add item is reused here with a dot icon instead of its own.
        addItem.setIcon(R.drawable.ic_dot);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId()== android.R.id.home){
          finish();
      }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callers must pass a "package" extra: setValues calls equalsIgnoreCase on it and would throw
     * a NullPointerException if it were null.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            packageTitle = intent.getStringExtra("package");
            fromRegistration = intent.getBooleanExtra("fromRegistration", false);
        }
    }

    private void initializeUI() {
        payButton = findViewById(R.id.pay_button);
        featureDesc = findViewById(R.id.feature_desc);
        payProgressBar = findViewById(R.id.pay_progress_bar);
        cardInputWidget = findViewById(R.id.card_input_widget);
        payButton.setOnClickListener(this);
    }

    /**
     * A package title matching neither tier leaves the title, button text and description as the
     * layout sets them.
     */
    private void setValues() {
        if (packageTitle.equalsIgnoreCase("Change My Life")) {
            getSupportActionBar().setTitle(packageTitle);
            payButton.setText("Pay $5.50");
            featureDesc.setText(getResources().getString(R.string.change_my_life_feature_desc));
        } else if (packageTitle.equalsIgnoreCase("Total Success")) {
            getSupportActionBar().setTitle(packageTitle);
            payButton.setText("Pay $9.50");
            featureDesc.setText(getResources().getString(R.string.total_success_feature_desc));
        }
    }

    /**
     * Expiry month and year are turned into strings for later comparison, e.g. month 4 becomes
     * "4".
     */
    private void getValues() {
        if (cardInputWidget != null) {
            crCardNumber = cardInputWidget.getCard().getNumber();
            crExpMonth = cardInputWidget.getCard().getExpMonth().toString();
            crExpYear = cardInputWidget.getCard().getExpYear().toString();
            crSecCode = cardInputWidget.getCard().getCVC();
        }

    }

    /**
     * Builds a form map such as {action=UpgradeAccount, userId=<stored id>, userType=Total
     * Success} and shows the progress bar until a handled response hides it.
     */
    private void submitValuesToServer() {
        payProgressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "UpgradeAccount");
        map.put("userId", SharedPrefUtils.getUserID(PayAmountActivity.this));
        map.put("userType", packageTitle);
        upgradeAccountModelObservable = apiService.getAcccountUpgradeResponse(map);
        upgradeAccountModelObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UpgradeAccountModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(UpgradeAccountModel upgradeAccountModel) {
                // Only message ID 4353 is acted on; any other ID leaves the screen and the
                // progress bar unchanged.
                switch (upgradeAccountModel.getMessageID()) {
                    case 4353:
                        // The returned status becomes the stored user type, which
                        // NavigationActivity compares against the tier names for its header,
                        // drawer entries and dialogs.
                        SharedPrefUtils.storeUerType(PayAmountActivity.this, upgradeAccountModel.getStatus());
                        if (fromRegistration) {
                            finish();
                        } else if (!fromRegistration) {
                            startNavigationActivity();
                        }
                        payProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The "accountUpgrade" extra makes NavigationActivity show the congratulation for the newly
     * stored tier; this screen is not finished here.
     */
    private void startNavigationActivity() {
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.putExtra("accountUpgrade", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_button:
                // CardInputWidget.getCard returns null while the card input is incomplete or
                // invalid, so a press then does nothing.
                if (cardInputWidget.getCard() != null) {
                    getValues();
                    Log.d("Values", "Card values read");
                    if (crCardNumber != null) {
                        if (crCardNumber.equalsIgnoreCase("4242424242424242") && crExpMonth.equalsIgnoreCase("4") &&
                                crExpYear.equalsIgnoreCase("2024") && crSecCode.equalsIgnoreCase("242")) {
                            submitValuesToServer();
                        } else {

                            Toast.makeText(this, "Card input wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

        }

    }
}
