/*
 * Wraps the fragment_report_view layout. Under a RelativeLayout root, it exposes info and footer
 * text, a no-data label, a progress frame, an HTML report container holding a WebView, and a
 * TableFixHeaders table. Either inflate overload inflates the layout and passes the root to bind.
 * bind looks up all seven children by id in a fixed order and builds the instance only when every
 * one is found. Otherwise it throws an exception naming the first absent id.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.table.TableFixHeaders;

public final class FragmentReportViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView footerString;

  @NonNull
  public final LinearLayout htmlReport;

  @NonNull
  public final TextView infoString;

  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final TextView reportNoData;

  @NonNull
  public final WebView reportWebView;

  /**
   * Declared with this module's own TableFixHeaders type, so the view under tableFixed in the
   * layout must be of that class for the assignment in bind to hold.
   */
  @NonNull
  public final TableFixHeaders tableFixed;

  private FragmentReportViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView footerString, @NonNull LinearLayout htmlReport,
      @NonNull TextView infoString, @NonNull FrameLayout progress,
      @NonNull TextView reportNoData, @NonNull WebView reportWebView,
      @NonNull TableFixHeaders tableFixed) {
    this.rootView = rootView;
    this.footerString = footerString;
    this.htmlReport = htmlReport;
    this.infoString = infoString;
    this.progress = progress;
    this.reportNoData = reportNoData;
    this.reportWebView = reportWebView;
    this.tableFixed = tableFixed;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReportViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReportViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done apart from inflation, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.fragment_report_view, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReportViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id.
    int id;
    // Order of checks decides which id is reported. For example, with both progress and tableFixed
    // missing, the message names progress.
    missingId: {
      id = R.id.footerString;
      TextView footerString = ViewBindings.findChildViewById(rootView, id);
      if (footerString == null) {
        break missingId;
      }

      id = R.id.htmlReport;
      LinearLayout htmlReport = ViewBindings.findChildViewById(rootView, id);
      if (htmlReport == null) {
        break missingId;
      }

      id = R.id.infoString;
      TextView infoString = ViewBindings.findChildViewById(rootView, id);
      if (infoString == null) {
        break missingId;
      }

      id = R.id.progress;
      FrameLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The layout id uses underscores (report_no_data) while the field is reportNoData; code must
      // refer to the field name.
      id = R.id.report_no_data;
      TextView reportNoData = ViewBindings.findChildViewById(rootView, id);
      if (reportNoData == null) {
        break missingId;
      }

      id = R.id.reportWebView;
      WebView reportWebView = ViewBindings.findChildViewById(rootView, id);
      if (reportWebView == null) {
        break missingId;
      }

      id = R.id.tableFixed;
      // The result is assigned straight to the TableFixHeaders variable, so a view of another type
      // under this id fails at runtime instead of returning null.
      TableFixHeaders tableFixed = ViewBindings.findChildViewById(rootView, id);
      if (tableFixed == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the root cast throws ClassCastException
      // unless the root is a RelativeLayout.
      return new FragmentReportViewBinding((RelativeLayout) rootView, footerString, htmlReport,
          infoString, progress, reportNoData, reportWebView, tableFixed);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
