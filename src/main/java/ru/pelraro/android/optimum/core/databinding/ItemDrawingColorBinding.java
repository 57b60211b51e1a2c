/*
 * Wraps an inflated item_drawing_color view tree whose ConstraintLayout root contains a
 * DrawCircleView. inflate builds the tree and passes it to bind. bind finds draw_color_item under
 * the root and constructs the object, or throws a NullPointerException naming that id when it is
 * absent.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.drawing.view.DrawCircleView;

@SuppressWarnings("unchecked")
public final class ItemDrawingColorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DrawCircleView drawColorItem;

  private ItemDrawingColorBinding(@NonNull ConstraintLayout rootView,
      @NonNull DrawCircleView drawColorItem) {
    this.rootView = rootView;
    this.drawColorItem = drawColorItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDrawingColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDrawingColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView attaches afterwards and throws a
    // NullPointerException if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.item_drawing_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDrawingColorBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.draw_color_item;
      DrawCircleView drawColorItem = ViewBindings.findChildViewById(rootView, id);
      if (drawColorItem == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException at this cast, even though
      // the lookup succeeded.
      return new ItemDrawingColorBinding((ConstraintLayout) rootView, drawColorItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
