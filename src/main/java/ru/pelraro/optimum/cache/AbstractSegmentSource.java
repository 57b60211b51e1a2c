/*
 * Base for segment sources. newSegment maps a new file of the requested length into the given
 * directory, naming it with a random UUID and a .seg suffix.
 */
package ru.pelraro.optimum.cache;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

abstract class AbstractSegmentSource implements SegmentSource {
    private final File directory;

    AbstractSegmentSource(File directory) {
        this.directory = directory;
    }

    final MappedSegment newSegment(int length) throws IOException {
        File file = new File(directory, UUID.randomUUID().toString() + ".seg");
        return new MappedSegment(file, length);
    }

}
