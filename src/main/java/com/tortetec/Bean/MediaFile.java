package com.tortetec.Bean;

/**
 * A camera file picked for download: its name, its url on the camera, its size in bytes as the
 * camera lists it, and the local path it is saved to. Two entries are the same file when their
 * urls match.
 */
public class MediaFile {

    private final String name;
    private final String url;
    private final String size;
    private final String filePath;

    public MediaFile(String name, String url, String size, String filePath) {
        this.name = name;
        this.url = url;
        this.size = size;
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only the url decides equality, so one camera file with another name or target path is
        // still a duplicate. A null url throws here.
        return url.equals(((MediaFile) o).url);
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals: both use the url alone.
        return url.hashCode();
    }

    @Override
    public String toString() {
        return "MediaFile{name=" + name + ", url=" + url + ", size=" + size + ", filePath=" + filePath + '}';
    }
}
