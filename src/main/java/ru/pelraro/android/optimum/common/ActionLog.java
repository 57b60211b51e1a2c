/*
 * Writes user and system actions to the action journal as ActionLogRecord objects stored through
 * PersistentFacade. init loads every message template from string resources into static fields,
 * and the templates stay null until it runs. Each public helper picks an action type, an action
 * code (start, ok or cancel), an object id and a comment. It then goes through the private
 * logRecord. That method drops GPS-group and document-group types unless the matching bit is set
 * in the mask given to setLogOption, so with the default mask of 0 neither group is stored. Other
 * types, such as sync, SD card or session blocking, are always stored.
 */
package ru.pelraro.android.optimum.common;

import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.persistent.PersistentFacade;

/**
 * Упрощенный интерфейс для журналирования действий пользователя
 *
 */
public class ActionLog {
	
	/**
	 * Action type codes, stored as actionTypeID. logRecord sorts them into the GPS and document
	 * groups used for filtering.
	 */
	public static final int ACTION_TYPE_ID_RUN_OPTIMUM = 1;
	public static final int ACTION_TYPE_ID_RUN_SYNCDS = 2;
	public static final int ACTION_TYPE_ID_GPS_PORT_OPEN = 12;		
	public static final int ACTION_TYPE_ID_GPS_DATA_FOUND = 14;
	public static final int ACTION_TYPE_ID_GPS_COORDS_FOUND = 15;
	public static final int ACTION_TYPE_ID_GPS_STATUS = 16;
	public static final int ACTION_TYPE_ID_TIME_SET_REJECTION = 17;
	public static final int ACTION_TYPE_ID_NO_GPS_FOR_VISIT = 18;
	public static final int ACTION_TYPE_ID_TOO_FAR_FROM_POINT = 19;
	
	public static final int ACTION_TYPE_ID_DOC_ACCEPT = 5;
	public static final int ACTION_TYPE_ID_DOC_CREATE = 3;
	public static final int ACTION_TYPE_ID_DOC_DELETE = 7;
	public static final int ACTION_TYPE_ID_DOC_EDIT = 4;	
	public static final int ACTION_TYPE_ID_DOC_PRINT = 6;	

	public static final int ACTION_TYPE_ID_DATA_DELETE = 9;	
	public static final int ACTION_TYPE_ID_MER_COLLECT = 8;	
	public static final int ACTION_TYPE_ID_MER_DELAY = 11;	
	public static final int ACTION_TYPE_ID_REP_PRINT = 10;	
	
	public static final int ACTION_TYPE_ID_BLOCK_SESSION = 3000;	
	
	/**
	 * Action codes, stored as actionID, that mark an action's start, successful end or cancelled
	 * end.
	 */
	public static final int ACTION_ID_START = 0;
	public static final int ACTION_ID_END_OK = 1;
	public static final int ACTION_ID_END_CANCEL = 2;
	/**
	 * This and ACTION_TYPE_SD_CARD are placed among the action codes but are passed as action
	 * types by logFileMissed and logSDCard.
	 */
	public static final int ACTION_TYPE_FILE_DOES_NOT_EXISTS = 20;
	
	public static final int ACTION_TYPE_SD_CARD = 21;

	//	Флаги журналирования: 0x01 - документы, 0x02 - координаты
	private static int _logOption = 0;
	
	//Используется для записи действий, которые явно не привязаны к выполняемым функциям (синхронизм, GPS)
	private static final int EMPTY_OBJECT_ID = 0;  		//ИД объекта, к которому нет привязки

	//Шаблоны текстовых сообщений
	private static String strDocCommentFormat; //Типичный комментарий по документу
	/**
	 * The templates below are filled only by init.
	 */
	private static String strSyncStart; 
	private static String strSyncFinish; 
	private static String strGpsOn; 
	private static String strGpsOff;
	private static String strGpsCoordsOK;
	private static String strGpsCoordsNA;
	private static String strGPSCoordsFound; 
	private static String strGPSCoordsLost; 
	private static String strGPSSwitchOn; 
	private static String strGPSSwitchOff; 
	private static String strDocCreate_Creation; 
	private static String strDocCreate_Saving; 
	private static String strDocCreate_Cancel; 
	private static String strDocEdit_Editing; 
	private static String strDocEdit_SaveChanges; 
	private static String strDocEdit_CancelChanges; 
	private static String strDocAccept_Accepting; 	private static String strDocAccept_CancelAccepting; 	private static String strDocDelete; 	private static String strDocPrint; 	
	private static String strMerDelay; 

