/*
 * Builds the holder for the item_surveys_list layout: inflate creates the view tree from the
 * resource and bind resolves seven children by ID into final fields. These are five text views
 * (address, client, date, performer and text), a Material ShapeableImageView and a constraint
 * Barrier. Binding is all or nothing: every child must exist with the cast type, and the first
 * missing one aborts with an exception naming its ID. The root is kept as a ConstraintLayout and
 * returned by getRoot.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import ru.pelraro.android.optimum.core.R;

public final class ItemSurveysListBinding implements ViewBinding {
  @NonNull
  public final TextView address;

  /**
   * Barrier is a ConstraintLayout helper that is itself a View, so it is found and held like the
   * visible children even though it only takes part in positioning.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView client;

  @NonNull
  public final TextView date;

  @NonNull
  public final com.google.android.material.imageview.ShapeableImageView image;

  @NonNull
  public final TextView performer;

  @NonNull
  public final TextView text;

  @NonNull
  private final ConstraintLayout rootView;

  private ItemSurveysListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView address,
      @NonNull Barrier barrier, @NonNull TextView client, @NonNull TextView date,
      @NonNull ShapeableImageView image, @NonNull TextView performer, @NonNull TextView text) {
    this.rootView = rootView;
    this.address = address;
    this.barrier = barrier;
    this.client = client;
    this.date = date;
    this.image = image;
    this.performer = performer;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSurveysListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSurveysListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach set to false gives the root layout parameters for
    // that parent; when attachToParent is true, addView below requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_surveys_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSurveysListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go address, barrier, client, date, image, performer, text, and id is set before each
    // check; a break therefore leaves id at the first missing child in this order, for example
    // R.id.date when address, barrier and client were found.
    missingId: {
      id = R.id.address;
      TextView address = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.client;
      TextView client = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (client == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.image;
      // The cast requires the view at R.id.image to be a ShapeableImageView; a plain ImageView
      // under that ID would throw ClassCastException rather than reach the missing-ID path.
      ShapeableImageView image = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.performer;
      TextView performer = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (performer == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ItemSurveysListBinding((ConstraintLayout) rootView, address, barrier, client, date,
          image, performer, text);
    }
    // Only reached through a break, so id always holds an ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
