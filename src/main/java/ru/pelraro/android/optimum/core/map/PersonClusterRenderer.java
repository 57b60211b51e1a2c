/*
 * Renders map markers for PersonItem objects. Single items use their own icon. Clusters get a copy
 * of a shared cluster bitmap with the member count drawn in white at its centre. When clustering
 * is switched off, every item is drawn on its own. The bitmap, paint and text bounds are created
 * lazily and reused for every cluster, and camera-idle events are passed on to the owning
 * fragment.
 */
package ru.pelraro.android.optimum.core.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.CommonMapFragment;

public class PersonClusterRenderer extends DefaultClusterRenderer<PersonItem> implements GoogleMap.OnCameraIdleListener {
	private static final int CLUSTER_SIZE = 96;
	
	private Fragment _context = null;
	private boolean _isClusterEnabled;
	private Bitmap _cluster;
	private Paint _paint;
	private Rect _bounds;

	public PersonClusterRenderer(Fragment ctx, GoogleMap map, ClusterManager<PersonItem> clusterManager, boolean enabledCluster) {
		super(ctx.getContext(), map, clusterManager);
		_context = ctx;
		_isClusterEnabled = enabledCluster;
	}
	
	@Override
	protected void onBeforeClusterItemRendered(PersonItem item, MarkerOptions markerOptions) {
		// Draw marker
		markerOptions.icon(item.getIcon());
	}
	
	@Override
	protected void onBeforeClusterRendered(Cluster<PersonItem> cluster, MarkerOptions markerOptions) {
		final Paint paint = getPaint();
		final Rect bounds = getBounds();
		
		// Copy cluster bitmap
		final Bitmap bitmap = getClusterBitmap().copy(Bitmap.Config.ARGB_8888, true);
		
		// Draw number
		String text = String.valueOf(cluster.getSize());
		
		paint.getTextBounds(text, 0, text.length(), bounds);
		float x = bitmap.getWidth() / 2.0f;
		// With Align.CENTER, x is the middle of the text. bounds.top is negative above the
		// baseline, so for height 96, text height 20 and top -18 the baseline is (96-20)/2+18 =
		// 56, which centres the text vertically.
		float y = (bitmap.getHeight() - bounds.height()) / 2.0f - bounds.top;
		
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawText(text, x, y, paint);
		
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
	}
	
	@Override
	protected boolean shouldRenderAsCluster(Cluster<PersonItem> cluster) {
		// When clustering is disabled this is false for every cluster, so all items render one by
		// one.
		return _isClusterEnabled && super.shouldRenderAsCluster(cluster);
	}
	
	private Bitmap getClusterBitmap() {
		if (_cluster == null) {
			_cluster = BitmapFactory.decodeResource(getResources(), R.drawable.map_cluster);
		}
		
		return _cluster;
	}
	
	private Paint getPaint() {
		if (_paint == null) {
			_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			_paint.setColor(Color.WHITE);
			_paint.setTextAlign(Paint.Align.CENTER);
			_paint.setTextSize(getResources().getDimension(R.dimen.map_cluster_text_size));
		}
		
		return _paint;
	}
	
	private Rect getBounds() {
		if (_bounds == null) {
			_bounds = new Rect();
		}
		
		return _bounds;
	}
	
	private Resources getResources() {
		return _context.getResources();
	}

	@Override
	public void onCameraIdle() {
		// The owning fragment must be a CommonMapFragment, or this cast throws ClassCastException.
		CommonMapFragment fragment = (CommonMapFragment) _context;
		fragment.onCameraIdle();
	}
}
