/*
 * A device command: reply-matching id, encoded bytes and log name.
 */
package ru.pelraro.android.optimum.printing.fiscal;

public interface ICommand {
    byte[] getId();

    byte[] getBytes(byte[]... args);

    String getName();
}
