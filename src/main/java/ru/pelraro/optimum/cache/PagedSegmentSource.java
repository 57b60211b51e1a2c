/*
 * Chooses between one mapped segment of the exact length and a linked run of fixed-size pages,
 * builds the chain from head to tail, and reports its total capacity.
 */
package ru.pelraro.optimum.cache;

import java.io.File;
import java.io.IOException;

/**
 * Allocates storage as a chain of pages of fixed size; requests of at least {@code limit} bytes get a single segment.
 */
class PagedSegmentSource extends AbstractSegmentSource {

    private final int pageSize;
    private final int limit;

    PagedSegmentSource(File directory, int pageSize, int limit) {
        super(directory);
        this.pageSize = pageSize;
        this.limit = limit;
    }

    @Override
    public SegmentChain allocate(int length) throws IOException {
        if (length >= limit) {
            MappedSegment segment = newSegment(length);
            return new SegmentChain(length, segment, segment);
        }
        // Rounds up to whole pages. For example, with pageSize 4096, a length of 10000 is 2 full
        // pages plus a remainder, so 3 pages with a capacity of 12288.
        int pages = length / pageSize;
        if (length % pageSize != 0) ++pages;
        // For a length of 0 below the limit, no page is made and both ends stay null.
        MappedSegment head = null, tail = null;
        for (int i = 0; i < pages; ++i) {
            if (head == null) {
                head = newSegment(pageSize);
                tail = head;
            } else {
                tail = tail.setNext(newSegment(pageSize));
            }
        }
        return new SegmentChain(pages * pageSize, head, tail);
    }

}
