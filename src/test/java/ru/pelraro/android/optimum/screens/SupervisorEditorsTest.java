package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import ru.pelraro.android.optimum.logic.TerritoryChangesService;
import ru.pelraro.android.optimum.supervisor.fragments.TerritoryClientListFragment;
import ru.pelraro.android.optimum.sync.SynchronizationService;

import org.junit.Test;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.supervisor.AgentViewActivity;
import ru.pelraro.android.optimum.supervisor.AgentsListActivity;
import ru.pelraro.android.optimum.supervisor.RoutesEditorActivity;
import ru.pelraro.android.optimum.supervisor.TerritoryEditorActivity;

/** The supervisor's editors: an agent's view, the territory editor and the routes editor. */
public class SupervisorEditorsTest extends RegisteredScreensTest {

    @Test
    public void agentViewOpens() throws Exception {
        AgentsListActivity list = openFromDrawer(R.id.nav_sv_agents, null, AgentsListActivity.class);
        View anna = waitForRow(list, "Anna");
        Intent intent = clickRow(list, anna);
        assertNotNull("a click on an agent opens her view", intent);
        AgentViewActivity view = open(intent, AgentViewActivity.class);
        assertNotFinishing(view);
    }

    @Test
    public void territoryEditorMovesAClientToTheServer() throws Exception {
        bindSynchronizationService();
        TerritoryEditorActivity editor = openFromDrawer(R.id.nav_sv_territory_editor, null, TerritoryEditorActivity.class);
        clickRow(editor, waitForRow(editor, "Anna"));
        clickRow(editor, waitForRow(editor, "Alpha"));

        // Move, to the one other agent offered
        TerritoryClientListFragment clients = (TerritoryClientListFragment)
                editor.getSupportFragmentManager().findFragmentByTag("fragment_right");
        clients.onOptionsItemSelected(new RoboMenuItem(R.id.action_move));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("SingleChoiceDialogFragment");
        assertNotNull("the move asks for the agent", chooser);
        View boris = findRow(chooser.getDialog().getWindow().getDecorView(), "Boris");
        assertNotNull("Boris offered", boris);
        clickRow(editor, boris);
        assertTrue(TerritoryChangesService.hasChanges());

        clients.onOptionsItemSelected(new RoboMenuItem(R.id.start_mini_sync));
        waitFor("the changes are sent", () -> !TerritoryChangesService.hasChanges()
                && !server.data().uploads(269).isEmpty());
        byte[] sent = server.data().uploads(269).get(0).payload;
        List<Integer> ints = new ArrayList<>();
        ByteBuffer packet = ByteBuffer.wrap(sent).order(ByteOrder.LITTLE_ENDIAN);
        while (packet.remaining() >= 4)
            ints.add(packet.getInt());
        // {size, 2 atoms}: Alpha leaves Anna (remove, 0) and joins Boris (add, 1) in one session
        assertEquals(Arrays.asList(36, 2, 501, 1001, 0, 1, 502, 1001, 1, 1), ints);
        assertNotFinishing(editor);
    }

    /** Hands the program's own synchronisation service to the screens that bind to it, as Android does. */
    private void bindSynchronizationService() {
        Application app = RuntimeEnvironment.getApplication();
        SynchronizationService service = Robolectric.buildService(SynchronizationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SynchronizationService.class), service.onBind(null));
    }

    @Test
    public void routesEditorOpens() throws Exception {
        bindSynchronizationService();
        RoutesEditorActivity editor = openFromDrawer(R.id.nav_sv_routes_editor, null, RoutesEditorActivity.class);
        waitForRow(editor, "Alpha");
        assertNotFinishing(editor);
    }
}
