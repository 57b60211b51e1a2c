/*
 * Builds the shared header and footer of a dashboard card: a title line, a "more" link that opens
 * a details screen, and a preferences button. The preferences button shows the subclass's dialog
 * through the card listener under the id DIALOG_PREFERENCES. When a dialog with that id closes,
 * onDialogClose reloads the card so new settings take effect. Each button is hidden when its
 * target is unavailable at the moment the footer is built.
 */
package ru.pelraro.android.optimum.core.dashboard.card.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.base.BaseDashboardCard;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardCardListener;

abstract public class ModuleWidget extends BaseDashboardCard {

    /**
     * Request id that ties the preferences dialog to onDialogClose; a dialog closing with any
     * other id is ignored here.
     */
    private static final int DIALOG_PREFERENCES = 100;

    public ModuleWidget(Context context)
    {
        super(context);
    }

    @Override
    protected View createCardHeaderView()
    {
        // inflate header layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.card_header_layout, null);
        // set title
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getTitle());

        return view;
    }

    @Override
    protected View createCardFooterView()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.card_footer_layout, null);
        // actualize more button
        TextView moreButton = (TextView) view.findViewById(R.id.more);
        // Both buttons are set up each time the footer is inflated, so their visibility reflects
        // the state at that moment.
        initMoreButton(moreButton);
        // actualize preferences button
        ImageButton prefsButton = (ImageButton) view.findViewById(R.id.prefs);
        initPrefsButton(prefsButton);
        return view;
    }

    @Override
    public void onDialogClose(int id, int buttonId)
    {
        if (id == DIALOG_PREFERENCES) {
            reload();
        }
    }

    private void initPrefsButton(ImageButton button)
    {
        // The button is shown only when there is both a dialog to show and a listener to show it
        // through.
        if (getPreferenceDialog() == null || _listener == null) {
            button.setVisibility(View.GONE);
            return;
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                DashboardCardListener listener = _listener;
                // The dialog is fetched again on click rather than reused from the check made when
                // the footer was built.
                listener.showDialog(ModuleWidget.this,
                        getPreferenceDialog(), DIALOG_PREFERENCES);
            }
        });
    }

    private void initMoreButton(TextView view)
    {
        final Intent intent = getDetailsIntent();
        if (intent == null) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Setting the package limits the intent to components of this app; the same Intent
                // object is reused and updated on every click.
                intent.setPackage(getContext().getPackageName());
                getContext().startActivity(intent);
            }
        });
    }

    // Architecture methods
    protected abstract Intent getDetailsIntent();
}
