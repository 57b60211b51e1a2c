/*
 * Shows a list of product photos loaded from files, each row with the image, the file name and a
 * radio button marking the default photo. The checked id lives in the adapter. setData sets the
 * list and the checked id together. A click on an enabled radio stores the clicked item's id,
 * reports it to the listener and redraws every row, so only the matching row stays checked. In
 * read-only mode the radios are disabled and carry no click handler. Images load through Picasso,
 * scaled to fit inside the image view.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.ObjectImage;

/**
 * Adapter for list view with product photos.
 */
@SuppressLint("InflateParams")
public class ProductPhotosAdapter extends BaseAdapter {
	protected Fragment _parent;
	protected LayoutInflater _inflater;
	protected boolean _readOnly = false;
    	   
	private List<ObjectImage> _items;
    /**
     * Id of the photo whose radio is shown checked. A row is checked when its item id equals this
     * value, so the initial 0 checks nothing unless some item has id 0.
     */
    private int _checkedId = 0;
    private IDefaultListener _listener = null;
	
	public ProductPhotosAdapter(Fragment parent, IDefaultListener listener) {
		_parent = parent;
		_inflater = LayoutInflater.from(parent.getActivity());
		_listener = listener;
	}
	
	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}
	

	
	// *** Interface Adapter implementation ***	
	@Override
	public int getCount() {
		// _items stays null until setData is called, so a null list counts as empty.
		return _items != null     
				? _items.size() 
	            :0;
	}

	@Override
	public ObjectImage getItem(int position) {
		// Out-of-range positions give null rather than throwing, and getItemId turns that null
		// into -1.
		return (position >= 0) && (position < getCount())      
	             ? _items.get(position) 
	             : null;
	}

	@Override
	public long getItemId(int position) {
		ObjectImage item = getItem(position);
		return item != null ? item.getId() : -1;
	}
	
    /**
     * Stored as the row's tag so that a recycled row reuses its child views without repeating the
     * findViewById lookups.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView name;       
        RadioButton radio;
    }

	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position must be in range: the item is dereferenced below without a null check.
		final ObjectImage item = getItem(position);
        
        ViewHolder viewHolder;
       	if (convertView == null) {
       		convertView = _inflater.inflate(R.layout.item_product_photos, null);

       		viewHolder = new ViewHolder();
       		viewHolder.imageView = (ImageView)convertView.findViewById(R.id.image);
       		viewHolder.name = (TextView)convertView.findViewById(R.id.image_name);       		
       		viewHolder.radio = (RadioButton) convertView.findViewById(R.id.radioButton);
       		convertView.setTag(viewHolder);
       	}
       	else {
       		viewHolder = (ViewHolder) convertView.getTag();
        }
       
   		viewHolder.radio.setChecked(item.getId() == _checkedId);
   		// The item id travels in the radio's tag, so the click handler reads the id from the
   		// clicked view itself.
   		viewHolder.radio.setTag(Integer.valueOf(item.getId()));
   		if (_readOnly) {
   			viewHolder.radio.setEnabled(false);
   			viewHolder.radio.setOnClickListener(null);
   		}
   		else {
   			viewHolder.radio.setEnabled(true);
   			// A new listener is attached on every bind, replacing the one set for the row's
   			// previous item.
   			viewHolder.radio.setOnClickListener(new View.OnClickListener() {					
   					@Override
   					public void onClick(View v) {
   						_checkedId = ((Integer) v.getTag()).intValue();
   						if(_listener != null) _listener.setDefaut(_checkedId); 
   						
   						// The radios sit in separate rows and are not grouped, so redrawing all
   						// rows is what unchecks the previously checked one.
   						ProductPhotosAdapter.this.notifyDataSetChanged();
   					}
   				}
   			);
   		}
   		
   		final File file = new File(item.getFullFileName());

   		viewHolder.imageView.setVisibility(View.VISIBLE);
		// Cancels any pending load into this recycled view, so an older request for a different
		// file cannot finish into it after the new one.
		Picasso.get().cancelRequest(viewHolder.imageView);

	   	Picasso.get()
			   	.load(file)
			   	.fit()
			   	.centerInside()
			   	.into(viewHolder.imageView, new Callback() {
	
	   		@Override
	   		public void onSuccess() {

	   		}
	
	   		@Override
	   		public void onError(Exception e) {
	   			// On failure the file is requested once more without fit, with the empty drawable
	   			// as the error image, so a file that cannot be shown still leaves a placeholder.
	   			Picasso.get()
				   	.load(file)
				   	.error(R.drawable.empty)
				   	.into(viewHolder.imageView);
	   		}        		
	   	});
	   	
	   	// Shows only the last path segment, e.g. "/photos/p/12.jpg" becomes "12.jpg".
	   	viewHolder.name.setText(file.getName());
       	
	 return convertView;
	}
	
	/**
	 * Passing null for data makes getCount return 0.
	 */
	public void setData(ArrayList<ObjectImage> data, int checked_id) {
		_items = data;
		_checkedId = checked_id;
		this.notifyDataSetChanged();
	}
	
	public interface IDefaultListener {
		public void setDefaut(int id);
	}


}
