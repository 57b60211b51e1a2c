/*
 * Lets the user draw, select, move and resize rectangular recognition zones on a zoomable image by
 * touch. Touches go to EditTouchListener, which init installs. The listener converts screen points
 * to image coordinates and uses getMoveOrResizeMode to check whether a press hits a handle of the
 * selected zone. It then either drags that handle or grows a new zone in the shared _zones list. A
 * delayed runnable selects the smallest zone under a long press and reports it to
 * LongClickListener. After each edit, onUpdate sends all zones to UpdateListener as a bracketed
 * string, and onDraw draws handle circles on the selected zone.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import ru.pelraro.android.optimum.core.R;

/**
 * Specific image view class which can create and edit rectangles
 */
public class RecognitionGalleryImageView extends PinView {

  /**
   * Half-size of each handle's hit box, in image pixels: a touch within 50 px of a handle point on
   * both axes counts as a hit.
   */
  private static final int RESIZE_AREA_SIZE = 50;
  /**
   * The long-press runnable is cancelled if the finger lifts or drags before this delay ends.
   */
  private static final int LONG_CLICK_TIME = 600; //ms

  // Handles touches on the image
  private EditTouchListener _touchListener;

  private LongClickListener _onLongClickListener;
  private UpdateListener _onUpdateListener;
  /**
   * Zone that shows handles and that handle drags change; isAreaSelected matches it with equals.
   */
  private RecognitionZone _selected = null;
  /**
   * Zone being drawn by the current drag. It is already in _zones while it grows, so it must be
   * removed again if it ends too small or a second finger lands.
   */
  private RecognitionZone _currentRect = null;
  /**
   * Handle code shared between touch handling and drawing: -1 none, 0 centre move, 1 left, 2 top,
   * 3 right, 4 bottom.
   */
  private int _movingMode = -1;

  public RecognitionGalleryImageView(Context context) {
    this(context, null);
  }

  public RecognitionGalleryImageView(Context context, AttributeSet attr) {
    super(context, attr);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (isInEditMode()) {
      // Draw green background for designer
      canvas.drawColor(Color.GREEN);
      return;
    }

    if (!isReady()) {
      // Image isn't loaded yet
      return;
    }


    // Draw control rectangle
    for (RecognitionZone area : _zones) {

      // Only the selected zone gets handles.
      if (!isAreaSelected(area)) {
        continue;
      }

      // Zones are stored in image pixels, so both corners are converted to view pixels before
      // drawing.
      sourceToViewCoord(area.left, area.top, tempPointStart);
      sourceToViewCoord(area.right, area.bottom, tempPointEnd);

      tempRect.set(tempPointStart.x, tempPointStart.y, tempPointEnd.x, tempPointEnd.y);
      drawCirclesForMove(canvas,
                         tempPointStart.x, tempPointStart.y,
                         tempRect.width(), tempRect.height());
    }
  }

  @Override
  protected boolean isAreaSelected(RecognitionZone area) {
    return area.equals(_selected);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cancels any pending long-press so it does not fire after the view leaves the window.
    if (_touchListener != null) {
      _touchListener.clean();
    }
    super.onDetachedFromWindow();
  }

  public void setOnLongClickListener(LongClickListener listener) {
    _onLongClickListener = listener;
  }

  public void setOnUpdateListener(UpdateListener listener) {
    _onUpdateListener = listener;
  }

  public void init(Context context, boolean credit) {
    // With credit true, no touch listener is installed, so nothing in this class lets the user
    // draw or edit zones.
    if (credit) {
      return;
    }
    _touchListener = new EditTouchListener(context);
    this.setOnTouchListener(_touchListener);
  }

  /**
   * Called after a new zone is drawn, after a move or resize ends, and after deletion.
   */
  public void onUpdate() {
    if (_onUpdateListener != null) {
      _onUpdateListener.onUpdate(getRectsToString(_zones));
    }
  }

