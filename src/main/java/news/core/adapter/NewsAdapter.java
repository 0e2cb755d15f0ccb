/*
 * Adapts a list of UploadedNewsItem entries in which null entries are ad slots, with a loading
 * footer row after the last entry. Ads arrive after construction, AdMob ones one at a time and
 * Facebook ones as a whole manager, and each arrival rebinds the whole list. In own-uploads mode a
 * row opens the edit screen and shows a delete button. Otherwise a row opens related news, and in
 * both modes the item is handed over through a static AppConfig field.
 */
package news.core.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.tanzanews.NewsByRelatedActivity;
import com.dalsalia.tanzanews.R;
import com.dalsalia.tanzanews.UploadedNewsEditActivity;
import com.dalsalia.utils.AppConfig;
import com.dalsalia.utils.AppHelper;
import com.dalsalia.utils.NewsStore;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import news.core.item.UploadedNewsItem;
import newsapp.shared.events.DeleteEvent;
import newsapp.shared.events.EventBusManager;
import newsapp.shared.listeners.EditNewsListener;
import newsapp.shared.tasks.EditNewsTask;

/**
 * A news list: a null entry is an ad slot, filled by the loaded ads in order; a loading footer
 * ends the list until showEndOfList. The signed-in user's own uploads open the edit screen and can
 * be deleted; other items open their related news.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The footer type is chosen by position; ad and news types by whether the entry is null.
     */
    private static final int TYPE_NEWS = 0, TYPE_AD = 1, TYPE_FOOTER = 2;
    private final Context context;
    private final ArrayList<UploadedNewsItem> list;
    private final boolean ownUploads;
    private final ArrayList<UnifiedNativeAd> adMobAds = new ArrayList<>();
    private NativeAdsManager facebookAds;
    /**
     * True from construction, so the footer row is counted until showEndOfList.
     */
    private boolean footerShown = true;

    public NewsAdapter(Context context, ArrayList<UploadedNewsItem> list) {
        this(context, list, false);
    }

    public NewsAdapter(Context context, ArrayList<UploadedNewsItem> list, boolean ownUploads) {
        this.context = context;
        this.list = list;
        this.ownUploads = ownUploads;
    }

    public void showEndOfList() {
        // The guard avoids a full rebind when the footer is already gone.
        if (footerShown) {
            footerShown = false;
            notifyDataSetChanged();
        }
    }

    public void addAdMobAd(UnifiedNativeAd ad) {
        adMobAds.add(ad);
        notifyDataSetChanged();
    }

    public void addFacebookAds(NativeAdsManager manager) {
        facebookAds = manager;
        notifyDataSetChanged();
    }

    /**
     * Destroys each AdMob ad and drops the Facebook manager without a rebind, so rows already
     * bound keep their text until they are bound again.
     */
    public void release() {
        for (UnifiedNativeAd ad : adMobAds) {
            ad.destroy();
        }
        adMobAds.clear();
        facebookAds = null;
    }

    @Override
    public int getItemCount() {
        // Example: 10 entries plus the footer give 11 rows, with the footer at position 10.
        return list.size() + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position list.size() exists only while the footer is counted, so this test keeps get
        // from reading past the list.
        if (position == list.size()) {
            return TYPE_FOOTER;
        }
        return list.get(position) == null ? TYPE_AD : TYPE_NEWS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type gets a plain holder, and binding looks up its views in itemView.
        int layout = viewType == TYPE_NEWS ? R.layout.item_news : viewType == TYPE_AD ? R.layout.item_ad : R.layout.item_loading;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_AD) {
            // The ad layout's root view must be a TextView, since itemView itself is cast.
            bindAd((TextView) holder.itemView, position);
        } else if (type == TYPE_NEWS) {
            bindNews(holder.itemView, list.get(position));
        }
    }

    /**
     * The slot's ad is the one whose index is the number of slots before it; a slot with no ad
     * loaded for it stays empty.
     */
    private void bindAd(TextView view, int position) {
        // Counting the null entries before this position gives the slot number. With news, ad,
        // news, ad, the ad at position 3 is slot 1.
        int slot = 0;
        for (int i = 0; i < position; i++) {
            if (list.get(i) == null) {
                slot++;
            }
        }
        String headline = null;
        // AdMob ads fill slots first. Only when no AdMob ad exists for the slot is the Facebook
        // count checked, against the same slot number, and then just the sponsored label is shown.
        if (slot < adMobAds.size()) {
            headline = adMobAds.get(slot).getHeadline();
        } else if (facebookAds != null && slot < facebookAds.getUniqueNativeAdCount()) {
            headline = context.getString(R.string.sponsored);
        }
        view.setText(headline);
        // A slot with no ad gets null text and is hidden, so a recycled row shows nothing stale
        // and takes no space.
        view.setVisibility(headline == null ? View.GONE : View.VISIBLE);
    }

    private void bindNews(View view, final UploadedNewsItem item) {
        ((TextView) view.findViewById(R.id.tv_news_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_news_date)).setText(item.getDate());
        Picasso.get().load(item.getThumbnailUrl()).into((ImageView) view.findViewById(R.id.iv_news));
        // The listener captures this item, so a recycled row gets a new listener on each bind.
        view.setOnClickListener(v -> {
            if (ownUploads) {
                // The item is handed over in a static AppConfig field, not in the Intent.
                AppConfig.selectedUploadedNews = item;
                context.startActivity(new Intent(context, UploadedNewsEditActivity.class));
            } else {
                AppConfig.relatedInfo = item;
                context.startActivity(new Intent(context, NewsByRelatedActivity.class));
            }
        });
        View delete = view.findViewById(R.id.btn_news_delete);
        // Visibility is set on every bind so a recycled row matches the adapter's mode.
        delete.setVisibility(ownUploads ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> delete(item));
    }

    /**
     * Deletes an own upload on the server; the remaining uploads go to NewsStore and a sticky
     * DeleteEvent tells the profile screen.
     */
    private void delete(final UploadedNewsItem item) {
        // The helper builds the request and shows the server's message on failure.
        AppHelper helper = new AppHelper(context);
        // The request names the item by id and the user by AppConfig.currentUser's id. It is built
        // on the calling thread before the task starts.
        new EditNewsTask(new EditNewsListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String status, String msgCode, String message) {
                // A missing reply shows the connection error. msgCode "1" is success; any other
                // code shows the server's message.
                if (!status.equals("1")) {
                    Toast.makeText(context, context.getString(R.string.err_server_no_conn), Toast.LENGTH_SHORT).show();
                } else if (msgCode.equals("1")) {
                    ArrayList<UploadedNewsItem> remaining = NewsStore.getInstance().getNews();
                    remaining.clear();
                    // Ad slots and the deleted item, matched by identity, are skipped, so
                    // NewsStore gets the other uploads in list order.
                    for (UploadedNewsItem news : list) {
                        if (news != null && news != item) {
                            remaining.add(news);
                        }
                    }
                    EventBusManager.getInstance().postSticky(new DeleteEvent());
                } else {
                    helper.showMessage(message);
                }
            }
        }, helper.buildRequest("delete_uploaded_news", 0, "", item.getId(), "", "", "", "", "", "", "", "",
                AppConfig.currentUser.getId(), "", null, null)).execute();
    }
}
