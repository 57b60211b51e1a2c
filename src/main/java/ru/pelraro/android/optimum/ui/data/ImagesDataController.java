/*
 * Builds the state for the images screen from a DataContainer. It reads a caption and the left and
 * right point counts, and wraps the file name of each ObjectImage in the passed collection as an
 * ItemImageInfo row. With no collection there is one row with an empty file name, so the list
 * never starts empty. _selection holds the position the screen shows and starts at 0.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.ui.ImagesActivity;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class ImagesDataController extends AbstractState {
	public final static String IMAGES_CAPTION = "IMAGES_CAPTION";
	public final static String IMAGES_LEFT_POINTS = "IMAGES_LEFT_POINTS";
	public final static String IMAGES_RIGHT_POINTS = "IMAGES_RIGHT_POINTS";
	
	private ArrayList<ItemImageInfo> _items;
	private String _caption;
	private int _leftPointsCount;
	private int _rightPointsCount;
	private int _selection = 0;
	
	@Override
	protected Class<? extends Activity> activityClass() {
		return ImagesActivity.class;
	}
	
	@Override
	protected void initState(DataContainer data) {
		super.initState(data);
		
		// Falls back to "Images" and to 0 points when the keys are absent.
		_caption = data.getString(IMAGES_CAPTION, "Images");
		_leftPointsCount = data.getInt(IMAGES_LEFT_POINTS, 0);
		_rightPointsCount = data.getInt(IMAGES_RIGHT_POINTS, 0);

		_items = new ArrayList<ItemImageInfo>(10);
		
		ObjectImagesCollection imageCollection = (ObjectImagesCollection) data.get(ObjectImagesCollection.class);
		
		if (imageCollection != null) {
			for (ObjectImage oi : imageCollection) {
				_items.add(new ItemImageInfo(oi.getFileName()));
			}
		} else {
			// Placeholder row, so that position 0 always exists.
			_items.add(new ItemImageInfo(""));
		}
	}
	
	public int rightPointsCount(){
		return _rightPointsCount;
	}
	
	public int leftPointsCount(){
		return _leftPointsCount;
	}
	
	public String caption() {
		return _caption;
	}

	@Override
	public int getItemCount() {
		// Returns 0 before initState has built the list.
		return _items == null ? 0 : _items.size();
	}

	@Override
	public Item getItem(int position) {
		// Position must lie in 0..getItemCount()-1; each row is an ItemImageInfo.
		return _items.get(position);
	}
	
	public int getSelection(){
		return _selection;
	}
	
	public void setSelection(int selection){
		// Stored as given, with no range check against the item count.
		_selection = selection;
	}
	
	public class ItemImageInfo implements Item {
		private String _filename;
		
		public ItemImageInfo(String filename){
			_filename = filename;
		}
		
		public String getFilename(){
			return _filename;
		}
	}
}
