/*
 * Keeps an on/off state and shows it as the icon of an optional menu item; setView applies the
 * current state, so the view and the state may be set in either order.
 */
package ru.pelraro.android.optimum.core.marking.other;

import android.view.MenuItem;

import ru.pelraro.android.optimum.core.R;

public class LampMenuItem {
	private static int ENABLED_RESID;
	private static int DISABLED_RESID;
	
	static {
		ENABLED_RESID = R.drawable.status_received;
		DISABLED_RESID = R.drawable.status_accepted;
	}
	
	private boolean enabled = false;
	private MenuItem view = null;
	
	public void setView(MenuItem view) {
		this.view = view;
		
		if(this.view != null) {
			this.view.setIcon(enabled ? ENABLED_RESID : DISABLED_RESID);
		}
	}
	
	public void setEnabled(boolean lighted) {
		this.enabled = lighted;
		
		if(view != null) {
			view.setIcon(enabled ? ENABLED_RESID : DISABLED_RESID);
		}
	}
}
