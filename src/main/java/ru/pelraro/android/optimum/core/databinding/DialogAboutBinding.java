/*
 * Builds typed access to the dialog_about layout. The inflate overloads create the view tree and
 * pass its root to bind, which finds four text views under a LinearLayout root and stores them in
 * final fields. bind can also be called on a root inflated elsewhere, and it fails fast if any of
 * the four views is absent.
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

public final class DialogAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aboutAppName;

  @NonNull
  public final TextView legalInfo;

  @NonNull
  public final TextView libsVersion;

  @NonNull
  public final TextView version;

  private DialogAboutBinding(@NonNull LinearLayout rootView, @NonNull TextView aboutAppName,
      @NonNull TextView legalInfo, @NonNull TextView libsVersion, @NonNull TextView version) {
    this.rootView = rootView;
    this.aboutAppName = aboutAppName;
    this.legalInfo = legalInfo;
    this.libsVersion = libsVersion;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced false here so the parent only supplies layout params. Attaching is
    // done by hand below, so a null parent with attachToParent true fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAboutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this block to the throw with id still set. For example, if
    // aboutAppName resolves but legal_info does not, id is R.id.legal_info.
    missingId: {
      id = R.id.aboutAppName;
      TextView aboutAppName = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppName == null) {
        break missingId;
      }

      id = R.id.legal_info;
      TextView legalInfo = ViewBindings.findChildViewById(rootView, id);
      if (legalInfo == null) {
        break missingId;
      }

      id = R.id.libs_version;
      TextView libsVersion = ViewBindings.findChildViewById(rootView, id);
      if (libsVersion == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, even when all four
      // children were found.
      return new DialogAboutBinding((LinearLayout) rootView, aboutAppName, legalInfo,
          libsVersion, version);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
