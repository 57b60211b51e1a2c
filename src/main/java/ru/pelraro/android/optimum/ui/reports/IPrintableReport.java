package ru.pelraro.android.optimum.ui.reports;

import java.util.Date;

import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.printing.storage.Value;

/**
 * Printable view of a report: caption, table sections, single summary values and parameters.
 */
public interface IPrintableReport {
    /**
     * Краткое наименование отчета.
     * @return Краткое наименование отчета.
     */
    public String getReportCaption();
    /**
     * Количество табличных секций в отчете.
     * @return Количество табличных секций в отчете.
     */
    public int getTableCount();
    /**
     * Секция отчета, представленная как таблица.
     * @param tableIndex Порядковый номер секции. Нумерация начинается с нуля.
     * @return секция отчета, представленная как таблица.
     */
    public IPrintableReportTable getTable(int tableIndex);
    /**
     * Секция отчета, представленная как единичная величина (для итоговых данных).
     * @param index Порядковый номер величины. Нумерация начинается с нуля.
     * @return Секция отчета, представленная как единичная величина (для итоговых данных).
     */
    public Value getValueSingle(int index);
    /**
     * Выбранный клиент из списка клиентов в списке параметров.
     * @return Выбранный клиент из списка клиентов в списке параметров.
     * Если клиент для отчета не выбирается, то метод вернет null.
     */
    public Person getSelectedClient();
    /**
     * Возвращает выбранный прайс-лист из списка прайс-листов в списке параметров.
     * @return Выбранный прайс-лист из списка прайс-листов в списке параметров.
     * Если отчет прайс-лист к отчету не требуется, то метод вернет null.
     */
    public String getReportPriceListName();
    /**
     * Начальная дата отчета.
     * @return Начальная дата отчета.
     */
    public Date getReportStartDate();
    /**
     * Конечная дата отчета.
     * @return Конечная дата отчета.
     */
    public Date getReportEndDate();
    /**
     * Печатная форма отчета для печати на бумагу.
     * @return Печатная форма отчета для печати на бумагу.
     */
    public IPrintForm getPrintForm();
    /**
     * Фильтр отчета.
     * @return Фильтр отчета.
     */
    public IFilter getFilter();
}
