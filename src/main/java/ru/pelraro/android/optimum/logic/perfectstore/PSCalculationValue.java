/*
 * Represents a row of DS_PerfectStore_CalculatedValues. It adds the client id, date, node number
 * and calculated value to the criterion attributes inherited from PSCriterion. One constructor
 * takes raw values. The other copies the attributes of an existing PSCriterion, takes the client
 * and date from a Merchandising document, and leaves the value and node number to their setters.
 */
package ru.pelraro.android.optimum.logic.perfectstore;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.docs.Merchandising;

@PersistentObject(table = "DS_PerfectStore_CalculatedValues")
public class PSCalculationValue extends PSCriterion {

	@DatabaseField(name = "mFid")
	private int _fid;
	@DatabaseField(name = "ValueDate")
	private Date _date;
	@DatabaseField(name = "NodeNumber")
	private int _nodeNumber;
	@DatabaseField(name = "Value")
	private double _value;

	/**
	 * Not mapped to a column. It defaults to true and is cleared only by the document constructor,
	 * when the document is deleted.
	 */
	private boolean _save = true;

	public PSCalculationValue(int fid, Date date, int nodeNumber,
			int valueIdNodeType, int attrId, int attrValueId, int guid,
			int depth, int father, int guidPS, double value, double maximum,
			Date versionDate) {
		_fid = fid;
		_date = date;
		_nodeNumber = nodeNumber;
		_attrId = attrId;
		_attrValueId = attrValueId;
		_guid = guid;
		_depth = depth;
		_father = father;
		_guidPS = guidPS;
		_value = value;
		_maxValue = maximum;
		_versionDate = versionDate;
	}

	/**
	 * The client id comes from the document's client, and the date is the document's acceptance
	 * date passed through DateUtils.dateOnly. _value and _nodeNumber stay 0 until setValue and
	 * setNodeNumber are called.
	 */
	public PSCalculationValue(Merchandising doc, PSCriterion crit) {
		_fid = doc.getClient().id();
		_date = DateUtils.dateOnly(doc.acceptDate());

		_save = !doc.isDeleted();

		_valueIdNodeType = crit.getValueIdNodeType();
		_attrId = crit.getAttrId();
		_attrValueId = crit.getAttrValueId();
		_guid = crit.getGuid();
		_depth = crit.getDepth();
		_father = crit.getFather();
		_guidPS = crit.getGuidPS();
		_maxValue = crit.getMaxValue();
		_versionDate = crit.getVersionDate();
	}

	public void setValue(double val) {
		_value = val;
	}

	public int getFid() {
		return _fid;
	}

	public Date getDate() {
		return _date;
	}

	public void setNodeNumber(int number) {
		_nodeNumber = number;
	}

	public int getNodeNumber() {
		return _nodeNumber;
	}

	public double getValue() {
		return _value;
	}

	public boolean isSave() {
		return _save;
	}
}