	private static String strFinalReportPrint;
	
	/**
	 * Passed in the actionID slot, not as an action type, by logFinalReportPrint.
	 */
	private static final int 	enRepFinal = 26;	//Код для (повторной) печати отчета о визитах (отчета о продажах)
	private static String strGpsNo;
	private static String strGpsTooFar;
	
	
	/**
	 * The strings are read once, so later logging keeps the texts of the locale active at this
	 * call until init runs again.
	 */
	public static final void init( OptimumApplication app )
	{
		//Attention! Message formats are not checked with locales...
		strDocCommentFormat = app.getString(R.string.log_doc_comment);
		
		strSyncStart = app.getString(R.string.log_sync_start);
		strSyncFinish = app.getString(R.string.log_sync_finish); 
		
		strGpsOn = app.getString(R.string.log_gps_on); 
		strGpsOff = app.getString(R.string.log_gps_off); 
		
		strGpsCoordsOK = app.getString(R.string.log_gps_coords_ok);
		strGpsCoordsNA = app.getString(R.string.log_gps_coords_na);
		strGPSCoordsFound = app.getString(R.string.log_gps_coords_found); 
		strGPSCoordsLost = app.getString(R.string.log_gps_coords_lost); 
		strGPSSwitchOn = app.getString(R.string.log_gps_switch_on); 
		strGPSSwitchOff = app.getString(R.string.log_gps_switch_off); 
		strDocCreate_Creation = app.getString(R.string.log_doc_create_creation); 
		strDocCreate_Saving = app.getString(R.string.log_doc_create_saving); 
		strDocCreate_Cancel = app.getString(R.string.log_doc_create_cancel); 
		strDocEdit_Editing = app.getString(R.string.log_doc_edit_editing); 
		strDocEdit_SaveChanges = app.getString(R.string.log_doc_edit_save_changes); 
		strDocEdit_CancelChanges = app.getString(R.string.log_doc_edit_cancel_changes); 
		strDocAccept_Accepting = app.getString(R.string.log_doc_accept_accepting); 
		strDocAccept_CancelAccepting = app.getString(R.string.log_doc_accept_cancel_accepting); 
		strDocDelete = app.getString(R.string.log_doc_delete); 
		strDocPrint = app.getString(R.string.log_print); 
		strFinalReportPrint = app.getString(R.string.log_print_final_report); 
		strMerDelay = app.getString(R.string.log_mer_delay);
		strGpsNo = app.getString(R.string.log_gps_no_coords_for_visit);
		strGpsTooFar = app.getString(R.string.log_gps_too_far);
	}	
	
	//	Установка опций
	public static final void setLogOption( int logOption ) {
		// Replaces the whole mask instead of adding bits. logRecord reads it on each call, so a
		// change applies to the next record.
		_logOption = logOption;
	}
	
	//Журналирование результата синхронизации
	public static final void logSyncStart() {
		logSyncRecord(ACTION_ID_START, strSyncStart); 
	}
	/**
	 * Success ends the sync with END_OK and failure with END_CANCEL, using the same finish text.
	 */
	public static final void logSyncFinish( boolean bSuccess ) {
		logSyncRecord(bSuccess?ACTION_ID_END_OK:ACTION_ID_END_CANCEL, strSyncFinish); 
	}
	
	/**
	 * Stored as a START with no object id, and only when the GPS bit is set.
	 */
	public static final void logGpsNo() {
		logRecord(ACTION_TYPE_ID_NO_GPS_FOR_VISIT, ACTION_ID_START, strGpsNo);
	}
	
	public static final void logGpsTooFar() {
		logRecord(ACTION_TYPE_ID_TOO_FAR_FROM_POINT, ACTION_ID_START, strGpsTooFar);
	}	
	
