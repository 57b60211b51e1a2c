/*
 * Lists a directory's entries as one text row each, with the directory and its entries both
 * supplied together through setPath. The caller builds the list, and this adapter only draws it. A
 * first entry equal to the directory's parent is drawn as ".." with a back icon. Folders get a
 * folder icon, and files get no icon.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;

public class FileExplorerAdapter extends BaseAdapter {

    private Context _context;
    private ArrayList<File> _files;
    private File _path;
    private LayoutInflater _inflater;

    private class ExplorerAdapterItem {
        public TextView Name;
    }

    private static final String DIR_UP = ".."; 

    public FileExplorerAdapter(Context context) {
        super();

        _context = context;
        _files = new ArrayList<File>();
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * The list is stored as given. This must be called before any row is drawn, because getView
     * reads the directory path.
     */
    public void setPath(File file , ArrayList<File> items) {
        _path = file;
        _files = items;
    
        notifyDataSetChanged();
    }

    public int getCount() {
        return _files.size();
    }

    public File getItem(int position) {
        return _files.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View v, ViewGroup parent) {
        File f = getItem(position);
    
        if (v == null) {
            v = _inflater.inflate(R.layout.item_file_explorer, null);
        }

        TextView view = (TextView)v.findViewById(R.id.name);

        // At a root directory there is no parent, so no entry is shown as "up".
        File parentDir = _path.getParentFile();
        
        // The first entry pointing to the parent directory is shown as "up"
        if (position == 0 && parentDir != null && parentDir.getPath().equals(f.getPath()))
        {
            view.setText(DIR_UP);
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
        } 
        else 
        {
            view.setText(f.getName());
    
            // isDirectory checks the file system each time the row is bound.
            if (f.isDirectory()) 
            {
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder, 0, 0, 0);
            }
            else 
            {
                // Clearing the drawables stops a recycled row from keeping a folder or back icon.
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        
        return v;
    }
}
