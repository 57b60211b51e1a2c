/*
 * Base for dashboard card settings dialogs. It places the subclass's createView inside a common
 * layout in an AlertDialog with OK and Cancel, and reports the outcome to the target fragment.
 * Card preferences are opened in onCreate from arguments built by makeBundle, and subclasses
 * change them while the dialog is open. save() runs only when the result is OK. The dialog's
 * arguments return to the caller in the result Intent.
 */
package ru.pelraro.android.optimum.core.dashboard.pref.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;

public abstract class BasePrefDialogFragment extends DialogFragment {
    private static final String KEY_CARD_ID = "key_card_id";
    private static final String KEY_CARD_TYPE = "key_card_type";

    /**
     * Preferences of the card named by the arguments made with {@link #makeBundle(int, String)};
     * null for dialogs started without them.
     */
    protected DashboardCardPrefs _prefs;

    /**
     * Arguments naming the card (id and dashboard type) whose preferences the dialog edits.
     */
    public static Bundle makeBundle(int cardId, String cardType) {
        Bundle args = new Bundle();
        args.putInt(KEY_CARD_ID, cardId);
        args.putString(KEY_CARD_TYPE, cardType);
        return args;
    }

    protected abstract String getTitle();

    protected abstract View createView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without the card id key, _prefs stays null and the default save() would throw. Dialogs
        // started that way need their own save().
        if (args != null && args.containsKey(KEY_CARD_ID)) {
            _prefs = new DashboardCardPrefs(args.getInt(KEY_CARD_ID), args.getString(KEY_CARD_TYPE));
        }
    }

    protected void save() {
        _prefs.save();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle());

        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_base_pref, null);
        FrameLayout contentView = (FrameLayout) layout.findViewById(R.id.content);
        // createView runs while the dialog is being built, so any state a subclass view reads must
        // be ready by the end of onCreate.
        contentView.addView(createView());

        builder.setView(layout);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendResult(Activity.RESULT_OK);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendResult(Activity.RESULT_CANCELED);
            }
        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press or a touch outside reports RESULT_CANCELED and skips save().
        setResult(Activity.RESULT_CANCELED);
    }

    protected void setResult(int resultCode) {
        // With no target fragment the method returns before save(), so an OK then keeps no
        // changes.
        if (getTargetFragment() == null)
            return;

        Intent intent = new Intent();
        Bundle args = getArguments();

        // Saving comes before delivery, so the receiver already sees the updated preferences.
        if (resultCode == Activity.RESULT_OK) {
            save();
        }

        intent.putExtra("KEY_BUNDLE", args);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    protected void sendResult(int resultCode) {
        setResult(resultCode);
        dismiss();
    }
}
