/*
 * Binds the fragment_content_list layout's views to typed fields. inflate turns the layout
 * resource into a view tree and hands its root to bind. bind looks up each required child by ID
 * and passes them all to the private constructor. The views it finds are a header LinearLayout
 * with previous and next ImageButtons and two spacer Views, an info TextView, a keyboard
 * FrameLayout and a ListView. All are kept in final fields that are set once, so a binding object
 * exists only when every one of those views was found.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class FragmentContentListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageButton headerNext;

  @NonNull
  public final View headerNextSpace;

  @NonNull
  public final View headerNextSpaceExtra;

  @NonNull
  public final ImageButton headerPrev;

  @NonNull
  public final TextView infoString;

  @NonNull
  public final FrameLayout keyboard;

  @NonNull
  public final ListView list;

  private FragmentContentListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout header, @NonNull ImageButton headerNext,
      @NonNull View headerNextSpace, @NonNull View headerNextSpaceExtra,
      @NonNull ImageButton headerPrev, @NonNull TextView infoString,
      @NonNull FrameLayout keyboard, @NonNull ListView list) {
    this.rootView = rootView;
    this.header = header;
    this.headerNext = headerNext;
    this.headerNextSpace = headerNextSpace;
    this.headerNextSpaceExtra = headerNextSpaceExtra;
    this.headerPrev = headerPrev;
    this.infoString = infoString;
    this.keyboard = keyboard;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build LayoutParams from, so the root's
    // own layout_* attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching. The parent then only supplies
    // LayoutParams, and inflate returns the layout root instead of the parent. Because of this,
    // bind always receives the inflated root, and attaching is done separately by addView.
    View root = inflater.inflate(R.layout.fragment_content_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentListBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching. Breaking out of this block therefore leaves
    // id naming the first view in this order that was not found.
    missingId: {
      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerNext;
      ImageButton headerNext = ViewBindings.findChildViewById(rootView, id);
      if (headerNext == null) {
        break missingId;
      }

      id = R.id.headerNextSpace;
      View headerNextSpace = ViewBindings.findChildViewById(rootView, id);
      if (headerNextSpace == null) {
        break missingId;
      }

      id = R.id.headerNextSpaceExtra;
      View headerNextSpaceExtra = ViewBindings.findChildViewById(rootView, id);
      if (headerNextSpaceExtra == null) {
        break missingId;
      }

      id = R.id.headerPrev;
      ImageButton headerPrev = ViewBindings.findChildViewById(rootView, id);
      if (headerPrev == null) {
        break missingId;
      }

      id = R.id.infoString;
      TextView infoString = ViewBindings.findChildViewById(rootView, id);
      if (infoString == null) {
        break missingId;
      }

      id = R.id.keyboard;
      FrameLayout keyboard = ViewBindings.findChildViewById(rootView, id);
      if (keyboard == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentContentListBinding((LinearLayout) rootView, header, headerNext,
          headerNextSpace, headerNextSpaceExtra, headerPrev, infoString, keyboard, list);
    }
    // getResourceName returns the package:type/entry form, so a missing keyboard view gives a
    // message ending in id/keyboard.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
