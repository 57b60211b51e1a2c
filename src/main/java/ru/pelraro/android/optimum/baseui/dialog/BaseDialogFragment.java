/*
 * Dialog fragment base that remembers a request code for a target activity across recreation and
 * turns failures to show into log warnings. The request code is written to saved state and read
 * back in onCreate, so it survives recreation without the caller setting it again.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.pelraro.android.optimum.baseui.log.Logger;

public class BaseDialogFragment extends DialogFragment {

  private static final String TAG = BaseDialogFragment.class.getSimpleName();

  /**
   * -1 means no request code has been set; the same default is used when saved state lacks the
   * key.
   */
  private int _targetActivityRequestCode = -1;

  private static final String KEY_TARGET_ACTIVITY_REQUEST_CODE = "key_target_activity_request_code";

  public interface DialogFragmentCallback {
    void onResult(int requestCode, int resultCode, Intent data);
  }

  public void setTargetActivityRequestCode(int requestCode) {
    _targetActivityRequestCode = requestCode;
  }

  public int getTargetActivityRequestCode() {
    return _targetActivityRequestCode;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      _targetActivityRequestCode = savedInstanceState.getInt(
          KEY_TARGET_ACTIVITY_REQUEST_CODE, -1);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(KEY_TARGET_ACTIVITY_REQUEST_CODE, _targetActivityRequestCode);
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // A failure to show the dialog is logged instead of thrown
    try {
      super.show(manager, tag);
    } catch (IllegalStateException e) {
      String message = "Failed to show dialog with tag - %s, message - %s";
      Logger.warn(TAG, message, tag, e.getMessage());
    }
  }

  @Override
  public int show(FragmentTransaction transaction, String tag) {
    // A failure to show the dialog is logged instead of thrown
    try {
      return super.show(transaction, tag);
    } catch (IllegalStateException e) {
      String message = "Failed to show dialog with tag - %s, message - %s";
      Logger.warn(TAG, message, tag, e.getMessage());
    }

    // Reached only after a caught failure; -1 is returned instead of the back stack entry id that
    // a successful show gives, so callers can tell the dialog was not shown.
    return -1;
  }

  @Override
  public void onDestroyView() {
    Dialog dialog = getDialog();
    // A retained dialog must not keep its dismiss message
    if ((dialog != null) && getRetainInstance()) {
      dialog.setDismissMessage(null);
    }
    super.onDestroyView();
  }
}
