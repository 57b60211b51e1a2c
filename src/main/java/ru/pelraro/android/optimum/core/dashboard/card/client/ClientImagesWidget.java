/*
 * Shows the client's images and files as a three-column grid on a dashboard card with id 2. The
 * adapter is created in createCardContentView with a click callback, and updateCardView fills it
 * from the shared data object. A tapped item that is an image opens GalleryActivity with the
 * data's whole item list and the tapped index as the start position. Any other item is handed to
 * FileOpener by its full file name.
 */
package ru.pelraro.android.optimum.core.dashboard.card.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.gallery.GalleryActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.FileOpener;
import ru.pelraro.android.optimum.core.dashboard.adapter.ClientImagesWidgetAdapter;
import ru.pelraro.android.optimum.core.dashboard.data.ClientImagesWidgetData;
import ru.pelraro.android.optimum.logic.ObjectImage;

public class ClientImagesWidget extends ClientBaseWidget {
	
	private ClientImagesWidgetAdapter _adapter;
	private ClientImagesWidgetData _data = new ClientImagesWidgetData();

	public ClientImagesWidget(Context context) {
		super(context);
	}

	@Override
	public int getId() {
		return 2;
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.images_fragment_header);
	}
	
	@Override
	protected View createCardContentView() {
		_adapter = new ClientImagesWidgetAdapter(getContext(), new ClientImagesWidgetAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(ObjectImage image) {
				if(image.isImage()) {
					Bundle imgBundle = new Bundle();
					// The gallery gets the full list from the data object, not only image items,
					// so the start index matches the same list.
					ArrayList<ObjectImage> items = _data.getItems();
					imgBundle.putSerializable("key_files_array", items);
					// indexOf compares with equals and gives -1 when the tapped item is not in the
					// data's current list.
					imgBundle.putInt("key_start_position", items.indexOf(image));
					Intent imageGalleryIntend = new Intent(getContext(), GalleryActivity.class);
					imageGalleryIntend.putExtra("KEY_BUNDLE", imgBundle);
					getContext().startActivity(imageGalleryIntend);
				} else {
					FileOpener.openFile(getContext(), image.getFullFileName());
				}
			}
			
		});
		View v = LayoutInflater.from(getContext()).inflate(R.layout.widget_client_images, null);
		RecyclerView list = (RecyclerView) v.findViewById(R.id.recycler);
		list.setHasFixedSize(true);
		// Lays the items out in three columns, filled row by row.
		list.setLayoutManager(new GridLayoutManager(getContext(), 3));
		list.setAdapter(_adapter);
		return v;
	}
	
	@Override
	protected void updateCardView() {
		// Returns before setData when there is no data, so the grid keeps its previous items.
		if(_data.isEmpty()) {
			showEmptyView(R.string.no_data);
			return;
		} else {
			hideEmptyView();
		}
		_adapter.setData(_data.getItems());
	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public ClientImagesWidgetData getData() {
		return _data;
	}
	
	@Override
	public int getColumns() {
		return 2;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
}
