package ru.pelraro.android.optimum.ui.reports;

/**
 * Часть отчета, предназначенная для вывода в печатную форму на бумагу.
 * Является отчетом, приведенным к виду реляционной таблицы 
 * (из ячеек с данными разных типов). Количество строк с данными может быть
 * произвольным.
 *
 */
public interface IPrintableReportTable {
    /**
     * Количество строк в таблице.
     * @return Количество строк в таблице.
     */
    public int getRowCount();
    /**
     * Количество колонок в таблице.
     * @return Количество колонок в таблице.
     */
    public int getColumnCount();
    /**
     * Наименование колонки.
     * @param colIndex Индекс колонки. Нумерация начинается с нуля.
     * @return Наименование колонки.
     */
    public String getColumnHeader(int colIndex);
    /**
     * Тип данных колонки.
     * @param colIndex Индекс колонки. Нумерация начинается с нуля.
     * @return Тип данных колонки.
     */
    public PrintableDataTypes getColumnType(int colIndex);
    /**
     * Данные ячейки таблицы.
     * @param rowIndex Индекс строки колонки. Нумерация начинается с нуля.
     * @param colIndex Индекс колонки. Нумерация начинается с нуля.
     * @return Данные ячейки таблицы.
     */
    public Object getCell(int rowIndex, int colIndex);
}
