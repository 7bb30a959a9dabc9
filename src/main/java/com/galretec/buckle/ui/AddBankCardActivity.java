/*
 * Collects a new bank card from the user and registers it with the server, which must first send
 * an SMS code to the card's phone number. The form is filled from several places: the holder name
 * from the cached profile, the card number from an OCR camera scan, the bank and branch from two
 * server-fed pick lists, and the province and city from a district chooser that reports back
 * through EventBus. The chosen bank id and the province and city ids are not kept in fields but in
 * view tags, which getOpenBankAndLink and addBankCard2 read back. onCreate loads the cached area
 * list, starts fetching the bank list and prompts for real-name verification when the profile has
 * no ID card. onDestroy cancels the countdown, unsubscribes pending requests and releases the OCR
 * instance.
 */
package com.galretec.buckle.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.galretec.buckle.AppConfig;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.BankLinkNumberAdapter;
import com.galretec.buckle.adapters.BankTypeAdapter;
import com.galretec.buckle.beans.AddBankCardData;
import com.galretec.buckle.beans.BankCardItem;
import com.galretec.buckle.beans.BankCardListRefreshEvent;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.ProvinceInfo2;
import com.galretec.buckle.beans.RecommendBankListData;
import com.galretec.buckle.beans.RecommendBankListItem;
import com.galretec.buckle.beans.SettleCardDistrictRefreshEvent;
import com.galretec.buckle.beans.SmsValidateCodeData;
import com.galretec.buckle.beans.UniPayBankNumberData;
import com.galretec.buckle.beans.UniPayBankNumberInfo;
import com.galretec.buckle.cache.DistrictInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ocr.FileUtil;
import com.galretec.buckle.ocr.RecognizeService;
import com.galretec.buckle.utils.CountDownTimerUtils;
import com.galretec.buckle.utils.GsonUtils;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.SoftHideKeyBoardUtil;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.ClearEditText;
import com.galretec.buckle.widgets.TipsDialog;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.suke.widget.SwitchButton;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code for the OCR camera screen; onActivityResult only reads the scanned file when
     * this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_BANKCARD = 111;

    /**
     * Intent extra key read after a successful add; when its value equals From_Page_Withdraw (1),
     * the new card is returned as an activity result instead of posting a list-refresh event. When
     * the extra is absent, getIntExtra falls back to -1, which takes the event path.
     */
    public static final String Key_AddBankCard_From = "add-bank-card-withdraw";
    public static final int From_Page_Withdraw = 1;

    /**
     * Becomes true only in the OCR token success callback; checkTokenStatus refuses to open the
     * camera until then, and an OCR error leaves it false for the life of the screen.
     */
    private boolean hasGotToken = false;

    private TextView holderNameTv;
    private ClearEditText cardNumEdt;
    private ClearEditText cardTypeEdt;
    private ImageView bankTypeBtn;
    private TextView openAreaTv;
    private ClearEditText openBankEdt;
    private ImageView openBankBtn;
    /**
     * Holds the branch (link bank) number, normally filled when a row in the open-bank popup is
     * picked; addBankCard2 refuses to submit while it is empty.
     */
    private ClearEditText linkBankNumberEdt;
    private ClearEditText phoneEdt;
    private ClearEditText checkCodeEdt;
    private TextView validateCodeTv;
    private SwitchButton switchButton;

    /**
     * The holder, phone and open-bank popups are built once on first use and reused; the card-type
     * popup is rebuilt every time it is opened.
     */
    private PopupWindow popWindowHolder;
    private PopupWindow popWindowPhone;
    private PopupWindow bankCardTypePopWindow;
    private PopupWindow openBankPopWindow;

    /**
     * Null until getBankNameList gets a 0000 reply; it is only read when the card-type popup is
     * built, so an opening before the reply arrives shows an empty list.
     */
    private List<RecommendBankListItem> recommendBankData;

    /**
     * Result of getArea, null when the cache file is missing or cannot be parsed; it is handed
     * unchanged to the district chooser.
     */
    private ArrayList<ProvinceInfo2> areaData;
    /**
     * Created only inside initOpenBankPopup, so it is null until the open-bank popup has been
     * built once; showOpenBankPopupWindow builds the popup before touching it.
     */
    private BankLinkNumberAdapter bankLinkNumberAdapter;

    /**
     * Kept so that onDestroy can unsubscribe requests still in flight. getBankListSubscribe is
     * reassigned by both the bank list request and the branch request, so it only refers to the
     * latest of the two.
     */
    private Subscription smsSubscribe;
    private Subscription addSubscribe;
    private Subscription getBankListSubscribe;

    private GalreTecApplication myApp;

    /**
     * Replaced by a new timer on every accepted "get code" tap; onDestroy cancels only the one
     * held here.
     */
    private CountDownTimerUtils mCountDownTimerUtils;

    /**
     * One builder shared by every alertText call, so each call overwrites the title, message and
     * button set by the previous one before showing a new dialog.
     */
    private AlertDialog.Builder alertDialog;
    /**
     * Loading indicator shown in onStart of the bank list, branch and add requests, and dismissed
     * in both onCompleted and onError so it never stays up after a failure.
     */
    private QMUITipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);

        // Registers for SettleCardDistrictRefreshEvent, which the district chooser posts while
        // this screen stays underneath it; onDestroy unregisters.
        EventBus.getDefault().register(this);

        initStatusBar();

        // Must run before getBankNameList, because that request shows tipDialog in onStart and the
        // dialog is created here.
        iniWidgets();

        // Loaded once, before the user can tap the area field, and reused for every opening of the
        // district chooser.
        areaData  = getArea();

        getBankNameList();

        // Runs last so the prompt appears on top of an already populated screen; it only prompts
        // and never blocks the form.
        checkRealNameVerify();
    }

    private void iniWidgets()
    {
        // Built before any network call uses it; see the ordering in onCreate.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        alertDialog = new AlertDialog.Builder(this);

        TextView toolBarTitle = findViewById(R.id.tv_toolbar_title);
        TextView toolbarBack = findViewById(R.id.btn_toolbar_back);
        toolbarBack.setOnClickListener(this);

        holderNameTv = findViewById(R.id.tv_add_bankCard_name);
        TextView holderNameTtile = findViewById(R.id.tv_add_bankCard_holder);
        cardNumEdt = findViewById(R.id.edt_add_bankCard_number);
        TextView camera = findViewById(R.id.tv_add_bankCard_camera);
        cardTypeEdt = findViewById(R.id.edt_add_bankCard_type);
        bankTypeBtn = findViewById(R.id.btn_add_bankCard_cardType);
        openAreaTv = findViewById(R.id.tv_add_bankCard_openArea);
        openBankEdt = findViewById(R.id.edt_add_bankCard_openBank);
        openBankBtn = findViewById(R.id.btn_add_bankCard_openBank);
        linkBankNumberEdt = findViewById(R.id.edt_add_bankCard_linkBankNumber);
        phoneEdt = findViewById(R.id.edt_add_bankCard_phone);
        TextView phoneTv = findViewById(R.id.tv_add_bankCard_phone);
        checkCodeEdt = findViewById(R.id.edt_add_bankCard_checkCode);
        validateCodeTv = findViewById(R.id.tv_add_bankCard_getValidateCode);
        switchButton = findViewById(R.id.btn_add_bankCard_switch);
        Button addCard = findViewById(R.id.btn_add_bankCard_handle);

        holderNameTtile.setOnClickListener(this);
        camera.setOnClickListener(this);
        phoneTv.setOnClickListener(this);
        openAreaTv.setOnClickListener(this);
        validateCodeTv.setOnClickListener(this);
        addCard.setOnClickListener(this);
        bankTypeBtn.setOnClickListener(this);
        openBankBtn.setOnClickListener(this);

        // Must be set before onResume and checkRealNameVerify, which both read the profile through
        // it.
        myApp = (GalreTecApplication)getApplication();

        // Token fetch is asynchronous; a camera tap before it completes only shows a toast.
        initAccessTokenWithAkSk();

        toolBarTitle.setText("添加银行卡");
        addCard.setText("添加");
    }

    /**
     * Refreshes the read-only holder name on every return to the screen, so a name set in the
     * real-name screen shows up without recreating this activity; with no cached profile the label
     * keeps its previous text.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        PersonalInfo personalInfo = myApp.getDataManager(AddBankCardActivity.this).getUserInfo();
        if (null != personalInfo)
        {
            holderNameTv.setText(personalInfo.getRealname());
        }
    }

    /**
     * Sizes the status_bar placeholder to the system status bar height so the content starts below
     * it, for example 72 px on a device whose status bar is 72 px tall, and lets
     * SoftHideKeyBoardUtil adjust the layout when the soft keyboard opens.
     */
    private void initStatusBar()
    {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBar_H = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = statusBar_H;
        statusBar.setLayoutParams(params);

        SoftHideKeyBoardUtil.assistActivity(this);
    }

    /**
     * Prompts only when a profile is cached and its ID card field is empty; with no cached profile
     * nothing is shown.
     */
    private void checkRealNameVerify()
    {
        PersonalInfo personalInfo = myApp.getDataManager(AddBankCardActivity.this).getUserInfo();
        if (null != personalInfo)
        {
            if(TextUtils.isEmpty(personalInfo.getIdcard()))
            {
                showRealNameVerifyDialog();
            }
        }
    }

    /**
     * Confirm dismisses the dialog and opens the real-name screen on top of this one without
     * finishing it, so the user comes back to the form and onResume reloads the holder name;
     * cancel just dismisses.
     */
    private void showRealNameVerifyDialog()
    {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this,R.layout.dialog_message_btn_two);
        TextView tipsTitle = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        tipsTitle.setText("您还未实名认证,去认证");

        final Button confirmBtn = tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button cancleBtn = tipsDialog.findViewById(R.id.btnCancel_exit);

        confirmBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipsDialog.dismiss();
                startActivity(new Intent(AddBankCardActivity.this, RealNameAuthenticateActivity.class));
            }
        });
        cancleBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    @Override
    public void onClick(View view)
    {
        // Every branch that opens a picker first hides the soft keyboard so the bottom popup or
        // the next screen is not covered by it.
        switch (view.getId())
        {
            case R.id.btn_add_bankCard_cardType:
            {
                TDevice.hideSoftInputWindow(AddBankCardActivity.this);
                showBankCardTypePopupWindow();
            }
            break;

            case R.id.btn_add_bankCard_handle:
            {
                addBankCard2();
            }
            break;

            case R.id.btn_add_bankCard_openBank:
            {
                TDevice.hideSoftInputWindow(AddBankCardActivity.this);
                getOpenBankAndLink();
            }
            break;

            case R.id.btn_toolbar_back:
            {
                finish();
            }
            break;

            case R.id.tv_add_bankCard_camera:
            {
                // checkTokenStatus already toasts the reason, so the tap simply ends here without
                // starting the camera.
                if (!checkTokenStatus())
                {
                    return;
                }

                Intent intent = new Intent(AddBankCardActivity.this, CameraActivity.class);
                // The same FileUtil.getSaveFile path is read back in onActivityResult, so the
                // camera and the recognizer must agree on this one file.
                intent.putExtra("outputFilePath",
                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                intent.putExtra("contentType",
                        "bankCard");
                startActivityForResult(intent, REQUEST_CODE_BANKCARD);
            }
            break;

            case R.id.tv_add_bankCard_getValidateCode:
            {
                String phoneNum = phoneEdt.getText().toString().trim();

                performValidateCode(phoneNum);
            }
            break;

            case R.id.tv_add_bankCard_holder:
            {
                showHolderPopWindow();
            }
            break;

            case R.id.tv_add_bankCard_openArea:
            {
                TDevice.hideSoftInputWindow(AddBankCardActivity.this);
                Intent intent = new Intent(AddBankCardActivity.this, ETProvinceDistrictChoiceActivity.class);
                // May be null when the area cache could not be read.
                intent.putParcelableArrayListExtra("province_item", areaData);

                // Static shared field reset to 0 just before the chooser starts; the choice does
                // not come back as an activity result but through SettleCardDistrictRefreshEvent.
                AppConfig.curSourceDistrict = 0;
                startActivity(intent);
            }
            break;

            case R.id.tv_add_bankCard_phone:
            {
                showPhonePopWindow();
            }
            break;
            default:
                break;
        }
    }

    /**
     * The first condition is true whenever the popup is not on screen, so each opening builds a
     * fresh popup and adapter from the current recommendBankData; the second check only skips a
     * tap made while it is already showing.
     */
    public void showBankCardTypePopupWindow()
    {
        if (bankCardTypePopWindow == null || !bankCardTypePopWindow.isShowing())
        {
            initBankCardTypePopup();
        }

        if (!bankCardTypePopWindow.isShowing())
        {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Dims the whole activity window to 70% alpha behind the popup; the dismiss listener
            // set in initBankCardTypePopup puts it back to 1.0.
            params.alpha = 0.7f;
            getWindow().setAttributes(params);

            bankCardTypePopWindow.showAtLocation((View) findViewById(R.id.lnr_addBank_card), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Reuses a generic column-list layout; its confirm button is hidden and left without an action
     * because tapping a row both selects and closes.
     */
    private void initBankCardTypePopup()
    {
        View bankCardlView = View.inflate(this, R.layout.popup_seller_station_column, null);

        TextView cancel = bankCardlView.findViewById(R.id.tv_popup_station_cancel);

        TextView title = bankCardlView.findViewById(R.id.tv_popup_station_title);
        title.setText("请选择银行卡类型");

        TextView confirm = bankCardlView.findViewById(R.id.tv_popup_station_certain);
        confirm.setVisibility(View.INVISIBLE);

        ListView bankTypeList = bankCardlView.findViewById(R.id.lv_popup_station_column);

        final BankTypeAdapter bankTypeAdapter = new BankTypeAdapter();
        bankTypeList.setAdapter(bankTypeAdapter);
        // Items are added here each time the popup is built, which happens on every opening, so a
        // bank list that arrives after the first opening is added too.
        if (null != recommendBankData)
        {
            bankTypeAdapter.addMore(recommendBankData);
        }

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bankCardTypePopWindow.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });

        bankTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // The bank name goes into the edit text, which addBankCard2 sends as bank_name,
                // and the bank id goes into the view tag, which getOpenBankAndLink sends as
                // bank_id; the selection call puts the cursor after the name.
                RecommendBankListItem bankListItem = bankTypeAdapter.getItem(position);
                cardTypeEdt.setText(bankListItem.getName());
                cardTypeEdt.setSelection(bankListItem.getName().length());
                cardTypeEdt.setTag(bankListItem.getId());

                bankCardTypePopWindow.dismiss();
            }
        });

        // Popup height is 70% of the screen, for example (int)(2000 * 0.7) = 1400 px on a 2000 px
        // tall display.
        int nScreenHeight = getResources().getDisplayMetrics().heightPixels;

        bankCardTypePopWindow = new PopupWindow(bankCardlView, ViewGroup.LayoutParams.MATCH_PARENT, (int)(nScreenHeight*0.7));
        bankCardTypePopWindow.setOutsideTouchable(true);
        bankCardTypePopWindow.setFocusable(true);
        // A BitmapDrawable with no bitmap gives the popup a non-null but empty background, which
        // PopupWindow needs for taps outside it to dismiss it together with setOutsideTouchable.
        Bitmap bitmap = null;
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        bankCardTypePopWindow.setBackgroundDrawable(drawable);

        // 设置动画效果
        bankCardTypePopWindow.setAnimationStyle(R.style.anim_menu_bottombar);

        // 设置监听
        bankCardTypePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * The popup is built on first call only; each showing appends the given list to the adapter
     * with addMore, and a list that arrives while the popup is already visible is not used.
     */
    public void showOpenBankPopupWindow(List<UniPayBankNumberInfo> infoList)
    {
        if (openBankPopWindow == null)
        {
            initOpenBankPopup();
        }

        if (!openBankPopWindow.isShowing())
        {
            bankLinkNumberAdapter.addMore(infoList);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.7f;
            getWindow().setAttributes(params);

            openBankPopWindow.showAtLocation((View) findViewById(R.id.lnr_addBank_card), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Creates bankLinkNumberAdapter, which showOpenBankPopupWindow feeds, so it has to run before
     * the first addMore.
     */
    private void initOpenBankPopup()
    {
        View bankCardlView = View.inflate(this, R.layout.popup_seller_station_column, null);

        TextView cancel = bankCardlView.findViewById(R.id.tv_popup_station_cancel);

        TextView title = bankCardlView.findViewById(R.id.tv_popup_station_title);
        title.setText("请选择开户行");

        TextView confirm = bankCardlView.findViewById(R.id.tv_popup_station_certain);
        confirm.setVisibility(View.INVISIBLE);

        ListView openBankList = bankCardlView.findViewById(R.id.lv_popup_station_column);

        bankLinkNumberAdapter = new BankLinkNumberAdapter();
        openBankList.setAdapter(bankLinkNumberAdapter);

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openBankPopWindow.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });

        openBankList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Fills both the branch name and the link bank number from one row, the two values
                // addBankCard2 requires as bank_open_name and bank_open_num.
                UniPayBankNumberInfo bankNumberInfo = bankLinkNumberAdapter.getItem(position);
                openBankEdt.setText(bankNumberInfo.getLbnk_nm());
                openBankEdt.setSelection(bankNumberInfo.getLbnk_nm().length());

                linkBankNumberEdt.setText(bankNumberInfo.getLbnk_no());
                linkBankNumberEdt.setSelection(bankNumberInfo.getLbnk_no().length());

                openBankPopWindow.dismiss();
            }
        });

        // Same 70% screen-height sizing as the card-type popup.
        int nScreenHeight = getResources().getDisplayMetrics().heightPixels;

        openBankPopWindow = new PopupWindow(bankCardlView, ViewGroup.LayoutParams.MATCH_PARENT, (int)(nScreenHeight*0.7));
        openBankPopWindow.setOutsideTouchable(true);
        openBankPopWindow.setFocusable(true);
        Bitmap bitmap = null;
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        openBankPopWindow.setBackgroundDrawable(drawable);

        // 设置动画效果
        openBankPopWindow.setAnimationStyle(R.style.anim_menu_bottombar);

        // 设置监听
        openBankPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }




    /**
     * Toasts and returns false while no token has arrived, otherwise returns true without side
     * effects.
     */
    private boolean checkTokenStatus()
    {
        if (!hasGotToken)
        {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    /**
     * Credentials are passed straight to the OCR SDK. Success only flips hasGotToken; on error the
     * message is logged and the flag stays false, so every later camera tap is refused.
     */
    private void initAccessTokenWithAkSk()
    {
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>()
        {
            @Override
            public void onResult(AccessToken result)
            {
                String token = result.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error)
            {
                error.printStackTrace();
                Log.e("PP", error.getMessage());
            }
        }, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
    }



    /**
     * Rejects an empty number first and then one that TDevice.isMobileNo does not accept, each
     * with a toast. Only a valid number starts the 60000 ms countdown with 1000 ms ticks (60
     * ticks) on the code button, and the countdown starts before the request is sent.
     */
    public void performValidateCode(String phoneNum)
    {
        if (TextUtils.isEmpty(phoneNum))
        {
            Toast.makeText(this, "请先输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if(!TDevice.isMobileNo(phoneNum))
        {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        mCountDownTimerUtils = new CountDownTimerUtils(validateCodeTv, 60000L, 1000L);
        mCountDownTimerUtils.start();

        getValidateCode(phoneNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 识别成功回调，银行卡识别
        if (requestCode == REQUEST_CODE_BANKCARD && resultCode == Activity.RESULT_OK)
        {
            RecognizeService.recBankCard(this, FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath(),
                    new RecognizeService.ServiceListener()
                    {
                        @Override
                        public void onResult(String result)
                        {
                            // The recognizer returns lines of "label：value" text. The part after
                            // the full-width colon on the first line becomes the card number, so a
                            // first line "label：6222 0000 1111" fills the field with "6222 0000
                            // 1111"; the spaces are stripped later by addBankCard2.
                            String[] infoArr = TextUtils.split(result, "\n");

                            String numStr = infoArr[0];
                            String[] numArr = TextUtils.split(numStr, "：");
                            String cardNum = numArr[1];

                            String bankTypeStr = infoArr[2];
                            TextUtils.split(bankTypeStr, "：");

                            cardNumEdt.setText(cardNum);
                        }
                    });
        }
    }


    /**
     * Posts to the UI thread so it can be called from any thread; each call reuses the shared
     * builder and shows a new dialog with a single confirm button that only closes it.
     */
    private void alertText(final String title, final String message)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }



    /**
     * Shows the text in the shared alert dialog with an empty title.
     */
    private void infoPopText(String result)
    {
        alertText("", result);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here pairs with the register call in onCreate; a district event posted
        // after this point no longer reaches the destroyed views.
        EventBus.getDefault().unregister(this);

        if (null != mCountDownTimerUtils)
        {
            mCountDownTimerUtils.cancel();
        }

        // Each pending request is unsubscribed so its callbacks cannot run against a finished
        // activity; the isUnsubscribed checks skip requests that already ended.
        if (null != smsSubscribe && !smsSubscribe.isUnsubscribed())
        {
            smsSubscribe.unsubscribe();
        }

        if (null != addSubscribe && !addSubscribe.isUnsubscribed())
        {
            addSubscribe.unsubscribe();
        }

        if (null != getBankListSubscribe && !getBankListSubscribe.isUnsubscribed())
        {
            getBankListSubscribe.unsubscribe();
        }

        // 释放内存资源
        OCR.getInstance(this).release();
    }


    /**
     * Sends the session token from the static GalreTecApplication.token and the phone number;
     * LinkedHashMap keeps the parameters in insertion order.
     */
    private void getValidateCode(String phoneNum)
    {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("bank_phone", phoneNum);

        // Network work runs on the io scheduler and callbacks on the main thread, so onNext and
        // onError may update views and show toasts directly.
        smsSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).bankCardSms(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SmsValidateCodeData>() {
                    @Override
                    public void onStart()
                    {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Toast.makeText(AddBankCardActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SmsValidateCodeData data)
                    {
                        // On 0000 the server's message is toasted, 0002 opens the login-expired
                        // dialog, and any other status shows the server message in a dialog; the
                        // countdown keeps running in every case.
                        if ("0000".equals(data.getStatus()))
                        {
                            Toast.makeText(AddBankCardActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        else if(TextUtils.equals("0002", data.getStatus()))
                        {
                            showLoginExpireDialog();
                        }
                        else
                        {
                            showMsgDialog(data.getMessage());
                        }
                    }
                });
    }

    /**
     * Built on first tap and reused afterwards; it dims the window to 80% alpha while showing, and
     * its dismiss listener restores full alpha.
     */
    private void showHolderPopWindow()
    {
        if(popWindowHolder == null)
        {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View popupWindowView = inflater.inflate(R.layout.popup_bank_holder_instruction, null);

            Button btn_know = popupWindowView.findViewById(R.id.btn_popup_bank_know1);
            btn_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    popWindowHolder.dismiss();
                }
            });

            popWindowHolder = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popWindowHolder.setFocusable(true);
            popWindowHolder.setOutsideTouchable(true);

            // Empty background drawable so that outside taps can close the popup.
            popWindowHolder.setBackgroundDrawable(new BitmapDrawable());

            // 设置动画效果
            popWindowHolder.setAnimationStyle(R.style.anim_menu_bottombar);

            // 设置监听
            popWindowHolder.setOnDismissListener(new PopupWindow.OnDismissListener()
            {

                @Override
                public void onDismiss()
                {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                }
            });
        }

        if(!popWindowHolder.isShowing())
        {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.8f;
            getWindow().setAttributes(params);

            popWindowHolder.showAtLocation((View) findViewById(R.id.lnr_addBank_card), Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Same lazy build and dimming as the holder popup, using the phone instruction layout and its
     * own confirm button.
     */
    private void showPhonePopWindow()
    {
        if(popWindowPhone == null)
        {
            LayoutInflater inflater = (LayoutInflater)
                    AddBankCardActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View popupWindowView = inflater.inflate(R.layout.popup_bank_phone_instruction, null);

            Button btn_know = popupWindowView.findViewById(R.id.btn_popup_bank_know2);
            btn_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    popWindowPhone.dismiss();
                }
            });

            popWindowPhone = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popWindowPhone.setFocusable(true);
            popWindowPhone.setOutsideTouchable(true);

            popWindowPhone.setBackgroundDrawable(new BitmapDrawable());

            // 设置动画效果
            popWindowPhone.setAnimationStyle(R.style.anim_menu_bottombar);

            // 设置监听
            popWindowPhone.setOnDismissListener(new PopupWindow.OnDismissListener()
            {

                @Override
                public void onDismiss()
                {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                }
            });
        }

        if(!popWindowPhone.isShowing())
        {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.8f;
            getWindow().setAttributes(params);

            popWindowPhone.showAtLocation((View) findViewById(R.id.lnr_addBank_card), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Sends an empty parameter map. A 0000 reply only stores the list in recommendBankData, which
     * is shown later when the card-type popup is opened; any other status toasts the server
     * message, and 0002 gets no special handling here.
     */
    private void getBankNameList()
    {
        LinkedHashMap<String,String> params = new LinkedHashMap<>();

        getBankListSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).uniPayBanks(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecommendBankListData>() {
                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted()
                    {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Toast.makeText(AddBankCardActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(RecommendBankListData data) {
                        if ("0000".equals(data.getStatus()))
                        {
                            recommendBankData = data.getInfo();


                        }
                        else
                        {
                            Toast.makeText(AddBankCardActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Needs an open area first and then a card type, and shows a dialog and stops at the first one
     * missing. Only tag_second is checked before tag_first is read, because onEventMainThread
     * always sets both tags together.
     */
    private void getOpenBankAndLink()
    {
        if (null == openAreaTv.getTag(R.id.tag_second))
        {
            showMsgDialog("请先选择开户地");
            return;
        }
        String prov_id = openAreaTv.getTag(R.id.tag_first).toString();
        String city_id = openAreaTv.getTag(R.id.tag_second).toString();

        if (null == cardTypeEdt.getTag())
        {
            showMsgDialog("请先选择卡类型");
            return;
        }
        String bank_id = cardTypeEdt.getTag().toString();

        // Province, city and bank ids select the branch list; the reply is shown through
        // showOpenBankPopupWindow on 0000.
        Map<String,String> params = new LinkedHashMap<>();
        params.put("prov_id",prov_id);
        params.put("city_id",city_id);
        params.put("bank_id",bank_id);

        // Reuses getBankListSubscribe, so after this call onDestroy can only cancel this branch
        // request, not an earlier bank list request.
        getBankListSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).uniPayBankNum(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UniPayBankNumberData>() {
                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted()
                    {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Toast.makeText(AddBankCardActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(UniPayBankNumberData data) {
                        if ("0000".equals(data.getStatus()))
                        {
                            List<UniPayBankNumberInfo> numberInfoList = data.getInfo();
                            showOpenBankPopupWindow(numberInfoList);
                        }
                        else if(TextUtils.equals("0002", data.getStatus()))
                        {
                            showLoginExpireDialog();
                        }
                        else
                        {
                            Toast.makeText(AddBankCardActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void findBankLocation()
    {

    }


    /**
     * Checks the fields top to bottom and shows a dialog for the first empty one, so only one
     * problem is reported per tap. The holder name is not checked. All whitespace is stripped from
     * the card number, so "6222 0000 1111" is sent as "622200001111".
     */
    private void addBankCard2()
    {
        final String bankHolder = holderNameTv.getText().toString().trim();
        final String bankNum = cardNumEdt.getText().toString().replaceAll("\\s", "");
        if (TextUtils.isEmpty(bankNum))
        {
            showMsgDialog("请输入银行卡卡号");
            return;
        }

        // The card type is taken from the edit text, not from its tag, so a typed name is accepted
        // here even though getOpenBankAndLink needs the tag.
        String bankType = cardTypeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(bankType))
        {
            showMsgDialog("请输入银行卡类型");
            return;
        }

        // Same tag rule as getOpenBankAndLink: a set tag_second means tag_first was set by the
        // same district event.
        if (null == openAreaTv.getTag(R.id.tag_second))
        {
            showMsgDialog("请选择银行卡开户地区");
            return;
        }
        String prov_id = openAreaTv.getTag(R.id.tag_first).toString();
        String city_id = openAreaTv.getTag(R.id.tag_second).toString();

        String dept = openBankEdt.getText().toString().trim();
        if (TextUtils.isEmpty(dept))
        {
            showMsgDialog("请输入银行卡开户行");
            return;
        }

        String subSys = linkBankNumberEdt.getText().toString().trim();
        if (TextUtils.isEmpty(subSys))
        {
            showMsgDialog("请输入联行号");
            return;
        }

        final String phoneNum = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum))
        {
            showMsgDialog("请输入手机号码");
            return;
        }

        String checkCode = checkCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(checkCode))
        {
            showMsgDialog("请输入验证码");
            return;
        }

        final String defalutBank;
        // Switch state is sent as the string "1" when checked and "0" otherwise, and the same
        // string is copied into the returned BankCardItem.
        if (switchButton.isChecked())
        {
            defalutBank= "1";
        }
        else
        {
            defalutBank = "0";
        }

        // The parameter names here are the server's field names; bank_open_num carries the link
        // bank number and sms_code the code sent by getValidateCode.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);

        params.put("bank_name", bankType);
        params.put("bank_num", bankNum);
        params.put("province_id", prov_id);
        params.put("city_id", city_id);
        params.put("bank_open_name", dept);
        params.put("bank_open_num", subSys);
        params.put("bank_phone", phoneNum);
        params.put("sms_code", checkCode);
        params.put("is_default", defalutBank);

        addSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).uniPayBankAdd(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddBankCardData>() {
                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted()
                    {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Toast.makeText(AddBankCardActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(AddBankCardData data) {
                        if ("0000".equals(data.getStatus()))
                        {
                            // Success toasts the server message, then either returns the card to a
                            // withdraw caller or finishes and posts BankCardListRefreshEvent for
                            // other subscribers.
                            Toast.makeText(AddBankCardActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();

                            Intent intent = getIntent();
                            // -1 when the extra was not supplied, which sends control to the
                            // refresh-event branch.
                            int fromPage = intent.getIntExtra(Key_AddBankCard_From, -1);
                            if (fromPage == From_Page_Withdraw)
                            {
                                // Only the id comes from the server reply; every other field is
                                // copied from the values that were just submitted, so the caller
                                // receives the card without another request.
                                String bankId = data.getInfo().getBank_id();
                                BankCardItem bankCardItem = new BankCardItem();
                                bankCardItem.setId(bankId);
                                bankCardItem.setBank_name(bankType);
                                bankCardItem.setRealname(bankHolder);
                                bankCardItem.setBank_num(bankNum);
                                bankCardItem.setBank_phone(phoneNum);
                                bankCardItem.setIs_default(defalutBank);

                                Intent intent1 = new Intent();
                                intent1.putExtra("bank-card-item", bankCardItem);
                                AddBankCardActivity.this.setResult(Activity.RESULT_OK, intent1);
                                finish();
                            }
                            else
                            {
                                // finish only schedules destruction, and the refresh event is
                                // posted after it so that a card list screen can reload itself.
                                finish();
                                EventBus.getDefault().post(new BankCardListRefreshEvent());
                            }
                        }
                        else if(TextUtils.equals("0002", data.getStatus()))
                        {
                            showLoginExpireDialog();
                        }
                        else
                        {
                            showMsgDialog(data.getMessage());
                        }
                    }
                });
    }


    // Reads the cached province/city list from the private "uniPayArea.prop" file; null on failure.
    private ArrayList<ProvinceInfo2> getArea()
    {
        FileInputStream in = null;
        Properties props = null;
        ArrayList<ProvinceInfo2> areaList = null;
        try {
            in = openFileInput("uniPayArea.prop");

            props = new Properties();

            // The file is read as XML properties. The JSON stored under the "uniPayArea" key is
            // parsed by Gson into the province list, and any exception, whether a missing file,
            // bad XML or bad JSON, is only printed, so the method returns null.
            props.loadFromXML(in);
            String areaStr = props.getProperty("uniPayArea", "");

            areaList = GsonUtils.getObject(areaStr, new TypeToken<ArrayList<ProvinceInfo2>>(){}.getType());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally on every path where it was opened.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return areaList;
    }



    /**
     * Receives the district chooser's event; the event carries no data and the selection is read
     * from the shared DistrictInfo singleton instead. The area text shows the province and city
     * separated by a tab, for example "Guangdong\tShenzhen".
     */
    @Subscribe
    public void onEventMainThread(SettleCardDistrictRefreshEvent event)
    {
        DistrictInfo districtInfo = DistrictInfo.getDistrictInstance();
        openAreaTv.setText(TextUtils.concat(districtInfo.getProvinceName(), "\t" ,districtInfo.getCityName()));

        String prov_id = districtInfo.getProvinceId();
        String city_id = districtInfo.getCityId();

        // The ids are kept as tags on the area text view; getOpenBankAndLink and addBankCard2 read
        // them from here.
        openAreaTv.setTag(R.id.tag_first, prov_id);
        openAreaTv.setTag(R.id.tag_second, city_id);

        // Clears the branch name and link number because they were picked for the previous area,
        // which forces a new branch to be chosen for the new city.
        openBankEdt.setText("");
        linkBankNumberEdt.setText("");
    }
}
