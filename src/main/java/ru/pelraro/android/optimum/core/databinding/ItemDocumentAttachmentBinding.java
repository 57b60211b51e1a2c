/*
 * Binds a document attachment row: an ImageView icon1 and two TextViews under a RelativeLayout
 * root. The text views use the platform ids text1 and text2 rather than ids from the module's R
 * class. bind resolves the three ids in order and throws at the first one missing, naming it.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

/**
 * ViewBinding class for the {@code item_document_attachment} layout file.
 */
public final class ItemDocumentAttachmentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Found by the module id icon1, unlike the two text fields, which use platform ids.
     */
    @NonNull
    public final ImageView icon1;

    @NonNull
    public final TextView text1;

    @NonNull
    public final TextView text2;

    private ItemDocumentAttachmentBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView icon1, @NonNull TextView text1, @NonNull TextView text2) {
        this.rootView = rootView;
        this.icon1 = icon1;
        this.text1 = text1;
        this.text2 = text2;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDocumentAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDocumentAttachmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching stays false so the returned view is this row's root; the parent only lends
        // LayoutParams, and a manual addView needs it non-null.
        View root = inflater.inflate(R.layout.item_document_attachment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDocumentAttachmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The id is set before each lookup so that, on a break, it still names the view that
            // was not found.
            id = R.id.icon1;
            ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
            if (icon1 == null) {
                break missingId;
            }

            // Taken from android.R, so the layout must declare these views with the platform's
            // text1 and text2 ids, not same-named ids of its own.
            id = android.R.id.text1;
            TextView text1 = ViewBindings.findChildViewById(rootView, id);
            if (text1 == null) {
                break missingId;
            }

            id = android.R.id.text2;
            TextView text2 = ViewBindings.findChildViewById(rootView, id);
            if (text2 == null) {
                break missingId;
            }

            // Reached only when all three lookups succeeded; the root must be a RelativeLayout for
            // the cast.
            return new ItemDocumentAttachmentBinding((RelativeLayout) rootView, icon1, text1,
                    text2);
        }
        // For text1 or text2 this yields a name in the android package, so the message shows which
        // R class the missing id came from.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
