/*
 * Shows the dashboard for one client, whose id comes from the "key_id" argument. The dashboard
 * manager uses a client-specific storage factory and a tile size derived from the cell span. The
 * options menu adds a send-email item that opens SendEmailActivity for this client. The item is
 * shown only when the agent has at least one email-profile attribute.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SendEmailActivity;
import ru.pelraro.android.optimum.core.dashboard.ClientDashboardStorageFactory;
import ru.pelraro.android.optimum.core.dashboard.DashboardFragment;
import ru.pelraro.android.optimum.core.dashboard.DashboardManager;
import ru.pelraro.android.optimum.core.dashboard.IDashboardManager;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Клиент - мозаика.
 *
 */
public class ClientDashboardFragment extends DashboardFragment {
    /**
     * Divisor that turns cellSpan into a tile size by integer division: a span of 540 gives 3, and
     * 179 gives 0.
     */
    private static final int MAGIC_NUMBER = 180;

    public static final String KEY_SHOW_ADDRESS = "key_show_address";

    /**
     * Stays -1 until onActivityCreated reads "key_id"; it is then sent as "key_client_id" when an
     * email is started.
     */
    private int _clientId = -1;

    public static ClientDashboardFragment getInstance(Bundle bundle) {
        ClientDashboardFragment dashboard = new ClientDashboardFragment();
        dashboard.setArguments(bundle);
        return dashboard;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle params = getArguments();
        if (params != null) {
            _clientId = params.getInt("key_id", -1);
        }
    }

    @Override
    protected IDashboardManager createDashboardManager(int cellSpan) {
        // Read straight from the arguments, so it does not depend on _clientId having been set.
        int id = getArguments().getInt("key_id", -1);
        int size = cellSpan / MAGIC_NUMBER; // размер плитки в ячейках
        return new DashboardManager(new ClientDashboardStorageFactory(getActivity(), id), size);
    }

    @Override
    protected View createIrregularView(LayoutInflater inflater) {
        // This dashboard has no irregular view.
        return null;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_client_view, menu);

        MenuItem item = menu.findItem(R.id.action_send_email);

        // атрибут агента с адресом почты
        int count = Persons.getAgentAttributes(Attributes.ID.ATTR_EMAIL_PROFILE).size();
        // Hidden when the agent has no email-profile attribute, that is, when count is 0.
        item.setVisible(count > 0);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send_email) {
            Intent intent = new Intent(getContext(), SendEmailActivity.class);

            // The client id is nested in a bundle stored under "KEY_BUNDLE", not put on the intent
            // directly.
            Bundle bundle = new Bundle();
            bundle.putInt("key_client_id", _clientId);
            intent.putExtra("KEY_BUNDLE", bundle);

            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean isMenuAvailable() {
        // Returning true tells the dashboard base class that this fragment supplies a menu.
        return true;
    }
}
