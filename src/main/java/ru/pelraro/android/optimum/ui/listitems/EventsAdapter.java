/*
 * Binds Event objects to rows inflated from the events_row layout, showing the subject, the
 * client's short name, the importance and the start date. Each new row gets a Holder with its four
 * text views, stored as the view's tag. A recycled row therefore skips the lookups and is only
 * re-filled.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.ui.states.IDataSource;

/**
 * Адаптер событий в списке 
 *
 */
public class EventsAdapter extends ItemListAdapter {

	/**
	 * Caches the four text views of one row, so findViewById runs once per inflated row.
	 */
	private class Holder {
		private TextView _subject = null;
		private TextView _client = null;
		private TextView _priority = null;
		private TextView _date = null;
		/**
		 * @return the _subject
		 */
		public TextView getSubject() {
			return _subject;
		}
		/**
		 * @param subject the _subject to set
		 */
		public void setSubject(TextView subject) {
			this._subject = subject;
		}
		/**
		 * @return the _client
		 */
		public TextView getClient() {
			return _client;
		}
		/**
		 * @param client the _client to set
		 */
		public void setClient(TextView client) {
			this._client = client;
		}
		/**
		 * @return the _priority
		 */
		public TextView getPriority() {
			return _priority;
		}
		/**
		 * @param priority the _priority to set
		 */
		public void setPriority(TextView priority) {
			this._priority = priority;
		}
		/**
		 * @return the _date
		 */
		public TextView getDate() {
			return _date;
		}
		/**
		 * @param date the _date to set
		 */
		public void setDate(TextView date) {
			this._date = date;
		}
	}
	
	public EventsAdapter(Context context, IDataSource datasource) {
		super(context, datasource);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder; 
		
		// With no view to reuse, the row is inflated and its holder is built; otherwise the holder
		// stored in the tag is reused.
		if (convertView == null) {
		
			convertView = getLayoutInflater().inflate(R.layout.events_row, null);
			
			holder = new Holder();
			
			TextView subject = (TextView)convertView.findViewById(R.id.subject);
			holder.setSubject(subject);
			
			TextView client = (TextView)convertView.findViewById(R.id.client);
			holder.setClient(client);
			
			TextView date = (TextView)convertView.findViewById(R.id.date);
			holder.setDate(date);
			
			TextView priority = (TextView)convertView.findViewById(R.id.priority);
			holder.setPriority(priority);
			
			convertView.setTag(holder);		
            
		} else {
			holder = (Holder)convertView.getTag();
		}
		
		Event item = ((Event) getItem(position));
		
		// Only a non-null item updates the row's text.
		if (item != null) {
			holder.getSubject().setText(item.getSubject());
			
			Person client = item.getClient(); 
			// With no client or no start date, the text is cleared.
			if (client != null) {				
				holder.getClient().setText(client.getShortName());
			} else {
				holder.getClient().setText("");
			}
			
			Event.Importance importance = item.getImportance();
			// Importance is shown as its enum constant name, or as an empty string when absent.
			String strImportance = importance != null ? importance.name() : "";
			holder.getPriority().setText(strImportance);
			
			Date startDate = item.getStartDate();
			if (startDate != null) {
			    // A present start date is formatted by ToString.dateShortTime.
			    String strDate = ToString.dateShortTime(startDate);
			    holder.getDate().setText(strDate);
			} else {
			    holder.getDate().setText("");
			}
		}
		
		return convertView;
	}
	
}
