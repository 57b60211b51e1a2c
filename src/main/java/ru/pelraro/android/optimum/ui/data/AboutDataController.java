package ru.pelraro.android.optimum.ui.data;

import android.content.Context;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.states.IDataSource;

public class AboutDataController implements IDataSource {
	private ArrayList<PropertiesItem> _items;

	public AboutDataController(Context context) {
		buildItemList(context);
	}

	public String getAgentName() {
		Person agent = Persons.getAgent();
		return agent == null ? null : agent.name();
	}

    public int getItemCount() {
        return _items.size();
    }

    public Item getItem(int index) {
        return _items.get(index);
    }

	private void buildItemList(Context context) {
		_items = new ArrayList<PropertiesItem>();

		_items.add(new PropertiesItem(context.getString(R.string.about_copyright_value),
				context.getString(R.string.about_copyright)));
		
		_items.add(new PropertiesItem(OptimumApplication.app().getVersionInfo().toString(),
				context.getString(R.string.about_optimum_version)));
		
		// getAgentName returns null when Persons has no agent, and that null is what selects the
		// "not registered" text below.
		String agentName = getAgentName();
		if (agentName == null) {
			agentName = context.getString(R.string.about_registered_agent_noreg);
		}
		_items.add(new PropertiesItem(agentName, 
				context.getString(R.string.about_registered_agent)));
	}
	
	/**
	 * Row ids are just list positions, which is enough for this list because it never changes
	 * after construction.
	 */
	@Override
	public int getItemId(int position) {
		return position;
	}
}
