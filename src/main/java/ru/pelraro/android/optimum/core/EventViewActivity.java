/*
 * Shows one event as three pages (properties, comments, files) on the pager base, after making
 * sure the EventManager holds the event named by the "KEY_BUNDLE" extra. Save and cancel go to the
 * properties page. Unsaved data is detected from the manager's event, so changes made on any page
 * count. Results from the file explorer and the camera go to the files page. Filtering and search
 * are switched off for every page.
 */
package ru.pelraro.android.optimum.core;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.EventAttachmentsFragment;
import ru.pelraro.android.optimum.core.fragments.EventCommentsFragment;
import ru.pelraro.android.optimum.core.fragments.EventStatusesFragment;
import ru.pelraro.android.optimum.core.fragments.EventViewFragment;
import ru.pelraro.android.optimum.core.states.EventManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;

/**
 * One event (cdc.intent.action.EVENT_VIEW; extras "KEY_BUNDLE" naming the event to open, to copy
 * from a sample or to create, and "KEY_SUBTITLE"). The pages share the event held by the
 * {@link EventManager}: its properties (the status among them), its comments (the history, status
 * changes included) and its files. The program's database keeps an event's status in DS_Events and
 * its history in DS_Events_History; it has no tables of per-responsible statuses
 * (DS_EventsAssignments, DS_EventsActions) that {@link EventStatusesFragment} reads, so that page is
 * not shown (its loading failure would close the screen).
 */
public class EventViewActivity extends BasePagerActivity {

	/**
	 * Page positions used by createFragment and getFragmentTitle. Any position other than the
	 * comments and files ones falls through to the properties page.
	 */
	protected static final int PAGE_EVENT = 0;
	protected static final int PAGE_COMMENTS = 1;
	protected static final int PAGE_FILES = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages read the event from the manager, so it is made before they are.
		Bundle args = getIntent().getBundleExtra("KEY_BUNDLE");
		// The event is created only when the bundle exists, is not marked for creation by a
		// script, and EventManager.isCreated reports it as not yet made.
		if (args != null && !args.containsKey("KEY_CREATE_IN_SCRIPT") && !EventManager.isCreated(args)) {
			EventManager.create(args);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getName() {
		return Services.getTabsManager().getTabTitle(TabType.Events);
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();
		ActionBar actionBar = getSupportActionBar();
		String subtitle = getIntent().getStringExtra("KEY_SUBTITLE");
		if (actionBar != null && subtitle != null) {
			actionBar.setSubtitle(subtitle);
		}
	}

	/**
	 * The page with the event's properties.
	 */
	protected Fragment createFragment(Bundle arguments) {
		return EventViewFragment.getInstance(arguments);
	}

	@Override
	public Fragment createFragment(Bundle args, int position) {
		switch (position) {
		case PAGE_COMMENTS:
			return EventCommentsFragment.getInstance(args);
		case PAGE_FILES:
			return EventAttachmentsFragment.getInstance(args);
		default:
			return createFragment(args);
		}
	}

	@Override
	public int getFragmentCount() {
		// Three pages. Raising this needs matching cases in createFragment and getFragmentTitle,
		// because an unmatched position gets the properties page and its title again.
		return 3;
	}

	@Override
	public String getFragmentTitle(int position) {
		switch (position) {
		case PAGE_COMMENTS:
			return getString(R.string.event_history_comment);
		case PAGE_FILES:
			return getString(R.string.event_files);
		default:
			return getName();
		}
	}

	/**
	 * The file explorer (REQUEST_PATH, "SELECTED_PATH") and the camera (REQUEST_CAMERA, the photo's
	 * name in "KEY_BUNDLE") started by the files and comments pages answer here: the file is added
	 * to the event, and the files page shows it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No request or result code is checked here. Every result reaches addChosenFile with its
		// codes and the files page.
		EventAttachmentsFragment.addChosenFile(this, getFragment(PAGE_FILES), requestCode, resultCode, data);
	}

	private EventViewFragment getEventFragment() {
		Fragment f = getFragment(PAGE_EVENT);
		// Null when the page at PAGE_EVENT is missing or of another type. In that case saveData
		// and cancelData both report true.
		return f instanceof EventViewFragment ? (EventViewFragment) f : null;
	}

	@Override
	protected boolean isSaveButtonVisible() {
		return true;
	}

	@Override
	protected boolean isDataChanged() {
		EventManager manager = Services.getEventManager();
		// The change flag comes from the shared event rather than from a page, so no change is
		// reported when the manager or its event is absent.
		return manager != null && manager.getEvent() != null && manager.getEvent().isChanged();
	}

	@Override
	protected boolean saveData() {
		EventViewFragment fragment = getEventFragment();
		return fragment == null || fragment.save();
	}

	@Override
	protected boolean cancelData() {
		EventViewFragment fragment = getEventFragment();
		return fragment == null || fragment.cancel();
	}

	@Override
	protected CompositeFilter createFilter(int item) {
		// No page has a filter or search, and the notify callbacks below are left empty to match.
		return null;
	}

	@Override
	protected boolean isSearchEnableFor(int i) {
		return false;
	}

	@Override
	protected void notifyFilterChanged(int item, Bundle filter) {
	}

	@Override
	protected void notifySearchChanged(int item, String text) {
	}

	@Override
	protected void notifySearchById(int item, int id) {
	}
}
