/*
 * Holds one script step for display: its name, document type and four flags. All are set once in
 * the constructor and only read afterwards, since there are no setters.
 */
package ru.pelraro.android.optimum.ui.listitems;

public class ScriptActionItem implements Item
{
    private String _name;
    private String _docType;
    private boolean _required;
    private boolean _enabled;
    private boolean _completed;
    private boolean _current;
    
    /**
     * In ScriptItemListAdapter, required and completed choose the row texts, current colours the
     * name, and enabled decides whether the row is enabled.
     */
    public ScriptActionItem(String name, String docType, boolean required, 
                            boolean enabled, boolean completed, boolean current)
    {
        _name = name;
        _docType = docType;
        _required = required;
        _enabled = enabled;
        _completed = completed;
        _current = current;
    }

    public String getName()
    {
        return _name;
    }

    public String getDocType()
    {
        return _docType;
    }

    public boolean isRequired()
    {
        return _required;
    }
    
    public boolean isEnabled()
    {
        return _enabled;
    }

    public boolean isCompleted()
    {
        return _completed;
    }

    public boolean isCurrent()
    {
        return _current;
    }

}
