/*
 * Drives the Mini54 printer: each operation builds command frames from Commands and passes them
 * through the private send to the inherited send(cmd, data), while handleResponse parses replies
 * into ResponseMini54 objects. Items must be registered with add or addPaymentItem before sell,
 * because sell looks up the device product number they stored in _products. Those numbers come
 * from a counter persisted under LastFiscalAddedProduct, so they keep growing across connections
 * until connect resets them.
 */
package ru.pelraro.android.optimum.printing.fiscal.mini54;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.options.IOptionsManager;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.common.util.MathUtils;
import ru.pelraro.android.optimum.printing.fiscal.FiscalDevice;
import ru.pelraro.android.optimum.printing.fiscal.IFiscalDevice;
import ru.pelraro.android.optimum.printing.fiscal.Response;
import ru.pelraro.android.optimum.printing.fiscal.Utils;
import ru.pelraro.android.optimum.printing.fiscal.data.IFiscalItem;
import ru.pelraro.android.optimum.printing.fiscal.exceptions.HandlingException;
import ru.pelraro.android.optimum.printing.fiscal.mini54.responses.ResponseMini54;
import ru.pelraro.android.optimum.printing.fiscal.mini54.utils.CRC16;
import ru.pelraro.android.optimum.printing.prefs.IFiscalSettings;

/**
 * Device - fiscal printer Mini54.
 */
public class Mini54 extends FiscalDevice {
	private static final int PASSWORD = 12321;
	private static final int MAX_PRODUCTS = 10000;
	private static final int DEFAULT_FIRST_PRODUCT = 1;

	// A reply frame starts with the start byte of the command frames (Commands: 27).
	private byte[] BEGINNING = new byte[] { 27 };

	/**
	 * Maps caller item ids to device product numbers; the map lives only in memory, while the
	 * counter that feeds it is persisted.
	 */
	private HashMap<Integer, Integer> _products = new HashMap<Integer, Integer>();

	@Override
	public void connect(IFiscalSettings settings, IOptionsManager optionsManager) {
		super.connect(settings, optionsManager);

		// Once the persisted counter exceeds 10000, every product on the device is deleted, the
		// counter goes back to 1 and a Status frame follows.
		if (_optionsManager.get("LastFiscalAddedProduct",
				new OptionValue(DEFAULT_FIRST_PRODUCT)).getInteger() > MAX_PRODUCTS) {
			byte[] data = Commands.DeleteAllProducts.getBytes();
			send(data);
			_optionsManager.set("LastFiscalAddedProduct", new OptionValue(
					DEFAULT_FIRST_PRODUCT));
			
			data = Commands.Status.getBytes();
			send(data);
		}
	}

	private static final int MIN_RESPONSE_LENGTH = 1 + 2 + 2 + 2;
	@Override
	public List<Byte> handleResponse(List<Byte> received)
			throws HandlingException {
		int lastCmdEnd = -1;
		HandlingException ex = null;
		for (int i = 0; i < received.size(); ++i) {
			byte start = received.get(i);
			boolean isFound = false;

			for (int b = 0; b < BEGINNING.length; ++b) {
				if (start == BEGINNING[b]) {
					isFound = true;
					break;
				}
			}

			// At least seven bytes must remain from a start byte; a frame is a start byte, a
			// 2-byte length, that many payload bytes and 2 CRC bytes, so length 4 at i = 10 gives
			// cmdEnd = 19.
			if (isFound && i + MIN_RESPONSE_LENGTH <= received.size()) {
				int length = Utils.getInt(received, i + 1, 2);
				int cmdStart = i;
				int cmdEnd = cmdStart + 1 + 2 + length + 2;

				if (received.size() >= cmdEnd) {
					List<Byte> cmd = received.subList(cmdStart, cmdEnd);
					List<Byte> cmdData = cmd.subList(0, cmd.size() - 2);
					
					byte[] toCheck = new byte[cmdData.size()];
					for (int j = 0; j < cmdData.size(); ++j) {
						toCheck[j] = cmdData.get(j);
					}
					// The CRC covers all bytes but the last two, matching how Commands.getBytes
					// appends its CRC.
					byte[] crc = CRC16.calculate(toCheck);

					int count = cmd.size();
					if (crc[0] == cmd.get(count - 2)
							&& crc[1] == cmd.get(count - 1)) {
						Response response = new ResponseMini54(cmd);
						responseReceived(response);
						lastCmdEnd = cmdEnd;
						// Jumps past the frame; the loop's ++i then lands on the first byte after
						// it.
						i = lastCmdEnd - 1;
						ex = null;
					} else {
						ex = new HandlingException(HandlingException.Reason.CRCIncorrect);
					}
				} else {
					ex = new HandlingException(HandlingException.Reason.NotEnougth);
				}
			} else {
				ex = new HandlingException(HandlingException.Reason.TooShort);
			}
		}

		if (lastCmdEnd != -1) {
			// Consumed frames are removed from the caller's list before any throw, so the next
			// call does not dispatch them again.
			received.subList(0, lastCmdEnd).clear();
		}

		// A valid frame clears ex, but any byte scanned after the last valid frame sets it again,
		// so the method throws whenever bytes remain past that frame.
		if (ex != null) {
			throw ex;
		}
		return received;
	}

