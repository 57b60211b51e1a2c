/*
 * Names six further column keys as enum constants without behavior.
 */
package ru.pelraro.android.optimum.printing.storage;

public enum Other {
	PaymentTypeName(),
	TAgentVanName(),
	DocAttr(),
	CurrentTime(),
	CurrentDate(),
	MainStoreName();
}
