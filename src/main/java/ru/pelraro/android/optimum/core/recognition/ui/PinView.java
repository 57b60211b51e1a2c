/*
 * Draws recognition zones over a zoomable image. Zones come from a text via loadRectsFromString
 * and are kept in source-image coordinates; onDraw maps each to view coordinates on every frame,
 * so the boxes follow pan and zoom. Subclasses choose the highlighted zone through isAreaSelected
 * and share the paints, the drag-handle mode and the scratch point and rect objects.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;

import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;

/**
 * Zoomable image view that draws recognition zones (rectangles in source-image coordinates) over
 * the image, with the zone's category title in its bottom-right corner while titles are shown.
 * Base of the realogram and gallery image views.
 */
public class PinView extends SubsamplingScaleImageView {

	protected final Paint paint = new Paint();
	protected final Paint textPaint = new Paint();
	/**
	 * Display density, used to turn the 2 dp stroke and 14 dp text size into pixels.
	 */
	protected final float density;

	/**
	 * Handle under the current drag: -1 none, 0 centre, 1 left, 2 top, 3 right, 4 bottom.
	 */
	protected int _movingMode = -1;
	protected final List<RecognitionZone> _zones = new ArrayList<>();
	protected boolean isDrawTitles = false;

	/**
	 * Scratch objects reused on every draw so onDraw allocates nothing per zone.
	 */
	protected final PointF tempPointStart = new PointF();
	protected final PointF tempPointEnd = new PointF();
	protected final RectF tempRect = new RectF();

	public PinView(Context context) {
		this(context, null);
	}

	public PinView(Context context, AttributeSet attr) {
		super(context, attr);
		density = getResources().getDisplayMetrics().density;

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);

		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn over the image until the view reports it ready, since the
		// source-to-view mapping needs the loaded image's size and scale.
		if (!isReady()) {
			return;
		}

		for (RecognitionZone zone : _zones) {
			sourceToViewCoord(zone.left, zone.top, tempPointStart);
			sourceToViewCoord(zone.right, zone.bottom, tempPointEnd);
			// The two mapped corners may come out in any order; sort() swaps them so left is at
			// most right and top at most bottom.
			tempRect.set(tempPointStart.x, tempPointStart.y, tempPointEnd.x, tempPointEnd.y);
			tempRect.sort();

			paint.setStyle(Paint.Style.STROKE);
			// Border and title box share this color: yellow for the zone a subclass reports as
			// selected, green for the rest.
			paint.setColor(isAreaSelected(zone) ? Color.YELLOW : Color.GREEN);
			canvas.drawRect(tempRect, paint);

			if (isDrawTitles) {
				drawTitle(canvas, zone, tempRect);
			}
		}
	}

	/**
	 * Draws the zone's category name (or "not specified") on a filled box in the bottom-right
	 * corner of the zone; the box is the text width plus 5 pixels wide, the area the gallery's
	 * touch handling opens the category menu for.
	 */
	private void drawTitle(Canvas canvas, RecognitionZone zone, RectF viewRect) {
		String title = zone.getAttributeValue() != null
				? zone.getAttributeValue().getText()
				: getContext().getString(ru.pelraro.android.optimum.core.R.string.not_specified);
		// Padding in raw pixels, not scaled by density.
		float offset = 5;
		float textWidth = textPaint.measureText(title);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;

		// Example: a zone ending at view x 300, y 200 with text 60 wide and 20 high gets a box
		// from (235, 175) to (300, 200), the text starting at x 237.5.
		float left = viewRect.right - textWidth - offset;
		float top = viewRect.bottom - textHeight - offset;
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, top, viewRect.right, viewRect.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		// The baseline sits descent plus 2.5 pixels above the zone's bottom, so descenders stay
		// inside the box.
		canvas.drawText(title, left + offset / 2, viewRect.bottom - offset / 2 - fm.descent, textPaint);
	}

	/**
	 * Whether the zone is drawn as the selected one.
	 */
	protected boolean isAreaSelected(RecognitionZone area) {
		return false;
	}

	public void setMovingMode(int mode) {
		_movingMode = mode;
	}

	public int getMovingMode() {
		return _movingMode;
	}

	public void setDrawTitles(boolean drawTitles) {
		isDrawTitles = drawTitles;
		invalidate();
	}

	/**
	 * Reads zones written as "[l,t,r,b]" or "[l,t,r,b,id]", comma-separated, where id is a value
	 * of the zone category attribute; a null or empty text leaves no zones.
	 */
	public void loadRectsFromString(String rects) {
		_zones.clear();
		_zones.addAll(RecognitionCoreHelper.parseZones(rects));
		invalidate();
	}
}
