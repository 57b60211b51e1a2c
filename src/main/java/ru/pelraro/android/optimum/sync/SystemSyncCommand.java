/*
 * Lists the protocol command codes exchanged with the sync server, each with a category (send,
 * receive, service, error or warning) and, for some, a string resource id with a user-facing
 * description. get maps a received integer back to its constant and falls back to UNDEFINED. The
 * predicate methods classify a command purely by its stored type, except isLicenseError, which
 * matches one specific constant.
 */
package ru.pelraro.android.optimum.sync;

public enum SystemSyncCommand implements ISyncCommand {
	/**
	 * get returns this constant for any unknown code.
	 */
	UNDEFINED(-1, ISyncCommand.Type.INVALID),
	
	// exchange commands
	BEFORE_SYNC(43, ISyncCommand.Type.RECEIVE),
	AFTER_SYNC(190, ISyncCommand.Type.RECEIVE),
	DS_BEGIN_BLOCK_RECEIVE(50, ISyncCommand.Type.RECEIVE),
	DS_END_BLOCK_RECEIVE(110, ISyncCommand.Type.RECEIVE),
	DS_BEGIN_BLOCK_RECEIVE2(205, ISyncCommand.Type.RECEIVE),
	DS_END_BLOCK_RECEIVE2(400, ISyncCommand.Type.RECEIVE),
	/**
	 * The only SEND-type command.
	 */
	DS_OPTIONS_SEND(2, ISyncCommand.Type.SEND, R.string.msg_sync_options),	
	DS_ANDROID(244, ISyncCommand.Type.SERVICE),
	/**
	 * Service codes are not confined to a small range, as these three show.
	 */
	SERVER_ATTRIBUTE_ANDROID(40000124, ISyncCommand.Type.SERVICE), 
	SERVER_ATTRIBUTE_ANDROID_SV(40000239, ISyncCommand.Type.SERVICE),
	SERVER_ATTRIBUTE_ANDROID_EXP(40000240, ISyncCommand.Type.SERVICE),
	
	// service commands
	DS_REGISTRATION_REQUEST(111, ISyncCommand.Type.SERVICE),
	DS_SERVER_REGISTRATION_EX(112, ISyncCommand.Type.SERVICE),
	DS_SESSION_CLOSE_REQUEST(114, ISyncCommand.Type.SERVICE, R.string.sync_session_close),
	DS_SESSION_OPEN_REQUEST(115, ISyncCommand.Type.SERVICE, R.string.sync_session_open),
	DS_AGENTS_REQUEST(116, ISyncCommand.Type.SERVICE, R.string.sync_agents),
	DS_AGENTS_REQUEST_SV(134, ISyncCommand.Type.SERVICE, R.string.sync_agents),
	DS_AGENTS_REQUEST_EXP(136, ISyncCommand.Type.SERVICE, R.string.sync_agents),
	DS_LICENSES_REQUEST(128, ISyncCommand.Type.SERVICE, R.string.sync_licenses),
	DS_SESSION_AUTHENTICATION(129, ISyncCommand.Type.SERVICE, R.string.sync_authentication),
	DS_DATA_RECEIVING_CONFIRM(122, ISyncCommand.Type.SERVICE),
	DS_SEANS_COMPLETED(123, ISyncCommand.Type.SERVICE),
	DS_DATA_REWRITE_REQUEST(124, ISyncCommand.Type.SERVICE),
	DS_DATA_RECEIVING_REQUEST(125, ISyncCommand.Type.SERVICE),
	DS_GET_BLOB_PARAMS(126, ISyncCommand.Type.SERVICE),
	DS_GET_BLOB(127, ISyncCommand.Type.SERVICE),
	DS_PDASEANS_INIT(130, ISyncCommand.Type.SERVICE),
	DS_PROVIDE_ACCESS_CODE(131, ISyncCommand.Type.SERVICE),
	DS_CHECKCODE_CHECK(132, ISyncCommand.Type.SERVICE),
	DS_CHECKCODE_SET(133, ISyncCommand.Type.SERVICE),
	DS_RESPONSE_OK_WITH_ROWS(991, ISyncCommand.Type.SERVICE, R.string.msg_sync_success),
	DS_SERVER_PARAMS_OK(996, ISyncCommand.Type.SERVICE),
	DS_MOBILEID_RECEIVE(997, ISyncCommand.Type.SERVICE),
	DS_SESSION_CLOSE(999, ISyncCommand.Type.SERVICE),
	/**
	 * Codes are listed out of numeric order, but every code is distinct, so get resolves each one
	 * to exactly one constant. A new entry reusing a code would be shadowed by whichever constant
	 * is declared first.
	 */
	DS_DATA_END(998, ISyncCommand.Type.SERVICE),
	DS_RESPONSE_OK(1000, ISyncCommand.Type.SERVICE, R.string.msg_sync_success),
	
