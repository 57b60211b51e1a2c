/*
 * Binds a new-survey dialog item: a CardView named background, a Material ShapeableImageView, an
 * AppCompatImageView named plus and a caption TextView, under a ConstraintLayout root. inflate
 * hands the inflated tree to bind, which resolves the four ids in order and either builds the
 * instance or throws naming the first id it could not find.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import ru.pelraro.android.optimum.core.R;

/**
 * ViewBinding class for the {@code item_dialog_new_survey} layout file.
 */
public final class ItemDialogNewSurveyBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * An androidx CardView; the view with id background in the layout must be that class or a
     * subclass.
     */
    @NonNull
    public final CardView background;

    /**
     * A Material ShapeableImageView; the same id image also appears in other layouts, but lookups
     * here are limited to this root's descendants, so other items do not interfere.
     */
    @NonNull
    public final ShapeableImageView image;

    /**
     * An AppCompatImageView; a plain ImageView with this id would fail the assignment in bind with
     * ClassCastException.
     */
    @NonNull
    public final AppCompatImageView plus;

    @NonNull
    public final TextView text;

    private ItemDialogNewSurveyBinding(@NonNull ConstraintLayout rootView,
            @NonNull CardView background, @NonNull ShapeableImageView image,
            @NonNull AppCompatImageView plus, @NonNull TextView text) {
        this.rootView = rootView;
        this.background = background;
        this.image = image;
        this.plus = plus;
        this.text = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDialogNewSurveyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDialogNewSurveyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is never left to the inflater, so the call returns the item root that bind
        // needs; the parent only supplies LayoutParams.
        View root = inflater.inflate(R.layout.item_dialog_new_survey, parent, false);
        // When attachToParent is true, parent must not be null, as addView is invoked on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDialogNewSurveyBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives one failure exit: the first null lookup breaks to the throw and
        // later ids are not checked.
        missingId: {
            id = R.id.background;
            CardView background = ViewBindings.findChildViewById(rootView, id);
            if (background == null) {
                break missingId;
            }

            id = R.id.image;
            ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.plus;
            AppCompatImageView plus = ViewBindings.findChildViewById(rootView, id);
            if (plus == null) {
                break missingId;
            }

            id = R.id.text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // Constructed only when background, image, plus and text were all found; the root is
            // cast to ConstraintLayout here.
            return new ItemDialogNewSurveyBinding((ConstraintLayout) rootView, background, image,
                    plus, text);
        }
        // Looks up the resource name of the id that failed, for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
