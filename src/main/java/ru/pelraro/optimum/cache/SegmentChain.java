/*
 * Describes a linked run of mapped segments by its total byte length and both end segments.
 */
package ru.pelraro.optimum.cache;

class SegmentChain {
    private final int length;
    private final MappedSegment first;
    private final MappedSegment last;

    public SegmentChain(int length, MappedSegment first, MappedSegment last) {
        this.length = length;
        this.first = first;
        this.last = last;
    }

    /**
     * Links this chain's last segment to the other chain's first, which changes that segment.
     * Returns a new chain with the summed length, while this object keeps its old length.
     */
    SegmentChain append(SegmentChain other) {
        int length = this.length + other.getLength();
        last.setNext(other.first);
        return new SegmentChain(length, this.first, other.last);
    }

    MappedSegment getFirst() {
        return first;
    }

    int getLength() {
        return length;
    }
}