	//error codes
	DS_ERROR_SERVER_BUSY(1001, ISyncCommand.Type.ERROR),
	DS_ERROR_MOBILEID(1002, ISyncCommand.Type.ERROR, R.string.msg_sync_ERROR_MOBILEID),
	DS_ERROR_DATALENGTH(1003, ISyncCommand.Type.ERROR, R.string.msg_sync_ERROR_DATALENGTH),
	DS_ERROR_INITALIZATION(1004, ISyncCommand.Type.ERROR),
	DS_ERROR_ORDERTITLE(1005, ISyncCommand.Type.ERROR),
	DS_ERROR_ORDERITEM(1006, ISyncCommand.Type.ERROR),
	DS_ERROR_ORDER(1007, ISyncCommand.Type.ERROR),
	DS_ERROR_NO_LICENSE(1016, ISyncCommand.Type.ERROR, R.string.msg_sync_ERROR_NO_LICENSE),
	DS_ERROR_UPDATE_PDA(1017, ISyncCommand.Type.ERROR),
	DS_ERROR_ADD_PDA(1018, ISyncCommand.Type.ERROR),
	DS_ERROR_MAS_HASP_NOT_FOUND(1034, ISyncCommand.Type.ERROR, R.string.msg_sync_ERROR_MAS_HASP_NOT_FOUND),
	DS_ERROR_INCORRECT_PASSWORD(1035, ISyncCommand.Type.ERROR, R.string.msg_sync_ERROR_INCORRECT_PASSWORD),
	DS_ERROR_PROTECTED_MODE(1036, ISyncCommand.Type.ERROR, R.string.msg_sync_ERROR_PROTECTED_MODE),
	DS_ERROR_INCORRECT_ACCESSCODE(1037, ISyncCommand.Type.ERROR, R.string.msg_sync_ERROR_INCORRECT_ACCESSCODE),
	DS_INCORRECT_CHECKCODE(1039, ISyncCommand.Type.ERROR, R.string.msg_sync_ERROR_INCORRECT_CHECKCODE),
	DS_ERROR_MAS_FAILED_DB_CONNECT(1105, ISyncCommand.Type.ERROR),
	DS_DATA_ERROR(1207, ISyncCommand.Type.ERROR),
	DS_PROTOCOL_ERROR(1208, ISyncCommand.Type.ERROR),
	DS_SEANS_ERROR(1209, ISyncCommand.Type.ERROR),
	
	/**
	 * isLicenseError is true for this constant alone.
	 */
	DS_ERROR_CODE(1019, ISyncCommand.Type.ERROR, R.string.msg_sync_ERROR_CODE),
	DS_ERROR_MAS_STOPPED(1104, ISyncCommand.Type.ERROR, R.string.msg_sync_ERROR_MAS_STOPPED),
	
	//error procedures codes
	DS_PROCEDURE_SETNOW_TIMEOUT(1020, ISyncCommand.Type.WARNING, R.string.msg_sync_SETNOW_FAIL),
	DS_PROCEDURE_SETNOW_FAIL(1024, ISyncCommand.Type.WARNING, R.string.msg_sync_SETNOW_FAIL),
	DS_DATA_INSERION_FAIL(1026, ISyncCommand.Type.WARNING, R.string.msg_sync_data_insertion_failed);
	
	private final int _code;
	private final ISyncCommand.Type _type;
	/**
	 * Holds -1 when no resource was given, so callers must test for -1 before resolving it as a
	 * string.
	 */
	private final int _description;
	
	SystemSyncCommand(int code, ISyncCommand.Type type) {
		_code = code;
		_type = type;
		_description = -1;
	}

	SystemSyncCommand(int code, ISyncCommand.Type type, int description) {
		_code = code;
		_type = type;
		_description = description;
	}
	
	@Override
	public int code() {
		return _code;
	}
	
	@Override
	public ISyncCommand.Type type() {
		return _type;
	}

	@Override
	public int description() {
		return _description;
	}

	@Override
	public boolean equals(int command) {
		return _code == command;
	}

	@Override
	public boolean isSendOrReceive() {
		// Only SEND and RECEIVE count. SERVICE commands such as DS_ANDROID do not.
		return _type.equals(ISyncCommand.Type.SEND) || _type.equals(ISyncCommand.Type.RECEIVE);
	}

	@Override
	public boolean isWarning() {
		return _type.equals(ISyncCommand.Type.WARNING);
	}

	@Override
	public boolean isError() {
		return _type.equals(ISyncCommand.Type.ERROR);
	}
	
	@Override
	public boolean isLicenseError() {
		// The argument is the constant itself rather than its code, so the comparison is against
		// DS_ERROR_CODE (1019) and no other entry.
		return equals(DS_ERROR_CODE);
	}

	public static SystemSyncCommand get(int code) {
		// A linear scan over values(), which copies the array on every call.
		for (SystemSyncCommand com : values()) {
			if (com.code() == code)
				return com;
		}
		
		return UNDEFINED;
	}

	// Event ids above 50000 denote errors of the SetNow procedure
	public static boolean isSetNowProcedureError(int eventID) {
		// The comparison is strict, so 50000 itself is not treated as a SetNow error, while 50001
		// is.
		return eventID > 50000;
	}

}
