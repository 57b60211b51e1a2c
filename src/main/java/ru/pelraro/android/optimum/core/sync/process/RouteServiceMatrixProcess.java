/*
 * Sends the route data the client service matrix needs, after the parent process has sent its own
 * data. It sends three things in order: the sync type, the rows of temp_ClientServiceMatrix, and
 * one route request per agent. The route requests are built from the date and agent list stored in
 * the config's additional arguments. Each of the last two steps is skipped when its command is
 * ignored or has nothing to send.
 */
package ru.pelraro.android.optimum.core.sync.process;

import android.database.Cursor;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.SendBuffer;

/**
 * Sends the client service matrix and the route built by the matrix.
 */

public class RouteServiceMatrixProcess extends MainSyncProcess {

    // Route date in milliseconds, stored in the additional arguments
    public static final String KEY_ROUTE_DATE = "key_route_date";
    // Agent ids, stored in the additional arguments
    public static final String KEY_ROUTE_AGENTS = "key_route_agents";

    public RouteServiceMatrixProcess(SyncParameters p,
            ISyncNotificationHandler notificationHandler) {
        super(p, notificationHandler);
    }

    @Override
    protected void sendData() throws IOException {

        // The parent's data goes out first, then the sync type, then the two matrix commands in
        // that order.
        super.sendData();

        sendSyncType(data().registration().getServerVersion());

        sendClientServiceMatrix();

        sendRouteByMatrix();
    }

    private void sendClientServiceMatrix() throws IOException {

        if (isIgnoreCommand(SyncCommand.DS_SEND_ROUTE_CLIENT_MATRIX)) {
            return;
        }

        IPacket packet = new SendBuffer();

        // Cursor indexes below follow this column order, so MasterFid is read from index 1 even
        // though it is written near the end of each record.
        final String sql = "SELECT ServiceId, MasterFid, fID, StartDate, EndDate, Period, ReqTimeBegin, ReqTimeEnd, ActiveFlag FROM temp_ClientServiceMatrix";

        Cursor c = DbHelper.query(db(), sql);
        try {
            int count = c.getCount();
            // An empty table returns here before sendCommand, so no matrix command is sent at all,
            // and the finally block still closes the cursor.
            if (count <= 0)
                return;

            // The record count is declared before any field is added.
            packet.declareRecords(count);

            if (c.moveToFirst()) {
                do {
                    packet.addInt(c.getInt(0)); // ServiceId
                    // The ServiceName slot always carries an empty string, and the PeriodType slot
                    // further down always carries 0.
                    packet.addString(""); // ServiceName
                    packet.addInt(c.getInt(2)); // fID
                    packet.addDate(c.getDouble(3)); // startDate
                    packet.addDate(c.getDouble(4)); // endDate

                    // Period
                    packet.addInt(c.getInt(5));
                    // ReqTimeBegin
                    packet.addDate(c.getDouble(6));
                    // ReqtimeEnd
                    packet.addDate(c.getDouble(7));

                    // PeriodType
                    packet.addInt(0);

                    // Wire order is ServiceId, name, fID, dates, Period, request times,
                    // PeriodType, MasterFid, ActiveFlag, which differs from the SELECT order.
                    packet.addInt(c.getInt(1)); // MasterFid

                    packet.addInt(c.getInt(8)); // ActiveFlag

                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        sendCommand(SyncCommand.DS_SEND_ROUTE_CLIENT_MATRIX, packet);
    }

    private void sendRouteByMatrix() throws IOException {

        if (isIgnoreCommand(SyncCommand.DS_ROUTE_BY_MATRIX)) {
            return;
        }

        IPacket packet = new SendBuffer();
        // Without additional arguments there is no date or agent list, so nothing is sent.
        Bundle bundle = data().getConfig().getAdditionalArgs();
        if (bundle == null) {
            return;
        }

        // A missing key yields -1, so only a positive timestamp counts as a route date; 0 is
        // treated as absent too.
        long time = bundle.getLong(KEY_ROUTE_DATE, -1);
        Date dt = null;
        if (time > 0) {
            dt = new Date(time);
        }
        ArrayList<Integer> agents = bundle
                .getIntegerArrayList(KEY_ROUTE_AGENTS);

        // The date and a non-empty agent list are both required, otherwise the command is not
        // sent.
        if (dt == null || agents == null || agents.isEmpty()) {
            return;
        }
        final int activeFlag = 1;

        // Each agent gets one record with the same date and flag, e.g. agents [3, 7] give two
        // records: (3, dt, 1) and (7, dt, 1).
        packet.declareRecords(agents.size());
        for (Integer agent : agents) {
            packet.addInt(agent);
            packet.addDate(dt);
            packet.addInt(activeFlag);
        }
        sendCommand(SyncCommand.DS_ROUTE_BY_MATRIX, packet);
    }

    /**
     * Returns true whatever the parent would decide.
     */
    @Override
    protected boolean isNeedRouteClientMatrix() {
        // override parent behaviour, always send
        return true;
    }
}
