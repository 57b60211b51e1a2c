/*
 * Wraps one inflated sales-rule list item and exposes its sixteen child views as typed final
 * fields, so callers reach them without repeated id lookups. Either inflate overload builds the
 * view tree and hands it to bind, which resolves each id in a fixed order and builds the instance
 * through the private constructor. bind can also be called directly on a view inflated elsewhere.
 * A missing child stops binding at the first absent id and raises an exception naming it, so a
 * returned instance always has every field set.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.view.UntouchableRecyclerView;

/**
 * ViewBinding class for the {@code item_client_salesrules_item} layout file.
 */
public final class ItemClientSalesrulesItemBinding implements ViewBinding {
    /**
     * Kept private and typed as ConstraintLayout; bind casts the given root to this type only
     * after all children were found, so a layout with a different root class fails there with a
     * ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A ConstraintLayout Barrier; it is looked up like any other child, so the layout must still
     * give it this id or binding fails.
     */
    @NonNull
    public final Barrier barrierLimits;

    @NonNull
    public final TextView comment;

    @NonNull
    public final ConstraintLayout containerConditions;

    @NonNull
    public final ConstraintLayout containerObjects;

    @NonNull
    public final ImageView dropdown;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView limitAmount;

    @NonNull
    public final TextView limitMoney;

    @NonNull
    public final TextView period;

    /**
     * Both recyclers use the module's UntouchableRecyclerView class; the layout must declare that
     * class or a subclass, since a mismatch surfaces as a ClassCastException when bind assigns the
     * lookup result.
     */
    @NonNull
    public final UntouchableRecyclerView recyclerConditions;

    @NonNull
    public final UntouchableRecyclerView recyclerObjects;

    /**
     * Space here is the androidx legacy widget, so the layout tag must be that class for the
     * assignment in bind to succeed.
     */
    @NonNull
    public final Space space;

    @NonNull
    public final Space spaceBottom;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView titleConditions;

    @NonNull
    public final TextView titleObjects;

    /**
     * Private, so instances come only from bind, which passes views already checked for null; the
     * NonNull annotations therefore hold for the object's whole life.
     */
    private ItemClientSalesrulesItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull Barrier barrierLimits, @NonNull TextView comment,
            @NonNull ConstraintLayout containerConditions,
            @NonNull ConstraintLayout containerObjects, @NonNull ImageView dropdown,
            @NonNull ImageView image, @NonNull TextView limitAmount,
            @NonNull TextView limitMoney, @NonNull TextView period,
            @NonNull UntouchableRecyclerView recyclerConditions,
            @NonNull UntouchableRecyclerView recyclerObjects, @NonNull Space space,
            @NonNull Space spaceBottom, @NonNull TextView title,
            @NonNull TextView titleConditions, @NonNull TextView titleObjects) {
        this.rootView = rootView;
        this.barrierLimits = barrierLimits;
        this.comment = comment;
        this.containerConditions = containerConditions;
        this.containerObjects = containerObjects;
        this.dropdown = dropdown;
        this.image = image;
        this.limitAmount = limitAmount;
        this.limitMoney = limitMoney;
        this.period = period;
        this.recyclerConditions = recyclerConditions;
        this.recyclerObjects = recyclerObjects;
        this.space = space;
        this.spaceBottom = spaceBottom;
        this.title = title;
        this.titleConditions = titleConditions;
        this.titleObjects = titleObjects;
    }

    /**
     * Narrows the return type of ViewBinding.getRoot from View to ConstraintLayout, handing back
     * the same root that bind received.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes have no parent to build
     * LayoutParams from; the container that later receives the view supplies them.
     */
    @NonNull
    public static ItemClientSalesrulesItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemClientSalesrulesItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can derive LayoutParams from the root's
        // attributes; attaching stays false so the call returns the item itself rather than the
        // parent, which bind needs as its root.
        View root = inflater.inflate(R.layout.item_client_salesrules_item, parent, false);
        // When attachToParent is true the parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemClientSalesrulesItemBinding bind(@NonNull View rootView) {
        // Holds the id being resolved; each step sets it before the lookup so that, after a break,
        // it still names the view that was not found.
        int id;
        // Labeled block used as a single failure exit: any null lookup breaks past the return to
        // the throw below, and lookups after the first missing one are never made.
        missingId: {
            id = R.id.barrierLimits;
            Barrier barrierLimits = ViewBindings.findChildViewById(rootView, id);
            if (barrierLimits == null) {
                break missingId;
            }

            id = R.id.comment;
            TextView comment = ViewBindings.findChildViewById(rootView, id);
            if (comment == null) {
                break missingId;
            }

            id = R.id.containerConditions;
            ConstraintLayout containerConditions = ViewBindings.findChildViewById(rootView, id);
            if (containerConditions == null) {
                break missingId;
            }

            id = R.id.containerObjects;
            ConstraintLayout containerObjects = ViewBindings.findChildViewById(rootView, id);
            if (containerObjects == null) {
                break missingId;
            }

            id = R.id.dropdown;
            ImageView dropdown = ViewBindings.findChildViewById(rootView, id);
            if (dropdown == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.limitAmount;
            TextView limitAmount = ViewBindings.findChildViewById(rootView, id);
            if (limitAmount == null) {
                break missingId;
            }

            id = R.id.limitMoney;
            TextView limitMoney = ViewBindings.findChildViewById(rootView, id);
            if (limitMoney == null) {
                break missingId;
            }

            id = R.id.period;
            TextView period = ViewBindings.findChildViewById(rootView, id);
            if (period == null) {
                break missingId;
            }

            id = R.id.recyclerConditions;
            UntouchableRecyclerView recyclerConditions = ViewBindings.findChildViewById(rootView, id);
            if (recyclerConditions == null) {
                break missingId;
            }

            id = R.id.recyclerObjects;
            UntouchableRecyclerView recyclerObjects = ViewBindings.findChildViewById(rootView, id);
            if (recyclerObjects == null) {
                break missingId;
            }

            id = R.id.space;
            Space space = ViewBindings.findChildViewById(rootView, id);
            if (space == null) {
                break missingId;
            }

            id = R.id.spaceBottom;
            Space spaceBottom = ViewBindings.findChildViewById(rootView, id);
            if (spaceBottom == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.titleConditions;
            TextView titleConditions = ViewBindings.findChildViewById(rootView, id);
            if (titleConditions == null) {
                break missingId;
            }

            id = R.id.titleObjects;
            TextView titleObjects = ViewBindings.findChildViewById(rootView, id);
            if (titleObjects == null) {
                break missingId;
            }

            // Reached only when all sixteen lookups succeeded.
            return new ItemClientSalesrulesItemBinding((ConstraintLayout) rootView, barrierLimits,
                    comment, containerConditions, containerObjects, dropdown, image, limitAmount,
                    limitMoney, period, recyclerConditions, recyclerObjects, space, spaceBottom,
                    title, titleConditions, titleObjects);
        }
        // Turns the numeric id of the first missing view into its resource name, so a layout
        // lacking titleObjects reports that entry's name instead of a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so it propagates out of bind and both inflate overloads without being
        // declared.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
