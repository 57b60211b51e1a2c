/*
 * Builds the holder for the item_survey_view layout, a card whose single required child is a
 * RecyclerView. Inflate creates the tree and bind looks up that child, so the caller gets both the
 * card root and the list view that will show the items.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemSurveyViewBinding implements ViewBinding {
  @NonNull
  public final RecyclerView recycler;

  @NonNull
  private final CardView rootView;

  private ItemSurveyViewBinding(@NonNull CardView rootView, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSurveyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSurveyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching is done by addView when asked,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_survey_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSurveyViewBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the labelled block can only be left early when R.id.recycler is
    // absent, and that ID is then named in the exception.
    missingId: {
      id = R.id.recycler;
      RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The root must be a CardView, otherwise this cast throws ClassCastException after the
      // recycler was found.
      return new ItemSurveyViewBinding((CardView) rootView, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
