/*
 * List helpers that accept nulls: id and name lookups for IValue lists built on the linear search
 * in indexOf, predicate search and removal, appending without duplicates, joining, and
 * case-insensitive search in a string array. A null list gives an empty array, -1, false, null or
 * "" instead of throwing. Only removeIf and addUnique change a list.
 */
package ru.pelraro.android.optimum.common.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.token.IValue;

public class CollectionUtil {
    @NonNull
    public static <E extends IValue> Integer[] toIntegerArray(List<E> list) {
        if (list == null) {
            return new Integer[] {};
        }

        Integer[] res = new Integer[list.size()];
        int i = 0;
        for (IValue e : list) {
            res[i++] = e.id();
        }
        return res;
    }

    @NonNull
    public static <E extends IValue> String[] toStringArray(List<E> list) {
        if (list == null) {
            return new String[] {};
        }
        String[] res = new String[list.size()];
        int i = 0;
        for (IValue e : list) {
            res[i++] = e.name();
        }
        return res;
    }

    /**
     * Returns the index of the first element with that id. If ids repeat, find and getName never
     * reach the later ones.
     */
    public static <E extends IValue> int indexOf(List<E> list, int id) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id() == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static <E extends IValue> boolean isExists(List<E> list, int id) {
        return indexOf(list, id) != -1;
    }

    @Nullable
    public static <E extends IValue> E find(List<E> list, int id) {
        int index = indexOf(list, id);
        return (index != -1) ? list.get(index) : null;
    }

    @NonNull
    public static <E extends IValue> String getName(List<E> list, int id) {
        IValue obj = find(list, id);
        return (obj == null) ? "" : obj.name();
    }

    /**
     * Returns null when nothing matches, and also when the matching element is itself null.
     */
    @Nullable
    public static <E> E find(List<E> list, IPredicate<E> condition) {
        if (list != null && condition != null) {
            for (E item : list) {
                if (condition.match(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static <E> void addUnique(List<E> source, List<E> dest) {
        // This comparator only tests equals, returning 0 for equal and 1 otherwise, so it works as
        // a match test rather than an ordering.
        addUnique(source, dest, new Comparator<E>() {
            @Override
            public int compare(E o1, E o2) {
                return o1.equals(o2) ? 0 : 1;
            }
        });
    }

    /**
     * dest grows while source is scanned, so repeats within source are added once. For example,
     * source [a, a, b] into dest [b] leaves dest [b, a].
     */
    public static <E> void addUnique(List<E> source, List<E> dest, Comparator<E> comparator) {
        if (source != null && dest != null) {
            for (E s : source) {
                boolean found = false;
                for (E d : dest) {
                    if (comparator.compare(s, d) == 0) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    dest.add(s);
                }
            }
        }
    }

    /**
     * A delimiter goes before an item only after some text has been built. Items are appended
     * through String.valueOf, so null prints as "null". For example, [1, 2, 3] with ", " gives "1,
     * 2, 3".
     */
    public static <E> String join(List<E> list, String delimiter) {
        if (list == null) {
            return null;
        }

        StringBuilder log = new StringBuilder();
        for (E item : list) {
            if (log.length() > 0 && delimiter != null) {
                log.append(delimiter);
            }
            log.append(item);
        }
        return log.toString();
    }

    /**
     * Scanning stops at the first null element. Its index is returned if item is null, otherwise
     * -1, and later elements are not checked.
     */
    public static int findIgnoreCase(String[] array, String item) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == null) {
                return item == null ? i : -1;
            } else if (array[i].equalsIgnoreCase(item)) {
                return i;
            }
        }
        return -1;
    }

    public static <E> void removeIf(List<E> list, IPredicate<E> condition) {
        if (list != null && condition != null) {
            // Removal goes through the iterator, so the list must support Iterator.remove.
            for (Iterator<E> iter = list.iterator(); iter.hasNext();) {
                E item = iter.next();
                if (condition.match(item)) {
                    iter.remove();
                }
            }
        }
    }
}
