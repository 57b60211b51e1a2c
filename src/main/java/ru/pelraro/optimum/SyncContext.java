/*
 * Bundles the database, server connection, client info and cache directory that a synchronization
 * task reads through the DatabaseContext interface. Each field is set once in the constructor and
 * only handed back by the getters.
 */
package ru.pelraro.optimum;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import ru.pelraro.optimum.sync.ClientInfo;
import ru.pelraro.optimum.sync.DatabaseContext;
import ru.pelraro.optimum.connection.Connection;

/**
 * Holds a stateless data required for a synchronization session.
 */
class SyncContext implements DatabaseContext {
    private final SQLiteDatabase database;
    private final Connection connection;
    private final ClientInfo deviceInfo;
    /**
     * Returned as the cache directory, where SyncTask creates the file-backed packet writers for
     * request payloads.
     */
    private final File file;

    SyncContext(SQLiteDatabase database, Connection connection, ClientInfo deviceInfo, File file) {
        this.database = database;
        this.connection = connection;
        this.deviceInfo = deviceInfo;
        this.file = file;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public File getCacheDirectory() {
        return file;
    }

    @Override
    public ClientInfo getClientInfo() {
        return deviceInfo;
    }

    /**
     * SyncTask takes its streams, target and close from this connection.
     */
    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public String getDatabaseName() {
        return "";
    }
}
