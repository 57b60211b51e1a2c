package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

import ru.pelraro.android.optimum.RegistrationSteps;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.CameraPreviewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.ReportViewActivity;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttachmentsCollection;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.Schedule;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.supervisor.AgentViewActivity;
import ru.pelraro.android.optimum.supervisor.AgentsListActivity;
import ru.pelraro.android.optimum.supervisor.AuditCommonActivity;
import ru.pelraro.android.optimum.supervisor.SVDocumentViewActivity;
import ru.pelraro.android.optimum.supervisor.ScheduleListActivity;
import ru.pelraro.android.optimum.supervisor.ScheduleViewActivity;
import ru.pelraro.android.optimum.supervisor.SupervisorReportsListActivity;
import ru.pelraro.android.optimum.supervisor.data.ScheduleColorManager;
import ru.pelraro.android.optimum.supervisor.adapter.ScheduleViewItem;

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
        ImageButton next = schedule.findViewById(R.id.headerNext); // the next days, with its image and word
        assertTrue(next.isShown() && next.getHeight() > 0 && next.getDrawable() != null && "Next".contentEquals(next.getContentDescription()));
        assertNotFinishing(schedule);

        // each day's status of a row lies under its day of the header
        ViewGroup header = schedule.findViewById(R.id.header);
        ViewGroup rows = schedule.findViewById(android.R.id.list);
        ViewGroup days = rows.getChildAt(0).findViewById(R.id.schedule_days_container);
        assertEquals(header.getChildCount(), days.getChildCount());
        for (int i = 0; i < days.getChildCount(); i++) {
            Rect day = shownAt(header.getChildAt(i)), status = shownAt(days.getChildAt(i));
            assertTrue("day " + day + ", its status " + status, !status.isEmpty()
                    && day.left == status.left && day.right == status.right && day.bottom <= status.top);
        }

        // a finger drawn along the row paints each day it passes with the chosen status, a working day
        ScheduleViewItem agent = (ScheduleViewItem) days.getChildAt(0).getTag(R.id.SCHEDULE_VIEW_ITEM);
        Integer working = ScheduleColorManager.getDayColor(new Schedule.DayStatus(254001, ""));
        drag(days.getChildAt(0), days.getChildAt(days.getChildCount() - 1));
        for (int i = 0; i < days.getChildCount(); i++)
            assertEquals("day " + i, working, agent.getDayColors()[i]);

        // its filter's month, a finger's tap on the month's next sign, OK and Apply: the next month's schedule
        assertTrue(shadowOf(schedule).clickMenuItem(Menu.FIRST + 902));
        // the drawer slides out as frames are drawn, which nothing does here: a frame after its time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = schedule.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        clickRow(schedule, waitForRow(schedule, schedule.getString(R.string.schedule_month)));
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        tap(schedule, R.id.filter_btn_next_month);
        assertEquals(ToString.month(nextMonth.getTime()), ((TextView) schedule.findViewById(R.id.filter_txt_month)).getText().toString());
        tap(schedule, R.id.filter_btn_ok);
        tap(schedule, R.id.filter_btn_apply);
        TextView month = schedule.findViewById(R.id.infoString);
        waitFor("the next month's schedule", () -> ToString.monthYear(nextMonth.getTime()).equals(month.getText().toString()));
    }

    /** A finger's tap on the header's first day, "Days per row" and 2 in its menus: the header's three days become two. */
    @Test
    public void scheduleHeaderMenuSetsTheDaysPerRow() throws Exception {
        ScheduleListActivity schedule = openFromDrawer(R.id.nav_sv_schedule, null, ScheduleListActivity.class);
        waitFor("team in the schedule", () -> holds(schedule.getWindow().getDecorView(), "Boris"));
        ViewGroup header = schedule.findViewById(R.id.header);
        StringBuilder days = new StringBuilder();
        texts(header, days);
        assertEquals("[1][2][3]", days.toString());
        fingerTap(schedule.getWindow().getDecorView(), header.getChildAt(0));
        pickInPopupMenu(R.id.schedule_count_column, "2");
        days.setLength(0);
        texts(header, days);
        assertEquals("[1][2]", days.toString());
    }

    /** A finger's tap on the middle of the view of the screen. */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        MapScreensTest.tap(activity, view, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    @Test
    public void agentsMonthScheduleShowsTheServersDayStatus() throws Exception {
        ScheduleListActivity schedule = openFromDrawer(R.id.nav_sv_schedule, null, ScheduleListActivity.class);
        waitForRow(schedule, "Anna").findViewById(R.id.schedule_person).performClick();
        ScheduleViewActivity month = open(shadowOf(schedule).getNextStartedActivity(), ScheduleViewActivity.class);

        // the statuses (attribute 254) to set, and today's one of the server (a working day) on its cell
        Spinner statuses = month.findViewById(R.id.spinner_status);
        waitFor("statuses offered", () -> statuses.getAdapter() != null && statuses.getAdapter().getCount() == 2);
        assertEquals("Working day", statuses.getAdapter().getItem(0));
        int working = month.getResources().getColor(ScheduleColorManager.getDayColor(new Schedule.DayStatus(254001, "")));
        GridView days = RegistrationSteps.find(month.getWindow().getDecorView(), GridView.class);
        waitFor("today in the status' colour", () -> colourOfToday(days) == working);
        assertNotFinishing(month);
    }

    @Test
    public void auditOpens() throws Exception {
        AuditCommonActivity audit = openFromDrawer(R.id.nav_sv_audit, null, AuditCommonActivity.class);
        assertNotFinishing(audit);
        // its filters: the day and the agent
        waitForRow(audit, audit.getString(R.string.dlg_date));
        waitForRow(audit, audit.getString(R.string.single_agent_filter_caption));
    }

    /** The audit's day picker stays open when the screen is made again (a turn); the day picked there filters the new screen. */
    @Test
    public void auditDayPickerSurvivesRecreation() throws Exception {
        AuditCommonActivity audit = openFromDrawer(R.id.nav_sv_audit, null, AuditCommonActivity.class);
        ActivityController<AuditCommonActivity> screen = Robolectric.buildActivity(AuditCommonActivity.class, audit.getIntent()).setup();
        clickRow(screen.get(), waitForRow(screen.get(), screen.get().getString(R.string.dlg_date)));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        GridView days = RegistrationSteps.find(screen.get().findViewById(R.id.drawer_filter), GridView.class);
        int at = ToString.date((Date) days.getAdapter().getItem(0)).equals(ToString.date(new Date())) ? 1 : 0;
        days.performItemClick(days.getChildAt(at), at, at);
        screen.get().findViewById(R.id.drawer_filter).findViewById(R.id.filter_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holds(waitForRow(screen.get(), screen.get().getString(R.string.dlg_date)),
                ToString.date((Date) days.getAdapter().getItem(at))));
    }

    /** The schedule's month picker stays open when the screen is made again (a turn); the month picked there filters the new screen. */
    @Test
    public void scheduleMonthSurvivesRecreation() throws Exception {
        ScheduleListActivity list = openFromDrawer(R.id.nav_sv_schedule, null, ScheduleListActivity.class);
        ActivityController<ScheduleListActivity> screen = Robolectric.buildActivity(ScheduleListActivity.class, list.getIntent()).setup();
        assertTrue(shadowOf(screen.get()).clickMenuItem(Menu.FIRST + 902));
        clickRow(screen.get(), waitForRow(screen.get(), screen.get().getString(R.string.schedule_month)));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        screen.get().findViewById(R.id.filter_btn_next_month).performClick();
        screen.get().findViewById(R.id.filter_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holds(waitForRow(screen.get(), screen.get().getString(R.string.schedule_month)), ToString.monthYear(nextMonth.getTime())));
    }

    @Test
    public void supervisorReportsListed() throws Exception {
        SupervisorReportsListActivity list = openFromDrawer(R.id.nav_sv_reports, null, SupervisorReportsListActivity.class);
        waitForRow(list, list.getString(R.string.report_routes_control_title));
        assertNotFinishing(list);
    }

    @Test
    public void eventsCompletenessReportCountsTheTeamsEvents() throws Exception {
        SupervisorReportsListActivity list = openFromDrawer(R.id.nav_sv_reports, null, SupervisorReportsListActivity.class);
        Intent intent = clickRow(list, waitForRow(list, list.getString(R.string.report_events_completeness_title)));
        ReportViewActivity report = open(intent, ReportViewActivity.class);
        // its filter: the sort field has no value until one is chosen
        assertTrue(holds(waitForRow(report, report.getString(R.string.MENU_ITEM_SORT)), report.getString(R.string.not_set)));

        // the events of the team with no client: Anna has done one of two, Boris none of one
        String page = loadedPage(report.findViewById(R.id.reportWebView)).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
        assertTrue(page, page.contains(" Anna 2 1 50.00%"));
        assertTrue(page, page.contains(" Boris 1 0 0.00%"));
        assertNotFinishing(report);
    }

    @Test
    public void dashboardsListTodaysDocuments() throws Exception {
        // home: the day's documents; the supervisor's invoice of the day in her top products and clients
        assertTrue(holds(card(home, R.string.recent_docs_title), "V-50004"));
        assertTrue(holds(card(home, R.string.recent_docs_title), "A-50007"));
        assertTrue(holds(card(home, R.string.top_products_title), "Apple Juice"));
        assertTrue(holds(card(home, R.string.top_clients_title), "Alpha"));

        // an agent's dashboard: her invoice of the day first
        AgentsListActivity list = openFromDrawer(R.id.nav_sv_agents, null, AgentsListActivity.class);
        AgentViewActivity anna = open(clickRow(list, waitForRow(list, "Anna")), AgentViewActivity.class);
        waitFor("the agent's documents", () -> holds(card(anna, R.string.agent_view_documents), "A-50007"));
        assertNotFinishing(anna);
    }

    @Test
    public void teamCardCountsTheDaysDocuments() throws Exception {
        // Anna's invoice of the day, written at 12:20, in her profit of the day
        ViewGroup pages = card(home, R.string.team_visits_title).findViewById(R.id.viewPager);
        View[] anna = new View[1];
        waitFor("Anna's page", () -> {
            for (int i = 0; i < pages.getChildCount(); i++)
                if (holds(anna[0] = pages.getChildAt(i), "Anna"))
                    return true;
            return false;
        });
        assertEquals("89.9", ((TextView) anna[0].findViewById(R.id.profit)).getText().toString());
        Rect name = shownAt(anna[0].findViewById(R.id.name)), profit = shownAt(anna[0].findViewById(R.id.profit));
        assertTrue("name " + name + " and profit " + profit + " shown apart", !name.isEmpty() && !profit.isEmpty() && !Rect.intersects(name, profit));
    }

    /**
     * An agent's assessment takes photos of two kinds (attributes 823 and 825): the attachments
     * page's Start camera opens the preview, which starts the camera; the camera's photo shows in
     * it, the second kind is picked in its list and OK attaches the photo with that kind.
     */
    @Test
    public void assessmentPhotoOfTheSecondKindIsAttachedWithIt() throws Exception {
        grantScreensNeeds();
        // the manifest's provider Android starts with the process: the preview's image loader
        Robolectric.setupContentProvider(PicassoProvider.class, "ru.pelraro.android.optimum.com.squareup.picasso");
        AgentsListActivity list = openFromDrawer(R.id.nav_sv_agents, null, AgentsListActivity.class);
        waitForRow(list, "Anna").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        View types = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        fingerTap(types, findRow(types, "Agent assessment"));
        waitFor("the assessment opens", () -> shadowOf(list).peekNextStartedActivity() != null);
        SVDocumentViewActivity assessment = open(shadowOf(list).getNextStartedActivity(), SVDocumentViewActivity.class);
        TabLayout tabs = assessment.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (assessment.getString(R.string.doc_tab_attachment).contentEquals(tabs.getTabAt(i).getText()))
                fingerTap(assessment.getWindow().getDecorView(), tabs.getTabAt(i).view);
        assertTrue(shadowOf(assessment).clickMenuItem(R.id.start_camera));
        ShadowActivity.IntentForResult started = shadowOf(assessment).getNextStartedActivityForResult();
        CameraPreviewActivity preview = open(started.intent, CameraPreviewActivity.class);

        // the camera is a device: its answer is a photo (a test file) under the name the program's format gives
        ShadowActivity.IntentForResult camera = shadowOf(preview).getNextStartedActivityForResult();
        Bundle taken = camera.intent.getBundleExtra("KEY_BUNDLE");
        String photo = ((IAttachmentNameFormat) taken.getSerializable("attachment_name_formatter")).getName();
        new File(photo).getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo));
        taken.putString("Filename", photo);
        shadowOf(preview).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_BUNDLE", taken));
        ImageView image = preview.findViewById(R.id.image);
        waitFor("the photo shows", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the image loader hands its pictures over in batches
            return image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 2 * image.getDrawable().getIntrinsicHeight();
        });

        fingerTap(preview.getWindow().getDecorView(), preview.findViewById(R.id.spinner));
        View kinds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        fingerTap(kinds.getRootView(), findRow(kinds, "Uniform photo"));
        fingerTap(preview.getWindow().getDecorView(), preview.findViewById(R.id.btn_ok));
        assertTrue("OK closes the preview", preview.isFinishing());
        shadowOf(assessment).receiveResult(started.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        DocumentAttachmentsCollection attachments = ((BaseMerchandising) Services.getSessionManager().getSession().getCurrentDocument()).getAttachments();
        assertEquals(1, attachments.size());
        DocumentAttachment attached = attachments.iterator().next();
        assertEquals(825, attached.getAttrID());
        assertTrue(attached.getFileName(), photo.endsWith(attached.getFileName()));
    }

    /** A finger's tap on the middle of the view through the window, and the time its pressed state takes. */
    private static void fingerTap(View window, View view) {
        MapScreensTest.tap(window, view, new Point(view.getWidth() / 2, view.getHeight() / 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger pressed on the first view, moved through the second's middle and lifted, sent through the window. */
    private static void drag(View from, View to) {
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        float y = a[1] + from.getHeight() / 2f, x0 = a[0] + from.getWidth() / 2f, x1 = b[0] + to.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = from.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int step = 1; step <= 10; step++)
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 10, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The background colour of today's cell in the month grid, or 0. */
    private static int colourOfToday(GridView days) {
        days.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 1080, 4000);
        for (int i = 0; i < days.getChildCount(); i++) {
            View cell = days.getChildAt(i);
            if (DateUtils.isToday((Date) days.getItemAtPosition(days.getFirstVisiblePosition() + i)))
                return cell.getBackground() instanceof ColorDrawable ? ((ColorDrawable) cell.getBackground()).getColor() : 0;
        }
        return 0;
    }

    /** The dashboard card whose header shows the title (the card's whole layout), or null. */
    private static View card(Activity screen, int title) throws Exception {
        View[] card = new View[1];
        waitFor("card " + screen.getString(title), () -> (card[0] = card(screen.getWindow().getDecorView(), screen.getString(title))) != null);
        return card[0];
    }

    private static View card(View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            while (view != null && view.findViewById(R.id.content_layout) == null)
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            return view;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View card = card(((ViewGroup) view).getChildAt(i), title);
                if (card != null)
                    return card;
            }
        return null;
    }
}
