/*
 * Lets the user replace their profile avatar. It shows the current picture from the stored user
 * info, and tapping the picture opens a bottom sheet whose first item launches PictureSelector for
 * one image, cropped square and compressed. The result arrives in onActivityResult, which previews
 * the compressed file at once and then uploads it as a multipart form with the session token. A
 * loading dialog covers the upload. On success a PersonInfoRefreshEvent is posted on EventBus, and
 * on a network error the previously stored avatar is loaded back into the view.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.ImgUploadData;
import com.galretec.buckle.beans.PersonInfoRefreshEvent;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.GlideEngine;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * description：个人头像设置界面
 */
public class MyPortraitSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that ties the gallery launch to its branch in onActivityResult.
     */
    private static final int CHOOSE_IMG_REQUEST_PORTRAIT = 0x106;
    private ImageView portraitView ;
    private Subscription uploadSubscribe;
    /**
     * Loading dialog shown when the upload subscription starts and dismissed on completion or
     * error. It is built in iniWidgets, so uploads must come after onCreate.
     */
    private QMUITipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_portrait_setting);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在上传头像中")
                .create();
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText("个人头像");

        TextView backBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        portraitView = (ImageView) findViewById(R.id.iv_myPortrait_set);
        portraitView.setOnClickListener(this);

        GalreTecApplication application = (GalreTecApplication) getApplication();
        PersonalInfo personalInfo = application.getDataManager(MyPortraitSettingActivity.this).getUserInfo();

        // fallback covers a null avatar URL and error covers a failed load; both show the default
        // portrait.
        RequestOptions headTitleOptions = new RequestOptions()
                .fallback(R.drawable.my_pic_head_portrait)
                .error(R.drawable.my_pic_head_portrait);
        Glide.with(this).load(personalInfo.getUserpic()).apply(headTitleOptions).into(portraitView);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = statusHeight;
        statusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.iv_myPortrait_set:
                // Opens a centered sheet with no cancel button, title or check mark.
                showSimpleBottomSheetList(true, false, false, null, 3, false, false);
                break;
        }
    }

    /**
     * description:弹出更多选择
     */
    private void showSimpleBottomSheetList(boolean isCenter, boolean isAddCancelBtn, boolean withIcon, CharSequence title,
                                           int itemCount, boolean isDraggable, boolean needRightMark) {
        final QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        builder.setGravityCenter(isCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(this))
                .setTitle(title)
                .setAddCancelBtn(isAddCancelBtn)
                .setAllowDrag(isDraggable)
                .setNeedRightMark(needRightMark)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        if (position == 0) {
                            openImgGalleryHolder();
                        }
                    }
                });
        if (needRightMark) {
            builder.setCheckedIndex(40);
        }
        builder.addItem("从手机相册选择");
        builder.addItem("取消");
        builder.build().show();
    }

    /**
     * description 图片上传
     */

    private void exeImgUpload(String avatarPath) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The token travels as a plain form field alongside the image part.
        multipartBuilder.addFormDataPart("token", GalreTecApplication.token);
        String relUriStr = null;
        RequestBody imgBody = RequestBody.create(MediaType.parse("application/octet-stream"), new File(avatarPath));
        try {
            // The file name is URL-encoded as UTF-8 before it becomes the part's filename, which
            // keeps non-ASCII names inside the header.
            relUriStr = URLEncoder.encode(new File(avatarPath).getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        multipartBuilder.addFormDataPart("image", relUriStr, imgBody);
        // The form is built only to take its parts, each already carrying its form-data
        // disposition header, and that list is handed to the service.
        List<MultipartBody.Part> imgPartList = multipartBuilder.build().parts();

        uploadSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).uploadUserAvatar(imgPartList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ImgUploadData>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted and onError end the stream exclusively, so each path
                        // dismisses the dialog itself.
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(MyPortraitSettingActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                        /*恢复原头像*/
                        PersonalInfo savedInfo = ((GalreTecApplication) getApplication()).getDataManager(MyPortraitSettingActivity.this).getUserInfo();
                        RequestOptions restoreOptions = new RequestOptions()
                                .fallback(R.drawable.my_pic_head_portrait)
                                .error(R.drawable.my_pic_head_portrait);
                        Glide.with(MyPortraitSettingActivity.this).load(savedInfo.getUserpic()).apply(restoreOptions).into(portraitView);
                    }

                    @Override
                    public void onNext(ImgUploadData imgUploadData) {
                        if ("0000".equals(imgUploadData.getStatus())) {
                            Toast.makeText(MyPortraitSettingActivity.this, imgUploadData.getMessage(), Toast.LENGTH_SHORT).show();
                            /*人员个人信息变动通知*/
                            PersonInfoRefreshEvent myInfoRefreshEvent = new PersonInfoRefreshEvent();
                            // Posts the change with field type 2 for subscribers elsewhere; this
                            // screen already shows the new image.
                            myInfoRefreshEvent.setUserFieldType(2);
                            EventBus.getDefault().post(myInfoRefreshEvent);

                        } else if (TextUtils.equals("0002", imgUploadData.getStatus())) {
                            // Only onError restores the old avatar, so these status branches leave
                            // the chosen image in the preview.
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(MyPortraitSettingActivity.this, imgUploadData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog appears when the subscription starts, before the request is
                        // sent.
                        tipDialog.show();
                    }
                });
    }

    /**
     * description:打开相册
     */
    private void openImgGalleryHolder() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .isCamera(true)
                .isCompress(true)
                .isEnableCrop(true)
                .showCropFrame(true)
                .showCropGrid(false)
                .withAspectRatio(1,1)
                .isPreviewImage(true)
                .compressQuality(80)
                .synOrAsy(false)
                .minimumCompressSize(100)
                .forResult(CHOOSE_IMG_REQUEST_PORTRAIT);
    }

    /*选择图片返回*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is handled; cancelling the picker does
        // nothing.
        if (resultCode == RESULT_OK) {
            if (null != data) {
                switch (requestCode) {
                    case CHOOSE_IMG_REQUEST_PORTRAIT:
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        // Uses the compressed file path, which the picker produces because
                        // isCompress is on. Only the first entry is read, since maxSelectNum is 1.
                        String choosedImgPath = selectList.get(0).getCompressPath();
                        /*显示头像*/
                        Glide.with(MyPortraitSettingActivity.this).load(choosedImgPath).into(portraitView);
                        /*开始上传头像*/
                        exeImgUpload(choosedImgPath);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling an unfinished upload keeps its callbacks from touching the dialog and the
        // view after the activity is destroyed.
        if (null != uploadSubscribe && !uploadSubscribe.isUnsubscribed()) {
            uploadSubscribe.unsubscribe();
        }
    }
}
