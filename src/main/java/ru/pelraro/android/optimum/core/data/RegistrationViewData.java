/*
 * Backs a registration screen where the user picks a database, a license, an agent and an own
 * firm, each as a single-choice item. init reads the database list and preselects the first
 * database, a license chosen by getMonitoringRecognitionPosition or else the first license, and
 * the first agent and the first own firm. buildItemList turns the current selections into four
 * items, and setValue applies a picked position. Choosing a different database resets the other
 * three selections, so buildItemList has to run again after setValue to show them.
 */
package ru.pelraro.android.optimum.core.data;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.SingleChoicePropertyItem;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.AgentInfo;
import ru.pelraro.android.optimum.logic.OwnFirmInfo;
import ru.pelraro.android.optimum.logic.RegistrationUtils;

public class RegistrationViewData extends InitableImpl {

    /**
     * Item ids given to SingleChoicePropertyItem and matched in the switch of setValue. The items
     * are added in the order database, license, agent, own firm, whatever these numbers are.
     */
    private static final int PROP_DATABASE = 0;
    private static final int PROP_AGENT = 1;
    private static final int PROP_LICENSE = 2;
    private static final int PROP_OWNFIRM = 3;

    private String _database = null;
    private AgentInfo _agent = null;
    private LicenseBundle _license = null;
    private OwnFirmInfo _ownFirm = null;

    private List<PropertyItem> _items = null;
    private ArrayList<String> _databasesList;

    @Override
    public void init(Bundle arguments) {
        SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();

        _databasesList = RegistrationUtils.getDatabases(getContext(), db);
        // With no databases every selection stays null, so canSave returns false and buildItemList
        // marks the database item invalid.
        if (_databasesList != null && _databasesList.size() > 0) {
            _database = _databasesList.get(0);

            ArrayList<LicenseBundle> licenses =
                    RegistrationUtils.getLicenses(getContext(), db, _database);
            _license = getMonitoringRecognitionPosition(licenses);

            // Falls back to the first license only when none matches the monitoring and
            // recognition filter.
            if (_license == null && licenses != null && !licenses.isEmpty()) {
                _license = licenses.get(0);
            }

            ArrayList<AgentInfo> agents = RegistrationUtils.getAgents(db, _database);
            if (agents != null && !agents.isEmpty()) {
                _agent = agents.get(0);
            }

            ArrayList<OwnFirmInfo> ownFirms = RegistrationUtils.getOwnFirms(db, _database);
            if (ownFirms != null && !ownFirms.isEmpty()) {
                _ownFirm = ownFirms.get(0);
            }
        }

        _items = new ArrayList<>();
        buildItemList();
    }

    public boolean canSave() {
        // The own firm is not needed for saving, only the database, the agent and the license.
        return _database != null && _agent != null && _license != null;
    }

    private String getString(int id) {
        return getContext().getResources().getString(id);
    }

    public void buildItemList() {
        // The license, agent and own-firm lists are reloaded from the database on each call, for
        // the currently selected database.
        SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();
        _items.clear();

        // indexOf returns -1 when _database is null or not in the list, and the item is then
        // marked invalid.
        int selected = _databasesList.indexOf(_database);
        PropertyItem item = new SingleChoicePropertyItem(
                PROP_DATABASE, getString(R.string.register_select_database),
                _databasesList, selected);

        item.setEditable(true);
        item.setValid(selected >= 0);
        _items.add(item);

        ArrayList<LicenseBundle> licenses =
                RegistrationUtils.getLicenses(getContext(), db, _database);
        // A null selection, or one missing from the freshly loaded list, falls back to position 0.
        // The same rule applies to agents and own firms below.
        selected = _license != null && licenses.contains(_license) ? licenses.indexOf(_license) : 0;
        item = new SingleChoicePropertyItem(PROP_LICENSE,
                getString(R.string.register_select_license_type),
                licenses, selected);
        item.setValid(selected >= 0);
        item.setEditable(true);
        _items.add(item);

        ArrayList<AgentInfo> agents = RegistrationUtils.getAgents(db, _database);
        selected = _agent != null && agents.contains(_agent) ? agents.indexOf(_agent) : 0;
        item = new SingleChoicePropertyItem(
                PROP_AGENT, getString(R.string.register_select_agent), agents, selected);
        item.setValid(selected >= 0);
        item.setEditable(true);
        _items.add(item);

        ArrayList<OwnFirmInfo> ownFirms = RegistrationUtils.getOwnFirms(db, _database);
        selected = _ownFirm != null && ownFirms.contains(_ownFirm) ? ownFirms.indexOf(_ownFirm) : 0;
        item = new SingleChoicePropertyItem(
                PROP_OWNFIRM, getString(R.string.register_select_own_firm), ownFirms, selected);
        item.setValid(selected >= 0);
        item.setEditable(true);
        _items.add(item);
    }

