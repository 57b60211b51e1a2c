/*
 * Promotion variant of the attachments list whose only addition to the base behavior is turning on
 * the options menu.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

public class PromotionAttachmentsFragment extends AttachmentsListFragment {
	
	public static Fragment getInstance(Bundle bundle) {
		PromotionAttachmentsFragment pdf = new PromotionAttachmentsFragment();
		pdf.setArguments(bundle);
		return pdf;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The menu flag is set before the base class's activity-created setup runs.
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
    }
}
