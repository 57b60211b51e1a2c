/*
 * Serializable holder of four int ids (session, client, agent and action). The constructor sets
 * them once, and they are read only through getters, since no setters exist.
 */
package ru.pelraro.android.optimum.sync.common;

import java.io.Serializable;

public class SyncChangeAtom implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances readable while the field layout stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 7145553522958496956L;

	private int _sessionId;
	private int _clientId;
	private int _agentId;
	private int _actionId;

	public SyncChangeAtom(int sessionId, int clientId, int agentId,
			int actionId) {
		this._sessionId = sessionId;
		this._clientId = clientId;
		this._agentId = agentId;
		this._actionId = actionId;
	}

	public int getSessionId() {
		return this._sessionId;
	}

	public int getClientId() {
		return this._clientId;
	}

	public int getAgentId() {
		return this._agentId;
	}

	public int getActionId() {
		return this._actionId;
	}
}