	/**
	 * The action code follows coordinate validity, and the text joins the enabled state with it.
	 * Enabled with no fix gives END_CANCEL and "<gps on> : <coords n/a>".
	 */
	public static final void logGPSStatus(boolean isCoordsValid, boolean isEnabled) {
		logRecord(ACTION_TYPE_ID_GPS_STATUS, isCoordsValid ? ACTION_ID_END_OK : ACTION_ID_END_CANCEL, (isEnabled ? strGpsOn : strGpsOff) + " : " + (isCoordsValid ? strGpsCoordsOK : strGpsCoordsNA));		
	}

	/**
	 * A found fix is logged as START and a lost fix as END_CANCEL, both under GPS_COORDS_FOUND.
	 */
	public static final void logGPSCoordsLostOrFound(boolean curGPSCoordsValid) {
		logRecord(ACTION_TYPE_ID_GPS_COORDS_FOUND, curGPSCoordsValid ? ActionLog.ACTION_ID_START : ActionLog.ACTION_ID_END_CANCEL, 
				curGPSCoordsValid ? strGPSCoordsFound : strGPSCoordsLost);
	}
	
	/**
	 * Switching on is logged as START and switching off as END_OK of the same type, so the two
	 * records pair up.
	 */
	public static final void logGPSEnabled(boolean isEnabled) {
		logRecord(ACTION_TYPE_ID_GPS_PORT_OPEN, isEnabled? ACTION_ID_START : ACTION_ID_END_OK, isEnabled ? strGPSSwitchOn : strGPSSwitchOff);		
	}
	
	//Журналирование действий с документами
	public static final void logDocEdit(Document doc, boolean addingNew, boolean externalDoc, boolean lockedDoc) {
		if (lockedDoc) return;
		
		if (externalDoc) return;
		
		if (addingNew) {			
			//Новый документ фиксируется при сохранении или отмене.
		} else {
			//Редактирование существующего документа.
			int documentID = doc.getId().id();
			String comment = makeDocComment(doc, documentID, strDocEdit_Editing);
			logRecord(DateUtil.now(), ACTION_TYPE_ID_DOC_EDIT, ACTION_ID_START, documentID, comment);		
		}
	}
	
	/**
	 * For a new document it writes the creation start, stamped with the creation date, then the
	 * optional accept record, then the save end. An existing document gets only the optional
	 * accept record and an edit END_OK.
	 */
	public static final void logDocSave(long timeElapsed, Document doc, boolean addingNew, boolean doAccept) {
		int docID = doc.getId().id();
		if (addingNew) {
			String comment = ActionLog.makeDocComment(doc, docID, strDocCreate_Creation);
			logRecord(doc.creationDate(), ActionLog.ACTION_TYPE_ID_DOC_CREATE, ActionLog.ACTION_ID_START, docID, comment);
		}
		
		if (doAccept) {
			logDocAccept(doc, true);
		}

		 // timeElapsed is added in milliseconds: an accept date of 10:00:00 plus 90000 gives
		 // 10:01:30. doc.acceptDate() must be set even when doAccept is false.
		 Date saveTime = new Date(doc.acceptDate().getTime() + timeElapsed);
		if (addingNew) {
			String comment = ActionLog.makeDocComment(doc, docID, strDocCreate_Saving);
			logRecord(saveTime, ActionLog.ACTION_TYPE_ID_DOC_CREATE, ActionLog.ACTION_ID_END_OK, docID, comment);
		} else {
			String comment = ActionLog.makeDocComment(doc, docID, strDocEdit_SaveChanges); 
			logRecord(saveTime, ActionLog.ACTION_TYPE_ID_DOC_EDIT, ActionLog.ACTION_ID_END_OK, docID, comment);
		}		
	}
	
	/**
	 * A cancelled new document gets a creation START at its creation date and a creation
	 * END_CANCEL at the current time. Both records and comments carry EMPTY_OBJECT_ID instead of
	 * the document id.
	 */
	public static final void logDocCancel(Document doc, boolean addingNew, boolean externalDoc, boolean lockedDoc) {
		if (lockedDoc) return;
		
		if (externalDoc) return;
		
		if (addingNew) {
			String comment = ActionLog.makeDocComment(doc, EMPTY_OBJECT_ID, strDocCreate_Creation);
			logRecord(doc.creationDate(), ActionLog.ACTION_TYPE_ID_DOC_CREATE, ActionLog.ACTION_ID_START, EMPTY_OBJECT_ID, comment);
			
			comment = ActionLog.makeDocComment(doc, EMPTY_OBJECT_ID, strDocCreate_Cancel); 
			logRecord(DateUtil.now(), ActionLog.ACTION_TYPE_ID_DOC_CREATE, ActionLog.ACTION_ID_END_CANCEL, EMPTY_OBJECT_ID, comment);		
		} else {
			int docID = doc.getId().id();
			String comment = ActionLog.makeDocComment(doc, docID, strDocEdit_CancelChanges); 
			logRecord(DateUtil.now(), ActionLog.ACTION_TYPE_ID_DOC_EDIT, ActionLog.ACTION_ID_END_CANCEL, docID, comment);		
		}
	}
	
