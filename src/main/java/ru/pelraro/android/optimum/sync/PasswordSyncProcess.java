/*
 * Fetches mobile users after session authentication: sends the registered agent id and receives
 * the returned rows into the database with MobileUsersTableReceive.
 */
package ru.pelraro.android.optimum.sync;

import java.io.IOException;

import ru.pelraro.android.optimum.sync.recieverTables.MobileUsersTableReceive;

public class PasswordSyncProcess extends SyncProcess {

	protected PasswordSyncProcess(SyncParameters data,
			ISyncNotificationHandler observer) {
		super(data, observer);
	}

	@Override
	public boolean isInitial() {
		return false;
	}

	@Override
	protected boolean doExecution() throws IOException {
		return sessionAuthentication() ? requestPasswords() : false;
	}

	@Override
	protected boolean isPasswordRequired(int response) {
		return false;
	}

	private boolean requestPasswords() throws IOException {
		boolean success = false;

		IPacket buffer = new SendBuffer(1);
		buffer.addInt(data().registration().getAgentId());

		Header header = sendCommand(SyncCommand.DS_MOBILE_USERS_REQUEST, buffer);

		// Any response other than DS_RESPONSE_OK_WITH_ROWS, or no header at all, leaves the result
		// false.
		if (header != null
				&& SyncCommand.DS_RESPONSE_OK_WITH_ROWS.equals(header
						.getResponseId())) {
			TableReceive reciever = new MobileUsersTableReceive();

			reciever.setFullReceive(true);
			// Full receive and the header's row count are set before Receive reads the stream.
			reciever.setRowsCount(header.getCount());

			success = reciever.Receive(in(), db());
		}

		return success;
	}
}
