/*
 * Shows promo actions as rows with a title and an optional presentation button. The data source
 * must be an ActionsDataController, which supplies the items and, for each position, the path that
 * a button click hands back to it.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.ui.data.ActionsDataController;
import ru.pelraro.android.optimum.ui.states.IDataSource;

public class PromoActionsListAdapter extends ItemListAdapter
{
	ActionsDataController adc;
	Context ctx;
	
	private class ViewHolder
	{
		TextView title;
		ImageButton butPresentation;
	};
	
	public PromoActionsListAdapter(Context context, IDataSource datasource) 
	{
		super(context, datasource);
		adc = (ActionsDataController)datasource;
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView,	ViewGroup parent) 
	{
		View view = convertView; 
		if ( view == null )
		{
			view = getLayoutInflater().inflate(R.layout.promo_action_row, null);
		}
		// Checks the tag rather than convertView, so a recycled view without a holder also gets
		// one built.
		ViewHolder tag = (ViewHolder)view.getTag();		
		if ( tag == null )
		{
			tag = new ViewHolder();
			tag.title = (TextView) view.findViewById(R.id.title);
			tag.butPresentation = (ImageButton) view.findViewById(R.id.presentation);
			view.setTag(tag);
		}
		
		// Keeps the button unfocusable so the list row itself still receives item clicks.
		tag.butPresentation.setFocusable(false);
		PropertiesItem item = (PropertiesItem) getItem(position);
		
		tag.title.setText(item.getValue());
		final String path = adc.getPresentationPath(position);
		// A null path hides the button. Otherwise a new listener captures this row's path and
		// replaces any listener set when the view showed another position.
		if ( path == null )
			tag.butPresentation.setVisibility(View.GONE);
		else
		{	
			tag.butPresentation.setVisibility(View.VISIBLE);
			tag.butPresentation.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					adc.gotoPresentation(path);
				}
			});
		}

		return view;
	} 
}
