/*
 * Lets the user edit a news item they uploaded earlier, taking the item from
 * AppConfig.selectedUploadedNews. onCreate wires up the form and, when the device is online,
 * starts a category request. Only a successful reply to that request fills the category spinner
 * and then calls populateForm, so otherwise the form stays empty. The thumbnail and gallery
 * pickers feed selectedFilePath, selectedFiles and galleryItems through onActivityResult, and the
 * type spinner sets mediaType. On submit the fields are checked in turn, and submitEditedNews
 * sends them with any new files, setting AppConfig.newsUpdated and closing the screen when the
 * server accepts.
 */
package com.dalsalia.tanzanews;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.utils.AppConfig;
import com.dalsalia.utils.AppHelper;
import com.dalsalia.utils.MultiSelectSpinner;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.core.tasks.CategoryLoadTask;
import newsapp.shared.tasks.EditNewsTask;
import app.core.adapters.GalleryAdapter;
import app.core.listeners.CategoryResultListener;
import newsapp.shared.listeners.EditNewsListener;
import news.core.item.CategoryItem;
import app.core.items.GalleryItem;
import news.core.item.UploadedNewsItem;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class UploadedNewsEditActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private AppHelper appHelper;
    /**
     * categoryNames and categoryIds are filled in the same loop, so index i of one matches index i
     * of the other and the spinner positions. typeNames holds the two media types, whose positions
     * 0 and 1 the type listener and the submit check rely on.
     */
    private ArrayList<String> categoryNames,categoryIds,typeNames;
    private MultiSelectSpinner categorySpinner;
    private Spinner videoTypeSpinner;
    private AppCompatEditText videoTitleInput,videoUrlInput, descriptionInput;
    private TextView dateView;
    private AppCompatButton submitButton,addGalleryButton;
    private ImageView thumbnailImage;
    private RoundedImageView galleryImage;
    private Bitmap selectedBitmap;
    /**
     * Request codes that onActivityResult uses to tell a single thumbnail pick from a multi-image
     * gallery pick.
     */
    private int pickImageRequest=1, pickMultipleRequest=2;
    /**
     * An empty selectedFilePath means no new thumbnail was chosen, so submit sends a null file. An
     * empty selectedCategoryIds makes submit refuse. mediaType is set only by the type spinner
     * listener, to "image" or "video".
     */
    private String selectedFilePath ="",selectedCategoryIds ="",mediaType="";
    private ProgressDialog loadingDialog, uploadDialog;
    private LinearLayout videoUrlLayout;
    private CardView galleryCard;
    private RecyclerView galleryRecycler;
    /**
     * galleryItems backs the gallery list and holds both the item's stored images and newly picked
     * ones, while selectedFiles holds only the new files sent on submit; both list objects are
     * handed to GalleryAdapter.
     */
    private ArrayList<GalleryItem> galleryItems;
    private ArrayList<File> selectedFiles;
    private GalleryAdapter galleryAdapter;
    private UploadedNewsItem uploadedNews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_news);
        Toolbar toolbar = findViewById(R.id.toolbar_upload);
        toolbar.setTitle(getString(R.string.edit_news));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appHelper = new AppHelper(UploadedNewsEditActivity.this);
        // The item to edit is read from shared static state, so it must be set before this
        // activity starts.
        uploadedNews = AppConfig.selectedUploadedNews;
        loadingDialog = new ProgressDialog(UploadedNewsEditActivity.this);
        loadingDialog.setMessage(getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);

        uploadDialog = new ProgressDialog(UploadedNewsEditActivity.this);
        uploadDialog.setMessage(getResources().getString(R.string.loading));
        uploadDialog.setCancelable(false);

        galleryCard = findViewById(R.id.cv_upload_gallery);
        galleryRecycler = findViewById(R.id.rv_upload_gallery);
        videoUrlLayout = findViewById(R.id.ll_upload_video_url);
        submitButton = findViewById(R.id.button_upload_wall_submit);
        addGalleryButton = findViewById(R.id.btn_upload_add_gallery);
        videoTitleInput = findViewById(R.id.et_upload_video_title);
        videoUrlInput = findViewById(R.id.et_upload_video_url);
        descriptionInput = findViewById(R.id.et_upload_description);
        dateView = findViewById(R.id.tv_upload_video_date);
        thumbnailImage = findViewById(R.id.iv_upload_wall_submit);
        galleryImage = findViewById(R.id.iv_upload_gallery);

        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        typeNames = new ArrayList<>();

        selectedFiles = new ArrayList<>();
        galleryItems = new ArrayList<>();
        typeNames.add("Image");
        typeNames.add("Video");

        galleryRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        categorySpinner = findViewById(R.id.spinner_upload_wallcat);
        videoTypeSpinner = findViewById(R.id.spinner_upload_video_type);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(UploadedNewsEditActivity.this,R.layout.layout_spinner, typeNames);
        videoTypeSpinner.setAdapter(typeAdapter);

        categorySpinner.setSelectAllEnabled(false);

        // Without a network no request is made, so populateForm never runs and the form stays
        // blank.
        if (appHelper.isNetworkAvailable()){
            loadCategories();
        }
        else {
            Toast.makeText(UploadedNewsEditActivity.this,getResources().getString(R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
        }

        thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If permission is missing on the first tap, the picker does not open; the user
                // has to tap again after granting it.
                if (checkStoragePermission()){
                    pickImage();
                }
            }
        });

        galleryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()){
                    pickMultipleImages();
                }
            }
        });
        addGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()){
                    pickMultipleImages();
                }
            }
        });

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date, not on the date already shown in dateView.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        UploadedNewsEditActivity.this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                datePickerDialog.show(getSupportFragmentManager(),"Datepickerdialog");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure with a toast: login, network,
                // title, category, date, then the URL only for position 1 (Video). An image item
                // needs no URL. A user who is not logged in is sent to login instead.
                if (AppConfig.currentUser.isLoggedIn()){
                    if (appHelper.isNetworkAvailable()){
                        if (videoTitleInput.getText().toString().trim().equals("")){
                            Toast.makeText(UploadedNewsEditActivity.this,getResources().getString(R.string.enter_news_title),Toast.LENGTH_SHORT).show();
                        }
                        else if (selectedCategoryIds.equals("")){
                            Toast.makeText(UploadedNewsEditActivity.this,getResources().getString(R.string.select_1_cat),Toast.LENGTH_SHORT).show();
                        }
                        else if (dateView.getText().toString().trim().equals("")){
                            Toast.makeText(UploadedNewsEditActivity.this,getResources().getString(R.string.enter_date),Toast.LENGTH_SHORT).show();
                        }
                        else {
                            if (videoTypeSpinner.getSelectedItemPosition()==1 && videoUrlInput.getText().toString().trim().equals("")){
                                Toast.makeText(UploadedNewsEditActivity.this,getResources().getString(R.string.enter_url),Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // Any exception from building or starting the request is only
                                // printed, so the user sees no message.
                                try {
                                    submitEditedNews();
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else {
                        Toast.makeText(UploadedNewsEditActivity.this,getResources().getString(R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    appHelper.redirectToLogin();
                }
            }
        });

        categorySpinner.setListener(new MultiSelectSpinner.SelectionListener(){
            @Override
            public void onSelectionChanged(List<Integer> selected) {
                // Ids are joined with commas. The first selected id is assigned and the loop then
                // starts again at index 0, so it appears twice: positions whose ids are "4" and
                // "9" give "4,4,9". loadCategories reads stored ids in the same layout, skipping
                // index 0 when matching.
                if(selected.size()>0){
                    selectedCategoryIds = categoryIds.get(selected.get(0));
                    for (int x=0; x< selected.size(); x++){
                        selectedCategoryIds = selectedCategoryIds+","+categoryIds.get(selected.get(x));
                    }
                }
                else {
                    selectedCategoryIds = "";
                }
            }

            @Override
            public void onSelectedNames(List<String> selectedNames) {

            }
        });

        videoTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectedPos, long id) {
                // Video shows the URL field and hides the gallery card; Image does the reverse. No
                // other position can occur, since typeNames has two entries.
                if (selectedPos==0){
                    mediaType = "image";
                    videoUrlLayout.setVisibility(View.GONE);
                    galleryCard.setVisibility(View.VISIBLE);
                }
                else if (selectedPos==1){
                    mediaType = "video";
                    videoUrlLayout.setVisibility(View.VISIBLE);
                    galleryCard.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Shows uploadDialog while the request runs. The request is built from only the action name
     * and the URL field's text, which populateForm has not filled yet at this point.
     */
    private void loadCategories(){
        CategoryLoadTask task=new CategoryLoadTask(
                new CategoryResultListener() {
                    @Override
                    public void onStart() {
                        uploadDialog.show();
                    }

                    @Override
                    public void onResult(String success, String result, String resMsg, ArrayList<CategoryItem> categoryItems) {
                        // The dialog closes before the result is checked. A success other than
                        // "1" shows a server error; an unlisted result code shows nothing.
                        uploadDialog.dismiss();
                        if (success.equals("1")){
                            switch (result){
                                case "1":
                                    // Worked example: stored "3,3,7" splits into three ids, and
                                    // selectedCategoryIds starts as "3". The category with id "3"
                                    // matches x=1 and the one with id "7" matches x=2, giving
                                    // "3,3,7" and two selected positions. Each category matches at
                                    // most once because of the break. An empty stored string
                                    // splits into one empty id, so selectedCategoryIds stays empty
                                    // and submit asks for a category.
                                    String[] selectedCatIds = uploadedNews.getCategoryIds().split(",");
                                    int[] selectedIndices = new int[selectedCatIds.length];
                                    int count=0;
                                    // the first stored id is kept in front; the remaining ids are matched to spinner positions
                                    if (selectedCatIds.length>0){
                                        selectedCategoryIds = selectedCatIds[0];
                                    }
                                    for (int i=0; i<categoryItems.size(); i++){
                                        categoryNames.add(categoryItems.get(i).getName());
                                        categoryIds.add(categoryItems.get(i).getId());
                                        for (int x=1; x<selectedCatIds.length; x++){
                                            if (categoryItems.get(i).getId().equals(selectedCatIds[x])){
                                                selectedIndices[count] = i;
                                                count++;
                                                selectedCategoryIds = selectedCategoryIds+","+selectedCatIds[x];
                                                break;
                                            }
                                        }
                                    }
                                    // catNames follows the order of categoryItems, so the
                                    // positions stored in selectedIndices point at the right
                                    // names. Only the first count entries are passed as the
                                    // selection.
                                    String[] catNames = new String[categoryNames.size()];
                                    catNames = categoryNames.toArray(catNames);
                                    categorySpinner.setItems(catNames);
                                    categorySpinner.setSelection(Arrays.copyOf(selectedIndices, count));
                                    // The form is filled only here, after the category list has
                                    // been built.
                                    populateForm();
                                    break;
                                case "-2":
                                    appHelper.showMessage(resMsg);
                                    break;
                                case "-1":
                                    appHelper.showErrorDialog(getString(R.string.error_unauth_access), resMsg);
                                    break;
                            }
                        } else {
                            Toast.makeText(UploadedNewsEditActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                appHelper.buildRequest(
                        "get_category",
                        0,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        videoUrlInput.getText().toString(),
                        null,
                        null
                )
        );
        task.execute();
    }

    /**
     * ACTION_GET_CONTENT lets any app that supplies images answer. The chosen image comes back to
     * onActivityResult under pickImageRequest.
     */
    private void pickImage() {
        Intent imagePickIntent = new Intent();
        imagePickIntent.setType("image/*");
        imagePickIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(imagePickIntent,getResources().getString(R.string.select_image)),pickImageRequest);
    }

    /**
     * EXTRA_ALLOW_MULTIPLE lets the picker return several images in ClipData. A picker that
     * ignores it returns one image through getData, and onActivityResult handles both.
     */
    private void pickMultipleImages(){
        Intent imagePickIntent = new Intent();
        imagePickIntent.setType("image/*");
        imagePickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imagePickIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(imagePickIntent,getResources().getString(R.string.select_image)),pickMultipleRequest);
    }

    private void populateForm(){
        videoTitleInput.setText(uploadedNews.getTitle());
        descriptionInput.setText(uploadedNews.getDescription());
        dateView.setText(uploadedNews.getDate());
        // Any type other than "image" is treated as video, and its URL is loaded.
        if (uploadedNews.getType().equals("image")){
            videoTypeSpinner.setSelection(0,true);
        }
        else {
            videoTypeSpinner.setSelection(1,true);
            videoUrlInput.setText(uploadedNews.getVideoUrl());
        }
        // The stored thumbnail is shown from its URL. It is replaced on screen only if the user
        // picks a new one, which then becomes the uploaded thumbnail.
        Picasso.get()
                .load(uploadedNews.getThumbnailUrl())
                .into(thumbnailImage);

        // Stored gallery images are added to galleryItems but not to selectedFiles, so only newly
        // picked images are uploaded. The placeholder image is hidden once the list has entries.
        // If the item has none, the adapter is created later by the first gallery pick.
        galleryItems.addAll(uploadedNews.getGalleryItems());
        if (galleryItems.size()>0){
            galleryAdapter = new GalleryAdapter(UploadedNewsEditActivity.this,uploadedNews.getId(),galleryItems,selectedFiles);
            galleryRecycler.setAdapter(galleryAdapter);
            galleryImage.setVisibility(View.INVISIBLE);
        }
    }

    private void submitEditedNews(){
        File thumb = null;
        // thumb stays null when no new thumbnail was picked.
        if (!selectedFilePath.equals("")){
            thumb = new File(selectedFilePath);
        }
        EditNewsTask task = new EditNewsTask(new EditNewsListener() {
            @Override
            public void onStart() {
                uploadDialog.show();
            }

            @Override
            public void onResult(String success, String result, String resMsg) {
                // Only success "1" with result "1" counts as saved: the shared newsUpdated flag is
                // raised for other screens and this activity finishes. Any other result shows the
                // server's message and keeps the form open.
                if (success.equals("1")){
                    if (result.equals("1")){
                        AppConfig.newsUpdated = true;
                        finish();
                    }
                    else {
                        Toast.makeText(UploadedNewsEditActivity.this,resMsg,Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(UploadedNewsEditActivity.this,getResources().getString(R.string.server_error),Toast.LENGTH_LONG).show();
                }
                // The dialog is dismissed on every outcome, after the result is handled.
                uploadDialog.dismiss();
            }
        },
                appHelper.buildRequest(
                        "edit_uploaded_news",
                        0,
                        videoTitleInput.getText().toString(),
                        uploadedNews.getId(),
                        descriptionInput.getText().toString(),
                        mediaType,
                        selectedCategoryIds,
                        dateView.getText().toString(),
                        "",
                        "",
                        "",
                        "",
                        AppConfig.currentUser.getId(),
                        videoUrlInput.getText().toString(),
                        thumb,
                        selectedFiles
                )
        );
        task.execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that inflated views pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public Boolean checkStoragePermission(){
        // If permission is already granted, true is returned at once. Below Android M permissions
        // are granted at install, so true is returned there too. On M and above the permission is
        // requested with code 102 and false is returned, so the caller skips opening the picker.
        if(ContextCompat.checkSelfPermission(UploadedNewsEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            }
            return true;
        }
        else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions are needed: a cancelled pick or a result without a URI leaves the
        // previous thumbnail in place.
        if (requestCode == pickImageRequest && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            // The path is stored before decoding. If getBitmap throws, the new file is still
            // uploaded, though the preview keeps the old image.
            selectedFilePath = appHelper.getFilePath(filePath);
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(UploadedNewsEditActivity.this.getContentResolver(), filePath);
                thumbnailImage.setImageBitmap(selectedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (requestCode == pickMultipleRequest && resultCode == RESULT_OK && data != null){
            // A multi-select reply lists its images in ClipData, while a single image may come
            // only through getData. Each URI is resolved to a path and added to both lists,
            // keeping them in step.
            if (data.getClipData()!=null && data.getClipData().getItemCount()>0){
                for (int i=0; i<data.getClipData().getItemCount(); i++){
                    selectedFiles.add(new File(appHelper.getFilePath(data.getClipData().getItemAt(i).getUri())));
                    galleryItems.add(new GalleryItem(new File(appHelper.getFilePath(data.getClipData().getItemAt(i).getUri()))));
                }
            }
            else if (data.getData()!=null){
                Uri uri = data.getData();
                String path = appHelper.getFilePath(uri);
                selectedFiles.add(new File(path));
                galleryItems.add(new GalleryItem(new File(path)));
            }
            // The adapter already exists if populateForm found stored gallery images; otherwise it
            // is created here with the same lists. Because it shares them, notifyDataSetChanged is
            // enough to show the additions.
            if (galleryAdapter==null){
                galleryAdapter = new GalleryAdapter(UploadedNewsEditActivity.this,uploadedNews.getId(),galleryItems,selectedFiles);
                galleryRecycler.setAdapter(galleryAdapter);
            }
            else {
                galleryAdapter.notifyDataSetChanged();
            }
            // The placeholder is hidden even when the reply carried no images.
            galleryImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1. The text is day-month-year with no zero
        // padding, so day 7 of month index 0 reads "7-1-" followed by the year.
        dateView.setText(dayOfMonth+"-"+(monthOfYear+1)+"-"+year);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like Back; super is still called and its result returned.
        if (id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