  /**
   * Draw circles to be able to move or resize rectangles
   */
  public void drawCirclesForMove(Canvas canvas, float left, float top, float width,
                                 float height) {
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    // Handle radius follows screen density, e.g. 6 × 3.0 = 18 px.
    float r = 6 * density;

    // While a handle is being dragged, only that handle is drawn.
    boolean drawAll = _movingMode == -1;

    if (drawAll || _movingMode == 1) {
      canvas.drawCircle(left, top + height / 2, r, paint);
    }
    if (drawAll || _movingMode == 2) {
      canvas.drawCircle(left + width / 2, top, r, paint);
    }
    if (drawAll || _movingMode == 3) {
      canvas.drawCircle(left + width, top + height / 2, r, paint);
    }
    if (drawAll || _movingMode == 4) {
      canvas.drawCircle(left + width / 2, top + height, r, paint);
    }
    // The centre handle is skipped when the zone on screen is no larger than the radius, so it
    // cannot cover the edge handles.
    if (width > r && height > r && (drawAll || _movingMode == 0)) {
      canvas.drawCircle(left + width / 2, top + height / 2, r, paint);
    }
    paint.setStyle(Paint.Style.STROKE);
  }

  @Override
  public void setMovingMode(int mode) {
    _movingMode = mode;
  }

  /**
   * Check controls of selected rectangle.
   */
  public int getMoveOrResizeMode(PointF touchPoint) {
    // Returns -1 when nothing is selected, so a press goes on to draw a new zone or select one.
    if (_selected != null) {
      return getMoveOrResizeMode(touchPoint, _selected);
    }
    return -1;
  }

  /**
   * Check controls of the param rect
   */
  public int getMoveOrResizeMode(PointF touchPoint, RecognitionZone rect) {
    if (rect != null) {
      float left = rect.left;
      float top = rect.top;
      float w = rect.width();
      float h = rect.height();
      float cx = left + w / 2;
      float cy = top + h / 2;

      // The centre is checked first, so on small zones where hit boxes overlap, moving wins. For
      // example, on a zone 60 px wide the left edge is 30 px from the centre, inside the centre
      // box, so a press there moves the zone.
      if (isInBounds(touchPoint, cx, cy, RESIZE_AREA_SIZE, RESIZE_AREA_SIZE)) {
        // Both-sides moving
        return 0;
      } else if (isInBounds(touchPoint, left, cy, RESIZE_AREA_SIZE, RESIZE_AREA_SIZE)) {
        // Vertical left-side resize area
        return 1;
      } else if (isInBounds(touchPoint, cx, top, RESIZE_AREA_SIZE, RESIZE_AREA_SIZE)) {
        // Horizontal upper-side resize area
        return 2;
      } else if (isInBounds(touchPoint, rect.right, cy, RESIZE_AREA_SIZE, RESIZE_AREA_SIZE)) {
        // Vertical right-side resize area
        return 3;
      } else if (isInBounds(touchPoint, cx, rect.bottom, RESIZE_AREA_SIZE, RESIZE_AREA_SIZE)) {
        // Horizontal bottom-side resize area
        return 4;
      }
    }
    return -1;
  }

  private boolean isInBounds(PointF touchPoint, float x, float y, float w, float h) {
    // Inclusive box 2w by 2h centred on (x, y).
    return touchPoint.x >= (x - w) && touchPoint.x <= (x + w) && touchPoint.y >= (y - h) &&
        touchPoint.y <= (y + h);
  }

  /**
   * Returns null when no zone contains the point. Otherwise a later zone replaces the current pick
   * when it is narrower or shorter.
   */
  private RecognitionZone findSmallestRect(PointF touchPoint) {
    RecognitionZone smallest = null;
    for (RecognitionZone rect : _zones) {
      if (rect.contains(touchPoint.x, touchPoint.y)) {
        if (smallest == null || smallest.width() > rect.width() ||
            smallest.height() > rect.height()) {
          smallest = rect;
        }
      }
    }
    return smallest;
  }

  public void deleteSelected() {
    if (_selected == null) {
      return;
    }
    // _selected is cleared after removal, so the removed zone is no longer used as a live zone.
    _zones.remove(_selected);
    _selected = null;
    onUpdate();
    invalidate();
  }

  /**
   * Each zone becomes [left,top,right,bottom] with values cut to int, plus ",id" when it has an
   * attribute, and zones are joined by commas. For example, a zone 10.7,20,110,220 with no
   * attribute gives "[10,20,110,220]". An empty list gives an empty string.
   */
  private String getRectsToString(List<RecognitionZone> rectList) {
    StringBuilder regionsInfo = new StringBuilder();
    for (int i = 0; i < rectList.size(); ++i) {
      RecognitionZone rect = rectList.get(i);
      regionsInfo.append("[");
      regionsInfo.append((int) rect.left);
      regionsInfo.append(",");
      regionsInfo.append((int) rect.top);
      regionsInfo.append(",");
      regionsInfo.append((int) rect.right);
      regionsInfo.append(",");
      regionsInfo.append((int) rect.bottom);
      if (rect.getAttributeValue() != null) {
        regionsInfo.append(",");
        regionsInfo.append(rect.getAttributeValue().id());
      }
      regionsInfo.append("]");
      if (i < (rectList.size() - 1)) {
        regionsInfo.append(",");
      }
    }
    return regionsInfo.toString();
  }

