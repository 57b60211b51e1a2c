/*
 * Records the device's telephony identifiers as attributes of the agent Person, only when the
 * agent's boolean attribute 1344 is true. check stores the TelephonyManager device id under parent
 * 1343, unless some child there already holds that text. It then compares the line number with the
 * last one kept in Options under LAST_MSISDN; when they differ, it appends the number to parent
 * 1430 under a new child id, so earlier numbers stay as history. Both writes go through
 * updateValue, which persists the agent only when the stored text changes.
 */
package ru.pelraro.android.optimum.logic.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Iterator;
import java.util.Map;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.log.Logger;

public class DeviceIdentificationUtils {
    private static final String TAG_IMEI = "IMEI";
    private static final String TAG_MSISDN = "MSISDN";

    /**
     * Yields an empty string instead of null, so callers can compare and store the id without null
     * checks.
     */
    private static String getIMEI(TelephonyManager tm) {
        String imei = tm.getDeviceId();

        if (imei != null) {
            Logger.info(TAG_IMEI, "IMEI number is %s", imei);
        } else {
            Logger.info(TAG_IMEI, "Couldn't get IMEI number");
            imei = "";
        }
        return imei;
    }

    /**
     * An empty number is handled like a missing one: both yield the fixed placeholder text, which
     * is then stored and compared like a real number.
     */
    private static String getMSISDN(TelephonyManager tm) {
        String msisdn = tm.getLine1Number();
        String result;
        if (msisdn != null && msisdn.length() > 0) {
            Logger.info(TAG_MSISDN, "MSISDN number is %s", msisdn);
            result = msisdn;
        } else {
            Logger.info(TAG_MSISDN, "MSISDN number is not Specified");
            result = "Не определен";
        }

        return result;
    }

    public static void check(Context context) {
        boolean save = Persons.getAgentAttributeBoolean(1344, false);
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (save) {
            updateValue(1343, getIMEI(tm));
            String msisdn = getMSISDN(tm);
            // With a null default, a first run with no saved option always counts as a change.
            String lastMsisdn = Options.getInstance().get(Options.LAST_MSISDN, (String)null);
            if (lastMsisdn == null || !msisdn.equals(lastMsisdn)) {
                // The search starts from 0, so with no history the number goes under child id 1;
                // with ids 1 and 3 present it goes under 4.
                int maxHistoryKey = 0;
                Iterator<Map.Entry<AttributeKey, AttributeValue>> it = Persons.getAgent().attributes().iteratorValuesOf(1430);
                while(it.hasNext()) {
                    int historyKey = it.next().getKey().getId();
                    if (historyKey > maxHistoryKey)
                        maxHistoryKey = historyKey;
                }
                Options.getInstance().set(Options.LAST_MSISDN, msisdn);
                updateValue(1430, msisdn, maxHistoryKey+1);
            }
        }
    }

    /**
     * Calls Persons.update only when key (parentId, id) is absent or holds different text, so
     * repeating a value causes no database write.
     */
    private static void updateValue(int parentId, String value, int id) {
        AttributeValue myOwnValue = new AttributeValue(value);
        Person owner = Persons.getAgent();
        PersonAttributes myOwnAttributes = owner.attributes();
        AttributeKey key = new AttributeKey(parentId, id);
        AttributeValue current = myOwnAttributes.getValue(key);
        if (current == null || !current.getText().equals(value)) {
            myOwnAttributes.setValue(key, myOwnValue);
            Persons.update(owner);
        }
    }

    /**
     * Any new value overwrites child id 1 rather than adding a child.
     */
    private static void updateValue(int parentId, String value) {
        Iterator<Map.Entry<AttributeKey, AttributeValue>> it = Persons.getAgent().attributes().iteratorValuesOf(parentId);
        while(it.hasNext()) {
            if (it.next().getValue().getText().equals(value))
                return;
        }
        updateValue(parentId, value, 1);
    }
}
