/*
 * Hosts a hosted-payment web page for an account package and turns the page's returned JSON into
 * either an activity result or an account-upgrade request. onCreate reads the package title and
 * registration flag, binds the views, sets the toolbar title and description, then loads the page
 * with the package title as an UpgradeTo query parameter. After each page load, injected
 * JavaScript hands the page's HTML to a bridge object, which strips the tags and parses the text
 * as JSON into instance fields shared with upgradeAccount. A response code of "00" either returns
 * the card and invoice data to the caller with result code 1 (registration flow) or posts them to
 * the server; any other code reloads the form and shows an error snackbar.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import au.com.tellatro.visualizerpro.BuildConfig;
import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.UpgradeAccountModel;
import au.com.tellatro.visualizerpro.utils.ActivityUtils;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaymentActivity extends AppCompatActivity {

    private ApiService apiService;
    /**
     * Base address of the payment page; the UpgradeTo query is appended each time it is loaded.
     */
    private String url = BuildConfig.SERVER_URL + "eway/examples/DirectPayment/payment_eway.php";
    private WebView webView;
    private ProgressBar webProgress;
    private Observable<UpgradeAccountModel> upgradeAccountModelObservable;
    private String packageTitle;
    private CoordinatorLayout coordinatorLayout;

    //strings for response value
    private String responseCode;
    /**
     * These response fields are filled by getDataFromHtmlString and read later by the result
     * bundle and by upgradeAccount; they stay null until a page yields parseable JSON.
     */
    private String transactionId;
    private String authCode,customer,paymentDetails,card;
    private String cardNumber;
    private String cardHolderName;
    private String expiryMonth;
    private String expiryYear;

    private String totalAmount;
    private String invoiceNumber;
    private String invoiceRefCode;
    private String currencyCode;
    /**
     * Defaults to false when the extra is absent; it selects between returning a result and
     * calling upgradeAccount.
     */
    private boolean fromRegistration;
    private CustomTextView featureDesc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_cross);
        ActivityUtils.adjustToolbarTextWithBackButton(this);

        // Order matters: getIntentData must run before setValues and webViewInitialize, which both
        // call equalsIgnoreCase on packageTitle, and init must run before them so the views exist.
        apiService = ClientApiCall.getClientService();
        getIntentData();
        init();
        setValues();
        webViewInitialize();

    }

    /**
     * Called on the WebView's JavaScript bridge thread rather than the UI thread, hence the
     * runOnUiThread blocks for view changes. Customer and Payment are nested objects; getString
     * returns their JSON text, which is parsed again here. Any missing key or non-JSON text, such
     * as the form page itself, throws JSONException, which is only printed, so ordinary page loads
     * are ignored. Fields assigned before the failing key keep their new values.
     */
    private void getDataFromHtmlString(String htmlString) {

        try {
            JSONObject jsonObject = new JSONObject(htmlString);
            responseCode = jsonObject.getString("ResponseCode");
            transactionId = jsonObject.getString("TransactionID");
            authCode = jsonObject.getString("AuthorisationCode");
            customer = jsonObject.getString("Customer");
            paymentDetails = jsonObject.getString("Payment");

            JSONObject card_details_object = new JSONObject(customer);
            // CardDetails sits inside Customer, so it is parsed at a third level.
            card = card_details_object.getString("CardDetails");


            JSONObject cardObject = new JSONObject (card);
            cardNumber = cardObject.getString("Number");
            cardHolderName = cardObject.getString("Name");
            expiryMonth = cardObject.getString("ExpiryMonth");
            expiryYear = cardObject.getString("ExpiryYear");

            JSONObject paymentObject = new JSONObject (paymentDetails);
            totalAmount = paymentObject.getString("TotalAmount");
            invoiceNumber = paymentObject.getString("InvoiceNumber");
            invoiceRefCode = paymentObject.getString("InvoiceReference");
            currencyCode = paymentObject.getString("CurrencyCode");

            // The comparison ignores case, so only the text "00" means an approved payment.
            if (responseCode.equalsIgnoreCase("00")){
                // Hides the page and shows the spinner while the result is returned or the upgrade
                // request runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                        webProgress.setVisibility(View.VISIBLE);
                    }
                });
                if (fromRegistration){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("transactionID",transactionId);
                    bundle.putString("authorisationCode",authCode);
                    bundle.putString("cardNumber",cardNumber);
                    bundle.putString("cardHolderName",cardHolderName);
                    bundle.putString("cardExpiryMonth",expiryMonth);
                    bundle.putString("cardExpiryYear",expiryYear);
                    bundle.putString("totalAmount",totalAmount);
                    bundle.putString("invoiceNumber",invoiceNumber);
                    bundle.putString("invoiceRefCode",invoiceRefCode);
                    bundle.putString("currencyCode",currencyCode);
                    intent.putExtras(bundle);
                    // Result code 1 is used rather than RESULT_OK (-1), so the caller must check
                    // for 1 to read these extras.
                    setResult(1,intent);
                    finish();
                }
                else{
                    // The request observes on the main thread, so its UI updates are safe even
                    // though this runs on the bridge thread.
                    upgradeAccount();
                }
            }

            else{
                // Reloads the payment form so the user can retry; a title other than the two known
                // ones leaves the page invisible with nothing reloaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.INVISIBLE);
                        webProgress.setVisibility(View.INVISIBLE);
                        if (packageTitle.equalsIgnoreCase("Change My Life")) {
                            webView.loadUrl(url + "?UpgradeTo=" + packageTitle);
                            webView.setVisibility(View.VISIBLE);
                        } else if (packageTitle.equalsIgnoreCase("Total Success")) {
                            webView.loadUrl(url + "?UpgradeTo=" + packageTitle);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                Utility.launchSnackBar(coordinatorLayout,"Error in processing payment request. Please check your card detail.");
            }

            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "package" extra leaves packageTitle null, which makes setValues throw a
            // NullPointerException.
            packageTitle = intent.getStringExtra("package");
            fromRegistration = getIntent().getBooleanExtra("fromRegistration", false);
        }
    }

    private void init() {
        webProgress = findViewById(R.id.webProgress);
        webView = findViewById(R.id.webview);
        featureDesc = findViewById(R.id.feature_desc);
        coordinatorLayout = findViewById(R.id.payCoordinate);
    }

    private void setValues() {
        // Only the two known package titles set a title and description; any other title keeps the
        // layout defaults.
        if (packageTitle.equalsIgnoreCase("Change My Life")) {
            getSupportActionBar().setTitle(packageTitle);
            featureDesc.setText(getResources().getString(R.string.change_my_life_feature_desc));
        } else if (packageTitle.equalsIgnoreCase("Total Success")) {
            getSupportActionBar().setTitle(packageTitle);
            featureDesc.setText(getResources().getString(R.string.total_success_feature_desc));
        }
    }

    /**
     * Finishing removes the payment screen, so Back from the navigation screen does not return to
     * it.
     */
    private void startNavigationActivity() {
        Intent intent = new Intent(PaymentActivity.this, NavigationActivity.class);
        intent.putExtra("accountUpgrade", true);
        startActivity(intent);
        finish();
    }

    private void webViewInitialize() {
        webProgress.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The bridge is registered under the name HTMLOUT before the first load, so the script
        // injected in onPageFinished can call showHTML.
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                /* This call inject JavaScript into the page which just finished loading. */

                webProgress.setVisibility(View.GONE);

                // Runs after every finished page, so the form page is also sent through showHTML
                // and then dropped by the JSON parse; only a result page whose visible text is
                // JSON goes further. The inner HTML of the html element is wrapped in a head tag
                // before being passed.
                webView.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // Replaces the failed page with a plain "Internet connection not working" message
                // in the same WebView.
                if (view != null) {
                    webView.loadData("<html><body><div align=\"center\" >" +
                            "Internet connection not working " +
                            "</div></body></html>", "text/html", null);
                    webView.loadDataWithBaseURL(null, "<html><body><div align=\"center\" >" +
                            "Internet connection not working " +
                            "</div></body></html>", "text/html", "UTF-8", null);
                    webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }

            }
        });

        // Both known titles load the same address with the title as the query value; any other
        // title loads nothing and the progress bar stays visible.
        if (packageTitle.equalsIgnoreCase("Change My Life")) {
            webView.loadUrl(url + "?UpgradeTo=" + packageTitle);
        } else if (packageTitle.equalsIgnoreCase("Total Success")) {
            webView.loadUrl(url + "?UpgradeTo=" + packageTitle);
        }
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");
    }

    /**
     * Html.fromHtml renders the markup to styled text and String.valueOf turns that into plain
     * text, which also decodes entities such as &quot; back into quote marks the JSON parser
     * needs. From API 24 the flag keeps paragraphs apart with a single line break.
     */
    public String removeHtmlTagsFrom(String html) {
        return String.valueOf((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
                : Html.fromHtml(html));
    }

    /**
     * Sends the stored payment fields to the server under the UpgradeAccount action, with the
     * package title as the new user type. Only message ID 4353 is acted on; other IDs and errors
     * leave the screen as it is, with the spinner still showing.
     */
    void upgradeAccount() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "UpgradeAccount");
        map.put("userId", SharedPrefUtils.getUserID(this));
        map.put("userType", packageTitle);
        map.put("txtTransactionID", transactionId);
        map.put("txtCardNumber", cardNumber);
        map.put("txtCardName", cardHolderName);
        map.put("ddlCardExpiryMonth", expiryMonth);
        map.put("ddlCardExpiryYear", expiryYear);
        map.put("txtTotalAmount", totalAmount);
        map.put("txtAuthorisationCode", authCode);
        map.put("txtInvoiceNumber", invoiceNumber);
        map.put("txtInvoiceReference", invoiceRefCode);
        map.put("txtCurrencyCode", currencyCode);

        upgradeAccountModelObservable = apiService.getAcccountUpgradeResponse(map);
        upgradeAccountModelObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpgradeAccountModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(UpgradeAccountModel updateAccountModel) {
                        switch (updateAccountModel.getMessageID()) {
                            // upgrade succeeded
                            case 4353:
                                // The server's status value is stored as the user's type.
                                SharedPrefUtils.storeUerType(PaymentActivity.this, updateAccountModel.getStatus());
                                if (fromRegistration) {
                                    finish();
                                } else if (!fromRegistration) {
                                    startNavigationActivity();
                                }
                                webProgress.setVisibility(View.INVISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * On API 17 and later this annotation is what makes the method visible to page JavaScript.
         */
        @JavascriptInterface
        public void showHTML(String html) {

            String value = removeHtmlTagsFrom(html);
            getDataFromHtmlString(value);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Swaps the icon of the shared menu's add item for a dot.
        menu.findItem(R.id.action_add).setIcon(R.drawable.ic_dot);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar navigation button (the cross icon) closes the screen without setting a
            // result, so the caller receives RESULT_CANCELED.
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                break;
            }

        }
        return super.onOptionsItemSelected(item);
    }
}
