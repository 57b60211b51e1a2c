/*
 * Accumulates totals for one recognition result. The face count, face width, shelf face width and
 * stack count only ever grow through their add methods. Distinct shelf numbers are kept in the
 * order they were first added. The shelf set is bounded by a shelf count the caller passes in.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RecognitionMetrics {

    private int faceCount;
    private float faceWidth;
    private float faceWidthOfShelves;
    private int stacksCount;
    private final Set<Integer> shelfNumbers = new LinkedHashSet<>();

    public int getFaceCount() {
        return faceCount;
    }

    public void addFaceCount(int faceCount) {
        this.faceCount += faceCount;
    }

    public float getFaceWidth() {
        return faceWidth;
    }

    public void addFaceWidth(float faceWidth) {
        this.faceWidth += faceWidth;
    }

    public float getFaceWidthOfShelves() {
        return faceWidthOfShelves;
    }

    public void addFaceWidthOfShelves(float faceWidthOfShelves) {
        this.faceWidthOfShelves += faceWidthOfShelves;
    }

    public int getStacksCount() {
        return stacksCount;
    }

    public void addStacksCount(int stacksCount) {
        this.stacksCount += stacksCount;
    }

    /**
     * Returns a new list, so changes to it do not touch the set; the order is the order of first
     * insertion.
     */
    public List<Integer> getShelfNumbers() {
        return new ArrayList<>(shelfNumbers);
    }

    public boolean canAddShelfNumber(int numberOfShelves) {
        return shelfNumbers.size() < numberOfShelves;
    }

    /**
     * The number is stored before the limit is checked, and a duplicate does not grow the set.
     * With numberOfShelves 2: adding 7 gives size 1 and true, adding 9 gives size 2 and false, and
     * adding 7 again leaves the size at 2 and returns false.
     */
    public boolean addShelfNumber(int shelfNumber, int numberOfShelves) {
        shelfNumbers.add(shelfNumber);
        return canAddShelfNumber(numberOfShelves);
    }
}
