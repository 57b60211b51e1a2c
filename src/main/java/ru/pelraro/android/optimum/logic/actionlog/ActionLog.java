/*
 * Turns app events (sync, GPS and network state changes, document edits, prints, reports, visits,
 * blocks) into action-log records and writes them through PersistentFacade. init must run first:
 * it keeps the Context and caches localized message strings in static fields that the logging
 * methods read. setLogOption stores a bit mask that decides which categories get written. Each
 * logging method builds a comment, picks an action type and action ID, and ends in the private
 * five-argument logRecord. That method filters by category against the mask, wraps the values in
 * an ActionLogRecord and hands it to the persistent store.
 */
package ru.pelraro.android.optimum.logic.actionlog;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * All fields are static, so one init and one setLogOption call affect every caller in the process.
 */
public class ActionLog 
{
	// Action ID
	public static final int ACTION_ID_START  =  0;
	/**
	 * These IDs are the usual values of the actionID slot. Some methods put other numbers there
	 * instead: logDocPrint passes printFormID, logFinalReportPrint passes enRepFinal and
	 * logReportCreating passes reportType.
	 */
	public static final int ACTION_ID_END_OK =  1;
	public static final int ACTION_ID_END_CANCEL = 2;
		
	// Action Type
	public static final int ACTION_TYPE_ID_RUN_OPTIMUM = 1;
	public static final int ACTION_TYPE_ID_RUN_SYNCDS  = 2;
	
	/**
	 * The types from DOC_CREATE through REP_PRINT, plus MER_DELAY and DOC_VIEW, are written only
	 * when the document bits of the option mask are set. REP_CREATE is not in that group, so it is
	 * always written.
	 */
	public static final int ACTION_TYPE_ID_DOC_CREATE  = 3;
	public static final int ACTION_TYPE_ID_DOC_EDIT    = 4;
	public static final int ACTION_TYPE_ID_DOC_ACCEPT  = 5;
	public static final int ACTION_TYPE_ID_DOC_PRINT   = 6;
	public static final int ACTION_TYPE_ID_DOC_DELETE  = 7;
	public static final int ACTION_TYPE_ID_MER_COLLECT = 8;
	public static final int ACTION_TYPE_ID_DATA_DELETE = 9;
	public static final int ACTION_TYPE_ID_REP_PRINT   = 10;
    public static final int ACTION_TYPE_ID_MER_DELAY   = 11;
	
	/**
	 * GPS_PORT_OPEN, GPS_DATA_FOUND and GPS_COORDS_FOUND need the GPS event bits. GPS_STATUS also
	 * passes when only the GPS-switch bit is set. TIME_SET_REJECTION, FILE_DOES_NOT_EXISTS,
	 * SD_CARD and SYSTEM_TIME_CHANGED fall to the default branch and are always written.
	 */
	public static final int ACTION_TYPE_ID_GPS_PORT_OPEN  = 12;
    public static final int ACTION_TYPE_ID_GPS_DATA_FOUND = 14;
    public static final int ACTION_TYPE_ID_GPS_COORDS_FOUND = 15;
    public static final int ACTION_TYPE_ID_GPS_STATUS = 16;
    public static final int ACTION_TYPE_ID_TIME_SET_REJECTION = 17;
    public static final int ACTION_TYPE_ID_NO_GPS_FOR_VISIT = 18;
    public static final int ACTION_TYPE_ID_TOO_FAR_FROM_POINT = 19;
    public static final int ACTION_TYPE_FILE_DOES_NOT_EXISTS = 20;
    public static final int ACTION_TYPE_SD_CARD              = 21;
    public static final int ACTION_TYPE_SYSTEM_TIME_CHANGED  = 22;
    public static final int ACTION_TYPE_ID_DOC_VIEW  = 23;
    public static final int ACTION_TYPE_ID_REP_CREATE = 24;
    
    /**
     * Both types pass logRecord's filter when either the GPS event mask or the GPS-switch bit is
     * set.
     */
    public static final int ACTION_TYPE_ID_VISIT_START  = 101;
    public static final int ACTION_TYPE_ID_CLIENT_COORDS_UPDATE  = 102;
    
	/**
	 * The block types are not listed in logRecord's switch, so they are written whatever the
	 * option mask holds.
	 */
	public static final int ACTION_TYPE_ID_BLOCK_SESSION = 3000; 
	public static final int ACTION_TYPE_ID_BLOCK_GPS_DISABLED = 3001;
	public static final int ACTION_TYPE_ID_BLOCK_MOCK_COORDINATES = 3002;
	
