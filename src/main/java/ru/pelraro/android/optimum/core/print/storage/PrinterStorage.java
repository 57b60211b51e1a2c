/*
 * Exposes printer settings as named, display-ready string values for the printing storage
 * interface. Each Fields constant reads one setting from PrinterSettings and formats it, using the
 * not_set text when the setting is absent. getValue and contains match a field name to a constant
 * without regard to case, and getValue evaluates the matching constant against the context and
 * settings given to the constructor.
 */
package ru.pelraro.android.optimum.core.print.storage;

import android.content.Context;

import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.printing.printing.Printers;
import ru.pelraro.android.optimum.printing.printing.Quality;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings;
import ru.pelraro.android.optimum.printing.printing.SendSpeed;
import ru.pelraro.android.optimum.printing.printing.printers.PaperType;
import ru.pelraro.android.optimum.printing.printing.storage.IStorage;
import ru.pelraro.android.optimum.printing.printing.storage.Value;

public class PrinterStorage implements IStorage{

    private Context _context;

    private PrinterSettings _settings;

    public PrinterStorage(Context context, PrinterSettings settings){
        _context = context;
        _settings = settings;
    }

    /**
     * Constant names double as the lookup keys for getValue and contains, so renaming a constant
     * changes which field names resolve. Every constant returns a Value of Type.String.
     */
    public enum Fields{
        PrinterType{
            @Override
            public Value value(Context context, PrinterSettings settings) {
                Printers printerType = settings.getPrinterType();
                // An enum name is never empty, so this empty check only turns the null case into
                // not_set.
                String strValue = (printerType != null) ? printerType.name() : "";
                if(strValue.equals("")){
                    strValue = context.getString(R.string.not_set);
                }
                return new Value(Value.Type.String, strValue);
            }
        },
        PrinterConnection{
            @Override
            public Value value(Context context, PrinterSettings settings) {
                RemoteSettings.ConnectionType connectionType = settings.getPrinterConnection();
                String strValue = (connectionType != null) ? connectionType.name() : "";
                if(strValue.equals("")){
                    strValue = context.getString(R.string.not_set);
                }
                return new Value(Value.Type.String, strValue);
            }
        },
        PrinterBluetooth{
            @Override
            public Value value(Context context, PrinterSettings settings) {
                NetworkAddress address = settings.getPrinterAddress();
                String addressValue = (address != null) ? address.getAddress() : "";
                // The address is shown only when the connection is Bluetooth; for example, a
                // stored address with a WiFi connection yields not_set here and shows the address
                // under PrinterWifi instead.
                addressValue = (settings.getPrinterConnection() == RemoteSettings.ConnectionType.Bluetooth) ? addressValue : "";
                if(addressValue.equals("")){
                    addressValue = context.getString(R.string.not_set);
                }
                return new Value(Value.Type.String, addressValue);
            }
        },
        PrinterWifi {
            @Override
            public Value value(Context context, PrinterSettings settings) {
                NetworkAddress address = settings.getPrinterAddress();
                String addressValue = (address != null) ? address.getAddress() : "";
                // Mirrors PrinterBluetooth: the same stored address is shown only for a WiFi
                // connection.
                addressValue = (settings.getPrinterConnection() == RemoteSettings.ConnectionType.WiFi) ? addressValue : "";
                if(addressValue.equals("")){
                    addressValue = context.getString(R.string.not_set);
                }
                return new Value(Value.Type.String, addressValue);
            }
        },
        PrinterPaperFormat {
            @Override
            public Value value(Context context, PrinterSettings settings) {
                PaperType paperType = settings.getPaperType();
                String strValue = (paperType != null) ? paperType.name() : context.getString(R.string.not_set);
                return new Value(Value.Type.String, strValue);
            }
        },
        PrinterEncoding {
            @Override
            public Value value(Context context, PrinterSettings settings) {
                String encoding = settings.getCodePage();
                // Both a null and an empty code page fall back to not_set.
                String strValue = (encoding != null) && !encoding.equals("") ? encoding : context.getString(R.string.not_set);
                return new Value(Value.Type.String, strValue);
            }
        },
        PrinterSpeed {
            @Override
            public Value value(Context context, PrinterSettings settings) {
                SendSpeed speed = settings.getSendSpeed();
                // Speed and quality are shown through their text resources, not through their enum
                // names.
                String strValue = (speed!= null) ? context.getString(speed.getTextId()) : context.getString(R.string.not_set);
                return new Value(Value.Type.String, strValue);
            }
        },
        PrinterQuality {
            @Override
            public Value value(Context context, PrinterSettings settings) {
                Quality quality = settings.getQuality();
                String strValue = (quality != null) ? context.getString(quality.getTextId()) : context.getString(R.string.not_set);
                return new Value(Value.Type.String, strValue);
            }
        },
        PrinterSecurity {
            @Override
            public Value value(Context context, PrinterSettings settings) {
                // Security is a boolean, so there is no not_set case; the result is always one of
                // the two printer_security texts.
                String strValue = settings.isSecurity() ? context.getString(R.string.printer_security_enabled) : context.getString(R.string.printer_security_disabled);
                return new Value(Value.Type.String, strValue);
            }
        };

        public abstract Value value(Context context, PrinterSettings settings);
    }

    @Override
    public Value getValue(String field, Value.Type type) {
        for(Fields fieldEnum : Fields.values()){
            if(fieldEnum.name().equalsIgnoreCase(field)){
                return fieldEnum.value(_context, _settings);
            }
        }
        return null;
    }

    /**
     * Uses the same matching as getValue, so contains returns true exactly when getValue would
     * return a value.
     */
    public boolean contains(String field) {
        for(Fields fieldEnum : Fields.values()){
            if(fieldEnum.name().equalsIgnoreCase(field)){
                return true;
            }
        }
        return false;
    }
}
