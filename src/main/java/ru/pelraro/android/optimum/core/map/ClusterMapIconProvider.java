/*
 * Supplies the marker-cluster look for the extended map. getClusterOptions is asked for each
 * cluster, looks up an icon by marker count, and builds a missing one with createIcon. createIcon
 * loads the base bitmap and paint once, copies the bitmap and draws the count centered on the
 * copy.
 */
package ru.pelraro.android.optimum.core.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

import ru.pelraro.android.optimum.core.R;

/**
 * Cluster icons of the extended map: the cluster bitmap with the number of markers drawn in its
 * middle, as {@link PersonClusterRenderer} draws them on the other map. One icon per count is
 * kept.
 */
public class ClusterMapIconProvider implements ClusterOptionsProvider {

	private final Resources _resources;
	/**
	 * Keyed by marker count and kept for the provider's lifetime; it grows by one entry for each
	 * new count.
	 */
	private final SparseArray<BitmapDescriptor> _icons = new SparseArray<>();
	private Bitmap _cluster;
	private Paint _paint;
	private final Rect _bounds = new Rect();

	public ClusterMapIconProvider(Resources resources) {
		_resources = resources;
	}

	@Override
	public ClusterOptions getClusterOptions(List<Marker> markers) {
		final int count = markers.size();
		BitmapDescriptor icon = _icons.get(count);
		if (icon == null) {
			icon = BitmapDescriptorFactory.fromBitmap(createIcon(count));
			_icons.put(count, icon);
		}
		// An anchor of (0.5, 0.5) centers the icon on the cluster position.
		return new ClusterOptions().icon(icon).anchor(0.5f, 0.5f);
	}

	private Bitmap createIcon(int count) {
		if (_cluster == null)
			_cluster = BitmapFactory.decodeResource(_resources, R.drawable.map_cluster);
		if (_paint == null) {
			_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			_paint.setColor(Color.WHITE);
			_paint.setTextAlign(Paint.Align.CENTER);
			_paint.setTextSize(_resources.getDimension(R.dimen.map_cluster_text_size));
		}

		// Each count gets its own mutable copy, because drawing on the shared decoded bitmap would
		// change every icon; a Canvas also needs a mutable bitmap.
		final Bitmap bitmap = _cluster.copy(Bitmap.Config.ARGB_8888, true);
		final String text = String.valueOf(count);
		_paint.getTextBounds(text, 0, text.length(), _bounds);
		final float x = bitmap.getWidth() / 2.0f;
		// bounds.top is negative (above the baseline), so subtracting it centers the glyphs. For
		// example, a height of 60 and text bounds from -20 to 0 give a baseline of 20 + 20 = 40,
		// and the text spans 20 to 40.
		final float y = (bitmap.getHeight() - _bounds.height()) / 2.0f - _bounds.top;
		new Canvas(bitmap).drawText(text, x, y, _paint);
		return bitmap;
	}
}
