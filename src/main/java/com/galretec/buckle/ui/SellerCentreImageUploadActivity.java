/*
 * Lets a seller pick up to ten images, preview or remove them in a four-column grid, and publish
 * them to the server as one multipart upload. The picked images live in selImgList, which the grid
 * adapter displays and the picture selector receives as its current selection; onActivityResult
 * replaces its contents with the selector's result. The toolbar handle button calls uploadImage,
 * which disables the button while the request runs and enables it again when the request ends. On
 * a "0000" status it closes the screen and posts a SellerCentreImagesRefreshEvent on the default
 * EventBus.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.SellerCentreImageAddAdapter;
import com.galretec.buckle.beans.ImgUploadData;
import com.galretec.buckle.beans.SellerCentreImagesRefreshEvent;
import com.galretec.buckle.interfaces.OnSellerCentreImageEditItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.L;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SellerCentreImageUploadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Held as a field because the upload subscriber disables it when the request starts and
     * enables it again on completion or error, so taps are ignored while a request is in flight.
     */
    private TextView handleBtn;

    /**
     * One list object for the whole screen: the adapter, the preview and the picker selection all
     * receive this reference, so it is cleared and refilled in place rather than replaced.
     */
    private List<LocalMedia> selImgList;
    private SellerCentreImageAddAdapter imgAdapter;
    /**
     * Latest upload request, kept so onDestroy can cancel it.
     */
    private Subscription uploadImageSubscribe;

    // 图片最大可选数
    private static final int CHOOSE_IMG_MAX_COUNT = 10;
    /**
     * Request code passed to forResult and matched in onActivityResult to recognise the picker's
     * result.
     */
    private static final int CHOOSE_IMG_REQUEST = 0x101;
    
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_image_upload);
        initStatusBar();
        iniWidgets();
    }
    
    private void iniWidgets() {
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        titleTv.setText("店内形象");

        TextView backBtn = findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        handleBtn = findViewById(R.id.btn_toolbar_handle);
        handleBtn.setText("发布");
        handleBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        handleBtn.setOnClickListener(this);

        RecyclerView imgGridRcv = findViewById(R.id.recycler_sellerCentre_image_upload);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        imgGridRcv.setLayoutManager(gridLayoutManager);

        // The adapter also gets the selection limit, the same value openImgGallery passes as
        // maxSelectNum.
        imgAdapter = new SellerCentreImageAddAdapter(this, imageItemClickListener, CHOOSE_IMG_MAX_COUNT);
        imgGridRcv.setAdapter(imgAdapter);

        selImgList = new ArrayList<>();
        imgAdapter.setData(selImgList);
    }

    /**
     * Sizes the status_bar placeholder view to the system status bar height; the cast requires its
     * layout params to be LinearLayout.LayoutParams.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = statusBarHeight;
        statusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;

            case R.id.btn_toolbar_handle:
                uploadImage();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the multipart request from selImgList and sends it; with no images it only shows a
     * toast and sends nothing.
     */
    private void uploadImage() {
        if (selImgList.isEmpty()) {
            Toast.makeText(this, "请先添加图片", Toast.LENGTH_SHORT).show();
            return;
        }

        MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The token goes in as the first form field, ahead of the image parts.
        multiBuilder.addFormDataPart("token", GalreTecApplication.token);

        try {
            for (LocalMedia item : selImgList) {
                // Each image is read from its compressed path, which the picker fills when
                // compression is on, as openImgGallery requests.
                File file = new File(item.getCompressPath());
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                // Each file becomes its own part under the same field name "image"; the file name
                // is URL-encoded as UTF-8, so a name such as "a b.jpg" is sent as "a+b.jpg".
                multiBuilder.addFormDataPart("image", URLEncoder.encode(file.getName(), "UTF-8"), requestBody);
            }
        } catch (UnsupportedEncodingException e) {
            L.e("ww", e.toString());
        }

        // The body is built only to take its parts: the service method receives the token and
        // image parts as a list rather than as one body.
        MultipartBody requestBody = multiBuilder.build();
        List<MultipartBody.Part> partList = requestBody.parts();

        // Runs the call on the IO scheduler and delivers callbacks on the main thread, since they
        // touch views and show toasts.
        uploadImageSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerCentreImageUpload(partList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ImgUploadData>() {
                    @Override
                    public void onCompleted() {
                        handleBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleBtn.setEnabled(true);
                        Toast.makeText(SellerCentreImageUploadActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ImgUploadData imgUploadData) {
                        String status = imgUploadData.getStatus();

                        // Status "0000" is success: the server message is shown, the screen
                        // closes, and a refresh event is posted for any subscriber that reloads
                        // the images.
                        if ("0000".equals(status)) {
                            Toast.makeText(SellerCentreImageUploadActivity.this, imgUploadData.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                            EventBus.getDefault().post(new SellerCentreImagesRefreshEvent());
                        } else if (TextUtils.equals("0002", status)) {
                            // Status "0002" is handed to showLoginExpireDialog; any other status
                            // only shows the server message and leaves the selection in place for
                            // another attempt.
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SellerCentreImageUploadActivity.this, imgUploadData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs on subscription, before the request, so the button is
                        // disabled first; onCompleted and onError are the two paths that enable it
                        // again.
                        handleBtn.setEnabled(false);
                    }
                });
    }

    private OnSellerCentreImageEditItemClickListener imageItemClickListener = new OnSellerCentreImageEditItemClickListener() {
        @Override
        public void onItemClick(LocalMedia obj, int position) {
            // A cell whose compress path equals the adapter's DefaultLogImgName opens the picker;
            // any other cell is a chosen image and opens the full-screen preview at its position
            // in selImgList.
            if (SellerCentreImageAddAdapter.DefaultLogImgName.equals(obj.getCompressPath())) {
                openImgGallery();
            } else {
                PictureSelector.create(SellerCentreImageUploadActivity.this)
                        .themeStyle(R.style.picture_default_style)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .isNotPreviewDownload(false)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(position, selImgList);
            }
        }

        @Override
        public void onItemDelClick(LocalMedia obj, int position) {
            // Removes by adapter position from the shared list and re-binds it; the empty check
            // keeps remove from running on an empty list, but the position must still be a valid
            // index.
            if (!selImgList.isEmpty()) {
                selImgList.remove(position);
                imgAdapter.setData(selImgList);
            }
        }
    };

    private void openImgGallery() {
        // Opens the image picker with camera, square 1:1 crop and compression at quality 80,
        // limited to CHOOSE_IMG_MAX_COUNT; selectionData seeds it with the current list so earlier
        // picks stay selected, and the result arrives in onActivityResult under
        // CHOOSE_IMG_REQUEST.
        PictureSelector.create(SellerCentreImageUploadActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(CHOOSE_IMG_MAX_COUNT)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .isCamera(true)
                .isCompress(true)
                .isEnableCrop(true)
                .showCropFrame(true)
                .showCropGrid(false)
                .withAspectRatio(1, 1)
                .isPreviewImage(true)
                .selectionData(selImgList)
                .compressQuality(80)
                .synOrAsy(false)
                .minimumCompressSize(100)
                .forResult(CHOOSE_IMG_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the current selection untouched.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case CHOOSE_IMG_REQUEST:
                    List<LocalMedia> tempSelImgList = PictureSelector.obtainMultipleResult(data);
                    // Since the picker was seeded with the current list, its result is the full
                    // selection, so the list is replaced rather than appended to; clearing in
                    // place keeps the adapter's reference valid.
                    selImgList.clear();
                    selImgList.addAll(tempSelImgList);
                    imgAdapter.setData(selImgList);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an upload still running so its callbacks do not touch views or show toasts after
        // the activity is destroyed.
        if (uploadImageSubscribe != null && !uploadImageSubscribe.isUnsubscribed()) {
            uploadImageSubscribe.unsubscribe();
        }
    }
}
