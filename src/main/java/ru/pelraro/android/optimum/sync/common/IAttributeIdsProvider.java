/*
 * Contract for a source of int values: seven attribute ids and a server minor version, each read
 * through a parameterless getter.
 */
package ru.pelraro.android.optimum.sync.common;

public interface IAttributeIdsProvider {

	public int getAttrDocNumberPrefix();
	public int getAttrPrintFormFont();
	public int getAttrEventStatePlanned();
	public int getAttrSaleActionID();
	public int getAttrSaleActionRepeatCount();
	public int getAttrEventTaskForGroup();
	public int getAttrMerAttribute();
	public int getServerMinorVersion();
}
