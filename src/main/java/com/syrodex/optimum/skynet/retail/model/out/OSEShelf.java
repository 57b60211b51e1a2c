/*
 * Holds one shelf's index and its start and end coordinates, built either from a binary report
 * buffer or from an Android Parcel. The Parcel path writes and reads the index followed by the
 * four floats in one fixed order. Equality and hashing cover all five values.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

public class OSEShelf implements Parcelable {

    public static final Creator<OSEShelf> CREATOR = new Creator<OSEShelf>() {
        @Override
        public OSEShelf createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads line up with the writes in
            // writeToParcel.
            return new OSEShelf(in.readInt(), in.readFloat(), in.readFloat(), in.readFloat() , in.readFloat());
        }

        @Override
        public OSEShelf[] newArray(int size) {
            return new OSEShelf[size];
        }
    };

    private final int shelfIndex;
    private final float xStart;
    private final float yStart;
    private final float xEnd;
    private final float yEnd;

    /**
     * Reads four floats from the buffer's current position in the buffer's byte order, advancing
     * it 16 bytes; the index comes from the caller, not the buffer.
     */
    OSEShelf(ByteBuffer bytes, int shelfIndex) {
        this.shelfIndex = shelfIndex;
        this.xStart = bytes.getFloat();
        this.yStart = bytes.getFloat();
        this.xEnd = bytes.getFloat();
        this.yEnd = bytes.getFloat();
    }

    private OSEShelf(int shelfIndex, float xStart, float yStart, float xEnd, float yEnd) {
        this.shelfIndex = shelfIndex;
        this.xStart = xStart;
        this.yStart = yStart;
        this.xEnd = xEnd;
        this.yEnd = yEnd;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            OSEShelf other = (OSEShelf)obj;
            // Coordinates are compared with !=, so a NaN coordinate makes a shelf unequal to any
            // separate shelf with the same values.
            if (this.xStart != other.xStart) {
                return false;
            } else if (this.yStart != other.yStart) {
                return false;
            } else if (this.xEnd != other.xEnd) {
                return false;
            } else if (this.yEnd != other.yEnd) {
                return false;
            } else {
                return this.shelfIndex == other.shelfIndex;
            }
        }
    }

    public int getShelfIndex() {
        return this.shelfIndex;
    }

    public float getXEnd() {
        return this.xEnd;
    }

    public float getXStart() {
        return this.xStart;
    }

    public float getYEnd() {
        return this.yEnd;
    }

    public float getYStart() {
        return this.yStart;
    }

    public int hashCode() {
        // The five values are summed as ints, which may wrap, before widening. A negative sum
        // sign-extends, so hash >>> 32 is all ones in the low half and the xor flips those bits; a
        // sum of 5 gives 0x20570 ^ 5.
        long hash = (long)(Float.floatToIntBits(this.xStart) + Float.floatToIntBits(this.yStart) + Float.floatToIntBits(this.xEnd) + Float.floatToIntBits(this.yEnd) + this.shelfIndex);
        return (int)(0x20570L ^ hash >>> 32 ^ hash);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read back in CREATOR: index first, then coordinates
        dest.writeInt(this.shelfIndex);
        dest.writeFloat(this.xStart);
        dest.writeFloat(this.yStart);
        dest.writeFloat(this.xEnd);
        dest.writeFloat(this.yEnd);
    }
}
