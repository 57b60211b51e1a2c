/*
 * Supplies two money totals over the debt documents given at construction: the overdue sum and the
 * full debt sum, each formatted by RounderUtils.money. Lookup goes through the base Storage. Its
 * createItems returns the Fields constants, and its createParams returns the same stored RawData
 * whatever parameters come with the tag. Both totals are therefore recomputed from the document
 * list on every request.
 */
package ru.pelraro.android.optimum.logic.infostring;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class UtilityStorage extends Storage<UtilityStorage.RawData>
{
	protected static class RawData
	{
		public ArrayList<DocumentDebt> _documents = null;
		
		public RawData(ArrayList<DocumentDebt> documents)
		{
			_documents = documents;
		}
		
		public ArrayList<DocumentDebt> getDocuments()
		{
			return _documents;
		}
	}
	
	//*************************************************************************************
	
	private enum Fields implements EvaluableField<RawData>
	{
		/**
		 * Adds only documents whose isOutstanding is true. With debts 100 (outstanding) and 50
		 * (not outstanding), the result is money(100).
		 */
		BalanceOverdue("UtilityBalance.Overdue")
		{
			@Override
			public String evaluate(RawData data)
			{
				double sum = 0.0;
				for (DocumentDebt document : data.getDocuments())
				{
					if (document.isOutstanding())
						sum = sum + document.debt();
				}
				
				return RounderUtils.money(sum);
			}
		},
		/**
		 * Adds the debt of every document regardless of isOutstanding, so the same two documents
		 * give money(150).
		 */
		BalanceDebts("UtilityBalance.Debt")
		{
			@Override
			public String evaluate(RawData data)
			{
				double sum = 0.0;
				for (DocumentDebt document : data.getDocuments())
				{
					sum += document.debt();

				}
				return RounderUtils.money(sum);
			}
		};
		
		private final String _tag;
		
		private Fields(String tag) 
		{
			_tag = tag;
		}
		
		public String tag()
		{
			return _tag;
		}
		
		public abstract String evaluate(RawData params);
	}
	
	//*************************************************************************************
	
	private RawData _data = null;

	public UtilityStorage(ArrayList<DocumentDebt> documents)
	{
		_data = new RawData(documents);
	}
	
	//*************************************************************************************
	
	@Override
	protected EvaluableField<RawData>[] createItems()
	{
		return Fields.values();
	}

	@Override
	protected RawData createParams(String[] data)
	{
		return _data;
	}

	/**
	 * Reports false for any input, so conditional expressions tested against this storage never
	 * hold.
	 */
	public boolean checkConditions(String[] params)
	{
		return false;
	}
	
	@Override
	public String getValueList(String tag, String[] params)
	{
		return getValue(tag, params);
	}
}
