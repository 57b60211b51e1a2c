/*
 * Binds a visit list item whose RelativeLayout root holds three text views for date and time, name
 * and result. inflate creates the tree and passes it to bind, which resolves the three ids in
 * order and throws at the first one that is absent, naming it.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

/**
 * ViewBinding class for the {@code item_client_visit} layout file.
 */
public final class ItemClientVisitBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Filled from the resource id date_time; the field name drops the underscore, so the layout
     * entry is found under date_time, not dateTime.
     */
    @NonNull
    public final TextView dateTime;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView result;

    private ItemClientVisitBinding(@NonNull RelativeLayout rootView, @NonNull TextView dateTime,
            @NonNull TextView name, @NonNull TextView result) {
        this.rootView = rootView;
        this.dateTime = dateTime;
        this.name = name;
        this.result = result;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemClientVisitBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemClientVisitBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching stays false so the result is the item's own root; the parent only lets the
        // inflater derive LayoutParams, and attaching, when requested, happens next and needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_client_visit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemClientVisitBinding bind(@NonNull View rootView) {
        int id;
        // Any null lookup breaks past the constructor to the throw, with id still holding the one
        // that failed.
        missingId: {
            id = R.id.date_time;
            TextView dateTime = ViewBindings.findChildViewById(rootView, id);
            if (dateTime == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.result;
            TextView result = ViewBindings.findChildViewById(rootView, id);
            if (result == null) {
                break missingId;
            }

            // The cast requires a RelativeLayout root; another root class fails here even though
            // all three children were found.
            return new ItemClientVisitBinding((RelativeLayout) rootView, dateTime, name, result);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
