/*
 * Reads the two counters of a Status reply's data at fixed offsets through Utils.getInt. Each
 * defaults to 0 when the data is null or ends before that field.
 */
package ru.pelraro.android.optimum.printing.fiscal.mini54.responses;

import ru.pelraro.android.optimum.printing.fiscal.Utils;

/**
 * Data of the Mini54 reply to the Status command: the error code, then the number of goods used
 * in the register's storage and the number of records, each two bytes, low byte first.
 */
public class Status {
    private static final int GOODS_USED = 1;
    private static final int REC_NUMBER = 3;
    private static final int FIELD_LENGTH = 2;

    private final int _goodsUsed;
    private final int _recNumber;

    private Status(int goodsUsed, int recNumber) {
        _goodsUsed = goodsUsed;
        _recNumber = recNumber;
    }

    /**
     * Fields the data is too short for read as 0.
     */
    public static Status create(byte[] data) {
        int goodsUsed = 0;
        int recNumber = 0;
        if (data != null) {
            // Goods need at least 3 bytes of data and records at least 5, so 4 bytes give the
            // goods count but 0 records.
            if (data.length >= GOODS_USED + FIELD_LENGTH)
                goodsUsed = Utils.getInt(data, GOODS_USED, FIELD_LENGTH);
            if (data.length >= REC_NUMBER + FIELD_LENGTH)
                recNumber = Utils.getInt(data, REC_NUMBER, FIELD_LENGTH);
        }
        return new Status(goodsUsed, recNumber);
    }

    public int getGoodsUsed() {
        return _goodsUsed;
    }

    public int getRecNumber() {
        return _recNumber;
    }
}
