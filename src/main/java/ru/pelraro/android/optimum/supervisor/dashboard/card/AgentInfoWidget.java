/*
 * Shows an agent's name, external id, comment and phone as text lines on a card with no header.
 * createCardContentView looks up the four TextViews, and updateCardView fills them from the shared
 * data object. Each line goes through setTextOrHide, which hides blank values and gives labelled
 * ones a pale key and a dark value. updateCardView uses the view fields, so createCardContentView
 * must have run first.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.card;

import android.content.Context;
import androidx.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.loaders.IInitable;
import ru.pelraro.android.optimum.supervisor.dashboard.AgentAssesPageWidget;
import ru.pelraro.android.optimum.supervisor.dashboard.data.AgentInfoWidgetData;

public class AgentInfoWidget extends AgentAssesPageWidget {

    /**
     * Placed between a label and its value, so the phone number "123" labelled "Phone" becomes
     * "Phone : 123".
     */
    private static final String FIELD_DELIMITER = " : ";

    private AgentInfoWidgetData _data = new AgentInfoWidgetData();
    private TextView _name;
    private TextView _exid;
    private TextView _comment;
    private TextView _phone;

    public AgentInfoWidget(Context context) {
        super(context);
    }

    @Nullable
    @Override
    protected View createCardHeaderView() {
        // Returning null means the card supplies no header view of its own.
        return null;
    }

    @Override
    protected View createCardContentView() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.widget_agent_info, null);

        _name = (TextView) inflate.findViewById(R.id.name);
        _exid = (TextView) inflate.findViewById(R.id.exid);
        _comment = (TextView) inflate.findViewById(R.id.comment);
        _phone = (TextView) inflate.findViewById(R.id.phone);

        return inflate;
    }

    @Override
    public String getTitle() {
        return getString(R.string.agent_view_info);
    }

    @Override
    protected void updateCardView() {
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
        } else {
            hideEmptyView();

            // The name is the only field shown without a label; the other three get a
            // resource-string key in front.
            setTextOrHide(_name, _data.getName());
            setTextOrHide(_exid, _data.getExID(), R.string.exid);
            setTextOrHide(_comment, _data.getComment(), R.string.Comment);
            setTextOrHide(_phone, _data.getPhone(), R.string.phone);
        }
    }

    @Override
    public IInitable getData() {
        return _data;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    private Spannable dimKey(String key, String value) {

        // The delimiter is added to the key before measuring it, so the pale span also covers " :
        // ". For key "Phone" and value "123", the key becomes 8 characters long: characters 0 to 8
        // are pale and 8 to 11 are black.
        key = key + FIELD_DELIMITER;

        int colorKey = getColor(R.color.black_pale);
        int colorValue = getColor(R.color.black);

        Spannable spannable = new SpannableString(key + value);

        spannable.setSpan(new ForegroundColorSpan(colorKey), 0, key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(colorValue), key.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    private void setTextOrHide(TextView view, String text) {
        // Passing a null key makes the string overload show the bare text.
        setTextOrHide(view, text, null);
    }

    private void setTextOrHide(TextView view, String text, int key) {
        // The resource id is turned into a string here so that all three overloads end in the
        // string version.
        setTextOrHide(view, text, getString(key));
    }

    private void setTextOrHide(TextView view, String text, String key) {
        // Null, empty or whitespace-only text removes the line from the layout with GONE instead
        // of showing an empty row.
        if (text == null || text.trim().length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            // Visibility is set back to VISIBLE on purpose, because an earlier update may have
            // hidden this view.
            view.setVisibility(View.VISIBLE);
            // A null or blank key falls back to plain text with no colour spans.
            if (key != null && key.trim().length() != 0) {
                view.setText(dimKey(key, text));
            } else {
                view.setText(text);
            }
        }
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    public int getId() {
        // The id 1 keeps this card separate from the others in this package.
        return 1;
    }

    @Override
    public String getDescription() {
        return null;
    }
}
