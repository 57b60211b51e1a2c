/*
 * Runs a table sync through the request helpers inherited from SyncTask. isOnlineAllowed first
 * uploads the platform scope's pending changes. Then, for each scope loaded from the given table
 * names, it opens a group with the scope id, uploads that scope's local changes and pulls server
 * commands until END_GROUP. Uploads read rows from each table's state table and delete them only
 * after the server accepts the packet. Downloads apply each received packet to the table and its
 * state table in one transaction, with the table's triggers dropped. A failure in one table or
 * scope is recorded as false without stopping the rest, while protocol errors throw SyncException.
 */
package ru.pelraro.optimum.sync;

import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import ru.pelraro.optimum.auth.AuthenticationResult;
import ru.pelraro.optimum.auth.Credentials;
import ru.pelraro.optimum.cache.ColumnTypeException;
import ru.pelraro.optimum.cache.DataPacket;
import ru.pelraro.optimum.cache.DataReader;
import ru.pelraro.optimum.cache.PacketCursor;
import ru.pelraro.optimum.cache.PacketMeta;
import ru.pelraro.optimum.cache.PacketWriter;
import ru.pelraro.optimum.cache.RecordBuilder;
import ru.pelraro.optimum.cache.RecordWriter;
import ru.pelraro.optimum.schema.CompiledInsert;
import ru.pelraro.optimum.schema.SyncScope;
import ru.pelraro.optimum.schema.SyncScopes;
import ru.pelraro.optimum.schema.Table;
import ru.pelraro.optimum.schema.Trigger;

public final class TableSyncTask extends SyncTask {
    /**
     * Table names that select the scopes to sync, through SyncScopes.load.
     */
    private final List<String> tables;

    public TableSyncTask(@NonNull DatabaseContext context, @NonNull SyncListener syncListener, @NonNull Credentials credentials, @NonNull List<String> tables) {
        super(context, syncListener, credentials);
        this.tables = tables;
    }


    /**
     * Uploads the pending changes of the platform scope without sending START_GROUP first; its
     * result only feeds the overall flag.
     */
    private boolean performHandshake() throws IOException, SyncException {
        final SyncScope scope = SyncScopes.getPlatformScope(getDatabase());
        return applyChanges(scope);
    }


    @Override
    boolean isOnlineAllowed() throws IOException, SyncException {
        // The handshake runs before any scope. A false result from it or from any scope makes the
        // whole call return false, but the remaining scopes are still synced; only an exception
        // ends the loop early.
        boolean ok = performHandshake();

        for (final SyncScope scope : SyncScopes.load(getDatabase(), tables)) {
            if (!syncTable(scope)) {
                ok = false;
            }
        }
        return ok;
    }

    @Override
    AuthResult authenticate(boolean onlineAllowed) {
        return new AuthResult(AuthenticationResult.Code.FAIL);
    }


    private boolean syncTable(final SyncScope scope) throws IOException, SyncException {

        final boolean result;

        // The START_GROUP payload is a single record holding the scope's UUID.
        final PacketWriter scopeIdPayload
                = new RecordBuilder()
                .addUuid(scope.getId())
                .build();

        publishProgress(new SyncGroupStartEvent(scope.getName()));
        try {

            final FetchRequest receivedCmd = sendRequestWithHandler(
                    createRequestWithPayload(SendRequest.START_GROUP, scopeIdPayload), new SyncLogger(scope));

            // An error reply means the server rejected the scope; neither local changes nor incoming
            // commands are processed then.
            if (receivedCmd.isError()) {
                result = false;
            }
            else {
                final boolean changesApplied = applyChanges(scope);

                final boolean commandsReceived = receiveCommands(scope);

                result = changesApplied && commandsReceived;
            }

        } catch (Throwable e) {
            publishProgress(new SyncGroupEndEvent(false, scope.getName()));
            throw e;
        }
        publishProgress(new SyncGroupEndEvent(result, scope.getName()));
        return result;
    }


