package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.supervisor.SVTargetsListActivity;

/** Targets: the server sends none, so the list shows the program's empty view. */
public class TargetsScreensTest extends RegisteredScreensTest {

    @Test
    public void targetsWithNoDataShowTheEmptyView() throws Exception {
        SVTargetsListActivity list = openFromDrawer(R.id.nav_targets, "cdc.intent.action.TARGETS_LIST", SVTargetsListActivity.class);
        String empty = list.getString(R.string.empty_report);
        waitFor("empty view shown", () -> {
            TextView view = list.getWindow().getDecorView().findViewById(R.id.emptyView);
            return view != null && view.getVisibility() == View.VISIBLE && empty.contentEquals(view.getText());
        });
        TextView view = list.getWindow().getDecorView().findViewById(R.id.emptyView);
        assertEquals(empty, view.getText().toString());
        assertNotFinishing(list);
    }
}
