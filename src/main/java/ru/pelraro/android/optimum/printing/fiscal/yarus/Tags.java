/*
 * Builds the tag-length-value records of Yarus messages. Each constant holds its tag bytes, and
 * getBytes appends the encoded values, then inserts a length from getSize between the tag and the
 * value. byId maps received tag bytes back to a constant. A value that is neither a Byte nor a
 * byte array goes through TypeSend, so numbers end up as decimal text. DeviceId and ServiceType
 * override getBytes to send a fixed value or a single byte.
 */
package ru.pelraro.android.optimum.printing.fiscal.yarus;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;

/**
 * Each tag is written as tag bytes, then a length from getSize, then the value bytes. Multi-byte
 * tags such as Users (31, 3) and Goods (31, 1) start with 31, which is the 0x1F marker that
 * IteratorResponse reads as the start of a multi-byte id.
 */
public enum Tags {
	MessageId(0x01), 
	DeviceId(0x02) {
		@Override
		public List<Byte> getBytes() {
			// DeviceId with no argument sends the Integer 1, which TypeSend.Int encodes as the
			// text "1".
			return getBytes(1);
		}
	},
	RequestId(0x03), 
	ServiceType(0x1A) {
		@Override
		public List<Byte> getBytes(Object... args) {
			// If the argument is missing or of the wrong type, this only logs a warning and sends
			// the value 0x00.
			byte arg = 0x00;
			boolean invalid = true;
			if (args != null && args.length > 0) {
				if (args[0] instanceof Integer) {
					// Integer.byteValue keeps only the low eight bits, so 300 is sent as 0x2C.
					arg = ((Integer) args[0]).byteValue();
					invalid = false;
				} else if (args[0] instanceof Byte) {
					arg = (Byte) args[0];
					invalid = false;
				}
			}
			if (invalid) {
				Logger.warn("Commands", "ServiceType have to be size of byte!");
			}
			return super.getBytes(arg);
		}
	}, 
	Users(31, 3),
	Amount(0x04),
	Promo1(0x05),
	Promo2(0x06),
	Promo3(0x07),
	Goods(31, 1),
	
	Result(155),
	State(136);
	
	
	/**
	 * Holds one byte per constructor argument, each narrowed by a cast, so Result(155) is stored
	 * as the byte -101.
	 */
	public final List<Byte> tag; 
	
	private Tags(int ...tag) {
		this.tag = new ArrayList<>(tag.length);
		for (int i = 0; i < tag.length; i++) {
			this.tag.add((byte) tag[i]);
		}
	}
	
	/**
	 * Passes a single null, which matches no TypeSend, so MessageId.getBytes() yields the tag
	 * followed by a length of 0. ServiceType's override receives that null too, warns, and sends
	 * the value 0x00.
	 */
	public List<Byte> getBytes() {
		return getBytes((Object) null);
	}
	
	protected List<Byte> getSize(int size) {
		List<Byte> result = new ArrayList<Byte>();
		// Lengths of 128 or more get a header byte of 0x80 plus a count, followed by the counted
		// bytes. Here the count is the number of bytes needed for the length, which are written
		// most significant first; for example, 300 becomes 82 01 2C.
		if (size > 127) {
			int total = 0;
			for (int rest = size; rest > 0; rest >>>= 8) {
				total++;
			}
			if (total > 127) {
				Logger.error("Commands", "MAX bytes which can be send is %d, but we're gount to send %d", 127, total);
			}
			
			result.add((byte) (total + 0x80));
			for (int i = total - 1; i >= 0; i--) {
				result.add((byte) (size >>> (8 * i)));
			}
			
		} else {
			result.add((byte) size);
		}
		
		return result;
	}
	public List<Byte> getBytes(Object ...params) {
		List<Byte> data = new ArrayList<Byte>();
		data.addAll(tag);
		
		// Each parameter is encoded in order under one tag and one length, so getBytes(id, text)
		// concatenates both encodings.
		if (params != null && params.length > 0) {
			for (Object param : params) {
				if (param instanceof Byte) {
					data.add((Byte) param);
				} else if (param instanceof byte[]) {
					param = (byte[]) param;
					byte []toAdd = (byte[]) param;
					for (int i = 0; i < toAdd.length; i++) {
						data.add(toAdd[i]);
					}
				} else {
					// A value that matches no TypeSend type, including null, adds nothing, so the
					// tag is sent with a length of 0.
					for (TypeSend type : TypeSend.values()) {
						if (type.isType(param)) {
							List<Byte> bytes = type.get(param);
							data.addAll(bytes);
						}
					}
				}
			}
		}
		
		// The length counts value bytes only: a two-byte tag carrying two value bytes gets a
		// length of 2.
		int length = data.size() - tag.size();
		List<Byte> size = getSize(length);

		// The length is inserted between the tag and the value, after all value bytes are known.
		data.addAll(tag.size(), size);
		
		return data;
	}
	
	/**
	 * Returns the first constant whose tag has the same size and bytes, or null when none matches,
	 * so a one-byte id never matches a two-byte tag.
	 */
	public static Tags byId(List<Byte> id) {
		Tags tag = null;
		for (Tags t : Tags.values()) {
			if (t.tag.size() != id.size()) {
				continue;
			}
			boolean matches = true;
			for (int i = 0; i < t.tag.size(); i++) {
				// This compares Byte objects by reference. That works here only because
				// Byte.valueOf caches every byte value.
				if (id.get(i) != t.tag.get(i)) {
					matches = false;
					break;
				}
			}
			if (matches) {
				tag = t;
				break;
			}
		}
		
		return tag;
	}
}
