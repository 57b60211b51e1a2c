package ru.pelraro.android.optimum.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;

/**
 * Этот класс предназначен для упрощения и унификации обработки SQL-запросов и в частности хранимых процедур в базе.
 * Чаще всего бывает необходимо не просто получить набор данных с помощью hql-запроса для возможной работы с ним, а
 * сделать с каждой записью нечто, например, создать новый объект из текущей записи и применить его для прикладных целей.
 * Основная ценность этого класс в том, что он обеспечивает механизм обработки записи запроса без генерации исключения,
 * что обычно характерно для маппинга по ссылке.
 */
public abstract class QueryMapper implements IQueryMapper {

	/**
	 * Здесь обязательно необходимо указывать hql-запрос на получение данных. Причем, предполагается именно select-подобный 
	 * запрос, поскольку использование такого класса имеет смысл только для получения набора данных. В противном случае  
	 * можно просто использовать Action'ы или Update'ы и писать скриптов на java.
	 * @return возвращает DbOperation, из которого берется непосредственно текст запроса. 
	 */
	protected abstract DbOperation getQuery();
	/**
	 * Здесь, собственно, и обрабатывается каждая запись запроса. Обработчик вызывается в рамках курсора, полученного в 
	 * результате выполнения запроса из метода getQuery(). 
	 * @return В случае, если обработчик вернет false - дальнейшая обработка записей при прохождение курсора по набору не осуществляется. 
	 * true - обрабатываются все записи набора.
	 */
	protected abstract boolean handleRecord(Cursor curr, SQLiteDatabase sql);
	
	/**
	 * Runs getQuery() and feeds each row to handleRecord() until it returns false or rows run out.
	 */
	@Override
	public void execQuery(SQLiteDatabase sql) {		
		Cursor curr = null;
		try {
			DbOperation query = getQuery();
			curr = DbHelper.query(query.sql(), query.parameters(), sql);
			if (curr.moveToFirst()) {
				do {
					// A false return stops iteration but is not an error; the cursor is still
					// closed in finally.
					if (!handleRecord(curr, sql)) {
						Logger.info(getClass().toString(), "execQuery() breaked by handleRecord()");
						break;						
					}					
				} while (curr.moveToNext());
			}
		} 
		catch(SQLiteException e) {
			// SQLite errors are logged and swallowed, so callers cannot tell a failed query from
			// an empty one.
			Logger.error(getClass().toString(), "execQuery() fail: ", e);
		}
		finally {
			// Closing here covers normal completion, early break and exceptions alike.
			if (curr != null) curr.close();
		}
	}

}
