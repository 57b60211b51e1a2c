/*
 * Iterable, countable set of documents that can also be walked in reverse.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.util.Iterator;

public interface IDocumentsCollection extends Iterable<Document>
{
    Iterator<Document> reverseIterator();

    int size();
}
