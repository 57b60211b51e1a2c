/*
 * Runs the first synchronization step: it optionally sends a protected mode access code, then
 * requests the license table and, only if that succeeds, the agents table, storing each into the
 * local database through TableReceive. It also sets the PasswordRequired option to 1 before any
 * exchange.
 */
package ru.pelraro.android.optimum.sync;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.options.OptionValue;

/**
 * Process of synchronization, used to detect licences and working agents.
 */
/* package */class InitialSyncProcess extends SyncProcess {

	/* package */InitialSyncProcess(SyncParameters data,
									ISyncNotificationHandler o) {
		super(data, o);
	}

	/**
	 * Declares the four license fields for DS_Servers_Mobiles, received into columns 0 to 3.
	 */
	private class LicenseTableReceive extends TableReceive {
		public LicenseTableReceive(int rowCount) {
			super("DS_Servers_Mobiles", rowCount, true); //$NON-NLS-1$
			ToReceive(TableReceive.ColumnValueType.R_int, 0, "MobId");
			ToReceive(TableReceive.ColumnValueType.R_int, 1);
			ToReceive(TableReceive.ColumnValueType.R_int, 2);
			ToReceive(TableReceive.ColumnValueType.R_string, 3, "Database");
		}

		@Override
		protected boolean OnReceiveRow(boolean isActive,
									   ArrayList<Object> receivedValues) {
			boolean ok;
			// A row is accepted only when its value at index 2 lies between 0 and 1000000000
			// inclusive; for example 5 passes and -1 fails.
			int licType = (Integer) getValue(2); //$NON-NLS-1$
			ok = licType <= 1000000000 && licType >= 0; //$NON-NLS-1$
			return ok;
		}
	}

	private boolean requestLicenses() throws IOException {
		boolean isReceived;

		Header responseHeader = sendCommand(SyncCommand.DS_LICENSES_REQUEST);

		// Licenses are received here
		if (responseHeader != null && responseHeader.getCount() > 0) {
			// Reached only for a non-null header with a positive count; an empty license list
			// makes the step fail.
			TableReceive tr = new LicenseTableReceive(responseHeader.getCount());

			isReceived = tr.Receive(in(), db());
		} else {
			isReceived = false;
		}

		return isReceived;
	}

	private boolean requestAgents() throws IOException {
		boolean isReceived = false;

		SyncCommand command;

		// Supervisor builds request agents with a separate command.
		if (data().getConfig().getVersionInfo().isSupervisor()) {
			command = SyncCommand.DS_AGENTS_REQUEST_SV;
		} else {
			command = SyncCommand.DS_AGENTS_REQUEST;
		}

		Header responseHeader = sendCommand(command);

		if (responseHeader != null) {
			// Agents are received here
			TableReceive tr = new TableReceive("DS_Servers_Agents", //$NON-NLS-1$
					responseHeader.getCount(), true);

			// Twenty fields are declared in sequence; only the 1st, 3rd, 4th and 20th are
			// received, into columns 0, 3, 1 and 2.
			tr.ToReceive(TableReceive.ColumnValueType.R_int, 0);
			tr.ToIgnore(TableReceive.ColumnValueType.R_int); // MasterSysId
			tr.ToReceive(TableReceive.ColumnValueType.R_int, 3);
			tr.ToReceive(TableReceive.ColumnValueType.R_string, 1);
			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // Address1

			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // Address2
			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // Address3
			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // FIO
			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // Phone

			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // Login
			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // SysId
			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // INN
			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // KPP

			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // AltCode
			tr.ToIgnore(TableReceive.ColumnValueType.R_int); // RouteOrder;
			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // Comment
			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // checkPrices
			tr.ToIgnore(TableReceive.ColumnValueType.R_string); // lastUpdate
			tr.ToIgnore(TableReceive.ColumnValueType.R_int);
			tr.ToReceive(TableReceive.ColumnValueType.R_string, 2);

			// Unlike licenses, a zero row count still goes on to Receive.
			isReceived = tr.Receive(in(), db());
		}

		return isReceived;
	}

	/**
	 * Sends the protected mode access code, if one is set.
	 *
	 * @throws IOException
	 */
	private void provideProtectedModeCode() throws IOException {
		// An empty code skips the exchange entirely; the response to the code is not checked.
		if (data().protectedModeCode().length() > 0) {
			IPacket data = new Packet();
			data.addString(data().protectedModeCode());
			sendCommandWithoutResponseCheck(SyncCommand.DS_PROVIDE_ACCESS_CODE,
					data);
		}
	}

	/**
	 * @return true if request licenses is successfully done and  request agents is successfully done,
	 * otherwise false
	 */
	@Override
	protected boolean doExecution() throws IOException {
		// Set before any request, so it holds even when the later steps fail.
		data().getConfig().getOptionsManager().set("PasswordRequired",
				new OptionValue(1));

		boolean success = false;

		provideProtectedModeCode();

		// Agents are requested only after licenses arrive; otherwise the result stays false.
		if( requestLicenses() )
			success = requestAgents();

		return success;
	}

	@Override
	public boolean isInitial() {
		return true;
	}

	@Override
	public boolean isPasswordRequired(int response) {
		return false;
	}
}
