/*
 * Checks that a wrong registration password leaves the device unregistered. After the agent pick
 * and save, the first refused sync raises the prompt and a wrong password is entered. The second
 * sync must fail with PasswordRequiredException as well. The prompt must then be showing again as
 * a password field titled with the registration header, and neither the server, Options nor
 * Persons may hold a registration.
 */
package ru.pelraro.android.optimum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.RegistrationActivity;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.exceptions.PasswordRequiredException;

/**
 * A wrong registration password: the server refuses the registration (1035), the sync ends with
 * PasswordRequiredException and the sessions screen shows the password prompt again; nothing is
 * registered.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationWrongPasswordTest {
    final RegistrationSteps steps = new RegistrationSteps();

    @Before
    public void start() throws Exception { steps.start(); }

    @After
    public void stop() throws Exception { steps.stop(); }

    @Test
    public void wrongPasswordShowsThePasswordPrompt() throws Exception {
        RegistrationActivity reg = steps.initialSync();
        List<String> agents = steps.openChoice(reg, R.string.register_select_agent);
        steps.choose(reg, agents.indexOf("Supervisor Vera Obraztsova"));
        steps.save(reg);
        // The first result is the password-less refusal; it is awaited so the prompt exists before
        // passwordDialog looks for it.
        steps.awaitResult();
        AlertDialog first = steps.passwordDialog();
        assertNotNull("password prompt", first);

        steps.enterPassword(first, "not-her-password");
        Intent refused = steps.awaitResult();
        assertTrue(refused.getSerializableExtra(SynchronizationService.KEY_EXCEPTION) instanceof PasswordRequiredException);
        // KEY_SUCCESS falls back to false when absent, so this passes whether the extra is missing
        // or false.
        assertFalse(refused.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));

        AlertDialog again = steps.passwordDialog();
        assertNotNull("password prompt shown again", again);
        assertTrue(again.isShowing());
        assertEquals(reg.getString(R.string.registration_activity_header),
                org.robolectric.Shadows.shadowOf(again).getTitle().toString());
        // The input type must equal text plus password variation exactly, so any extra flag on the
        // field fails the check.
        EditText edit = RegistrationSteps.find(again.getWindow().getDecorView(), EditText.class);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());

        // No device may exist under id 1001 in the server's data, MobileID must stay at its
        // default 0, and no agent may be loaded.
        assertNull("server registered no device", steps.server.data().device(1001));
        assertEquals(0, Options.getInstance().get("MobileID", 0));
        assertNull(Persons.getAgent());
    }
}
