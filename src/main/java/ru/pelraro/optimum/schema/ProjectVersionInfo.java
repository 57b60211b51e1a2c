/*
 * Holds the project version read from PLAT_Project_Versions together with a suffix; instances come
 * only from load, which always sets the suffix to an empty string.
 */
package ru.pelraro.optimum.schema;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import ru.pelraro.optimum.sync.Version;

/**
 * Информация о версии проекта из таблицы PLAT_Project_Versions
 */
public class ProjectVersionInfo {

    private final Version version;
    private final String suffix;

    private ProjectVersionInfo(Version version, String suffix) {
        this.version = version;
        this.suffix = suffix;
    }

    @NonNull
    public static ProjectVersionInfo load(SQLiteDatabase db) {
        // With no version row this is Version.ZERO; with several rows the last row read wins.
        return new ProjectVersionInfo(SchemaReader.loadProjectVersion(db), "");
    }

    @NonNull
    public Version getVersion() {
        return version;
    }

    @NonNull
    public String getSuffix() {
        return suffix;
    }
}
