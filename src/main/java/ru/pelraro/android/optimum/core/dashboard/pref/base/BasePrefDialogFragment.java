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

/**
 * Base for card preference dialogs: subclasses supply title, content and saving; OK saves and
 * reports, Cancel only reports.
 */
public abstract class BasePrefDialogFragment extends DialogFragment {

    protected abstract String getTitle();

    protected abstract View createView();

    protected abstract void save();

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle());

        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_base_pref, null);
        FrameLayout contentView = (FrameLayout) layout.findViewById(R.id.content);
        // Subclass content goes into the shared frame layout, so createView runs during
        // onCreateDialog.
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
        // Back or outside touch counts as cancel; nothing is saved.
        setResult(Activity.RESULT_CANCELED);
    }

    protected void setResult(int resultCode) {
        // With no target fragment, save is skipped too, so OK changes are not persisted.
        if (getTargetFragment() == null)
            return;

        Intent intent = new Intent();
        Bundle args = getArguments();

        if (resultCode == Activity.RESULT_OK) {
            // Saving happens before the target is notified so it reads the updated prefs.
            save();
        }

        // Arguments are echoed so the receiver can identify the card.
        intent.putExtra("KEY_BUNDLE", args);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    protected void sendResult(int resultCode) {
        setResult(resultCode);
        dismiss();
    }
}