	// Action Object ID
	private static final int EMPTY_OBJECT_ID 			= 0;
	/**
	 * Despite sitting under the object ID heading, this value is used only as the actionID of the
	 * final-report print record.
	 */
	private static final int enRepFinal 				= 26;
	
    /**
     * Set by init. Several methods call getString on it at log time, so calling them before init
     * throws NullPointerException.
     */
    private static Context _context;
    	
	// Option	
	private static int _logOption = 0;
	
	
	// cached comment strings
    private static String strDocCommentFormat;
    
    /**
     * These cached strings stay null until init fills them from resources. Messages built from
     * them before init contain null or fail in String.format.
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
    private static String strGPSCoordsWrittenToDB;
    
    private static String strStatus;
    private static String strStatusEnabled;
    private static String strStatusDisabled;
    private static String strStatusAirplaneMode;
    private static String strStatusGps;
    private static String strStatusNetwork;
    private static String strStatusMobileData;
    private static String strStatusWiFi;
    
    private static String strDocCreate_Creation;
    private static String strDocCreate_Saving;
    private static String strDocCreate_Cancel;
    
    private static String strDocEdit_Editing;
    private static String strDocEdit_SaveChanges;
    private static String strDocEdit_CancelChanges;
    
    private static String strDocAccept_Accepting;
    private static String strDocAccept_CancelAccepting;
    
    private static String strDocView_Start;
    private static String strDocView_Stop;
    
    private static String strDocDelete;
    private static String strDocPrint;
    private static String strFinalReportPrint;
    private static String strMerDelay;
    
    private static String strGpsNo;
    private static String strGpsTooFar;
    
    
 
	/**
	 * Initialize logger. Must be invoked once before any usage.
	 * @param context Context of the logic layer.
	 */
	static public final void init(Context context)
	{
	    // _context must be assigned first because every lookup below goes through it. The strings
	    // are resolved once with the locale in effect at init time. Methods that call getString at
	    // log time use the current locale instead.
	    _context = context;

        // A format with five arguments: an int ID, the document type name, the number, the agent's
        // full name and the client's short name. It is filled by makeDocComment and logDocPrint.
        strDocCommentFormat =
                _context.getString(R.string.log_doc_comment);
        strSyncStart =
                _context.getString(R.string.log_sync_start);
        strSyncFinish = 
                _context.getString(R.string.log_sync_finish);
        
        strGpsOn = 
                _context.getString(R.string.log_gps_on);
        strGpsOff = 
                _context.getString(R.string.log_gps_off);
        
        strGpsCoordsOK = 
                _context.getString(R.string.log_gps_coords_ok);
        strGpsCoordsNA = 
                _context.getString(R.string.log_gps_coords_na);

        strGPSCoordsFound = 
                _context.getString(R.string.log_gps_coords_found);
        strGPSCoordsLost = 
                _context.getString(R.string.log_gps_coords_lost);  
        strGPSSwitchOn  =
                _context.getString(R.string.log_gps_switch_on);
        strGPSSwitchOff  =
                _context.getString(R.string.log_gps_switch_off);
        strGPSCoordsWrittenToDB =
                _context.getString(R.string.log_gps_coords_written_to_db);
                
        strStatus = 
                _context.getString(R.string.log_status);
        strStatusEnabled = 
                _context.getString(R.string.log_status_enabled);
        strStatusDisabled = 
                _context.getString(R.string.log_status_disabled);
        strStatusAirplaneMode = 
                _context.getString(R.string.log_status_aiplane_mode);
        strStatusGps = 
                _context.getString(R.string.log_status_gps);
        strStatusNetwork = 
                _context.getString(R.string.log_status_network);  
        strStatusMobileData = 
                _context.getString(R.string.log_status_mobile_data);  
        strStatusWiFi = 
                _context.getString(R.string.log_status_wifi);  
                
        strDocCreate_Creation =
                _context.getString(R.string.log_doc_create_creation);
        strDocCreate_Saving =
                _context.getString(R.string.log_doc_create_saving);
        strDocCreate_Cancel =
                _context.getString(R.string.log_doc_create_cancel);
        strDocEdit_Editing =
                _context.getString(R.string.log_doc_edit_editing);    
        strDocEdit_SaveChanges =
                _context.getString(R.string.log_doc_edit_save_changes);    
        strDocEdit_CancelChanges =
                _context.getString(R.string.log_doc_edit_cancel_changes); 
        strDocAccept_Accepting =
                _context.getString(R.string.log_doc_accept_accepting);    
        strDocAccept_CancelAccepting =
                _context.getString(R.string.log_doc_accept_cancel_accepting);
        strDocView_Start =
                _context.getString(R.string.log_doc_view_start);    
        strDocView_Stop =
                _context.getString(R.string.log_doc_view_stop);    
        strDocDelete =
                _context.getString(R.string.log_doc_delete); 
        strDocPrint =
                _context.getString(R.string.log_print); 
        strFinalReportPrint =
                _context.getString(R.string.log_print_final_report);  
        strMerDelay = 
                _context.getString(R.string.log_mer_delay);
        strGpsNo =
                _context.getString(R.string.log_gps_no_coords_for_visit);
        strGpsTooFar = 
                _context.getString(R.string.log_gps_too_far);
	}	
	
