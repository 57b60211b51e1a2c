/*
 * Binds a list of education items (tests and courses) into list rows and caches each row's child
 * views in a holder stored as the view's tag. Every row shows the item's type and name, its active
 * period, who it is assigned to, the result percent and the time norm; the attempt date and
 * attempt count appear only for items that have a status. setData replaces the list, rebuilds
 * search and then notifies the view, so it must run before rows are drawn. The two static helpers
 * turn an item's test type and assignment kind into string resource ids, and other code can call
 * them without an adapter instance.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.edu.EducationItem;

public class EducationItemsListAdapter extends SearchableListAdapter {

    private static final String TAG = EducationItemsListAdapter.class.getSimpleName();
    private LayoutInflater _inflater;
    private Context _context;

    public EducationItemsListAdapter(Context context) {
        super();
        _context = context;
        _inflater = LayoutInflater.from(context);
    }

    /**
     * A null list clears the data instead of failing. Search is rebuilt after every replacement so
     * it works on the new items, and the notification comes last so the view redraws with the list
     * and search both updated.
     */
    public void setData(List<EducationItem> data) {
        if (data != null) {
            setList(data);
        } else {
            clearData();
        }
        initSearchProvider();
        notifyDataSetChanged();
    }

    public int getCount() {
        return getList().size();
    }

    /**
     * The cast assumes that only EducationItem objects were passed through setData.
     */
    public EducationItem getItem(int position) {
        return (EducationItem) getList().get(position);
    }

    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * A new row is inflated once and its child views are looked up once into a holder; a recycled
     * row gets that holder back from its tag. Every field is written on every call, including
     * blanks for items without a status, so a reused row never keeps text from an earlier item.
     */
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;

        if (v == null) {
            v = _inflater.inflate(R.layout.item_education, null);

            holder = new ViewHolder();
            holder.educName = (TextView) v.findViewById(R.id.educName);
            holder.educActivePeriod = (TextView) v.findViewById(R.id.educActivePeriod);
            holder.educAssignedTo = (TextView) v.findViewById(R.id.educAssignedTo);
            holder.educStatus = (TextView) v.findViewById(R.id.educStatus);
            holder.educTimeToWork = (TextView) v.findViewById(R.id.educTimeToWork);
            holder.educAttempts = (TextView) v.findViewById(R.id.educAttempts);
            holder.educDate = (TextView) v.findViewById(R.id.educDate);
            holder.educIcon = (ImageView)v.findViewById(R.id.educIcon);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        EducationItem item = getItem(position);
        // This is true when the item has any status, not only a pass; the colour block below
        // separates Passed from the other statuses.
        boolean itemPassed = item.isItemHasStatus();

        String activePeriod = _context.getString(R.string.educ_active_period,
                ToString.date(item.getActiveFrom()),
                ToString.date(item.getActiveTo()));

        holder.educActivePeriod.setText(activePeriod);

        String type = _context.getString(getTypeNameResource(item));
        holder.educName.setText(type + ": " + item.getEducName());

        String assignedTypeName = _context.getString(getAssignedTypeNameResource(item));
        holder.educAssignedTo.setText(
                _context.getString(R.string.educ_assigned, assignedTypeName, item.getFaceName()));

        // For example, a result of 75 is shown as "75 %"; the doubled percent sign prints a
        // literal percent.
        holder.educStatus.setText(String.format("%d %%", item.getResultPercent()));

        // Items without a status get an empty string so that a recycled row does not keep a date
        // from an earlier item.
        holder.educDate.setText(itemPassed ? ToString.date(item.getDateOfAttempt()) : "");

        holder.educAttempts.setText(itemPassed ?
                _context.getString(R.string.educ_attempts,item.getTestAttempts()) : "");

        Resources res = _context.getResources();
        // The status text is blue for Passed, dark red for any other status, and pale black when
        // the item has no status at all.
        if(itemPassed) {
            if(item.getEducStatus() == EducationItem.Status.Passed) {
                holder.educStatus.setTextColor(res.getColor(R.color.blue));
            } else {
                holder.educStatus.setTextColor(res.getColor(R.color.red_dark));
            }
        } else {
            holder.educStatus.setTextColor(res.getColor(R.color.black_pale));
        }

        int factTime = item.getFactTimeMinutes();
        int normaTime = item.getTimeToTest();
        // A positive actual time means a time was recorded. For example, a norm of 30 and an
        // actual time of 25 use educ_norma2 with both numbers, while an actual time of 0 uses
        // educ_norma with the norm alone.
        if (factTime > 0) {
            holder.educTimeToWork.setText(_context.getString(R.string.educ_norma2,
                    normaTime, factTime));
        } else {
            holder.educTimeToWork.setText(_context.getString(R.string.educ_norma, normaTime));
        }

        holder.educIcon.setBackgroundResource(
                item.isTest()
                    ? R.drawable.ic_education_test
                    : R.drawable.ic_education_course);

        return v;
    }
    
    /**
     * Holds the child views of one row so that binding a recycled row skips the findViewById
     * lookups.
     */
    private static final class ViewHolder {
        TextView educName;
        TextView educActivePeriod;
        TextView educAssignedTo;
        TextView educStatus;
        TextView educTimeToWork;
        TextView educAttempts;
        TextView educDate;
        ImageView educIcon;
    }

    /**
     * Non-test items always map to the course label. A test whose type matches none of the four
     * cases also falls through to the course label.
     */
    public static int getTypeNameResource(EducationItem item) {
        if (item.isTest()) {
            // Test type attribute value ids
            switch (item.getTestType()) {
                case Attributes.Value.TEST_TYPE_TEST:
                    return R.string.educ_type_test;

                case Attributes.Value.TEST_TYPE_TEST_FOR_COURSE:
                    return R.string.educ_type_test_for_course;

                case Attributes.Value.TEST_TYPE_TEST_CERTIFICATION:
                    return R.string.educ_type_cert;

                case Attributes.Value.TEST_TYPE_TEST_ATTESTATION:
                    return R.string.educ_type_attest;
            }
        }
        return R.string.educ_type_course;
    }

    /**
     * Each listed assignment kind has its own label, and any other kind maps to educ_assigned_all.
     */
    public static int getAssignedTypeNameResource(EducationItem item) {
        switch (item.getAssignType()) {
            case Territory:
                return R.string.educ_assigned_terr;

            case Agent:
                return R.string.educ_assigned_agent;

            case Client:
                return R.string.educ_assigned_client;

            case Worker:
                return R.string.educ_assigned_worker;

            case Attr:
                return R.string.educ_assigned_attr;
        }
        return R.string.educ_assigned_all;
    }

    /**
     * Returns this class's simple name as the tag that identifies its search provider.
     */
    @Override
    protected String getSearchProviderTag() {
        return TAG;
    }
}
