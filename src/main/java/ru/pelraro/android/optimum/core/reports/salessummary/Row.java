package ru.pelraro.android.optimum.core.reports.salessummary;

import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.core.reports.productsales.IRow;

/**
 * One product line of the sales summary, accumulated from sold and refund rows.
 */
final class Row extends ReportItem implements IRow
{
	public int id;
	public String name;
	public double sold;
	public double refund;
	/**
	 * Net money: sold sum minus refund sum.
	 */
	public double sum;

	/**
	 * Строки Продано по датам на результирующую строку отчета.
	 */
	private StringBuilder _builder = new StringBuilder();

	/**
	 * Получить значение определенной колонки.
	 *
	 * @param fieldIndex индекс колонки.
	 * @return значение.
	 */
	public String getField(int fieldIndex)
	{
		return Fields.getValue(fieldIndex, this);
	}

	/**
	 * Добавить информацию о продажах для отдельной строки отчета.
	 *
	 * @param value отформатированная строка информации об отфильтрованном документе.
	 */
	public void addByDate(String value)
	{
		// Separator goes only between entries, so one entry has no leading <br/>.
		if (_builder.length() > 0)
		{
			_builder.append("<br/>");
		}
		_builder.append(value);
	}

	/**
	 * Получить список всех проданных позиций.
	 *
	 * @return список строк продажи.
	 */
	public String getByDate()
	{
		return _builder.toString();
	}

}