	/**
	 * Deletion is stored as a single completed action at the current time.
	 */
	public static final void logDocDelete(Document doc) {
		int docID = doc.getId().id();
		String comment = ActionLog.makeDocComment(doc, docID, strDocDelete);
		logRecord(DateUtil.now(), ActionLog.ACTION_TYPE_ID_DOC_DELETE, ActionLog.ACTION_ID_END_OK, docID, comment);		
	}
	
	/**
	 * Acceptance gives END_OK with the accepting text, and withdrawal gives END_CANCEL with the
	 * cancel text. Both are stamped with the document's accept date.
	 */
	public static final void logDocAccept(Document doc, boolean doAccept) {
		int docID = doc.getId().id();
		String comment = ActionLog.makeDocComment(doc, docID, doAccept ? strDocAccept_Accepting : strDocAccept_CancelAccepting);
		logRecord(doc.acceptDate(), ActionLog.ACTION_TYPE_ID_DOC_ACCEPT, doAccept ? ActionLog.ACTION_ID_END_OK : ActionLog.ACTION_ID_END_CANCEL, docID, comment);		
	}
	
	//	Журналирование действий в "реальном времени" ("на ходу")
	public static final void logMerDelay(int secondsDelayed) {
		// The delay in seconds fills the template and is also stored as the object id.
		String comment = String.format(strMerDelay, secondsDelayed);
		logRecord(DateUtil.now(), ActionLog.ACTION_TYPE_ID_MER_DELAY, ActionLog.ACTION_ID_END_OK, secondsDelayed, comment);
	}
	
	/**
	 * The report id goes into the actionID slot. The comment is built like makeDocComment's, from
	 * the given values plus the report name.
	 */
	public static final void logDocPrint(int docID, int docType, String number, int reportID, String repName) {
		String comment = String.format(strDocCommentFormat, docID, docType, number) 
							+ " : " + strDocPrint + " " + repName; 
		logRecord(DateUtil.now(), ActionLog.ACTION_TYPE_ID_DOC_PRINT, reportID, docID, comment);				
	}
	
	public static final void logFinalReportPrint() {
		// The report code travels in the actionID slot, and no object is attached.
		logRecord(DateUtil.now(), ActionLog.ACTION_TYPE_ID_REP_PRINT, enRepFinal, EMPTY_OBJECT_ID,
						strFinalReportPrint);
	}

	/**
	 * The text is read from resources at call time instead of from init, and this type is never
	 * filtered.
	 */
	public static final void timeSetRejection() {
		OptimumApplication app = OptimumApplication.app();
		logRecord(ACTION_TYPE_ID_TIME_SET_REJECTION, ACTION_ID_END_OK, 
				app.getString(R.string.log_time_set_reject));
	}
	
