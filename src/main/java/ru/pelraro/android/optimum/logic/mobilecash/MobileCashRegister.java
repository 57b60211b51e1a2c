/*
 * Turns an invoice and its payments into the JSON request for a mobile cash register, and turns
 * the register's JSON reply back into fiscal attributes. createJson is the entry point. It wraps
 * the receipt from createJsonReceipt, which calls createJsonProducts/createJsonProduct and
 * createJsonPayments/createJsonPayment. Those helpers use Rounder to round and range-check numbers
 * and TaxationSystem to pick the tax code. Any helper that returns null makes the whole chain
 * return null, so callers get either a complete request or none. getAttributes works on its own,
 * on the reply string.
 */
package ru.pelraro.android.optimum.logic.mobilecash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class MobileCashRegister {

    /**
     * Sent unchanged as the APICode field at the top level of every request built by createJson.
     */
    private static final String API_CODE_VERSION = "27339e45-05db-47ba-9a08-70e89a7a0811";

    /**
     * Client field limits used by putStringSafely; longer values are cut, not rejected.
     */
    private static final int CLIENT_NAME_MAX_LENGTH = 255;
    private static final int CLIENT_ADDRESS_MAX_LENGTH = 255;
    private static final int CLIENT_PHONE_MAX_LENGTH = 20;
    private static final int CLIENT_EMAIL_MAX_LENGTH = 64;

    /**
     * The limit includes the ending, so an overlong name ends up exactly this long.
     */
    private static final int PRODUCT_NAME_MAX_LENGTH = 65;
    private static final String PRODUCT_NAME_ENDING = "...";

    private static final String TAG = MobileCashRegister.class.getSimpleName();

    @NonNull
    public static HashMap<AttributeKey, AttributeValue> getAttributes(@Nullable String analyticsJson) {
        HashMap<AttributeKey, AttributeValue> attributes = new HashMap<>(5);
        attributes.put(new AttributeKey(Attributes.ID.FISCAL_BILL_PRINTED), new AttributeValue(true));

        if (analyticsJson != null && !analyticsJson.isEmpty()) {
            try {
                JSONObject object = new JSONObject(analyticsJson);

                AttributeKey key = new AttributeKey(Attributes.ID.ATTR_FISCAL_PRINTING_DATE);
                long seconds = object.getLong("printedDate");
                // The reply gives the print time in seconds while Date expects milliseconds, e.g.
                // 1000 seconds becomes new Date(1000000).
                Date receiptDate = new Date(seconds * 1000);
                attributes.put(key, new AttributeValue(receiptDate));

                String fnNumber = object.getString("FNNumber");
                attributes.put(new AttributeKey(Attributes.ID.ATTR_FISCAL_STORAGE_NUMBER), new AttributeValue(fnNumber));

                int fpNumber = object.getInt("FDNumber");
                attributes.put(new AttributeKey(Attributes.ID.ATTR_FISCAL_DOCUMENT_NUMBER), new AttributeValue(fpNumber));

                String fpdNumber = object.getString("FPDNumber");
                attributes.put(new AttributeKey(Attributes.ID.ATTR_FISCAL_DOCUMENT_SIGN), new AttributeValue(fpdNumber));
            } catch (JSONException e) {
                Logger.error(TAG, "Cannot parse receipt information from JSON: %s\nBecause %s", analyticsJson, e.getMessage());
            }
        } else {
            Logger.error(TAG, "There is no data for receipt information");
        }

        return attributes;
    }

    @Nullable
    public static String createJson(@NonNull Invoice invoice, @NonNull List<Payment> payments, @NonNull Payment confirmation) {
        try {
            JSONObject json = new JSONObject();
            json.put("APICode", API_CODE_VERSION);

            JSONObject receiptJson = createJsonReceipt(invoice, payments, confirmation);

            if (receiptJson == null) {
                return null;
            }

            json.put("receipt", receiptJson);
            return json.toString();
        } catch (JSONException e) {
            Logger.error(TAG, "Cannot create JSON for payment (%s)", confirmation.getId());
            return null;
        }
    }

    @Nullable
    private static JSONObject createJsonReceipt(@NonNull Invoice invoice, @NonNull List<Payment> payments, @NonNull Payment confirmation) throws JSONException {
        JSONObject object = new JSONObject();

        // Формирование guid на основании номера подтверждения
        String docGuid = confirmation.getPaymentGuid();
        object.put("GUID", docGuid);

        Person client = invoice.getClient();

        // Without a client no customer keys are written; with one, each field is added only when
        // non-empty.
        if (client != null) {
            putStringSafely(object, "customerName", client.name(), CLIENT_NAME_MAX_LENGTH);
            putStringSafely(object, "customerAddress", client.getAddress(), CLIENT_ADDRESS_MAX_LENGTH);
            putStringSafely(object, "customerPhone", client.getPhone(), CLIENT_PHONE_MAX_LENGTH);
            putStringSafely(object, "customerEmail", client.getEmail(), CLIENT_EMAIL_MAX_LENGTH);
        }

        // Falls back to the default system whenever the own firm or its taxation attribute is
        // absent, so taxID is always present.
        TaxationSystem taxation = TaxationSystem.getForInvoice(invoice);
        object.put("taxID", taxation.id());

        JSONArray products = createJsonProducts(invoice);

        if (products == null) {
            return null;
        }

        object.put("products", products);

        JSONArray payment = createJsonPayments(payments, confirmation);

        if (payment == null) {
            return null;
        }

        object.put("payments", payment);
        return object;
    }

    @Nullable
    private static JSONArray createJsonProducts(@NonNull Invoice invoice) throws JSONException {
        JSONArray array = new JSONArray();
        Iterable<DocumentItem> items = invoice.getItems();

        for (DocumentItem item : items) {
            JSONObject object = createJsonProduct(item);

            if (object != null) {
                array.put(object);
            }
        }

        if (array.length() == 0) {
            Logger.warn(TAG, "Cannot create products for invoice (%s)", invoice.getId());
            return null;
        }

        return array;
    }

    @Nullable
    private static JSONObject createJsonProduct(@Nullable DocumentItem item) throws JSONException {
        if (item == null) {
            Logger.warn(TAG, "The document contains a null item");
            return null;
        }

        Product product = item.product();

        if (product == null) {
            Logger.warn(TAG, "The item (ID = " + item.getItemId() + ") contains a null product");
            return null;
        }

        JSONObject object = new JSONObject();
        object.put("id", String.valueOf(product.id()));

        // The amount is rounded to three decimals and must be strictly positive.
        BigDecimal amount = Rounder.roundAmount(item.getAmount());

        if (amount == null) {
            Logger.warn(TAG, "Item ID = " + item.getItemId() + " has been ignored because amount = " + item.getAmount() + " does not satisfy condition");
            return null;
        }

        object.put("amount", amount);
        // Discount is always sent as zero.
        object.put("discount", BigDecimal.ZERO);

        String productName;

        // The choice between full and short name follows a global display setting, not anything on
        // the invoice.
        if (ProductTreeItem.isShowFullName()) {
            productName = product.name();
        } else {
            productName = product.getShortName();
        }

        if (productName == null || productName.isEmpty()) {
            Logger.warn(TAG, "Item ID = " + item.getItemId() + " has been ignored because name cannot be empty");
            return null;
        }

        // Слишком длинное имя товара обрезается и дополняется многоточием
        StringBuilder sb = new StringBuilder(productName);

        // Example: a 70-character name is cut to 62 characters and "..." is appended, giving 65.
        if (sb.length() > PRODUCT_NAME_MAX_LENGTH) {
            sb.setLength(PRODUCT_NAME_MAX_LENGTH - PRODUCT_NAME_ENDING.length());
            sb.append(PRODUCT_NAME_ENDING);
        }

        object.put("name", sb.toString());

        // Price uses the rouble value of the item cost, rounded to two decimals; zero is accepted.
        BigDecimal price = Rounder.roundMoney(item.getCostRoubles());

        if (price == null) {
            Logger.warn(TAG, "Item ID = " + item.getItemId() + " has been ignored because price = " + item.getCost() + " does not satisfy condition");
            return null;
        }

        object.put("price", price);
        // The VAT value is narrowed with an int cast, which drops any fractional part.
        object.put("productTax", (int) product.getValueAddedTax());

        return object;
    }

    @Nullable
    private static JSONArray createJsonPayments(@NonNull List<Payment> payments, @NonNull Payment confirmation) throws JSONException {
        JSONArray array = new JSONArray();

        for (Payment payment : payments) {
            JSONObject object = createJsonPayment(payment);

            if (object != null) {
                array.put(object);
            }
        }

        JSONObject object = createJsonPayment(confirmation);

        if (object == null) {
            Logger.error(TAG, "Payment JSON object for confirmation must not be null");
            return null;
        }

        array.put(object);
        return array;
    }

    @Nullable
    private static JSONObject createJsonPayment(@Nullable Payment payment) throws JSONException {
        if (payment == null) {
            Logger.warn(TAG, "Payment is null");
            return null;
        }

        JSONObject object = new JSONObject();

        double paymentSum = payment.getSumRoubles();
        BigDecimal amount = Rounder.roundMoney(paymentSum);

        if (amount == null) {
            Logger.warn(TAG, "Payment (%s) has been ignored because amount = %f does not satisfy condition", payment.getId(), paymentSum);
            return null;
        }

        String type = getPaymentType(payment);
        object.put(type , amount);
        return object;
    }

    /**
     * Null or empty values leave the key absent rather than writing an empty string.
     */
    private static void putStringSafely(@NonNull JSONObject object, @NonNull String key, @Nullable String value, int allowableMaxLength) throws JSONException {
        if (value == null || value.isEmpty()) {
            return;
        }

        // Example: a 25-character phone number is cut to its first 20 characters.
        String safeValue = value.length() > allowableMaxLength ? value.substring(0, allowableMaxLength) : value;
        object.put(key, safeValue);
    }

    @NonNull
    private static String getPaymentType(@NonNull Payment payment) {
        int identifier = payment.getPaymentType();

        switch (identifier) {
            case Attributes.Value.ATTR_PAYMENT_CASH:
                return "cash";

            case Attributes.Value.ATTR_PAYMENT_CARD:
                return "card";
        }

        throw new UnsupportedOperationException("Unsupported payment type identifier " + identifier);
    }

}
