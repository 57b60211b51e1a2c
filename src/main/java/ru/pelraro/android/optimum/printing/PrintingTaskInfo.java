/*
 * Bundles what one print job carries: an Android Context, printer settings, and an ordered list of
 * items that each pair a variable storage with a print form. Items are appended in call order and
 * exposed as the live list.
 */
package ru.pelraro.android.optimum.printing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.printing.prefs.IPrinterSettings;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.VariableStorage;

public final class PrintingTaskInfo {
    private Context _context;
    private IPrinterSettings _settings;

    private List<Item> _items = new ArrayList<Item> ();

    public PrintingTaskInfo(Context context, IPrinterSettings settings)
    {
        _context = context;
        _settings = settings;
    }
    
    public void addTaskItem(Item item)
    {
        _items.add(item);
    }
    
    public void addTaskItems(ArrayList<Item> items)
    {
        // Appends in the given list's order; a null list throws NullPointerException from addAll.
        _items.addAll(items);
    }
    
    public IPrinterSettings getSettings()
    {
        return _settings;
    }
    
    /**
     * Returns the internal list itself, so changes made by a caller alter this task's items.
     */
    public List<Item> getItems()
    {
        return _items;
    }
    
    public Context getContext()
    {
        return _context;
    }
    
    public final static class Item
    {
        IPrintForm _form;
        private VariableStorage _storage;
        
        /**
         * Stores both references as given, without null checks.
         */
        public Item(VariableStorage storage, IPrintForm form)
        {            
            _storage = storage;
            _form = form;
        }
        
        public IPrintForm getForm()
        {
            return _form;
        }
        
        public VariableStorage getStorage()
        {
            return _storage;
        }
    }
}
