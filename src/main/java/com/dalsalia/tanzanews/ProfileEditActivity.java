/*
 * Lets the user edit name, email, phone, password and profile picture, and sends the changes as an
 * "edit_profile" request. A tap on submit runs validateInputs before submitProfile. On success the
 * new values are copied into AppConfig.currentUser, AppConfig.profileChanged is set so
 * ProfileActivity re-binds its header on resume, and a ToolbarEvent is posted. Tapping the image
 * checks storage permission, opens a picker, and keeps the chosen file path in imagePath for
 * upload. Facebook and Google accounts cannot change their password or email.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalsalia.utils.AppConfig;
import com.dalsalia.utils.AppHelper;
import com.dalsalia.utils.SessionHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import newsapp.shared.tasks.EditNewsTask;
import newsapp.shared.events.EventBusManager;
import newsapp.shared.listeners.EditNewsListener;
import newsapp.shared.items.ToolbarEvent;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;

public class ProfileEditActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RoundedImageView profileImage;
    private EditText nameInput, emailInput, phoneInput, passwordInput, confirmPasswordInput;
    /**
     * Empty means no new picture, so no file is attached to the request.
     */
    private String imagePath = "";
    private ProgressDialog progressDialog;
    private int PICK_IMAGE_REQUEST = 1;
    private SessionHelper userPrefs;
    private AppHelper helper;
    private LinearLayout ll_pass, ll_cpass;

    /**
     * Returns true when write-storage access is granted, or below API 23, where runtime requests
     * do not apply. On API 23 and up without the grant, it asks for it with request code 102 and
     * returns false, so the current tap does not open the picker.
     */
    private Boolean checkStoragePermission() {
        int extstorePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (extstorePermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Sends the form values and the optional image file. A success status with msgCode "1" saves
     * the values locally. A success status with any other code puts the server message on the
     * email field as an error. Either way the server message is toasted.
     */
    private void submitProfile() {
        if (helper.isNetworkAvailable()) {
            File file = null;
            if (!imagePath.equals("")) {
                file = new File(imagePath);
            }

            new EditNewsTask(new EditNewsListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String msgCode, String message) {
                    progressDialog.dismiss();
                    if (status.equals("1")) {
                        if (msgCode.equals("1")){
                            saveProfileToSession();
                            AppConfig.profileChanged = true;
                            EventBusManager.getInstance().post(new ToolbarEvent(getString(R.string.profile), null, 0));
                        }else{
                            emailInput.setError(message);
                            emailInput.requestFocus();
                        }
                        Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ProfileEditActivity.this, getString(R.string.err_server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, helper.buildRequest("edit_profile", 0, "", "", "", "", "", "", emailInput.getText().toString(), passwordInput.getText().toString(), nameInput.getText().toString(), phoneInput.getText().toString(), AppConfig.currentUser.getId(),"", file, null)).execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    private void pickImage(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, getResources().getString(R.string.select_image)), PICK_IMAGE_REQUEST
        );
    }

    private void populateFields(){
        nameInput.setText(AppConfig.currentUser.getName());
        phoneInput.setText(AppConfig.currentUser.getPhone());
        emailInput.setText(AppConfig.currentUser.getEmail());
        //loadImage
        if (!AppConfig.currentUser.getImage().equals("")){
            RequestCreator requestCreator = Picasso.get().load(AppConfig.currentUser.getImage());
            requestCreator.placeholder(R.drawable.placeholder_prof);
            requestCreator.into(profileImage);
        }
    }

    /**
     * Copies only name, email and phone into currentUser; the new image is not stored there. A
     * non-empty password resets the session's password-changed flag to false.
     */
    private void saveProfileToSession(){
        AppConfig.currentUser.setName(nameInput.getText().toString());
        AppConfig.currentUser.setEmail(emailInput.getText().toString());
        AppConfig.currentUser.setPhone(phoneInput.getText().toString());
        if (!passwordInput.getText().toString().equals("")){
            userPrefs.setPasswordChanged(false);
        }
    }

    /**
     * Clears earlier errors, then checks the fields in order and flags only the first failure,
     * moving focus to it. An empty password passes when the confirmation is also empty, so the
     * password can be left unchanged. For example, "abc " fails on its trailing space before the
     * match check.
     */
    private Boolean validateInputs(){
        View focusView = null;

        nameInput.setError(null);
        emailInput.setError(null);
        confirmPasswordInput.setError(null);

        if  (nameInput.getText().toString().trim().isEmpty()){
            nameInput.setError(getString(R.string.cannot_empty));
            focusView = nameInput;
        }else if (emailInput.getText().toString().trim().isEmpty()) {
            emailInput.setError(getString(R.string.email_empty));
            focusView = emailInput;
        } else if (passwordInput.getText().toString().endsWith(" ")) {
            passwordInput.setError(getString(R.string.pass_end_space));
            focusView = passwordInput;
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            confirmPasswordInput.setError(getString(R.string.pass_nomatch));
            focusView = confirmPasswordInput;
        }

        if (focusView != null) {
            focusView.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from this screen's picker that carries a URI is used. The path
        // is saved before the preview is decoded, so an IOException leaves the old preview but
        // still uploads the picked file.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            imagePath = helper.getFilePath(filePath);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                profileImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        userPrefs = new SessionHelper(this);
        helper = new AppHelper(this);
        // setting up toolbar
        toolbar = findViewById(R.id.toolbar_proedit);
        toolbar.setTitle(getResources().getString(R.string.profile_edit));
        setSupportActionBar(toolbar);

        // set back enabled in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        ll_pass = findViewById(R.id.ll_pass);
        ll_cpass = findViewById(R.id.ll_cpass);

        AppCompatButton button_submit = findViewById(R.id.button_prof_update);
        profileImage = findViewById(R.id.iv_pro_edit);
        nameInput = findViewById(R.id.et_profedit_name);
        emailInput = findViewById(R.id.et_profedit_email);
        phoneInput = findViewById(R.id.et_profedit_phone);
        passwordInput = findViewById(R.id.et_profedit_password);
        confirmPasswordInput = findViewById(R.id.et_profedit_cpassword);

        // Social logins have no app password, so the password rows are hidden and the email field
        // is locked.
        if (AppConfig.currentUser.getLoginType().equals("facebook") ||
                AppConfig.currentUser.getLoginType().equals("google") ){
            ll_pass.setVisibility(View.GONE);
            ll_cpass.setVisibility(View.GONE);
            emailInput.setEnabled(false);
        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    pickImage();
                }
            }
        });


        // The submit button's background is built at runtime from colorPrimary.
        button_submit.setBackground(helper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));

        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    submitProfile();
                }
            }
        });

        // Fills the form from currentUser after the login-type check has already locked the
        // fields.
        populateFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
