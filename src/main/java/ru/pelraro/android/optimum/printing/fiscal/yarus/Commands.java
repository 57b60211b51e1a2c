/*
 * Enum of fiscal register commands. Each builds its message as a list of tag bytes (message type,
 * device id, request id and command fields) and passes it to preparePackage, which prepends the
 * marker and a two-byte size. Every command reads the request id from params[0], and Sell also
 * reads its goods from params[1], so fewer parameters throw ArrayIndexOutOfBoundsException. The
 * name and one-byte id given to each constant are used only by the getters.
 */
package ru.pelraro.android.optimum.printing.fiscal.yarus;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.printing.fiscal.ICommand;

public enum Commands implements ICommand {
	Register("Register", new byte[] {(byte) 0x00}) {
		@Override
		public byte[] getBytes(byte[]... params) {
			// Register builds the user string inline instead of using the NAME, CASHIER and
			// PASSWORD constants; it sends DeviceId with its default of 1, not DEVICE_ID.
			List<Byte> bytes = new ArrayList<Byte>();
			
			bytes.addAll(Tags.MessageId.getBytes(TypeMessage.Service.type));
			bytes.addAll(Tags.DeviceId.getBytes());
			bytes.addAll(Tags.RequestId.getBytes(params[0]));
			bytes.addAll(Tags.ServiceType.getBytes(22));
			
			StringBuilder builder = new StringBuilder();
			// The user fields are joined with semicolons, with one after the last field too.
			builder.append("0").append(";").append("OptimumCashier").append(";")
			.append("<password>").append(";");
			
			bytes.addAll(Tags.Users.getBytes(builder.toString()));

			return preparePackage(bytes);
		}
	},
	
	Sell("Sell", new byte[] {(byte) 0x00}) {
		@Override
		public byte[] getBytes(byte[]... params) {
			List<Byte> bytes = new ArrayList<Byte>();
			
			bytes.addAll(Tags.MessageId.getBytes(TypeMessage.Selling.type));
			bytes.addAll(Tags.DeviceId.getBytes(DEVICE_ID));
			bytes.addAll(Tags.RequestId.getBytes(params[0]));
			// params[1] is passed on as the goods value just as given; it is not checked here.
			bytes.addAll(Tags.Goods.getBytes(params[1]));

			return preparePackage(bytes);
		}
	},
	
	State("State", new byte[] {(byte) 0x00}) {
		@Override
		public byte[] getBytes(byte[]... params) {
			List<Byte> bytes = new ArrayList<Byte>();
			
			bytes.addAll(Tags.MessageId.getBytes(TypeMessage.Service.type));
			bytes.addAll(Tags.DeviceId.getBytes(DEVICE_ID));
			bytes.addAll(Tags.RequestId.getBytes(params[0]));
			
			// These State fields are written as raw tag, length and value bytes rather than
			// through Tags, so each length byte must be kept equal to the number of bytes that
			// follow it.
			bytes.add((byte) 0x0C);
			bytes.add((byte) 0x01);
			bytes.add((byte) 0x31); //1

			// The 0x1A tag matches Tags.ServiceType; its two-byte value is the ASCII text "13",
			// not the number 13.
			bytes.add((byte) 0x1A); //ServiceType
			bytes.add((byte) 0x02);
			bytes.add((byte) 0x31); //1
			bytes.add((byte) 0x33); //3
			
			return preparePackage(bytes);
		}
	};
	private final static String NAME = "OptimumCashier";
	private final static int DEVICE_ID = 12345678;
	private final static String CASHIER = "0";
	private final static String PASSWORD = "<password>";
	
	/**
	 * Static fields are set up after the enum constants are built. That works because
	 * preparePackage runs only when getBytes is called; called from the constructor, it would find
	 * MARKER still null.
	 */
	private final static List<Byte> MARKER = new ArrayList<Byte>(2);
	static {
		MARKER.add((byte) 0x96);
		MARKER.add((byte) 0xFA);
	}
	
	private final String _name;
	private final byte []_id;
	
	Commands(String name, byte[] id) {
		_name = name;
		_id = id;
	}

	public byte[] getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}
	
	/**
	 * Frame layout: two size bytes, then MARKER, then the tag data. The size counts MARKER plus
	 * data but not the two size bytes themselves.
	 */
	protected byte[] preparePackage(List<Byte> dataToPack) {
		// addAll copies the marker bytes into the caller's list, which is changed in place, while
		// MARKER itself stays as it was.
		dataToPack.addAll(0, MARKER);

		int size = dataToPack.size();
		// Up to 256 the size is written high byte first, so 20 bytes becomes 00 14. Above 256 the
		// order flips and only size minus 256 is stored, so 300 bytes becomes 2C 00.
		if (size > 256) {
			dataToPack.add(0, (byte) 0x00);
			dataToPack.add(0, (byte)(size - 256));
		} else {
			// A size of exactly 256 casts to byte 0x00, so the header comes out as 00 00.
			dataToPack.add(0, (byte) size);
			dataToPack.add(0, (byte) 0x00);
		}

		return ru.pelraro.android.optimum.printing.fiscal.Utils.toArray(dataToPack);
	}
	
}
