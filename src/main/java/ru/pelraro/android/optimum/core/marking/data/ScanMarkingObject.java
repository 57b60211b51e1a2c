/*
 * Holds one row of the marking scan screen: a product within a specific document, with its name,
 * extra info text, the number of marking codes already scanned and the number required. Values are
 * fixed at construction, so a new scan count means building a new row.
 */
package ru.pelraro.android.optimum.core.marking.data;

public class ScanMarkingObject {

    private int productId;
    private int docId;
    private String productName;
    private String productInfo;
    private int markingScanned;
    private int needToScan;

    public ScanMarkingObject(int productId, int docId, String productName, String productInfo, int markingScanned, int needToScan) {
        this.productId = productId;
        this.docId = docId;
        this.productName = productName;
        this.productInfo = productInfo;
        this.markingScanned = markingScanned;
        this.needToScan = needToScan;
    }

    public int getDocId() {
        return docId;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public int getMarkingScanned() {
        return markingScanned;
    }

    public int getNeedToScan() {
        return needToScan;
    }

    /**
     * Complete only on an exact match: 3 of 3 is complete, while 2 of 3 or 4 of 3 is not.
     */
    public boolean isComplete() {
        return needToScan == markingScanned;
    }
}