	/**
	 * Set log parameters.
	 * @param logOption Bitwise OR of the logging options.
	 */
	static public final void setLogOption(int logOption)
	{
		// logRecord tests this mask against the Attributes.Value masks on every call. With the
		// default of 0, only types outside its switch (sync, SD card, time changes, blocks, report
		// creation and so on) reach the store.
		_logOption = logOption;
	}	
	
	static public final void logSyncStart()
	{
		// RUN_SYNCDS is not filtered in logRecord, so sync start and finish are always recorded.
		logSyncRecord(ACTION_ID_START, strSyncStart);
	}	
	
	static public final void logSyncFinish(boolean successful)
	{
	    // A successful sync ends with END_OK (1) and a failed one with END_CANCEL (2). Both
	    // records use the same cached finish text, so the ID is the only thing that tells them
	    // apart.
	    int actionID = successful ? ACTION_ID_END_OK : ACTION_ID_END_CANCEL;
		logSyncRecord(actionID,  strSyncFinish);
	}	

	static public final void logGpsNo()
	{
	    // Uses the NO_GPS_FOR_VISIT type, so the record is dropped unless the GPS event mask is
	    // set.
	    logRecord(ACTION_TYPE_ID_NO_GPS_FOR_VISIT,
	              ActionLog.ACTION_ID_START,
	              strGpsNo
	              );
	}	

	static public final void logGpsMessage(String gpsMessage)
    {
        // Shares the NO_GPS_FOR_VISIT type and START ID with logGpsNo but stores the caller's text
        // as is, under the same GPS-mask filter.
        logRecord(ACTION_TYPE_ID_NO_GPS_FOR_VISIT,
                ActionLog.ACTION_ID_START,
                gpsMessage
                );
    }	    

    static public final void logGpsTooFar()
    {
        // Logged under TOO_FAR_FROM_POINT, which is filtered by the GPS event mask.
        logRecord(ACTION_TYPE_ID_TOO_FAR_FROM_POINT,
                ActionLog.ACTION_ID_START,
                strGpsTooFar
                );
    }
    
    /**
     * Status of the receiver changed. 
     * @param curGPSCoordsValid True, if the current coordinates are valid
     * @param gpsProviderEnabled True, if the GPS provider is enabled
     */
    static public final void logGPSStatus (boolean curGPSCoordsValid, boolean gpsProviderEnabled)
    {
        // The action ID follows coordinate validity only. For example, valid coordinates with the
        // provider disabled give END_OK and the comment "<gps off text> : <coords ok text>".
        int actionID = curGPSCoordsValid ? ACTION_ID_END_OK : ACTION_ID_END_CANCEL;
        String strGpsState = gpsProviderEnabled ? strGpsOn : strGpsOff;
        String strCoordsState = curGPSCoordsValid ? strGpsCoordsOK : strGpsCoordsNA;
        String comment = String.format("%s : %s", strGpsState, strCoordsState);
              
        // GPS_STATUS is written if either the GPS event mask or the GPS-switch bit is set.
        logRecord(ACTION_TYPE_ID_GPS_STATUS,
                  actionID,
                  comment);
    }
    
    
    static public final void logGPSCoordsLostOrFound (boolean curGPSCoordsValid)    
    {
        // Found coordinates give START (0) and lost ones give END_CANCEL (2).
        // logGPSCoordsWrittenToDB uses the same type with END_OK, so the three IDs separate found,
        // written and lost.
        int actionID = curGPSCoordsValid ? ACTION_ID_START : ACTION_ID_END_CANCEL;
        String comment =
                curGPSCoordsValid ? strGPSCoordsFound : strGPSCoordsLost;
        logRecord(ACTION_TYPE_ID_GPS_COORDS_FOUND,
                actionID,
                comment);
    }    
    
    
    /**
     * Включение, выключение приемника
     * @param isEnabled
     */
    static public final void logGPSEnabled (boolean isEnabled)
    {
        // Switching on is START and switching off is END_OK, not END_CANCEL.
        int actionID = isEnabled ? ACTION_ID_START : ACTION_ID_END_OK;
        String comment =
                isEnabled ? strGPSSwitchOn : strGPSSwitchOff;
        
        logRecord(ACTION_TYPE_ID_GPS_PORT_OPEN,
                  actionID,
                  comment);
    }
    
