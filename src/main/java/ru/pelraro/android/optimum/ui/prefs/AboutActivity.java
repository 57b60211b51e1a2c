/*
 * Shows the about screen as a two-row list whose rows come from an AboutDataController.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.os.Bundle;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.common.CommonListActivity;
import ru.pelraro.android.optimum.ui.data.AboutDataController;
import ru.pelraro.android.optimum.ui.listitems.TwoRowItemListAdapter;

public class AboutActivity extends CommonListActivity {

    /**
     * Kept as a field so the controller lives as long as the activity.
     */
    private AboutDataController dc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);
        createActivityCaption(getString(R.string.about_activity_header), 0, 0);

        dc = new AboutDataController(this);
        setListAdapter(new TwoRowItemListAdapter(this, dc));
    }
}
