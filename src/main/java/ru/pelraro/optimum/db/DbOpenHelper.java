/*
 * SQLiteOpenHelper whose database version is read from the schema XML asset, so the asset's
 * version decides when onCreate or onUpgrade runs. A new database is built by parsing the asset
 * into tables. An existing one is either wiped and rebuilt, or migrated, depending on whether it
 * holds the PLAT_Project_Versions table. Asset and SQLite failures surface as RuntimeException.
 */
package ru.pelraro.optimum.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.pelraro.optimum.sync.Version;
import ru.pelraro.optimum.schema.Column;
import ru.pelraro.optimum.schema.InsertProvider;
import ru.pelraro.optimum.schema.SchemaReader;
import ru.pelraro.optimum.schema.SchemeException;
import ru.pelraro.optimum.schema.SchemeParser;
import ru.pelraro.optimum.schema.Table;

/**
 * Класс для управления версиями БД SQLite.
 * <p>
 * Реализация создаёт и поддерживает схему БД в состоянии синхронизированном со схемой описанной в XML файле.
 * </p>
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Context context;

    private final String assetName;

    public DbOpenHelper(
            @NonNull Context context,
            @NonNull String assetName,
            @NonNull String name,
            @Nullable SQLiteDatabase.CursorFactory factory,
            @Nullable DatabaseErrorHandler errorHandler) {
        // readAssetModel must be static because no instance field can be used before super. It
        // opens and parses the asset here only to get the version number; the asset is opened
        // again later for the schema itself.
        super(context, name, factory, readAssetModel(context, assetName).toInt(), errorHandler);

        this.context = context;
        this.assetName = assetName;
    }

    public DbOpenHelper(
            @NonNull Context context,
            @NonNull String assetName,
            @NonNull String name,
            @Nullable SQLiteDatabase.CursorFactory factory) {
        this(context, assetName, name, factory, null);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so rethrowing as RuntimeException
        // rolls the partial schema back.
        try {
            log.info("Create a scheme from scratch");
            createScheme(database);
            log.info("Done");
        } catch (SQLiteException e) {
            throw new RuntimeException("Unable to create database scheme:", e);
        } catch (SchemeException e) {
            throwAssetParseError(e, assetName);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            Version newVer = Version.fromInt(newVersion);

            // A database without the project versions table is treated as obsolete: all tables are
            // dropped and the schema is built anew, so its data is lost. Otherwise the tables are
            // migrated in place.
            if (!isFreshDatabase(database)) {
                log.info("Upgrade a scheme from v{} to v{}", Version.fromInt(oldVersion), newVer);
                upgradeScheme(database);
                log.info("Done");
            } else {
                log.info("Drop an obsolete scheme...");
                dropAllTables(database);
                log.info("Done");

                log.info("Create a scheme v{} from scratch", newVer);
                createScheme(database);
                log.info("Done");
            }
        } catch (SQLiteException e) {
            throw new RuntimeException("Unable to upgrade database scheme:", e);
        } catch (SchemeException e) {
            throwAssetParseError(e, assetName);
        }
    }

    /**
     * Создание всех таблиц (c данными из XML файла).
     */
    private void createScheme(SQLiteDatabase database) throws SchemeException {
        // The parser drives DatabaseTableVisitor, which creates the tables.
        // SchemaReader.createTables runs on the same database only after every asset table exists.
        applyXmlAsset(new DatabaseTableVisitor(database));
        SchemaReader.createTables(database);
    }

    /**
     * Обновление версии схемы при помощи правил в XML файле.
     * <p>
     * Проводит поиск изменений таблиц, затем действия накатываются миграционным классом.
     * </p>
     */
    private void upgradeScheme(SQLiteDatabase database) throws SchemeException {
        // Keys are compared by reference, not equals. Both loads fill this one map, and
        // MigrationRunner receives it together with both snapshots.
        IdentityHashMap<Column, UUID> dbColumnMap = new IdentityHashMap<>();
        // This snapshot must be taken before the asset is applied, because the second load reads
        // the database after SchemaVisitorImpl has run against it.
        Map<UUID, Table> dbSchema = SchemaReader.loadTablesByUuid(database, dbColumnMap);

        applyXmlAsset(new SchemaVisitorImpl(database));
        Map<UUID, Table> xmlSchema = SchemaReader.loadTablesByUuid(database, dbColumnMap);

        new MigrationRunner(dbColumnMap, dbSchema, xmlSchema).migrate(database);
    }

    /**
     * Открытие XML файла и разбор присланным парсеру.
     */
    private void applyXmlAsset(@NonNull InsertProvider parser) throws SchemeException {
        try (InputStream in = context.getAssets().open(assetName)) {
            SchemeParser.createParser(in).parseScheme(parser);
        } catch (IOException e) {
            throwAssetOpenError(e, assetName);
        }
    }

    /**
     * Both helpers always throw, wrapping the cause with the asset name so the failing file shows
     * in the message.
     */
    private static void throwAssetOpenError(IOException e, String asset) {
        throw new RuntimeException(String.format("Cannot open the XML file asset '%1$s'", asset), e);
    }

    private static void throwAssetParseError(SchemeException e, String asset) {
        throw new RuntimeException(String.format("Cannot parse the XML file asset '%1$s'", asset), e);
    }

    private static Version readAssetModel(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return SchemeParser.readVersion(in);
        } catch (IOException e) {
            throwAssetOpenError(e, assetName);
        } catch (SchemeException e) {
            throwAssetParseError(e, assetName);
        }

        return Version.ZERO;
    }

    /**
     * Удаление всех таблиц из БД.
     */
    private static void dropAllTables(SQLiteDatabase database) {
        // Every table listed in sqlite_master is dropped while the cursor is still open. Double
        // quotes let names with spaces or keywords through.
        try (Cursor cursor = database.rawQuery("SELECT tbl_name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
            if (cursor.moveToFirst()) {
                do {
                    database.execSQL(String.format("DROP TABLE \"%1$s\"", cursor.getString(0)));
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Проверка отсутствия таблицы версий проекта.
     */
    private static boolean isFreshDatabase(SQLiteDatabase database) {
        // Counts sqlite_master rows for a table named PLAT_Project_Versions; zero means the
        // database counts as fresh.
        return DatabaseUtils.queryNumEntries(
                database,
                "sqlite_master",
                "type = ? AND tbl_name = ?",
                new String[]{"table", "PLAT_Project_Versions"}) == 0L;
    }
}
