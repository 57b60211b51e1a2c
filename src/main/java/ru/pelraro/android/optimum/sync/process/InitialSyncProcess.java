/*
 * Performs the first sync of a device, with no session authentication step. It marks the
 * PasswordRequired option, sends the protected-mode access code if one is configured, and
 * downloads the license table. Only when the licenses are accepted does it go on to download the
 * agent table. The true or false result is propagated from these receives.
 */
package ru.pelraro.android.optimum.sync.process;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.Packet;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType;

class InitialSyncProcess extends SyncProcess {

	InitialSyncProcess(SyncParameters syncParameters, ISyncNotificationHandler handler) {
		super(syncParameters, handler);
	}

	@Override
	public boolean isInitial() {
		return true;
	}

	@Override
	public boolean isPasswordRequired(int resultCode) {
		return false;
	}

	@Override
	protected boolean doExecution() throws IOException {
		// Sets the option before any network exchange, so it is already set even if the later
		// requests fail.
		data().getConfig().getOptionsManager().set("PasswordRequired", new OptionValue(1));

		provideProtectedModeCode();

		// licenses table
		boolean isLastServer = requestLicenses();

		// A failed license step skips the agent request entirely.
		if (isLastServer) {
			isLastServer &= requestAgents();
		}

		return isLastServer;
	}

	private boolean requestLicenses() throws IOException {
		Header header = sendCommand(SyncCommand.DS_LICENSES_REQUEST);

		// A missing header or a zero row count fails this step, and with it the whole initial
		// sync.
		if ((header != null) && (header.getCount() > 0)) {
			TableReceive receive = new LicenseTableReceive(header.getCount());
			return receive.Receive(in(), db());
		}

		return false;
	}

	private boolean requestAgents() throws IOException {
		Header header;
		// A supervisor configuration uses the supervisor variant of the agents request; the row
		// layout read below is the same for both.
		header = sendCommand(data().getConfig().getVersionInfo().isSupervisor() 
						? SyncCommand.DS_AGENTS_REQUEST_SV 
						: SyncCommand.DS_AGENTS_REQUEST);

		boolean isLastServer = false;
		if (header != null) {
			// The receive target is DS_Servers_Agents. Each row in the stream has 21 fields,
			// declared here in stream order. ToReceive stores a field at the given target position
			// and ToIgnore consumes a field without storing it, so only agID (0), name (1),
			// objects (2) and trID (3) are kept. Adding, removing or reordering a declaration
			// would shift every field after it.
			TableReceive receive = new TableReceive("DS_Servers_Agents", //$NON-NLS-1$
					header.getCount(), true);

			receive.ToReceive(ColumnValueType.R_int, 0); // agID
			receive.ToIgnore(ColumnValueType.R_int); // clID
			receive.ToReceive(ColumnValueType.R_int, 3); // trID
			receive.ToReceive(ColumnValueType.R_string, 1); // name
			receive.ToIgnore(ColumnValueType.R_string); // address1
			receive.ToIgnore(ColumnValueType.R_string); // address2
			receive.ToIgnore(ColumnValueType.R_string); // address3
			receive.ToIgnore(ColumnValueType.R_string); // address4
			receive.ToIgnore(ColumnValueType.R_string); // contact
			receive.ToIgnore(ColumnValueType.R_string); // phone
			receive.ToIgnore(ColumnValueType.R_string); // email
			receive.ToIgnore(ColumnValueType.R_string); // position
			receive.ToIgnore(ColumnValueType.R_string); // user
			receive.ToIgnore(ColumnValueType.R_string);
			receive.ToIgnore(ColumnValueType.R_string); // |name|passwd
			receive.ToIgnore(ColumnValueType.R_int); // access
			receive.ToIgnore(ColumnValueType.R_string); // zone
			receive.ToIgnore(ColumnValueType.R_string); // coords
			receive.ToIgnore(ColumnValueType.R_string); // devcode
			receive.ToIgnore(ColumnValueType.R_int); // loginmask
			receive.ToReceive(ColumnValueType.R_string, 2); // objects

			isLastServer = receive.Receive(in(), db());
		}

		return isLastServer;
	}

	private void provideProtectedModeCode() throws IOException {
		String protectedModeCode = data().getConfig().getProtectedModeCode();
		// An empty code sends nothing. The code is sent without checking the response, so a
		// rejection does not stop the sync.
		if (protectedModeCode.length() > 0) {
			IPacket packet = new Packet();
			packet.addString(protectedModeCode);
			sendCommandWithoutResponseCheck(SyncCommand.DS_PROVIDE_ACCESS_CODE, packet);
		}
	}
	
	/**
	 * Receives the four license columns into DS_Servers_Mobiles and rejects rows whose errSrv
	 * value is out of range.
	 */
	private class LicenseTableReceive extends TableReceive {

		public LicenseTableReceive(int rowsCount) {
			// flags, QTY, errSrv
			super("DS_Servers_Mobiles", rowsCount, true); //$NON-NLS-1$
			ToReceive(ColumnValueType.R_int, 0, "MobId"); //$NON-NLS-1$
			ToReceive(ColumnValueType.R_int, 1);
			ToReceive(ColumnValueType.R_int, 2);
			ToReceive(ColumnValueType.R_string, 3, "Database"); //$NON-NLS-1$
		}
		
		@Override
		protected boolean OnReceiveRow(boolean isLastRow, ArrayList<Object> row) {
			// Index 2 is the third received column, the errSrv value noted on the constructor.
			Integer errSrv = (Integer) getValue(2);

			// The row is accepted only for 0 <= errSrv <= 1000000000. For example, 5 passes, while
			// -1 or 1000000001 makes this method return false.
			return (errSrv <= 1000000000) && (errSrv >= 0);
		}
	}
}
