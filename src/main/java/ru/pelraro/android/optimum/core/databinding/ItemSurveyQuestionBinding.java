/*
 * Inflates or wraps the item_survey_question layout and resolves seven required children under its
 * LinearLayout root. bind looks them up one by one, storing each id before its lookup, and breaks
 * out of the labelled block at the first gap. The code after the block turns that id into a
 * resource name and throws. The private constructor is called only when all seven are found, so
 * every public field is non-null.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

/**
 * Holds the views of item_survey_question: the question's text, picture, description, the
 * minimum-photos warning, the answer type icon, and its answer (a check box or a list of values
 * or attached files).
 */
public final class ItemSurveyQuestionBinding implements ViewBinding {
  @NonNull
  public final CheckBox checkBoxValue;

  @NonNull
  public final TextView description;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final RecyclerView recyclerValues;

  @NonNull
  public final TextView title;

  @NonNull
  public final AppCompatImageView typeIcon;

  @NonNull
  public final TextView warning;

  /**
   * Kept private and reached only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  private ItemSurveyQuestionBinding(
      @NonNull LinearLayout rootView,
      @NonNull CheckBox checkBoxValue,
      @NonNull TextView description,
      @NonNull AppCompatImageView image,
      @NonNull RecyclerView recyclerValues,
      @NonNull TextView title,
      @NonNull AppCompatImageView typeIcon,
      @NonNull TextView warning) {
    this.rootView = rootView;
    this.checkBoxValue = checkBoxValue;
    this.description = description;
    this.image = image;
    this.recyclerValues = recyclerValues;
    this.title = title;
    this.typeIcon = typeIcon;
    this.warning = warning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSurveyQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSurveyQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured only after inflation: the view is added to parent explicitly,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_survey_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSurveyQuestionBinding bind(@NonNull View rootView) {
    int id;
    // For example, if title and everything before it are present but typeIcon is missing, id holds
    // R.id.typeIcon at the break and the message names typeIcon; warning is then never looked up.
    missingId: {
      id = R.id.checkBoxValue;
      // Each result is cast to its declared type, so a view with the right id but another class
      // throws ClassCastException instead of the missing-view message.
      CheckBox checkBoxValue = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBoxValue == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView image = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.recyclerValues;
      RecyclerView recyclerValues = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerValues == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.typeIcon;
      AppCompatImageView typeIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (typeIcon == null) {
        break missingId;
      }

      id = R.id.warning;
      TextView warning = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      // The root cast to LinearLayout comes last, so a wrong root type throws ClassCastException
      // only after all children were found.
      return new ItemSurveyQuestionBinding((LinearLayout) rootView, checkBoxValue, description,
          image, recyclerValues, title, typeIcon, warning);
    }
    // Reached only through a break; getResourceName gives the readable name of the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