    static public final void logGPSCoordsWrittenToDB ()
    {
        
        // Shares GPS_COORDS_FOUND with logGPSCoordsLostOrFound and is told apart by END_OK.
        logRecord(ACTION_TYPE_ID_GPS_COORDS_FOUND,
                  ACTION_ID_END_OK,
                  strGPSCoordsWrittenToDB);
    }    
 
    
    /**
     * Изменен статус авиарежима в системе
     * @param isEnabled True, если авиарежим включен
     */
    static public final void logStatusAirplaneModChange (boolean isEnabled)
    {
        // The comment takes the form "<status> <airplane mode> - <enabled|disabled>", built from
        // cached strings, so init must have run.
        String comment = 
            strStatus + " " +
            strStatusAirplaneMode + " - ";
        
        // The five status-change methods share this mapping: enabled or available gives START and
        // disabled gives END_OK.
        int actionID = isEnabled ? ACTION_ID_START : ACTION_ID_END_OK;
        
        if (isEnabled){
            comment = comment + strStatusEnabled;
        }else{
            comment = comment + strStatusDisabled;
        }       
        logRecord(ACTION_TYPE_ID_GPS_STATUS,
                  actionID,
                  comment);
    }
    
    /**
     * Изменен статус приемника в системе
     * @param isEnabled True, если приемник включен
     */
    static public final void logStatusGpsChange (boolean isEnabled)
    {
        String comment = strStatus + " " + strStatusGps + " - ";
        
        int actionID = isEnabled ? ACTION_ID_START : ACTION_ID_END_OK;
        
        if (isEnabled){
            comment = comment + strStatusEnabled;
        }else{
            comment = comment + strStatusDisabled;
        }
        logRecord(ACTION_TYPE_ID_GPS_STATUS,
                  actionID,
                  comment);
    }
    
    
    static public final void logStatusNetworkChange (boolean isNetworkAvailiable)
    {
        String comment = strStatus + " " + strStatusNetwork + " - ";
        
        int actionID = 
            isNetworkAvailiable ? 
                    ACTION_ID_START : ACTION_ID_END_OK;
                    
        if (isNetworkAvailiable){
            comment = comment + strStatusEnabled;
        }else{
            comment = comment + strStatusDisabled;
        }   

        // Network, mobile data and Wi-Fi changes are all logged as GPS_STATUS, so they pass the
        // filter when either GPS-related bit is set.
        logRecord(ACTION_TYPE_ID_GPS_STATUS,
                actionID,
                comment);
    }
    
    static public final void logStatusMobileDataChange (boolean isMobileDataAvailiable)
    {
        String comment = strStatus + " " + strStatusMobileData + " - ";
        
        int actionID = 
            isMobileDataAvailiable ? 
                    ACTION_ID_START : ACTION_ID_END_OK;
                    
        if (isMobileDataAvailiable){
            comment = comment + strStatusEnabled;
        }else{
            comment = comment + strStatusDisabled;
        }   

        logRecord(ACTION_TYPE_ID_GPS_STATUS,
                actionID,
                comment);
    }
    
