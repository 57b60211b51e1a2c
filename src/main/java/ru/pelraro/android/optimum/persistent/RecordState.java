package ru.pelraro.android.optimum.persistent;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;

/**
 * Integer record states stored with objects; the numbers are persisted values, so existing
 * constants must keep their values.
 */
public class RecordState {

	// объект создан на коммуникаторе в режиме OCO
	public final static int Loaded = 0;
	// объект создан на коммуникаторе
	public final static int Changed = 1;
	public final static int Saved = 2;
	// отформировали документ для передачи
	public final static int MessageFormed = 3;
	// Новая запись, предназначенная для загрузки на сервер
	public final static int New = 4;

	// документ был отправлен на коммуникаторе
	public final static int Sended = 5;
	public final static int Debt = 6;
	// документ был помечен как принятый на коммуникаторе
	public final static int Accepted = 7;

	public final static int Deleted = 8;

	// документ регистрируется
	public final static int Registering = 10;

	public final static int AcceptedDeleted = 13;
	// документ был помечен как удаленный на коммуникаторе после того, как его
	// заслали на сервер
	public final static int DeletedSended = 14;

	// документ для получения надо рэгистрировать на коммуникаторе
	public final static int Received = 15;

	// документ был отправлен с ПК в режиме OCO
	public final static int SendedPDA = 16;

	// статус для CUpdate для документов ПК, отправленных из ПО 
	public final static int SendedSrv = 17;
	
	// документ был получен на коммуникаторе в режиме OCO
	// значит то, что его не надо регистрировать на коммуникаторе
	public final static int ReceivedPDA = 18;
	// получен документ от сервера и это подтверждено
	public final static int Confirmed = 19;
	// документ был получен в режиме OCO
	public final static int ReceivedConfirmed = 20;
	// подтверждение документа на отправку с коммуникатора в режиме OCO 
	public final static int SendedConfirmed = 21;
	// статус документа, если он был изменен и отправлен
	public final static int SendedChanged = 22;	
	
    /**
     * Returns a localized label only for the states handled below; every other state yields an
     * empty string.
     */
    public static String toString(int state){
	    String result = "";
	    switch(state){
	    case RecordState.Sended:
	    	result = OptimumApplication.app().getString(R.string.document_status_sended);
	    	break;
	    case RecordState.Saved:
	    	result = OptimumApplication.app().getString(R.string.document_status_not_accepted);
	    	break;
	    case RecordState.Accepted:
	    	result = OptimumApplication.app().getString(R.string.document_status_accepted);
	    	break;
	    case RecordState.Received:
	    	result = OptimumApplication.app().getString(R.string.document_status_received);
	    	break;	    	
	    case RecordState.Confirmed:
	    	result = OptimumApplication.app().getString(R.string.document_status_confirmed);
	    	break;
	    case RecordState.ReceivedConfirmed:
	    	result = OptimumApplication.app().getString(R.string.document_status_received_confirmed);
	    	break;
	    // SendedConfirmed shares the Sended label, though getStatusIcon gives it a distinct icon.
	    case RecordState.SendedConfirmed:
	    	result = OptimumApplication.app().getString(R.string.document_status_sended);
	    	break;
	    }
	    return result;
	}
	
	/**
	 * Returns a drawable id for the same set of states as toString, or null for all others, so
	 * callers must check for null.
	 */
	public static Integer getStatusIcon(int status) {
		Integer drawable = null;
		
		switch(status) {
	    case RecordState.Sended:
	    	drawable = R.drawable.document_status_sended; 
	    	break;
	    case RecordState.Saved:
	    	drawable = R.drawable.document_status_not_accepted;
	    	break;
	    case RecordState.Accepted:
	    	drawable = R.drawable.document_status_accepted;
	    	break;
	    case RecordState.Received:
	    	drawable = R.drawable.document_status_received; 
	    	break;	    	
	    case RecordState.Confirmed:
	    	drawable = R.drawable.document_status_confirmed;
	    	break;
	    case RecordState.ReceivedConfirmed:
	    	drawable = R.drawable.document_status_received_confirmed;
	    	break;
	    case RecordState.SendedConfirmed:
	    	drawable = R.drawable.document_status_sended_confirmed;
	    	break;
		}
		return drawable;
	}
}
