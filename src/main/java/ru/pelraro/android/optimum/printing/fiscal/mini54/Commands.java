package ru.pelraro.android.optimum.printing.fiscal.mini54;

import ru.pelraro.android.optimum.printing.fiscal.ICommand;
import ru.pelraro.android.optimum.printing.fiscal.Utils;
import ru.pelraro.android.optimum.printing.fiscal.mini54.utils.CRC16;

public enum Commands implements ICommand {
	AddProduct(new int[] { 5, 9, 10, 11, 15, 23, 71},
			new byte[]{27, 72, 0, 51, 48, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0}), /*
															 * Add a product to
															 * storage
															 */

	BillingStart(null, new byte[] {}), /*
																 * Операция
																 * "Старт чека"
																 */
	SellProduct(new int[] {}, new byte[] {}), /*
																 * Sell one
																 * goods/service
																 * by the direct
																 * price
																 */
	BillingStop(new int[] {}, new byte[] {}), /*
																 * Complete the
																 * bill printout
																 * process
																 */

	BillCancel(null, new byte[] {}), /*
																 * Аннулировать
																 * чек
																 */

	RegisterCashier(null, new byte[] {}), /*
																 * Авторизация
																 */
	XReport(new int[] {}, new byte[] {}), /* X отчет */
	ZReport(new int[] {}, new byte[] {}), /* Z отчет */
	XReportLog(new int[] {}, new byte[] {}), /* X отчет */

	FisacalReportByDate(new int[] {}, new byte[] {}), /*
																 * Фискальная
																 * отчетность за
																 * период
																 */

	Status(null, new byte[] {}), /*
																	 * status
																	 */

	DeleteAllProducts(null, new byte[] {}), /* Удалить все товары */
			
	MoneyPush(new int[] {}, new byte[] {}), /* Служебное внесение */
	MoneyPull(new int[] {}, new byte[] {}), /* Служебная выплата */
;
	
	private final int[] _indexes;
	private final byte[] _command;
	
	private Commands(int[] indexes, byte[] command) {
		this._indexes = indexes;
		this._command = command;
	}
	
	@Override
	public byte[] getBytes(byte[]... params) {
		byte[] data = _command.clone();
		for(int i = 0; i < params.length; ++i) {
			if(params[i] != null) {
				Utils.copy(data, _indexes[i], params[i]);
			}
		}
		byte[] result = new byte[data.length + 2];
		Utils.copy(result, 0, data);
		
		byte[] crc = CRC16.calculate(data);
		result[result.length - 2] = crc[0];
		result[result.length - 1] = crc[1];
		
		return result;
	}

	@Override
	public byte[] getId() {
		// A command whose bytes are not given has no id, and answers no response.
		if (_command.length < 5)
			return null;
		byte[] id = { _command[3], _command[4]};
		return id;
	}

	@Override
	public String getName() {
		return this.name();
	}
}
