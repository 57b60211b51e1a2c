/*
 * Binds the pager_doc_dashboard layout: a FrameLayout root that is itself the
 * perfectStoreResultContainer and that holds a RecyclerView with the id pai_container. bind finds
 * the RecyclerView below the root and takes the container from the root directly, so
 * perfectStoreResultContainer and getRoot() are the same view.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class PagerDocDashboardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView paiContainer;

  @NonNull
  public final FrameLayout perfectStoreResultContainer;

  private PagerDocDashboardBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView paiContainer,
      @NonNull FrameLayout perfectStoreResultContainer) {
    this.rootView = rootView;
    this.paiContainer = paiContainer;
    this.perfectStoreResultContainer = perfectStoreResultContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerDocDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerDocDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout's root, which bind casts
    // to FrameLayout.
    View root = inflater.inflate(R.layout.pager_doc_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerDocDashboardBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    missingId: {
      // pai_container is the only id searched, so it is the only name the exception can report.
      id = R.id.pai_container;
      RecyclerView paiContainer = ViewBindings.findChildViewById(rootView, id);
      if (paiContainer == null) {
        break missingId;
      }

      // No lookup: the root carries this container's role, so a missing id cannot fail here, only
      // a root that is not a FrameLayout.
      FrameLayout perfectStoreResultContainer = (FrameLayout) rootView;

      return new PagerDocDashboardBinding((FrameLayout) rootView, paiContainer,
          perfectStoreResultContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
