/*
 * Draws recognition results over a zoomable image and maps touches back to them. Product pins are
 * drawn as circles or rectangles, on top of shelf lines, POSM boxes and price-tag boxes. Touch
 * hit-testing, which also drives moving and resizing a pin, works in source (image) coordinates.
 * Every draw helper shares the one inherited paint and the scratch point vPin, so each sets its
 * own style, color and stroke before drawing. While any pin is bold, onDraw keeps invalidating
 * itself and advances a two-second animation clock.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;
import ru.pelraro.android.optimum.logic.common.Attributes;

@SuppressWarnings("deprecation")
public class RealogramPinView extends PinView {

	/**
	 * Threshold on animationTime in milliseconds: drawRects and drawPOSMs double a bold pin's
	 * stroke for the second half of each 2000 ms cycle.
	 */
	private static final long ANIMATION_STEP = 1000;
	private static final float STROKE_WIDTH = 3f;
	/**
	 * Badge size in dp for state icons; half of it, 16, is the label font size that drawCircles
	 * passes to drawFaceIndex.
	 */
	private static final int FACE_STATE_SIZE = 32;
	/**
	 * Translucent fills painted under a selected marker (yellow constant) and under a highlighted
	 * marker (red constant), so the image stays visible through them.
	 */
	private static final int COLOR_HIGHLIGH = 0x50FFFF00;
	private static final int COLOR_HIGHLIGH_RED = 0x50FF0000;

	/**
	 * Product pins in source coordinates; each pin's x/y is its center and width/height its full
	 * size. Null means nothing is drawn or hit.
	 */
	private ArrayList<RealogramPoint> sPins;
	private ArrayList<RealogramPoint> shelves; // план/факт для полок
	private ArrayList<RealogramPoint> posms;
	/**
	 * Keyed by a pin's center truncated to int, as getPriceTagByPoint builds the key; the keys
	 * must be built the same way to match.
	 */
	private HashMap<Point, RealogramPriceTagPoint> priceTagPoints;
	private int _color;
	/**
	 * When positive and pins are drawn as circles, every marker uses this size in place of its own
	 * width and height, both for drawing and for hit-testing.
	 */
	private int _widthForAll;

	/**
	 * Scratch point reused by every draw helper; after sourceToViewCoord it holds the view
	 * position of the shape just processed, which drawCirclesForMove then reads.
	 */
	private final PointF vPin = new PointF();

	/**
	 * Filled only by drawRects, in source units; they stay 0 until a rectangle pass has run.
	 */
	private int averageWidth = 0;
	private int averageHeight = 0;
	private boolean _useCustomColors = true;
	private boolean isFigureRect = false;
	private boolean isDisplayFrame = false;
	private int _selectedColor, _editedColor;
	private RealogramPoint _selectedPin = null;
	private RealogramPriceTagPoint _selectedPriceTag = null;
	/**
	 * Turned on by a non-null setSelectedPin and off only by priceTagGone; while on, circle mode
	 * also draws the selected pin's price tag.
	 */
	private boolean isPriceTagDraw = false;
	
	private boolean isCreatePriceTag = false;
	private boolean isPriceControl = false;
	private RealogramViewData.PlanogramFilter planogramFilter = null;
	/**
	 * Set by setPins once any pin is bold; nothing in this class sets it back to false.
	 */
	private boolean isAnimated = false;
	/**
	 * Position inside the animation cycle, kept in the range [0, 2000) ms by onDraw.
	 */
	private long animationTime = 0;
	private long previousTime = 0;

	private final SparseArray<Bitmap> stateBitmaps = new SparseArray<Bitmap>();
	private boolean isDrawShelves = false; // "Показывать план/факт"
	private boolean isDrawPOSMs = false;
	private boolean isShowUnknown = true;
	/**
	 * Read once when the view is built; if the attribute is absent, -1 is used. isSkip compares
	 * each pin's actual item id with it.
	 */
	private int unknownProductIid = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_UNKNOWN_PRODUCT, -1);

	public RealogramPinView(final Context context) {
		this(context, null);
	}

	public RealogramPinView(final Context context, final AttributeSet attr) {
		super(context, attr);

		final Resources r = context.getResources();
		_selectedColor = r.getColor(R.color.blue_bright);
		_editedColor = r.getColor(R.color.red);

		// Only states 1 and 3 have icons. Any other non-zero state draws no badge. The bitmaps are
		// decoded here, decoded again on re-attach, and recycled in onDetachedFromWindow.
		stateBitmaps.append(1, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fixed));
		stateBitmaps.append(3, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_denied));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The bitmaps may have been recycled by an earlier detach, so they are decoded again
		// before the view can draw.
		final Bitmap fixed = stateBitmaps.get(1);
		if (fixed == null || fixed.isRecycled()) {
			stateBitmaps.put(1, BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_fixed));
		}
		final Bitmap denied = stateBitmaps.get(3);
		if (denied == null || denied.isRecycled()) {
			stateBitmaps.put(3, BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_denied));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Recycling frees the bitmap memory at once; onAttachedToWindow replaces any recycled
		// entries before they are drawn again.
		for (int i = 0, size = stateBitmaps.size(); i < size; i++) {
			final Bitmap b = stateBitmaps.valueAt(i);
			if (b !=null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	/**
	 * Sets the price control mode flag.
	 * 
	 * @param priceControl
	 */
	public void setPriceControl(boolean priceControl) {
		isPriceControl = priceControl;
	}
	
	/**
	 * Provides the set of identified pins on the image.
	 * 
	 * @param pins
	 */
	public void setPins(ArrayList<RealogramPoint> pins) {
		sPins = pins;
		// A null list clears the pins without a redraw. When the list is not null, a single bold
		// pin is enough to start the animation loop.
		if (pins != null) {
			for (RealogramPoint pin : pins) {
				if (pin.isBold()) {
					isAnimated = true;
					break;
				}
			}
			this.invalidate();
		}
	}

	public void setPriceTagPoints(
		HashMap<Point, RealogramPriceTagPoint> priceTagPoints) {
		this.priceTagPoints = priceTagPoints;
	}
	
	public void setShelves(ArrayList<RealogramPoint> pins) {
		// Does not invalidate; the new shelves show on the next redraw that something else
		// triggers.
		shelves = pins;
	}

	public void initPin(int color) {
		_color = color;
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener onLongClick) {
		super.setOnLongClickListener(onLongClick);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing is drawn until the base view reports it is ready, so the coordinate mapping is
		// valid before any marker is placed.
		if (!isReady()) {
			return;
		}

		// Draw order sets the layering: shelves, then POSMs, then price tags, then pins last, so
		// pins cover everything else.
		if (isDrawShelves) {
			drawShelves(canvas);
		}

		if (isDrawPOSMs) {
			drawPOSMs(canvas);
		}

		// In rectangle mode every active price tag is drawn even outside price control.
		if (isPriceControl || isFigureRect)
			drawAllPriceTag(canvas);

		if (isFigureRect)
			drawRects(canvas);
		else {
			if (isDisplayFrame) {
				drawRects(canvas);
			} else {
				drawCircles(canvas);
			}
			// In price control mode drawAllPriceTag has already drawn all tags, so the single
			// selected-pin tag is drawn only otherwise. The map must be non-null here.
			if (_selectedPin != null && isPriceTagDraw && !isPriceControl) {
				drawPriceTag(canvas, getPriceTagByPoint(_selectedPin), Color.BLUE, true);
			}
		}

		// Animation, check if there are changes of time
		if (isAnimated) {
			// The first animated frame only records the clock, because previousTime is still 0.
			// Later frames add the elapsed time, for example 1900 + 150 = 2050, which wraps to 50.
			if (previousTime > 0) {
				long deltaTime = System.currentTimeMillis() - previousTime;
				animationTime += deltaTime;
				if (animationTime >= 2000) {
					animationTime -= 2000;
				}
			}
			previousTime = System.currentTimeMillis();
			// Invalidating from inside onDraw requests another frame, so the animation runs for as
			// long as isAnimated stays true.
			invalidate();
		}
	}

	public void drawCircles(Canvas canvas) {

		final float dotScale = getScale();

		if (sPins != null) {

			for (final RealogramPoint p : sPins) {
				if (isSkip(p)) {
					continue;
				}

				// A pin counts as selected only outside price-tag creation, so while a tag is
				// being created the pin loses its selection styling.
				boolean selectedPin = _selectedPin != null && _selectedPin.equals(p) && !isCreatePriceTag;

				// Inactive pins are skipped unless selected, which keeps the selected pin visible
				// after it is switched off.
				if (!selectedPin && p.getActiveFlag() == 0)
					continue;

				sourceToViewCoord(p, vPin);

				// With _widthForAll = 10 and scale 2, every circle is 20 view px across, whatever
				// its own size.
				float width = _widthForAll > 0 ? dotScale * _widthForAll : dotScale * p.width;
				float height = _widthForAll > 0 ? dotScale * _widthForAll : dotScale * p.height;
				// Increase marker size for bold animated pin
				if (isAnimated && animationTime >= ANIMATION_STEP * 2) {
					width *= 2;
					height *= 2;
				}
				float updated_x = vPin.x - width / 2;
				float updated_y = vPin.y - height / 2;
				RectF rect = new RectF(updated_x, updated_y, updated_x + width, updated_y + height);

				// The selection and highlight rectangles always use the pin's own size, not the
				// uniform circle size, so they show the true detected area.
				if (selectedPin || p.isHighlight()) {
					float selectedWidth = dotScale * p.width;
					float selectedHeight = dotScale * p.height;
					float selected_x = vPin.x - selectedWidth / 2;
					float selected_y = vPin.y - selectedHeight / 2;
					RectF selectedRect = new RectF(selected_x, selected_y, selected_x + selectedWidth,
								selected_y + selectedHeight);
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					if (selectedPin) {
						paint.setColor(COLOR_HIGHLIGH);
						canvas.drawRect(selectedRect, paint);
					}

					if (p.isHighlight()) {
						paint.setColor(COLOR_HIGHLIGH_RED);
						canvas.drawRect(selectedRect, paint);
					}

					if (selectedPin) {
						paint.setStyle(Paint.Style.STROKE);
						paint.setColor(_selectedColor);
						canvas.drawRect(selectedRect, paint);
					}
				}

				// A selected pin that is inactive in price control mode gets only its highlight
				// rectangle, with no circle and no label.
				if (!isPriceControl || p.getActiveFlag() != 0) {

					if (p.isFill()) {
						paint.setStyle(Paint.Style.FILL);
					} else {
						paint.setStyle(Paint.Style.STROKE);
					}

					// Custom colors are on by default; a pin color of 0 falls back to the view
					// color set by initPin.
					int color = _color;
					if (_useCustomColors) {
						color = p.getColor();
						if (color == 0) {
							color = _color;
						}
					}

					paint.setColor(color);
					canvas.drawArc(rect, 0, 360, true, paint);

					// The label is centered above the circle, lifted by the stroke width so the
					// box does not overlap the outline.
					drawFaceIndex(canvas, vPin.x, updated_y - STROKE_WIDTH, Align.CENTER, color, FACE_STATE_SIZE / 2,
							p.getPositionName());
				}
			}
		}
	}

	private boolean isSkip(RealogramPoint pin) {
		// A pin is hidden if the planogram filter rejects it, or if unknown products are hidden
		// and its actual item id equals the configured unknown-product id.
		boolean skip = planogramFilter != null
			&& planogramFilter.isSkip(pin);

		if (skip) {
			return true;
		}

		return !isShowUnknown && pin.getActualItemId() == unknownProductIid;
	}

	public void drawRects(Canvas canvas) {
		float dotScale = getScale();

		if (sPins != null) {
			// The averages restart on every pass; the sums cover only the pins drawn, but they are
			// divided by the whole list size, skipped pins included.
			averageWidth = 0;
			averageHeight = 0;

			for (final RealogramPoint p : sPins) {
				if (isSkip(p)) {
					continue;
				}

				boolean selectedPin = _selectedPin != null && _selectedPin.equals(p) && !isCreatePriceTag;
				if (!selectedPin && p.getActiveFlag() == 0)
					continue;

				sourceToViewCoord(p, vPin);

				final float width = dotScale * p.width;
				final float height = dotScale * p.height;
				averageWidth += p.width;
				averageHeight += p.height;
				float updated_x = vPin.x - width / 2;
				float updated_y = vPin.y - height / 2;
				RectF rect = new RectF(updated_x, updated_y, updated_x + width, updated_y + height);

				// Bold pins get double stroke in the second half of each cycle: animationTime 1200
				// gives 6 px, 400 gives 3 px.
				if (isAnimated && p.isBold() && animationTime >= ANIMATION_STEP) {
					paint.setStrokeWidth(2 * STROKE_WIDTH);
				} else {
					paint.setStrokeWidth(STROKE_WIDTH);
				}

				paint.setStyle(Paint.Style.STROKE);

				if (selectedPin || p.isHighlight()) {
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					if (selectedPin) {
						paint.setColor(COLOR_HIGHLIGH);
						canvas.drawRect(rect, paint);
					}

					if (p.isHighlight()) {
						paint.setColor(COLOR_HIGHLIGH_RED);
						canvas.drawRect(rect, paint);
					}
					paint.setStyle(Paint.Style.STROKE);
				}

				// Color priority: selection color, then the pin's own non-zero color, then the
				// edited color, then the default. A selected pin is always drawn in the selection
				// color.
				final int color;
				if (selectedPin) {
					color = _selectedColor;
				} else if (p.getColor() != 0) {
					color = p.getColor();
				} else if (p.isEdited()) {
					color = _editedColor;
				} else {
					color = _color;
				}

				paint.setColor(color);

				// In frame mode, unfilled pins are outlined with dashes of 10 on and 20 off, and
				// filled ones with a solid line.
				if (isDisplayFrame) {
					if (!p.isFill()) {
						paint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
					} else {
						paint.setPathEffect(null);
					}
				}

				canvas.drawRect(rect, paint);

				// Resets the dash so that later draws sharing the paint, such as labels and price
				// tags, are solid.
				if (isDisplayFrame) {
					paint.setPathEffect(null);
				}

				// Show circles for moving
				if (selectedPin && isFigureRect) {
					// Handles are shown only for the selected pin in rectangle mode; otherwise the
					// probability bar takes that spot.
					drawCirclesForMove(canvas, updated_x, updated_y, width, height);
				} else {
					// Probabilities above 1 draw no bar. For height 100 and probability 0.25, an 8
					// px wide, 25 px tall bar grows up from the bottom-left corner.
					if (p.getProbability() <= 1) {
						// Show probability scale for P = 0...1
						double bar = height * p.getProbability();
						paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(updated_x, updated_y + height - (float) bar,
									updated_x + 8, updated_y + height, paint);
						paint.setStyle(Paint.Style.STROKE);
					}
				}
				if (p.getState() != 0) {
					final Bitmap b = stateBitmaps.get(p.getState());
					if (b != null) {
						// Badge size is density × 32 × scale, capped at half the width, or else at
						// half the height. For example, 32 with width 100 and height 40 becomes
						// 20. Only one cap applies, because the height check runs only when the
						// width cap did not.
						float delta = density * FACE_STATE_SIZE * dotScale;
						if (delta > width / 2) {
							delta = width / 2;
						} else if (delta > height / 2) {
							delta = height / 2;
						}
						canvas.drawBitmap(
							b, null,
							new RectF(
								updated_x + width - delta,
								updated_y + height - delta,
								updated_x + width,
								updated_y + height
							), null);
					}
				}

				// Takes the lower of the rectangle's top and the view position of source y =
				// 16·density/scale, so the label of a pin at the very top is pushed down far
				// enough for its box to fit.
				float labelY = Math.max(updated_y, sourceToViewCoord(
					0,
					16 * density / dotScale
				).y);
				drawFaceIndex(canvas, updated_x, labelY, Align.LEFT, color, 16,
						p.getPositionName());
			}

			// Guards the division for an empty list; integer division truncates, so sums of 250
			// over 3 pins give 83.
			if (sPins.size() != 0) {
				averageHeight /= sPins.size();
				averageWidth /= sPins.size();
			}
		}
	}

	private void drawFaceIndex(Canvas canvas, float x, float y, Paint.Align align, int color, float fontSize, String index) {
		if (index != null && !index.isEmpty()) {
			// The font size is in dp and is scaled by density. A null or empty index draws nothing
			// and leaves the paint untouched.
			float fontSizePx = fontSize * density;

			paint.setStrokeWidth(1);
			paint.setTextSize(fontSizePx);
			paint.setTextAlign(align);

			// Box width is the text width plus 3 px of padding on each side. Its bottom edge sits
			// at y and its height is the font size plus padding.
			float faceIndexWidth = paint.measureText(index) + 6; // 3px* 2
			final float textPadding = 3;
			final RectF r;
			if (align == Align.CENTER) {
				r = new RectF(x - faceIndexWidth / 2, y - fontSizePx - textPadding, x + faceIndexWidth / 2, y);
			} else if (align == Align.RIGHT) {
				r = new RectF(x - faceIndexWidth, y - fontSizePx - textPadding, x, y);
			} else {
				r = new RectF(x, y - fontSizePx - textPadding, x + faceIndexWidth, y);
			}
			paint.setStrokeWidth(STROKE_WIDTH);

			// A filled box in the marker color gets a black outline, and then white text is drawn
			// on top. The paint is left at stroke width 1 and FILL_AND_STROKE, so callers must
			// reset the paint before drawing again.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(color);
			canvas.drawRect(r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawRect(r, paint);

			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.WHITE);
			// The text is nudged inward by the padding to match the box's alignment; centered text
			// needs no shift.
			if (align == Align.LEFT) {
				x += textPadding;
			} else if (align == Align.RIGHT) {
				x -= textPadding;
			}
			canvas.drawText(index, x, y - 2 * textPadding, paint);
		}
	}

	private void drawShelves(Canvas canvas) {
		final float dotScale = getScale();

		if (shelves != null) {
			paint.setTextAlign(Paint.Align.RIGHT);
			for (RealogramPoint p : shelves) {
				// Shelves ignore the filter, the active flags and selection; every entry is drawn.
				sourceToViewCoord(p, this.vPin);
				final float width = dotScale * p.width;
				final float height = dotScale * p.height;

				final float x = vPin.x;
				final float y = vPin.y;
				paint.setStrokeWidth(10f);
				paint.setColor(_selectedColor);
				paint.setStyle(Paint.Style.STROKE);
				// The line runs from the shelf point to that point plus its size, so a shelf with
				// height 0 is a horizontal line of its width.
				canvas.drawLine(x, y, x + width, y + height, paint);

				String m = p.getText();
				if (m != null && !m.isEmpty()) {
					int fontSize = 20;
					// The label is right-aligned 10 px inside the line's end, below the line or at
					// the same clamped offset used for pin labels, and raised 5 px by the integer
					// expression 10 / 2.
					float labelY = Math.max(y + height, sourceToViewCoord(
						0,
						fontSize * density / dotScale
					).y) - 10 / 2;
					drawFaceIndex(canvas, x + width - 10, labelY, Paint.Align.RIGHT, _selectedColor, fontSize, m);
				}
			}
		}
	}

	private void drawPOSMs(Canvas canvas) {
		float dotScale = getScale();

		if (posms != null) {
			for (final RealogramPoint p : posms) {
				if (isSkip(p)) {
					continue;
				}
				boolean selectedPin = _selectedPin != null && _selectedPin.equals(p) && !isCreatePriceTag;
				if (!selectedPin && p.getActiveFlag() == 0) {
					continue;
				}

				sourceToViewCoord(p, vPin);

				final float width = dotScale * p.width;
				final float height = dotScale * p.height;
				float updated_x = vPin.x - width / 2;
				float updated_y = vPin.y - height / 2;
				RectF rect = new RectF(updated_x, updated_y, updated_x + width, updated_y + height);
				if (isAnimated && p.isBold() && animationTime >= ANIMATION_STEP) {
					paint.setStrokeWidth(2 * STROKE_WIDTH);
				} else {
					paint.setStrokeWidth(STROKE_WIDTH);
				}

				paint.setStyle(Paint.Style.STROKE);

				if (selectedPin || p.isHighlight()) {
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					if (selectedPin) {
						paint.setColor(COLOR_HIGHLIGH);
						canvas.drawRect(rect, paint);
					}
					if (p.isHighlight()) {
						paint.setColor(COLOR_HIGHLIGH_RED);
						canvas.drawRect(rect, paint);
					}
					paint.setStyle(Paint.Style.STROKE);
				}

				final int color = p.getColor() != 0 ? p.getColor() : _color;
				paint.setColor(color);
				canvas.drawRect(rect, paint);

				paint.setPathEffect(null);

				// Show circles for moving
				if (selectedPin && isFigureRect) {
					drawCirclesForMove(canvas, updated_x, updated_y, width, height);
				} else {
					if (p.getProbability() <= 1) {
						// Show probability scale for P = 0...1
						double bar = height * p.getProbability();
						paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(updated_x, updated_y + height - (float) bar,
								updated_x + 8, updated_y + height, paint);
						paint.setStyle(Paint.Style.STROKE);
					}
				}
				if (p.getState() != 0) {
					final Bitmap b = stateBitmaps.get(p.getState());
					if (b != null) {
						float delta = density * FACE_STATE_SIZE * dotScale;
						if (delta > width / 2) {
							delta = width / 2;
						} else if (delta > height / 2) {
							delta = height / 2;
						}
						canvas.drawBitmap(
							b, null,
							new RectF(
								updated_x + width - delta,
								updated_y + height - delta,
								updated_x + width,
								updated_y + height
							), null);
					}
				}

				float labelY = Math.max(updated_y, sourceToViewCoord(
					0,
					16 * density / dotScale
				).y);
				drawFaceIndex(canvas, updated_x, labelY, Align.LEFT, color, 16,
						p.getPositionName());
			}
		}
	}

	public void drawCirclesForMove(Canvas canvas, float updated_x, float updated_y, float width, float height) {
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		float dotScale = getScale();
		float radius = density * 8 * dotScale;
		// The mode numbers match the return codes of getMoveOrResizeMode: -1 shows every handle,
		// and any other value shows only the handle being dragged.
		boolean showAll = (_movingMode == -1);
		if (showAll || _movingMode == 1) {
			// The center coordinates come from vPin, so the caller must have just mapped this same
			// shape with sourceToViewCoord.
			canvas.drawCircle(updated_x, vPin.y, radius, paint);
		}
		if (showAll || _movingMode == 2) {
			canvas.drawCircle(vPin.x, updated_y, radius, paint);
		}
		if (showAll || _movingMode == 3) {
			canvas.drawCircle(updated_x + width, vPin.y, radius, paint);
		}
		if (showAll || _movingMode == 4) {
			canvas.drawCircle(vPin.x, updated_y + height, radius, paint);
		}
		if (showAll || _movingMode == 0) {
			canvas.drawCircle(vPin.x, vPin.y, radius, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
	}
	
	public void drawAllPriceTag(Canvas canvas) {
		if(priceTagPoints != null) {
			
			// Iterates a copy of the map values; their order follows the HashMap and is not the
			// insertion order.
			List<RealogramPriceTagPoint> pa = new ArrayList<RealogramPriceTagPoint>(
				priceTagPoints.values());
			for (RealogramPriceTagPoint rp : pa) {
				if (rp.getActiveFlag() == 0)
					continue;

				// While a tag is being created, the selected tag also gets move and resize
				// handles, drawn before its box.
				if (isCreatePriceTag
					&& _selectedPriceTag != null
					&& _selectedPriceTag.equals(rp)) {
					float dotScale = getScale();

					sourceToViewCoord(rp, vPin);

					final float width = dotScale * rp.width;
					final float height = dotScale * rp.height;

					float updated_x = vPin.x - width / 2;
					float updated_y = vPin.y - height / 2;

					drawCirclesForMove(canvas, updated_x,
							updated_y, width, height);
					}

				// Green marks a tag whose price is correct and red one that is not.
				drawPriceTag(canvas, rp,
						rp.isPriceCorrect() ? Color.GREEN : Color.RED,
						false);
			}
		}
	}
	
	public void drawPriceTag(Canvas canvas, RealogramPriceTagPoint rp, int color, boolean singlePriceTag) {
		if(rp == null)
			return;
		
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);
		
		sourceToViewCoord(rp, vPin);
		float dotScale = getScale();
		float half_width = rp.width / 2 * dotScale;
		float half_height = rp.height / 2 * dotScale;
		
		// Подсвечиваем только в случае выбора цены для конкретной позиции
		if ((_selectedPin != null && _selectedPriceTag != null && _selectedPriceTag.equals(rp)) || singlePriceTag) {
			// The highlight fill is drawn before the outline so the colored border stays on top;
			// the fill is used when this tag is the selected one and a pin is selected, or when
			// the caller draws a single tag.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(COLOR_HIGHLIGH);
			
			canvas.drawRect(
					vPin.x - half_width, vPin.y - half_height,
					vPin.x + half_width, vPin.y + half_height,
					paint);
			
			paint.setStyle(Paint.Style.STROKE);
		}
		
		canvas.drawRect(
				vPin.x - half_width, vPin.y - half_height,
				vPin.x + half_width, vPin.y + half_height,
				paint);
	}

	/**
	 * Returns the pin under the given view point, the nearest one if several match.
	 *
	 * @param pp touch coordinates
	 * @return the pin or null if no pin was touched.
	 */
	public RealogramPoint getPinIndex(PointF pp) {
		if (sPins == null) {
			return null;
		}

		// In price control a new touch first clears the selected tag; only a hit through the tag
		// branch below sets it again.
		if (isPriceControl) {
			_selectedPriceTag = null;
		}

		// Hit-testing uses source coordinates, so touch areas scale with the image and not with
		// the screen.
		PointF vp = viewToSourceCoord(pp);

		List<RealogramPoint> selectedPins = getSelectedPinsFor(vp);

		if (!selectedPins.isEmpty()) {
			if(selectedPins.size() == 1)
				return selectedPins.get(0);

			// When several pins overlap, the one whose center is nearest the touch wins; on equal
			// distance the earlier one in the candidate list is kept.
			RealogramPoint selectedPin = null;
			double minSelectedDist = -1;

			for (RealogramPoint pin : selectedPins) {
				double distFromVp = distance(pin, vp);
				if (minSelectedDist < 0 || distFromVp < minSelectedDist) {
					selectedPin = pin;
					minSelectedDist = distFromVp;
				}
			}

			return selectedPin;
		}

		// if is in price tag (select price or pin by price)
		if (isPriceControl && priceTagPoints != null) {
			// Reached only when no pin was hit. The tag's full width and height are passed as the
			// half-extents, so its touch area is larger than the drawn box.
			List<RealogramPriceTagPoint> pa = new ArrayList<RealogramPriceTagPoint>(
					priceTagPoints.values());
			for (RealogramPriceTagPoint tp : pa) {
				if (tp.getActiveFlag() == 0) {
					continue;
				}

				float w = tp.width;
				float h = tp.height;

				if (isInBounds(vp, tp.x, tp.y, w, h)) {
					for (RealogramPoint p : sPins) {
						// The tag is linked to its pin by exact float equality between the pin
						// center and the tag's manual face position. On a match the tag becomes
						// selected as a side effect.
						if (p.x == tp.getManualFacePosX() && p.y == tp.getManualFacePosY()) {
							_selectedPriceTag = tp;
							return p;
						}
					}
				}
			}
		}

		return null;
	}

	private List<RealogramPoint> getSelectedPinsFor(PointF vp) {
		ArrayList<RealogramPoint> selectedPins = new ArrayList<>();

		// POSMs are hit-tested together with product pins, so getPinIndex can return either kind.
		for (List<RealogramPoint> pins : Arrays.asList(sPins, posms)) {
			if (pins == null) {
				continue;
			}

			// Walks backwards so pins drawn last, which appear on top, enter the candidate list
			// first.
			for (int i = pins.size() - 1; i >= 0; i--) {
				RealogramPoint p = pins.get(i);
				if (p.getActiveFlag() == 0) {
					continue;
				}
				if (isSkip(p)) {
					continue;
				}

				// The uniform size applies only in circle mode, matching drawCircles; the halves
				// are then doubled again by isInBounds in that mode.
				float width = _widthForAll > 0 && !(isFigureRect || isDisplayFrame) ? _widthForAll : p.width;
				width /= 2;
				float height = _widthForAll > 0 && !(isFigureRect || isDisplayFrame) ? _widthForAll : p.height;
				height /= 2;

				// Check if touched inside of the rectangle/ellipse
				if (isInBounds(vp, p.x, p.y, width, height)) {
					selectedPins.add(p);
				}
			}
		}
		return selectedPins;
	}
	
	/**
	 * Get the PriceTag point by touch coordinates.
	 * 
	 * @param pp touch coordinates
	 * @return the nearest touched price tag or null if didn't touch any price tags.
	 */
	public RealogramPriceTagPoint getPinIndexByPriceTag(PointF pp) {
		
		if (priceTagPoints != null) {
			
			List<RealogramPriceTagPoint> selectedPriceTags = new ArrayList<RealogramPriceTagPoint>();
			List<RealogramPriceTagPoint> pa = new ArrayList<RealogramPriceTagPoint>(
					priceTagPoints.values());
			PointF vp = viewToSourceCoord(pp);

			// Unlike the pin search, only tags whose active flag is exactly 1 count.
			for (int i = pa.size() - 1; i >= 0; i--) {
				RealogramPriceTagPoint p = pa.get(i);
				float sWidth = p.width / 2;
				float sHeight = p.height / 2;

				// Check if touched inside of the rectangle/ellipse
				if (isInBounds(vp, p.x, p.y, sWidth, sHeight) && p.getActiveFlag() == 1) {
					// For several hits the nearest tag center wins, with the same tie rule as
					// getPinIndex.
					selectedPriceTags.add(p);
				}
			}
			
			if (!selectedPriceTags.isEmpty()) {
				if(selectedPriceTags.size() == 1) {
					return selectedPriceTags.get(0);
				}
				
				RealogramPriceTagPoint selectedPriceTag = null;
				double minSelectedDist = -1;
				
				for (RealogramPriceTagPoint priceTag : selectedPriceTags) {
					double distFromVp = distance(priceTag, vp);
					if (minSelectedDist < 0 || distFromVp < minSelectedDist) {
						selectedPriceTag = priceTag;
						minSelectedDist = distFromVp;
					}
				}
				
				return selectedPriceTag;
			}
		}
		return null;
	}

	public void setFigureRect(boolean val) {
		isFigureRect = val;
	}

	public void setDisplayFrame(boolean val) {
		isDisplayFrame = val;
	}

	public void setWidthForAll(int w) {
		_widthForAll = w;
	}

	/**
	 * Flag that force the marker draw in the custom color.
	 * 
	 * @param flag
	 */
	public void setUseCustomColors(boolean flag) {
		_useCustomColors = flag;
	}

	public void setSelectedPin(RealogramPoint sp) {
		_selectedPin = sp;
		// Clearing the selection with null leaves isPriceTagDraw on; only priceTagGone turns it
		// off.
		if (_selectedPin != null)
			isPriceTagDraw = true;
		invalidate();
	}
	
	public RealogramPoint getSelectedPin() {
		return _selectedPin;
	}
	
	public void setSelectedPriceTag(RealogramPriceTagPoint priceTagPoint) {
		_selectedPriceTag = priceTagPoint;
		invalidate();
	}
	
	public void priceTagGone() {
		isPriceTagDraw = false;
	}

	@Override
	public void setMovingMode(int mode) {
		_movingMode = mode;
		invalidate();
	}

	@Override
	public int getMovingMode() {
		return _movingMode;
	}

	public int getAverageWidth() {
		return averageWidth;
	}

	public int getAverageHeight() {
		return averageHeight;
	}
	
	public void setCreatePriceTag(boolean val) {
		isCreatePriceTag = val;
	}
	
	public RealogramPriceTagPoint getPriceTagByPoint(RealogramPoint pin) {
		// Requires a non-null map; a pin whose truncated center has no key gives null, which
		// drawPriceTag ignores.
		return priceTagPoints.get(new Point((int) pin.x, (int) pin.y));
	}

	public int getMoveOrResizeMode(PointF viewCoord) {
		// Returns -1 when no pin is selected, which drawCirclesForMove reads as showing all
		// handles.
		if(_selectedPin != null)
		return getMoveOrResizeMode(viewCoord, _selectedPin, _selectedPin.width, _selectedPin.height);
		else return -1;
	}

	public int getMoveOrResizeMode(PointF viewCoord, PointF selectedPoint, int width, int height) {
		if (selectedPoint != null) {
			PointF vp = viewToSourceCoord(viewCoord);

			// Integer division happens before the float conversion, so a width of 45 gives a half
			// width of 22.
			float half_width = width / 2;
			float half_height = height / 2;

			float updated_x = selectedPoint.x - half_width;
			float updated_y = selectedPoint.y - half_height;

			// The handle grab area is 50 source units each side of a handle, and isInBounds
			// doubles it to 100 in circle mode.
			int delta = 50;

			// Center point
			if (isInBounds(vp, selectedPoint.x, selectedPoint.y, delta, delta)) {
				// The checks run in a fixed order and the first match wins: center, left, top,
				// right, bottom. On a small pin whose edges fall inside the center area, a touch
				// resolves to a move.
				return 0;
			}

			// Left edge
			if (isInBounds(vp, updated_x, selectedPoint.y, delta, delta)) {
				return 1;
			}
			// Top edge
			if (isInBounds(vp, selectedPoint.x, updated_y, delta, delta)) {
				return 2;
			}
			// Right edge
			if (isInBounds(vp, selectedPoint.x + half_width, selectedPoint.y, delta, delta)) {
				return 3;
			}
			// Bottom edge
			if (isInBounds(vp, selectedPoint.x, selectedPoint.y + half_height, delta, delta)) {
				return 4;
			}
		}
		return -1;
	}

	private boolean isInBounds(PointF vp, float x, float y, float width, float height) {
		// In circle mode the passed half-extents are doubled, so a pin of width 20 (half 10)
		// accepts touches within 20 units of its center on each side. In rectangle and frame modes
		// the area is exactly the half-extents.
		if (!isFigureRect && !isDisplayFrame) {
			width = 2 * width;
			height = 2 * height;
		}
		return (vp.x >= x - width && vp.x <= x + width && vp.y >= y - height && vp.y <= y
				+ height);
	}

	private double distance(PointF first, PointF second) {
		return Math.sqrt(Math.pow(first.x - second.x, 2) + Math.pow(first.y - second.y, 2));
	}

	public void setPlanogramFilter(RealogramViewData.PlanogramFilter filter) {
		planogramFilter = filter;
	}

	public void setShowShelves(boolean val) {
		isDrawShelves = val;
	}

	public void setDrawPOSMs(boolean val) {
		isDrawPOSMs = val;
	}

	public void setPOSMs(ArrayList<RealogramPoint> pins) {
		posms = pins;
		invalidate();
	}

	public void setShowUnknown(boolean isShowUnknown) {
		this.isShowUnknown = isShowUnknown;
	}
}
