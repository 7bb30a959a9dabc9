/*
 * Collects a user's real name, ID number and three ID-card photos (front, back and hand-held),
 * uploads each photo, and submits the set to the server. On creation it fills the form from the
 * locally stored user info, locks it when the stored realname status is "1", and starts an
 * asynchronous OCR token request. Photos picked through PictureSelector return to
 * onActivityResult: front and back images first pass through OCR in isIdentityFront, and only
 * images whose required fields are read go on to exeImgUpload, which stores the server's returned
 * path in the matching field. submit needs all three paths plus an ID number equal to the one read
 * from the front image, then posts them, updates local storage through updateIDCard and broadcasts
 * a SettingRefreshEvent.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.ImgUploadData;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.SettingRefreshEvent;
import com.galretec.buckle.beans.SubmitIDAuthData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ocr.FileUtil;
import com.galretec.buckle.utils.DesensitizedUtils;
import com.galretec.buckle.utils.L;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.SoftHideKeyBoardUtil;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.GlideEngine;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RealNameAuthenticateActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks{
    private EditText nameEdt;
    private EditText IDCardEdt;
    private TextView handleBtn;
    private ImageView frontIv; //用户身份证正面照
    private ImageView backIv; //用户身份证背面反面照
    private TextView ocrBtn; //ocr扫描
    private ImageView portraitIv; //用户手持身份证照
    /**
     * Only the latest upload is held here, because each exeImgUpload call overwrites it. onDestroy
     * can therefore cancel only the most recent upload and the submit request.
     */
    private Subscription uploadSubscribe,submitSubscribe;
    private QMUITipDialog tipDialog;

    /**
     * Server-side paths returned by a successful upload; an empty string means that slot has no
     * uploaded image, and submit refuses to run. Each one is reset to "" just before a new upload
     * starts, so a failed re-upload leaves the slot empty rather than pointing at the previous
     * image.
     */
    private String frontServerImg = "";
    private String backServerImg = "";
    private String holderServerImg = "";

    /**
     * Request codes given to PictureSelector.forResult and matched in onActivityResult to decide
     * which photo slot a chosen image belongs to.
     */
    private static final int CHOOSE_IMG_REQUEST_FRONT = 257;
    private static final int CHOOSE_IMG_REQUEST_BACK = 258;
    private static final int CHOOSE_IMG_REQUEST_HOLDER = 259;

    /**
     * Upload kinds passed to exeImgUpload; its success callback uses them to pick which server
     * path field receives the returned value.
     */
    private static final int Type_IMG_FRONT = 1;
    private static final int Type_IMG_BACK = 2;
    private static final int Type_IMG_HOLDER = 3;

    /**
     * Request code for the OCR camera screen. It differs from 257–259, so onActivityResult handles
     * it in its own branch.
     */
    private static final int REQUEST_CODE_CAMERA = 102;
    /**
     * Becomes true only in the success callback of initAccessTokenWithAkSk. Until then
     * checkTokenStatus keeps the OCR camera button from opening the camera.
     */
    private boolean hasGotToken = false;


    /**
     * Toast texts shown when OCR cannot read the fields required for the front, back or hand-held
     * photo.
     */
    private String FRONT_MSG = "请上传身份证人像面";
    private String BACK_MSG = "请上传身份证国徽照";
    private String HUMAN_MSG = "请上传手持身份证照";

    private AlertDialog.Builder alertDialog;
    /**
     * ID number that OCR read from the most recent front image. submit requires the typed number,
     * with all whitespace removed, to equal it exactly. It stays null until a front image returns
     * both an ID number and an address, so submit fails that match until such an image has been
     * read.
     */
    private String currentdentifyNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initStatusBar and iniWidgets, because both look up views
        // in it.
        setContentView(R.layout.activity_real_name_authenticate);

        this.initStatusBar();

        this.iniWidgets();

    }

    //初始化状态栏
    private void initStatusBar() {
        // Uses dark status-bar text and sizes the status_bar placeholder to the system status bar
        // height, so the content below it starts under the bar.
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int h = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        lp.height = h;
        statusBar.setLayoutParams(lp);

        SoftHideKeyBoardUtil.assistActivity(this);
    }


    private void iniWidgets() {
        // A single loading dialog shared by the uploads and by submit. Each request shows it in
        // onStart and dismisses it in onCompleted or onError.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        // One builder is reused for every alertText call, so each call overwrites the title and
        // message set by the previous one.
        alertDialog = new AlertDialog.Builder(this);

        TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("实名认证");
        TextView backBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        handleBtn = (TextView) findViewById(R.id.btn_toolbar_handle);
        handleBtn.setText("提交");
        handleBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        handleBtn.setOnClickListener(this);

        nameEdt = (EditText) findViewById(R.id.tv_idAuth_name);
        IDCardEdt = (EditText) findViewById(R.id.tv_idAuth_idCard);

        ocrBtn = (TextView) findViewById(R.id.btn_idAuth_ocr);
        LinearLayout lnrFront = (LinearLayout) findViewById(R.id.lnr_idAuth_front);
        frontIv = (ImageView) findViewById(R.id.iv_idAuth_front);
        LinearLayout lnrBack = (LinearLayout) findViewById(R.id.lnr_idAuth_back);
        backIv = (ImageView) findViewById(R.id.iv_idAuth_back);
        LinearLayout lnrPortrait = (LinearLayout) findViewById(R.id.lnr_idAuth_portrait);
        portraitIv = (ImageView) findViewById(R.id.iv_idAuth_portrait);

        ocrBtn.setOnClickListener(this);
        lnrFront.setOnClickListener(this);
        lnrBack.setOnClickListener(this);
        lnrPortrait.setOnClickListener(this);

        // Pre-fills the form and the three image slots from the user info kept by the
        // application's data manager.
        GalreTecApplication application = (GalreTecApplication) this.getApplication();
        PersonalInfo info = application.getDataManager(this).getUserInfo();
        String realname = info.getRealname();
        String idcard = info.getIdcard();
        String idcard_image1 = info.getIdcard_image1();
        String idcard_image2 = info.getIdcard_image2();
        String idcard_image3 = info.getIdcard_image3();

        // A realname status of "1" disables every input and hides the submit button, so a
        // completed verification cannot be edited. Any other value, including null
        // (TextUtils.equals accepts null), leaves the form editable.
        if (TextUtils.equals("1",info.getRealname_status())){
            nameEdt.setEnabled(false);
            IDCardEdt.setEnabled(false);
            handleBtn.setVisibility(View.INVISIBLE);
            ocrBtn.setEnabled(false);
            lnrFront.setEnabled(false);
            lnrBack.setEnabled(false);
            lnrPortrait.setEnabled(false);
        }

        nameEdt.setText(realname);
        // Moves the cursor to the end of the pre-filled name.
        nameEdt.setSelection(realname.length());
        nameEdt.clearFocus();
        IDCardEdt.setText(DesensitizedUtils.idCardNum(idcard));

        // Glide shows the fallback drawable when the stored URL is null and the error drawable
        // when loading fails, so an empty slot always shows the side-specific placeholder.
        Glide.with(this).load(idcard_image1)
                .apply(new RequestOptions().fallback(R.drawable.pic_idcard).error(R.drawable.pic_idcard))
                .into(frontIv);

        Glide.with(this).load(idcard_image2)
                .apply(new RequestOptions().fallback(R.drawable.pic_idcardfan).error(R.drawable.pic_idcardfan))
                .into(backIv);

        Glide.with(this).load(idcard_image3)
                .apply(new RequestOptions().fallback(R.drawable.pic_shouchi).error(R.drawable.pic_shouchi))
                .into(portraitIv);

        // The token request is asynchronous. The OCR camera button only works after its success
        // callback has set hasGotToken.
        initAccessTokenWithAkSk();

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                TDevice.hideSoftInputWindow(this);
                finish();
                break;
            case R.id.btn_toolbar_handle:
                TDevice.hideSoftInputWindow(this);
                submit();
                break;
            // Requires the OCR token, then opens the OCR camera in ID-front mode. The camera
            // writes its image to the FileUtil save path, and onActivityResult reads the image
            // back from that same path.
            case R.id.btn_idAuth_ocr:
                if (!checkTokenStatus()) {
                    return;
                }

                intent = new Intent(this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);

                break;
            // Each photo slot hides the keyboard and then opens its own picker. The picker result
            // returns with that slot's request code.
            case R.id.lnr_idAuth_front:
                TDevice.hideSoftInputWindow(this);
                writeAndCameraTaskFront();
                break;
            case R.id.lnr_idAuth_back:
                TDevice.hideSoftInputWindow(this);
                writeAndCameraTaskBack();
                break;
            case R.id.lnr_idAuth_portrait:
                TDevice.hideSoftInputWindow(this);
                writeAndCameraTaskHolder();
                break;

        }
    }

    /**
     * Shows a toast when the token is still missing and returns the flag, so the caller can simply
     * return on false.
     */
    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    /**
     * Runs on the UI thread so it can be called from any thread. It shows an untitled or titled
     * dialog with a single confirm button.
     */
    private void alertText(final String title, final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }


    private void infoPopText(final String result) {
        alertText("", result);
    }

    /**
     * Authenticates the OCR SDK with an API key and secret key. On success hasGotToken is set. On
     * failure the error is only logged, so the flag stays false and the OCR button keeps showing
     * its toast.
     */
    private void initAccessTokenWithAkSk() {
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                hasGotToken = true;
            }
            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                Log.e("PP",error.getMessage());
            }
        }, getApplicationContext(),  "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
    }

    /**
     * Allows a single image (or a camera shot) and compresses it at quality 80, leaving images
     * under 100 KB uncompressed. onActivityResult reads getCompressPath, which relies on
     * isCompress(true). This picker passes synOrAsy(true), while the back and hand-held pickers
     * pass false.
     */
    private void openImgGalleryFront() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1) // 最大图片选择数量
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .isCompress(true)
                .isCamera(true)
                .isPreviewImage(true)
                .compressQuality(80)
                .synOrAsy(true)
                .minimumCompressSize(100) // 小于100kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_FRONT); //结果回调onActivityResult code
    }

    /**
     * Same configuration as the front picker except for synOrAsy(false) and the back request code.
     */
    private void openImgGalleryBack() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)// 最大图片选择数量
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .isCompress(true)
                .isCamera(true)
                .isPreviewImage(true)
                .compressQuality(80)
                .synOrAsy(false)
                .minimumCompressSize(100) // 小于100kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_BACK); //结果回调onActivityResult code
    }

    /**
     * Same configuration as the back picker, using the hand-held request code.
     */
    private void openImgGalleryHolder() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1) // 最大图片选择数量
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .isCompress(true)
                .isCamera(true)
                .isPreviewImage(true)
                .compressQuality(80)
                .synOrAsy(false)
                .minimumCompressSize(100) // 小于100kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_HOLDER); //结果回调onActivityResult code
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows its dialog and returns,
     * so only one message appears at a time. For example, if the name, ID, front and back are all
     * filled but holderServerImg is empty, only the hand-held message is shown.
     */
    private void submit(){
        String realName = nameEdt.getText().toString().trim();
        String idCard = IDCardEdt.getText().toString().trim();

        if (TextUtils.isEmpty(realName)){
            showMsgDialog("请输入姓名");
            return;
        }

        if (TextUtils.isEmpty(idCard)){
            showMsgDialog("请输入身份证号码");
            return;
        }

        if (TextUtils.isEmpty(frontServerImg)){
            showMsgDialog("请上传身份证人像面照片");
            return;
        }

        if (TextUtils.isEmpty(backServerImg)){
            showMsgDialog("请上传身份证国徽面照片");
            return;
        }

        if (TextUtils.isEmpty(holderServerImg)){
            showMsgDialog("请先上传手持身份证照");
            return;
        }

        // The match uses the text with every whitespace character removed, while the request sends
        // the number that was only trimmed. For example, "1101 0119" is compared as "11010119" but
        // sent as "1101 0119".
        String idString = IDCardEdt.getText().toString().replaceAll("\\s","");
        if (!idString.equals(currentdentifyNumber)){
            showMsgDialog("请输入正确的身份证号");
            return;
        }

        // A LinkedHashMap keeps the form fields in insertion order. The session token comes from
        // the static field on the application.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("realname", realName);
        params.put("idcard", idCard);
        params.put("image1",this.frontServerImg);
        params.put("image2",this.backServerImg);
        params.put("image3",this.holderServerImg);


        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        // The request runs on the IO scheduler and its callbacks run on the main thread. onStart
        // disables the submit button and shows the loading dialog, and onCompleted or onError
        // re-enables the button and dismisses the dialog, which prevents double submission while a
        // request is pending.
        submitSubscribe = service.submitIDAuth(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SubmitIDAuthData>() {
                    @Override
                    public void onCompleted() {
                        handleBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(RealNameAuthenticateActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                        handleBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(SubmitIDAuthData data) {
                        // A status of "0000" is treated as success: the server message is shown,
                        // the record is written locally with status "1", the screen closes and a
                        // SettingRefreshEvent is posted so its subscribers can reload. "0002" goes
                        // to showLoginExpireDialog, and any other status shows the server message.
                        if ("0000".equals(data.getStatus())){
                            Toast.makeText(RealNameAuthenticateActivity.this,data.getMessage(),Toast.LENGTH_SHORT).show();

                            updateIDCard("1", idCard, realName,frontServerImg,backServerImg,holderServerImg);

                            finish();
                            EventBus.getDefault().post(new SettingRefreshEvent());
                        }else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        }else{
                            showMsgDialog(data.getMessage());
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        handleBtn.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }

    /**
     * Runs the data manager's update of the "user_info" record on the IO scheduler and reports the
     * affected row count on the main thread, logging only when it is above zero. onError is empty,
     * so a failed write is silent. The subscription is not stored, so onDestroy does not cancel
     * it.
     */
    private void updateIDCard(final String verifyStatus, final String realName, final String idCard,final String image1,final String image2,final String image3) {
        Observable
                .create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        GalreTecApplication application = (GalreTecApplication) RealNameAuthenticateActivity.this.getApplication();
                        int i = application.getDataManager(RealNameAuthenticateActivity.this)
                                .updateIDCard("user_info", verifyStatus, realName, idCard,image1,image2,image3);
                        subscriber.onNext(i);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Integer i) {
                        if (i > 0) {
                            L.e("id222","更新成功!");
                        }
                    }
                });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels pending requests so their callbacks do not touch dialogs or views after the
        // activity is gone. Only the latest upload is reachable through uploadSubscribe.
        if ((uploadSubscribe != null) && !uploadSubscribe.isUnsubscribed()){
            uploadSubscribe.unsubscribe();
        }if ((submitSubscribe != null) && !submitSubscribe.isUnsubscribed()){
            submitSubscribe.unsubscribe();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled. The OCR camera code 102 matches
        // none of these cases and is handled by the separate check below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode){
                case CHOOSE_IMG_REQUEST_FRONT://正面
                    // The front and back slots are reset to their placeholders before OCR runs.
                    // The chosen photo only appears once isIdentityFront accepts it. get(0) is
                    // enough because each picker allows a single image.
                    frontIv.setImageResource(R.drawable.pic_idcard);
                    String frontPath = PictureSelector.obtainMultipleResult(data).get(0).getCompressPath();
                    isIdentityFront("front",false,frontPath);

                    break;
                case CHOOSE_IMG_REQUEST_BACK://反面
                    backIv.setImageResource(R.drawable.pic_idcardfan);
                    String backPath = PictureSelector.obtainMultipleResult(data).get(0).getCompressPath();
                    isIdentityFront("back",false,backPath);

                    break;
                // The hand-held photo skips OCR: it is shown at once and uploaded right away.
                case CHOOSE_IMG_REQUEST_HOLDER://手持
                    portraitIv.setImageResource(R.drawable.pic_shouchi);
                    String holderPath = PictureSelector.obtainMultipleResult(data).get(0).getCompressPath();
                    Glide.with(this).load(holderPath).into(portraitIv);

                    // The old path is cleared before uploading, so a failed upload leaves submit
                    // blocked instead of reusing the previous image.
                    holderServerImg = "";
                    exeImgUpload(Type_IMG_HOLDER,holderPath);
                    break;

            }
        }

        //ocr sdk
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // 根据返回的contentType类型判断是身份证正面还是反面照片
                String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
                // The image path is rebuilt from FileUtil rather than taken from the intent,
                // because it is the same path that was passed to the camera in onClick.
                String tempPath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();

                // Only the front content type is recognized. Any other type returned by the camera
                // is ignored.
                if (!TextUtils.isEmpty(contentType) && CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(contentType)) {
                    recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, tempPath);
                }
            }
        }

    }

    /**
     * Runs OCR on the camera image and, when an ID number is read, copies it into the ID field. It
     * does not set currentdentifyNumber, so submit still needs a front photo from the picker whose
     * OCR number matches the typed one.
     */
    private void recIDCard(String fileName, String imgPath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(imgPath));
        // 设置身份证正反面
        param.setIdCardSide(fileName);

        // 设置方向检测
        param.setDetectDirection(true);

        // 设置图像压缩质量
        param.setImageQuality(20);

        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                if (result != null) {
                    Word name = result.getName();
                    if (result.getIdNumber() != null) {
                        IDCardEdt.setText(result.getIdNumber().toString());
                    }
                }
            }
            @Override
            public void onError(OCRError error) {
                alertText("", error.getMessage());
            }
        });
    }

    /**
     * 识别身份证照片，通过后显示并上传
     *
     * @param fileName 身份证面（front/back）
     * @param IdentityVerification 是否验证手持身份证
     * @param imgPath 图片路径
     */
    private void isIdentityFront(final String fileName, final boolean IdentityVerification, final String imgPath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(imgPath));
        // 设置身份证正反面
        param.setIdCardSide(fileName);

        // 设置方向检测
        param.setDetectDirection(true);

        // 设置图像压缩质量
        param.setImageQuality(20);

        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                Log.e("IDCardResult",String.valueOf(result));
                // isFront is consulted only when OCR returns a null result, to choose which toast
                // to show.
                boolean isFront = fileName == "front";

                if (result != null) {
                    //手持验证
                    if (IdentityVerification){
                        Word idNumber = result.getIdNumber();
                        Word address = result.getAddress();
                        String idStr = idNumber == null ? null : idNumber.toString();
                        String addressStr = address == null ? null : address.toString();

                        boolean isValid1 = false;
                        boolean isValid2 = false;

                        if (idStr != null && idStr.length() > 0) {
                            isValid1 = true;
                        }

                        if (addressStr != null && addressStr.length() > 0) {
                            isValid2 = true;
                        }

                        if (isValid1 == false && isValid2 == false){
                            Toast.makeText(RealNameAuthenticateActivity.this,HUMAN_MSG,Toast.LENGTH_LONG).show();
                        }else{
                            Glide.with(RealNameAuthenticateActivity.this).load(imgPath).into(portraitIv);

                            holderServerImg = "";
                            exeImgUpload(Type_IMG_HOLDER,imgPath);

                        }

                    }else{
                        // If OCR returns no ID-number or address Word, the method returns
                        // silently: the placeholder stays and no toast appears. Otherwise the ID
                        // is recorded for submit before validation, so an empty ID string sets
                        // currentdentifyNumber to "" and then shows FRONT_MSG.
                        if (fileName == "front"){

                            Word idNumber = result.getIdNumber();
                            Word address = result.getAddress();

                            if (idNumber == null || address == null) {
                                return;
                            }

                            String idStr = idNumber.toString();
                            String addressStr = address.toString();

                            currentdentifyNumber= idStr;

                            boolean isValid1 = false;
                            boolean isValid2 = false;

                            if (idStr != null && idStr.length() > 0) {
                                isValid1 = true;
                            }

                            if (addressStr != null && addressStr.length() > 0) {
                                isValid2 = true;
                            }

                            if (isValid1 == false || isValid2 == false) {
                                Toast.makeText(RealNameAuthenticateActivity.this,FRONT_MSG,Toast.LENGTH_LONG).show();
                            }else{
                                Glide.with(RealNameAuthenticateActivity.this).load(imgPath).into(frontIv);

                                frontServerImg = "";
                                exeImgUpload(Type_IMG_FRONT,imgPath);
                            }

                        }else{
                            Word signDate = result.getSignDate();
                            Word issueAuthority = result.getIssueAuthority();

                            if (signDate == null || issueAuthority == null) {
                                return;
                            }

                            String signDateStr = signDate.toString();
                            String issueAuthorityStr = issueAuthority.toString();

                            boolean isValid1 = false;
                            boolean isValid2 = false;

                            if (signDateStr != null && signDateStr.length() > 0) {
                                isValid1 = true;
                            }

                            if (issueAuthorityStr != null && issueAuthorityStr.length() > 0) {
                                isValid2 = true;
                            }

                            if (isValid1 == false || isValid2 == false) {
                                Toast.makeText(RealNameAuthenticateActivity.this,BACK_MSG,Toast.LENGTH_LONG).show();
                            }else{
                                Glide.with(RealNameAuthenticateActivity.this).load(imgPath).into(backIv);
                                backServerImg = "";
                                exeImgUpload(Type_IMG_BACK,imgPath);

                            }

                        }
                    }


                }else{
                    // A null OCR result shows the side-specific toast. The placeholder set in
                    // onActivityResult stays visible.
                    if (isFront){
                        Toast.makeText(RealNameAuthenticateActivity.this,FRONT_MSG,Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(RealNameAuthenticateActivity.this,BACK_MSG,Toast.LENGTH_LONG).show();
                    }
                }

            }
            @Override
            public void onError(OCRError error) {
                // An OCR failure shows the error message. The server path from any earlier
                // successful upload is not cleared here, so submit can still pass with that
                // earlier image while the placeholder is displayed.
                alertText("", error.getMessage());
            }
        });
    }

    /**
     * Builds a multipart form containing the session token and the image file, sent as
     * application/octet-stream. The file name is URL-encoded as UTF-8, so "a b.jpg" is sent as
     * "a+b.jpg". If encoding throws, the part is added with a null file name.
     */
    private void exeImgUpload(final int i,final String imgPath){
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("token", GalreTecApplication.token);
        File file = new File(imgPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        String filename = null;
        try {
            filename = URLEncoder.encode(file.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        builder.addFormDataPart("image", filename, requestBody);

        // The individual parts are passed rather than the built body, matching the parameter that
        // uploadIDCardImg takes.
        List<MultipartBody.Part> parts = builder.build().parts();

        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        // The captured upload kind i decides which server path field the success callback fills.
        // The loading dialog is shown in onStart and dismissed in onCompleted or onError. Starting
        // a new upload overwrites uploadSubscribe.
        uploadSubscribe = service.uploadIDCardImg(parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ImgUploadData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("TT",e.toString());
                        Toast.makeText(RealNameAuthenticateActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(ImgUploadData data) {
                        // On "0000" the returned info becomes the server path for the slot chosen
                        // by i. On "0002" the login-expired dialog is shown. On any other status
                        // the slot's path stays empty and only the message is shown.
                        if ("0000".equals(data.getStatus())){
                            Toast.makeText(RealNameAuthenticateActivity.this,data.getMessage(),Toast.LENGTH_SHORT).show();

                            String info = data.getInfo();

                            if (i == Type_IMG_FRONT){
                                frontServerImg = info;
                            }else if (i == Type_IMG_BACK){
                                backServerImg = info;
                            }else if (i == Type_IMG_HOLDER){
                                holderServerImg = info;
                            }
                        }else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        }else{
                            Toast.makeText(RealNameAuthenticateActivity.this,data.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When any requested permission has been permanently denied, opens a dialog that leads the
        // user to the app settings. Otherwise a denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("在设置-应用-布扣-权限中开启读写与拍照权限，以正常使用功能")
                    .build()
                    .show();
        }
    }

    /**
     * Storage-write and camera permissions checked by hasWriteAndCameraPermissions.
     */
    private static final String[] WRITE_AND_CAMERA = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private boolean hasWriteAndCameraPermissions() {
        return EasyPermissions.hasPermissions(this, WRITE_AND_CAMERA);
    }

    /**
     * EasyPermissions calls this again automatically once a permission request with code 123 has
     * been fully granted.
     */
    @AfterPermissionGranted(123)
    public void writeAndCameraTaskFront() {
        openImgGalleryFront();
    }

    @AfterPermissionGranted(123)
    public void writeAndCameraTaskBack(){
        openImgGalleryBack();
    }

    public void writeAndCameraTaskHolder(){
        openImgGalleryHolder();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }
}
