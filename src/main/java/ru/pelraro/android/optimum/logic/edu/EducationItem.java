/*
 * Carries one education record for an assignee: what was assigned, when it is active, the test
 * settings and the latest attempt's status, time and result. Values arrive through setters, after
 * which status, type and attempt time drive the derived elapsed minutes. The id, course name and
 * assignee name feed search through ISearchable, and copy gives a shallow duplicate.
 */
package ru.pelraro.android.optimum.logic.edu;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.common.ISearchable;

/**
 * Class EducationItem.
 */
public class EducationItem implements Cloneable,
                                      ISearchable{
	
	public enum AssignedTo{
		All(0),
		Territory(1),
		Agent(2),
		Client(3),
		Worker(4),
		Attr(5);
		
		/**
		 * Cached array of constants; since ids run 0 to 5 in declaration order, an id doubles as
		 * the array index.
		 */
		private static AssignedTo[] _values;
		
		/**
		 * Out-of-range ids return null, e.g. getValue(2) is Agent and getValue(6) is null.
		 */
		public static AssignedTo getValue(int id){
			if(_values == null){
				_values = values();
			}
			if(id < 0 || id >= _values.length){
				return null;	
			}
			return _values[id];
		}
		
		private int _id;
		
		private AssignedTo(int id){
			_id = id;
		}
		
		public int getId(){
			return _id;
		}
	}
	
	public enum Status{
		Unknown,
		Passed,
		NotPassed,
		Repeat
	}
	
	private int _id;
	private int _type;
	private int _faceId;
	private String _faceName;
	private AssignedTo _assignType;	
	private String _educName;	
	private Date _activeFrom;
	private Date _activeTo;	
	private int _testType;
	private int _testKind;
	private int _timeToTest;
	private int _timeCertDelay;	
	private Status _educStatus;
	private Date _dateOfAttempt;
	private int _timeOfTest;	
	private int _resultPercent;
	private int _testAttempts;
	

	@Override
	protected EducationItem clone() throws CloneNotSupportedException {
		return (EducationItem)super.clone();
	}
	
	/**
	 * Object.clone copies fields shallowly, so the copy shares its Date objects with this item; a
	 * clone failure returns null.
	 */
	public EducationItem copy(){
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	@Override
	public int searchId() {
		return _id;
	}
	
	@Override
	public String searchName() {
		return _educName;
	}

	@Override
	public String searchComment() {
		return _faceName;
	}
	
	
	/**
	 * Both the assignee name and the course name must be non-null, since each is lowercased; the
	 * result joins them with one space, assignee first.
	 */
	@Override
	public String getSearchData() {
		return searchComment().toLowerCase() + " " + searchName().toLowerCase();
	}
	
	public int getId() {
		return _id;
	}
	public void setId(int id) {
		this._id = id;
	}
	public int getType() {
		return _type;
	}
	public void setType(int type) {
		this._type = type;
	}
	public int getFaceId() {
		return _faceId;
	}
	public void setFaceId(int face) {
		this._faceId = face;
	}
	public String getFaceName() {
		return _faceName;
	}
	public void setFaceName(String name) {
		this._faceName = name;
	}
	public AssignedTo getAssignType() {
		return _assignType;
	}
	public void setAssignType(AssignedTo type) {
		this._assignType = type;
	}
	public String getEducName() {
		return _educName;
	}
	public void setEducName(String name) {
		this._educName = name;
	}
	public Date getActiveFrom() {
		return _activeFrom;
	}
	public void setActiveFrom(Date from) {
		this._activeFrom = from;
	}
	public Date getActiveTo() {
		return _activeTo;
	}
	public void setActiveTo(Date to) {
		this._activeTo = to;
	}
	public int getTestType() {
		return _testType;
	}
	public void setTestType(int type) {
		this._testType = type;
	}
	public int getTestKind() {
		return _testKind;
	}
	public void setTestKind(int kind) {
		this._testKind = kind;
	}
	public int getTimeToTest() {
		return _timeToTest;
	}
	public void setTimeToTest(int timeToTest) {
		this._timeToTest = timeToTest;
	}
	public int getTimeCertDelay() {
		return _timeCertDelay;
	}
	public void setTimeCertDelay(int timeCertDelay) {
		this._timeCertDelay = timeCertDelay;
	}
	
	public Status getEducStatus() {
		return _educStatus;
	}
	public void setEducStatus(Status educStatus) {
		this._educStatus = educStatus;
	}
	
	/**
	 * Return date without time.
	 */
	public Date getDateOfAttempt() {
		// Strips the time of day through DateUtils.dateOnly; getDateTimeOfAttempt keeps the full
		// value.
		return DateUtils.dateOnly(_dateOfAttempt);
	}
	public Date getDateTimeOfAttempt() {
		return _dateOfAttempt;
	}
	public void setDateOfAttempt(Date dateOfAttempt) {
		this._dateOfAttempt = dateOfAttempt;
	}
	public int getTimeOfTest() {
		return _timeOfTest;
	}
	
	public void setResultPercent(int resultPercent) {
		this._resultPercent = resultPercent;
	}
	public int getResultPercent() {
		return _resultPercent;
	}	
	public void setTimeOfTest(int timeOfTest) {
		this._timeOfTest = timeOfTest;
	}
	
	public int getTestAttempts() {
		return _testAttempts;
	}

	public void setTestAttempts(int testAttempts) {
		this._testAttempts = testAttempts;
	}
	
	/**
	 * Unknown gives false; the status must be set, since switching on a null enum throws.
	 */
	public boolean isItemHasStatus() {
		switch (getEducStatus()) {
		case Passed:
		case NotPassed:
		case Repeat:
			return true;

		default:
			return false;
		}
	}
	
	/**
	 * Rounds the test time up to whole minutes, e.g. 61 gives 2 and 120 gives 2; items without a
	 * status, and not-passed items that are not tests, give 0.
	 */
	public int getFactTimeMinutes() {
		if (isItemHasStatus()) {
			if (getEducStatus() == Status.NotPassed && !isTest())
				return 0;
			return (int) Math.ceil(getTimeOfTest() / 60.0);
		} else
			return 0;
	}

	/**
	 * Returns true if doctype is test.
	 */
	public boolean isTest() {
		// Derived from the type code, whereas EducationListItem stores the same answer as a flag.
		return getType() == Attributes.Value.EDUCATION_TEST;
	}
}
