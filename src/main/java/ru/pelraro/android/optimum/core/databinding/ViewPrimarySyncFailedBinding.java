/*
 * Binds the view_primary_sync_failed layout, a LinearLayout root with two Buttons and a WebView.
 * inflate builds the tree and hands it to bind. bind looks up btn_kill_registration, btn_sync and
 * webView in that order and stops at the first null. It either returns a binding with all three
 * set or throws with that id's resource name.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class ViewPrimarySyncFailedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnKillRegistration;

  @NonNull
  public final Button btnSync;

  @NonNull
  public final WebView webView;

  private ViewPrimarySyncFailedBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnKillRegistration, @NonNull Button btnSync, @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnKillRegistration = btnKillRegistration;
    this.btnSync = btnSync;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPrimarySyncFailedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPrimarySyncFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent affects only layout parameters here. addView below attaches when asked and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.view_primary_sync_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPrimarySyncFailedBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Each of the three steps sets id before its lookup, so a break leaves the id of the child
    // that was not found.
    missingId: {
      id = R.id.btn_kill_registration;
      // Checked first, so when every child is absent the message names btn_kill_registration and
      // the later lookups never run.
      Button btnKillRegistration = ViewBindings.findChildViewById(rootView, id);
      if (btnKillRegistration == null) {
        break missingId;
      }

      id = R.id.btn_sync;
      Button btnSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSync == null) {
        break missingId;
      }

      id = R.id.webView;
      // A view with this id that is not a WebView throws ClassCastException here rather than the
      // missing-id exception.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Only after all three lookups succeed is the root cast to LinearLayout.
      return new ViewPrimarySyncFailedBinding((LinearLayout) rootView, btnKillRegistration, btnSync,
          webView);
    }
    // Example: both buttons present but no web view means id equals R.id.webView, and the thrown
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
