/*
 * Binds the fragment_drawing layout, rooted at a ConstraintLayout, and exposes twelve child views.
 * These are a DrawView, three paint ImageButtons (solid, dashed, chisel-tip), an eraser
 * ImageButton, a clear-all Button, paint and eraser SeekBars, a RecyclerView of colours and three
 * ConstraintLayout containers. Both inflate overloads end in bind, which resolves each view by ID
 * in a fixed order and throws a NullPointerException naming the first ID not found. The fields are
 * final and set only by the private constructor, so a binding holds every view or is never
 * created.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelin.draw.DrawView;

import ru.pelraro.android.optimum.core.R;

public final class FragmentDrawingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonEraserClearAll;

  @NonNull
  public final ConstraintLayout containerEraser;

  @NonNull
  public final ConstraintLayout containerPaint;

  @NonNull
  public final ConstraintLayout drawOptionLayout;

  @NonNull
  public final DrawView drawView;

  @NonNull
  public final ImageButton eraserButton;

  @NonNull
  public final ImageButton paintChiselTipButton;

  @NonNull
  public final ImageButton paintDashedButton;

  @NonNull
  public final ImageButton paintSolidButton;

  @NonNull
  public final RecyclerView recyclerColors;

  @NonNull
  public final SeekBar seekerEraser;

  @NonNull
  public final SeekBar seekerPaint;

  /**
   * Takes one argument per public field, in the same order as the lookups in bind.
   */
  private FragmentDrawingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonEraserClearAll, @NonNull ConstraintLayout containerEraser,
      @NonNull ConstraintLayout containerPaint, @NonNull ConstraintLayout drawOptionLayout,
      @NonNull DrawView drawView, @NonNull ImageButton eraserButton,
      @NonNull ImageButton paintChiselTipButton, @NonNull ImageButton paintDashedButton,
      @NonNull ImageButton paintSolidButton, @NonNull RecyclerView recyclerColors,
      @NonNull SeekBar seekerEraser, @NonNull SeekBar seekerPaint) {
    this.rootView = rootView;
    this.buttonEraserClearAll = buttonEraserClearAll;
    this.containerEraser = containerEraser;
    this.containerPaint = containerPaint;
    this.drawOptionLayout = drawOptionLayout;
    this.drawView = drawView;
    this.eraserButton = eraserButton;
    this.paintChiselTipButton = paintChiselTipButton;
    this.paintDashedButton = paintDashedButton;
    this.paintSolidButton = paintSolidButton;
    this.recyclerColors = recyclerColors;
    this.seekerEraser = seekerEraser;
    this.seekerPaint = seekerPaint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDrawingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no LayoutParams from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDrawingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root rather than the
    // parent, so bind can cast it to ConstraintLayout. When attachToParent is set, addView
    // attaches the root afterwards.
    View root = inflater.inflate(R.layout.fragment_drawing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDrawingBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before searching. A break therefore leaves id set to the
    // first missing view in the order listed here, from button_eraser_clear_all to seeker_paint.
    missingId: {
      id = R.id.button_eraser_clear_all;
      Button buttonEraserClearAll = ViewBindings.findChildViewById(rootView, id);
      if (buttonEraserClearAll == null) {
        break missingId;
      }

      id = R.id.container_eraser;
      ConstraintLayout containerEraser = ViewBindings.findChildViewById(rootView, id);
      if (containerEraser == null) {
        break missingId;
      }

      id = R.id.container_paint;
      ConstraintLayout containerPaint = ViewBindings.findChildViewById(rootView, id);
      if (containerPaint == null) {
        break missingId;
      }

      id = R.id.draw_option_layout;
      ConstraintLayout drawOptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawOptionLayout == null) {
        break missingId;
      }

      id = R.id.draw_view;
      // The draw_view child must be a DrawView; the lookup result is assigned without a type
      // check, so any other view type throws ClassCastException.
      DrawView drawView = ViewBindings.findChildViewById(rootView, id);
      if (drawView == null) {
        break missingId;
      }

      id = R.id.eraser_button;
      ImageButton eraserButton = ViewBindings.findChildViewById(rootView, id);
      if (eraserButton == null) {
        break missingId;
      }

      id = R.id.paint_chisel_tip_button;
      ImageButton paintChiselTipButton = ViewBindings.findChildViewById(rootView, id);
      if (paintChiselTipButton == null) {
        break missingId;
      }

      id = R.id.paint_dashed_button;
      ImageButton paintDashedButton = ViewBindings.findChildViewById(rootView, id);
      if (paintDashedButton == null) {
        break missingId;
      }

      id = R.id.paint_solid_button;
      ImageButton paintSolidButton = ViewBindings.findChildViewById(rootView, id);
      if (paintSolidButton == null) {
        break missingId;
      }

      id = R.id.recycler_colors;
      // recycler_colors must be a RecyclerView; no adapter or layout manager is set on it here.
      RecyclerView recyclerColors = ViewBindings.findChildViewById(rootView, id);
      if (recyclerColors == null) {
        break missingId;
      }

      id = R.id.seeker_eraser;
      SeekBar seekerEraser = ViewBindings.findChildViewById(rootView, id);
      if (seekerEraser == null) {
        break missingId;
      }

      id = R.id.seeker_paint;
      SeekBar seekerPaint = ViewBindings.findChildViewById(rootView, id);
      if (seekerPaint == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so the layout root must be of that type.
      return new FragmentDrawingBinding((ConstraintLayout) rootView, buttonEraserClearAll,
          containerEraser, containerPaint, drawOptionLayout, drawView, eraserButton,
          paintChiselTipButton, paintDashedButton, paintSolidButton, recyclerColors, seekerEraser,
          seekerPaint);
    }
    // For example, a missing seeker_paint view yields a message ending in id/seeker_paint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
