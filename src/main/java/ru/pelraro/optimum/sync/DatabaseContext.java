/*
 * Bundles what the sync code needs: the SQLite database and its name, a cache directory, client
 * info and a connection.
 */
package ru.pelraro.optimum.sync;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import ru.pelraro.optimum.connection.Connection;

public interface DatabaseContext {
    SQLiteDatabase getDatabase();
    String getDatabaseName();
    File getCacheDirectory();
    ClientInfo getClientInfo();
    Connection getConnection();
}
