package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.TargetViewActivity;
import ru.pelraro.android.optimum.supervisor.SVTargetsListActivity;

/** Targets: the list shows the server's targets with their type, plan and result, and a target opens. */
public class TargetsScreensTest extends RegisteredScreensTest {

    @Test
    public void targetsOfTheServerAreListedAndOneOpens() throws Exception {
        SVTargetsListActivity list = openFromDrawer(R.id.nav_targets, "cdc.intent.action.TARGETS_LIST", SVTargetsListActivity.class);
        View juice = waitForRow(list, "Juice sales of the month");
        assertTrue("type of the target (attribute 951)", holds(juice, "Sum of products"));
        View visits = waitForRow(list, "Successful visits of the month");
        assertTrue(holds(visits, "Successful visits"));
        String planAndResult = list.getString(R.string.target_values, list.getString(R.string.target_planned_value, "20"), "12");
        assertTrue("the row reads its plan and result: " + planAndResult,
                planAndResult.matches(".*20.*12.*") && holds(visits, planAndResult));

        Intent intent = clickRow(list, juice);
        assertNotNull("a target row opens the target", intent);
        TargetViewActivity target = open(intent, TargetViewActivity.class);
        waitForRow(target, "Juice sales of the month");
        assertNotFinishing(target);
    }
}
