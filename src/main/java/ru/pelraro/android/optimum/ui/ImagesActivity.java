/*
 * Shows an item's images from an ImagesDataController as a Gallery of 64x64 thumbnails above a
 * large ImageSwitcher holding the selected image fitted to the screen. Selecting a thumbnail
 * stores its position in the controller and decodes the full file at a sample size suited to the
 * display. Both the thumbnails and the large view go through scaleBitmap, which reads the image
 * bounds first and then decodes a downsampled bitmap. A missing or undecodable file leaves the
 * placeholder drawable showing.
 */
package ru.pelraro.android.optimum.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.FileUtils;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.data.ImagesDataController;

public class ImagesActivity extends OptimumActivity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	private ImagesDataController dc;
	private Gallery gallery = null;
	
	private ImageSwitcher mSwitcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		dc = (ImagesDataController) getDataController();
		
		setContentView(R.layout.item_image_activity);
		
		createActivityCaption(dc.caption(), dc.leftPointsCount(), dc.rightPointsCount());
			
        mSwitcher = (ImageSwitcher) findViewById(R.id.itemImageSwitcher);
        // The factory must be set before any image is assigned, because the switcher builds its
        // child views through makeView.
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		
		gallery = (Gallery) findViewById(R.id.itemImageGallery);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setOnItemSelectedListener(this);
		// Reapplies the position the controller kept from earlier selections.
		gallery.setSelection(dc.getSelection());	
	}
	
	@Override
	public void onBackPressed() {
		// Clearing the switcher before leaving drops its reference to the large decoded bitmap.
		mSwitcher.setImageDrawable(null);
		super.onBackPressed();
	}
	
	@Override
	protected boolean onNavigationLeft() {
		// Returns whether the gesture was handled, so the base activity knows if the controller
		// moved.
		if (dc.rightPointsCount() > 0) {
			dc.goBack();	
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean onNavigationRight() {
		if (dc.leftPointsCount() > 0) {
			dc.goBack();	
			return true;
		}
		return false;
	}
	
	@Override
	public void notifyDataChanged() {
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// The placeholder is set first, so a missing or failing file does not leave the previous
		// image on screen.
		mSwitcher.setImageResource(R.drawable.no_image2);
		
		ImagesDataController.ItemImageInfo info = (ImagesDataController.ItemImageInfo) dc.getItem(position);
		dc.setSelection(position);
		
		String filename = info.getFilename();
		
		if (filename != null && FileUtils.fileExists(filename)) {
			DisplayMetrics metrics = new DisplayMetrics();
			// The screen size in pixels sets the limit for the full-size decode.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			int height=metrics.heightPixels;
			int width=metrics.widthPixels;
			
			Bitmap bmp = scaleBitmap(filename, width, height);
			
			if (bmp != null) {
				BitmapDrawable drawable = new BitmapDrawable(bmp);
				mSwitcher.setImageDrawable(drawable);
			}
		}			
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setImageResource(R.drawable.no_image2);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return i;
	}
	
	/**
	 * Decodes the file downsampled by the ceiling of the larger of the width and height ratios.
	 * For example, a 3000x2000 file for a 480x800 screen gives xRatio 6.25 and yRatio 2.5, so the
	 * ratio is 6.25 and the sample size is 7. It returns null when the bounds cannot be read or
	 * the decode fails.
	 */
	private Bitmap scaleBitmap(String filename, int width, int height) {
		BitmapFactory.Options info_options = new BitmapFactory.Options();
		info_options.inJustDecodeBounds = true;
		
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated; a file that cannot be decoded reports -1 for both.
		BitmapFactory.decodeFile(filename, info_options);
		
		int bmpHeight = info_options.outHeight;
		int bmpWidth = info_options.outWidth;
		
		Bitmap bmp = null;
		
		if (bmpHeight >= 0 && bmpWidth >= 0) {
			
			double xRatio = (double) bmpWidth / (double) width;
			double yRatio = (double) bmpHeight / (double) height;
			double ratio = (yRatio > xRatio) ? yRatio : xRatio;				
			// A ratio of 1 or less gives a sample size of 0 or 1, which the decoder treats as no
			// downsampling.
			int sampling = (int) Math.ceil(ratio);
				
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A 16 KB scratch buffer for the decoder's temporary storage.
			options.inTempStorage = new byte[16*1024];
			options.inSampleSize = sampling;
					
			bmp = BitmapFactory.decodeFile(filename, options);				
		}
		return bmp;
	}	

	/**
	 * Reads the count and items straight from the controller. getView ignores convertView and
	 * decodes a fresh thumbnail on every call.
	 */
	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context context) {
			mContext = context;
		}
		
		public int getCount() {
			return dc.getItemCount();
		}

		public Object getItem(int position) {
			return dc.getItem(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			ImageView imageView = new ImageView(mContext);
			imageView.setImageResource(R.drawable.no_image2);
			ImagesDataController.ItemImageInfo info = (ImagesDataController.ItemImageInfo) getItem(position);
			
			String filename = info.getFilename();
			
			if (filename != null && FileUtils.fileExists(filename)) {
				final int thumbWidth = 64;
				final int thumbHeight = 64;
				
				// First decodes at a sample size fit for 64x64, then scales to exactly 64x64,
				// which does not keep the aspect ratio.
				Bitmap bitmap = scaleBitmap(filename, thumbWidth, thumbHeight);
				if (bitmap != null) {
					Bitmap bitmapThumb = Bitmap.createScaledBitmap(bitmap, 
							thumbWidth, thumbHeight, true);
					// createScaledBitmap can return the same bitmap when no scaling is needed, so
					// the source is recycled only when a new bitmap was made.
					if (bitmapThumb != bitmap) {
						bitmap.recycle();
					}
					bitmap = bitmapThumb;
					imageView.setImageBitmap(bitmap);
				}
			}
			
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(2, 2, 2, 2);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, 
					Gallery.LayoutParams.WRAP_CONTENT));
			
			return imageView;
		}
		private Context mContext;	
	}
}
