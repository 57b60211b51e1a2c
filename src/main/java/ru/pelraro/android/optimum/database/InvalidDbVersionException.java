/*
 * Checked exception that carries a database version string, returned unchanged by version().
 */
package ru.pelraro.android.optimum.database;

public class InvalidDbVersionException extends Exception
{
    public InvalidDbVersionException(String version)
    {
        _version = version;
    }
    
    public final String version()
    {
        return _version;
    }

    private String _version;

    private static final long serialVersionUID = -325635470442414183L;
}
