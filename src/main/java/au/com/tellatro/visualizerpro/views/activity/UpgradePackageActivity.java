/*
 * Shows the upgrade offer for one of two packages, chosen by the "package" intent extra. It fills
 * the toolbar title, version label, price text, icon and button from resources plus hard-coded
 * suffixes. Tapping the button opens PaymentActivity and passes the same extra on. onCreate must
 * read the extra and look up the views before setValue writes to them.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;

public class UpgradePackageActivity extends AppCompatActivity implements View.OnClickListener {
    private CustomTextView upgradeVersion;
    private CustomTextView payAmount;
    private CustomTextView packageTitleTv;
    /**
     * Value of the "package" extra; it picks which set of values setValue writes, and it is
     * forwarded unchanged to PaymentActivity.
     */
    private String packageTitle;
    private ImageView payIcon;
    private CustomButton upgradeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_package);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        ActivityUtils.adjustToolbarTextWithBackButton(this);
        // Order matters: setValue reads packageTitle set here and writes into the views that
        // initializeUI looks up.
        getIntentData();
        initializeUI();
        setValue();
    }

    private void getIntentData() {
        Intent getIntentObject = getIntent();
        // If there is no intent, packageTitle keeps its null default.
        if (getIntentObject != null) {
            packageTitle = getIntentObject.getStringExtra("package");
        }
    }

    private void initializeUI() {
        upgradeVersion = findViewById(R.id.upgrade_this);
        payAmount = findViewById(R.id.pay_amount);
        packageTitleTv = findViewById(R.id.package_title);
        upgradeButton = findViewById(R.id.upgrade_button);
        payIcon = findViewById(R.id.pay_icon);
        upgradeButton.setOnClickListener(this);


    }

    /**
     * Matching ignores case, so "total success" selects the second branch; a title matching
     * neither leaves every view as the layout defines it.
     */
    private void setValue() {
        if (packageTitle.equalsIgnoreCase("Change My Life")) {
            setChangeMyLifeValues();
        } else if (packageTitle.equalsIgnoreCase("Total Success")) {
            setTotalSuccessValues();
        }
    }

    /**
     * Example: the version line reads the upgrade_this text followed by " 2", and the button reads
     * the upgrade_caps text followed by " (USD 3.99)". The price is fixed text here, not read from
     * any payment data.
     */
    private void setChangeMyLifeValues() {
        getSupportActionBar().setTitle(getResources().getString(R.string.change_my_life));
        upgradeVersion.setText(getResources().getString(R.string.upgrade_this) + " 2");
        payAmount.setText(getResources().getString(R.string.pay_amount) + " USD 3.99");
        packageTitleTv.setText(getResources().getString(R.string.change_my_life));
        payIcon.setImageResource(R.drawable.ic_change_my_life);
        upgradeButton.setText(getResources().getString(R.string.upgrade_caps)+" (USD 3.99)");
    }

    /**
     * Same steps as setChangeMyLifeValues, with level " 3", price " USD 6.99" and the
     * total_success title and icon.
     */
    private void setTotalSuccessValues() {
        getSupportActionBar().setTitle(getResources().getString(R.string.total_success));
        upgradeVersion.setText(getResources().getString(R.string.upgrade_this) + " 3");
        payAmount.setText(getResources().getString(R.string.pay_amount) + " USD 6.99");
        packageTitleTv.setText(getResources().getString(R.string.total_success));
        payIcon.setImageResource(R.drawable.ic_total_success);
        upgradeButton.setText(getResources().getString(R.string.upgrade_caps)+" (USD 6.99)");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Reuses the shared main menu but replaces the action_add icon with ic_dot.
        menu.findItem(R.id.action_add).setIcon(R.drawable.ic_dot);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item is the back arrow set in onCreate; it closes this screen, and every item
        // still goes to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Only the upgrade button is handled; the payment screen receives the package title
        // exactly as this screen got it.
        switch (view.getId()) {
            case R.id.upgrade_button:
                Intent goToPaymentPage = new Intent(UpgradePackageActivity.this, PaymentActivity.class);
                goToPaymentPage.putExtra("package", packageTitle);
                startActivity(goToPaymentPage);
                break;
        }
    }
}
