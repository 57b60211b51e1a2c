/*
 * Shows the date of the last sync, in dark red when the data object marks it overdue and in black
 * otherwise. Unlike the period and module cards, it builds its whole view in createCardView.
 * Tapping anywhere on the card opens the sync list screen of this app. updateCardView needs
 * createCardView to have run first, because that is where the date view is found. The card also
 * has its own preference dialog and is always available.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.core.dashboard.data.SyncWidgetData;
import ru.pelraro.android.optimum.core.dashboard.pref.SyncWidgetPrefDialog;

public class SyncWidget extends DashboardCard {

    /**
     * Created once. updateCardView reads the display date and the overdue flag from it.
     */
    private SyncWidgetData _data = new SyncWidgetData();

    private TextView _dateView;

    public SyncWidget(Context context) {
        super(context);
    }

    @Override
    public SyncWidgetData getData() {
        return _data;
    }

    @Override
    public String getTitle() {
        return getString(R.string.sync_activity_header);
    }

    @Override
    public String getDescription() {
        return getString(R.string.card_sync_desc);
    }

    @Override
    protected View createCardView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_sync, null);

        _dateView = (TextView) view.findViewById(R.id.date);

        // The listener is on the root view, so a tap anywhere on the card opens the sync list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =  new Intent("cdc.intent.action.SYNC_LIST");
                // Setting the package makes the implicit action resolve only to activities of this
                // app.
                intent.setPackage(getContext().getPackageName());
                getContext().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    protected void updateCardView() {
        _dateView.setText((_data.getDate()));
        // getColor is given a resource id, so one of two colour resources is picked from the
        // overdue flag.
        _dateView.setTextColor(getColor(_data.isOverdue() ? R.color.red_dark : R.color.black));
    }

    @Override
    public DialogFragment getPreferenceDialog() {
        return SyncWidgetPrefDialog.newInstance();
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    public int getId() {
        return 5001;
    }

    @Override
    public boolean isAvailable() {
        // No license or tab check applies to this card.
        return true;
    }
}
