/*
 * Visit is the persisted record of one agent's visit to a client: dates, mileage, a result reason
 * with its text, an active flag, a paired row reference, an in-point value and an external id.
 * Mutators that affect stored status call setStateChanged, which moves the Persistent state to 22
 * unless it is 7. setEffective counts today's documents for the client through Documents and an
 * inner query mapper, joins the counts into a summary, and stores it as the visit result. Equality
 * compares client, master and date, and isTheLast and canGetCoordinates consult the database,
 * VisitController and the GPS settings.
 */
package ru.pelraro.android.optimum.logic;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.Persistent;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Визит.
 * 
 */
public class Visit extends Persistent {

	private static final long serialVersionUID = 3336765659671178966L;

	private static final String EFFECTIVE_FORMAT = "%s: %d";

	private int    	_masterFid;
	private int    	_clientId;
	private double 	_mileage;
	private int    	_reasonId;
	private Date   	_date;
	private Date   	_dateBegin;
	private Date   	_dateEnd;
	private String 	_comment;
	private String	_result;

	/**
	 * Находится ли активной
	 */
	private boolean _isStarted = false;

	/**
	 * Ссылка на парный отчет о коммерческом предстовлении
	 */
	private int _relatedVisitRowID = -1;

	private int _inPoint = 0;
	
	private String _exid;

	/**
	 * Конструктор
	 */
	public Visit(int oid, int masterFid, int clientId, double mileage,
			int reasonId, Date date, Date dateBegin, Date dateEnd,
			String comment, String result, boolean isStarted, 
			int relatedVisitRowID, int inPoint, String exid) {
		super(oid);
		_masterFid = masterFid;
		_clientId = clientId;
		_mileage = mileage;
		_reasonId = reasonId;
		_date = date;
		_dateBegin   = dateBegin;
		_dateEnd = dateEnd;
		_comment = comment;
		_result  = result;
		_isStarted = isStarted;
		_relatedVisitRowID  = relatedVisitRowID;
		_inPoint = inPoint;
		_exid = exid;
	}

	/**
	 * Конструктор нового экземпляра <code>Visit</code> содержащий
	 * значения полей по умолчанию.
	 */
    public Visit(int masterFid, int clientId, Date date) {
    	// Defaults: the value 4 is passed as the Persistent argument, _date is the given date
    	// reduced by dateOnly, the begin time is the full given date, the end time is now, and
    	// both the reason and the paired row are -1.
    	this(4, masterFid, clientId, 0, -1, DateUtils.dateOnly(date), date,
    			DateUtils.now(), "", "", false, -1, 0, "");
    }

	/**
	 * @return FID мастера
	 */
	public int getMasterFid() {
		return _masterFid;
	}

	/**
	 * @return FID клиента
	 */
	public int getClientId() {
		return _clientId;
	}

	/**
	 * @param mileage пробег
	 */
	public void setMileage(double mileage) {
		_mileage = mileage;
	}

	/**
	 * @return пробег
	 */
	public double getMileage() {
		return _mileage;
	}

	/**
	 * @return причина отказа
	 */
	public int getRejectReason() {
		return _reasonId;
	}

	/**
	 * Устанавливает результат визита.
	 * 
	 * @param reason причина
	 */
	public void setRejectReason(RejectReason reason) {
		// The reason's id becomes the reason code and its name becomes the result text.
		setRejectReason(reason.id(), reason.name());
	}

	/**
	 * Устанавливает результат визита.
	 * 
	 * @param reason причина отказа
	 * @param result результат посещения
	 */
	private void setRejectReason(int reason, String result) {
		_reasonId = reason;
		_result = result;

		// Called after every reason change so the new result is marked for saving.
		setStateChanged();
	}

	private void setStateChanged() {
		// State 7 is left as it is; any other state becomes 22.
		if (getState() != 7)
			setState(22);
	}

	public Date getDate() {
		return _date;
	}

	public Date getDateBegin() {
		return _dateBegin;
	}

	public Date getDateEnd() {
		return _dateEnd;
	}

	/**
	 * @param date новое время начала визита
	 */
	public void setDateBegin(Date date) {
		_dateBegin = date;
	}

	/**
	 * @param date новое время окончания визита
	 */
	public void setDateEnd(Date date) {
		_dateEnd = date;
	}

	public String getComment() {
		return _comment;
	}

	/**
     * @param comment комментарий
     */
    public void setComment(String comment) {
	    _comment = comment;
    }

	/**
	 * @return результат посещения
	 */
	public String result() {
		return _result;
	}

	/**
	 * @return признак "Эффективный визит" (id=666)
	 */
	public boolean isEffective() {
		// Only reason id 666 counts as effective.
		return _reasonId == 666;
	}

