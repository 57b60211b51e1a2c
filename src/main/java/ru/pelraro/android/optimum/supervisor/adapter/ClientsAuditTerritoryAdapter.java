/*
 * Draws the territory audit rows, one per client person, with name and address. A route mark
 * appears when the client has the visit now started, and a second mark when the client is among
 * today's route points of the current agent. Selection and highlighting follow the base adapter,
 * and setData only passes the list on to it.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.common.ISearchable;

public class ClientsAuditTerritoryAdapter extends ClientsAuditCommonAdapter {

    public ClientsAuditTerritoryAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(ArrayList<? extends ISearchable> listData) {
        super.setData(listData);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The list must hold Person objects; any other item type fails this cast.
        Person person = (Person) getItem(position);

        if (convertView == null){
            convertView = _inflater.inflate(R.layout.item_client_territory_audit_list, null);
        }
        TextView titleView = (TextView)convertView.findViewById(R.id.title);
        TextView addressView = (TextView) convertView.findViewById(R.id.address);
        View mark = convertView.findViewById(R.id.mark);
        ImageView routeMark = (ImageView)convertView.findViewById(R.id.route_mark);

        titleView.setText(person.name());
        addressView.setText(person.getAddress());

        Visit startedVisit = VisitController.getInstance().getStarted();
        // Visible only while a visit is running for this client; INVISIBLE keeps the row layout
        // fixed either way.
        routeMark.setVisibility(startedVisit != null &&
                startedVisit.getClientId() == person.id() ? View.VISIBLE : View.INVISIBLE);

        int visibility = View.VISIBLE;
        // Checks against the base class's cached route, so the route is built once per data change
        // rather than once per row.
        if (!getMineRoute().getPoints().isExists(person)) {
            visibility = View.INVISIBLE;
        }
        mark.setVisibility(visibility);

        // Compares the person id with the selected search id; the transparent branch clears a
        // highlight left on a recycled row.
        if (person.id() == getSelectedId() && isHighlightEnable()) {
            convertView.setBackgroundResource(R.color.orange_pale);
        } else {
            convertView.setBackgroundResource(android.R.color.transparent);
        }
        return convertView;
    }

}
