/*
 * Gives typed access to the realogram_item_gallery layout: a CardView root with a background
 * ConstraintLayout, an icon, a title and a RecyclerView among its descendants. inflate builds the
 * tree and calls bind. bind needs all four children and throws for the first missing one. The
 * binding only holds references, so adapters and content are set by its users.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class RealogramItemGalleryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * ConstraintLayout found by id inside the card, not the card itself, so styling it leaves the
   * CardView's own background alone.
   */
  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final ImageView icon;

  /**
   * Nested RecyclerView; its adapter and layout manager are not set here and must be supplied by
   * the caller.
   */
  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView title;

  private RealogramItemGalleryBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout background, @NonNull ImageView icon,
      @NonNull RecyclerView recycler, @NonNull TextView title) {
    this.rootView = rootView;
    this.background = background;
    this.icon = icon;
    this.recycler = recycler;
    this.title = title;
  }

  @NonNull
  @Override
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RealogramItemGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RealogramItemGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; with attachToParent true the parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.realogram_item_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RealogramItemGalleryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run as background, icon, recycler, title, and id tracks the current one; if icon is
    // absent, the break happens with id at R.id.icon and the message names icon.
    missingId: {
      id = R.id.background;
      ConstraintLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Built only after all four lookups succeed; a root that is not a CardView throws
      // ClassCastException here.
      return new RealogramItemGalleryBinding((CardView) rootView, background, icon, recycler, title);
    }
    // Converts the last attempted id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
