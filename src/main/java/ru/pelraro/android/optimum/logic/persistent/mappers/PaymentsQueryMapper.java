/*
 * Totals all payments recorded for one document and builds a text list of them. The query is built
 * in the constructor from the document's id and agent id. Each record adds its amount to the total
 * and appends one formatted line.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class PaymentsQueryMapper extends QueryMapper {
	private DbOperation _dbo;
	private Context _context;
	private double _summ;
	private StringBuilder _docs;

	public PaymentsQueryMapper(Context context, ItemsDocument doc){
		_dbo = DbOperations.getAllPaymentsFor(doc.getId().id(), doc.getId().agentId());
		_context = context;
		_docs = new StringBuilder();
		_summ = 0.0;
	}
	
	@Override
	protected DbOperation getQuery() {
		return _dbo;
	}

	/**
	 * Column 0 is the amount and column 1 the document number. The resource format receives
	 * (docNum, summ) in that order; for example, rows of 100.0 and 50.5 give a total of 150.5 and
	 * two lines.
	 */
	@Override
	protected boolean handleRecord(Cursor cr, SQLiteDatabase db) {
		double summ = cr.getDouble(0);
		String docNum = cr.getString(1);
		String doc = String.format(_context.getString(R.string.docnum_and_summ), docNum, summ);
		_summ += summ;
		_docs.append(doc);
		_docs.append("\n");
		return true;
	}
	
	public double getSumm(){
		return _summ;
	}

    /**
     * Every line, including the last, ends with a newline; an empty string means no payments were
     * handled.
     */
    public String getDocs(){
    	return _docs.toString();
    }
}