    /**
     * One writer, created with the argument 1048576, is shared by all tables of the scope and
     * closed after the loop. Tables whose state table has no rows are skipped. A SQLiteException
     * marks the result false and moves on to the next table, while a ColumnTypeException aborts
     * the upload as a SyncColumnException naming the table.
     */
    private boolean applyChanges(@NonNull SyncScope scope) throws IOException, SyncException {
        try (final PacketWriter changesToApply = createFileWriter(1048576)) {
            boolean result = true;

            for (final UUID tableId : scope.getTableIds()) {
                final Table table = scope.getTable(tableId);

                try {
                    if (table.getStateTable().countRows(getDatabase()) > 0) {
                        if (!applyChange(tableId, scope, table, changesToApply)) {
                            result = false;
                        }
                    }
                } catch (SQLiteException e) {
                    LOG.warn("Select operation failed (" + table.getName() + ")", e);

                    result = false;
                } catch (ColumnTypeException e) {
                    throw new SyncColumnException(table.getName(), e);
                }

            }

            return result;
        }
    }

    private boolean applyChange(
            @NonNull UUID tableId,
            @NonNull SyncScope scope,
            @NonNull Table table,
            @NonNull PacketWriter changesToApply) throws IOException, SyncException {
        boolean result = true;

        // The transaction opens before the rows are read. The state rows are deleted and the
        // transaction is committed only when the server's answer is not an error; otherwise
        // endTransaction rolls back and the state rows remain for the next sync.
        getDatabase().beginTransaction();

        try (final Closeable packetTable = changesToApply.getSession()) {

            final long deleteCount;
            // Deletes are written before inserts into the same session, so the packet carries both
            // counts in that order.
            try (final RecordWriter deleteWriter = table.createDeleteWriter(getDatabase())) {
                deleteCount = deleteWriter.writeRows(changesToApply.getSession());
            }

            final long insertCount;
            try (final RecordWriter insertWriter = table.createWriter(getDatabase())) {
                insertCount = insertWriter.writeRows(changesToApply.getSession());
            }

            // The delete and insert counts go only to the logger for this request; the packet
            // itself is sent with the table id.
            final SyncLogger logger = new SyncLogger(scope, deleteCount, insertCount);

            final FetchRequest answer = sendRequestWithHandler(createRequestWithPayload(tableId, changesToApply), logger);
            if (!answer.isError()) {
                table.getStateTable().deleteRows(getDatabase());
                getDatabase().setTransactionSuccessful();
            }
            else {
                result = false;
            }
        } finally {
            getDatabase().endTransaction();
        }

        return result;
    }

    /**
     * Returns false if any packet failed to apply or the server replied with an error, but a
     * packet that fails to apply does not end the loop.
     */
    private boolean receiveCommands(SyncScope scope) throws IOException, SyncException {
        boolean result = true;
        FetchRequest receivedCmd;
        // Keeps asking for the next command until FINISHED. An error reply clears the result flag
        // and ends the loop, as does FINISHED or an exception.
        while (true) {
            receivedCmd = sendRequestWithHandler(createRequest(SendRequest.REQUEST_TABLE_DATA), new SyncLogger(scope));

            if (receivedCmd.isError()) {
                result = false;
                break;
            }
            else if (FetchRequest.END_GROUP.equals(receivedCmd.getFirst())) {
                break;
            }
            else {
                // Any other reply is taken as a table id of this scope; an id the scope does not
                // know aborts the whole sync with SyncException.
                final Table table = scope.getTable(receivedCmd.getFirst());
                if (table != null) {
                    if (applyPacket(table, receivedCmd.getPayload())) {
                        // The acknowledge is sent only after a packet is applied, and the server
                        // must answer OK. A packet that fails is not acknowledged; the loop just
                        // asks for the next command.
                        receivedCmd = sendRequestWithHandler(createRequest(SendRequest.SEND_ACKNOWLEDGE), new SyncLogger(scope));
                        if (!FetchRequest.OK.equals(receivedCmd.getFirst())) {
                            throw new SyncException(receivedCmd.getFirst(), "Abort sync. Reason: unexpected response");
                        }
                    } else {
                        result = false;
                    }
                } else {
                    throw new SyncException(receivedCmd.getFirst(), "Abort sync. Reason: unknown command");
                }
            }
        }
        return result;
    }

