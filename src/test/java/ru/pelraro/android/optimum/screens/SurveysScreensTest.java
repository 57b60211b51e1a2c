package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.CourseViewActivity;
import ru.pelraro.android.optimum.core.CoursesListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SurveyViewActivity;
import ru.pelraro.android.optimum.core.SurveysListActivity;
import ru.pelraro.android.optimum.core.TestViewActivity;
import ru.pelraro.android.optimum.core.TestsListActivity;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.common.DragNDropListView;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.sync.SynchronizationService;

/** Surveys and courses the server sends (the device registers with the education licence too). */
public class SurveysScreensTest extends RegisteredScreensTest {

    @Override
    protected String licences() {
        return "164001;102001;1124001;";
    }

    /**
     * The surveys list, filtered to Corner Shop Alpha, offers the survey the server made available
     * to that shop today; it opens, its text question is answered and the survey saved: the result
     * is in the database waiting to be sent (state 7) and the list shows it.
     */
    @Test
    public void surveyIsFilledAndSaved() throws Exception {
        Bundle filter = new Bundle();
        filter.putInt("key_client", 1001);
        Intent surveys = new Intent(home, SurveysListActivity.class).putExtra("KEY_BUNDLE", filter);
        SurveysListActivity list = open(surveys, SurveysListActivity.class);
        waitFor("surveys loaded", () -> { list.invalidateOptionsMenu(); return
                shadowOf(list).getOptionsMenu() != null && shadowOf(list).getOptionsMenu().findItem(R.id.action_new_survey).isVisible(); });
        shadowOf(list).clickMenuItem(R.id.action_new_survey);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment offer = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("NewSurveyDialogFragment");
        assertNotNull("new survey dialog", offer);
        View survey = findRow(offer.getDialog().getWindow().getDecorView(), "Shop Opinion Survey");
        assertNotNull("the server's survey is offered", survey);
        survey.findViewById(R.id.background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(list).getNextStartedActivity();
        assertNotNull("survey opens", start);
        SurveyViewActivity view = open(start, SurveyViewActivity.class);

        View section = waitForRow(view, "Shop comment");
        findRow(((ViewGroup) section).getChildAt(0), "Shop comment").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = ((DialogFragment) view.getSupportFragmentManager().findFragmentByTag("StringEditDialogFragment")).getDialog();
        editText(edit.getWindow().getDecorView()).setText("Likes the new juices");
        ((android.app.AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(view).clickMenuItem(R.id.action_save_section);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("saved survey closes", view.isFinishing());

        List<String> saved = query("SELECT r.SurveyID, r.Fid, r.State, q.ResultText FROM DS_Survey_Results r"
                + " INNER JOIN DS_Survey_Question_Results q ON q.OwnerDistId = r.OwnerDistId AND q.SurResGuid = r.SurResGuid");
        assertEquals("[301|1001|7|Likes the new juices]", saved.toString());
        waitForRow(open(surveys, SurveysListActivity.class), "Shop Opinion Survey");
    }

    /** The surveys' date period stays open when the screen is made again (a turn); "not set" there clears the new screen's period. */
    @Test
    public void surveysDatePeriodSurvivesRecreation() throws Exception {
        ActivityController<SurveysListActivity> screen = Robolectric.buildActivity(SurveysListActivity.class,
                new Intent(home, SurveysListActivity.class)).setup();
        String today = ToString.date(DateUtils.nowDate());
        assertTrue(holds(waitForRow(screen.get(), screen.get().getString(R.string.dlg_date)), today));
        clickRow(screen.get(), waitForRow(screen.get(), screen.get().getString(R.string.dlg_date)));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.drawer_filter).findViewById(R.id.filter_undefined).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(holds(waitForRow(screen.get(), screen.get().getString(R.string.dlg_date)), today));
    }

    /** The surveys' client list stays open when the screen is made again (a turn); the client picked there filters the new screen. */
    @Test
    public void surveysClientListSurvivesRecreation() throws Exception {
        ActivityController<SurveysListActivity> screen = Robolectric.buildActivity(SurveysListActivity.class,
                new Intent(home, SurveysListActivity.class)).setup();
        clickRow(screen.get(), shownRow(screen.get().findViewById(R.id.drawer_filter), screen.get().getString(R.string.client)));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(screen.get(), shownRow(screen.get().findViewById(R.id.filter_enumerable_list), "Alpha"));
        assertTrue(holds(shownRow(screen.get().findViewById(R.id.drawer_filter), screen.get().getString(R.string.client)), "Alpha"));
    }

    /**
     * Courses (education licence) lists the course the server assigned to all, and not its test;
     * it opens on its material: the comment and the file the server sent with it.
     */
    @Test
    public void courseOpensOnItsMaterial() throws Exception {
        CoursesListActivity list = openFromDrawer(R.id.nav_courses, "cdc.intent.action.COURSES_LIST", CoursesListActivity.class);
        Intent intent = clickRow(list, waitForRow(list, "Safe Lifting"));
        assertNull("a test is no course", findRow(list.getWindow().getDecorView(), "Safety Test"));
        assertNotNull("course opens", intent);
        assertEquals(7001, intent.getBundleExtra("KEY_BUNDLE").getInt("course"));
        CourseViewActivity course = open(intent, CourseViewActivity.class);
        waitFor("the material's comment", () -> holds(course.getWindow().getDecorView(), "Keep your back straight"));
        WebView file = (WebView) find(course.getWindow().getDecorView(), v -> v instanceof WebView);
        String url = shadowOf(file).getLastLoadedUrl();
        assertTrue(url, new String(Files.readAllBytes(Paths.get(url.substring("file://".length()))), StandardCharsets.UTF_8)
                .contains("Bend your knees"));
        assertNotFinishing(course);
    }

    /** The course's page keeps its material and its finish button when the screen is made again (a turn). */
    @Test
    public void coursePageSurvivesRecreation() throws Exception {
        CoursesListActivity list = openFromDrawer(R.id.nav_courses, "cdc.intent.action.COURSES_LIST", CoursesListActivity.class);
        Intent intent = clickRow(list, waitForRow(list, "Safe Lifting"));
        ActivityController<CourseViewActivity> screen = Robolectric.buildActivity(CourseViewActivity.class, intent).setup();
        waitFor("the material's comment", () -> holds(screen.get().getWindow().getDecorView(), "Keep your back straight"));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holds(screen.get().getWindow().getDecorView(), "Keep your back straight"));
        assertTrue(holds(screen.get().getWindow().getDecorView(), screen.get().getString(R.string.course_finish)));
    }

    /**
     * Tests lists the server's test (and not the course); its two questions are answered (a choice,
     * a text), the result saved as a document of the test's type and sent on the next sync. The list
     * shows the result's percent: 100 passed, and still after a second attempt half right (50, failed):
     * of a face's attempts the list reads a passed one first.
     */
    @Test
    public void testIsAnsweredSavedAndSent() throws Exception {
        takeTest("helmet");
        assertTrue(holds(waitForRow(openTests(), "Safety Test"), "100 %"));
        takeTest("cap");
        assertTrue(holds(waitForRow(openTests(), "Safety Test"), "100 %"));
        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue(done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        assertEquals(2, server.data().documents().size());
        assertEquals(7002, server.data().documents().get(0).type);
        String sent = new String(server.data().uploads(1).get(0).payload, StandardCharsets.UTF_16LE);
        assertTrue("the answers sent", sent.contains("Steel toe boots") && sent.contains("helmet"));
        assertTrue("the sent attempts come back", holds(waitForRow(openTests(), "Safety Test"), "100 %"));
    }

    /**
     * Of the agent's two tests on the same questions, Safety Test is passed (both answers right) and
     * Fire Drill Test failed (half right); the tests list's status filter set to Not passed by taps
     * lists the failed test only.
     */
    @Test
    public void notPassedFilterListsOnlyTheFailedTest() throws Exception {
        takeTest("Safety Test", "helmet");
        takeTest("Fire Drill Test", "cap");
        TestsListActivity list = openTests();
        waitForRow(list, "Safety Test");
        waitForRow(list, "Fire Drill Test");
        filter(list, list.getString(R.string.filter_educ_status_caption), list.getString(R.string.filter_educ_status_not_passed));
        View shown = list.getWindow().getDecorView();
        waitFor("the list filtered", () -> findRow(shown, "Safety Test") == null || findRow(shown, "Fire Drill Test") == null);
        assertNull("the passed test is not listed", findRow(shown, "Safety Test"));
        assertNotNull("the failed test is listed", findRow(shown, "Fire Drill Test"));
    }

    /**
     * An order question's list, whose rows can be dragged, hands a row back for reuse to the
     * choices' adapter with the tag that adapter gave it (here the row's text view).
     */
    @Test
    public void orderListReusesRowsWithTheirAdapterTag() {
        DragNDropListView list = new DragNDropListView(home);
        list.setAdapter(new ArrayAdapter<String>(home, 0, new String[] {"Steel toe boots", "Sandals"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                    row = new FrameLayout(parent.getContext());
                    TextView text = new TextView(parent.getContext());
                    ((FrameLayout) row).addView(text);
                    row.setTag(text);
                }
                ((TextView) row.getTag()).setText(getItem(position));
                return row;
            }
        });
        View first = list.getAdapter().getView(0, null, list);
        assertTrue(holds(list.getAdapter().getView(1, first, list), "Sandals"));
    }

    private TestsListActivity openTests() throws Exception {
        return openFromDrawer(R.id.nav_tests, "cdc.intent.action.TESTS_LIST", TestsListActivity.class);
    }

    private void takeTest(String headProtection) throws Exception {
        takeTest("Safety Test", headProtection);
    }

    /** Takes the test from the tests list: the right choice, then the text given. */
    private void takeTest(String name, String headProtection) throws Exception {
        TestsListActivity list = openTests();
        Intent intent = clickRow(list, waitForRow(list, name));
        assertNull("a course is no test", findRow(list.getWindow().getDecorView(), "Safe Lifting"));
        TestViewActivity test = open(intent, TestViewActivity.class);

        clickRow(test, waitForRow(test, "Steel toe boots"));
        answer(test, "Which footwear is safe");
        waitFor("the second question", () -> holds(test.getWindow().getDecorView(), "What protects your head?"));
        editText(test.getWindow().getDecorView()).setText(headProtection);
        answer(test, "What protects your head?");
        DialogFragment goodbye = (DialogFragment) test.getSupportFragmentManager().findFragmentByTag("OneButtonDialogFragment");
        ((android.app.AlertDialog) goodbye.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the finished test closes", test.isFinishing());
    }

    /** Presses the Answer button of the test's page showing the question. */
    private static void answer(Activity test, String question) {
        ViewPager pager = (ViewPager) find(test.getWindow().getDecorView(), v -> v instanceof ViewPager);
        View page = find(pager, v -> v.getParent() == pager && holds(v, question));
        assertNotNull(question, page);
        find(page, v -> v instanceof Button && ((Button) v).getText().toString().equals(test.getString(R.string.answer))).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view (depth first) that matches. */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        return null;
    }

    static EditText editText(View view) {
        return (EditText) find(view, v -> v instanceof EditText);
    }

    private static List<String> query(String sql) {
        List<String> rows = new ArrayList<>();
        PersistentFacade.getInstance().execQuery(new QueryMapper() {
            @Override
            public DbOperation getQuery() {
                return new DbOperation(sql);
            }

            @Override
            public boolean handleRecord(Cursor c, SQLiteDatabase db) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++)
                    row.append(i > 0 ? "|" : "").append(c.getString(i));
                rows.add(row.toString());
                return true;
            }
        });
        return rows;
    }
}
