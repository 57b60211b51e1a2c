package ru.pelraro.android.optimum.core.reports;

/**
 * Интрефейс для отчета с полным визуальным интерфейсом</br>
 * Дополняет базовый интерфейс ISpannableReport методами выравнивания ячейки по центру и ширины ячейки
 * 
 * @see ISpannableReport
 * 
 */
public interface ISpannableReportFull extends ISpannableReport {

	/**
	 * Метод для выравнивания данных отчета 
	 * 
	 * @param row
	 * @param column
	 * @return TRUE - значение в ячейке таблицы выравнивается по центру
	 */
	public boolean isCentered(int row, int column);
	
	
		/**
		 * Returns how many columns the cell at the given row and column spans; the report below
		 * returns 0 for ordinary cells and the full field count for chart rows.
		 */
		public int getColSpan(int row, int column);
	
}
