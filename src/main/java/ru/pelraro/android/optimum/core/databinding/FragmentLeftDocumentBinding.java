/*
 * Inflates or wraps the fragment_left_document layout and finds its ExpandableListView with id
 * list. inflate always ends in bind, which throws when the list is absent, so a constructed
 * binding always holds both views.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

/**
 * Holds the expandable list of the fragment_left_document layout.
 */
public final class FragmentLeftDocumentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ExpandableListView list;

  private FragmentLeftDocumentBinding(@NonNull LinearLayout rootView,
      @NonNull ExpandableListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLeftDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLeftDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; attaching is a separate step below, and asking to
    // attach with no parent fails on the null parent.
    View root = inflater.inflate(R.layout.fragment_left_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLeftDocumentBinding bind(@NonNull View rootView) {
    int id = R.id.list;
    // The lookup searches below the root, so the root itself never matches the id.
    ExpandableListView list = ViewBindings.findChildViewById(rootView, id);
    if (list == null) {
      // The exception names the view by its full resource name rather than by its numeric id.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast only after the child check, so a root that is not a LinearLayout throws
    // ClassCastException.
    return new FragmentLeftDocumentBinding((LinearLayout) rootView, list);
  }
}
