/*
 * Draws the day audit rows, one per route item, with name, status and address. A route mark
 * appears when the item's client has the visit now started, and a second mark when that client is
 * among today's route points of the current agent. The selected row gets a pale orange background
 * while highlighting is on.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;

public class ClientsAuditDayAdapter extends ClientsAuditCommonAdapter {

    private final static String TAG = ClientsAuditDayAdapter.class.getSimpleName();

    public ClientsAuditDayAdapter(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteItem item = (RouteItem) getItem(position);

        // Rows are inflated without a parent, and their views are looked up again on every call
        // because no holder is kept.
        if (convertView == null){
            convertView = _inflater.inflate(R.layout.item_client_day_audit_list, null);
        }
        TextView titleView = (TextView)convertView.findViewById(R.id.title);
        TextView statisticView = (TextView)convertView.findViewById(R.id.statistic);
        TextView addressView = (TextView) convertView.findViewById(R.id.address);
        View mark = convertView.findViewById(R.id.mark);
        ImageView routeMark = (ImageView)convertView.findViewById(R.id.route_mark);

        titleView.setText(item.name());
        statisticView.setText(item.status());
        addressView.setText(item.address());

        Visit startedVisit = VisitController.getInstance().getStarted();
        // Visible only while a visit is running and that visit belongs to this row's client.
        routeMark.setVisibility(startedVisit != null &&
                startedVisit.getClientId() == item.client().id() ? View.VISIBLE : View.INVISIBLE);

        // INVISIBLE rather than GONE keeps the mark's space, so rows line up whether or not the
        // client is in the route.
        int visibility = View.VISIBLE;
        if (!getMineRoute().getPoints().isExists(item.client())) {
            visibility = View.INVISIBLE;
        }
        mark.setVisibility(visibility);

        // The other branch resets the background because a recycled row may still carry the
        // highlight from the item it showed before.
        if (item.id() == getSelectedId() && isHighlightEnable()) {
            convertView.setBackgroundResource(R.color.orange_pale);
        } else {
            convertView.setBackgroundResource(android.R.color.transparent);
        }
        return convertView;
    }

    @Override
    protected String getSearchProviderTag() {
        return TAG;
    }

}
