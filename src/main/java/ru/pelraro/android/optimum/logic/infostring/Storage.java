package ru.pelraro.android.optimum.logic.infostring;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Класс, предоставляющий значения переменных, подставляемых в текст лог-сообщений,
 * а также реализующий обработку условных выражений
 * 
 * @param <T> тип дополнительных данных, которые будут использоваться при подстановках
 */
public abstract class Storage<T> implements IStorage 
{
	/**
	 * Описание переменной хранилища
	 */
	public interface EvaluableField<T>
	{
		public String tag();
		public String evaluate(T params);	
	}
	
	/**
	 * Создает набор переменных хранилища
	 * @return Массив полей хранилища
	 */
	abstract protected EvaluableField<T>[] createItems();
	
	/**
	 * Создает дополнительные данные
	 * @return Данные на основании которых возвращаются значения полей
	 */
	abstract protected T createParams(String[] data);
	
	
	/**
	 * Captures the run of letters, digits and hyphens after each colon; an empty run still
	 * matches, so "a::b" yields an empty string before "b".
	 */
	private static final Pattern PATTERN_PARAMS = Pattern.compile(":([a-zA-Z0-9-]*)");
	
	/**
	 * Возвращает массив строковых представлений параметров из ядра
	 */
	static public String[] parseParams(String params)
	{
		ArrayList<String> list = new ArrayList<String>();
		
		String toParse = params;
		if (toParse != null)
		{
			String res;
			Matcher m;
	    	m = PATTERN_PARAMS.matcher(toParse);
	    	while (m.find())
	    	{
	    		res = m.group(1);
	    		list.add(res);
	    	}
		}
		
		String[] retval = new String[list.size()];
		list.toArray(retval);
		
		return retval;
	}
	
	
	//***************************************************************
	public boolean checkConditions(String[] tagAndParams) 
	{
		// The first element is the tag and the rest are its parameters, so ["X", "p"] looks up "X"
		// with ["p"].
		if (tagAndParams == null || tagAndParams.length <= 0)
			return false;
		
		String tag = tagAndParams[0];
		String[] params = new String[tagAndParams.length - 1];
		for (int i = 1; i < tagAndParams.length; ++i)
			params[i - 1] = tagAndParams[i];
		
		// A condition holds only when some field matched the tag; an empty string still counts as
		// true, and only null is false.
		String s = getValueNullable(tag, params);
		
		if (s != null)
			return true;
		else
			return false;
	}
	
	//***************************************************************
	
	@Override
	public String getValue(String tag, String[] params) 
	{
		String retval = getValueNullable(tag, params);
		
		// Callers of getValue never see null; an unknown or null tag gives "".
		if (retval == null)
			retval = "";
		
		return retval;
	}

	private String getValueNullable(String tag, String[] params)
	{
		String retval = null;
		
		if (tag == null)
		{
			return retval;
		}
		
		// Fields are rebuilt on every lookup. If several carry the same tag, the loop does not
		// stop, so the last one's value wins.
		EvaluableField<T>[] items = createItems();
		
		for (EvaluableField<T> item : items)
		{
			if (item.tag().equals(tag)) 
			{
				// Parameters are built only after a tag has matched, so createParams is not called
				// for unknown tags.
				T itemParams = createParams(params);
				retval = item.evaluate(itemParams);
			}
		}
		
		return retval;
	}

	//***************************************************************
	
	/**
	 * @see IStorage.getValueList()
	 */
	@Override
	public String getValueList(String tag, String[] params)
	{
		return getValue(tag, params);
	}
}
