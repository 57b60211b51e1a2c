/*
 * Full printer configuration: adds printer model, code page, paper type, security flag, send speed
 * and quality to the connection type and address kept by RemoteSettings, all fixed at
 * construction.
 */
package ru.pelraro.android.optimum.printing;

import ru.pelraro.android.optimum.printing.printers.PaperType;
import ru.pelraro.android.optimum.sync.NetworkAddress;

public class Settings extends RemoteSettings
{
    /**
     * The initial value is replaced by every constructor call.
     */
    private boolean _isSecure = true;

    private final Printers _printer;
    private final String _codePage;
    private final PaperType _paperType;

    private final SendSpeed _speed;
    private final Quality _quality;
    
    public Settings(Printers printer, ConnectionType connectionType, NetworkAddress address,
                    String codePage, String paperType, boolean isSecure, SendSpeed speed, Quality quality)
    {
        super(connectionType, address);

        this._printer = printer;
        this._codePage = codePage;
        // A null or empty paper name falls back to LIST; any other must match a PaperType constant
        // exactly, since valueOf throws IllegalArgumentException otherwise, e.g. "ROLL" gives
        // ROLL.
        this._paperType = (paperType == null || paperType.length() == 0) ? PaperType.LIST : PaperType.valueOf(paperType);
        this._isSecure = isSecure;
        this._speed = speed;
        this._quality = quality;
    }

    public final Printers printer()
    {
        return _printer;
    }

    public String codePage()
    {
        return _codePage;
    }

    public PaperType paper()
    {
        return _paperType;
    }
    
    public boolean isSecure()
    {
        return _isSecure;
    }

    public SendSpeed getSpeed()
    {
        return _speed;
    }

    public Quality getQuality()
    {
        return _quality;
    }
}
