/*
 * Asks the server to produce a report for the registered agent. After session authentication it
 * sends one packet with the agent id, and succeeds only when the server replies with a plain OK.
 */
package ru.pelraro.android.optimum.sync.process;

import java.io.IOException;

import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.SendBuffer;

public class RequestReportSend extends SyncProcess {
	
	protected RequestReportSend(SyncParameters parameters, ISyncNotificationHandler handler) {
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
		if (!sessionAuthentication()) {
			return false;
		}
		return requestReport();
	}

	private boolean requestReport() throws IOException {		
		final int agentId = data().registration().getAgentId();
		
		IPacket packet = new SendBuffer(1);
		packet.addInt(agentId);

		Header header = sendCommand(SyncCommand.DS_REQUEST_REPORT, packet);
		
		if (header != null) {
			// Any other response id, including an OK that carries rows, returns false.
			return SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId());
		}
		
		return false;
	}
}
