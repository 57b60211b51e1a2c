/*
 * Gives typed access to the views of the item_perfect_store_results_table layout, so callers need
 * not look them up by id. Both inflate overloads build the view tree from that layout and pass it
 * to bind. bind resolves each required child by id, stops at the first one that is absent and
 * throws with that id's resource name; otherwise it calls the private constructor. Every field is
 * final and set only there, so a binding always refers to the single tree it was built from.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ItemPerfectStoreResultsTableBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is private and exposed only through getRoot, which narrows the
   * ViewBinding return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View clickable;

  @NonNull
  public final TextView itemAvg;

  @NonNull
  public final View itemDash;

  @NonNull
  public final TextView itemDiff;

  @NonNull
  public final TextView itemFact;

  @NonNull
  public final ImageView itemGoto;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemPlan;

  @NonNull
  public final Space itemSpace;

  /**
   * The same object as rootView: bind fills it by casting the root rather than by an id lookup, so
   * the layout's root plays both roles.
   */
  @NonNull
  public final ConstraintLayout perfectStoreResultContainer;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument reaches it as
   * null.
   */
  private ItemPerfectStoreResultsTableBinding(@NonNull ConstraintLayout rootView,
      @NonNull View clickable, @NonNull TextView itemAvg, @NonNull View itemDash,
      @NonNull TextView itemDiff, @NonNull TextView itemFact, @NonNull ImageView itemGoto,
      @NonNull ImageView itemIcon, @NonNull TextView itemName, @NonNull TextView itemPlan,
      @NonNull Space itemSpace, @NonNull ConstraintLayout perfectStoreResultContainer) {
    this.rootView = rootView;
    this.clickable = clickable;
    this.itemAvg = itemAvg;
    this.itemDash = itemDash;
    this.itemDiff = itemDiff;
    this.itemFact = itemFact;
    this.itemGoto = itemGoto;
    this.itemIcon = itemIcon;
    this.itemName = itemName;
    this.itemPlan = itemPlan;
    this.itemSpace = itemSpace;
    this.perfectStoreResultContainer = perfectStoreResultContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPerfectStoreResultsTableBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the new root is detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPerfectStoreResultsTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A non-null parent is still used to build the
    // root's layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.item_perfect_store_results_table, parent, false);
    // When attachToParent is true, the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPerfectStoreResultsTableBinding bind(@NonNull View rootView) {
    // On a break, this still holds the id whose lookup failed, which is why each id is assigned
    // before its lookup.
    int id;
    // Any break jumps past the return to the throw below, so the first absent child ends the
    // search. If both item_avg and item_plan were absent, the message would name only item_avg.
    missingId: {
      id = R.id.clickable;
      View clickable = ViewBindings.findChildViewById(rootView, id);
      if (clickable == null) {
        break missingId;
      }

      id = R.id.item_avg;
      TextView itemAvg = ViewBindings.findChildViewById(rootView, id);
      if (itemAvg == null) {
        break missingId;
      }

      id = R.id.item_dash;
      View itemDash = ViewBindings.findChildViewById(rootView, id);
      if (itemDash == null) {
        break missingId;
      }

      id = R.id.item_diff;
      TextView itemDiff = ViewBindings.findChildViewById(rootView, id);
      if (itemDiff == null) {
        break missingId;
      }

      id = R.id.item_fact;
      TextView itemFact = ViewBindings.findChildViewById(rootView, id);
      if (itemFact == null) {
        break missingId;
      }

      id = R.id.item_goto;
      ImageView itemGoto = ViewBindings.findChildViewById(rootView, id);
      if (itemGoto == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_plan;
      TextView itemPlan = ViewBindings.findChildViewById(rootView, id);
      if (itemPlan == null) {
        break missingId;
      }

      id = R.id.item_space;
      Space itemSpace = ViewBindings.findChildViewById(rootView, id);
      if (itemSpace == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, this cast throws ClassCastException, and it happens
      // only after every child lookup has passed.
      ConstraintLayout perfectStoreResultContainer = (ConstraintLayout) rootView;

      return new ItemPerfectStoreResultsTableBinding((ConstraintLayout) rootView, clickable,
          itemAvg, itemDash, itemDiff, itemFact, itemGoto, itemIcon, itemName, itemPlan, itemSpace,
          perfectStoreResultContainer);
    }
    // Reached only through a break. It converts the numeric id into its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
