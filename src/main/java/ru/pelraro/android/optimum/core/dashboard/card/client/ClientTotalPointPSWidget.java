/*
 * Shows perfect store total points for a client as a grid whose column count follows the screen
 * width. A static factory chooses between this grid and the table variant from an agent attribute.
 * Data lives in a ClientTotalPointPSData built from the card id and type. updateCardView either
 * shows the no-data placeholder or passes its list to the adapter created in
 * createCardContentView. The footer's more button opens the perfect store report for the data's
 * client.
 */
package ru.pelraro.android.optimum.core.dashboard.card.client;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelraro.android.optimum.baseui.dashboard.base.BaseDashboardCard;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ClientTotalPointPSAdapter;
import ru.pelraro.android.optimum.core.dashboard.data.ClientTotalPointPSData;
import ru.pelraro.android.optimum.core.reports.perfectstore.PerfectStoreReportUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class ClientTotalPointPSWidget extends BaseDashboardCard {

    /**
     * Width in dp of one grid column, used to derive the column count.
     */
    private static final int MAGIC_NUMBER = 180;

    private final int _columnCount;
    private ClientTotalPointPSAdapter _adapter;
    /**
     * getId() returns a constant, so calling it from a field initializer before the constructor
     * body runs is well defined.
     */
    private final ClientTotalPointPSData _data = new ClientTotalPointPSData(getId(), getType());

    public static BaseDashboardCard getWidget(Context context, String title){
        // agent attribute switching to the table view of the results
        int useNewResultTable = Persons.getAgentAttributeInteger(16000362, 0);

        // Only the value 1 selects the table card; the default 0 and any other value give this
        // grid card.
        if(useNewResultTable == 1){
            return new ClientTotalPointPSTableWidget(context, title);
        }else {
            return new ClientTotalPointPSWidget(context, title);
        }
    }

    public static boolean isHasPerfectStore(int clientId) {
        // The query yields a count; a null result or a count of zero or less means the client has
        // no perfect store.
        Integer count = PersistentFacade.getInstance().getSingle(Integer.class, DbOperations.getClientHasPerfectStore(clientId));
        return count != null && count > 0;
    }

    public ClientTotalPointPSWidget(Context context, String title) {
        super(context, title);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthWindow = metrics.widthPixels;
        float density = metrics.density;
        // Converts the pixel width to dp, truncates it and divides by 180; for 1080 px at density
        // 2.75 this gives 392 dp, and 392 / 180 = 2 columns.
        _columnCount = (int)(widthWindow / density) / MAGIC_NUMBER;
    }

    @Override
    public int getColumns() {
        return _columnCount;
    }

    @Override
    protected View createCardHeaderView() {
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.baseui_card_header_module, null);
        TextView title = root.findViewById(R.id.title);
        title.setText(getTitle());
        return root;
    }

    @Override
    protected View createCardContentView() {
        _adapter = new ClientTotalPointPSAdapter(getContext());

        final View root = LayoutInflater.from(getContext()).inflate(R.layout.widget_client_total_ps, null);
        RecyclerView grid = root.findViewById(R.id.recycler);
        // The grid span equals getColumns(), so it is fixed by the width at construction time.
        grid.setLayoutManager(new GridLayoutManager(getContext(), getColumns()));
        grid.setAdapter(_adapter);
        return root;
    }


    @Override
    protected View createCardFooterView() {
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.baseui_card_footer_module, null);
        TextView button = root.findViewById(R.id.more);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Assumes the card's context is an Activity; the report is opened for the client
                // id held by the data.
                PerfectStoreReportUtils.gotoReport((Activity) getContext(),
                        40000370, _data.getClientId());
            }
        });
        root.findViewById(R.id.prefs).setVisibility(View.GONE);
        return root;
    }


    @Override
    public String getTitle() {
        return getString(R.string.ps_report_total_point);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected void updateCardView() {
        // An empty result shows the no_data placeholder and leaves the adapter's previous list
        // unchanged.
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
        } else {
            hideEmptyView();
            _adapter.setData(_data.getPSList());
        }
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public int getId() {
        return 7;
    }

    @Override
    public ClientTotalPointPSData getData() {
        return _data;
    }
}
