package au.com.tellatro.visualizerpro.backend;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Billing stand-in of the backend stand-in (see BackendServer): the eWAY direct payment page that
 * PaymentActivity loads in its WebView (eway/examples/DirectPayment/payment_eway.php?UpgradeTo=...),
 * replacing the payment provider. The page's only text is the result JSON; once the page has loaded,
 * PaymentActivity reads that text through its "HTMLOUT" JavaScript interface (showHTML) and treats
 * ResponseCode "00" as paid.
 * This page takes no payment: its result is always declined (ResponseCode "05"). Only a test may
 * answer otherwise, with a subclass in the test sources handed to BackendServer.setPaymentPage.
 */
public class PaymentPage {

    /**
     * The result JSON for a payment for this package ("Change My Life" or "Total Success"). It
     * goes into the page as its text, so it must hold no single quote (PaymentActivity copies the
     * page into a quoted JavaScript string).
     */
    protected String resultJson(String upgradeTo) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("Number", "");
        card.put("Name", "");
        card.put("ExpiryMonth", "");
        card.put("ExpiryYear", "");
        Map<String, Object> customer = new LinkedHashMap<>();
        customer.put("CardDetails", card);
        Map<String, Object> payment = new LinkedHashMap<>();
        payment.put("TotalAmount", "Total Success".equalsIgnoreCase(upgradeTo) ? "950" : "550");
        payment.put("InvoiceNumber", "");
        payment.put("InvoiceReference", "");
        payment.put("CurrencyCode", "AUD");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ResponseCode", "05");
        result.put("ResponseMessage", "D4405");
        result.put("TransactionID", "");
        result.put("AuthorisationCode", "");
        result.put("Customer", customer);
        result.put("Payment", payment);
        return new Gson().toJson(result);
    }

    /** The page: one line (the injected JavaScript string cannot span lines), text = result. */
    final String html(String upgradeTo) {
        String text = resultJson(upgradeTo).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replaceAll("[\r\n]+", " ");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><div id=\"result\">"
                + text + "</div></body></html>";
    }
}
