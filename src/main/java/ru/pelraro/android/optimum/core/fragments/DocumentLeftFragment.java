/*
 * Shows the side panel of a document screen as an expandable list with up to three groups: script
 * steps, session documents and sale actions, all read from a DocumentLeftData that the inherited
 * loader fills. onActivityCreated creates the data and adapter only once, because the instance is
 * retained, and starts loading. onLoadFinished then rebuilds the groups, subscribes the adapter to
 * sale-action changes and expands the first group. Child and group-icon clicks are forwarded to a
 * hosting DocumentViewActivity, except action children, which open ActionInfoActivity for a result
 * that becomes a createSaleAction call. The adapter is unsubscribed in onDestroyView and
 * resubscribed when the view is rebuilt.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.ActionInfoActivity;
import ru.pelraro.android.optimum.core.DocumentViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.DocumentLeftData;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.SaleActionsManager.ActionCompleteness;

public class DocumentLeftFragment extends ProgressFragment {

	public static final String	TAG				= "ru.pelraro.android.optimum.core.fragments.DocumentLeftFragment";

	/**
	 * Request code that ties startActivityForResult in the actions click to the check in
	 * onActivityResult.
	 */
	private static final int	ACTION_REQUEST	= 100;

	/**
	 * The given arguments are later passed unchanged to initLoader and startLoader.
	 */
	public static DocumentLeftFragment getInstance(Bundle args) {
		DocumentLeftFragment fragment = new DocumentLeftFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Declaration order also fixes the order groups are added in updateData and the child view
	 * type given by ordinal().
	 */
	public enum Group {
		SCRIPT, SESSION, ACTIONS
	}	
	
	/**
	 * Kept from onCreateView so the adapter can inflate rows; replaced each time the view is
	 * recreated.
	 */
	private LayoutInflater				_inflater;
	private ExpandableListView			_list;
	private ExpandableListViewAdapter	_adapter;
	/**
	 * Null until the first onActivityCreated; with the retained instance it survives recreation,
	 * which is how onActivityCreated tells a first start from a rebuilt view.
	 */
	private DocumentLeftData			_data;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_inflater = inflater;

		// The base view is the container returned to the system, and the layout set by
		// setContentView sits inside it, so the list is looked up from that returned view.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_left_document);
		_list = (ExpandableListView) v.findViewById(R.id.list);
		// Returning true marks the click as handled; false lets the list apply its default
		// handling.
		_list.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				FragmentActivity a = getActivity();
				// Positions are mapped through the adapter's current group list, because a group
				// that is unavailable is absent and shifts the positions of the groups after it.
				switch (_adapter.getGroup(groupPosition)) {
					case ACTIONS: {
						ActionCompleteness obj = (ActionCompleteness) _adapter
								.getChild(groupPosition, childPosition);
						
						// The bundle carries fixed dictionary and attribute values, the rule id
						// and the current document's client id; the rule id is read back as key_id
						// from the result in onActivityResult.
						Bundle args = new Bundle();
						int[] attributes = { 1977 };
						args.putInt("key_dictid", 17);
						args.putInt("key_id", obj.getRule().id());
						args.putIntArray("key_attributes", attributes);
						args.putInt("key_client_id", _data.getCurrentDocument().getClient().id());
						
						Intent intent = new Intent(getActivity(), ActionInfoActivity.class);
						intent.putExtra("KEY_BUNDLE", args);
						intent.putExtra("KEY_TITLE", getString(R.string.action_info_fragment_title));
						intent.putExtra("KEY_SUBTITLE", obj.getRule().name());	
						
						// Started from the fragment, not the activity, so the result is delivered
						// to this fragment's onActivityResult.
						startActivityForResult(intent, ACTION_REQUEST);
						return true;
					}
					// A disabled step only shows a toast but still counts as handled; an enabled
					// step opens by its child position only under DocumentViewActivity, otherwise
					// the break leads to returning false.
					case SCRIPT:
						//open script step
						if (!_data.isDocumentEnabled(childPosition)) {
							Toaster.showShortToast(getActivity(), R.string.script_step_disabled);
							return true;
						}
						if (a instanceof DocumentViewActivity) {
							((DocumentViewActivity)a).openScriptStep(childPosition);
							return true;
						}
						break;
					// The child position is passed as the document index within the session.
					case SESSION:
						//open session document
						if (a instanceof DocumentViewActivity) {
							((DocumentViewActivity)a).openDocumentInScript(childPosition);
							return true;
						}
				}
				return false;
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining keeps _data and _adapter across activity recreation; initLoader runs every
		// time, while startLoader runs only when there is no data yet.
		setRetainInstance(true);
		initLoader(getArguments());
		if (_data == null) {
			_data = new DocumentLeftData();
			_adapter = new ExpandableListViewAdapter();
			startLoader(getArguments());
		} else {
			// On a rebuilt view the data is already loaded, so only the subscription dropped in
			// onDestroyView is restored.
			_adapter.subscribeActionChanges();
		}
		// The adapter, new or retained, is attached to the list view just created in onCreateView.
		_list.setAdapter(_adapter);
	}
	
	@Override
	public void onDestroyView() {
		// Unsubscribing here stops the manager from calling back into the adapter while no list
		// view exists.
		_adapter.unsubscribeActionChanges();
		super.onDestroyView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTION_REQUEST && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			}
			Bundle b = data.getBundleExtra("KEY_BUNDLE");
			// Falls back to -1 when the returned bundle has no key_id, and that value is passed on
			// as is.
			int rule_id = b.getInt("key_id", -1);
			FragmentActivity a = getActivity();
			if (a instanceof DocumentViewActivity) {
				((DocumentViewActivity) a).createSaleAction(rule_id);
			}
		}
	}

	@Override
	public void onLoadFinished() {
		// The groups are rebuilt only after loading, since the availability flags come from the
		// loaded data.
		_adapter.updateData();
		_adapter.subscribeActionChanges();
		// Expands whichever group comes first, e.g. SESSION when no script is available, and only
		// if the list is not empty.
		if (_list.getCount() > 0) {
			_list.expandGroup(0);			
		}
	}

	@Override
	protected InitableImpl getInitableData() {
		// Hands the loader the same object the adapter reads from, so a finished load is visible
		// to updateData.
		return _data;
	}
	
	
	private void clickScriptControl() {
		FragmentActivity a = getActivity();
		if (a instanceof DocumentViewActivity) {
			((DocumentViewActivity)a).openScriptControl();
		}		
	}
	
	private void clickSessionAdd() {
		FragmentActivity a = getActivity();
		if (a instanceof DocumentViewActivity) {
			((DocumentViewActivity)a).addNewDocumentInSession();
		}
	}

	private void clickSessionDelete(int childPosition) {
		FragmentActivity a = getActivity();
		if (a instanceof DocumentViewActivity) {
			((DocumentViewActivity)a).deleteDocumentInSession(childPosition);
		}
		// Re-reads the groups after the delete request so the session group reflects the new
		// document count.
		_adapter.updateData();
	}
	
	
	/**
	 * Groups are a filtered list of Group values, children are read straight from _data by
	 * position, and as a SaleActionsManager listener it refreshes itself when sale actions change.
	 */
	class ExpandableListViewAdapter extends BaseExpandableListAdapter implements SaleActionsManager.Listener {

		private ArrayList<Group> _groups;
		
		ExpandableListViewAdapter() {
			_groups = new ArrayList<Group>();
		}

		/**
		 * Always rebuilds in SCRIPT, SESSION, ACTIONS order, skipping unavailable ones: with no
		 * script but sessions and actions available, group 0 is SESSION and group 1 is ACTIONS.
		 */
		public void updateData() {
			_groups.clear();
			if (_data.isScriptAvailable()) {
				_groups.add(Group.SCRIPT);
			}
			if (_data.isSessionAvailable()) {
				_groups.add(Group.SESSION);
			}
			if (_data.isActionsAvailable()) {
				_groups.add(Group.ACTIONS);
			}
			notifyDataSetChanged();
		}
		
		// ------------------------------------------------------------------
		// ExpandableListAdapter

		@Override
		public int getGroupCount() {
			return _groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			switch (getGroup(groupPosition)) {
				case SCRIPT:
					return _data.getScriptCount();
				case SESSION:
					return _data.getSessionCount();
				case ACTIONS:
					return _data.getActionsList().size();
				default:
					return 0;
			}
		}

		@Override
		public Group getGroup(int groupPosition) {
			return _groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			switch (getGroup(groupPosition)) {
				case SCRIPT:
					// The script item type picks the label: Event items are wrapped in the event
					// prefix string, Empty items show blank text, and all other types show the
					// plain name.
					switch (_data.getScriptItemType(childPosition)) {
						case Event:
							return getString(R.string.event_list_prefix, _data.getScriptItemName(childPosition));
						case Normal:
							return _data.getScriptItemName(childPosition);
						case Empty:
							return "";
						default:
							return _data.getScriptItemName(childPosition);
					}
				case SESSION:
					return _data.getSessionItemName(childPosition);
				case ACTIONS:
					// Returns the ActionCompleteness object itself, not text, and both the click
					// handler and getChildView cast it back.
					return _data.getActionsList().get(childPosition);
				default:
					return 0;
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public int getChildTypeCount() {
			// One view type per group, matching getChildType, so a recycled child row is reused
			// only for its own group's layout, since each group inflates a different one.
			return Group.values().length;
		}
		
		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return getGroup(groupPosition).ordinal();
		}
		
		
		// ------------------------------------------------------------------
		// Views

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			// A recycled view may still hold a listener and visibility from another group; each
			// group resets the icon state it relies on.
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.item_left_group, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			switch (getGroup(groupPosition)) {
				case SESSION: {
					title.setText(R.string.document_session);
					// The add icon appears only while the data allows adding a document to the
					// session; otherwise it is hidden.
					if (_data.isAddToSessionAvailable()) {
						icon.setBackgroundResource(R.drawable.ic_session_add);
						icon.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								DocumentLeftFragment.this.clickSessionAdd();
							}
						});
						icon.setVisibility(View.VISIBLE);
					} else {
						icon.setVisibility(View.GONE);
					}
					break;
				}
				case SCRIPT: {
					title.setText(R.string.script_title);
					icon.setBackgroundResource(R.drawable.ic_exit_script);
					icon.setVisibility(View.VISIBLE);
					icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							DocumentLeftFragment.this.clickScriptControl();
						}
					});
					break;
				}
				case ACTIONS: {
					title.setText(R.string.promo_actions_activity_header);
					icon.setOnClickListener(null);
					icon.setVisibility(View.GONE);
					break;
				}
			}

			return convertView;
		}

		@SuppressLint({ "InflateParams", "CutPasteId" })
		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent) {
			switch (getGroup(groupPosition)) {
				case SCRIPT: {
					String name = (String)getChild(groupPosition, childPosition);

					if (convertView == null) {
						convertView = _inflater.inflate(R.layout.item_script_list, null);
					}
					TextView title = (TextView) convertView.findViewById(R.id.title);
					ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

					title.setText(name);
					
					// Each flag is read again on every bind, so a recycled row shows the state of
					// its current position.
					boolean done = _data.isDocumentComplete(childPosition);
					boolean required = _data.isDocumentRequired(childPosition);
					boolean current = _data.isDocumentCurrent(childPosition);
					boolean isEnabled = _data.isDocumentEnabled(childPosition);
					
					// Resource 0 clears the background, so a recycled row loses a checkmark left
					// from a completed step.
					icon.setBackgroundResource(done ? R.drawable.ic_action_ok : 0);
					title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
					// The asterisk is appended after setText, so a required step named "Step"
					// reads "Step*".
					title.append(required ? "*" : "");
					
					int color = isEnabled ? R.color.black : R.color.black_pale;
					title.setTextColor(getResources().getColor(color));
					
					break;
				}
				case SESSION: {
					String name = (String) getChild(groupPosition, childPosition);

					if (convertView == null) {
						convertView = _inflater.inflate(R.layout.item_session_list, null);
					}
					TextView title = (TextView) convertView.findViewById(R.id.num);
					ImageView icon = (ImageView) convertView.findViewById(R.id.delete);

					title.setText(name);
					boolean current = _data.isDocumentCurrentInSession(childPosition);
					title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);

					if (_data.canDeleteDocumentInSession(childPosition)) {
						icon.setVisibility(View.VISIBLE);
						// The listener captures this bind's childPosition and is set again on
						// every bind, so a recycled row deletes the document it currently shows.
						icon.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								DocumentLeftFragment.this.clickSessionDelete(childPosition);
							}
						});
					} else {
						icon.setVisibility(View.GONE);
					}
					break;
				}
				case ACTIONS: {
					ActionCompleteness obj = (ActionCompleteness) getChild(groupPosition, childPosition);

					if (convertView == null) {
						convertView = _inflater.inflate(R.layout.item_actions_list, null);
					}
					TextView t = (TextView) convertView.findViewById(R.id.title);
					TextView c = (TextView) convertView.findViewById(R.id.completness);
					t.setText(obj.getRule().name());
					// Completeness is scaled by 100 before formatting, e.g. 0.45 is shown as the
					// amount 45.
					String res = ToString.amount(obj.getCompleteness() * 100.0);
					c.setText(getString(R.string.sale_completness, res));
					break;
				}
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// The current script step and the current session document report as not selectable,
			// so they are not offered as click targets.
			if (getGroup(groupPosition).equals(Group.SCRIPT)) {
				return !_data.isDocumentCurrent(childPosition);
			} else if (getGroup(groupPosition).equals(Group.SESSION)) {
				return !_data.isDocumentCurrentInSession(childPosition);
			} else {
				return true;
			}
		}

		// ------------------------------------------------------------------
		// SaleActionsManager.Listener

		@Override
		public void onSaleActionsChanged(boolean active) {
			// updateData is posted to the UI thread because it changes the group list and notifies
			// the attached list view.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ExpandableListViewAdapter.this.updateData();
				}
			});
		}

		private void subscribeActionChanges() {
			// Skipped when there is no session manager, so the adapter then simply gets no action
			// updates.
			SaleActionsManager manager = getSaleActionsManager();
			if (manager != null) {
				manager.addListener(this);
			}
		}

		private void unsubscribeActionChanges() {
			SaleActionsManager manager = getSaleActionsManager();
			if (manager != null) {
				manager.removeListener(this);
			}
		}
	}


	@Nullable
	public SaleActionsManager getSaleActionsManager() {
		SessionManager service = Services.getSessionManager();
		// Returns null only when the session manager service is absent; otherwise it reads the
		// manager from the current session.
		return service != null ? service.getSession().getSaleActionsManager() : null;
	}
}
