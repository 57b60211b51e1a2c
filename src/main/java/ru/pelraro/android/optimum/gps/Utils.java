/*
 * Saves and restores the filtration's list of CoreCoordinate objects with Java serialization in a
 * single file in the app's internal storage. createFiltrationHelper binds a Context into an
 * IFiltrationHelper whose two methods call the save and load routines. Errors are logged and never
 * thrown, so callers carry on with whatever list they hold.
 */
package ru.pelraro.android.optimum.gps;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.core.filters.IFiltrationHelper;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;

class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Name of the single file in the app's internal storage; each save replaces its contents.
     */
    private static final String COORDINATES_CACHE_FILE = "coordinates_cache_file";

    /**
     * The returned helper keeps the context and uses it for every save and load.
     */
    public static IFiltrationHelper createFiltrationHelper(final Context context) {
        return new IFiltrationHelper() {
            @Override
            public void saveCoordinatesCache(final LinkedList<CoreCoordinate> list) {
                saveCoordinatesCacheToFile(context, list);
            }

            @Override
            public void loadCoordinatesCache(final LinkedList<CoreCoordinate> list) {
                loadCoordinatesCacheFromFile(context, list);
            }
        };
    }

    /**
     * The whole list is written as one object; opening with mode 0 (MODE_PRIVATE) overwrites the
     * previous file.
     */
    public static void saveCoordinatesCacheToFile(final Context context,
                                                  final LinkedList<CoreCoordinate> list) {
        ObjectOutputStream oos = null;
        try {
            final FileOutputStream fos = context.openFileOutput(COORDINATES_CACHE_FILE, 0);

            oos = new ObjectOutputStream(fos);
            oos.writeObject(list);
            // Asks the system to commit the file to storage before the stream is closed.
            fos.getFD().sync();

        } catch (IOException ex) {
            LoggerGPS.warn(TAG, "Can't save cache to file: ", ex);

        } catch (Exception ex) {
            LoggerGPS.error(TAG, "Can't save cache to file: ", ex);

        } finally {
            // Closing the object stream also closes the file stream it wraps; a failed close is
            // ignored.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * The list is cleared first, so after any failure it is left empty rather than partly filled.
     */
    public static void loadCoordinatesCacheFromFile(final Context context,
                                                    final LinkedList<CoreCoordinate> list) {
        list.clear();

        ObjectInputStream ois = null;
        try {
            final FileInputStream fis = context.openFileInput(COORDINATES_CACHE_FILE);

            ois = new ObjectInputStream(fis);
            // The unchecked cast assumes the file holds the LinkedList written by
            // saveCoordinatesCacheToFile.
            final LinkedList<CoreCoordinate> oldList = (LinkedList<CoreCoordinate>) ois.readObject();

            if (oldList != null) {
                list.addAll(oldList);
            }

            LoggerGPS.debug(TAG, "Restored coordinates size: %d", list.size());

        } catch (FileNotFoundException ex) {
            // A missing file, as before the first save, is logged and leaves the list empty.
            LoggerGPS.info(TAG, "Can't restore cache from file: file %s doesn't exist",
                    COORDINATES_CACHE_FILE);
            // file doesn't exist, do nothing

        } catch (IOException ex) {
            LoggerGPS.warn(TAG, "Can't restore cache from file: ", ex);

        } catch (ClassNotFoundException ex) {
            LoggerGPS.warn(TAG, "Can't find class in file: ", ex);

        } catch (Exception ex) {
            LoggerGPS.error(TAG, "Can't restore cache from file: ", ex);

        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
