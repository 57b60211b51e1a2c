/*
 * Pushes territory edits to the server. After session authentication it first sends clients
 * through MainSyncProcess, then sends the configured change atoms as one TERRITORY_EDITING
 * command. A plain OK is success. A reply with rows is read as change errors into
 * TerritoryChangeErrorsTableReceive, and the result of that receive becomes the result of the
 * process.
 */
package ru.pelraro.android.optimum.sync.process;

import java.io.IOException;

import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.common.SyncChangeAtom;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.receivers.TerritoryChangeErrorsTableReceive;

public class TerritoryEditingSyncProcess extends MainSyncProcess {

	protected TerritoryEditingSyncProcess(SyncParameters parameters, ISyncNotificationHandler handler) {
		super(parameters, handler);
	}

	@Override
	public boolean isInitial() {
		return false;
	}

	@Override
	protected boolean isPasswordRequired(int resultCode) {
		return false;
	}

	@Override
	protected boolean doExecution() throws IOException {
		if (!sessionAuthentication())
			return false;

		// The clients are sent before the changes, and the result of SendClients is not checked.
		SendClients();
		return sendChanges();		
	}

	private boolean sendChanges() throws IOException {
		SyncChangeAtom[] atoms = data().getConfig().getTerritoryChangesAtoms();
		// The buffer is sized by the atom count, and each atom adds four ints in a fixed order:
		// agent, client, action and session.
		IPacket packet = new SendBuffer(atoms.length);
		for (SyncChangeAtom atom: atoms) {
			packet.addInt(atom.getAgentId());
			packet.addInt(atom.getClientId());
			packet.addInt(atom.getActionId());
			packet.addInt(atom.getSessionId());
		}
		Header header = sendCommand(SyncCommand.TERRITORY_EDITING, packet);
		
		if (header != null) {
			// Response ids are compared here as numeric codes through code().
			if (header.getResponseId() == SyncCommand.DS_RESPONSE_OK.code()) {
				return true;
			} else if (header.getResponseId() == SyncCommand.DS_RESPONSE_OK_WITH_ROWS.code()) {
		
				// The error rows are received in full-receive mode, with the row count taken from
				// the header.
				TableReceive receive = new TerritoryChangeErrorsTableReceive();
				receive.setFullReceive(true);
				receive.setRowsCount(header.getCount());
				return receive.Receive(in(), db());
			} 
		}
		
		// A missing header or any other response id fails the process.
		return false;
	}	
}