    static public final void logStatusWifiChange (boolean isWiFiAvailiable)
    {
        String comment = strStatus + " " + strStatusWiFi + " - ";
        
        int actionID = 
            isWiFiAvailiable ? 
                    ACTION_ID_START : ACTION_ID_END_OK;
                    
        if (isWiFiAvailiable){
            comment = comment + strStatusEnabled;
        }else{
            comment = comment + strStatusDisabled;
        }   

        logRecord(ACTION_TYPE_ID_GPS_STATUS,
                actionID,
                comment);
    }
	
	/**
	 * Both mode checks return before doc is touched. Only existing documents get an edit START
	 * here. For new documents the creation START is written later by logDocSave or logDocCancel,
	 * stamped with creationDate.
	 */
	static public final void logDocEdit (Document doc, boolean docIsNew, boolean readOnlyMode, boolean scriptMode)
	{
		// скрипты лог не ведут...
		if (scriptMode)
			return;
		
		if (readOnlyMode)
			return;
		
		if (!docIsNew)
		{
			int objID = doc.getId().id();
			String comment = makeDocComment(doc, objID, strDocEdit_Editing);
            	
			// The edit start is stamped with the current time, while the matching save end is
			// stamped from acceptDate in logDocSave.
			logRecord(DateUtils.now(), ACTION_TYPE_ID_DOC_EDIT, ACTION_ID_START, objID, comment);
		}
	}	
	
	/**
	 * Writes up to three records in this order: creation START at creationDate for new documents,
	 * an accept record at acceptDate when accepted, then create or edit END_OK at acceptDate plus
	 * deltaTime. This method has no script or read-only checks.
	 */
	static public final void logDocSave (long deltaTime, Document doc, boolean docIsNew, boolean docIsAccepted)
	{
		int objID = doc.getId().id();		
		
		if (docIsNew)
		{
            String comment = makeDocComment(doc, objID, strDocCreate_Creation);
            
			logRecord(doc.creationDate(), ACTION_TYPE_ID_DOC_CREATE, ACTION_ID_START, objID, comment);
		}
		
		if (docIsAccepted)
			logDocAccept(doc, true);
		
		// время акцепта документа
		// нельзя использовать это время для старта редактирования, потому что 
		// оно уже может использоваться для протоколирования процедуры акцепта.
		Date dateTime = new Date(doc.acceptDate().getTime() + deltaTime);
		
		if (docIsNew)
		{
            String comment = makeDocComment(doc, objID, strDocCreate_Saving);
            
			logRecord(dateTime, ACTION_TYPE_ID_DOC_CREATE, ACTION_ID_END_OK, objID, comment);
		}
		else
		{
		    String comment = makeDocComment(doc, objID, strDocEdit_SaveChanges);
		    
			logRecord(dateTime, ACTION_TYPE_ID_DOC_EDIT, ACTION_ID_END_OK, objID, comment);
		}		
	}	
	
	static public final void logDocCancel (Document doc, boolean docIsNew, boolean readOnlyMode, boolean scriptMode)
	{
		// скрипты лог не ведут...
		if (scriptMode)
			return;
		
		if (readOnlyMode)
			return;
		
		// A cancelled new document is logged as a creation START at creationDate followed by an
		// END_CANCEL now. Both use EMPTY_OBJECT_ID, and doc.getId() is never read on this path.
		if (docIsNew)
		{
			String comment = makeDocComment(doc, EMPTY_OBJECT_ID, strDocCreate_Creation);
        	
			logRecord(doc.creationDate(), ACTION_TYPE_ID_DOC_CREATE, ACTION_ID_START, EMPTY_OBJECT_ID, comment);
			
			comment = makeDocComment(doc, EMPTY_OBJECT_ID, strDocCreate_Cancel);
			
			logRecord(DateUtils.now(), ACTION_TYPE_ID_DOC_CREATE, ACTION_ID_END_CANCEL, EMPTY_OBJECT_ID, comment);
		}
		else
		{
			// Cancelling an edit writes only the END_CANCEL. Its START came from logDocEdit.
			int objID = doc.getId().id();
			String comment = makeDocComment(doc, objID, strDocEdit_CancelChanges);
        	
			logRecord(DateUtils.now(), ACTION_TYPE_ID_DOC_EDIT, ACTION_ID_END_CANCEL, objID, comment);
		}
	}	
	
	/**
	 * A single END_OK record, with no script or read-only checks.
	 */
	static public final void logDocDelete (Document doc)
	{
		int objID = doc.getId().id();
        String comment = makeDocComment(doc, objID, strDocDelete);

        logRecord(DateUtils.now(), ACTION_TYPE_ID_DOC_DELETE, ACTION_ID_END_OK, objID, comment);
	}	
	
