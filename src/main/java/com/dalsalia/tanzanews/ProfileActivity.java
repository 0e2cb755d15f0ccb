/*
 * Shows the signed-in user's profile header and a paged list of the news that user uploaded, and
 * lets a user who is not yet a reporter apply to become one. onCreate picks a path from
 * AppConfig.currentUser. loadProfile fetches the profile and, when the user is logged in, chains
 * into loadUploadedNews. Each page is appended to newsList, and showNewsList builds the adapter
 * once and only refreshes it after that. Scroll, retry and sticky DeleteEvent callbacks all change
 * the same newsList and adapter fields, and onResume re-binds the header when the edit screen sets
 * AppConfig.profileChanged.
 */
package com.dalsalia.tanzanews;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.utils.AppConfig;
import com.dalsalia.utils.AppHelper;
import com.dalsalia.utils.EndlessScrollListener;
import com.dalsalia.utils.NewsStore;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.button.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import newsapp.shared.tasks.ProfileTask;
import newsapp.shared.tasks.EditNewsTask;
import news.core.asynctask.NewsTask;
import news.core.adapter.NewsAdapter;
import newsapp.shared.events.DeleteEvent;
import newsapp.shared.events.EventBusManager;
import newsapp.shared.listeners.EditNewsListener;
import news.core.interfaces.NewsCallback;
import news.core.item.UploadedNewsItem;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * endReached stops scroll-triggered loads after an empty page or when there is no network.
     * Once loadingMore is set, showNewsList only notifies the existing adapter instead of
     * rebuilding it.
     */
    private Boolean endReached = false, loadingMore = false;
    private AppHelper helper;
    private RecyclerView recyclerView;
    private NewsAdapter adapter;
    private ArrayList<UploadedNewsItem> newsList;
    private LinearLayout ll_empty;
    /**
     * Next server page for the uploaded-news request; it starts at 1 and goes up only after a
     * non-empty page. loadedCount is the running total that is compared with the server's
     * totalCount.
     */
    private int page = 1;
    private int loadedCount = 0;
    private RoundedImageView iv_profile;
    private AppCompatButton button_try;
    private TextView textView_empty;
    private CircularProgressBar progressBar;
    private MaterialButton button_add_news;
    private MaterialButton button_apply_reporter;
    private TextView textView_profile_email, textView_profile_mobile, textView_login_message, tv_name;
    private NativeAdsManager nativeAdsManager;
    private ProgressDialog progressDialog;
    private Dialog adminDialog;
    private String emptyMessage;

    /**
     * Sends a reporter request with the given credentials; normal-login users pass empty strings.
     * On success the apply button is disabled so it cannot be sent twice, and the admin dialog is
     * closed if it is open.
     */
    private void submitReporterRequest(String email, String password){
        if (helper.isNetworkAvailable()) {
            new EditNewsTask(new EditNewsListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String msgCode, String message) {
                    progressDialog.dismiss();
                    if (status.equals("1")) {
                        Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                        // msgCode "1" shows the fixed "applied" label; any other success code puts
                        // the server's message on the button instead.
                        if (msgCode.equals("1")){
                            button_apply_reporter.setText(getString(R.string.applied_reporter));
                        }else{
                            button_apply_reporter.setText(message);
                        }
                        button_apply_reporter.setEnabled(false);

                        if (adminDialog!=null && adminDialog.isShowing()){
                            adminDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.err_server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, helper.buildRequest("reporter_request", 0, "", "", "", "", "", "", email, password, "", "", AppConfig.currentUser.getId(),"", null, null)).execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests 5 native ads, from AdMob when adsNetwork is "admob" and from the Facebook
     * NativeAdsManager otherwise, and hands them to the adapter as they arrive. Load failures are
     * ignored.
     */
    private void loadAds() {
        if (!AppConfig.adsEnabled)
            return;

        // Lists with fewer than 10 entries (news plus null slots) get no ads.
        if (newsList.size() < 10)
            return;

        if (AppConfig.adsNetwork.equals("admob")) {
            AdLoader.Builder builder = new AdLoader.Builder(this, AppConfig.adUnitId);
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    try {
                        adapter.addAdMobAd(nativeAd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
            AdLoader adLoader = builder.build();
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        } else {
            nativeAdsManager = new NativeAdsManager(this, AppConfig.adUnitId, 5);
            nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    adapter.addFacebookAds(nativeAdsManager);
                }

                @Override
                public void onAdError(AdError adError) {

                }
            });
            nativeAdsManager.loadAds();
        }
    }

    /**
     * Fetches the current page of the user's uploads and appends it to newsList. The spinner
     * replaces the list only when newsList is still empty, so later pages load without hiding the
     * rows already shown.
     */
    private void loadUploadedNews() {
        if (helper.isNetworkAvailable()) {
            new NewsTask(new NewsCallback() {

                @Override
                public void onStart() {
                    if (newsList.size() == 0) {
                        ll_empty.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String msgCode, String message, ArrayList<UploadedNewsItem> arrayList, int totalCount) {
                    if (status.equals("1")) {
                        // msgCode "-1" means unauthorised access: an error dialog is shown and
                        // nothing is appended.
                        if (msgCode.equals("-1")){
                            helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }else{
                            // An empty page marks the end, so the scroll listener stops asking for
                            // more and shows the end-of-list row instead.
                            if (arrayList.size()==0){
                                endReached = true;
                                try {
                                    adapter.showEndOfList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                loadedCount = loadedCount + arrayList.size();
                                for (int i = 0; i < arrayList.size(); i++) {
                                    newsList.add(arrayList.get(i));
                                    if (AppConfig.adsEnabled){
                                        // Adds a null entry after every adInterval news items,
                                        // counting only the items since the last null. With
                                        // adInterval 5: after the fifth item, size is 5 and
                                        // lastnull is -1, so 5-0=5 and a null goes at index 5.
                                        // After five more items, size is 11 and lastnull is 5, so
                                        // 11-6=5 and another null is added.
                                        int lastnull=newsList.lastIndexOf(null);
                                        if ((newsList.size()-(lastnull+1)) % AppConfig.adInterval == 0){
                                            // No trailing null is added after the very last item
                                            // of the whole result set, that is, the last item of
                                            // this batch when loadedCount has reached totalCount.
                                            if (! ((arrayList.size()-1) == i && loadedCount==totalCount) ) {
                                                newsList.add(null);
                                            }
                                        }
                                    }
                                }
                                page++;
                            }
                            emptyMessage = getString(R.string.no_news_found);
                        }
                    } else {
                        emptyMessage = getString(R.string.err_server_no_conn);
                    }
                    // Runs on both success and server failure; on failure emptyMessage becomes the
                    // connection error, which the empty view shows if the list is still empty.
                    showNewsList();
                    progressBar.setVisibility(View.GONE);
                }
            }, helper.buildRequest("users_uploaded_news", page, "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(),"", null, null)).execute();
        } else {
            // Offline: further scroll loads are blocked, and the empty view shows the no-internet
            // text only if nothing has loaded yet.
            endReached = true;
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateListVisibility();
        }
    }

    /**
     * Loads the profile behind a modal progress dialog. Whatever the outcome, a logged-in user's
     * uploads are then fetched, so the list loads even if the profile call fails.
     */
    private void loadProfile() {
        new ProfileTask(new EditNewsListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String status, String msgCode, String message) {
                progressDialog.dismiss();
                if (status.equals("1")) {
                    // "1" binds the fetched data, "-2" shows the message, "-1" opens the
                    // unauthorised dialog, and any other code hides the login message.
                    switch (msgCode){
                        case "1":
                            bindProfileData();
                            break;
                        case "-2":
                            helper.showMessage(message);
                            break;
                        case "-1":
                            helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            break;
                        default:
                            showLoginMessage(false, message);
                            break;
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }

                if (AppConfig.currentUser.isLoggedIn())
                    loadUploadedNews();
            }
        }, helper.buildRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(),"", null, null)).execute();
    }

    /**
     * Builds the reporter-application dialog for users whose login type is not "normal". It is
     * full width with a transparent background, laid out right to left when the isRTL string is
     * "true", and kept in adminDialog so a successful request can dismiss it.
     */
    private void showAdminDialog() {
        adminDialog = new Dialog(this);
        adminDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adminDialog.setContentView(R.layout.layout_dialog_admin);
        if (getString(R.string.isRTL).equals("true")){
            adminDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        adminDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        adminDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final Button btn_admin_apply = adminDialog.findViewById(R.id.btn_admin_submit);
        final AppCompatEditText emailInput = adminDialog.findViewById(R.id.et_admin_email);
        final AppCompatEditText passwordInput = adminDialog.findViewById(R.id.et_admin_password);

        emailInput.setText(AppConfig.currentUser.getEmail());

        // A known email is locked so that only the password needs to be entered.
        if (!emailInput.getText().toString().trim().equals(""))
            emailInput.setEnabled(false);


        btn_admin_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-blank after trimming. The untrimmed text is what gets
                // submitted.
                if (emailInput.getText().toString().trim().equals("")) {
                    Toast.makeText(ProfileActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                } else if (passwordInput.getText().toString().trim().equals("")) {
                    Toast.makeText(ProfileActivity.this, getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
                } else {
                    submitReporterRequest(emailInput.getText().toString(), passwordInput.getText().toString());
                }
            }
        });

        adminDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The first call, or any call before loadingMore is set, creates a new adapter, updates
     * visibility and requests ads. Later calls only notify the adapter, because the appended items
     * are already in newsList.
     */
    public void showNewsList() {
        try {
            if (loadingMore) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new NewsAdapter(this,newsList, true);
                recyclerView.setAdapter(adapter);
                updateListVisibility();
                loadAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the list when newsList has any entry; otherwise shows the empty panel with the current
     * emptyMessage.
     */
    public void updateListVisibility(){
        progressBar.setVisibility(View.GONE);

        if (newsList.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.GONE);
        }else{
            textView_empty.setText(emptyMessage);
            recyclerView.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the given message in the login notice; false hides the notice.
     */
    public void showLoginMessage(Boolean needLoing, String message){
        if (needLoing){
            textView_login_message.setText(message);
            textView_login_message.setVisibility(View.VISIBLE);
        }else{
            textView_login_message.setVisibility(View.GONE);
        }
    }

    /**
     * Copies phone, email and name from AppConfig.currentUser into the header. The avatar is
     * loaded through Picasso only when the image URL is non-empty; otherwise the current image is
     * left in place.
     */
    public void bindProfileData(){
        textView_profile_mobile.setText(AppConfig.currentUser.getPhone());
        textView_profile_email.setText(AppConfig.currentUser.getEmail());
        tv_name.setText(getString(R.string.hello) + " " +AppConfig.currentUser.getName()+",");
        //loadImage
        if (!AppConfig.currentUser.getImage().equals("")){
            RequestCreator requestCreator = Picasso.get().load(AppConfig.currentUser.getImage());
            requestCreator.placeholder(R.drawable.placeholder_prof);
            requestCreator.into(iv_profile);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // setting up toolbar
        toolbar = findViewById(R.id.toolbar_pro);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // set back enabled in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // instantiate classes
        helper = new AppHelper(this);

        newsList = new ArrayList<>();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        // init empty view elements
        ll_empty = findViewById(R.id.ll_empty);
        textView_empty = findViewById(R.id.textView_empty_msg);
        button_try = findViewById(R.id.button_empty_try);
        emptyMessage = getString(R.string.no_news_found);

        button_add_news = findViewById(R.id.btn_details_add_news);
        button_apply_reporter = findViewById(R.id.btn_profile_apply_reporter);

        // init elements
        recyclerView = findViewById(R.id.rv_profile);
        iv_profile = findViewById(R.id.iv_prof);
        progressBar = findViewById(R.id.progressBar_prof);
        textView_profile_email = findViewById(R.id.tv_prof_email);
        textView_profile_mobile = findViewById(R.id.tv_prof_mobile);
        textView_login_message = findViewById(R.id.textView_notlog);

        tv_name = findViewById(R.id.tv_details_hello);
        tv_name.setText(getString(R.string.hello) + " " +AppConfig.currentUser.getName()+",");

        // load banner ad
        LinearLayout lay = findViewById(R.id.ll_adView);
        helper.loadAd(lay);

        // init recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The listener calls onLoadMore near the end of the list. The Handler post with 0 delay
        // runs the load on a later main-thread pass rather than inside the scroll callback, and it
        // sets loadingMore so the result is appended to the existing adapter.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int pageNumber, int totalItemsCount) {
                if (!endReached) {
                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      loadingMore = true;
                                                      loadUploadedNews();
                                                  }
                                              }, 0L
                    );
                } else {
                    adapter.showEndOfList();
                }
            }
        });

        // The retry button clears endReached and reloads the current page.
        button_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endReached = false;
                loadUploadedNews();
            }
        });

        button_add_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, UploadsNewsActivity.class);
                startActivity(intent);
            }
        });

        // Needs a user with a non-empty id. Logged-in users get the add-news button and a profile
        // load when online. Other users get the profile load and the reporter button. Without a
        // user, only the "not logged in" notice is shown.
        if (AppConfig.currentUser!=null && !AppConfig.currentUser.getId().equals("")){
            if (AppConfig.currentUser.isLoggedIn()) {
                button_add_news.setVisibility(View.VISIBLE);

                if (helper.isNetworkAvailable()) {
                    loadProfile();
                } else {
                    showLoginMessage(true, getString(R.string.err_internet_not_conn));
                }
            }else{
                button_add_news.setVisibility(View.GONE);

                // This call runs without a network check, and since isLoggedIn() is false here,
                // its result does not go on to load uploads.
                loadProfile();

                //show apply reporter button
                button_apply_reporter.setVisibility(View.VISIBLE);
                button_apply_reporter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Users whose login type is "normal" apply right away with empty
                        // credentials; any other login type first opens the dialog asking for an
                        // email and password.
                        if (AppConfig.currentUser.getLoginType().equals("normal")){
                            submitReporterRequest("", "");
                        }else{
                            showAdminDialog();
                        }
                    }
                });
            }
        }else{
            showLoginMessage(true, getString(R.string.not_log));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sticky, so a DeleteEvent posted while this screen was stopped is still delivered when
     * onStart registers again. The list is replaced with the NewsStore contents.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDelete(DeleteEvent event){
        try {
            newsList.clear();
            newsList.addAll(NewsStore.getInstance().getNews());
            adapter.notifyDataSetChanged();
            // The sticky event is removed on both success and failure so that it is not delivered
            // again on the next registration.
            EventBusManager.getInstance().removeStickyEvent(event);
        }catch (Exception e){
            EventBusManager.getInstance().removeStickyEvent(event);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.item_profile_edit:
                Intent profileIntet = new Intent(ProfileActivity.this, ProfileEditActivity.class);
                startActivity(profileIntet);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The edit screen sets this flag after a successful save; it is cleared before re-binding
        // so that the header refreshes only once.
        if (AppConfig.profileChanged){
            AppConfig.profileChanged = false;
            bindProfileData();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events arrive only while the screen is
        // visible.
        EventBusManager.getInstance().register(this);
    }

    @Override
    public void onStop() {
        EventBusManager.getInstance().unregister(this);
        super.onStop();
    }
}
