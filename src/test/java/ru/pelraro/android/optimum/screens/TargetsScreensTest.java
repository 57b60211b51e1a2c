/*
 * Checks the supervisor's targets screens against the test server's data, using the screen helpers
 * inherited from RegisteredScreensTest. One test reads the targets list's rows and opens a target
 * from its row. The other enters an order through the product's number pad, saves it as accepted,
 * and then opens the targets list from the drawer to see the target recalculated on the device.
 * Each test starts from the drawer, so it relies on the registered state the base class prepares.
 */
package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.TargetViewActivity;
import ru.pelraro.android.optimum.supervisor.SVDocumentViewActivity;
import ru.pelraro.android.optimum.supervisor.SVTargetsListActivity;

/** Targets: the list shows the server's targets with their type, plan and result, and a target opens. */
public class TargetsScreensTest extends RegisteredScreensTest {

    @Test
    public void targetsOfTheServerAreListedAndOneOpens() throws Exception {
        // openFromDrawer picks the drawer entry and opens the screen that the given action starts,
        // here the targets list.
        SVTargetsListActivity list = openFromDrawer(R.id.nav_targets, "cdc.intent.action.TARGETS_LIST", SVTargetsListActivity.class);
        View juice = waitForRow(list, "Juice sales of the month");
        // The row must show the name of the target's type, not the raw value of the attribute
        // behind it.
        assertTrue("type of the target (attribute 951)", holds(juice, "Sum of products"));
        View visits = waitForRow(list, "Successful visits of the month");
        assertTrue(holds(visits, "Successful visits"));
        // The expected line is built from the app's own format strings, with the planned-value
        // string nested inside target_values, so the test follows the resources' wording rather
        // than a fixed text.
        String planAndResult = list.getString(R.string.target_values, list.getString(R.string.target_planned_value, "20"), "12");
        // The regex checks that the formats keep both numbers, 20 before 12; without it, holds
        // could pass on a format that drops one of them.
        assertTrue("the row reads its plan and result: " + planAndResult,
                planAndResult.matches(".*20.*12.*") && holds(visits, planAndResult));

        // clickRow gives back the intent that the row's click started; a row that starts nothing
        // makes the assertion below fail.
        Intent intent = clickRow(list, juice);
        assertNotNull("a target row opens the target", intent);
        // The target screen is opened separately from the recorded intent, so it sees exactly the
        // extras the list put in.
        TargetViewActivity target = open(intent, TargetViewActivity.class);
        waitForRow(target, "Juice sales of the month");
        assertNotFinishing(target);
    }

    /**
     * Target 3003 sums Vera's sales of the brand Sunny Farm (a product attribute's value) to clients
     * of traditional trade (a client attribute's value), 300.00 when the server last calculated it.
     * An order for Alpha (traditional trade) of 3 Apple Juice (Sunny Farm), 269.70, saved as accepted:
     * the targets list recalculates the target on the device and shows it done at 569.70.
     */
    @Test
    public void orderOfTheBrandInTheChannelAddsToItsTarget() throws Exception {
        SVDocumentViewActivity order = newDocument(0);
        // The product row's edit button opens a number pad dialog; the looper is idled so the
        // dialog exists before the latest dialog is read.
        waitForRow(order, "Apple Juice").findViewById(R.id.productEditor).findViewById(R.id.edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Tapping 3 and then OK enters an amount of 3. Each key is tapped at its centre through
        // the pad's window, as a finger would.
        for (int id : new int[] {R.id.button_three, R.id.btn_ok}) {
            View key = pad.findViewById(id);
            MapScreensTest.tap(pad, key, new Point(key.getWidth() / 2, key.getHeight() / 2));
        }
        // An amount of 3 at 89.90 gives 269.70, the line's sum.
        assertTrue(holds(waitForRow(order, "Apple Juice"), "269.70"));
        // Menu.FIRST + 700 is the save item; the Yes answer to its question saves the order as
        // accepted.
        tapMiddle(order, order.findViewById(Menu.FIRST + 700));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), order.getString(R.string.btn_yes));
        // The order screen finishes only after the save completes, so the targets list below reads
        // the saved order.
        waitFor("order saved", order::isFinishing);

        SVTargetsListActivity list = openFromDrawer(R.id.nav_targets, "cdc.intent.action.TARGETS_LIST", SVTargetsListActivity.class);
        View target = waitForRow(list, "Sunny Farm in traditional trade");
        // texts gathers every text of the row, and the whole gathered text doubles as the failure
        // message.
        StringBuilder shown = new StringBuilder();
        texts(target, shown);
        // 300.00 from the server plus the order's 269.70 gives 569.70; the plan 1 000.00 is
        // written with its digit grouping space.
        assertTrue(shown.toString(), shown.toString().contains(list.getString(R.string.target_values,
                list.getString(R.string.target_planned_value, "1 000.00"), "569.70")));
    }
}