	/**
	 * Stamped with the document's acceptDate, not the current time. logDocSave calls this with
	 * true, which gives END_OK; withdrawing acceptance gives END_CANCEL.
	 */
	static public final void logDocAccept (Document doc, boolean docIsAccepting)
	{
		int objID = doc.getId().id();
        String comment = makeDocComment(doc, objID, docIsAccepting ? strDocAccept_Accepting : strDocAccept_CancelAccepting);
        
		int actionID = docIsAccepting ? ACTION_ID_END_OK : ACTION_ID_END_CANCEL;
       	logRecord(doc.acceptDate(), ACTION_TYPE_ID_DOC_ACCEPT, actionID, objID, comment);
	}	

	/**
	 * Opening and closing a view form a START and END_OK pair under DOC_VIEW, each stamped at its
	 * own call time.
	 */
	static public final void logDocViewStarted (Document doc)
	{
		int objID = doc.getId().id();
        String comment = makeDocComment(doc, objID, strDocView_Start);

        logRecord(DateUtils.now(), ACTION_TYPE_ID_DOC_VIEW, ACTION_ID_START, objID, comment);
	}	
	
	static public final void logDocViewClosed (Document doc)
	{
		int objID = doc.getId().id();
        String comment = makeDocComment(doc, objID, strDocView_Stop);

        logRecord(DateUtils.now(), ACTION_TYPE_ID_DOC_VIEW, ACTION_ID_END_OK, objID, comment);
	}	
	
    /**
     * taskId is both formatted into the message and stored as the objectID. strMerDelay must
     * therefore hold a placeholder that accepts an int, or String.format throws.
     */
    static public final void logMerDelay (int taskId)
    {
        String comment = String.format(strMerDelay, taskId);        
        
        logRecord(DateUtils.now(), ACTION_TYPE_ID_MER_DELAY, 
                ACTION_ID_END_OK, taskId, comment);
    }
    
	/**
	 * Builds the same document prefix as makeDocComment and then appends the print text and form
	 * name. The actionID slot carries printFormID instead of a START or END value.
	 */
	static public final void logDocPrint (Document doc, int printFormID, String printFormName)
	{
		int docID = doc.getId().id();
        String docType = doc.type().name();
        String docNumber="";                
        // A missing document number becomes an empty string, so the format still gets all five
        // arguments.
        if (doc.getDocumentNumber() != null){
            docNumber = doc.getDocumentNumber().toString();
        }
        String documentAgentFullName = doc.getAgent().getFullName();
        String documentClientShortName =  doc.getClient().getShortName();
        
        String strDocComment = String.format(strDocCommentFormat,
                docID, 
                docType,
                docNumber, 
                documentAgentFullName,
                documentClientShortName);
        
        // For example, a form named "Invoice" yields "<doc prefix> : <print text> Invoice".
        String comment = 
                String.format("%s : %s %s",
                        strDocComment,
                        strDocPrint,
                        printFormName);
      
        logRecord(DateUtils.now(), 
                ACTION_TYPE_ID_DOC_PRINT,
                printFormID, 
                docID, 
                comment);
	}	
	
	static public final void logFinalReportPrint ()
	{
        // Stored with enRepFinal as the actionID and no object, and filtered by the document mask.
        logRecord(DateUtils.now(), ACTION_TYPE_ID_REP_PRINT, enRepFinal, EMPTY_OBJECT_ID, strFinalReportPrint);
	}	
	
	static public final void logReportCreating(int reportType, String title)
	{
        // REP_CREATE is not filtered, so report creation is always written. The report type goes
        // in the actionID slot and the title is the whole comment.
        logRecord(DateUtils.now(), ACTION_TYPE_ID_REP_CREATE, reportType, EMPTY_OBJECT_ID, title);
	}

	static public final void timeSetRejection (){
	    // The text is read from resources on each call rather than cached, which needs _context to
	    // be set.
	    String message = _context.getString(R.string.log_time_set_reject);
	    logRecord(ACTION_TYPE_ID_TIME_SET_REJECTION, ACTION_ID_END_OK, message);
	}
	