    private boolean applyPacket(Table table, DataPacket packet) throws IOException {
        boolean result = false;

        getDatabase().beginTransaction();
        try {
            // Triggers are dropped inside the transaction and executed again only on success; on
            // failure endTransaction rolls back the drops together with the data changes.
            Trigger[] triggers = table.createTriggers();
            for (Trigger trigger : triggers) {
                trigger.drop(getDatabase());
            }

            DataReader dataReader = packet.getHeader();
            // The header holds the delete count first, then the insert/update count, each read
            // with readInt; the reads must stay in this order.
            int deleted = dataReader.readInt();
            result = deleteRecords(packet, table, deleted);
            int updated = dataReader.readInt();
            // With an insert/update count of 0 the result is that of the delete step alone.
            // Otherwise insertOrUpdateRecords receives the delete result and, when it is false,
            // writes nothing and returns false.
            if (updated > 0) {
                result = insertOrUpdateRecords(packet, table, updated, result);
            }

            if (result) {
                for (Trigger trigger : triggers) {
                    trigger.execute(getDatabase());
                }
                getDatabase().setTransactionSuccessful();
            }

        } finally {
            getDatabase().endTransaction();
        }

        return result;
    }

    private boolean deleteRecords(
            DataPacket packet, Table table, final int recordCount) throws IOException {
        final Table.StateTable tableState = table.getStateTable();
        // The delete cursor reads recordCount records laid out by the state table's columns.
        final PacketCursor cursor = PacketCursor.createCursor(packet, recordCount, tableState.getColumns());

        try {
            // A PARTIAL packet lists the keys to delete. Each key goes both to the state table's
            // and to the scope table's prepared delete.
            if (packet.getType() == PacketMeta.PacketType.PARTIAL) {
                LOG.info("                                       {} records to delete", recordCount);

                try (final CompiledInsert scopeDelete = table.prepareDelete(getDatabase());
                     final CompiledInsert stateTableDelete = tableState.prepareDelete(getDatabase())) {

                    cursor.readRecords(values -> {
                        // Запись данных, лежащих в пакете, в таблицы.
                        stateTableDelete.bindAndExecute(values);
                        scopeDelete.bindAndExecute(values);
                    });
                }

            }
            else {
                LOG.info("                                       Perform delete all");

                // A non-PARTIAL packet resets the table instead, so any delete records it carries
                // are read with no handler rather than applied.
                if (recordCount > 0) {
                    LOG.warn("                                       Packet contains {} records to delete. These records will be ignored.", recordCount);
                    cursor.readRecords((PacketCursor.RecordHandler) null);
                }

                // Tables whose mode keeps them are emptied in place; the others keep only the rows
                // that have a state row, through deleteUnmatchedRows.
                if (table.getMode().isLocal()) {
                    table.deleteRows(getDatabase());
                    tableState.deleteRows(getDatabase());
                }
                else {
                    table.deleteUnmatchedRows(getDatabase());
                    tableState.deleteUnmatchedRows(getDatabase());
                }
            }
        } catch (SQLiteException error) {
            LOG.warn("Delete operation failed (" + table.getName() + ")", error);

            // On a SQLite failure readRecords is called with no handler before returning false,
            // and the false result keeps applyPacket from committing.
            cursor.readRecords((PacketCursor.RecordHandler) null);

            return false;
        }

        return true;
    }

    /**
     * Reads the given number of records laid out by the table's columns. deleteResult both gates
     * the writes and is the return value: if the delete step failed, the records are read with no
     * handler and nothing is written.
     */
    private boolean insertOrUpdateRecords(
            DataPacket packet, Table table, int updated, boolean deleteResult) throws IOException {
        LOG.info("                                       {} records to insert/update", updated);
        final PacketCursor cursor = PacketCursor.createColumnCursor(packet, updated, table.getColumns());

        if (deleteResult) {
            try {
                // A FULL packet first deletes the rows that have no state row. Only PARTIAL packets
                // are upserts; FULL packets insert or ignore.
                if (packet.getType() == PacketMeta.PacketType.FULL) {
                    table.deleteUnmatchedRows(getDatabase());
                }

                try (final CompiledInsert insert = table.compileUpsert(packet.getType() == PacketMeta.PacketType.PARTIAL, getDatabase())) {

                    cursor.readRecords(insert::bindAndExecute);
                }

                // After a full load the state rows whose key has no row in the table are deleted.
                if (packet.getType() == PacketMeta.PacketType.FULL) {
                    table.getStateTable().deleteUnmatchedRows(getDatabase());
                }
            } catch (SQLiteException error) {
                // A failing insert marks the packet failed; rows already written are rolled back
                // when applyPacket ends the transaction without committing.
                LOG.warn("Insert operation failed (" + table.getName() + ")", error);

                cursor.readRecords((PacketCursor.RecordHandler) null);

                deleteResult = false;
            }
        }
        else {
            cursor.readRecords((PacketCursor.RecordHandler) null);
        }

        return deleteResult;
    }


}
