/*
 * Turns the printer preference strings kept by SettingsManager into the typed values
 * IPrinterSettings asks for. Each getter reads one stored string and maps it to an enum. When the
 * string is missing or names no constant, the getter falls back to a fixed default or to null.
 * getPrinterConnection drives getPrinterAddress, which in turn feeds isPrintingAllowed, so the
 * connection setting decides which stored address is checked.
 */
package ru.pelraro.android.optimum.core.print;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.ObjectsImages;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.printing.prefs.IPrinterSettings;
import ru.pelraro.android.optimum.printing.printing.Printers;
import ru.pelraro.android.optimum.printing.printing.Quality;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings.ConnectionType;
import ru.pelraro.android.optimum.printing.printing.SendSpeed;
import ru.pelraro.android.optimum.printing.printing.printers.PaperType;

/**
 * Implementation of printing settings
 * specific for optimum application
 */
public class PrinterSettings implements IPrinterSettings{
    private SettingsManager _manager;
    private Context _context;

    public PrinterSettings(Context ctx){
        _manager = new SettingsManager(ctx);
        _context = ctx;
    }

    @Override
    public Printers getPrinterType() {
        String printerType = _manager.getPrinterType();
        if(printerType != null){
            try{
                return Printers.valueOf(printerType);
            }catch (IllegalArgumentException e){
                return null;
            }
        }

        return null;
    }

    public boolean isPrinterSelected(){
        final String type = _manager.getPrinterType();
        // Compares the raw stored string, so the localized not_set text counts as no selection,
        // just as null does.
        return !(type == null || type.equals(_context.getString(R.string.not_set)));
    }

    public boolean isPrintingAllowed() {
        Printers type = getPrinterType();
        if(type != null){

            // PDF output needs no device address, so it is allowed whatever the connection setting
            // holds.
            if(type == Printers.PDF) {
                return true;
            }

            ConnectionType connectionType = getPrinterConnection();
            // A Local connection, which is also the default, falls through and disallows printing
            // for every non-PDF type.
            if (connectionType == ConnectionType.Bluetooth
                || connectionType == ConnectionType.WiFi) {

                String address = getPrinterAddress().getAddress();
                // Example: a WiFi connection whose stored address is empty or equals the not_set
                // text returns false.
                return !("".equals(address) || _context.getString(R.string.not_set).equals(address));
            }
        }

        return false;
    }

    @Override
    public RemoteSettings.ConnectionType getPrinterConnection(){
        // Names are compared exactly, so a null or unrecognized value gives Local.
        String connection = _manager.getPrinterConnection();
        if(connection != null){
            if(connection.equals(ConnectionType.WiFi.name())){
                return ConnectionType.WiFi;
            }else if(connection.equals(ConnectionType.Bluetooth.name())){
                return ConnectionType.Bluetooth;
            }
        }

        return ConnectionType.Local;
    }

    @Override
    public NetworkAddress getPrinterAddress(){
        String address = "";
        // Local has no stored address and keeps the empty string. The port is always 0, since only
        // the address string is stored.
        switch (getPrinterConnection()) {
            case WiFi:
                address = _manager.getPrinterAddressWifi();
                break;
            case Bluetooth:
                address = _manager.getPrinterAddressBluetooth();
                break;
        }

        return new NetworkAddress(address, 0);
    }

    @Override
    public String getCodePage(){
        return _manager.getPrinterCodepage();
    }

    @Override
    public PaperType getPaperType(){
        String type = _manager.getPrinterPaperType();
        try{
            // Any name that is not a PaperType constant falls back to LIST.
            return PaperType.valueOf(type);
        }catch (IllegalArgumentException e){
            return PaperType.LIST;
        }
    }

    @Override
    public boolean isSecurity(){
        return _manager.isPrinterSecurity();
    }

    @Override
    public SendSpeed getSendSpeed(){
        // A null or unrecognized stored speed yields Min.
        String speed = _manager.getPrinterInterval();
        if(speed != null){
            try{
                return SendSpeed.valueOf(speed);
            }catch (IllegalArgumentException e){
                // nothing to do.
            }
        }

        return SendSpeed.Min;
    }

    @Override
    public Quality getQuality(){
        // A null or unrecognized stored quality yields Best.
        String quality = _manager.getPrinterQuality();
        if(quality != null){
            try{
                return Quality.valueOf(quality);
            }catch (IllegalArgumentException e){
                // nothing to do
            }
        }
        return Quality.Best;
    }

    @Override
    public Typeface getTypeface(){
        ArrayList<ObjectImage> fonts = ObjectsImages.getPrintingFont();
        // The bundled asset font is loaded first. It is kept unless the first configured printing
        // font file exists on disk, in which case that file replaces it.
        Typeface type = Typeface.createFromAsset(_context.getAssets(), "fonts/UbuntuMono.ttf");

        if(fonts != null && fonts.size() > 0) {
            String fileName = fonts.get(0).getFullFileName();
            File file = new File(fileName);
            if (file.exists()) {
                type = Typeface.createFromFile(file);
            }
        }

        return type;
    }
}
