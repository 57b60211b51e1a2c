/*
 * Binds the view_no_registration layout, a LinearLayout root with a sync Button and a WebView.
 * inflate builds the tree and passes it to bind. bind finds btn_sync, then webView, and throws
 * with the resource name of the first id not found. Callers get typed references through the
 * public button and web view fields.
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

public final class ViewNoRegistrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSync;

  @NonNull
  public final WebView webView;

  private ViewNoRegistrationBinding(@NonNull LinearLayout rootView, @NonNull Button btnSync,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnSync = btnSync;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNoRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNoRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind sees the layout root. attachToParent true then adds it to the
    // parent and requires one.
    View root = inflater.inflate(R.layout.view_no_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNoRegistrationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Before each search, id is set to the child being looked up, so a break hands the failing id
    // to the code after the block.
    missingId: {
      id = R.id.btn_sync;
      Button btnSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSync == null) {
        break missingId;
      }

      id = R.id.webView;
      // Searched only once the button is found. With both views absent, the error names btn_sync.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, after both children exist.
      return new ViewNoRegistrationBinding((LinearLayout) rootView, btnSync, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