    public void setValue(int which, Bundle arguments) {
        // Without a selected_position entry the call does nothing. The position is used as an
        // index into a freshly loaded list for the chosen property, so it has to come from the
        // list that item currently shows.
        if (arguments == null ||
                !arguments.containsKey("selected_position")) {
            return;
        }
        SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();

        int selectedPosition =
                arguments.getInt("selected_position", -1);

        switch (which) {
            case PROP_AGENT:
                _agent = RegistrationUtils.getAgents(db, _database).get(selectedPosition);
                break;
            // Changing the database replaces the license, the agent and the own firm with the
            // first entry of each list for the new database, or with null when that list is empty.
            // Unlike init, the license here is just the first one; the monitoring and recognition
            // filter is not applied.
            case PROP_DATABASE:
                _database = _databasesList.get(selectedPosition);

                ArrayList<LicenseBundle> licenses =
                        RegistrationUtils.getLicenses(getContext(), db, _database);
                if (licenses != null && !licenses.isEmpty()) {
                    _license = licenses.get(0);
                } else {
                    _license = null;
                }

                ArrayList<AgentInfo> agents = RegistrationUtils.getAgents(db, _database);
                if (agents != null && !agents.isEmpty()) {
                    _agent = agents.get(0);
                } else {
                    _agent = null;
                }

                ArrayList<OwnFirmInfo> ownFirms = RegistrationUtils.getOwnFirms(db, _database);
                if (ownFirms != null && !ownFirms.isEmpty()) {
                    _ownFirm = ownFirms.get(0);
                } else {
                    _ownFirm = null;
                }

                break;
            case PROP_LICENSE:
                _license = RegistrationUtils.getLicenses(getContext(), db, _database).get(selectedPosition);
                break;
            case PROP_OWNFIRM:
                _ownFirm = RegistrationUtils.getOwnFirms(db, _database).get(selectedPosition);
                break;
        }
    }

    public List<PropertyItem> getItems() {
        return _items;
    }

    public int getAgentId() {
        // Returns -1 when no agent is selected; getOwnFirmId does the same, and getLicense returns
        // an empty string when no license is selected.
        return _agent != null ? _agent.id() : -1;
    }

    public String getDatabase() {
        return _database;
    }

    public String getLicense() {
        return _license == null ? "" : _license.asText();
    }

    public int getOwnFirmId() {
        return _ownFirm != null ? _ownFirm.id() : -1;
    }

    public void deleteTables() {
        SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();
        RegistrationUtils.deleteTables(db);
    }


    /**
     * Returns the first license whose role matches the device and that has both monitoring and
     * recognition. The role is supervisor when the tabs manager reports a supervisor license, and
     * trading otherwise. Example: on a supervisor device, the list [trading with monitoring and
     * recognition, supervisor with monitoring only] gives null, and init then takes the first
     * license.
     */
    private LicenseBundle getMonitoringRecognitionPosition(ArrayList<LicenseBundle> licenses) {
        if (licenses == null || licenses.isEmpty()) {
            return null;
        }

        boolean isSupervisor = Services.getTabsManager().isSupervisorLicensePresent();

        for (LicenseBundle license : licenses) {
            if (isSupervisor && license.isSupervisor()
                || !isSupervisor && license.isTrading()) {
                if (license.isMonitoring() && license.isRecognition()) {
                    return license;
                }
            }
        }

        return null;
    }

}
