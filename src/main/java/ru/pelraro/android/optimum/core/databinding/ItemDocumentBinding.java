/*
 * Binds a document list item: seven TextViews for additional info, address, agent, client, date,
 * sum and type or number, plus two ImageViews, one for shipping and one for status, under a
 * LinearLayout root. Both inflate overloads route through bind, which resolves the nine ids in a
 * fixed order and either builds the instance with all fields set or throws naming the first
 * missing id. Callers then read the public final fields directly; no field can be null once the
 * object exists.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

/**
 * ViewBinding class for the {@code item_document} layout file.
 */
public final class ItemDocumentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView docAdditionalInfo;

    @NonNull
    public final TextView docAddress;

    @NonNull
    public final TextView docAgent;

    @NonNull
    public final TextView docClient;

    @NonNull
    public final TextView docDate;

    /**
     * An ImageView, not a TextView; the layout must declare this id on an ImageView or a subclass,
     * or the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final ImageView docIsShippedIcon;

    /**
     * Also an ImageView, so status is shown as an image; callers set a drawable or image resource
     * on it rather than text.
     */
    @NonNull
    public final ImageView docStatus;

    @NonNull
    public final TextView docSumm;

    @NonNull
    public final TextView docTypeNum;

    /**
     * Private, so only bind creates instances, passing nine views each already checked for null.
     */
    private ItemDocumentBinding(@NonNull LinearLayout rootView,
            @NonNull TextView docAdditionalInfo, @NonNull TextView docAddress,
            @NonNull TextView docAgent, @NonNull TextView docClient,
            @NonNull TextView docDate, @NonNull ImageView docIsShippedIcon,
            @NonNull ImageView docStatus, @NonNull TextView docSumm,
            @NonNull TextView docTypeNum) {
        this.rootView = rootView;
        this.docAdditionalInfo = docAdditionalInfo;
        this.docAddress = docAddress;
        this.docAgent = docAgent;
        this.docClient = docClient;
        this.docDate = docDate;
        this.docIsShippedIcon = docIsShippedIcon;
        this.docStatus = docStatus;
        this.docSumm = docSumm;
        this.docTypeNum = docTypeNum;
    }

    /**
     * Returns the LinearLayout given to bind, narrowing ViewBinding's View return type.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so LayoutParams from the root's attributes are dropped until a
     * container supplies its own.
     */
    @NonNull
    public static ItemDocumentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDocumentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching stays false so the item root, not the parent, is returned and bound; the
        // parent only shapes LayoutParams.
        View root = inflater.inflate(R.layout.item_document, parent, false);
        // A manual attach needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDocumentBinding bind(@NonNull View rootView) {
        int id;
        // Any null lookup breaks out of this block to the throw, skipping every later lookup, so a
        // layout missing both docDate and docSumm reports only docDate.
        missingId: {
            // Ids are resolved in this order; id always holds the one being tried, so after a
            // break it names the failing view.
            id = R.id.docAdditionalInfo;
            TextView docAdditionalInfo = ViewBindings.findChildViewById(rootView, id);
            if (docAdditionalInfo == null) {
                break missingId;
            }

            id = R.id.docAddress;
            TextView docAddress = ViewBindings.findChildViewById(rootView, id);
            if (docAddress == null) {
                break missingId;
            }

            id = R.id.docAgent;
            TextView docAgent = ViewBindings.findChildViewById(rootView, id);
            if (docAgent == null) {
                break missingId;
            }

            id = R.id.docClient;
            TextView docClient = ViewBindings.findChildViewById(rootView, id);
            if (docClient == null) {
                break missingId;
            }

            id = R.id.docDate;
            TextView docDate = ViewBindings.findChildViewById(rootView, id);
            if (docDate == null) {
                break missingId;
            }

            id = R.id.docIsShippedIcon;
            ImageView docIsShippedIcon = ViewBindings.findChildViewById(rootView, id);
            if (docIsShippedIcon == null) {
                break missingId;
            }

            id = R.id.docStatus;
            ImageView docStatus = ViewBindings.findChildViewById(rootView, id);
            if (docStatus == null) {
                break missingId;
            }

            id = R.id.docSumm;
            TextView docSumm = ViewBindings.findChildViewById(rootView, id);
            if (docSumm == null) {
                break missingId;
            }

            id = R.id.docTypeNum;
            TextView docTypeNum = ViewBindings.findChildViewById(rootView, id);
            if (docTypeNum == null) {
                break missingId;
            }

            // Reached only when all nine children exist; the root must also be a LinearLayout, or
            // the cast throws after the lookups.
            return new ItemDocumentBinding((LinearLayout) rootView, docAdditionalInfo, docAddress,
                    docAgent, docClient, docDate, docIsShippedIcon, docStatus, docSumm,
                    docTypeNum);
        }
        // Resolves the failing id to its resource name, which the exception message carries
        // instead of the raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so it reaches callers of bind and inflate without a throws clause.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
