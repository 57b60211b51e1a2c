/*
 * Promotion variant of the documents list. It supplies PromotionDocumentsData as the list's data
 * and turns off the base header info string and options menu by overriding those hooks with empty
 * bodies.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import ru.pelraro.android.optimum.core.data.DocumentsListData;
import ru.pelraro.android.optimum.core.data.PromotionDocumentsData;

public class PromotionDocumentsFragment extends DocumentsListFragment {
    public static ProgressFragment getInstance(Bundle bundle) {
		PromotionDocumentsFragment pdf = new PromotionDocumentsFragment();
		pdf.setArguments(bundle);
        pdf.setHasOptionsMenu(true);
		return pdf;
	}


    @Override
    protected DocumentsListData createData() {
        return new PromotionDocumentsData();
    }

    @Override
    protected void updateInfoString() {
        // supress
    }

    @Override
    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
        // supress
    }

}
