/*
 * Maps a row of DS_PerfectStore_Values, with each annotated field bound to the named column and
 * exposed through a getter. The fields are protected so that PSCalculationValue can fill them in
 * its constructors, and no setters exist.
 */
package ru.pelraro.android.optimum.logic.perfectstore;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_PerfectStore_Values")
public class PSCriterion {

	@DatabaseField(name = "AttrValueId")
	protected int _attrValueId;
	@DatabaseField(name = "ValuesVersionDate")
	protected Date _versionDate;
	@DatabaseField(name = "MaxValue")
	protected double _maxValue;
	@DatabaseField(name = "ValueIdNodeType")
	protected int _valueIdNodeType;
	@DatabaseField(name = "AttrId")
	protected int _attrId;

	/**
	 * The annotation names the column Dept, so it must stay matched to the table rather than to
	 * the field name.
	 */
	@DatabaseField(name = "Dept")
	protected int _depth;

	@DatabaseField(name = "Father")
	protected int _father;

	@DatabaseField(name = "GuidPS")
	protected int _guidPS;

	@DatabaseField(name = "Guid")
	protected int _guid;

	/**
	 * The formula has a getter here, but PSCalculationValue's copying constructor does not copy
	 * it.
	 */
	@DatabaseField(name = "Formula")
	protected String _formula;

	public int getGuid() {
		return _guid;
	}

	public int getValueIdNodeType() {
		return _valueIdNodeType;
	}

	public int getAttrId() {
		return _attrId;
	}

	public int getAttrValueId() {
		return _attrValueId;
	}

	public int getDepth() {
		return _depth;
	}

	public int getFather() {
		return _father;
	}

	public int getGuidPS() {
		return _guidPS;
	}

	public String getFormula() {
		return _formula;
	}

	public double getMaxValue() {
		return _maxValue;
	}

	public Date getVersionDate() {
		return _versionDate;
	}

}
