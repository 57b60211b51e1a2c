// Stand-in for the Huawei scan kit (com.huawei.hms), which no registry serves: only the members the
// project calls, written for this project. Options of a scan: the barcode formats to look for.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    /** Formats to scan; 0 means every format. */
    public final int scanType;

    private HmsScanAnalyzerOptions(int scanType) {
        this.scanType = scanType;
    }

    public static class Creator {
        private int _scanType = 0;

        public Creator setHmsScanTypes(int type) {
            _scanType = type;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(_scanType);
        }
    }
}
