/*
 * Shows one image per GalleryItem. Picasso loads the item's local file, or its URL when it has no
 * file. The list passed in is held by reference, so the caller's later changes show after the
 * adapter is notified.
 */
package app.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.tanzanews.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import app.core.items.GalleryItem;

/**
 * The gallery images of one news item: uploaded ones by URL, picked ones from their files.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {
    private final Context context;
    private final ArrayList<GalleryItem> galleryItems;

    public GalleryAdapter(Context context, String newsId, ArrayList<GalleryItem> galleryItems, ArrayList<File> selectedFiles) {
        this.context = context;
        this.galleryItems = galleryItems;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GalleryItem item = galleryItems.get(position);
        // An item built from a File has no URL, and one built from a URL has no file, so testing
        // the file picks whichever source was set.
        if (item.getFile() != null) {
            Picasso.get().load(item.getFile()).into(holder.image);
        } else {
            Picasso.get().load(item.getUrl()).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return galleryItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            // The image view is looked up once per holder and reused each time the holder is
            // rebound.
            image = view.findViewById(R.id.iv_gallery);
        }
    }
}
