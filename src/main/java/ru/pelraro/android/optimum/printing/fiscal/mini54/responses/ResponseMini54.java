/*
 * Splits a raw reply frame into the command id, the data between header and checksum, and an Ok or
 * Error result taken from the first data byte, storing them in fields of the Response base. A
 * frame shorter than seven bytes is left unparsed.
 */
package ru.pelraro.android.optimum.printing.fiscal.mini54.responses;

import java.util.List;

import ru.pelraro.android.optimum.printing.fiscal.Response;

/**
 * Reply frame of the Mini54, laid out as its commands are: start byte, two length bytes (low
 * first), two command id bytes, the data, two checksum bytes. The first data byte is the error
 * code, 0 when the command succeeded.
 */
public class ResponseMini54 extends Response {
    private static final int ID_START = 3;
    private static final int DATA_START = 5;
    private static final int CRC_LENGTH = 2;

    public ResponseMini54(List<Byte> response) {
        super(response);
    }

    @Override
    protected void parse(List<Byte> response) {
        if (response == null || response.size() < DATA_START + CRC_LENGTH)
            return;

        _id = new byte[] { response.get(ID_START), response.get(ID_START + 1) };

        int end = response.size() - CRC_LENGTH;
        // For a 9-byte frame end is 7, so the data is bytes 5 and 6. A 7-byte frame gives empty
        // data, which counts as Error.
        _data = new byte[end - DATA_START];
        for (int i = DATA_START; i < end; i++)
            _data[i - DATA_START] = response.get(i);

        if (_data.length > 0 && _data[0] == 0)
            _result = Result.Ok;
        else
            _result = Result.Error;
    }
}