  /**
   * Handler for a long click event
   */
  public interface LongClickListener {
    /**
     * x and y are the bottom-left corner of the selected zone, in view pixels.
     */
    void onLongClick(View rect, float x, float y);
  }

  /**
   * Handles user touches on the image. It helps to draw a rectangle, move
   * rectangles, select a rectangle and etc.
   */
  private class EditTouchListener implements OnTouchListener {

    private static final int VIBRATE_DURATION = 100;
    /**
     * Movement in image pixels, on either axis, beyond which a press counts as a drag.
     */
    private static final int CLICK_DISTANCE = 10;

    private final Vibrator _vibrator;
    private final Handler handler = new Handler();

    private PointF _touchPoint = null;
    private int _mode = -1;
    private boolean moved = false;
    private boolean isScrolling = false;

    public EditTouchListener(Context context) {
      _vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private final Runnable longClick = new Runnable() {
      public void run() {
        // Selects the smallest zone under the press. The listener then gets that zone's
        // bottom-left corner in view coordinates. The vibration runs even when no zone was hit.
        if (_touchPoint != null) {
          _selected = findSmallestRect(_touchPoint);
          invalidate();
        }
        if (_selected != null && _onLongClickListener != null) {
          PointF correctCoords = sourceToViewCoord(_selected.left, _selected.bottom);
          _onLongClickListener.onLongClick(RecognitionGalleryImageView.this, correctCoords.x,
              correctCoords.y);
        }
        vibrate();
      }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Until the image is loaded, touches are not handled here.
      if (!isReady()) {
        return false;
      }

      // Ignore multi-touch events
      if (event.getPointerCount() > 1) {
        // A second finger ends the edit gesture and drops any half-drawn zone. Returning false
        // lets the view's own touch handling take the event, such as a pinch.
        if (_touchPoint != null) {
          isScrolling = true;
          _touchPoint = null;
          if (_currentRect != null) {
            _zones.remove(_currentRect);
            _currentRect = null;
          }
        }
        handler.removeCallbacks(longClick);
        return false;
      }

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Press point in image coordinates: the fixed corner of a new zone and the base for drag
          // deltas.
          _touchPoint = viewToSourceCoord(event.getX(), event.getY());
          moved = false;
          isScrolling = false;

          // Check position to move or resize a rectangle
          _mode = getMoveOrResizeMode(_touchPoint);
          setMovingMode(_mode);
          if (_mode != -1) {
            // The vibration signals that a handle was grabbed.
            vibrate();
          }

          //Start long click handler
          handler.postDelayed(longClick, LONG_CLICK_TIME);
          break;

        case MotionEvent.ACTION_UP:
          // Stop long click handler
          handler.removeCallbacks(longClick);

          // The gesture turned multi-touch, so the release is ignored.
          if (isScrolling) {
            return false;
          }

          // Finish drawing a rectangle or select the one under the touch point
          if (_mode == -1) {
            PointF touchUpPoint = viewToSourceCoord(event.getX(), event.getY());
            if (_currentRect != null) {
              _currentRect.right = touchUpPoint.x;
              _currentRect.bottom = touchUpPoint.y;
              _currentRect.normalize();
              // Zones under 5% of the image width or height are thrown away. On a 2000×1000 image
              // the minimum is 100 by 50 image pixels.
              if (_currentRect.width() < getSWidth() * 0.05f ||
                  _currentRect.height() < getSHeight() * 0.05f) {
                _zones.remove(_currentRect);
              } else {
                if (isDrawTitles) {
                  // With titles shown, the new zone goes to the listener so an attribute can be
                  // set on it.
                  _onUpdateListener.onDrawCompleted(_currentRect);
                }
                onUpdate();
              }
            } else {
              _selected = findSmallestRect(touchUpPoint);
              if (isDrawTitles && _selected != null) {
                String attrName;
                if (_selected.getAttributeValue() != null) {
                  attrName = _selected.getAttributeValue().getText();
                } else {
                  attrName = getContext().getString(R.string.not_specified);
                }
                // Size of the title label at the zone's bottom-right corner. Text width plus a 5
                // px offset is divided by the scale to get image pixels, e.g. (95+5)/2 = 50. A tap
                // inside that corner sends the zone to onDrawCompleted again.
                float textWidth = textPaint.measureText(attrName);
                float offset = 5;
                float areaWidth = (textWidth + offset) / getScale();
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                float areaHeight = (fm.descent - fm.ascent + offset) / getScale();
                if (touchUpPoint.x >= _selected.right - areaWidth &&
                    touchUpPoint.y >= _selected.bottom - areaHeight) {
                  _onUpdateListener.onDrawCompleted(_selected);
                }
              }
            }
            // Cleared so the next drag starts a new zone.
            _currentRect = null;
          } else {
            if (_selected != null) {
              // A resize can drag one side past the opposite one, so the edges are put back in
              // order.
              _selected.normalize();
            }
            onUpdate();
          }
          _mode = -1;
          setMovingMode(_mode);
          invalidate();
          break;

        case MotionEvent.ACTION_MOVE:
          if (isScrolling || _touchPoint == null) {
            return false;
          }
          PointF currentTouchPoint = viewToSourceCoord(event.getX(), event.getY());
          // Once movement passes 10 px, the gesture stays a drag until release.
          if (Math.abs(currentTouchPoint.x - _touchPoint.x) > CLICK_DISTANCE ||
              Math.abs(currentTouchPoint.y - _touchPoint.y) > CLICK_DISTANCE) {
            moved = true;
          }
          if (moved) {
            // Stop long click handler
            handler.removeCallbacks(longClick);

            if (_selected != null && _mode != -1) {
              // Deltas are measured from the last handled point, because _touchPoint is moved
              // forward after each step.
              float dx = currentTouchPoint.x - _touchPoint.x;
              float dy = currentTouchPoint.y - _touchPoint.y;
              switch (_mode) {
                case 0:
                  _selected.offset(dx, dy);
                  break;
                case 1:
                  _selected.set(_selected.left + dx, _selected.top, _selected.right,
                      _selected.bottom);
                  break;
                case 2:
                  _selected.set(_selected.left, _selected.top + dy, _selected.right,
                      _selected.bottom);
                  break;
                case 3:
                  _selected.set(_selected.left, _selected.top, _selected.right + dx,
                      _selected.bottom);
                  break;
                case 4:
                  _selected.set(_selected.left, _selected.top, _selected.right,
                      _selected.bottom + dy);
                  break;
              }

              // new coordinates of touch point
              _touchPoint.set(currentTouchPoint.x, currentTouchPoint.y);
              invalidate();
              return true;
            } else {
              // Drawing a new rectangle
              _selected = null;
              if (_currentRect == null) {
                // Created on the first drag step with the press point as its fixed corner. Later
                // steps change only right and bottom, and edges are ordered on release.
                _currentRect =
                    new RecognitionZone(_touchPoint.x, _touchPoint.y, currentTouchPoint.x,
                        currentTouchPoint.y);
                _zones.add(_currentRect);
              } else {
                // Change position of the rectangle according to the touch position
                _currentRect.right = currentTouchPoint.x;
                _currentRect.bottom = currentTouchPoint.y;
              }
              invalidate();
            }
          }
          break;
      }
      // Only single-finger events are consumed.
      return event.getPointerCount() == 1;
    }

    public void clean() {
      // Cancels a pending long-press; called when the view is detached.
      handler.removeCallbacks(longClick);
    }

    /**
     * Execute vibration depending on the version of Android SDK
     */
    private void vibrate() {
      // API 26 and above use VibrationEffect; older versions use the duration overload.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        _vibrator.vibrate(
            VibrationEffect.createOneShot(VIBRATE_DURATION, VibrationEffect.DEFAULT_AMPLITUDE));
      } else {
        _vibrator.vibrate(VIBRATE_DURATION);
      }
    }
  }

  public interface UpdateListener {
    /**
     * Receives the string built by getRectsToString.
     */
    void onUpdate(String data);

    /**
     * Receives a newly drawn zone, or a selected zone whose title corner was tapped.
     */
    void onDrawCompleted(RecognitionZone zone);
  }
}
