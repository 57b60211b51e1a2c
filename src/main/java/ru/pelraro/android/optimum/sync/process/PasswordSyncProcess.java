/*
 * Downloads the mobile users table for the registered agent. After session authentication it sends
 * the agent id and, when the reply carries rows, reads them with MobileUsersTableReceive into the
 * local database.
 */
package ru.pelraro.android.optimum.sync.process;

import java.io.IOException;

import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.receivers.MobileUsersTableReceive;

public class PasswordSyncProcess extends SyncProcess {
	protected PasswordSyncProcess(SyncParameters parameters, ISyncNotificationHandler handler) {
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
		return requestPasswords();
	}

	private boolean requestPasswords() throws IOException {
		IPacket packet = new SendBuffer(1);
		// The request packet holds exactly one int, the registered agent id.
		packet.addInt(data().registration().getAgentId());

		Header header = sendCommand(SyncCommand.DS_MOBILE_USERS_REQUEST, packet);
		// Only a reply with rows counts. A plain OK or a missing header gives false, even though
		// nothing failed on the wire.
		if (header != null
				&& SyncCommand.DS_RESPONSE_OK_WITH_ROWS.equals(header.getResponseId())) {
			TableReceive receive = new MobileUsersTableReceive();
			// The receiver is configured after construction, taking full-receive mode and the row
			// count from the header, before Receive reads from the stream.
			receive.setFullReceive(true);
			receive.setRowsCount(header.getCount());
			return receive.Receive(in(), db());
		}

		return false;
	}
}
