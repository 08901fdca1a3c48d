package com.talrator.mysdk.core.features.update;

/**
 * A newer version of the game that the server announced: its number, where to get it, its
 * picture and its size.
 */
public class UpdateData {
    private final int versionNumber;
    private final String url;
    private final String image;
    private final String size;

    public UpdateData(int versionNumber, String url, String image, String size) {
        this.versionNumber = versionNumber;
        this.url = url;
        this.image = image;
        this.size = size;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }
}
