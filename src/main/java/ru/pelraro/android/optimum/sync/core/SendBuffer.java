/*
 * A packet that is sent with a leading int equal to its total byte size, so the receiver knows how
 * much follows.
 */
package ru.pelraro.android.optimum.sync.core;

import java.io.DataOutputStream;
import java.io.IOException;

import ru.pelraro.android.optimum.common.util.ByteSwapper;

public final class SendBuffer extends Packet {

	public SendBuffer(int length) {
		// The given length becomes the first payload int and is counted in size.
		this();
		this.addInt(length);
	}

	public SendBuffer() {
		super();
	}

	@Override
	public void send(DataOutputStream streamDestination) throws IOException {
		// The prefix counts only the payload, not its own 4 bytes.
		streamDestination.writeInt(ByteSwapper.swap(size));
		super.send(streamDestination);
	}

}
