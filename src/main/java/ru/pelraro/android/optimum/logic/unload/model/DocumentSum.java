/*
 * Mutable holder for document totals (sum, VAT, weight and amount), each a double that starts at
 * zero and is set and read through plain accessors, without validation or derived computation.
 */
package ru.pelraro.android.optimum.logic.unload.model;

public class DocumentSum {

	private double _sum = 0.0d;
	private double _nds = 0.0d;
	private double _weight = 0.0d;
	private double _amount = 0.0d;

	public double getSum() {
			return _sum;
	}
	public void setSum(double sum) {
		_sum = sum;
	}
	public double getNds() {
		return _nds;
	}
	public void setNds(double nds) {
		_nds = nds;
	}
	public double getWeight() {
		return _weight;
	}
	public void setWeight(double weight) {
		_weight = weight;
	}
	public double getAmount() {
		return _amount;
	}
	public void setAmount(double amount) {
		_amount = amount;
	}
}
