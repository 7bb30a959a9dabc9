/*
 * Lets a user edit one stored bank card. onCreate builds the widgets, loads the province and city
 * list from a local properties file, and requests the bank name list and the card detail; the card
 * id comes from the launching Intent. When the detail arrives, the form is filled and the area
 * view is tagged with province and city ids, and those tags gate both the branch bank lookup and
 * the submit. Bottom popups offer bank type and branch bank choices, an OCR camera flow fills the
 * card number, and the SMS code request runs alongside a 60-second countdown. A successful edit
 * posts a list refresh event and finishes; onDestroy cancels the timer and every held subscription
 * and releases the OCR instance.
 */
package com.galretec.buckle.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.BankLinkNumberAdapter;
import com.galretec.buckle.adapters.BankTypeAdapter;
import com.galretec.buckle.beans.AddBankCardData;
import com.galretec.buckle.beans.BankCardListRefreshEvent;
import com.galretec.buckle.beans.CityInfo2;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.ProvinceInfo2;
import com.galretec.buckle.beans.RecommendBankListData;
import com.galretec.buckle.beans.RecommendBankListItem;
import com.galretec.buckle.beans.SmsValidateCodeData;
import com.galretec.buckle.beans.UniPayBankCardData;
import com.galretec.buckle.beans.UniPayBankCardInfo;
import com.galretec.buckle.beans.UniPayBankNumberData;
import com.galretec.buckle.beans.UniPayBankNumberInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ocr.FileUtil;
import com.galretec.buckle.ocr.RecognizeService;
import com.galretec.buckle.utils.CountDownTimerUtils;
import com.galretec.buckle.utils.GsonUtils;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.ClearEditText;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.suke.widget.SwitchButton;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Single screen controller: every clickable widget routes to onClick, and each network call is an
 * Rx chain that runs on the io scheduler and delivers on the main thread, so the subscriber
 * callbacks may touch views directly.
 */