	/**
	 * The current agent's id becomes the object id and its short name fills the message, so
	 * Persons.getAgent() must return an agent.
	 */
	public static final void logSessionBlocked() {
		Person agent =  Persons.getAgent(); 
		logRecord(DateUtil.now(), ACTION_TYPE_ID_BLOCK_SESSION, ACTION_ID_END_OK, agent.id(),
				OptimumApplication.app().getString(R.string.log_session_blocked, agent.getShortName())	);
	}
	
	
	//Основополагающая функция, пишущая собранную в struct запись в журнал
	private static final void logRecord(Date logDateTime, int actionTypeID, int actionID, int objectID, String comment) {
		// Both flags are derived from the current mask on every call. With only the document bit
		// set, GPS status records are dropped, document creation is kept, and sync records are
		// kept.
		boolean bGPSLogging = (_logOption & Attributes.Value.OFID_ACTIONLOG_GPS_MASK) != 0; 
		boolean bDocumentLogging = (_logOption & Attributes.Value.OFID_ACTIONLOG_DOC_MASK) != 0;

		//Отсечения журналируемых записей, соответствующих запрещенным признакам
		switch (actionTypeID) {
			case ActionLog.ACTION_TYPE_ID_GPS_PORT_OPEN:
			case ActionLog.ACTION_TYPE_ID_GPS_DATA_FOUND:
			case ActionLog.ACTION_TYPE_ID_GPS_COORDS_FOUND:
			case ActionLog.ACTION_TYPE_ID_GPS_STATUS:
			case ActionLog.ACTION_TYPE_ID_NO_GPS_FOR_VISIT:
			case ActionLog.ACTION_TYPE_ID_TOO_FAR_FROM_POINT:
				if (!bGPSLogging) return;
				break;
			case ActionLog.ACTION_TYPE_ID_DOC_ACCEPT:
			case ActionLog.ACTION_TYPE_ID_DOC_CREATE:
			case ActionLog.ACTION_TYPE_ID_DOC_DELETE:
			case ActionLog.ACTION_TYPE_ID_DOC_EDIT:
			case ActionLog.ACTION_TYPE_ID_DOC_PRINT:
			case ActionLog.ACTION_TYPE_ID_MER_COLLECT:
			case ActionLog.ACTION_TYPE_ID_REP_PRINT:
			case ActionLog.ACTION_TYPE_ID_DATA_DELETE:
			case ActionLog.ACTION_TYPE_ID_MER_DELAY:
				if (!bDocumentLogging) return;
				break;
		}
		
		// A record is built and stored only after it passes the filter above.
		ActionLogRecord rec = new ActionLogRecord(logDateTime, actionTypeID, actionID, objectID, comment);
		PersistentFacade.getInstance().put(rec, null);
	}
	
	//Функция записи записи без привязки к документу (действия в реальном времени)
	public static final void logRecord(int actionTypeID, int actionID, String comment) {
		logRecord(DateUtil.now(), actionTypeID, actionID, EMPTY_OBJECT_ID, comment);
	}
	
	//Упрощенная функция для записи факта синхронизации
	private static final void logSyncRecord(int actionID, String comment) {
		logRecord(DateUtil.now(), ACTION_TYPE_ID_RUN_SYNCDS, actionID, EMPTY_OBJECT_ID, comment);
	}
	
	//Формирование типовой надписи по документу
	private static final String makeDocComment(Document doc, int nDocumentID, String strLog) {
		int nDocumentType = doc.getType();
		
		String documentNumber = "";
		if (doc.getDocumentNumber() != null)
			documentNumber = doc.getDocumentNumber().toString();
		return String.format(strDocCommentFormat, nDocumentID, nDocumentType, documentNumber) 
						+ " : " +
								strLog;
		
	}

	
	/**
	 * Запись в журнал о том, что файл не найден.
	 * @param path - полный путь к файлу
	 */
	public static final void logFileMissed(String path) {
		// The path is inserted into the resource message, and the record is stored as a cancelled
		// action without filtering.
		OptimumApplication app = OptimumApplication.app();		
		String msg = app.getString(R.string.log_files_does_not_exists, path);

		logRecord(ACTION_TYPE_FILE_DOES_NOT_EXISTS, ACTION_ID_END_CANCEL, msg);
	}
	
	
	/**
	 * Пишет в журнал уведомление о подключении или отключении sd карты.
	 * @param cardInserted - true - карта в слоте, false - нет.
	 */
	public static final void logSDCard(boolean cardInserted) {
		// A card inserted is logged as END_OK and a card removed as END_CANCEL, each with its own
		// resource text.
		OptimumApplication app = OptimumApplication.app();		
		int id;
		String msg;
		
		if (cardInserted){
			id = ACTION_ID_END_OK;
			msg = app.getString(R.string.log_sd_card_inserted);
		} else {
			id = ACTION_ID_END_CANCEL;
			msg = app.getString(R.string.log_sd_card_removed);
		}
		
		logRecord(ACTION_TYPE_SD_CARD, id, msg);
	}
}
