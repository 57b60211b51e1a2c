/*
 * Hands out a chain of mapped segments for a requested byte length.
 */
package ru.pelraro.optimum.cache;

import java.io.IOException;

interface SegmentSource {
    SegmentChain allocate(int length) throws IOException;
}
