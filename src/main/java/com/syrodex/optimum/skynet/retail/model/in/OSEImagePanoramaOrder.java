/*
 * Holds two public, immutable join indices, a left and a right, set once at construction.
 */
package com.syrodex.optimum.skynet.retail.model.in;

public class OSEImagePanoramaOrder {
    public final int leftJoinIndex;
    public final int rightJoinIndex;

    public OSEImagePanoramaOrder(int leftJoinIndex, int rightJoinIndex) {
        this.leftJoinIndex = leftJoinIndex;
        this.rightJoinIndex = rightJoinIndex;
    }
}
