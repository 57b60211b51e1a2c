/*
 * Drives the login-password flow from start to finish on real screens. dataFile writes a copy of
 * the sync server's data with three extra agent attributes and their values. It also binds the
 * sync service, which the login dialog needs. The single test must run its steps in order, because
 * each depends on what the previous one stored: a refused wrong password, the default password
 * forcing a new one, a screen that no longer asks, a re-registration event, and a screen that asks
 * again and accepts the new password.
 */
package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.password.CreatePasswordFragment;
import ru.pelraro.android.optimum.supervisor.AgentsListActivity;
import ru.pelraro.android.optimum.supervisor.ScheduleListActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import stubs.syncserver.SyncServer;

/**
 * The login password: with the agent's attribute 1394 on, home asks for the password; a wrong
 * one is refused, the server's default password (1398) asks for a new one, and once it is set the next
 * screen does not ask; after the device registers again, the next screen asks, and the new password is taken.
 */
public class LoginPasswordTest extends RegisteredScreensTest {

    @Override
    protected Path dataFile() throws Exception {
        // Android's part: the login dialog binds to the running sync service
        Application app = RuntimeEnvironment.getApplication();
        // A bindService call for this component name is answered with this created service's
        // binder. Without that, the login dialog that binds to the sync service gets nothing to
        // talk to.
        SynchronizationService service = Robolectric.buildService(SynchronizationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SynchronizationService.class),
                service.onBind(new Intent(app, SynchronizationService.class)));

        // 1394 ask for the login password, 1396 how many of the last passwords are kept, 1398 the default password
        String values = "row|601|163|1|1|0|1|2020-01-01|2099-12-31\n";
        // Both anchor rows must appear verbatim in the default data file. String.replace leaves
        // the text unchanged when its target is absent, so the extra rows would be dropped without
        // an error, and the test would only fail later at "home asks for the password".
        String attributes = "row|1424|0|Visit control|1|ATTR-1424|3|1|Visit control|0|0|0\n";
        // The edited data goes to a fresh temporary file, so the default data file other tests
        // read stays untouched.
        Path data = Files.createTempFile("syncserver-data", ".txt");
        Files.write(data, new String(Files.readAllBytes(SyncServer.defaultDataFile()), StandardCharsets.UTF_8)
                .replace(values, values
                        + "row|601|1394|1|1|0|1|2020-01-01|2099-12-31\n"
                        + "row|601|1396|3|3|0|1|2020-01-01|2099-12-31\n"
                        + "row|601|1398|0|start-pass|0|1|2020-01-01|2099-12-31\n")
                .replace(attributes, attributes
                        + "row|1394|2|Login password|1|ATTR-1394|3|1|Password|0|0|0\n"
                        + "row|1396|2|Passwords kept|1|ATTR-1396|3|1|Kept|0|0|0\n"
                        + "row|1398|0|Default password|1|ATTR-1398|3|1|Default|0|0|0\n")
                .getBytes(StandardCharsets.UTF_8));
        return data;
    }

    @Test
    public void passwordConfirmedOnceUntilRegisteredAgain() throws Exception {
        // login() returns null both when no dialog is tagged and when one is tagged but no longer
        // added, so a null here means home did not ask.
        DialogFragment login = login(home);
        assertNotNull("home asks for the password", login);
        reads(login, R.id.button, R.string.btn_ok);
        reads(login, R.id.synchronize, R.string.btn_sync);
        reads(login, R.id.delete, R.string.password_delete_registration);
        hidden(login, R.id.password);

        // Still added after the click means the dialog stayed open for another try.
        enter(login, R.id.password, "wrong");
        assertTrue("a wrong password is refused", login.isAdded());

        // the server's default password must be replaced
        enter(login, R.id.password, "start-pass");
        // The create-password dialog is found by its type rather than by a tag.
        DialogFragment create = created(home);
        assertNotNull("a new password is asked for", create);
        reads(create, R.id.button, R.string.btn_ok);
        hidden(create, R.id.password1);
        hidden(create, R.id.password2);
        ((EditText) create.getView().findViewById(R.id.password1)).setText("new-pass-1");
        enter(create, R.id.password2, "new-pass-1");
        assertFalse(create.isAdded());

        // A second screen opened after the new password was set; the assertion checks that it
        // shows no login dialog.
        AgentsListActivity agents = openFromDrawer(R.id.nav_sv_agents, null, AgentsListActivity.class);
        assertNull("confirmed: the next screen does not ask", login(agents));

        // The DeviceRegistered event is what makes the next screen ask again.
        SynchronizationService.notifyInternalEvent(RuntimeEnvironment.getApplication(),
                SynchronizationService.InternalEventType.DeviceRegistered);
        waitFor("the registration event handled", () -> true);
        ScheduleListActivity schedule = openFromDrawer(R.id.nav_sv_schedule, null, ScheduleListActivity.class);
        login = login(schedule);
        assertNotNull("registered again: the next screen asks", login);
        // The password typed is the one just created, not the server's default, so acceptance
        // shows the new password was stored.
        enter(login, R.id.password, "new-pass-1");
        assertFalse("the new password is taken", login.isAdded());
        // Once the password is accepted, yet another screen must not ask.
        assertNull(login(openFromDrawer(R.id.nav_sv_agents, null, AgentsListActivity.class)));
    }

    private static DialogFragment login(FragmentActivity screen) {
        // The cast assumes whatever is tagged "LoginDialog" is a DialogFragment. Checking isAdded
        // treats a dialog that is still found but already removed as absent.
        DialogFragment login = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("LoginDialog");
        return login != null && login.isAdded() ? login : null;
    }

    private static DialogFragment created(FragmentActivity screen) {
        return (DialogFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CreatePasswordFragment).findFirst().orElse(null);
    }

    private static void reads(DialogFragment dialog, int button, int word) {
        // Compares the shown text with the string resource exactly, so the check follows the
        // device's locale.
        assertEquals(dialog.getString(word), ((TextView) dialog.getView().findViewById(button)).getText().toString());
    }

    private static void hidden(DialogFragment dialog, int field) {
        // The field must carry a PasswordTransformationMethod; any other transformation, or none,
        // fails the check.
        assertTrue("a password field hides what is typed", ((TextView) dialog.getView().findViewById(field))
                .getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /**
     * enter() always clicks R.id.button after typing, so it serves both the login and the
     * create-password dialogs, which share that button id.
     */
    private static void enter(DialogFragment dialog, int field, String text) throws Exception {
        View view = dialog.getView();
        ((EditText) view.findViewById(field)).setText(text);
        view.findViewById(R.id.button).performClick();
        waitFor("the dialog's answer", () -> true);
    }
}
