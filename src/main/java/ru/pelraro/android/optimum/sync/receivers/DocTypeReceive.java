/*
 * Describes the DocTypes row layout: fields 0 to 8 with the active flag read between fields 5 and
 * 6, plus a string at position 9 that is read only for version 181 or later.
 */
package ru.pelraro.android.optimum.sync.receivers;

import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.core.TableReceive;

/**
 * Шаблоны документов.
 *
 */
public class DocTypeReceive extends TableReceive {
    public DocTypeReceive(int version) {
        super("DocTypes");
        ToReceive(ColumnValueType.R_int, 0, "DocTypeID");
        ToReceive(ColumnValueType.R_string, 1);
        ToReceive(ColumnValueType.R_string, 2);
        ToReceive(ColumnValueType.R_int, 3);
        ToReceive(ColumnValueType.R_int, 4);
        ToReceive(ColumnValueType.R_int, 5);
        // The flag sits mid-row in the stream, so this call has to stay between fields 5 and 6 for
        // the reads to line up.
        ToReceiveActiveFlag();
        ToReceive(ColumnValueType.R_int, 6);
        ToReceive(ColumnValueType.R_int, 7);
        ToReceive(ColumnValueType.R_int, 8);
        
        // A version of 180 leaves field 9 unread, while 181 or higher reads it.
        if (version >= 181) {
        	ToReceive(ColumnValueType.R_string, 9);
        }
    }
    @Override
    protected boolean OnReceiveRow(boolean active,
            ArrayList<Object> values) {
        return true;
    }
}
