/*
 * Binds a document column edit row whose LinearLayout root holds a single required TextView,
 * columnName, found by bind after inflate.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

/**
 * ViewBinding class for the {@code item_doc_column_edit} layout file.
 */
public final class ItemDocColumnEditBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView columnName;

    /**
     * Private, so the only way to obtain an instance is through bind, which guarantees columnName
     * is non-null.
     */
    private ItemDocColumnEditBinding(@NonNull LinearLayout rootView,
            @NonNull TextView columnName) {
        this.rootView = rootView;
        this.columnName = columnName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDocColumnEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDocColumnEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the row root, not the parent, is returned and passed to
        // bind; attaching, if requested, needs a non-null parent.
        View root = inflater.inflate(R.layout.item_doc_column_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDocColumnEditBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The only lookup; if it returns null the break skips the constructor and the
            // exception names columnName.
            id = R.id.columnName;
            TextView columnName = ViewBindings.findChildViewById(rootView, id);
            if (columnName == null) {
                break missingId;
            }

            // Requires the layout root to be a LinearLayout, or the cast throws
            // ClassCastException.
            return new ItemDocColumnEditBinding((LinearLayout) rootView, columnName);
        }
        // Converts the missing id to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
