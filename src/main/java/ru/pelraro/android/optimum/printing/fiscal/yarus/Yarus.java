/*
 * Drives the Yarus fiscal register through the FiscalDevice base. registerUser, billStart and sell
 * each build a message through Commands with a fresh request id and pass it to send.
 * handleResponse cuts each framed reply out of the received bytes and hands its records to
 * responseReceived. Names from add and addPaymentItem are kept in _names for sell and dropped by
 * billComplete, so an item must be added before it is sold for its line to carry a name.
 */
package ru.pelraro.android.optimum.printing.fiscal.yarus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.common.util.MathUtils;
import ru.pelraro.android.optimum.printing.fiscal.FiscalDevice;
import ru.pelraro.android.optimum.printing.fiscal.IFiscalDevice;
import ru.pelraro.android.optimum.printing.fiscal.Utils;
import ru.pelraro.android.optimum.printing.fiscal.data.IFiscalItem;
import ru.pelraro.android.optimum.printing.fiscal.exceptions.HandlingException;
import ru.pelraro.android.optimum.printing.fiscal.yarus.responses.ResponseYarus;

/**
 * Device - fiscal register Yarus. It knows the Register, State and Sell commands: the cashier is
 * registered, the state is checked when a bill starts, and each sold line goes in a Sell message;
 * the register closes the bill itself. Every request carries the next request id, kept in the
 * options under LAST_USER_REQUEST_YARUS.
 */
public class Yarus extends FiscalDevice {
	/**
	 * Number of size bytes that stand before the marker in every frame.
	 */
	private static final int SIZE_LENGTH = 2;
	private static final byte[] MARKER = new byte[] { (byte) 0x96, (byte) 0xFA };

	/**
	 * Maps an item id to its name, for the current bill only.
	 */
	private HashMap<Integer, String> _names = new HashMap<Integer, String>();

	/**
	 * Reads the last id, stores it plus one, and returns it as decimal text bytes. After 41 the
	 * next request carries "42", and a missing option starts the count at 1.
	 */
	private byte[] nextRequestId() {
		int id = _optionsManager.get(LAST_USER_REQUEST_YARUS, new OptionValue(0)).getInteger() + 1;
		_optionsManager.set(LAST_USER_REQUEST_YARUS, new OptionValue(id));
		return Utils.getString(Integer.toString(id));
	}

	/**
	 * A reply is framed as the requests are: two size bytes, the marker, then tag records; the
	 * size counts the marker and the records.
	 */
	@Override
	public List<Byte> handleResponse(List<Byte> received) throws HandlingException {
		// An empty buffer is returned unchanged without an exception.
		if (received.isEmpty())
			return received;
		int start = Utils.indexOf(MARKER, received);
		if (start < 0) {
			// With no marker, all but the last three bytes are dropped. They cannot begin a frame,
			// while the tail may hold the size bytes and the first marker byte of a reply still
			// arriving.
			if (received.size() > SIZE_LENGTH + 1)
				received.subList(0, received.size() - SIZE_LENGTH - 1).clear();
			throw new HandlingException(HandlingException.Reason.TooShort);
		}
		// A marker with fewer than two bytes before it has no complete size field, so everything
		// through its first byte is dropped.
		if (start < SIZE_LENGTH) {
			received.subList(0, start + 1).clear();
			throw new HandlingException(HandlingException.Reason.TooShort);
		}

		int frameStart = start - SIZE_LENGTH;
		int high = received.get(frameStart) & 0xFF;
		int low = received.get(frameStart + 1) & 0xFF;
		// Commands.preparePackage writes 00 nn up to 256 bytes (00 00 for 256) and nn 00 above it.
		int size = high == 0 ? (low == 0 ? 256 : low) : high + 256;

		// size counts from the marker, so with 00 30 before a marker at index 2 the frame ends
		// before index 50.
		int frameEnd = start + size;
		// A partial frame leaves received untouched, so a later call with more bytes can parse it.
		if (received.size() < frameEnd)
			throw new HandlingException(HandlingException.Reason.NotEnougth);

		// The records start after the two marker bytes. They are copied because the sublist view
		// is cleared just after.
		List<Byte> records = received.subList(start + MARKER.length, frameEnd);
		// All Yarus commands share one id, so a reply answers the command in flight.
		responseReceived(new ResponseYarus(Commands.State.getId(), new java.util.ArrayList<Byte>(records)));
		// Removes the frame and any bytes before it; the rest is returned and may begin another
		// reply.
		received.subList(0, frameEnd).clear();
		return received;
	}

	@Override
	public void registerUser() {
		send(Commands.Register, Commands.Register.getBytes(nextRequestId()));
	}

	@Override
	public void add(IFiscalItem item) {
		// Adding the same id again replaces its name.
		_names.put(item.getId(), item.getName());
	}

	@Override
	public void addPaymentItem(String name, double sum) {
		// The payment name is stored under PAYMENT_ID, and the sum is not used.
		_names.put(IFiscalDevice.PAYMENT_ID, name);
	}

	@Override
	public void billStart() {
		send(Commands.State, Commands.State.getBytes(nextRequestId()));
	}

	@Override
	public void billCancel() {
		Logger.warn(TAG, "Bill cancel is not supported by Yarus");
	}

	/**
	 * The line is sent as text "name;quantity;price;", quantity in thousandths, price in
	 * hundredths.
	 */
	@Override
	public void sell(int id, double cost, double quantity) {
		// An id that was never added gives an empty name, so the line begins with ";".
		String name = _names.get(id);
		StringBuilder builder = new StringBuilder();
		// Quantity is scaled by 1000 and cost by 100 through MathUtils.multiply, and the text form
		// of each result goes into the line as it is.
		builder.append(name == null ? "" : name).append(";")
				.append(MathUtils.multiply(quantity, 1000)).append(";")
				.append(MathUtils.multiply(cost, 100)).append(";");
		// Each Sell takes its own request id, so a three-line bill uses three ids after the one
		// taken by billStart.
		send(Commands.Sell, Commands.Sell.getBytes(nextRequestId(), Utils.getString(builder.toString())));
	}

	@Override
	public void billComplete() {
		// Nothing is sent here. Clearing the names keeps ids from this bill from naming lines in
		// the next one.
		_names.clear();
	}

	@Override
	public void moneyPull(double sum) {
		Logger.warn(TAG, "Money pull is not supported by Yarus");
	}

	@Override
	public void moneyPush(double sum) {
		Logger.warn(TAG, "Money push is not supported by Yarus");
	}

	@Override
	public void report(IFiscalDevice.Report report, Date from, Date to) {
		Logger.warn(TAG, "Report %s is not supported by Yarus", report);
	}
}
