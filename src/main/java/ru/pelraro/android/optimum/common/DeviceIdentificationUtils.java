/*
 * Records the device's IMEI and SIM phone number on the agent, but only when the agent's boolean
 * attribute 1344 is set (false by default). check() reads both values through the telephony
 * service and writes the IMEI under attribute 1343 with key id 1. It appends the phone number to
 * the attribute 1430 history only when the number differs from the one stored in the "last_msisdn"
 * option. Each write goes through updateValue, which replaces one attribute entry and then saves
 * the whole agent with Persons.update.
 */
package ru.pelraro.android.optimum.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Iterator;
import java.util.Map;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;

public class DeviceIdentificationUtils {
    
    private static final String TAG_IMEI = "IMEI";
    private static final String TAG_MSISDN = "MSISDN";
    
    
    private static String getIMEI() {
        TelephonyManager systemService = 
            (TelephonyManager) OptimumApplication.app().
                getSystemService(Context.TELEPHONY_SERVICE);
        
        // A null device id is turned into an empty string, so callers always get a non-null
        // result.
        String deviceId = systemService.getDeviceId();
        if (deviceId != null) {
            Logger.info(TAG_IMEI, "IMEI number is %s", deviceId);
        } else {
            Logger.info(TAG_IMEI, "Couldn't get IMEI number");
            deviceId = ""; //$NON-NLS-1$
        }
        
        return deviceId;
    }
    
    private static String getMSISDN() {
        final TelephonyManager systemService = 
            (TelephonyManager) OptimumApplication.app()
                .getSystemService(Context.TELEPHONY_SERVICE);
        
        String msisdn = systemService.getLine1Number();
        
        // Both null and empty count as unknown. A fixed non-empty text is returned instead, and
        // check() compares and stores that text like a real number.
        if (msisdn != null && msisdn.length() > 0) {
            Logger.info(TAG_MSISDN, "MSISDN number is %s", msisdn);
        } else {
            Logger.info(TAG_MSISDN, "MSISDN number is not Specified");
            msisdn = "\u041d\u0435 \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d";
        }
        
        return msisdn;
    }
    
    public static void check() {
        // 1344 - agent attribute enabling device identification check
        boolean checkIdentification = 
            Persons.getAgentAttributeBoolean(1344, 
                                             false);
        
        if (checkIdentification) {
            String imei = getIMEI();
            
            // 1343 - agent attribute holding the IMEI
            updateValue(1343, imei);
            
            String msisdn = getMSISDN();
            
            String prevMsisdn = 
                Options.get("last_msisdn", (String)null); //$NON-NLS-1$
    
            // A missing option, as on the first run, also counts as a change, so the first enabled
            // call always records a history entry.
            if (prevMsisdn == null || !msisdn.equals(prevMsisdn)) {
                
                // The new entry's key id is one above the highest existing id. For example, ids 1,
                // 2 and 3 give 4; with no entries the loop leaves 0 and the new key is 1.
                int maxKeyId = 0;
                
                PersonAttributes pa = Persons.getAgent().attributes();
                
                // 1430 - agent attribute holding the SIM phone numbers history
                Iterator<Map.Entry<AttributeKey, AttributeValue>> iter = 
                    pa.iteratorValuesOf(1430);
                
                while (iter.hasNext()) {
                    Map.Entry<AttributeKey, AttributeValue> entry = iter.next();
                    int cId = entry.getKey().getId();
                    
                    if (cId > maxKeyId) {
                        maxKeyId = cId;
                    }
                }
                
                // The option is saved before the attribute write, so later calls with the same
                // number do not append it again.
                Options.set("last_msisdn", msisdn);
                updateValue(1430, msisdn, maxKeyId + 1);
            }
            
        }
    }
    
    /**
     * Setting a key that is already present replaces that entry; the agent is then saved as a
     * whole.
     */
    private static void updateValue(int attribute, String newValue, int attrKeyId) {
        AttributeValue newValueObj = new AttributeValue(newValue);
                
        Person agent = Persons.getAgent();
        
        agent.attributes().setValue(new AttributeKey(attribute, attrKeyId), 
                                    newValueObj);
        
        Persons.update(agent);
    }
    
    /**
     * Single-valued attributes are written under key id 1.
     */
    private static void updateValue(int attribute, String newValue) {
        updateValue(attribute, newValue, 1);
    }
}
