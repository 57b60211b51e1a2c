/*
 * Wraps the fragment_perfect_store_results_table layout in an object whose public fields hold its
 * header cells, arrow, spacers, loading panel and list, so callers reach each view without a
 * lookup or cast. Either inflate overload inflates the layout and passes the root to bind. bind
 * finds every required child by id and builds the instance only when all are present. The root
 * ConstraintLayout also serves as perfectStoreResultContainer, so that field and getRoot return
 * the same object. A layout that lacks any listed child fails in bind with an exception naming the
 * first absent id.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class FragmentPerfectStoreResultsTableBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; it is the same object as
   * perfectStoreResultContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView arrow;

  @NonNull
  public final Space bottomPadding;

  @NonNull
  public final View clickableBackground;

  @NonNull
  public final TextView headerAvg;

  @NonNull
  public final TextView headerDiff;

  @NonNull
  public final TextView headerFact;

  @NonNull
  public final TextView headerName;

  @NonNull
  public final TextView headerPlan;

  @NonNull
  public final Space headerSpaceEnd;

  @NonNull
  public final ConstraintLayout loading;

  /**
   * Not found by id: bind takes it from the root view itself, so it is the root and not a child of
   * it.
   */
  @NonNull
  public final ConstraintLayout perfectStoreResultContainer;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Private so that instances come only from bind, which has already checked that every view
   * argument is non-null.
   */
  private FragmentPerfectStoreResultsTableBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView arrow, @NonNull Space bottomPadding,
      @NonNull View clickableBackground, @NonNull TextView headerAvg, @NonNull TextView headerDiff,
      @NonNull TextView headerFact, @NonNull TextView headerName, @NonNull TextView headerPlan,
      @NonNull Space headerSpaceEnd, @NonNull ConstraintLayout loading,
      @NonNull ConstraintLayout perfectStoreResultContainer, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.bottomPadding = bottomPadding;
    this.clickableBackground = clickableBackground;
    this.headerAvg = headerAvg;
    this.headerDiff = headerDiff;
    this.headerFact = headerFact;
    this.headerName = headerName;
    this.headerPlan = headerPlan;
    this.headerSpaceEnd = headerSpaceEnd;
    this.loading = loading;
    this.perfectStoreResultContainer = perfectStoreResultContainer;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPerfectStoreResultsTableBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPerfectStoreResultsTableBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params resolve against it. Attaching happens
    // separately below, so the inflated root, not the parent, is what reaches bind.
    View root = inflater.inflate(R.layout.fragment_perfect_store_results_table, parent, false);
    if (attachToParent) {
      // Callers that set attachToParent must supply a parent, because a null one throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPerfectStoreResultsTableBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id.
    int id;
    // Lookups run in a fixed order, so when several views are missing the error names the first
    // one checked. For example, with both header_avg and recycler absent it reports header_avg.
    missingId: {
      id = R.id.arrow;
      AppCompatImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.bottomPadding;
      Space bottomPadding = ViewBindings.findChildViewById(rootView, id);
      if (bottomPadding == null) {
        break missingId;
      }

      id = R.id.clickableBackground;
      View clickableBackground = ViewBindings.findChildViewById(rootView, id);
      if (clickableBackground == null) {
        break missingId;
      }

      id = R.id.header_avg;
      TextView headerAvg = ViewBindings.findChildViewById(rootView, id);
      if (headerAvg == null) {
        break missingId;
      }

      id = R.id.header_diff;
      TextView headerDiff = ViewBindings.findChildViewById(rootView, id);
      if (headerDiff == null) {
        break missingId;
      }

      id = R.id.header_fact;
      TextView headerFact = ViewBindings.findChildViewById(rootView, id);
      if (headerFact == null) {
        break missingId;
      }

      id = R.id.header_name;
      TextView headerName = ViewBindings.findChildViewById(rootView, id);
      if (headerName == null) {
        break missingId;
      }

      id = R.id.header_plan;
      TextView headerPlan = ViewBindings.findChildViewById(rootView, id);
      if (headerPlan == null) {
        break missingId;
      }

      id = R.id.header_space_end;
      Space headerSpaceEnd = ViewBindings.findChildViewById(rootView, id);
      if (headerSpaceEnd == null) {
        break missingId;
      }

      id = R.id.loading;
      ConstraintLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      ConstraintLayout perfectStoreResultContainer = (ConstraintLayout) rootView;

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded, so each argument is non-null.
      return new FragmentPerfectStoreResultsTableBinding((ConstraintLayout) rootView, arrow,
          bottomPadding, clickableBackground, headerAvg, headerDiff, headerFact, headerName,
          headerPlan, headerSpaceEnd, loading, perfectStoreResultContainer, recycler);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
