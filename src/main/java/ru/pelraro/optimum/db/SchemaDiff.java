/*
 * Iterates over a set of UUID keys and presents each one as a SchemaChange that looks up the old
 * and new table by that key on demand. The three factories pick the key set: ofDropped and
 * ofCreated use keys present in only one map and pass an empty map for the other side, so that
 * side reads as null. ofChanged uses keys present in both maps and drops pairs whose tables are
 * equal. Keys sit in a HashSet, so tables come in no fixed order.
 */
package ru.pelraro.optimum.db;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;

import ru.pelraro.optimum.schema.Table;
import ru.pelraro.optimum.sync.Matcher;

class SchemaDiff implements Iterable<SchemaChange> {
    private final Collection<UUID> keys;
    private final Map<UUID,Table> oldSchemas;
    private final Map<UUID,Table> newSchemas;
    private final Matcher<SchemaChange> filter;

    private SchemaDiff(
            @NonNull Collection<UUID> keys,
            @NonNull Map<UUID,Table> oldSchemas,
            @NonNull Map<UUID,Table> newSchemas,
            Matcher<SchemaChange> filter) {
        this.keys = keys;
        this.oldSchemas = oldSchemas;
        this.newSchemas = newSchemas;
        this.filter = filter;
    }

    @Override
    @NonNull
    public Iterator<SchemaChange> iterator() {
        PairIterator raw = new PairIterator();
        // Without a filter, every key in the set produces a change.
        if (null == filter) {
            return raw;
        }
        return new FilteringIterator<>(raw, filter);
    }

    private class PairIterator implements Iterator<SchemaChange> {
        private final Iterator<UUID> keyIterator;
        /**
         * One Pair is reused for every step, so a returned change is only valid until the next
         * call to next(); read its tables at once.
         */
        private final Pair pair;

        public PairIterator() {
            keyIterator = keys.iterator();
            pair = new Pair();
        }

        @Override
        public boolean hasNext() {
            return keyIterator.hasNext();
        }

        public SchemaChange nextPair() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            pair.key = keyIterator.next();
            return pair;
        }

        @Override
        public SchemaChange next() {
            return nextPair();
        }
    }

    private class Pair implements SchemaChange {
        UUID key;

        @Override
        public Table getOldSchema() {
            return oldSchemas.get(key);
        }

        @Override
        public Table getNewSchema() {
            return newSchemas.get(key);
        }
    }

    static SchemaDiff ofDropped(
            @NonNull Map<UUID,Table> oldSchemas,
            @NonNull Map<UUID,Table> newSchemas) {
        return new SchemaDiff(
                keysMissingFrom(oldSchemas, newSchemas),
                oldSchemas,
                Collections.emptyMap(),
                null);
    }

    static SchemaDiff ofCreated(
            @NonNull Map<UUID,Table> oldSchemas,
            @NonNull Map<UUID,Table> newSchemas) {
        return new SchemaDiff(
                keysMissingFrom(newSchemas, oldSchemas),
                Collections.emptyMap(),
                newSchemas,
                null);
    }

    static SchemaDiff ofChanged(
            @NonNull Map<UUID,Table> oldSchemas,
            @NonNull Map<UUID,Table> newSchemas) {
        // keySet() is copied, because retainAll on it directly would remove entries from
        // oldSchemas.
        Collection<UUID> keys = new HashSet<>(oldSchemas.keySet());
        keys.retainAll(newSchemas.keySet());
        return new SchemaDiff(
                keys,
                oldSchemas,
                newSchemas,
                new Matcher<SchemaChange>() {
                    @Override
                    public boolean matches(SchemaChange subject) {
                        // Keys are in both maps, so both sides are looked up; equal tables are
                        // skipped and need no rebuild.
                        return !subject.getOldSchema().equals(subject.getNewSchema());
                    }
                });
    }

    /**
     * Keys of a that b lacks, e.g. a={A,B}, b={B,C} gives {A}; copied so neither map is changed.
     */
    static Set<UUID> keysMissingFrom(Map<UUID,?> a, Map<UUID,?> b) {
        Set<UUID> result = new HashSet<>(a.keySet());
        result.removeAll(b.keySet());
        return result;
    }
}
