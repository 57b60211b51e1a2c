/*
 * Builds framed byte messages for the printer. create writes a start byte, a length, a sequence
 * number and a command code, then a six-byte reserved block, the parameters each followed by ';',
 * an end byte, a four-digit checksum and a terminator. The sequence number comes from a static
 * counter shared by all commands.
 */
package ru.pelraro.android.optimum.printing.printers.datecscmp10;

import java.util.Arrays;

public class Command {
    protected Commands _type = null;
    protected byte[] _data = null;

    public Command(Commands type, byte[] data) {
        _type = type;
        _data = data;
    }

    public byte[] getData() {
        return _data;
    }

    public Commands getType() {
        return _type;
    }

    private static final byte START = 0x01;
    private static final byte END = 0x05;
    private static final byte DELIMITER_ARG = 0x3B;
    private static final byte TERMINATOR = 0x03;
    /**
     * Next sequence number, kept between 0x20 and 0x7F.
     */
    private static int _messageIndex = 0x20;

    /**
     * Returns the current number and then advances it: 0x7F is handed out and the counter wraps
     * back to 0x20, which gives 96 values in turn.
     */
    private static int getNextIndex() {
        int res = _messageIndex;
        _messageIndex++;
        if (_messageIndex > 0x7F) {
            _messageIndex = 0x20;
        }
        return res;
    }

    public static Command create(Commands type, Parameter[] params)
            throws InvalidParameters {
        int[] data;
        // 11 covers the bytes from the length byte through the ';' at index 10 plus the end byte.
        // With no parameters, size is 11, the length byte is 0x2B and the array holds 17 entries:
        // header at 0..10, end at 11, checksum at 12..15 and terminator at 16.
        int size = 8 + 3;
        size += Command.calculateParamsLegnth(params);
        data = new int[6 + size];

        int pos;
        int i;

        data[0] = START;
        data[1] = size + 0x20; // message length with 0x20 offset
        data[2] = Command.getNextIndex();
        data[3] = type.command;

        Arrays.fill(data, 4, 10, 0x30); // filling parameter length reserve
        data[10] = DELIMITER_ARG;
        pos = 11; // next pos for parameters
        if (params != null && params.length > 0) {
            for (Parameter param : params) {
                int[] pData = param.getData();
                if (pData != null) {
                    pos = insert(data, pos, pData);
                    data[pos] = DELIMITER_ARG;
                    pos++;
                }
            }
        }

        // The array is sized so that the end byte, four checksum digits and terminator exactly
        // fill what the parameters leave.
        data[pos] = END;
        pos++;

        // The checksum covers everything from the length byte through the end byte, but not the
        // start byte.
        int[] buffer = new int[pos - 1];
        for (i = 1; i < pos; i++) {
            buffer[i - 1] = data[i];
        }

        int[] chReminder = Command.getCheckSum(buffer);
        pos = insert(data, pos, chReminder);
        data[pos] = TERMINATOR;
        // Each entry is at most 0xFF, because the length is capped and the parameter data is
        // stored unsigned, so the byte cast drops no information.
        byte[] bdata = new byte[data.length];
        for (i = 0; i < data.length; i++)
            bdata[i] = (byte) data[i];
        
        return new Command(type, bdata);
    }

    /**
     * Each non-null parameter counts its data plus one delimiter; for example, a 5-byte string
     * adds 6.
     */
    private static int calculateParamsLegnth(Parameter[] params)
            throws InvalidParameters {
        int size = 0;
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                int[] pBin = params[i].getData();
                if (pBin != null) {
                    size += pBin.length + 1;
                }
            }
        }

        final int MAX_SIZE = 0xFF - 0x20 - 8 - 3;
        // The total is limited so that the length byte (0x20 + 8 + 3 + this) stays within 0xFF.
        if (size > MAX_SIZE)
            throw new InvalidParameters(
                    "Size of Message exceeded due to parameters Length!");

        return size;
    }

    /**
     * Splits the 16-bit sum into four nibbles, each shifted by 0x30. For example, a sum of 0x1A3
     * gives 0x30, 0x31, 0x3A and 0x33, so a nibble of 10 becomes 0x3A rather than a letter.
     */
    private static int[] getCheckSum(int[] data) {
        int bin = 0;
        for (int i = 0; i < data.length; i++)
            bin += data[i];
        int[] reminders = { bin >> 8, bin & 0xFF };
        return new int[] { (reminders[0] >> 4) + 0x30,
                (reminders[0] & 0x0f) + 0x30, (reminders[1] >> 4) + 0x30,
                (reminders[1] & 0x0f) + 0x30 };
    }

    /**
     * Inserts data array into target array from position
     * 
     * @param target
     *            where to add
     * @param position
     *            from where to add
     * @param dataToAdd
     *            what to add
     * @return new position for insertion
     */
    private static int insert(int[] target, int position, int[] dataToAdd) {
        // There is no bounds check, so callers must size target to hold the data.
        int endPosition = position + dataToAdd.length;
        for (int i = position; i < endPosition; i++) {
            target[i] = dataToAdd[i - position];
        }
        return endPosition;
    }

}
