/*
 * Combines three filters for a message list: a date that starts at the current date, a message
 * type and a client. Their selections are read back as a date and as integer ids.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.db.utils.DateUtil;

public class MessageListFilter extends CompositeFilter{
	public static class Parameters
	{
		public String dateCaption;
		public String typeCaption;
		public String typeDefValueCaption;
		public String clientCaption;
		public String clientDefValueCaption;
		
		public List<? extends IValue> typeValues;
		public List<? extends IValue> clientValues;
	}
	
	
	/**
	 * These indices follow the order of the addFilter calls in the constructor, so reordering
	 * either one breaks the getters.
	 */
	private static final int DATE_FILTER = 0;
	private static final int MESSAGE_TYPE_FILTER = 1;
	private static final int CLIENT_FILTER = 2;
		
	public MessageListFilter(Parameters param)
	{
	    addFilter(new DateFilter(param.dateCaption, DateUtil.nowDate(), true));
        addFilter(new EnumerableFilter(
                param.typeCaption,
                param.typeValues,
                new EnumerableFilter.Value(-1, param.typeDefValueCaption)));
        addFilter(new EnumerableFilter(
                param.clientCaption, 
                param.clientValues,
                new EnumerableFilter.Value(-1, param.clientDefValueCaption)));
	}
	
	public Date getCurrentDate(){
		return ((DateFilter) getFilterAt(DATE_FILTER)).getValue();
	}
	
	/**
	 * Yields -1 both when no value is selected and when the default entry, which is built with id
	 * -1, is chosen.
	 */
	public int getCurrentTypeId(){
		IValue value = ((EnumerableFilter) getFilterAt(MESSAGE_TYPE_FILTER)).getValue();
		return value == null ? -1 : value.id();
	}
	
	public int getCurrentClientId(){
		IValue value = ((EnumerableFilter) getFilterAt(CLIENT_FILTER)).getValue();
		return value == null ? -1 : value.id();
	}
	
	public void setCurrentDate(Date date){
		((DateFilter) getFilterAt(DATE_FILTER)).setValue(date);
	}
	
}
