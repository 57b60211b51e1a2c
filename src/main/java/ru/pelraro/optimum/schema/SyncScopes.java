/*
 * Loads the requested sync groups and iterates them in the caller's name order. load queries each
 * distinct name once, but the iterator walks the original list. A repeated name therefore yields
 * its group again, and a name with no loaded group yields null. The static helpers pass straight
 * to SchemaReader and may return null.
 */
package ru.pelraro.optimum.schema;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SyncScopes implements Iterable<SyncScope> {

    @Nullable
    public static SyncScope getPlatformScope(@NonNull SQLiteDatabase db) {
        return SchemaReader.loadPlatformScope(db);
    }

    @Nullable
    public static Collection<String> getSyncGroupNames(@NonNull SQLiteDatabase db) {
        return SchemaReader.loadSyncGroupNames(db);
    }

    public static Iterable<SyncScope> load(@NonNull SQLiteDatabase db,
                                           @NonNull List<String> groupNames) {
        Map<String, SyncGroup> groupsMap = SchemaReader.loadSyncGroups(
                db, new HashSet<>(groupNames).toArray(new String[0]));
        return new SyncScopes(groupNames, groupsMap);
    }

    private final List<String> names;
    private final Map<String, SyncGroup> groups;

    private SyncScopes(List<String> names, Map<String, SyncGroup> groups) {
        this.names = names;
        this.groups = groups;
    }

    @Override
    public Iterator<SyncScope> iterator() {
        return new ScopeIterator();
    }

    @Override
    public String toString() {
        return names.toString();
    }

    private class ScopeIterator implements Iterator<SyncScope> {

        final Iterator<String> nameIterator = SyncScopes.this.names.iterator();

        @Override
        public boolean hasNext() {
            return nameIterator.hasNext();
        }

        @Override
        public SyncScope next() {
            // null when the name matched no group or none of its tables had field rows.
            return groups.get(nameIterator.next());
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
