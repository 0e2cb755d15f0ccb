/*
 * Holds one news item and its gallery, built from a server JSON object or left empty. Keys missing
 * from the JSON become empty strings through optString, except three: the type falls back to
 * "image", the thumbnail to null, and a missing "gallery" array leaves the gallery empty.
 */
package news.core.item;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.core.items.GalleryItem;

/**
 * One news item as the server gives it. Category ids are stored as the edit screen builds them:
 * the first chosen id, then every chosen id.
 */
public class UploadedNewsItem {
    /**
     * These defaults apply to the no-argument constructor; the JSON constructor overwrites all
     * seven.
     */
    private String id = "", title = "", description = "", date = "", type = "image", videoUrl = "", categoryIds = "";
    private String thumbnailUrl;
    private final ArrayList<GalleryItem> galleryItems = new ArrayList<>();

    /**
     * A new, empty item, with no thumbnail URL.
     */
    public UploadedNewsItem() {
    }

    public UploadedNewsItem(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        description = json.optString("description");
        date = json.optString("date");
        type = json.optString("type", "image");
        videoUrl = json.optString("video_url");
        categoryIds = json.optString("cat_id");
        // Unlike the other strings, a missing thumbnail stays null, so getThumbnailUrl can return
        // null from either constructor.
        thumbnailUrl = json.optString("thumbnail", null);
        JSONArray gallery = json.optJSONArray("gallery");
        for (int i = 0; gallery != null && i < gallery.length(); i++) {
            // Each gallery entry is read with optString and wrapped in its own GalleryItem, in
            // array order.
            galleryItems.add(new GalleryItem(gallery.optString(i)));
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Returns the field itself, so a caller's changes to the list change this item.
     */
    public ArrayList<GalleryItem> getGalleryItems() {
        return galleryItems;
    }

    public String getCategoryIds() {
        return categoryIds;
    }
}
