package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.supervisor.AgentsListActivity;
import ru.pelraro.android.optimum.supervisor.AuditCommonActivity;
import ru.pelraro.android.optimum.supervisor.ScheduleListActivity;
import ru.pelraro.android.optimum.supervisor.SupervisorReportsListActivity;

/** The supervisor entries of the drawer: the team, its schedule, the audit and the supervisor reports. */
public class SupervisorScreensTest extends RegisteredScreensTest {

    @Test
    public void agentsListShowsTheTeam() throws Exception {
        AgentsListActivity list = openFromDrawer(R.id.nav_sv_agents, null, AgentsListActivity.class);
        View anna = waitForRow(list, "Anna");
        assertTrue(holds(anna, "+10000000001"));
        waitForRow(list, "Boris");
        assertTrue("the supervisor is not one of her team", findRow(list.getWindow().getDecorView(), "+10000000003") == null);
        assertNotFinishing(list);
    }

    @Test
    public void scheduleShowsTheTeam() throws Exception {
        ScheduleListActivity schedule = openFromDrawer(R.id.nav_sv_schedule, null, ScheduleListActivity.class);
        waitFor("team in the schedule", () -> holds(schedule.getWindow().getDecorView(), "Boris"));
        assertNotFinishing(schedule);
    }

    @Test
    public void auditOpens() throws Exception {
        AuditCommonActivity audit = openFromDrawer(R.id.nav_sv_audit, null, AuditCommonActivity.class);
        assertNotFinishing(audit);
        // its filters: the day and the agent
        waitForRow(audit, audit.getString(R.string.dlg_date));
        waitForRow(audit, audit.getString(R.string.single_agent_filter_caption));
    }

    @Test
    public void supervisorReportsListed() throws Exception {
        SupervisorReportsListActivity list = openFromDrawer(R.id.nav_sv_reports, null, SupervisorReportsListActivity.class);
        waitForRow(list, "Report routes control title");
        assertNotFinishing(list);
    }
}
