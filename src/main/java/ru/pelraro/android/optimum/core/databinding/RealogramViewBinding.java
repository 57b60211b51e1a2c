/*
 * Gives typed access to the views of the realogram_view layout. The inflate overloads create the
 * layout and pass its root to bind, while bind can also be called on a view inflated elsewhere.
 * bind looks up each of eight ids under the root in a fixed order and builds the binding only when
 * all are present; otherwise it throws, naming the first absent id.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ru.pelraro.android.optimum.baseui.view.ExtendedViewPager;
import ru.pelraro.android.optimum.core.R;

public final class RealogramViewBinding implements ViewBinding {
  /**
   * Top view of realogram_view, returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dragView;

  @NonNull
  public final TextView emptyTextView;

  @NonNull
  public final FrameLayout realogramProductInfoContainer;

  /**
   * recycler and recyclerGallery are two separate RecyclerViews under different ids; neither has
   * an adapter or layout manager set by this class.
   */
  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final RecyclerView recyclerGallery;

  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  @NonNull
  public final TextView textSliderHeader;

  /**
   * Pager class from the baseui view package, so the view under R.id.viewPager must be that type
   * for the cast at assignment to succeed.
   */
  @NonNull
  public final ExtendedViewPager viewPager;

  /**
   * Only bind calls this, after every lookup has returned non-null.
   */
  private RealogramViewBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout dragView,
      @NonNull TextView emptyTextView, @NonNull FrameLayout realogramProductInfoContainer,
      @NonNull RecyclerView recycler, @NonNull RecyclerView recyclerGallery,
      @NonNull SlidingUpPanelLayout slidingLayout, @NonNull TextView textSliderHeader,
      @NonNull ExtendedViewPager viewPager) {
    this.rootView = rootView;
    this.dragView = dragView;
    this.emptyTextView = emptyTextView;
    this.realogramProductInfoContainer = realogramProductInfoContainer;
    this.recycler = recycler;
    this.recyclerGallery = recyclerGallery;
    this.slidingLayout = slidingLayout;
    this.textSliderHeader = textSliderHeader;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RealogramViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RealogramViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that root is the layout's own top view, which bind
    // searches; the parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.realogram_view, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RealogramViewBinding bind(@NonNull View rootView) {
    int id;
    // A break from any check below leaves the block with id still naming the failed lookup.
    missingId: {
      id = R.id.dragView;
      // Lookup order fixes which id is reported: dragView is checked first, so its absence hides
      // any later missing view.
      RelativeLayout dragView = ViewBindings.findChildViewById(rootView, id);
      if (dragView == null) {
        break missingId;
      }

      id = R.id.emptyTextView;
      TextView emptyTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyTextView == null) {
        break missingId;
      }

      id = R.id.realogram_product_info_container;
      FrameLayout realogramProductInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (realogramProductInfoContainer == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.recyclerGallery;
      RecyclerView recyclerGallery = ViewBindings.findChildViewById(rootView, id);
      if (recyclerGallery == null) {
        break missingId;
      }

      id = R.id.sliding_layout;
      SlidingUpPanelLayout slidingLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingLayout == null) {
        break missingId;
      }

      id = R.id.textSliderHeader;
      TextView textSliderHeader = ViewBindings.findChildViewById(rootView, id);
      if (textSliderHeader == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ExtendedViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout means bind only accepts layouts whose top view is of
      // that class.
      return new RealogramViewBinding((RelativeLayout) rootView, dragView, emptyTextView,
          realogramProductInfoContainer, recycler, recyclerGallery, slidingLayout, textSliderHeader,
          viewPager);
    }
    // Turns the failed int id into its resource name, so the message carries an entry name and not
    // a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
