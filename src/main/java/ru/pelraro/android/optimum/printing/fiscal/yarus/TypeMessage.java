/*
 * Numbers the two Yarus message kinds: Selling is 1 and Service is 2.
 */
package ru.pelraro.android.optimum.printing.fiscal.yarus;

/**
 * Kind of a Yarus message, sent in its MessageId tag.
 */
enum TypeMessage {
	Selling(1),
	Service(2);

	public final int type;

	TypeMessage(int type) {
		this.type = type;
	}
}
