package ru.pelraro.android.optimum.logic.perfectstore;

import ru.pelraro.android.optimum.logic.docs.Merchandising;

/**
 * Bundles the parameters for a formula with the document and the criterion it is evaluated for.
 */
public class PSFormulaData {
	
	public String[] formulaParams;
	public Merchandising doc;
	public PSCriterion crit;
	/** The Nodes aggregates read tmp_DS_PerfectStore_CalculatedValues instead of the stored values. */
	public boolean isTemp;
	
	public PSFormulaData(String[] params, Merchandising doc, PSCriterion crit) {
		this.formulaParams = params;
		this.doc = doc;
		this.crit = crit;
	}
}