	/**
	 * Устанавливает результат визита "Эффективный визит" на основании
	 * созданных документов.
	 */
	@SuppressLint("DefaultLocale")
	public void setEffective() {
		StringBuilder sb = new StringBuilder();
		Date date = DateUtils.nowDate();
		// Counts are taken for today's date, not the visit date, one call per document type code.
		int documentsPrefVisit = Documents.getDocumentCount(_clientId, date,
				0);
		int documentsOrder = Documents.getDocumentCount(_clientId, date,
				235);
		int documentsInvoice = Documents.getDocumentCount(_clientId, date,
				1);
		Documents.getDocumentCount(_clientId, date, 16);
		int documentsInvoiceTrans = Documents.getDocumentCount(_clientId, date,
				224);
		// Type 224 counts are folded into the type 1 count and shown under type 1's short name, so
		// 2 of type 1 plus 1 of type 224 gives one part with count 3.
		documentsInvoice += documentsInvoiceTrans;
		int documentsMerch = 0;
		int merchMode = Persons.getAgentAttributeInteger(Attributes.ID.OFID_MER_ROUTE_RESULT);
		// Merch documents are counted only when the agent attribute is non-zero, and the "*"
		// marker further down is added only when it equals 2.
		if (merchMode != 0)
			documentsMerch += Documents.getMerchDocumentsCount(_clientId, date);

		DocumentType prevVisit = DocumentType.get(0);
		DocumentType order = DocumentType.get(235);

		DocumentType invoice = DocumentType.get(1);

		if (documentsPrefVisit > 0)
			sb.append(String.format(EFFECTIVE_FORMAT, prevVisit.getShortName(), documentsPrefVisit));
		if (documentsOrder > 0) {
			// A ", " separator is added only when something is already in the summary, so it never
			// starts with a comma.
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(String.format(EFFECTIVE_FORMAT, order.getShortName(), documentsOrder));
		}
		if (documentsInvoice > 0) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(String.format(EFFECTIVE_FORMAT, invoice.getShortName(), documentsInvoice));
		}
		if (documentsMerch > 0) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(String.format(EFFECTIVE_FORMAT, "M", documentsMerch));
		}
		if (merchMode == 2
				&& Documents.isMerchSamplesExists(_clientId, date)) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append("*");
		}

		// The mapper runs its query and builds one "name: count" part per returned row.
		MerchCalculationNodesCountMapper mapper = new MerchCalculationNodesCountMapper(
				_clientId, date);
		PersistentFacade.getInstance().execQuery(mapper);
		String str = mapper.getFormattedString();
		if (str.length() > 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(str);
		}

		String effectiveText = "";
		if (sb.length() > 0) {
			// The summary is cut to its first 50 characters, so a 62-character summary keeps
			// characters 0 to 49.
			effectiveText = sb.length() <= 50 ? sb
					.toString() : sb.substring(0,
					50);
		}
		// A non-empty summary sets the effective reason; an empty one resets the reason to 0 with
		// empty text only if the visit was effective, otherwise the reason is left unchanged.
		if (sb.length() > 0)
			setRejectReason(RejectReason.createEffective(effectiveText));
		else if (isEffective())
			setRejectReason(0, "");
	}

	/**
	 * Query mapper that turns each row of the merch calculation node count query into a "name:
	 * count" part for setEffective.
	 */
	public class MerchCalculationNodesCountMapper extends QueryMapper {
		private DbOperation _dbo;
		private StringBuilder formatted = new StringBuilder();

		public MerchCalculationNodesCountMapper(int clientId, Date date) {
			_dbo = DbOperations.getMerchCalcNodesDocumentsCount(clientId, date,
					Persons.getAgentId(), -1);
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			if (formatted.length() > 0)
				formatted.append(", ");

			// Column 0 holds the count and column 2 holds the node name.
			int nodeCount = cursor.getInt(0);
			String nodeName = cursor.getString(2);

			formatted.append(String.format(EFFECTIVE_FORMAT, nodeName, nodeCount));
			return true;
		}

		public String getFormattedString() {
			return formatted.toString();
		}
	}

	/**
	 * @return Находится ли визит активным
	 */
	public boolean isStarted() {
		return _isStarted;
	}

	/**
	 * Установка признака "Визит активен"
	 */
	void setStarted(boolean value) {
		// The state is marked changed only when the flag actually flips.
		if (_isStarted != value) {
			_isStarted = value;
			setStateChanged();
		}
	}

	/**
	 * Получение ссылки на парный отчет о коммерческом предстовлении
	 */
	public int getAssociatedVisitOID() {
		return _relatedVisitRowID;
	}

	/**
	 * Установка ссылки на парный отчет о коммерческом предстовлении
	 */
	public void setAssociatedVisitOID(int rowOID) {
		_relatedVisitRowID = rowOID;
		setStateChanged();
	}
	
	public int inPointValue() {
		return _inPoint;
	}

	public void setInPointValue(int value) {
		_inPoint = value;
		setStateChanged();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;

		Visit other = (Visit) o;
		// Two visits are equal when client, master and date all match; the oid and other fields
		// are not compared.
		return other._clientId == _clientId && other._masterFid == _masterFid
				&& other.getDate().equals(_date);
	}

	/**
	 * @return Визит последний ли, или после него были визиты
	 */
	public boolean isTheLast() {
		Date date = PersistentFacade.getInstance().getSingle(Date.class,
				DbOperations.getVisitLastEndDate());
		// The visit is the last one when no latest end date is stored or its own end is at or
		// after that date.
		return date == null || getDateEnd().compareTo(date) >= 0; 
	}
	
	/**
	 * @return можно ли получить координаты этого визита
	 */
	public boolean canGetCoordinates(){
		// Requires that the controller's active visit equals this visit, that no later visit
		// exists, and that GPS tracking is enabled.
		return VisitController.getInstance().checkVisitStarted(this) && isTheLast() && ClientLocationManager.isGPSTrackingEnabled();
	}
	
	/**
	 * @return оценка посещения для ГП
	 */
	public String getVisitGrade() {
		return CollectionUtil.getName(Routes.getVisitGrades(), Routes.getVisitGrade(this));
	}

	public String exid() {
		// A null external id is returned as an empty string.
		return _exid == null ? "" : _exid;
	}

	public void setExid(String exid) {
		_exid = exid;
	}
}
