/*
 * Maps one row of DS_SalesRules_Limits onto public fields: a rule id with its limit and remaining
 * amount, each kept both as a quantity and as money.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_SalesRules_Limits")
public class DistributorLimit
{
	@DatabaseField(name = "srID")
	public int srID;
	@DatabaseField(name = "sr_limit")
	public double srLimitAmount;
	@DatabaseField(name = "sr_limit_remain")
	public double srLimitAmountRemain;
	@DatabaseField(name = "SR_limit_money")
	public double srLimitMoney;
	@DatabaseField(name = "SR_limit_remain_money")
	public double srLimitMoneyRemain;
}
