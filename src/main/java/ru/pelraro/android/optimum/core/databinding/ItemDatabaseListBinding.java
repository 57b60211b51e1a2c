/*
 * Binds a database list row whose ConstraintLayout root contains a view with id enabled and two
 * text views, title and subtitle. The inflate overloads create the row and hand it to bind, which
 * finds enabled, subtitle and title in that order and throws on the first missing id with its
 * resource name.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

/**
 * ViewBinding class for the {@code item_database_list} layout file.
 */
public final class ItemDatabaseListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as plain View, so any widget with this id satisfies the binding, but callers get only
     * View members without a cast.
     */
    @NonNull
    public final View enabled;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView title;

    private ItemDatabaseListBinding(@NonNull ConstraintLayout rootView, @NonNull View enabled,
            @NonNull TextView subtitle, @NonNull TextView title) {
        this.rootView = rootView;
        this.enabled = enabled;
        this.subtitle = subtitle;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDatabaseListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDatabaseListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the row root itself, which bind requires;
        // the parent only lends LayoutParams, and a later addView needs it non-null.
        View root = inflater.inflate(R.layout.item_database_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDatabaseListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in this fixed order, so if several ids are absent only the first,
            // enabled, is named in the exception.
            id = R.id.enabled;
            View enabled = ViewBindings.findChildViewById(rootView, id);
            if (enabled == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Built only after all three children exist; the cast then requires the root to be a
            // ConstraintLayout.
            return new ItemDatabaseListBinding((ConstraintLayout) rootView, enabled, subtitle,
                    title);
        }
        // Resolves the failing id to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
