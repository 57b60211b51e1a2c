package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.CourseViewActivity;
import ru.pelraro.android.optimum.core.CoursesListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SurveyViewActivity;
import ru.pelraro.android.optimum.core.SurveysListActivity;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;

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

    /** Courses (education licence) lists the course the server assigned to all; it opens. */
    @Test
    public void courseOpens() throws Exception {
        CoursesListActivity list = openFromDrawer(R.id.nav_courses, "cdc.intent.action.COURSES_LIST", CoursesListActivity.class);
        Intent intent = clickRow(list, waitForRow(list, "Safe Lifting"));
        assertNotNull("course opens", intent);
        assertEquals(7001, intent.getBundleExtra("KEY_BUNDLE").getInt("course"));
        CourseViewActivity course = open(intent, CourseViewActivity.class);
        assertNotFinishing(course);
    }

    static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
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