public class EditBankCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller passes the card id as a String; iniWidgets reads it
     * and sends it as bank_id to the detail request.
     */
    public static final String Key_BankCard_Item = "bank-card-item";

    private TextView holderNameTv;//持卡人姓名
    private ClearEditText cardNumEdt;//银行卡卡号
    private ClearEditText cardTypeEdt;//银行卡类型
    private ClearEditText openBankEdt;//银行卡开户行
    private TextView openAreaTv;//银行卡开户地区
    private ClearEditText phoneEdt;//手机号码
    private ClearEditText checkCodeEdt;//验证码
    private ClearEditText linkBankNumberEdt;//联行号
    private TextView validateCodeTv;//获取验证码按钮
    private SwitchButton switchButton;//是否设置默认卡
    private ImageView bankTypeBtn;//银行卡类型按钮
    private ImageView openBankBtn;//银行卡开户行选择按钮

    /**
     * One loading dialog shared by the detail, bank list, branch bank and edit requests; each
     * shows it in onStart and dismisses it in onCompleted or onError, so when two requests
     * overlap, the first to finish hides it.
     */
    private QMUITipDialog tipDialog;
    /**
     * Builder reused by alertText, so each call overwrites the title and message set by the
     * previous one.
     */
    private AlertDialog.Builder alertDialog;

    /**
     * Held so onDestroy can unsubscribe a request still in flight when the screen closes.
     */
    private Subscription smsSubscribe;
    /**
     * Assigned by both getBankCardInfo and editBankCardInfo2, so it holds whichever of the two
     * requests was started last.
     */
    private Subscription addSubscribe;
    private Subscription getBankListSubscribe;
    private Subscription bankNameSubscribe;

    /**
     * All four popups are built lazily on first use; the two instruction popups and the branch
     * bank popup are then reused, while the bank type popup is rebuilt whenever it is not showing.
     */
    private PopupWindow popWindowHolder;
    private PopupWindow popWindowPhone;
    private PopupWindow bankCardTypePopWindow;
    private PopupWindow openBankPopWindow;

    /**
     * Replaced by a new timer on each accepted code request; onDestroy cancels only the latest
     * one.
     */
    private CountDownTimerUtils mCountDownTimerUtils;

    /**
     * Null until the detail request succeeds; the submit click is ignored while it is null, and
     * editBankCardInfo2 reads its id as the bank_id of the edit.
     */
    private UniPayBankCardInfo bankCardInfo;//商家的银行卡信息（编辑时才会使用）

    /**
     * Result of getArea; null when the area file cannot be read or parsed, in which case the area
     * text is left empty.
     */
    private ArrayList<ProvinceInfo2> areaData;//地区列表
    /**
     * Set only when the bank name request returns the success status; stays null otherwise,
     * leaving the bank type list empty and the name-to-id lookup without matches.
     */
    private List<RecommendBankListItem> recommendBankData;

    /**
     * Created inside initOpenBankPopup, so it is non-null only after the branch bank popup has
     * been built once.
     */
    private BankLinkNumberAdapter bankLinkNumberAdapter;

    /**
     * Flipped to true only by the OCR token success callback; checkTokenStatus reads it to gate
     * the camera.
     */
    private boolean hasGotToken = false;

    /**
     * Passed to startActivityForResult for the camera and matched in onActivityResult to pick out
     * the recognition result.
     */
    private static final int REQUEST_CODE_BANKCARD = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bank_card);
        initStatusBar();

        iniWidgets();

        areaData = getArea();
        getBankNameList();
    }

    /**
     * Binds the views and listeners, builds the loading dialog, shows the holder name, starts the
     * OCR token request, and finally requests the card detail.
     */
    private void iniWidgets() {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        alertDialog = new AlertDialog.Builder(this);
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText("编辑银行卡");

        TextView btnBack = (TextView) findViewById(R.id.btn_toolbar_back);//顶部左侧按钮
        btnBack.setOnClickListener(this);

        holderNameTv = (TextView) findViewById(R.id.tv_add_bankCard_name);
        TextView holderTv = (TextView) findViewById(R.id.tv_add_bankCard_holder);

        cardNumEdt = (ClearEditText) findViewById(R.id.edt_add_bankCard_number);
        TextView cameraTv = (TextView) findViewById(R.id.tv_add_bankCard_camera);

        cardTypeEdt = (ClearEditText) findViewById(R.id.edt_add_bankCard_type);
        bankTypeBtn = (ImageView) findViewById(R.id.btn_add_bankCard_cardType);

        openAreaTv = (TextView) findViewById(R.id.tv_add_bankCard_openArea);

        openBankEdt = (ClearEditText) findViewById(R.id.edt_add_bankCard_openBank);
        openBankBtn = (ImageView) findViewById(R.id.btn_add_bankCard_openBank);

        linkBankNumberEdt = (ClearEditText) findViewById(R.id.edt_add_bankCard_linkBankNumber);

        phoneEdt = (ClearEditText) findViewById(R.id.edt_add_bankCard_phone);
        TextView phoneTv = (TextView) findViewById(R.id.tv_add_bankCard_phone);

        checkCodeEdt = (ClearEditText) findViewById(R.id.edt_add_bankCard_checkCode);
        validateCodeTv = (TextView) findViewById(R.id.tv_add_bankCard_getValidateCode);

        switchButton = (SwitchButton) findViewById(R.id.btn_add_bankCard_switch);

        Button handleBtn = (Button) findViewById(R.id.btn_add_bankCard_handle);
        // The shared add-card layout is reused, so the title and the action button text are set
        // here for edit mode.
        handleBtn.setText("编辑");

        holderTv.setOnClickListener(this);
        cameraTv.setOnClickListener(this);
        phoneTv.setOnClickListener(this);
        openAreaTv.setOnClickListener(this);
        validateCodeTv.setOnClickListener(this);
        handleBtn.setOnClickListener(this);
        bankTypeBtn.setOnClickListener(this);
        openBankBtn.setOnClickListener(this);


        // The holder name is shown from the stored user profile and has no input field; it cannot
        // be edited here.
        PersonalInfo info = (((GalreTecApplication) getApplication()).getDataManager(this)).getUserInfo();
        holderNameTv.setText(info.getRealname());

        // Runs asynchronously; a camera click before the callback succeeds is refused by
        // checkTokenStatus.
        initAccessTokenWithAkSk();

        //获取商户编辑时的银行卡详情
        Intent intent = getIntent();
        // Whatever this extra holds, including null when it is absent, goes unchanged into the
        // detail request.
        String bankId = intent.getStringExtra(Key_BankCard_Item);

        getBankCardInfo(bankId);
    }

    /**
     * 初始化系统状态栏
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);

        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int height = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = height;
        statusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.btn_add_bankCard_cardType://银行卡类型选择
                // The keyboard is hidden first so it does not cover the bottom popup that follows.
                TDevice.hideSoftInputWindow(this);
                showBankCardTypePopupWindow();
                break;
            case R.id.btn_add_bankCard_openBank://开户行选择
                TDevice.hideSoftInputWindow(this);
                getOpenBankAndLink();
                break;
            case R.id.tv_add_bankCard_holder:
                showHolderPopWindow();
                break;
            case R.id.tv_add_bankCard_camera:
                // Without an OCR token the recognition step could not run, so the camera is not
                // opened.
                if (!checkTokenStatus()) {
                    return;
                }
                Intent intent = new Intent(this, CameraActivity.class);
                // The camera activity writes the photo to this path, and onActivityResult reads
                // the same file back from FileUtil.getSaveFile.
                intent.putExtra("outputFilePath",
                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                intent.putExtra("contentType",
                        "bankCard");

                startActivityForResult(intent, REQUEST_CODE_BANKCARD);
                break;
            case R.id.tv_add_bankCard_phone:
                showPhonePopWindow();
                break;
            case R.id.tv_add_bankCard_getValidateCode:
                // The phone number is trimmed before validation, so surrounding spaces do not fail
                // the mobile number check.
                String phone = phoneEdt.getText().toString().trim();
                performValidateCode(phone);
                break;
            case R.id.btn_add_bankCard_handle:
                // Until the detail has loaded there is no card id to edit, so the click does
                // nothing.
                if (bankCardInfo != null) {
                    editBankCardInfo2();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests the branch banks for the chosen province, city and bank, then shows them in a
     * popup; picking one fills both the branch name and the link number.
     */
    private void getOpenBankAndLink(){

        // Both area tags are set only in updateDisplay, so nothing is requested until the card
        // detail has loaded.
        if (openAreaTv.getTag(R.id.tag_second) == null) {
            showMsgDialog("请选择银行卡开户地区");
            return;
        }
        String provinceId = openAreaTv.getTag(R.id.tag_first).toString();
        String cityId = openAreaTv.getTag(R.id.tag_second).toString();

        // The tag on cardTypeEdt is set only when a bank is picked from the type list. When the
        // type text came from the loaded card detail there is no tag, so the id is found by exact
        // name match in recommendBankData. bankId stays null if the list is not loaded or no
        // name matches.
        String bankId;
        if (cardTypeEdt.getTag()==null){
            bankId=null;
            for (int i = 0; recommendBankData != null && i < recommendBankData.size(); i++) {
                if (recommendBankData.get(i).getName().equals(cardTypeEdt.getText().toString())){
                    bankId=recommendBankData.get(i).getId();
                    break;
                }
            }
        }else {
            bankId=cardTypeEdt.getTag().toString();
        }

        // LinkedHashMap keeps the parameters in insertion order when the request is built.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("prov_id", provinceId);
        map.put("city_id", cityId);
        map.put("bank_id", bankId);

        getBankListSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayBankNum(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UniPayBankNumberData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(EditBankCardActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(UniPayBankNumberData data) {
                        // Status handling shared by the requests here: "0000" takes the success
                        // path, "0002" opens the login expiry dialog, and any other status shows
                        // the server message.
                        if ("0000".equals(data.getStatus())) {
                            List<UniPayBankNumberInfo> bankInfoList;
                            bankInfoList = data.getInfo();
                            showOpenBankPopupWindow(bankInfoList);
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(EditBankCardActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * 显示开户行选择
     */
    public void showOpenBankPopupWindow(List<UniPayBankNumberInfo> bankInfoList) {

        if (openBankPopWindow == null) {
            initOpenBankPopup();
        }

        if (!openBankPopWindow.isShowing()) {
            bankLinkNumberAdapter.addMore(bankInfoList);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The dim is undone by the dismiss listener installed in initOpenBankPopup, which puts
            // alpha back to 1.
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            openBankPopWindow.showAtLocation(
                    (View) findViewById(R.id.lnr_addBank_card), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 初始化开户行
     */
    private void initOpenBankPopup() {
        View popup = View.inflate(this, R.layout.popup_seller_station_column, null);
        TextView cancle = (TextView) popup.findViewById(R.id.tv_popup_station_cancel);
        TextView title = (TextView) popup.findViewById(R.id.tv_popup_station_title);
        title.setText("请选择开户行");
        TextView confirm = (TextView) popup.findViewById(R.id.tv_popup_station_certain);
        confirm.setVisibility(View.INVISIBLE);
        ListView openBankListView = (ListView) popup.findViewById(R.id.lv_popup_station_column);
        bankLinkNumberAdapter = new BankLinkNumberAdapter();
        openBankListView.setAdapter(bankLinkNumberAdapter);

        // 按钮监听
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBankPopWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        openBankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                UniPayBankNumberInfo bankNumberInfo = bankLinkNumberAdapter.getItem(position);

                // A row fills the branch name and its link number together and places each cursor
                // at the end, so the two fields stay consistent with one list entry.
                openBankEdt.setText(bankNumberInfo.getLbnk_nm());
                openBankEdt.setSelection(bankNumberInfo.getLbnk_nm().length());

                linkBankNumberEdt.setText(bankNumberInfo.getLbnk_no());
                linkBankNumberEdt.setSelection(bankNumberInfo.getLbnk_no().length());

                openBankPopWindow.dismiss();
            }
        });
        // 弹出窗
        int height = getResources().getDisplayMetrics().heightPixels;
        // The popup spans the full width and 70 percent of the screen height; for example, a 1920
        // px tall display gives (int) (1920 * 0.7) = 1344 px.
        openBankPopWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (height * 0.7d));
        openBankPopWindow.setOutsideTouchable(true);
        openBankPopWindow.setFocusable(true);
        openBankPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        openBankPopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        // Every way of closing the popup, whether cancel, a row tap or an outside touch, passes
        // through this listener, which clears the dim set before showing.
        openBankPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 获取银行名称列表
     */
    private void getBankNameList() {
        Map<String, String> map = new LinkedHashMap<>();

        // The bank name request keeps its own subscription so onDestroy can cancel it.
        bankNameSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayBanks(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecommendBankListData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(EditBankCardActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(RecommendBankListData data) {
                        if ("0000".equals(data.getStatus())) {
                            recommendBankData = data.getInfo();

                        } else {
                            Toast.makeText(EditBankCardActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 显示银行卡类型选择
     */
    public void showBankCardTypePopupWindow() {

        if (bankCardTypePopWindow == null || !bankCardTypePopWindow.isShowing()) {
            initBankCardTypePopup();
        }

        if (!bankCardTypePopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            bankCardTypePopWindow.showAtLocation(
                    (View) findViewById(R.id.lnr_addBank_card), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 初始化银行卡类型
     */
    private void initBankCardTypePopup() {
        View popup = View.inflate(this, R.layout.popup_seller_station_column, null);
        TextView cancle = (TextView) popup.findViewById(R.id.tv_popup_station_cancel);
        TextView title = (TextView) popup.findViewById(R.id.tv_popup_station_title);
        title.setText("请选择银行卡类型");
        TextView confirm = (TextView) popup.findViewById(R.id.tv_popup_station_certain);
        confirm.setVisibility(View.INVISIBLE);
        ListView bankCardTypeListView = (ListView) popup.findViewById(R.id.lv_popup_station_column);
        final BankTypeAdapter bankTypeAdapter = new BankTypeAdapter();

        bankCardTypeListView.setAdapter(bankTypeAdapter);

        // The bank list is copied into the adapter each time this popup is built, which happens
        // on every opening.
        if (recommendBankData != null) {
            bankTypeAdapter.addMore(recommendBankData);
        }

        // 按钮监听
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankCardTypePopWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        bankCardTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                RecommendBankListItem item = bankTypeAdapter.getItem(position);

                cardTypeEdt.setText(item.getName());
                cardTypeEdt.setSelection(item.getName().length());
                // This tag is the bank id that getOpenBankAndLink prefers over the name lookup, so
                // a picked type always sends its exact id.
                cardTypeEdt.setTag(item.getId());

                bankCardTypePopWindow.dismiss();
            }
        });

        // 弹出窗
        int height = getResources().getDisplayMetrics().heightPixels;
        bankCardTypePopWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (height * 0.7d));
        bankCardTypePopWindow.setOutsideTouchable(true);
        bankCardTypePopWindow.setFocusable(true);
        bankCardTypePopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        bankCardTypePopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        bankCardTypePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Returns the token flag and shows a long toast when it is still false, so callers can just
     * return.
     */
    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    /**
     * Requests the OCR access token from the key pair; on success the camera is unlocked, while an
     * error is only logged and leaves hasGotToken false for the rest of this screen.
     */
    private void initAccessTokenWithAkSk() {
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                String token = result.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                Log.e("PP", error.getMessage());
            }
        }, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
    }

    /**
     * 执行获取验证码
     *
     * @param phone 手机号
     */
    public void performValidateCode(String phone) {

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请先输入手机号码", Toast.LENGTH_SHORT).show();
        } else {
            if (!TDevice.isMobileNo(phone)) {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            } else {
                //倒计时
                mCountDownTimerUtils = new CountDownTimerUtils(validateCodeTv, 60000, 1000);
                mCountDownTimerUtils.start();
                //获取验证码
                getValidateCode(phone);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_BANKCARD && resultCode == Activity.RESULT_OK) {
            RecognizeService.recBankCard(EditBankCardActivity.this, FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath(),
                    new RecognizeService.ServiceListener() {
                        @Override
                        public void onResult(String result) {
                            // The result is split into lines, and the first line is split on the
                            // full-width colon; for a first line "label：value" the card field
                            // receives "value". The parsing expects at least three lines and a
                            // colon in the first one.
                            String[] resultStrings = TextUtils.split(result, "\n");
                            String[] resultString1 = TextUtils.split(resultStrings[0], "：");
                            TextUtils.split(resultStrings[2], "：");

                            cardNumEdt.setText(resultString1[1]);

                        }
                    });

        }
    }

    /**
     * Posts the dialog to the UI thread so it can be called from any thread; the positive button
     * has no listener and just closes the dialog.
     */
    private void alertText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    /**
     * Shows the given text in the alert with an empty title.
     */
    private void infoPopText(final String result) {
        alertText("", result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }

        if (smsSubscribe != null && !smsSubscribe.isUnsubscribed()) {
            smsSubscribe.unsubscribe();
        }

        if (addSubscribe != null && !addSubscribe.isUnsubscribed()) {
            addSubscribe.unsubscribe();
        }

        if (getBankListSubscribe != null && !getBankListSubscribe.isUnsubscribed()) {
            getBankListSubscribe.unsubscribe();
        }

        if (bankNameSubscribe != null && !bankNameSubscribe.isUnsubscribed()) {
            bankNameSubscribe.unsubscribe();
        }

        // 释放内存资源
        OCR.getInstance(this).release();
    }

    /**
     * 获取验证码
     *
     * @param phone 手机号码
     */
    private void getValidateCode(String phone) {
        Map<String, String> map = new LinkedHashMap<>();

        map.put("token", GalreTecApplication.token);
        map.put("bank_phone", phone);

        smsSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .bankCardSms(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SmsValidateCodeData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(EditBankCardActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SmsValidateCodeData data) {
                        if ("0000".equals(data.getStatus())) {
                            Toast.makeText(EditBankCardActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(EditBankCardActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 编辑银行卡
     */
    private void editBankCardInfo2() {
        String holder = holderNameTv.getText().toString().trim();//持卡人姓名
        String cardNum = cardNumEdt.getText().toString().trim();//银行卡卡号
        if (TextUtils.isEmpty(cardNum)) {
            showMsgDialog("请输入银行卡卡号");
            return;
        }
        String cardType = cardTypeEdt.getText().toString().trim();//银行卡类型
        if (TextUtils.isEmpty(cardType)) {
            showMsgDialog("请输入银行卡类型");
            return;
        }
        // The area tags exist only after updateDisplay, so this also blocks submitting before the
        // detail has loaded.
        if (openAreaTv.getTag(R.id.tag_second)==null) {
            showMsgDialog("请选择银行卡开户地区");
            return;
        }
        String provinceId = openAreaTv.getTag(R.id.tag_first).toString(); //银行卡开户所在省Id
        String cityId = openAreaTv.getTag(R.id.tag_second).toString();    //银行卡开户所在市Id

        String openBank = openBankEdt.getText().toString().trim();//银行卡开户行
        if (TextUtils.isEmpty(openBank)) {
            showMsgDialog("请输入银行卡开户行");
            return;
        }
        String linkBankNumber = linkBankNumberEdt.getText().toString().trim();//联行号
        if (TextUtils.isEmpty(linkBankNumber)) {
            showMsgDialog("请输入联行号");
            return;
        }

        String phoneNum = phoneEdt.getText().toString().trim();//手机号码
        if (TextUtils.isEmpty(phoneNum)) {
            showMsgDialog("请输入手机号码");
            return;
        }
        String checkCode = checkCodeEdt.getText().toString().trim();//验证码
        if (TextUtils.isEmpty(checkCode)) {
            showMsgDialog("请输入验证码");
            return;
        }
        // The switch state is sent as "1" when checked and "0" otherwise, the same encoding
        // updateDisplay reads back.
        String isDefault = switchButton.isChecked() ? "1" : "0";

        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        // The card id comes from the loaded detail, while bank_name carries the bank type text
        // from the form rather than a bank id.
        map.put("bank_id", bankCardInfo.getId());//银行卡编号
        map.put("bank_name", cardType);//类型
        map.put("bank_num", cardNum);
        map.put("province_id", provinceId);//开户行地址
        map.put("city_id", cityId);
        map.put("bank_open_name", openBank);
        map.put("bank_open_num", linkBankNumber);
        map.put("bank_phone", phoneNum);
        map.put("sms_code", checkCode);
        map.put("is_default", isDefault);

        addSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayBankEdit(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddBankCardData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("-------",String.valueOf(e.getMessage()));
                        Toast.makeText(EditBankCardActivity.this, R.string.network_crash1, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(AddBankCardData data) {
                        // On success the screen finishes and the refresh event is still posted,
                        // because finish only schedules the close; the list screen can then
                        // reload.
                        if ("0000".equals(data.getStatus())) {
                            Toast.makeText(EditBankCardActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                            //通知银行卡列表刷新
                            EventBus.getDefault().post(new BankCardListRefreshEvent());
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            showMsgDialog(data.getMessage());
                        }
                    }
                });
    }

    /**
     * 显示持卡人姓名说明
     */
    private void showHolderPopWindow() {

        //初始化
        if (popWindowHolder == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_bank_holder_instruction, null);

            ((Button) popupView.findViewById(R.id.btn_popup_bank_know1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindowHolder.dismiss();
                }
            });

            popWindowHolder = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            popWindowHolder.setFocusable(true);
            popWindowHolder.setOutsideTouchable(true);
            popWindowHolder.setBackgroundDrawable(new BitmapDrawable());
            popWindowHolder.setAnimationStyle(R.style.anim_menu_bottombar);
            popWindowHolder.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }

        if (!popWindowHolder.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.8f;
            getWindow().setAttributes(lp);
            popWindowHolder.showAtLocation(
                    (View) findViewById(R.id.lnr_addBank_card), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 显示手机号码说明
     */
    private void showPhonePopWindow() {

        //初始化
        if (popWindowPhone == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_bank_phone_instruction, null);

            ((Button) popupView.findViewById(R.id.btn_popup_bank_know2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindowPhone.dismiss();
                }
            });

            popWindowPhone = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindowPhone.setFocusable(true);
            popWindowPhone.setOutsideTouchable(true);

            popWindowPhone.setBackgroundDrawable(new BitmapDrawable());
            popWindowPhone.setAnimationStyle(R.style.anim_menu_bottombar);
            popWindowPhone.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }

        if (!popWindowPhone.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.8f;
            getWindow().setAttributes(lp);
            popWindowPhone.showAtLocation(
                    (View) findViewById(R.id.lnr_addBank_card), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 获取商户编辑时的银行卡详情
     *
     * @param bankCardId 银行卡ID
     */
    private void getBankCardInfo(String bankCardId) {

        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("bank_id", bankCardId);

        addSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayBankInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UniPayBankCardData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(EditBankCardActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(UniPayBankCardData data) {
                        if ("0000".equals(data.getStatus())) {
                            bankCardInfo = data.getInfo();//获取银行卡详情
                            updateDisplay(bankCardInfo);
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(EditBankCardActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * 显示详情
     *
     * @param info 银行卡详情
     */
    private void updateDisplay(UniPayBankCardInfo info) {
        String numStr = info.getBank_num();//银行卡号
        String phoneStr = info.getBank_phone();//手机号码
        String bankNameStr = info.getBank_name();//银行卡类型
        String openBankProvinceId = info.getProvince_id();//开户行所在省Id
        String openBankCityId = info.getCity_id();//开户行所在市Id
        String openBankNameStr = info.getBank_open_name();//开户行
        String openBankNumber = info.getBank_open_num();//联行号
        String isDefaultBankNum = info.getIs_default();//是否默认银行卡

        cardNumEdt.setText(numStr);
        cardNumEdt.setSelection(numStr.length());
        cardTypeEdt.setText(bankNameStr);
        cardTypeEdt.setSelection(bankNameStr.length());
        openAreaTv.setText(getETRealDistrictName(info));//设置开户所在区的名称
        // These two tags are the only source of the province and city ids for both the branch bank
        // request and the edit request.
        openAreaTv.setTag(R.id.tag_first, openBankProvinceId);//银行卡开户所在省Id
        openAreaTv.setTag(R.id.tag_second, openBankCityId);//银行卡开户所在市
        openBankEdt.setText(openBankNameStr);
        openBankEdt.setSelection(openBankNameStr.length());
        linkBankNumberEdt.setText(openBankNumber);
        linkBankNumberEdt.setSelection(openBankNumber.length());
        phoneEdt.setText(phoneStr);
        phoneEdt.setSelection(phoneStr.length());

        // TextUtils.equals treats a null flag as not "1", so a missing value leaves the switch
        // off.
        switchButton.setChecked(TextUtils.equals(isDefaultBankNum, "1"));
    }

    /**
     * 获取开户所在地区名称
     *
     * @return 地区名称
     */
    private String getETRealDistrictName(UniPayBankCardInfo info) {
        StringBuilder stringBuilder;
        if (areaData != null) {
            String provinceId = info.getProvince_id();//开户行所在省Id
            String cityId = info.getCity_id();//开户行所在市Id
            for (ProvinceInfo2 data : areaData) {
                if (TextUtils.equals(provinceId, data.getId())) {
                    String provinceName = data.getName();
                    List<CityInfo2> cityData = data.getChildren();
                    for (CityInfo2 cityInfo : cityData) {
                        if (TextUtils.equals(cityId, cityInfo.getId())) {
                            String cityName = cityInfo.getName();
                            stringBuilder = new StringBuilder();
                            stringBuilder.append(provinceName);
                            stringBuilder.append("\t");//用制表符可以让两个地区之间有空隙
                            stringBuilder.append(cityName);
                            return stringBuilder.toString();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Reads the app's private file uniPayArea.prop as XML properties, takes the JSON stored under
     * uniPayArea, and parses it into the province list with its nested cities.
     */
    private ArrayList<ProvinceInfo2> getArea() {
        FileInputStream in = null;
        Properties pro = new Properties();
        try {
            in = openFileInput("uniPayArea.prop");
            pro.loadFromXML(in);
            String areaJson = pro.getProperty("uniPayArea", "");
            Type type = new TypeToken<ArrayList<ProvinceInfo2>>() {
            }.getType();
            // Any failure from opening, reading or parsing is printed and the method returns null;
            // the finally block closes the stream in every case.
            return GsonUtils.getObject(areaJson, type);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }
        return null;
    }

}