    /**
     * The current agent's id becomes the objectID and the agent's short name is inserted into the
     * message.
     */
    static public final void logSessionBlocked(){
        Person agent = Persons.getAgent();
        
        String message = _context.getString(R.string.log_session_blocked, 
                agent.getShortName());
        
        logRecord(DateUtils.now(), 
                ACTION_TYPE_ID_BLOCK_SESSION, 
                ACTION_ID_END_OK, 
                agent.id(), 
                message );
    }
    
	
    static public final void logBlockGpsDisabled(){
        // BLOCK_GPS_DISABLED is not filtered and reuses a dialog string as its comment.
        logRecord(ACTION_TYPE_ID_BLOCK_GPS_DISABLED, ACTION_ID_END_OK,
                _context.getString(R.string.dialog_gps_gps_disabled));
    }

    static public final void logBlockMockCoordinates(){
        // Like the GPS block, it is always written, with a dialog string as its comment.
        logRecord(ACTION_TYPE_ID_BLOCK_MOCK_COORDINATES, ACTION_ID_END_OK,
                _context.getString(R.string.dialog_gps_mock_allowed));
    }

	/**
	 * This is the common sink for all logging methods. It derives three category flags from
	 * _logOption, drops the record if its type's category is switched off, and otherwise persists
	 * it.
	 */
	static private final void logRecord(Date datetime, int actionType, int actionID, int objectID, String comment)
	{
		// изменения состояния системы, влияющие на определение координат
		boolean logGPSRelatedEvents = (_logOption & Attributes.Value.OFID_ACTIONLOG_GPS_SWITCH) != 0;	
		// события GPS
	    boolean logGPSEvents = (_logOption & Attributes.Value.OFID_ACTIONLOG_GPS_MASK) != 0;
		// события документов
		boolean logDocEvents = (_logOption & Attributes.Value.OFID_ACTIONLOG_DOC_MASK) != 0;
		
		// Cases return early to skip writing. A type that is not listed falls to default and is
		// always stored.
		switch (actionType)
		{
		    case ACTION_TYPE_ID_GPS_DATA_FOUND :
		    case ACTION_TYPE_ID_GPS_PORT_OPEN :
		    case ACTION_TYPE_ID_GPS_COORDS_FOUND:
		    case ACTION_TYPE_ID_NO_GPS_FOR_VISIT:
		    case ACTION_TYPE_ID_TOO_FAR_FROM_POINT:
		        if (!logGPSEvents){
		            return;
		        }
		        break;
		        
			case ACTION_TYPE_ID_DOC_CREATE  :
			case ACTION_TYPE_ID_DOC_EDIT    :
			case ACTION_TYPE_ID_DOC_ACCEPT  :
			case ACTION_TYPE_ID_DOC_PRINT   :
			case ACTION_TYPE_ID_DOC_DELETE  :
			case ACTION_TYPE_ID_MER_COLLECT :
			case ACTION_TYPE_ID_DATA_DELETE :
			case ACTION_TYPE_ID_REP_PRINT   :
			case ACTION_TYPE_ID_MER_DELAY   :
			case ACTION_TYPE_ID_DOC_VIEW :			    
			    
				if (!logDocEvents)
					return;					
				break;
				
			// GPS_STATUS needs only one of the two GPS-related bits. For example, a mask with just
			// the switch bit still writes network and Wi-Fi changes.
			case ACTION_TYPE_ID_GPS_STATUS:			
                if (!logGPSEvents && ! logGPSRelatedEvents){
                    return;
                }
                break;
				
			case ACTION_TYPE_ID_VISIT_START:
            case ACTION_TYPE_ID_CLIENT_COORDS_UPDATE:
	                if (!logGPSEvents && ! logGPSRelatedEvents){
	                    return;
	                }
	                break;
			    
		    default :
		        break;
		}
		
		// Nothing is written until a category check has passed, so filtered events leave no trace.
		ActionLogRecord rec = new ActionLogRecord(datetime, actionType, actionID, objectID, comment);
		   
        PersistentFacade.getInstance().put(rec, null);
	}	
	
	/**
	 * The public shortcut stamps the current time and stores no object ID. External callers can
	 * log any type through it, and it still passes the filter.
	 */
	static public final void logRecord(int actionType, int actionID, String Comment)
	{
		logRecord(DateUtils.now(), actionType, actionID, EMPTY_OBJECT_ID, Comment);
	}
	
