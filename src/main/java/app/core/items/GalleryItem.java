package app.core.items;

import java.io.File;

/**
 * One gallery image: a picked file not yet sent, or the URL of an uploaded one.
 */
public class GalleryItem {
    private File file;
    private String url;

    public GalleryItem(File file) {
        this.file = file;
    }

    public GalleryItem(String url) {
        this.url = url;
    }

    public File getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }
}
