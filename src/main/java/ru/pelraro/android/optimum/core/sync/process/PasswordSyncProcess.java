/*
 * Authenticates the session, then asks the server for the current agent's mobile users table and
 * stores the received rows in the local database; it needs no password and is never an initial
 * sync.
 */
package ru.pelraro.android.optimum.core.sync.process;

import java.io.IOException;

import ru.pelraro.android.optimum.core.sync.receivers.MobileUsersTableReceive;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

/**
 * Synchronization process that only requests mobile users' passwords.
 */
public class PasswordSyncProcess extends SyncProcess {
	
	public PasswordSyncProcess(SyncParameters parameters, ISyncNotificationHandler handler) {
        super(parameters, handler);
    }			
	
	@Override
	protected boolean doExecution() throws IOException {

		// When authentication fails no request is sent and the process reports false.
		if (sessionAuthentication()) {
            return requestPasswords();
        }

        return false;
    }

    /**
     * The request carries only the agent ID; a null header or any response other than
     * DS_RESPONSE_OK_WITH_ROWS returns false without reading input.
     */
    private boolean requestPasswords() throws IOException {
	    int agentId = Persons.getAgentId();
        IPacket out = new SendBuffer(1);
        out.addInt(agentId);
        Header hi = sendCommand(SyncCommand.DS_MOBILE_USERS_REQUEST, out);
        boolean result = false;
        if (hi != null) {
            if (SyncCommand.DS_RESPONSE_OK_WITH_ROWS
                    .equals(hi.getResponseId())) {
                TableReceive table = new MobileUsersTableReceive();
                // Full receive of as many rows as the header count gives; the result is whatever
                // Receive reports after writing them to the database.
                table.setFullReceive(true);
                table.setRowsCount(hi.getCount());
                result = table.Receive(this.in(), this.db());
            }
        }
        return result;
    }

	@Override
	protected boolean isPasswordRequired(int serverVersion) {
		return false;
	}
	
	@Override
	public boolean isInitial() {
		return false;
	}
}
