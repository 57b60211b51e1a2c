/*
 * Dashboard card showing an agent's name, external id, comment and phone. createCardContentView
 * inflates the layout and keeps the four text views, which updateCardView fills from the data
 * object, or it shows the no-data view instead. Each line is hidden when its value is null or
 * blank. The name appears bare, while the others get a label in a paler colour than the value. The
 * base class's title header is dropped.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.card.agent;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.baseui.loaders.IInitable;
import ru.pelraro.android.optimum.supervisor.dashboard.data.AgentInfoWidgetData;

public class AgentInfoWidget extends BaseAgentWidget
{
	private TextView _name;
	private TextView _exid;
	private TextView _comment;
	private TextView _phone;
	private AgentInfoWidgetData _data;

	/**
	 * Joins label and value: "Phone" and "123" give "Phone : 123".
	 */
	private static final String FIELD_DELIMITER = " : ";

	public AgentInfoWidget(Context context, String group)
	{
		super(context, group);
		_data = new AgentInfoWidgetData(getId(), getType());
	}

	@Override
	public int getId()
	{
		return 1;
	}

	@Override
	public String getDescription()
	{
		return null;
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}

	@Override
	public IInitable getData()
	{
		return _data;
	}

	@Override
	public int getColumns()
	{
		return 2;
	}

    @Override
    public String getTitle()
    {
        return getString(R.string.agent_view_info);
    }

    @Override
	protected View createCardContentView()
	{
		View content = LayoutInflater.from(getContext()).inflate(R.layout.widget_agent_info, null);
		_name = (TextView) content.findViewById(R.id.name);
		_exid = (TextView) content.findViewById(R.id.exid);
		_comment = (TextView) content.findViewById(R.id.comment);
		_phone = (TextView) content.findViewById(R.id.phone);
		return content;
	}

    @Override
    protected View createCardHeaderView()
    {
        // Returns null in place of the base class's title header.
        return null;
    }

    @Override
	protected void updateCardView()
	{
		if (_data.isEmpty())
		{
			showEmptyView(R.string.no_data);
		}
		else
		{
			hideEmptyView();

			// The name alone is shown without a label.
			setTextOrHide(_name, _data.getName());
			setTextOrHide(_exid, _data.getExID(), R.string.exid);
			setTextOrHide(_comment, _data.getComment(), R.string.Comment);
			setTextOrHide(_phone, _data.getPhone(), R.string.phone);
		}
	}

	/**
	 * The label and delimiter are coloured pale black and the rest black; for "Phone", the first 8
	 * characters are pale.
	 */
	private Spannable dimKey(String key, String value)
	{
        key += FIELD_DELIMITER;
		int keyColor = getColor(R.color.black_pale);
		int valueColor = getColor(R.color.black);
		Spannable s = new SpannableString(key + value);
		s.setSpan(new ForegroundColorSpan(keyColor), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ForegroundColorSpan(valueColor), key.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	private void setTextOrHide(TextView view, String text)
	{
		// The cast selects the String overload, which means no label is shown.
		setTextOrHide(view, text, (String) null);
	}

	private void setTextOrHide(TextView view, String text, int textRes)
	{
		setTextOrHide(view, text, getString(textRes));
	}

	private void setTextOrHide(TextView view, String text, String textKey)
	{
		// Text counts as empty when it is null or only whitespace, and the view is then removed
		// from layout.
		if (text == null || text.trim().length() == 0)
		{
			view.setVisibility(View.GONE);
		}
		else
		{
			view.setVisibility(View.VISIBLE);
			// A null or blank label shows the plain value.
			if (textKey == null || textKey.trim().length() == 0)
			{
				view.setText(text);
			}
			else
			{
				view.setText(dimKey(textKey, text));
			}
		}
	}
}
