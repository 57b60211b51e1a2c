/*
 * Base dashboard card that shows its title in the header and, in the footer, a "more" link and a
 * settings button. The link opens a details screen, and the settings button opens a preference
 * dialog through the card's listener. Subclasses supply the details intent and, optionally, its
 * extras. Each button is hidden when what it needs is missing. When the preference dialog closes,
 * the card reloads its content.
 */
package ru.pelraro.android.optimum.baseui.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.dashboard.base.BaseDashboardCard;

public abstract class ModuleWidget  extends BaseDashboardCard {
  /**
   * Request code that tags the preference dialog, so onDialogClose can tell its close from other
   * dialogs.
   */
  private static final int DIALOG_PREFERENCES = 100;

  /**
   * Constructor.
   *
   * @param context       Context.
   * @param title         Widget title.
   */
  public ModuleWidget(Context context, String title) {
    super(context, title);
  }

  @Override
  protected View createCardHeaderView() {
    View headerView = LayoutInflater.from(getContext()).inflate(
        R.layout.baseui_card_header_module, null);
    ((TextView) headerView.findViewById(R.id.title)).setText(getTitle());
    return headerView;
  }

  @Override
  protected View createCardFooterView() {
    View footerView = LayoutInflater.from(getContext()).inflate(
        R.layout.baseui_card_footer_module, null);
    initMoreButton((TextView) footerView.findViewById(R.id.more));
    initPrefsButton((ImageButton) footerView.findViewById(R.id.prefs));
    return footerView;
  }

  @Override
  public void onDialogClose(int requestCode, int resultCode) {
    // Any result code from the preference dialog, including a cancel, triggers a reload.
    switch (requestCode) {
      case DIALOG_PREFERENCES:
        reload();
        break;
    }
  }

  private void initPrefsButton(ImageButton button) {
    // The button is shown only when there is both a dialog to open and a listener to open it;
    // getPreferenceDialog is called again on click, so the dialog shown is the one current at that
    // moment.
    if (getPreferenceDialog() != null && _listener != null) {
      button.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          _listener.showDialog(ModuleWidget.this,
              getPreferenceDialog(), DIALOG_PREFERENCES);
        }
      });
    } else {
      button.setVisibility(View.GONE);
    }
  }

  private void initMoreButton(TextView button) {
    // The intent is fetched once, when the footer is built, and the same object is reused on every
    // click, so extras put on it persist between clicks.
    final Intent intent = getDetailsIntent();
    if (intent == null) {
      button.setVisibility(View.GONE);
    } else {
      button.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          Bundle args = getDetailsBundle();
          if (args != null) {
            intent.putExtra("KEY_BUNDLE", args);
          }
          // Limits the intent to this application's own package, so it resolves only to this
          // application's activities.
          intent.setPackage(getContext().getPackageName());
          getContext().startActivity(intent);
        }
      });
    }
  }

  /**
   * Returns arguments for card details intent.
   * @return arguments for card details intent.
   */
  protected Bundle getDetailsBundle() {
    return null;
  }

  /**
   * Returns intent for card details.
   * @return intent for card details.
   */
  protected abstract Intent getDetailsIntent();
}
