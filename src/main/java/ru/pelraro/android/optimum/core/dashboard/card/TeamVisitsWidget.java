/*
 * Pages through team members, one per page, for a supervisor. Each page shows a pie of successful,
 * unsuccessful and planned visits with a percentage, plus profit, the number of unique points, and
 * the time since the last sync. The inner adapter reports 2000 virtual pages and maps each one to
 * a person with a modulo. Because of that, swipes and the left and right buttons cycle through the
 * list, with the current page starting at the middle. updateCardView swaps in the new person list
 * and re-centres the pager only when the number of people changes. Each data change rebuilds every
 * page, because the adapter reports every position as changed.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.StatusPieChart;
import ru.pelraro.android.optimum.baseui.view.ExtendedViewPager;
import ru.pelraro.android.optimum.core.dashboard.card.common.PeriodWidget;
import ru.pelraro.android.optimum.core.dashboard.data.TeamVisitsWidgetData;
import ru.pelraro.android.optimum.core.states.Services;

public class TeamVisitsWidget extends PeriodWidget {

    /**
     * Created once. updateCardView reads its emptiness flag and its person list.
     */
    private TeamVisitsWidgetData _data = new TeamVisitsWidgetData();

    private ExtendedViewPager _viewPager;
    /**
     * Holds the person list shown by the pager. Assigned in createCardContentView, and kept while
     * its data is replaced on each update.
     */
    private CustomPagerAdapter _adapter;

    public TeamVisitsWidget(Context context) {
        super(context);
    }

    @Override
    public TeamVisitsWidgetData getData() {
        return _data;
    }

    @Override
    public String getTitle() {
        return getString(R.string.team_visits_title);
    }

    @Override
    public String getDescription(){
        return getString(R.string.team_visits_description);
    }

    @Override
    protected Intent getDetailsIntent() {
        return new Intent("cdc.intent.action.AGENTS_LIST");
    }

    @Override
    protected View createCardContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_team_visits, null);

        _viewPager = (ExtendedViewPager) view.findViewById(R.id.viewPager);
        _viewPager.setWrapContent(true);
        _adapter = new CustomPagerAdapter(getContext());
        _viewPager.setAdapter(_adapter);
        ImageButton left = (ImageButton) view.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page back through the virtual pages, which with the modulo mapping
                // goes to the previous person.
                switchPager(-1);
            }
        });
        ImageButton right = (ImageButton) view.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPager(1);
            }
        });

        return view;
    }

    private void switchPager(int count) {
        // ViewPager limits the requested page to the range from 0 up to one less than getCount.
        // The wrap-around only works because paging starts from the middle, far from either end.
        _viewPager.setCurrentItem(_viewPager.getCurrentItem() + count);
    }

    @Override
    protected void updateCardView() {
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
        } else {
            hideEmptyView();
            // The count is read before setData so the old and new numbers of people can be
            // compared. For example, going from 3 to 4 people moves the pager to page 1000, which
            // shows person 1000 % 4 = 0. On the first load the old count is 0, so the pager is
            // always centred.
            int count = _adapter.getRealCount();
            _adapter.setData(_data.getData());
            if (count != _adapter.getRealCount()) {
                // getCount is 2000 here, so the pager jumps to page 1000, leaving 1000 pages of
                // room in each direction.
                _viewPager.setCurrentItem(_adapter.getCount() / 2);
            }
        }
    }

    @Override
    public boolean isAvailable() {
        // Offered only when a supervisor license is present.
        return Services.getTabsManager().isSupervisorLicensePresent();
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    public int getId() {
        return 6000;
    }

    /**
     * Backs the pager with a very long run of virtual pages over a short person list, building
     * each page's view on demand.
     */
    private class CustomPagerAdapter extends PagerAdapter {

        private Context _context;

        /**
         * Null until the first setData. getRealCount and getCount treat null as zero people and
         * zero pages.
         */
        private List<TeamVisitsWidgetData.PersonData> _names;

        CustomPagerAdapter(Context context) {
            _context = context;
        }

        public void setData(List<TeamVisitsWidgetData.PersonData> names) {
            _names = names;
            notifyDataSetChanged();
        }

        public int getRealCount() {
            return _names == null ? 0 : _names.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Turns a virtual page into a person index. For example, page 1001 with 3 people shows
            // person 1001 % 3 = 2.
            int realPos = position % _names.size();
            ViewGroup layout = (ViewGroup) LayoutInflater.from(_context)
                    .inflate(R.layout.widget_team_visits_card, collection, false);
            // The inflated page must be added to the container here. It is also returned as the
            // page's key, which isViewFromObject matches by identity and destroyItem removes.
            collection.addView(layout);

            TeamVisitsWidgetData.PersonData data = _names.get(realPos);

            TextView name = (TextView) layout.findViewById(R.id.name);
            name.setText(data.getName());

            StatusPieChart chart = (StatusPieChart) layout.findViewById(R.id.chart);
            // Without visits the chart is made INVISIBLE rather than GONE. It keeps its space, so
            // pages with and without charts lay out alike.
            if (data.hasVisits()) {
                chart.setVisibility(View.VISIBLE);
                ArrayList<PieEntry> values = new ArrayList<>();
                // The three slices are added in a fixed order: successful, unsuccessful, planned.
                // The colour list below must follow that same order to match.
                values.add(new PieEntry(data.getSuccessful(),
                        getString(R.string.dashboard_route_success, data.getSuccessful())));
                values.add(new PieEntry(data.getUnsuccessful(),
                        getString(R.string.dashboard_route_failed, data.getUnsuccessful())));
                values.add(new PieEntry(data.getPlanned(),
                        getString(R.string.dashboard_route_planned, data.getPlanned())));

                ArrayList<Integer> colorList = new ArrayList<>();
                colorList.add(getColor(R.color.green_pale));
                colorList.add(getColor(R.color.red_pale));
                colorList.add(getColor(R.color.black_pale));

                chart.setValues(values, colorList, data.getPercent());
            } else {
                chart.setVisibility(View.INVISIBLE);
            }

            TextView profit = (TextView) layout.findViewById(R.id.profit);
            // The pattern groups thousands, keeps at least one integer digit and up to two
            // decimals. For example, 1234.5 becomes 1,234.5 and 0 becomes 0, with separators taken
            // from the default locale.
            profit.setText(new DecimalFormat("###,##0.##").format(data.getProfit()));

            TextView points = (TextView) layout.findViewById(R.id.unique_points);
            points.setText(String.valueOf(data.getUniquePoints()));

            TextView lastSync = (TextView) layout.findViewById(R.id.last_sync);
            Date value = data.getLastSync();
            if (value != null) {
                Date now = DateUtils.now();
                // The sync time is shown relative to DateUtils.now() at minute resolution. For
                // example, a sync 90 seconds earlier reads as one minute ago.
                lastSync.setText(
                        android.text.format.DateUtils.getRelativeTimeSpanString(value.getTime(), now.getTime(), 60000)
                                .toString());
            } else {
                lastSync.setText(getString(R.string.no_data));
            }

            return layout;
        }

        // Large virtual page count so the pager can be scrolled endlessly in both directions
        @Override
        public int getCount() {
            // Zero before any data is set, so the pager creates no pages. After that, the count is
            // 2000 no matter how many people there are.
            return _names == null ? 0 : 2000;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes notifyDataSetChanged destroy and rebuild the
            // pages on screen, so they show the new data.
            return POSITION_NONE;
        }

    }
}