	/**
	 * Sync records always carry RUN_SYNCDS and no object ID.
	 */
	static private final void logSyncRecord(int actionID, String Comment)
	{
		logRecord(DateUtils.now(), ACTION_TYPE_ID_RUN_SYNCDS, actionID, EMPTY_OBJECT_ID, Comment);
	}
	
	/**
	 * Produces "<filled strDocCommentFormat> : <comment>". It dereferences the document's type,
	 * agent and client, so each of these must be non-null. A null document number is written as an
	 * empty string.
	 */
	static private final String makeDocComment(Document doc, int objID, String comment)
	{
        String docType = doc.type().name();
        String docNumber="";                
        if (doc.getDocumentNumber() != null){
            docNumber = doc.getDocumentNumber().toString();
        }
        String documentAgentFullName = doc.getAgent().getFullName();
        String documentClientShortName =  doc.getClient().getShortName();
        
        String strDocComment = String.format(strDocCommentFormat,
                objID, 
                docType,
                docNumber, 
                documentAgentFullName,
                documentClientShortName);
        
        String res = 
            String.format("%s : %s",
            strDocComment,
            comment);
        
        return res;
	}
	
    static public final void logFileMissed(String path)
    {
        // The path is inserted into the localized message. The record uses END_CANCEL and is never
        // filtered.
        String msg = _context.getString(R.string.log_files_does_not_exists, path);
        logRecord(ACTION_TYPE_FILE_DOES_NOT_EXISTS, 
                ACTION_ID_END_CANCEL, 
                msg);
    }    
    
    static public final void logSDCard(boolean inserted)
    {
        int action;
        String msg;
        // Insertion maps to END_OK and removal to END_CANCEL, under a type that is always written.
        if (inserted)
        {
            action = ACTION_ID_END_OK;
            msg = _context.getString(R.string.log_sd_card_inserted);
        }
        else
        {
            action = ACTION_ID_END_CANCEL;
            msg = _context.getString(R.string.log_sd_card_removed);
        }
        logRecord(ACTION_TYPE_SD_CARD, action, msg);
    }    
    
    static public final void logSystemTimeChanged(String description)
    {
        // The caller's description is stored unchanged as the comment.
        logRecord(ACTION_TYPE_SYSTEM_TIME_CHANGED, 
                ACTION_ID_END_OK, description);
    }    
    
    static public final void logStartVisitWithCoords(int clientId)
    {
        // Visit-start records keep the clientId only in the message text. The objectID stays
        // EMPTY_OBJECT_ID because the three-argument logRecord is used.
        logRecord(ACTION_TYPE_ID_VISIT_START, 
                ACTION_ID_START, 
                _context.getString(R.string.log_visit_start_with_coords, clientId));
    }   

    static public final void logStartVisitWithoutCoords(int clientId)
    {
        logRecord(ACTION_TYPE_ID_VISIT_START, 
                ACTION_ID_START, 
                _context.getString(R.string.log_visit_start_without_coords, clientId));
    }

    static public final void logStartVisitWithFarCoords(int clientId)
    {
        logRecord(ACTION_TYPE_ID_VISIT_START, 
                ACTION_ID_START, 
                _context.getString(R.string.log_visit_start_coords_far, clientId));
    }

    /**
     * Writes two separate VISIT_START records, the far-coordinates message and then the distance.
     * Each one is stamped with its own call to now().
     */
    static public final void logStartVisitWithFarCoords(int clientId, double distance)
    {
        logStartVisitWithFarCoords(clientId);
        logVisitDistance(clientId, distance);
    }

    static public final void logClientCoordsUpdate(int clientId)
    {
        logRecord(ACTION_TYPE_ID_CLIENT_COORDS_UPDATE, 
                ACTION_ID_START, 
                _context.getString(R.string.log_client_coords_update, clientId));
    }    

    static public final void logStartVisitNoGps(int clientId)
    {
        logRecord(ACTION_TYPE_ID_VISIT_START, 
                ACTION_ID_START, 
                _context.getString(R.string.log_visit_start_no_gps, clientId));
    }    

    /**
     * Distance in metres from the agent's position to the client at the visit's start.
     */
    static public final void logVisitDistance(int clientId, double distance)
    {
        // The distance is passed as a double into the resource format together with clientId. That
        // format decides how the number is shown.
        logRecord(ACTION_TYPE_ID_VISIT_START, 
                ACTION_ID_START, 
                _context.getString(R.string.log_visit_distance, clientId, distance));
    }
    
}
