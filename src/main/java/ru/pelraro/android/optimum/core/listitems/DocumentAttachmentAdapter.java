/*
 * Lists document attachments, showing each file's name, date and a 64x64 thumbnail. setData
 * replaces or clears the list and refreshes the view. getView reuses row views through a holder
 * kept in the view tag. Thumbnails are built in two steps: scaleBitmap decodes the file subsampled
 * near the target size, then the result is stretched to exactly 64x64.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.DocumentAttachment;

public class DocumentAttachmentAdapter extends BaseAdapter
{
	private Context				_context;
	private LayoutInflater		_inflater;
	private ArrayList<DocumentAttachment>	_items;
	
	public DocumentAttachmentAdapter(Context context)
	{
		_context = context;
		_inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_items = new ArrayList<DocumentAttachment>();
	}

	/**
	 * A null argument clears the list held now, in place, rather than keeping it; if that list
	 * came from an earlier setData call, the caller's list is emptied too.
	 */
	public void setData(ArrayList<DocumentAttachment> data)
	{
		if (data != null)
		{
			_items = data;
		} else {
			_items.clear();
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return _items.size();
	}

	@Override
	public DocumentAttachment getItem(int position)
	{
		return _items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View v = view;
		ViewHolder holder = null;
		
		if (v == null)
		{
			holder = new ViewHolder();
			// Inflated without a parent, which is why the InflateParams lint warning is
			// suppressed.
			v = _inflater.inflate(R.layout.item_document_attachment, null);
			holder.filename = (TextView)v.findViewById(android.R.id.text1);
			holder.datetime = (TextView)v.findViewById(android.R.id.text2);
			holder.image = (ImageView)v.findViewById(R.id.icon1);
			v.setTag(holder);
		} else {
			holder = (ViewHolder)v.getTag();
		}

		DocumentAttachment item = getItem(position);
		
		String fullFileName = item.getFullFileName();
		// Shows only the part after the last slash; for a path with no slash, lastIndexOf returns
		// -1 and the whole string is used.
		holder.filename.setText(fullFileName.substring(fullFileName.lastIndexOf("/") + 1));
		holder.datetime.setText(ToString.dateTime(item.getFileDate()));
		
		if (FileUtils.isFileExists(fullFileName))
		{
			// The subsampled bitmap is stretched to exactly 64x64 without keeping its aspect
			// ratio. createScaledBitmap can return the same object when no scaling is needed, so
			// the source is recycled only when a new bitmap was made.
			Bitmap scaled = scaleBitmap(fullFileName, 64, 64);
			if (scaled != null)
			{
				Bitmap bitmap = Bitmap.createScaledBitmap(scaled, 64, 64, true);
				if (bitmap != scaled)
					scaled.recycle();
				holder.image.setImageBitmap(bitmap);
			}
		}
		
		return v;
	}
	
	/**
	 * First decodes bounds only to read the size; a negative dimension means the file could not be
	 * read, and null is returned. The sample size is the ceiling of the larger of w/newWidth and
	 * h/newHeight. For example, 1000x600 into 64x64 gives 15.625 and 9.375, rounded to 16, which
	 * decodes at about 62x37. The decoder uses a power of two for inSampleSize.
	 */
	private Bitmap scaleBitmap(String filename, int newWidth, int newHeight)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, o);
		int h = o.outHeight;
		int w = o.outWidth;
		
		if (h < 0 || w < 0)
			return null;

		double scale = (double)w / (double)newWidth;
		double deltaY = (double)h / (double)newHeight;
		
		if (deltaY > scale)
			scale = deltaY;
		
		scale = Math.ceil(scale);
		o = new BitmapFactory.Options();
		// A reusable 16 KiB scratch buffer for the decoder.
		o.inTempStorage = new byte[16 * 1024];
		o.inSampleSize = (int)scale;
		
		return BitmapFactory.decodeFile(filename, o);
	}
	
	class ViewHolder
	{
		TextView datetime;
		ImageView image;
		TextView filename;		
	}
}
