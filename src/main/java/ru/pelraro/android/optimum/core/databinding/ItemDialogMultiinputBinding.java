/*
 * Binds one row of a multi-input dialog: a NoSelectionEditText for the entry, two ImageButtons,
 * delete and fakeToCenterEditor, and a LinearLayoutCompat, all under a ConstraintLayout root. Both
 * inflate overloads end in bind, which checks the four ids in a fixed order and builds the object
 * only when every one is present; otherwise it throws with the name of the first missing id.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.view.NoSelectionEditText;

/**
 * ViewBinding class for the {@code item_dialog_multiinput} layout file.
 */
public final class ItemDialogMultiinputBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton delete;

    /**
     * Uses the module's NoSelectionEditText class; the layout must declare it or a subclass, or
     * the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final NoSelectionEditText edit;

    /**
     * Required like every other field: a layout without this id cannot be bound, even if no caller
     * reads the field.
     */
    @NonNull
    public final ImageButton fakeToCenterEditor;

    /**
     * The field takes its name from the layout id, which here matches the widget's class name; it
     * is looked up and required like the other children.
     */
    @NonNull
    public final LinearLayoutCompat linearLayoutCompat;

    private ItemDialogMultiinputBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageButton delete, @NonNull NoSelectionEditText edit,
            @NonNull ImageButton fakeToCenterEditor,
            @NonNull LinearLayoutCompat linearLayoutCompat) {
        this.rootView = rootView;
        this.delete = delete;
        this.edit = edit;
        this.fakeToCenterEditor = fakeToCenterEditor;
        this.linearLayoutCompat = linearLayoutCompat;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDialogMultiinputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDialogMultiinputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches, so the returned view is this row's root; the parent, when
        // given, only shapes its LayoutParams.
        View root = inflater.inflate(R.layout.item_dialog_multiinput, parent, false);
        // Attaching by hand here needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDialogMultiinputBinding bind(@NonNull View rootView) {
        int id;
        // A null result at any step breaks out of this block, skipping the constructor; id then
        // still identifies the missing view.
        missingId: {
            id = R.id.delete;
            ImageButton delete = ViewBindings.findChildViewById(rootView, id);
            if (delete == null) {
                break missingId;
            }

            id = R.id.edit;
            NoSelectionEditText edit = ViewBindings.findChildViewById(rootView, id);
            if (edit == null) {
                break missingId;
            }

            id = R.id.fakeToCenterEditor;
            ImageButton fakeToCenterEditor = ViewBindings.findChildViewById(rootView, id);
            if (fakeToCenterEditor == null) {
                break missingId;
            }

            id = R.id.linearLayoutCompat;
            LinearLayoutCompat linearLayoutCompat = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutCompat == null) {
                break missingId;
            }

            // Only reached with all four children found; the root must also be a ConstraintLayout
            // for the cast to succeed.
            return new ItemDialogMultiinputBinding((ConstraintLayout) rootView, delete, edit,
                    fakeToCenterEditor, linearLayoutCompat);
        }
        // Maps the id of the first missing child to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
