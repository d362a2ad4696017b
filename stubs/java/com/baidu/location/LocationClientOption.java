/* Stand-in for Baidu location's LocationClientOption (com.baidu.location). */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored: coordinates stay as Android gives them, whereas Baidu converts them to the
     * requested type.
     */
    public void setCoorType(String type) {
    }

    /** Milliseconds between reports; below 1000 means a single report. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setOpenGps(boolean open) {
    }
}