	/**
	 * Picks the first constant whose getId equals bytes 3 and 4 of the frame and sends it; a frame
	 * that matches no constant is not sent.
	 */
	private synchronized void send(byte[] data) {
		for (Commands cmd : Commands.values()) {
			byte[] id = cmd.getId();
			if (id[0] == data[3] && id[1] == data[4]) {
				send(cmd, data);
				break;
			}
		}
	}

	@Override
	public void billCancel() {
		byte[] data = Commands.BillCancel.getBytes();
		send(data);
	}

	@Override
	public synchronized void billStart() {
		byte[] data = Commands.Status.getBytes();
		send(data);

		data = Commands.RegisterCashier.getBytes();
		send(data);

		data = Commands.BillingStart.getBytes();
		send(data);
	}

	@Override
	public void billComplete() {
		byte[] data = Commands.BillingStop.getBytes();
		send(data);
	}

	private int getProductId() {
		// Pre-increments the stored counter and saves it before use: with nothing stored, the
		// default 1 yields id 2.
		int id = _optionsManager.get("LastFiscalAddedProduct",
				new OptionValue(DEFAULT_FIRST_PRODUCT)).getInteger() + 1;
		_optionsManager.set("LastFiscalAddedProduct", new OptionValue(id));

		Logger.info("Mini54",
				String.format("New product id to sell is %d", id));
		return id;
	}

	@Override
	public void add(IFiscalItem item) {
		byte[] name = Utils.getString(item.getName());

		int productId = getProductId();
		_products.put(item.getId(), productId);

		byte[] id = Utils.getInt(productId);
		// Slots follow AddProduct's index table, so the id lands at offset 5 and the name at
		// offset 23; null slots keep the template bytes.
		byte[] data = Commands.AddProduct.getBytes(id, null, null, null, null,
				name);
		send(data);
	}

	@Override
	public void addPaymentItem(String msg, double sum) {
		byte[] name = Utils.getString(msg);
		int productId = getProductId();
		// The payment line is keyed by Integer.MIN_VALUE, so sell(Integer.MIN_VALUE, ...) sells
		// it, and each call replaces the previous mapping.
		_products.put(Integer.MIN_VALUE, productId);
		
		byte[] id = Utils.getInt(productId);		
		byte[] data = Commands.AddProduct.getBytes(id, null, null, null, null,
				name);
		send(data);
	}

	// Quantity is sent in thousandths, price in hundredths
	@Override
	public void sell(int productId, double sum, double amount) {
		// For example, amount 2.5 becomes 2500 and sum 12.5 becomes 1250.
		int amountItem = MathUtils.multiply(amount, 1000);
		int priceItem = MathUtils.multiply(sum, 100);
		byte[] quantity = Utils.getInt(amountItem);
		byte[] price = Utils.getInt(priceItem);
		// productId is the caller's item id given to add, not the device number; it is translated
		// through _products.
		byte[] id = Utils.getInt(_products.get(productId));
		byte[] data = Commands.SellProduct.getBytes(null, quantity, id, price);
		send(data);
	}

	private synchronized void printReportX() {
		registerUser();

		byte[] data = Commands.Status.getBytes();
		send(data);

		byte[] password = Utils.getInt(PASSWORD);
		data = Commands.XReport.getBytes(password);
		send(data);
	}

	private void printReportZ() {
		byte[] password = Utils.getInt(PASSWORD);
		byte[] data = Commands.ZReport.getBytes(password);
		send(data);
	}

	private synchronized void printReportXLog() {
		byte[] data = Commands.RegisterCashier.getBytes();
		send(data);

		byte[] password = Utils.getInt(PASSWORD);
		data = Commands.XReportLog.getBytes(password);
		send(data);
	}

	private void printFiscalReport(Date start, Date end) {
		byte[] password = Utils.getInt(PASSWORD);
		byte[] dateStart = Utils.getDate(start);
		byte[] dateEnd = Utils.getDate(end);
		byte[] data = Commands.FisacalReportByDate.getBytes(password, dateStart, dateEnd);
		send(data);
	}

	@Override
	public synchronized void moneyPush(double amount) {
		byte[] sum = Utils.getInt(MathUtils.multiply(amount, 100));
		byte[] data = Commands.MoneyPush.getBytes(sum);
		send(data);
	}
	
	@Override
	public void moneyPull(double amount) {
		byte[] sum = Utils.getInt(MathUtils.multiply(amount, 100));
		byte[] data = Commands.MoneyPull.getBytes(sum);
		send(data);
	}

	@Override
	public void registerUser() {
		byte[] data = Commands.RegisterCashier.getBytes();
		send(data);
	}

	@Override
	public void report(IFiscalDevice.Report report, Date start, Date end) {
		switch (report) {
		case X:
			printReportX();
			break;
		case Z:
			printReportZ();
			break;
		case XLog:
			printReportXLog();
			break;
		case FisacalReport:
			printFiscalReport(start, end);
			break;
		}
	}

};
