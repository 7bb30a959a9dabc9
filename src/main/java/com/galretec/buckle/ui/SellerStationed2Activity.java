/*
 * Runs a merchant onboarding form. It loads three cached lookup tables from app-private XML
 * property files, fetches any saved record with uniPayShopInfo, and fills the form from it in
 * updateDisplay, locking it for some statuses. Choices made in popups, date pickers and district
 * pickers are kept as codes in view tags and as names in view text; district picks arrive as
 * EventBus events read from the DistrictInfo singleton. Each chosen photo is base64-uploaded at
 * once, and its server path and extension are stored in that ImageView's tags. On submit,
 * performStationEnter2 reads those tags and texts, stops at the first missing value and posts one
 * map through uniPayShopStationed.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.galretec.buckle.AppConfig;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.BankLinkNumberAdapter;
import com.galretec.buckle.adapters.SellerStationColumnAdapter;
import com.galretec.buckle.beans.CityInfo;
import com.galretec.buckle.beans.CityInfo2;
import com.galretec.buckle.beans.CountyInfo;
import com.galretec.buckle.beans.CountyInfo2;
import com.galretec.buckle.beans.DistrictRefreshEvent;
import com.galretec.buckle.beans.ETDistrictRefreshEvent;
import com.galretec.buckle.beans.ModifyShopperSettingData;
import com.galretec.buckle.beans.ProvinceInfo;
import com.galretec.buckle.beans.ProvinceInfo2;
import com.galretec.buckle.beans.SellerCenterEnterNetWorkData;
import com.galretec.buckle.beans.SellerCenterEnterNetWorkInfo;
import com.galretec.buckle.beans.SellerStationConfigInfo;
import com.galretec.buckle.beans.SettleCardDistrictRefreshEvent;
import com.galretec.buckle.beans.UniPayBankNumberData;
import com.galretec.buckle.beans.UniPayBankNumberInfo;
import com.galretec.buckle.beans.UniPayCategoryInfo;
import com.galretec.buckle.beans.UniPayCategoryItem;
import com.galretec.buckle.beans.UniPayUploadImageData;
import com.galretec.buckle.cache.DistrictInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.GsonUtils;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.SoftHideKeyBoardUtil;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.GlideEngine;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements View.OnClickListener so that one onClick switch on the view id handles every tappable
 * row, photo and button. Implements EasyPermissions.PermissionCallbacks so that refused storage
 * and camera requests reach onPermissionsDenied.
 */
public class SellerStationed2Activity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks{
    /**
     * Status banner. updateDisplay makes it visible only for status "0" (yellow text, record under
     * review) and "2" (red text with the rejection reason); for any other status it keeps its
     * layout visibility.
     */
    private TextView hintStatusTv;
    /**
     * Free-text merchant fields. At submit the name and short name are each trimmed and must be 8
     * to 20 characters long, the English name is required, and website and email may be left
     * empty.
     */
    private EditText sellerNameEdt, sellerShortNameEdt, sellerEnglishNameEdt, sellerWebsiteEdt, sellerEmailEdt;
    /**
     * Merchant address row. The text holds tab-separated names, while tag_first, tag_second and
     * tag_third hold the province, city and county ids. ETDistrictRefreshEvent and updateDisplay
     * each set all three tags together, and submit checks only tag_third before reading all of
     * them.
     */
    private TextView sellerAddressTv;
    /**
     * Street-level address, required at submit.
     */
    private EditText sellerAddressDetailsEdt;
    /**
     * License and organisation fields. All are required at submit and are sent as trimmed text.
     */
    private EditText licenseNameEdt, licenseNumberEdt, orgShortNameEdt, orgCodeEdt, licenseAddressEdt, incTypeEdt,
                    registerCapitalEdt, manageScopeEdt;
    /**
     * Date texts, written by the pickers in yyyyMMdd form. The start date is required, while the
     * end date may stay empty and is then sent as 20991231.
     */
    private TextView licStartDateTv, licEndDateTv;
    /**
     * Legal person name and ID number, both required.
     */
    private EditText legalPersonNameEdt, legalPersonIDEdt;
    /**
     * Validity dates of the legal person's ID. Unlike the license end date, both must be chosen
     * before submit.
     */
    private TextView legalPersonIDStartTv, legalPersonIDEndTv;
    /**
     * Settlement account holder name and account number, both required.
     */
    private EditText settleAccountNameEdt, settleAccountEdt;
    /**
     * Settlement bank area. The text shows the province and city names, tag_first holds the
     * province id and tag_second the city id. Both the bank lookup and submit refuse to go on
     * until tag_second is set.
     */
    private TextView settleOpenAreaTv;
    /**
     * Bank name field. The bank popup fills it, and it is cleared whenever a new settlement area
     * arrives.
     */
    private EditText settleOpenBankEdt;
    /**
     * Starts the bank lookup. It is disabled while that request runs and hidden when the form is
     * locked.
     */
    private ImageView openBankBtn;
    /**
     * Link number field, filled from the same popup row as the bank name and cleared with it.
     */
    private EditText settleLinkNumEdt;
    /**
     * Settlement method. Its tag is "0" or "1"; it decides which of the two sections below is
     * visible and which extra values submit demands.
     */
    private TextView settleMethodTv;
    /**
     * The popup confirm and updateDisplay switch these sections: settlePublicLnr is shown for "0"
     * and settlePrivateLnr for "1".
     */
    private LinearLayout settlePrivateLnr, settlePublicLnr;
    /**
     * Account opener name, ID number and mobile. They are checked and sent only when the
     * settlement method tag is "1".
     */
    private EditText settleOpenerNameEdt, settleOpenerIDEdt, settleOpenerMobileEdt;
    /**
     * The shop contact here, the contact phone and the zip code below are all required at submit.
     */
    private EditText shopContactsEdt;
    private EditText contactsPhoneEdt;
    private EditText shopZipCodeEdt;
    /**
     * Discount rate row. The discount popup fills it with the raw rate text, and updateDisplay
     * fills it with a whole percentage.
     */
    private TextView shopDiscountTv;
    /**
     * Category rows. Each tag holds the code chosen in its popup or loaded by updateDisplay; the
     * text holds only the matching name.
     */
    private TextView mccTv, wxManageColumnTv, alipayManageColumnTv;
    /**
     * Scan-merchant rows. The first three keep a code in the plain tag. sellerScanAreaTv uses
     * tag_first to tag_third like the address row, and submit reads only its tag_third.
     */
    private TextView sellerCredentialsTypeTv, sellerContactsTypeTv, sellerContactsMarkTv, sellerScanAreaTv;
    /**
     * Scan short name, required at submit.
     */
    private EditText scanShortNameEdt;
    /**
     * Channel type row, whose tag holds one of the codes "1" to "6" from getQrWXChannelType.
     */
    private TextView wxChanelTypeTv;

    /**
     * Photo slots. After a successful upload, or after updateDisplay, tag_first holds the server
     * file path and tag_second the file type. Submit requires tag_first on the six license, ID and
     * shop slots, and on openPermitPicIv only for settlement method "0".
     */
    private ImageView licPicIv, idCardFrontPicIv, idCardBackPicIv, shopPicIv1, shopPicIv2, shopPicIv3, openPermitPicIv;
    /**
     * Submit button, disabled while the submit request runs and hidden when the form is locked.
     */
    private Button submitBtn;

    /**
     * Tappable rows that wrap the picker texts. toggle2UnEditableMode disables them so they stop
     * delivering clicks.
     */
    private LinearLayout sellerAddressLnr;
    private LinearLayout settleOpenAreaLnr;
    private LinearLayout settleMethodLnr;
    private LinearLayout licStartDateLnr, licEndDateLnr;
    private LinearLayout legalPersonIDStartLnr, legalPersonIDEndLnr;
    private LinearLayout shopDiscountLnr;
    private LinearLayout mccLnr, wxManageColumnLnr, alipayManageColumnLnr;
    private LinearLayout sellerCredentialsTypeLnr, sellerContactsTypeLnr, sellerContactsMarkLnr, qrSelectAreaLnr;
    private LinearLayout wxChannelTypeLnr;

    /**
     * One loading dialog shared by the state, bank and submit requests. Each request shows it in
     * onStart and dismisses it in onCompleted or onError.
     */
    private QMUITipDialog tipDialog;
    /**
     * Category lists read from uniPayCategory.prop, which feed the mcc, wx and alipay popups. The
     * field is null when the file is absent or can't be parsed.
     */
    private UniPayCategoryInfo categoryInfo;
    /**
     * Config read from sellerConfig.prop. It supplies the comma-separated shop_rate list and the
     * areas for the scan-area picker and its name lookup, and is null when the file can't be read.
     */
    private SellerStationConfigInfo configInfo;
    /**
     * Province, city and county tree read from uniPayArea.prop. It is handed to the address
     * pickers and used to turn saved ids back into names.
     */
    private ArrayList<ProvinceInfo2> areaData;

    /**
     * Each popup is built on its first show and then reused, so its adapter keeps the last
     * highlighted row between openings.
     */
    private PopupWindow discountPopWindow;
    private PopupWindow mccPopWindow;
    private PopupWindow qrWXPopWindow;
    private PopupWindow qrAliPayPopWindow;
    private PopupWindow qrCertPopWindow;
    private PopupWindow qrContactsPopWindow;
    private PopupWindow qrContactsWorkPopWindow;
    private PopupWindow qrWXChannelPopWindow;
    private PopupWindow settleMethodPopWindow;
    private PopupWindow openBankPopWindow;

    /**
     * Date pickers built once in onCreate; the click handlers null-check them before calling show.
     */
    private TimePickerView licStartPv, licEndPv;
    private TimePickerView idCardStartPv, idCardEndPv;

    /**
     * Request handles kept so that onDestroy can unsubscribe any request still running.
     */
    private Subscription stateSubscribe;
    private Subscription submitSubscribe;
    private Subscription getBankNameAndNumberSubscribe;
    /**
     * Adapter of the bank popup, created together with it in initOpenBankPopup.
     * showOpenBankPopupWindow hands it each lookup result.
     */
    private BankLinkNumberAdapter bankLinkNumberAdapter;

    /**
     * Request codes passed to PictureSelector.forResult and matched in onActivityResult. They run
     * from 0x0101 to 0x0107, that is 257 to 263, apart from the permission codes 123 to 129.
     */
    private static final int CHOOSE_IMG_REQUEST_Lic = 0x0101;
    private static final int CHOOSE_IMG_REQUEST_IDFront = 0x0102;
    private static final int CHOOSE_IMG_REQUEST_IDBack = 0x0103;
    private static final int CHOOSE_IMG_REQUEST_Shop1 = 0x0104;
    private static final int CHOOSE_IMG_REQUEST_Shop2 = 0x0105;
    private static final int CHOOSE_IMG_REQUEST_Shop3 = 0x0106;
    private static final int CHOOSE_IMG_REQUEST_OpenPermit = 0x0107;

    /**
     * Slot ids passed to exeImgUpload so that its callbacks know which ImageView receives the
     * server path; getUploadImageView maps them back to views.
     */
    private static final int Type_IMG_LIC = 1;
    private static final int Type_IMG_ID_FRONT = 2;
    private static final int Type_IMG_ID_BACK = 3;
    private static final int Type_IMG_SHOP1 = 4;
    private static final int Type_IMG_SHOP2 = 5;
    private static final int Type_IMG_SHOP3 = 6;
    private static final int Type_IMG_OpenPermit = 7;

    /**
     * Both permissions must be held before any gallery opens. All seven photo tasks check and
     * request this same array.
     */
    private static final String[] WRITE_AND_CAMERA = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initWidgets looks up views. initWidgets must run before
        // initData, because subscribing in getSellerStationState calls onStart at once and that
        // shows tipDialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_stationed2);
        // Registered here so that district events posted from the picker activities reach this
        // screen; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initStatusBar();
        initWidgets();
        initData();

        // The pickers are built after the data request has started, since they are needed only
        // once a date row is tapped.
        initLicStartTimePicker();
        initLicEndTimePicker();
        initIDCardStartTimePicker();
        initIDCardEndTimePicker();
    }

    /**
     * The three files are read synchronously before the request starts, so configInfo and areaData
     * are ready when updateDisplay maps saved ids back to names.
     */
    private void initData() {
        categoryInfo = getStationCategory();
        configInfo = getIndustry();
        areaData = getArea();
        getSellerStationState();
    }

    /**
     * Reads the app-private file sellerConfig.prop as XML properties, takes the JSON text under
     * the key sellerConfig and parses it with GsonUtils into SellerStationConfigInfo. Any
     * exception is printed and null is returned.
     */
    private SellerStationConfigInfo getIndustry() {
        FileInputStream fis = null;
        SellerStationConfigInfo configInfo = null;
        try {
            fis = openFileInput("sellerConfig.prop");
            Properties prop = new Properties();
            prop.loadFromXML(fis);
            // A missing key yields the empty string instead of null.
            String category = prop.getProperty("sellerConfig", "");
            // The anonymous TypeToken subclass captures the full target type for GsonUtils.
            Type type = new TypeToken<SellerStationConfigInfo>() {}.getType();
            configInfo = GsonUtils.getObject(category, type);
        } catch (FileNotFoundException ffe) {
            ffe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file on every path, including a failed parse.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        }
        return configInfo;
    }

    private void initWidgets() {
        // One loading dialog, created here and reused by every request that shows it.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        TextView toolbarTitleTv = findViewById(R.id.tv_toolbar_title);
        toolbarTitleTv.setText("商家入网信息");
        // Back hides the keyboard and then finishes the activity.
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);

        hintStatusTv = findViewById(R.id.tv_sellerStation2_hintStatus);
        sellerNameEdt = findViewById(R.id.edt_sellerStation2_sellerName);
        sellerShortNameEdt = findViewById(R.id.edt_sellerStation2_sellerShortName);
        sellerEnglishNameEdt = findViewById(R.id.edt_sellerStation2_sellerEnglishName);
        sellerWebsiteEdt = findViewById(R.id.edt_sellerStation2_sellerWebsite);
        sellerEmailEdt = findViewById(R.id.edt_sellerStation2_sellerEmail);
        sellerAddressTv = findViewById(R.id.tv_sellerStation2_sellerAddress);
        sellerAddressDetailsEdt = findViewById(R.id.edt_sellerStation2_sellerAddressDetails);
        licenseNameEdt = findViewById(R.id.edt_sellerStation2_licenseName);
        licenseNumberEdt = findViewById(R.id.edt_sellerStation2_licenseNumber);
        orgShortNameEdt = findViewById(R.id.edt_sellerStation2_orgShortName);
        orgCodeEdt = findViewById(R.id.edt_sellerStation2_orgCode);
        licenseAddressEdt = findViewById(R.id.edt_sellerStation2_licenseAddress);
        incTypeEdt = findViewById(R.id.edt_sellerStation2_incType);
        registerCapitalEdt = findViewById(R.id.edt_sellerStation2_registerCapital);
        manageScopeEdt = findViewById(R.id.edt_sellerStation2_manageScope);
        licStartDateTv = findViewById(R.id.tv_sellerStation2_licStartDate);
        licEndDateTv = findViewById(R.id.tv_sellerStation2_licEndDate);
        legalPersonNameEdt = findViewById(R.id.iv_sellerStation2_legalPersonName);
        legalPersonIDEdt = findViewById(R.id.iv_sellerStation2_legalPersonID);
        legalPersonIDStartTv = findViewById(R.id.tv_sellerStation2_legalPersonIDStart);
        legalPersonIDEndTv = findViewById(R.id.tv_sellerStation2_legalPersonIDEnd);
        settleAccountNameEdt = findViewById(R.id.edt_sellerStation2_settleAccountName);
        settleAccountEdt = findViewById(R.id.edt_sellerStation2_settleAccount);
        settleOpenAreaTv = findViewById(R.id.tv_sellerStation2_settleOpenArea);
        settleOpenBankEdt = findViewById(R.id.edt_sellerStation2_settleOpenBank);
        openBankBtn = findViewById(R.id.btn_sellerStation2_cardType);
        settleLinkNumEdt = findViewById(R.id.edt_sellerStation2_settleLinkNum);
        settleMethodTv = findViewById(R.id.tv_sellerStation2_settleMethod);
        settlePrivateLnr = findViewById(R.id.lnr_sellerStation2_settlePrivate);
        settleOpenerNameEdt = findViewById(R.id.edt_sellerStation2_openerName);
        settleOpenerIDEdt = findViewById(R.id.edt_sellerStation2_openerID);
        settleOpenerMobileEdt = findViewById(R.id.edt_sellerStation2_openerMobile);
        settlePublicLnr = findViewById(R.id.lnr_sellerStation2_settlePublic);
        shopContactsEdt = findViewById(R.id.edt_sellerStation2_shopContacts);
        contactsPhoneEdt = findViewById(R.id.edt_sellerStation2_contactsPhone);
        shopZipCodeEdt = findViewById(R.id.edt_sellerStation2_shopZipCode);
        shopDiscountTv = findViewById(R.id.tv_sellerStation2_shopDiscount);
        mccTv = findViewById(R.id.tv_sellerStation2_mcc);
        wxManageColumnTv = findViewById(R.id.tv_sellerStation2_wxManageColumn);
        alipayManageColumnTv = findViewById(R.id.tv_sellerStation2_alipayManageColumn);
        sellerCredentialsTypeTv = findViewById(R.id.tv_sellerStation2_sellerCredentialsType);
        sellerContactsTypeTv = findViewById(R.id.tv_sellerStation2_sellerContactsType);
        sellerContactsMarkTv = findViewById(R.id.tv_sellerStation2_sellerContactsMark);
        sellerScanAreaTv = findViewById(R.id.tv_sellerStation2_sellerScanArea);
        scanShortNameEdt = findViewById(R.id.edt_sellerStation2_scanShortName);
        wxChanelTypeTv = findViewById(R.id.tv_sellerStation2_wxChanelType);
        licPicIv = findViewById(R.id.iv_sellerStation2_licPic);
        idCardFrontPicIv = findViewById(R.id.iv_sellerStation2_idCardFront);
        idCardBackPicIv = findViewById(R.id.iv_sellerStation2_idCardBack);
        shopPicIv1 = findViewById(R.id.iv_sellerStation2_shop1);
        shopPicIv2 = findViewById(R.id.iv_sellerStation2_shop2);
        shopPicIv3 = findViewById(R.id.iv_sellerStation2_shop3);
        openPermitPicIv = findViewById(R.id.iv_sellerStation2_openPermit);
        submitBtn = findViewById(R.id.btn_perform_station_submit);

        sellerAddressLnr = findViewById(R.id.lnr_sellerStation2_sellerAddress);
        settleOpenAreaLnr = findViewById(R.id.lnr_sellerStation2_settleOpenArea);
        settleMethodLnr = findViewById(R.id.lnr_sellerStation2_settleMethod);
        licStartDateLnr = findViewById(R.id.lnr_sellerStation2_licStartDate);
        licEndDateLnr = findViewById(R.id.lnr_sellerStation2_licEndDate);
        legalPersonIDStartLnr = findViewById(R.id.lnr_sellerStation2_legalPersonIDStart);
        legalPersonIDEndLnr = findViewById(R.id.lnr_sellerStation2_legalPersonIDEnd);
        shopDiscountLnr = findViewById(R.id.lnr_sellerStation2_shopDiscount);
        mccLnr = findViewById(R.id.lnr_sellerStation2_mcc);
        wxManageColumnLnr = findViewById(R.id.lnr_sellerStation2_wxManageColumn);
        alipayManageColumnLnr = findViewById(R.id.lnr_sellerStation2_alipayManageColumn);
        sellerCredentialsTypeLnr = findViewById(R.id.lnr_sellerStation2_sellerCredentialsType);
        sellerContactsTypeLnr = findViewById(R.id.lnr_sellerStation2_sellerContactsType);
        sellerContactsMarkLnr = findViewById(R.id.lnr_sellerStation2_sellerContactsMark);
        qrSelectAreaLnr = findViewById(R.id.lnr_sellerStation2_sellerScanArea);
        wxChannelTypeLnr = findViewById(R.id.lnr_sellerStation2_wxChanelType);

        // Every row, photo and button sends its clicks to this activity's onClick, which switches
        // on the view id.
        openBankBtn.setOnClickListener(this);
        sellerAddressLnr.setOnClickListener(this);
        settleOpenAreaLnr.setOnClickListener(this);
        settleMethodLnr.setOnClickListener(this);
        licStartDateLnr.setOnClickListener(this);
        licEndDateLnr.setOnClickListener(this);
        legalPersonIDStartLnr.setOnClickListener(this);
        legalPersonIDEndLnr.setOnClickListener(this);
        licPicIv.setOnClickListener(this);
        idCardFrontPicIv.setOnClickListener(this);
        idCardBackPicIv.setOnClickListener(this);
        shopPicIv1.setOnClickListener(this);
        shopPicIv2.setOnClickListener(this);
        shopPicIv3.setOnClickListener(this);
        openPermitPicIv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        shopDiscountLnr.setOnClickListener(this);
        mccLnr.setOnClickListener(this);
        wxManageColumnLnr.setOnClickListener(this);
        alipayManageColumnLnr.setOnClickListener(this);
        sellerCredentialsTypeLnr.setOnClickListener(this);
        sellerContactsTypeLnr.setOnClickListener(this);
        sellerContactsMarkLnr.setOnClickListener(this);
        qrSelectAreaLnr.setOnClickListener(this);
        wxChannelTypeLnr.setOnClickListener(this);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        // Makes the status_bar placeholder visible and exactly as tall as the system status bar,
        // so the toolbar below it is not drawn under the bar.
        LinearLayout statusBarLnr = findViewById(R.id.status_bar);
        statusBarLnr.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarLnr.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarLnr.setLayoutParams(layoutParams);
        SoftHideKeyBoardUtil.assistActivity(this);
    }

    /**
     * Every branch first hides the soft keyboard so that it does not stay over the popup, picker
     * or screen the tap opens.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.btn_toolbar_back: {
                TDevice.hideSoftInputWindow(this);
                finish();
            }
            break;
            case R.id.iv_sellerStation2_licPic: {
                TDevice.hideSoftInputWindow(this);
                writeAndCameraTaskLic();
            }
            break;
            case R.id.iv_sellerStation2_idCardFront: {
                TDevice.hideSoftInputWindow(this);
                writeAndCameraTaskIDFront();
            }
            break;
            case R.id.iv_sellerStation2_idCardBack: {
                TDevice.hideSoftInputWindow(this);
                writeAndCameraTaskIDBack();
            }
            break;
            case R.id.iv_sellerStation2_shop1: {
                TDevice.hideSoftInputWindow(this);
                writeAndCameraTaskShop1();
            }
            break;
            case R.id.iv_sellerStation2_shop2: {
                TDevice.hideSoftInputWindow(this);
                writeAndCameraTaskShop2();
            }
            break;
            case R.id.iv_sellerStation2_shop3: {
                TDevice.hideSoftInputWindow(this);
                writeAndCameraTaskShop3();
            }
            break;
            case R.id.iv_sellerStation2_openPermit: {
                TDevice.hideSoftInputWindow(this);
                writeAndCameraTaskOpenPermit();
            }
            break;
            case R.id.lnr_sellerStation2_shopDiscount: {
                TDevice.hideSoftInputWindow(this);
                showDiscountPopupWindow();
            }
            break;
            case R.id.lnr_sellerStation2_mcc: {
                TDevice.hideSoftInputWindow(this);
                showMccPopupWindow();
            }
            break;
            case R.id.lnr_sellerStation2_wxManageColumn: {
                TDevice.hideSoftInputWindow(this);
                showQrWXPopupWindow();
            }
            break;
            case R.id.lnr_sellerStation2_alipayManageColumn: {
                TDevice.hideSoftInputWindow(this);
                showQrAliPayPopupWindow();
            }
            break;
            case R.id.lnr_sellerStation2_sellerCredentialsType: {
                TDevice.hideSoftInputWindow(this);
                showQrCertTypePopupWindow();
            }
            break;
            case R.id.lnr_sellerStation2_sellerContactsType: {
                TDevice.hideSoftInputWindow(this);
                showQrContactsTypePopupWindow();
            }
            break;
            case R.id.lnr_sellerStation2_sellerContactsMark: {
                TDevice.hideSoftInputWindow(this);
                showQrContactsWorkTypePopupWindow();
            }
            break;
            case R.id.lnr_sellerStation2_sellerScanArea: {
                TDevice.hideSoftInputWindow(this);
                // The scan-area picker needs configInfo's areas, so without the config file this
                // tap does nothing.
                if (configInfo != null) {
                    Intent intent = new Intent(this, ProvinceDistrictChoiceActivity.class);
                    intent.putParcelableArrayListExtra("province_item", configInfo.getAreas());
                    // curSourceDistrict is a static field of CountyDistrictChoiceActivity, so it
                    // is set before the start. DistrictRefreshEvent is the event that fills
                    // sellerScanAreaTv.
                    CountyDistrictChoiceActivity.curSourceDistrict = 3;
                    startActivity(intent);
                }
            }
            break;
            case R.id.lnr_sellerStation2_wxChanelType: {
                TDevice.hideSoftInputWindow(this);
                showQrWXChannelPopupWindow();
            }
            break;
            case R.id.lnr_sellerStation2_sellerAddress: {
                TDevice.hideSoftInputWindow(this);
                // The merchant address uses ETProvinceDistrictChoiceActivity with areaData.
                // ETDistrictRefreshEvent is the event that fills sellerAddressTv.
                Intent intent = new Intent(this, ETProvinceDistrictChoiceActivity.class);
                intent.putParcelableArrayListExtra("province_item", areaData);
                // AppConfig.curSourceDistrict is static state read after the picker starts, so the
                // 1 here and the 2 for the settlement area are set before startActivity.
                AppConfig.curSourceDistrict = 1;
                startActivity(intent);
            }
            break;
            case R.id.lnr_sellerStation2_settleOpenArea: {
                TDevice.hideSoftInputWindow(this);
                // Same picker and same data for the settlement area.
                // SettleCardDistrictRefreshEvent is the event that fills settleOpenAreaTv with
                // province and city only.
                Intent intent = new Intent(this, ETProvinceDistrictChoiceActivity.class);
                intent.putParcelableArrayListExtra("province_item", areaData);
                AppConfig.curSourceDistrict = 2;
                startActivity(intent);
            }
            break;
            case R.id.lnr_sellerStation2_settleMethod: {
                TDevice.hideSoftInputWindow(this);
                showSettleMethodPopupWindow();
            }
            break;
            case R.id.lnr_sellerStation2_licStartDate: {
                TDevice.hideSoftInputWindow(this);
                // The pickers are built in onCreate; the null check only guards the show call.
                if (licStartPv != null) {
                    licStartPv.show();
                }
            }
            break;
            case R.id.lnr_sellerStation2_licEndDate: {
                TDevice.hideSoftInputWindow(this);
                if (licEndPv != null) {
                    licEndPv.show();
                }
            }
            break;
            case R.id.lnr_sellerStation2_legalPersonIDStart: {
                TDevice.hideSoftInputWindow(this);
                if (idCardStartPv != null) {
                    idCardStartPv.show();
                }
            }
            break;
            case R.id.lnr_sellerStation2_legalPersonIDEnd: {
                TDevice.hideSoftInputWindow(this);
                if (idCardEndPv != null) {
                    idCardEndPv.show();
                }
            }
            break;
            case R.id.btn_perform_station_submit: {
                TDevice.hideSoftInputWindow(this);
                // Validation and sending both happen inside performStationEnter2.
                performStationEnter2();
            }
            break;
            case R.id.btn_sellerStation2_cardType: {
                TDevice.hideSoftInputWindow(this);
                // The lookup needs a settlement area first, and getOpenBankAndLink checks that
                // itself.
                getOpenBankAndLink();
            }
            break;
        }
    }

    /**
     * Looks up banks for the chosen settlement city. It sends prov_id and city_id from
     * settleOpenAreaTv's tags with an empty bank_id to uniPayBankNum, and on status "0000" opens
     * the bank popup with the returned rows.
     */
    private void getOpenBankAndLink() {
        // tag_second is the city id. When it is absent, no request is made and a prompt asks for
        // the area first.
        if (settleOpenAreaTv.getTag(R.id.tag_second) == null) {
            showMsgDialog("请先选择开户地");
            return;
        }
        final String bankCity = settleOpenAreaTv.getTag(R.id.tag_second).toString();
        // tag_first is read without a check because each place that sets tag_second on this view
        // sets tag_first in the same step.
        final String provId = settleOpenAreaTv.getTag(R.id.tag_first).toString();
        Map<String, String> param = new LinkedHashMap<>();
        param.put("prov_id", provId);
        param.put("city_id", bankCity);
        // bank_id is sent empty, so the lookup is narrowed by area alone.
        param.put("bank_id", "");

        // The network call runs on the io scheduler and the callbacks run on the main thread,
        // where they may touch views.
        getBankNameAndNumberSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).uniPayBankNum(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UniPayBankNumberData>() {
                    @Override
                    public void onCompleted() {
                        // Completion and error both re-enable the lookup button and close the
                        // dialog that onStart opened.
                        tipDialog.dismiss();
                        openBankBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure shows the generic network message instead of a
                        // server message.
                        Toast.makeText(SellerStationed2Activity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                        openBankBtn.setEnabled(true);
                    }

                    @Override
                    public void onNext(UniPayBankNumberData data) {
                        // "0000" means success, "0002" opens the login-expired dialog, and any
                        // other status shows the server's message as a toast.
                        if ("0000".equals(data.getStatus())) {
                            List<UniPayBankNumberInfo> infos = data.getInfo();
                            showOpenBankPopupWindow(infos);
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SellerStationed2Activity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        // onStart runs on the subscribing main thread before the request goes out.
                        // Disabling the button here blocks a second lookup while this one runs.
                        super.onStart();
                        tipDialog.show();
                        openBankBtn.setEnabled(false);
                    }
                });
    }

    /**
     * Builds the popup on first use. On each show it passes the new rows to the adapter through
     * addMore, dims the activity to 0.7 alpha and shows the popup at the bottom of the root
     * layout; the dismiss listener restores alpha 1.
     */
    public void showOpenBankPopupWindow(List<UniPayBankNumberInfo> infos) {
        if (openBankPopWindow == null) {
            initOpenBankPopup();
        }
        // When the popup is already showing, the new rows are not added and nothing changes.
        if (!openBankPopWindow.isShowing()) {
            bankLinkNumberAdapter.addMore(infos);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            // lnr_seller_station serves as the window anchor. Gravity.BOTTOM with zero offsets
            // pins the popup to the bottom of the screen.
            openBankPopWindow.showAtLocation((View) findViewById(R.id.lnr_seller_station),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Builds the bank popup from the shared column layout. The confirm button is hidden because a
     * row tap commits at once: it copies lbnk_nm into the bank field and lbnk_no into the
     * link-number field, puts each cursor at the end, then dismisses.
     */
    private void initOpenBankPopup() {
        View popupContentView = View.inflate(this, R.layout.popup_seller_station_column, null);
        TextView cancelTv = popupContentView.findViewById(R.id.tv_popup_station_cancel);
        TextView titleTv = popupContentView.findViewById(R.id.tv_popup_station_title);
        titleTv.setText("请选择开户行");
        TextView certainTv = popupContentView.findViewById(R.id.tv_popup_station_certain);
        certainTv.setVisibility(View.INVISIBLE);
        ListView colorColumnLv = popupContentView.findViewById(R.id.lv_popup_station_column);
        bankLinkNumberAdapter = new BankLinkNumberAdapter();
        colorColumnLv.setAdapter(bankLinkNumberAdapter);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBankPopWindow.dismiss();
            }
        });
        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        colorColumnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UniPayBankNumberInfo selectedItem = bankLinkNumberAdapter.getItem(position);
                settleOpenBankEdt.setText(selectedItem.getLbnk_nm());
                settleOpenBankEdt.setSelection(selectedItem.getLbnk_nm().length());
                settleLinkNumEdt.setText(selectedItem.getLbnk_no());
                settleLinkNumEdt.setSelection(selectedItem.getLbnk_no().length());
                openBankPopWindow.dismiss();
            }
        });

        // The height is 70% of the screen, taller than the 40% choice popups; for a 1920 px
        // screen, (int) (1920 * 0.7) gives 1344 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        openBankPopWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.7));
        // Outside touch and focus let a tap outside the popup or the back key close it; focus also
        // lets the list take key events.
        openBankPopWindow.setOutsideTouchable(true);
        openBankPopWindow.setFocusable(true);
        // An empty BitmapDrawable gives the popup a transparent background, which on older Android
        // releases is what lets outside taps dismiss it.
        openBankPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        openBankPopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        // Restores full opacity however the popup closes: by a row tap, cancel, an outside tap or
        // back.
        openBankPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Unregisters from EventBus and unsubscribes each request still running, so that no callback
     * touches this activity's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (stateSubscribe != null && !stateSubscribe.isUnsubscribed()) {
            stateSubscribe.unsubscribe();
        }
        // Refers to the most recent upload only, since every exeImgUpload call overwrites
        // uploadSubscribe.
        if (uploadSubscribe != null && !uploadSubscribe.isUnsubscribed()) {
            uploadSubscribe.unsubscribe();
        }
        if (submitSubscribe != null && !submitSubscribe.isUnsubscribed()) {
            submitSubscribe.unsubscribe();
        }
        if (getBankNameAndNumberSubscribe != null && !getBankNameAndNumberSubscribe.isUnsubscribed()) {
            getBankNameAndNumberSubscribe.unsubscribe();
        }
    }

    /**
     * Opens PictureSelector for one image, with the camera button and compression turned on. The
     * compressed file's path is what onActivityResult previews and uploads, and
     * CHOOSE_IMG_REQUEST_Lic routes the result to the license slot.
     */
    private void openImgGalleryLic() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(1)// 最大图片选择数量
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向，不设置默认使用系统
                .isCompress(true)// 是否压缩
                .isEnableCrop(false)// 是否裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .isCamera(true)// 是否显示拍照按钮
                .isPreviewImage(true)// 是否可预览图片
                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_Lic);//结果回调onActivityResult code
    }

    /**
     * Same gallery setup as openImgGalleryLic; only the request code differs, and it sends the
     * result to the ID-front branch of onActivityResult.
     */
    private void openImgGalleryIDCardFront() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(1)// 最大图片选择数量
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向，不设置默认使用系统
                .isCompress(true)// 是否压缩
                .isEnableCrop(false)// 是否裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .isCamera(true)// 是否显示拍照按钮
                .isPreviewImage(true)// 是否可预览图片
                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_IDFront);//结果回调onActivityResult code
    }

    /**
     * Same gallery setup; CHOOSE_IMG_REQUEST_IDBack routes the result to idCardBackPicIv.
     */
    private void openImgGalleryIDCardBack() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(1)// 最大图片选择数量
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向，不设置默认使用系统
                .isCompress(true)// 是否压缩
                .isEnableCrop(false)// 是否裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .isCamera(true)// 是否显示拍照按钮
                .isPreviewImage(true)// 是否可预览图片
                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_IDBack);//结果回调onActivityResult code
    }

    /**
     * Same gallery setup; CHOOSE_IMG_REQUEST_Shop1 routes the result to shopPicIv1.
     */
    private void openImgGalleryIDCardShop1() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(1)// 最大图片选择数量
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向，不设置默认使用系统
                .isCompress(true)// 是否压缩
                .isEnableCrop(false)// 是否裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .isCamera(true)// 是否显示拍照按钮
                .isPreviewImage(true)// 是否可预览图片
                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_Shop1);//结果回调onActivityResult code
    }

    /**
     * Same gallery setup; CHOOSE_IMG_REQUEST_Shop2 routes the result to shopPicIv2.
     */
    private void openImgGalleryIDCardShop2() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(1)// 最大图片选择数量
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向，不设置默认使用系统
                .isCompress(true)// 是否压缩
                .isEnableCrop(false)// 是否裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .isCamera(true)// 是否显示拍照按钮
                .isPreviewImage(true)// 是否可预览图片
                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_Shop2);//结果回调onActivityResult code
    }

    /**
     * Same gallery setup; CHOOSE_IMG_REQUEST_Shop3 routes the result to shopPicIv3.
     */
    private void openImgGalleryIDCardShop3() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(1)// 最大图片选择数量
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向，不设置默认使用系统
                .isCompress(true)// 是否压缩
                .isEnableCrop(false)// 是否裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .isCamera(true)// 是否显示拍照按钮
                .isPreviewImage(true)// 是否可预览图片
                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_Shop3);//结果回调onActivityResult code
    }

    /**
     * Same gallery setup; CHOOSE_IMG_REQUEST_OpenPermit routes the result to openPermitPicIv.
     */
    private void openImgGalleryOpenPermit() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(1)// 最大图片选择数量
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向，不设置默认使用系统
                .isCompress(true)// 是否压缩
                .isEnableCrop(false)// 是否裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .isCamera(true)// 是否显示拍照按钮
                .isPreviewImage(true)// 是否可预览图片
                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_OpenPermit);//结果回调onActivityResult code
    }

    /**
     * True only when every permission in WRITE_AND_CAMERA is held. A single missing permission
     * sends the calling task into a new request.
     */
    private boolean hasWriteAndCameraPermissions() {
        return EasyPermissions.hasPermissions(this, WRITE_AND_CAMERA);
    }

    /**
     * 123 ties this request to the annotation. Once every permission in WRITE_AND_CAMERA is
     * granted, EasyPermissions calls again each method annotated with the granted code, so each
     * of the seven photo tasks uses its own code, 123 to 129.
     */
    @AfterPermissionGranted(123)
    public void writeAndCameraTaskLic() {
        // When this method is called again after a grant, this branch runs and opens the gallery.
        // A refusal ends in onPermissionsDenied instead.
        if (hasWriteAndCameraPermissions()) {
            openImgGalleryLic();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_write_camera),
                    123, WRITE_AND_CAMERA);
        }
    }

    /**
     * Same flow for the ID-front photo under code 124. The code passed to requestPermissions must
     * equal the annotation value, or EasyPermissions will not find this method for the rerun.
     */
    @AfterPermissionGranted(124)
    public void writeAndCameraTaskIDFront() {
        if (hasWriteAndCameraPermissions()) {
            openImgGalleryIDCardFront();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_write_camera),
                    124, WRITE_AND_CAMERA);
        }
    }

    /**
     * Same flow for the ID-back photo under code 125.
     */
    @AfterPermissionGranted(125)
    public void writeAndCameraTaskIDBack() {
        if (hasWriteAndCameraPermissions()) {
            openImgGalleryIDCardBack();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_write_camera),
                    125, WRITE_AND_CAMERA);
        }
    }

    /**
     * Same flow for the first shop photo under code 126.
     */
    @AfterPermissionGranted(126)
    public void writeAndCameraTaskShop1() {
        if (hasWriteAndCameraPermissions()) {
            openImgGalleryIDCardShop1();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_write_camera),
                    126, WRITE_AND_CAMERA);
        }
    }

    /**
     * Same flow for the second shop photo under code 127.
     */
    @AfterPermissionGranted(127)
    public void writeAndCameraTaskShop2() {
        if (hasWriteAndCameraPermissions()) {
            openImgGalleryIDCardShop2();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_write_camera),
                    127, WRITE_AND_CAMERA);
        }
    }

    /**
     * Same flow for the third shop photo under code 128.
     */
    @AfterPermissionGranted(128)
    public void writeAndCameraTaskShop3() {
        if (hasWriteAndCameraPermissions()) {
            openImgGalleryIDCardShop3();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_write_camera),
                    128, WRITE_AND_CAMERA);
        }
    }

    /**
     * Same flow for the open-permit photo under code 129.
     */
    @AfterPermissionGranted(129)
    public void writeAndCameraTaskOpenPermit() {
        if (hasWriteAndCameraPermissions()) {
            openImgGalleryOpenPermit();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_write_camera),
                    129, WRITE_AND_CAMERA);
        }
    }

    /**
     * Re-encodes a decoded bitmap at quality 40 into memory and returns it as Base64 text. Only
     * the exact lowercase extension "png" selects PNG; every other value, including "PNG" or
     * "jpeg", produces JPEG.
     */
    public String encodeImage(String fileExt, Bitmap bm) {
        ByteArrayOutputStream baos =new ByteArrayOutputStream();
        if (TextUtils.equals(fileExt, "png")) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 40 here.
            bm.compress(Bitmap.CompressFormat.PNG, 40, baos);
        } else {
            bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        }
        byte[] b =baos.toByteArray();
        // Base64.DEFAULT wraps its output with line breaks, and the text goes into the data URI
        // built in exeImgUpload unchanged.
        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Handles only RESULT_OK with non-null data, so a cancelled gallery leaves the slot unchanged.
     * Each branch previews the first chosen image with Glide and uploads it; the slot's tags
     * change only when the upload answers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            String fileComPath;
            switch (requestCode) {
                case CHOOSE_IMG_REQUEST_Lic: {
                    // maxSelectNum(1) limits the list to one item, so index 0 is the chosen image.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    LocalMedia mediaFile = selectList.get(0);
                    fileComPath = mediaFile.getCompressPath();// 压缩后文件路径
                    // The preview appears before the upload finishes, so a picture can be visible
                    // while the slot's tags still hold an earlier value or none.
                    Glide.with(this).load(fileComPath).into(licPicIv);
                    exeImgUpload(Type_IMG_LIC, fileComPath);
                }
                break;
                case CHOOSE_IMG_REQUEST_IDFront: {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    LocalMedia mediaFile = selectList.get(0);
                    fileComPath = mediaFile.getCompressPath();// 压缩后文件路径
                    Glide.with(this).load(fileComPath).into(idCardFrontPicIv);
                    exeImgUpload(Type_IMG_ID_FRONT, fileComPath);
                }
                break;
                case CHOOSE_IMG_REQUEST_IDBack: {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    LocalMedia mediaFile = selectList.get(0);
                    fileComPath = mediaFile.getCompressPath();// 压缩后文件路径
                    Glide.with(this).load(fileComPath).into(idCardBackPicIv);
                    exeImgUpload(Type_IMG_ID_BACK, fileComPath);
                }
                break;
                case CHOOSE_IMG_REQUEST_Shop1: {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    LocalMedia mediaFile = selectList.get(0);
                    fileComPath = mediaFile.getCompressPath();// 压缩后文件路径
                    Glide.with(this).load(fileComPath).into(shopPicIv1);
                    exeImgUpload(Type_IMG_SHOP1, fileComPath);
                }
                break;
                case CHOOSE_IMG_REQUEST_Shop2: {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    LocalMedia mediaFile = selectList.get(0);
                    fileComPath = mediaFile.getCompressPath();// 压缩后文件路径
                    Glide.with(this).load(fileComPath).into(shopPicIv2);
                    exeImgUpload(Type_IMG_SHOP2, fileComPath);
                }
                break;
                case CHOOSE_IMG_REQUEST_Shop3: {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    LocalMedia mediaFile = selectList.get(0);
                    fileComPath = mediaFile.getCompressPath();// 压缩后文件路径
                    Glide.with(this).load(fileComPath).into(shopPicIv3);
                    exeImgUpload(Type_IMG_SHOP3, fileComPath);
                }
                break;
                case CHOOSE_IMG_REQUEST_OpenPermit: {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    LocalMedia mediaFile = selectList.get(0);
                    fileComPath = mediaFile.getCompressPath();// 压缩后文件路径
                    Glide.with(this).load(fileComPath).into(openPermitPicIv);
                    exeImgUpload(Type_IMG_OpenPermit, fileComPath);
                }
                break;
            }

        }
    }

    /**
     * Handle of the latest photo upload, kept so that onDestroy can unsubscribe it.
     */
    private Subscription uploadSubscribe;

    /**
     * Maps an upload slot id to its ImageView and returns null for an unknown id. The error path
     * uses it to clear that slot's tags.
     */
    private ImageView getUploadImageView(int type) {
        switch (type) {
            case Type_IMG_LIC: return licPicIv;
            case Type_IMG_ID_FRONT: return idCardFrontPicIv;
            case Type_IMG_ID_BACK: return idCardBackPicIv;
            case Type_IMG_SHOP1: return shopPicIv1;
            case Type_IMG_SHOP2: return shopPicIv2;
            case Type_IMG_SHOP3: return shopPicIv3;
            case Type_IMG_OpenPermit: return openPermitPicIv;
            default: return null;
        }
    }

    /**
     * Uploads one photo. It takes the extension after the last dot, decodes the file to a bitmap,
     * re-encodes it with encodeImage, wraps it as a data URI, then sends token, file_content and
     * file_extension to uniPaySellerImgUpload.
     */
    private void exeImgUpload(final int type, String fileComPath) {
        // For a path ending in "pic.1.jpeg", the last dot gives the extension "jpeg". With no dot
        // at all, lastIndexOf returns -1 and substring(0) keeps the whole path.
        int dotPos = TextUtils.lastIndexOf(fileComPath, '.');
        final String fileExt = fileComPath.substring(dotPos + 1);
        String base64Str = encodeImage(fileExt,
                BitmapFactory.decodeFile(fileComPath));
        // For the extension "jpg" this yields "data:image/jpg;base64," followed by the Base64
        // text.
        final String base64Content = String.format("data:image/%1$s;base64,%2$s", fileExt, base64Str);
        Map<String, String> param = new LinkedHashMap<>();
        param.put("token", GalreTecApplication.token);
        param.put("file_content", base64Content);
        param.put("file_extension", fileExt);

        // Each call replaces uploadSubscribe, so several uploads may be in flight at once, each
        // one updating only its own slot through the captured type.
        uploadSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).uniPaySellerImgUpload(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UniPayUploadImageData>() {
                    @Override
                    public void onCompleted() {
                        // Upload completion only goes to the log. A network error clears the
                        // photo's tags and shows a toast.
                        Log.e("onCompleted", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error clears both tags of that slot, so submit asks for the
                        // photo again even though the preview still shows it.
                        Log.e("onError", e.toString());
                        ImageView imageView = getUploadImageView(type);
                        if (imageView != null) {
                            imageView.setTag(R.id.tag_first, null);
                            imageView.setTag(R.id.tag_second, null);
                        }
                        Toast.makeText(SellerStationed2Activity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(UniPayUploadImageData data) {
                        // On "0000", the server path goes into tag_first and the extension into
                        // tag_second of the slot named by type. Submit sends these as the matching
                        // _pic and _pic_type values.
                        if ("0000".equals(data.getStatus())) {
                            Toast.makeText(SellerStationed2Activity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                            String filePath = data.getInfo().getFile_path();
                            if (type == Type_IMG_LIC) {
                                licPicIv.setTag(R.id.tag_first, filePath);
                                licPicIv.setTag(R.id.tag_second, fileExt);
                            } else if (type == Type_IMG_ID_FRONT) {
                                idCardFrontPicIv.setTag(R.id.tag_first, filePath);
                                idCardFrontPicIv.setTag(R.id.tag_second, fileExt);
                            } else if (type == Type_IMG_ID_BACK) {
                                idCardBackPicIv.setTag(R.id.tag_first, filePath);
                                idCardBackPicIv.setTag(R.id.tag_second, fileExt);
                            } else if (type == Type_IMG_SHOP1) {
                                shopPicIv1.setTag(R.id.tag_first, filePath);
                                shopPicIv1.setTag(R.id.tag_second, fileExt);
                            } else if (type == Type_IMG_SHOP2) {
                                shopPicIv2.setTag(R.id.tag_first, filePath);
                                shopPicIv2.setTag(R.id.tag_second, fileExt);
                            } else if (type == Type_IMG_SHOP3) {
                                shopPicIv3.setTag(R.id.tag_first, filePath);
                                shopPicIv3.setTag(R.id.tag_second, fileExt);
                            } else if (type == Type_IMG_OpenPermit) {
                                openPermitPicIv.setTag(R.id.tag_first, filePath);
                                openPermitPicIv.setTag(R.id.tag_second, fileExt);
                            }
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            // Any other status shows the server message and leaves the slot's
                            // earlier tags in place.
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SellerStationed2Activity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        // No loading dialog is shown for uploads, so the form stays usable while
                        // they run.
                        super.onStart();
                    }
                });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The permission requests on this screen use 123 to 129, so this branch does not fire for
        // them.
        if (122 == requestCode) {
            Toast.makeText(this, "请允许获取您的位置的权限", Toast.LENGTH_SHORT).show();
        }
        // Once the user has chosen not to be asked again, the system dialog will not reappear, so
        // AppSettingsDialog offers the app's settings screen instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Nothing to do here, because EasyPermissions reruns the annotated task method itself.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on lets EasyPermissions call onPermissionsDenied and rerun the
        // matching @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Scan-area result. The picker leaves its choice in the DistrictInfo singleton, and this
     * handler reads it back: the tab-separated names go into the text and the three ids into
     * tag_first to tag_third. Submit uses only tag_third, as qr_code_area.
     */
    @Subscribe
    public void onEventMainThread(DistrictRefreshEvent event) {
        DistrictInfo districtInstance = DistrictInfo.getDistrictInstance();
        String provName = districtInstance.getProvinceName();
        String cityName = districtInstance.getCityName();
        String countyName = districtInstance.getCountyName();
        sellerScanAreaTv.setText(TextUtils.concat(provName, "\t", cityName, "\t", countyName));
        sellerScanAreaTv.setTag(R.id.tag_first, districtInstance.getProvinceId());
        sellerScanAreaTv.setTag(R.id.tag_second, districtInstance.getCityId());
        sellerScanAreaTv.setTag(R.id.tag_third, districtInstance.getCountyId());
    }

    /**
     * Merchant-address result, read from the same singleton. All three ids are sent at submit as
     * mer_province, mer_city and mer_area.
     */
    @Subscribe
    public void onEventMainThread(ETDistrictRefreshEvent event) {
        DistrictInfo districtInstance = DistrictInfo.getDistrictInstance();
        String provName = districtInstance.getProvinceName();
        String cityName = districtInstance.getCityName();
        String countyName = districtInstance.getCountyName();
        sellerAddressTv.setText(TextUtils.concat(provName, "\t", cityName, "\t", countyName));
        sellerAddressTv.setTag(R.id.tag_first, districtInstance.getProvinceId());
        sellerAddressTv.setTag(R.id.tag_second, districtInstance.getCityId());
        sellerAddressTv.setTag(R.id.tag_third, districtInstance.getCountyId());
    }

    /**
     * Settlement-area result; only the province and city are used.
     */
    @Subscribe
    public void onEventMainThread(SettleCardDistrictRefreshEvent event) {
        DistrictInfo districtInstance = DistrictInfo.getDistrictInstance();
        String provName = districtInstance.getProvinceName();
        String cityName = districtInstance.getCityName();
        settleOpenAreaTv.setText(TextUtils.concat(provName, "\t", cityName));
        settleOpenAreaTv.setTag(R.id.tag_first, districtInstance.getProvinceId());
        settleOpenAreaTv.setTag(R.id.tag_second, districtInstance.getCityId());
        // The bank and link number belong to the old city, so they are cleared and a new lookup is
        // needed for the new one.
        settleOpenBankEdt.setText("");
        settleLinkNumEdt.setText("");
    }

    /**
     * Collects the form in screen order; the first missing or out-of-range value shows one prompt
     * and returns without sending. Codes come from view tags, free text from trimmed EditTexts and
     * photos from ImageView tags, and all go into one map posted through uniPayShopStationed.
     */
    private void performStationEnter2() {
        String mer_name = sellerNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(mer_name)) {
            showMsgDialog("请输入商户名称");
            return;
        } else {
            // The length counts characters of any kind after trimming: 7 is refused, 8 and 20
            // pass, and 21 is refused.
            int merNameLength = mer_name.length();
            if (merNameLength < 8 || merNameLength > 20) {
                showMsgDialog("商户名称仅限8-20个中文");
                return;
            }
        }
        String mer_sname = sellerShortNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(mer_sname)) {
            showMsgDialog("请输入商户简称");
            return;
        } else {
            // The same 8-to-20 rule applies to the short name.
            int merSNameLength = mer_sname.length();
            if (merSNameLength < 8 || merSNameLength > 20) {
                showMsgDialog("请注意商户简称为8-20个汉字");
                return;
            }
        }
        String mer_en_name = sellerEnglishNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(mer_en_name)) {
            showMsgDialog("请输入英文名称");
            return;
        }
        // Website and email are optional and are sent as empty strings when blank.
        String mer_website = sellerWebsiteEdt.getText().toString().trim();
        String mer_email = sellerEmailEdt.getText().toString().trim();
        if (sellerAddressTv.getTag(R.id.tag_third) == null) {
            showMsgDialog("请选择商户地址");
            return;
        }
        // tag_first and tag_second are read unchecked because each setter on sellerAddressTv sets
        // all three ids together.
        String mer_province = sellerAddressTv.getTag(R.id.tag_first).toString();
        String mer_city = sellerAddressTv.getTag(R.id.tag_second).toString();
        String mer_area = sellerAddressTv.getTag(R.id.tag_third).toString();
        String mer_addr = sellerAddressDetailsEdt.getText().toString().trim();
        if (TextUtils.isEmpty(mer_addr)) {
            showMsgDialog("请输入详细地址");
            return;
        }
        String lic_name = licenseNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(lic_name)) {
            showMsgDialog("请输入营业执照名称");
            return;
        }
        String lic_no = licenseNumberEdt.getText().toString().trim();
        if (TextUtils.isEmpty(lic_no)) {
            showMsgDialog("请输入营业执照号码");
            return;
        }
        String org_sname = orgShortNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(org_sname)) {
            showMsgDialog("请输入组织机构代码证简称");
            return;
        }
        String org_code = orgCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(org_code)) {
            showMsgDialog("请输入组织机构代码");
            return;
        }
        String lic_addr = licenseAddressEdt.getText().toString().trim();
        if (TextUtils.isEmpty(lic_addr)) {
            showMsgDialog("请输入营业执照地址");
            return;
        }
        String mer_type = incTypeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(mer_type)) {
            showMsgDialog("请输入企业类型");
            return;
        }
        String reg_capital = registerCapitalEdt.getText().toString().trim();
        if (TextUtils.isEmpty(reg_capital)) {
            showMsgDialog("请输入注册资本");
            return;
        }
        String busi_scope = manageScopeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(busi_scope)) {
            showMsgDialog("请输入经营范围");
            return;
        }
        // Start dates are picker text in yyyyMMdd form; empty text means no date was chosen.
        String lic_begin_date = licStartDateTv.getText().toString().trim();
        if (TextUtils.isEmpty(lic_begin_date)) {
            showMsgDialog("请选择营业执照有效日期起");
            return;
        }
        // Not checked here; an empty end date becomes 20991231 when the map is built.
        String lic_end_date = licEndDateTv.getText().toString().trim();
        String legal_name = legalPersonNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(legal_name)) {
            showMsgDialog("请输入企业法人姓名");
            return;
        }
        String legal_cert_no = legalPersonIDEdt.getText().toString().trim();
        if (TextUtils.isEmpty(legal_cert_no)) {
            showMsgDialog("请输入企业法人身份证号");
            return;
        }
        String legal_cert_begin_date = legalPersonIDStartTv.getText().toString().trim();
        if (TextUtils.isEmpty(legal_cert_begin_date)) {
            showMsgDialog("请选择企业法人身份证有效期起");
            return;
        }
        String legal_cert_end_date = legalPersonIDEndTv.getText().toString().trim();
        if (TextUtils.isEmpty(legal_cert_end_date)) {
            showMsgDialog("请选择企业法人身份证有效期止");
            return;
        }
        String acct_name = settleAccountNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(acct_name)) {
            showMsgDialog("请输入结算户名");
            return;
        }
        String acct_no = settleAccountEdt.getText().toString().trim();
        if (TextUtils.isEmpty(acct_no)) {
            showMsgDialog("请输入结算账户");
            return;
        }
        if (settleOpenAreaTv.getTag(R.id.tag_second) == null) {
            showMsgDialog("请选择结算卡开户地");
            return;
        }
        // Only the city id is sent, later under both bank_code and bank_city.
        String bank_city = settleOpenAreaTv.getTag(R.id.tag_second).toString();
        String bank_name = settleOpenBankEdt.getText().toString().trim();
        if (TextUtils.isEmpty(bank_name)) {
            showMsgDialog("请输入开户行");
            return;
        }
        String inter_bank_no = settleLinkNumEdt.getText().toString().trim();
        if (TextUtils.isEmpty(inter_bank_no)) {
            showMsgDialog("请输入联行号");
            return;
        }
        // The tag, not the text, carries the method code.
        if (settleMethodTv.getTag() == null) {
            showMsgDialog("请选择结算方式");
            return;
        }
        String settleMethodTag = settleMethodTv.getTag().toString();

        // Defaults for the branch not taken. When the map is built, only the values of the branch
        // matching the method are put in.
        String open_permit_pic = "";
        String open_permit_pic_type = "";
        String acct_user_name = "";
        String acct_user_cert_no = "";
        String acct_user_mobile = "";

        if (TextUtils.equals(settleMethodTag, "0")) {//对公
            if (openPermitPicIv.getTag(R.id.tag_first) == null) {
                showMsgDialog("请选择开户许可证照片");
                return;
            }
            open_permit_pic = openPermitPicIv.getTag(R.id.tag_first).toString();
            // tag_second is read unchecked because the upload success path and updateDisplay set
            // both tags together, and the upload error path clears both.
            open_permit_pic_type = openPermitPicIv.getTag(R.id.tag_second).toString();
        } else if (TextUtils.equals(settleMethodTag, "1")) {//对私
            // Opener name, ID and mobile are required only in this branch.
            acct_user_name = settleOpenerNameEdt.getText().toString().trim();
            if (TextUtils.isEmpty(acct_user_name)) {
                showMsgDialog("请输入开户人姓名");
                return;
            }
            acct_user_cert_no = settleOpenerIDEdt.getText().toString().trim();
            if (TextUtils.isEmpty(acct_user_cert_no)) {
                showMsgDialog("请输入开户人身份证号");
                return;
            }
            acct_user_mobile = settleOpenerMobileEdt.getText().toString().trim();
            if (TextUtils.isEmpty(acct_user_mobile)) {
                showMsgDialog("请输入开户人手机号");
                return;
            }
        }

        String cont_name = shopContactsEdt.getText().toString().trim();
        if (TextUtils.isEmpty(cont_name)) {
            showMsgDialog("请输入店铺联系人");
            return;
        }
        String cont_mobile = contactsPhoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(cont_mobile)) {
            showMsgDialog("请输入店铺联系人电话");
            return;
        }
        String unitpost = shopZipCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(unitpost)) {
            showMsgDialog("请输入邮编");
            return;
        }

        // The rate is read from the visible text, not from the tag. The discount popup puts the
        // raw rate string in the text and only its list index in the tag. After a load, the text
        // is the percentage made in updateDisplay, sent without its "%".
        String mer_divide_rate = shopDiscountTv.getText().toString().trim().replace("%", "");
        if (TextUtils.isEmpty(mer_divide_rate)) {
            showMsgDialog("请选择折扣费率");
            return;
        }
        // Each popup confirm stores the chosen code in the tag. updateDisplay also sets a tag,
        // even when it found no matching name.
        if (mccTv.getTag() == null) {
            showMsgDialog("请选择mcc");
            return;
        }
        String mcc = mccTv.getTag().toString();
        if (wxManageColumnTv.getTag() == null) {
            showMsgDialog("请选择微信经营类目");
            return;
        }
        String qr_wechat_itms = wxManageColumnTv.getTag().toString();
        if (alipayManageColumnTv.getTag() == null) {
            showMsgDialog("请选择支付宝经营类目");
            return;
        }
        String qr_alipay_itms = alipayManageColumnTv.getTag().toString();
        if (sellerCredentialsTypeTv.getTag() == null) {
            showMsgDialog("请选择证件类型");
            return;
        }
        String qr_cert_type = sellerCredentialsTypeTv.getTag().toString();
        if (sellerContactsTypeTv.getTag() == null) {
            showMsgDialog("请选择联系人类型");
            return;
        }
        String qr_cont_type = sellerContactsTypeTv.getTag().toString();
        if (sellerContactsMarkTv.getTag() == null) {
            showMsgDialog("请选择联系人业务标识");
            return;
        }
        String qr_cont_busi_flag = sellerContactsMarkTv.getTag().toString();
        // Only the county id is required and sent. updateDisplay sets just tag_third on this row,
        // which is enough to pass.
        if (sellerScanAreaTv.getTag(R.id.tag_third) == null) {
            showMsgDialog("请选择扫码地区");
            return;
        }
        String qr_code_area = sellerScanAreaTv.getTag(R.id.tag_third).toString();
        String qr_code_sname = scanShortNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(qr_code_sname)) {
            showMsgDialog("请输入扫码简称");
            return;
        }
        if (wxChanelTypeTv.getTag() == null) {
            showMsgDialog("请选择微信渠道类型");
            return;
        }
        String qr_channel_type = wxChanelTypeTv.getTag().toString();

        // All six of these photos are required. Each tag comes from a successful upload or from
        // updateDisplay.
        String lic_pic, lic_pic_type;
        if (licPicIv.getTag(R.id.tag_first) == null) {
            showMsgDialog("请选择营业执照照片");
            return;
        }
        lic_pic = licPicIv.getTag(R.id.tag_first).toString();
        lic_pic_type = licPicIv.getTag(R.id.tag_second).toString();

        String cert_pic_obverse, cert_pic_obverse_type;
        if (idCardFrontPicIv.getTag(R.id.tag_first) == null) {
            showMsgDialog("请选择身份证正面照片");
            return;
        }
        cert_pic_obverse = idCardFrontPicIv.getTag(R.id.tag_first).toString();
        cert_pic_obverse_type = idCardFrontPicIv.getTag(R.id.tag_second).toString();

        String cert_pic_reverse, cert_pic_reverse_type;
        if (idCardBackPicIv.getTag(R.id.tag_first) == null) {
            showMsgDialog("请选择身份证背面照片");
            return;
        }
        cert_pic_reverse = idCardBackPicIv.getTag(R.id.tag_first).toString();
        cert_pic_reverse_type = idCardBackPicIv.getTag(R.id.tag_second).toString();

        String shop_pic1, shop_pic1_type;
        if (shopPicIv1.getTag(R.id.tag_first) == null) {
            showMsgDialog("请选择店铺门店照片");
            return;
        }
        shop_pic1 = shopPicIv1.getTag(R.id.tag_first).toString();
        shop_pic1_type = shopPicIv1.getTag(R.id.tag_second).toString();

        String shop_pic2, shop_pic2_type;
        if (shopPicIv2.getTag(R.id.tag_first) == null) {
            showMsgDialog("请选择店铺门店照片");
            return;
        }
        shop_pic2 = shopPicIv2.getTag(R.id.tag_first).toString();
        shop_pic2_type = shopPicIv2.getTag(R.id.tag_second).toString();

        String shop_pic3, shop_pic3_type;
        if (shopPicIv3.getTag(R.id.tag_first) == null) {
            showMsgDialog("请选择店铺门店照片");
            return;
        }
        shop_pic3 = shopPicIv3.getTag(R.id.tag_first).toString();
        shop_pic3_type = shopPicIv3.getTag(R.id.tag_second).toString();

        // LinkedHashMap keeps the keys in the order they are put.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("token", GalreTecApplication.token);
        param.put("mer_divide_rate", mer_divide_rate);
        param.put("mer_name", mer_name);
        param.put("mer_en_name", mer_en_name);
        param.put("mer_website", TextUtils.isEmpty(mer_website) ? "" : mer_website);
        param.put("mer_email", TextUtils.isEmpty(mer_email) ? "" : mer_email);
        param.put("mer_province", mer_province);
        param.put("mer_city", mer_city);
        param.put("mer_area", mer_area);
        param.put("mer_sname", mer_sname);
        param.put("mer_addr", mer_addr);
        param.put("cont_name", cont_name);
        param.put("cont_mobile", cont_mobile);
        param.put("unitpost", unitpost);
        param.put("lic_name", lic_name);
        param.put("lic_no", lic_no);
        param.put("org_sname", org_sname);
        param.put("org_code", org_code);
        param.put("lic_addr", lic_addr);
        param.put("lic_begin_date", lic_begin_date);
        // 20991231 is the latest day the end pickers allow; it is used when no end date was
        // chosen.
        param.put("lic_end_date", TextUtils.isEmpty(lic_end_date) ? "20991231" : lic_end_date);
        param.put("mer_type", mer_type);
        param.put("busi_scope", busi_scope);
        param.put("mcc", mcc);
        param.put("legal_name", legal_name);
        param.put("legal_cert_no", legal_cert_no);
        param.put("legal_cert_begin_date", legal_cert_begin_date);
        param.put("legal_cert_end_date", legal_cert_end_date);
        param.put("reg_capital", reg_capital);
        param.put("settle_acct_type", settleMethodTag);
        param.put("inter_bank_no", inter_bank_no);//联行号
        param.put("bank_name", bank_name);
        // Both keys receive the same settlement city id.
        param.put("bank_code", bank_city);
        param.put("bank_city", bank_city);
        param.put("acct_name", acct_name);
        param.put("acct_no", acct_no);
        // Tag "1" sends the opener fields; any other tag sends the open-permit path and type
        // instead.
        if (TextUtils.equals("1", settleMethodTag)) {
            param.put("acct_user_name", acct_user_name);
            param.put("acct_user_cert_no", acct_user_cert_no);
            param.put("acct_user_mobile", acct_user_mobile);
        } else {
            param.put("open_permit_pic", open_permit_pic);
            param.put("open_permit_pic_type", open_permit_pic_type);
        }
        param.put("lic_pic", lic_pic);
        param.put("lic_pic_type", lic_pic_type);
        param.put("cert_pic_obverse", cert_pic_obverse);
        param.put("cert_pic_obverse_type", cert_pic_obverse_type);
        param.put("cert_pic_reverse", cert_pic_reverse);
        param.put("cert_pic_reverse_type", cert_pic_reverse_type);
        param.put("shop_pic1", shop_pic1);
        param.put("shop_pic1_type", shop_pic1_type);
        param.put("shop_pic2", shop_pic2);
        param.put("shop_pic2_type", shop_pic2_type);
        param.put("shop_pic3", shop_pic3);
        param.put("shop_pic3_type", shop_pic3_type);
        param.put("qr_wechat_itms", qr_wechat_itms);
        param.put("qr_alipay_itms", qr_alipay_itms);
        param.put("qr_cert_type", qr_cert_type);
        param.put("qr_cont_type", qr_cont_type);
        param.put("qr_cont_busi_flag", qr_cont_busi_flag);
        param.put("qr_code_area", qr_code_area);
        param.put("qr_code_sname", qr_code_sname);
        param.put("qr_channel_type", qr_channel_type);
        // Submit request. onStart disables the button and shows the dialog so that a second tap
        // cannot send twice, and completion or error re-enables the button.
        submitSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).uniPayShopStationed(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyShopperSettingData>() {
                    @Override
                    public void onCompleted() {
                        submitBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        submitBtn.setEnabled(true);
                        tipDialog.dismiss();
                        Toast.makeText(SellerStationed2Activity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ModifyShopperSettingData data) {
                        // Success shows the server message and closes the screen, "0002" opens the
                        // login-expired dialog, and other statuses show the server's message in a
                        // dialog.
                        if ("0000".equals(data.getStatus())) {
                            Toast.makeText(SellerStationed2Activity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            showMsgDialog(data.getMessage());
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        submitBtn.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }

    /**
     * License start picker with year, month and day only. Its range runs from the set(2000, 0, 1)
     * calendar up to now, it opens at now, and a pick is written to licStartDateTv in yyyyMMdd
     * form.
     */
    private void initLicStartTimePicker() {//Dialog 模式下，在底部弹出
        //控制时间范围
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // Calendar months count from 0, so month 0 is January. Despite its name this calendar is
        // the lower bound, because setRangDate takes the start first and the end second.
        endCalendar.set(2000, 0, 1);
        licStartPv = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String licStart = getTime(date);
                licStartDateTv.setText(licStart);
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i("pvTime", "onTimeSelectChanged");
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.5f)
                .setTitleText("请选择开始时间")
                .setDate(startCalendar)
                .setRangDate(endCalendar, startCalendar)
                .isAlphaGradient(true)
                .build();

        // In dialog mode the picker content is stretched to full width with no side margins. The
        // dialog window is pinned to the bottom with a slide animation and a 0.3 dim.
        Dialog mDialog = licStartPv.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            licStartPv.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * License end picker. Its range runs from the set(2018, 0, 1) calendar to set(2099, 11, 31),
     * where month 11 is December; it opens at the upper bound and writes licEndDateTv.
     */
    private void initLicEndTimePicker() {//Dialog 模式下，在底部弹出
        //控制时间范围
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(2099, 11, 31);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(2018, 0, 1);
        licEndPv = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String licEnd = getTime(date);
                licEndDateTv.setText(licEnd);
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i("pvTime", "onTimeSelectChanged");
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.5f)
                .setTitleText("请选择结束时间")
                .setDate(endCalendar)
                .setRangDate(startCalendar, endCalendar)
                .isAlphaGradient(true)
                .build();

        // Same bottom-sheet window setup as the start picker.
        Dialog mDialog = licEndPv.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            licEndPv.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * ID start picker. Its range runs from the set(1950, 0, 1) calendar up to now, it opens at
     * now, and it writes legalPersonIDStartTv.
     */
    private void initIDCardStartTimePicker() {//Dialog 模式下，在底部弹出
        //控制时间范围
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(1950, 0, 1);
        idCardStartPv = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String licStart = getTime(date);
                legalPersonIDStartTv.setText(licStart);
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i("pvTime", "onTimeSelectChanged");
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.5f)
                .setTitleText("请选择开始时间")
                .setDate(startCalendar)
                .setRangDate(endCalendar, startCalendar)
                .isAlphaGradient(true)
                .build();

        Dialog mDialog = idCardStartPv.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            idCardStartPv.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * ID end picker, with the same bounds and default as the license end picker; it writes
     * legalPersonIDEndTv.
     */
    private void initIDCardEndTimePicker() {//Dialog 模式下，在底部弹出
        //控制时间范围
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(2099, 11, 31);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(2018, 0, 1);
        idCardEndPv = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String licEnd = getTime(date);
                legalPersonIDEndTv.setText(licEnd);
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i("pvTime", "onTimeSelectChanged");
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.5f)
                .setTitleText("请选择结束时间")
                .setDate(endCalendar)
                .setRangDate(startCalendar, endCalendar)
                .isAlphaGradient(true)
                .build();

        // Same bottom-sheet window setup as the other pickers.
        Dialog mDialog = idCardEndPv.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            idCardEndPv.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Formats a picked date as a four-digit year, two-digit month and two-digit day with no
     * separators, the form submit sends. A new SimpleDateFormat is made on each call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(date);
    }

    /**
     * Builds the discount popup on first use, dims the activity to 0.4 alpha and shows the popup
     * at the bottom; its dismiss listener restores alpha 1.
     */
    public void showDiscountPopupWindow() {
        if (discountPopWindow == null) {
            initDiscountPopup();
        }
        // A tap while the popup is showing does nothing.
        if (!discountPopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.4f;
            getWindow().setAttributes(lp);
            discountPopWindow.showAtLocation((View) findViewById(R.id.lnr_seller_station),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Turns configInfo's comma-separated shop_rate into list items whose code is the index and
     * whose name is the rate text; for "a,b,c" the codes are "0", "1" and "2". Returns null when
     * configInfo is null.
     */
    private List<UniPayCategoryItem> getDiscountColumns() {
        if (configInfo != null) {
            String shopRate = configInfo.getShop_rate();
            // TextUtils.split on an empty string returns an empty array, which gives an empty
            // list.
            String[] rates = TextUtils.split(shopRate, ",");
            List<UniPayCategoryItem> categoryItems = new ArrayList<UniPayCategoryItem>();
            int length = rates.length;
            for (int i = 0; i < length; i ++) {
                UniPayCategoryItem categoryItem = new UniPayCategoryItem();
                categoryItem.setCode(String.valueOf(i));
                categoryItem.setName(rates[i]);
                // The first rate starts as the selected item.
                categoryItem.setSelected(i == 0);
                categoryItems.add(categoryItem);
            }
            return categoryItems;
        }
        else {
            return null;
        }
    }

    /**
     * Builds the discount popup once from the shared column layout. A row tap only moves the
     * highlight; confirm copies the highlighted item's rate text to shopDiscountTv and its index
     * to the tag.
     */
    private void initDiscountPopup() {
        View popupContentView = View.inflate(this, R.layout.popup_seller_station_column, null);
        TextView cancelTv = popupContentView.findViewById(R.id.tv_popup_station_cancel);
        TextView titleTv = popupContentView.findViewById(R.id.tv_popup_station_title);
        titleTv.setText("请选择折扣费率");
        TextView certainTv = popupContentView.findViewById(R.id.tv_popup_station_certain);
        ListView colorColumnLv = popupContentView.findViewById(R.id.lv_popup_station_column);
        final SellerStationColumnAdapter columnAdapter = new SellerStationColumnAdapter();
        colorColumnLv.setAdapter(columnAdapter);
        List<UniPayCategoryItem> discountColumns = getDiscountColumns();
        // Without config the popup opens empty.
        if (discountColumns != null) {
            columnAdapter.addMore(discountColumns);
        }

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountPopWindow.dismiss();
            }
        });
        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniPayCategoryItem selectedItem = columnAdapter.getSelectedItem();
                String selectedItemCode = selectedItem.getCode();
                String selectedItemName = selectedItem.getName();
                shopDiscountTv.setText(selectedItemName);
                shopDiscountTv.setTag(selectedItemCode);
                discountPopWindow.dismiss();
            }
        });
        colorColumnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                columnAdapter.setItemSelected(position);
                columnAdapter.notifyDataSetChanged();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        // Choice popups take 40% of the screen height; for a 1920 px screen this is 768 px.
        discountPopWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.4));
        discountPopWindow.setOutsideTouchable(true);
        discountPopWindow.setFocusable(true);
        discountPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        discountPopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        discountPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Same lazy build and show as the discount popup, with a 0.5 dim.
     */
    public void showMccPopupWindow() {
        if (mccPopWindow == null) {
            initMccPopup();
        }
        if (!mccPopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            mccPopWindow.showAtLocation((View) findViewById(R.id.lnr_seller_station),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Mcc popup, filled from categoryInfo's mcc list. Confirm writes the item name to mccTv and
     * its code to the tag that submit sends as mcc.
     */
    private void initMccPopup() {
        View popupContentView = View.inflate(this, R.layout.popup_seller_station_column, null);
        TextView cancelTv = popupContentView.findViewById(R.id.tv_popup_station_cancel);
        TextView titleTv = popupContentView.findViewById(R.id.tv_popup_station_title);
        titleTv.setText("请选择mcc");
        TextView certainTv = popupContentView.findViewById(R.id.tv_popup_station_certain);
        ListView colorColumnLv = popupContentView.findViewById(R.id.lv_popup_station_column);
        final SellerStationColumnAdapter columnAdapter = new SellerStationColumnAdapter();
        colorColumnLv.setAdapter(columnAdapter);
        // Uses the categoryInfo field loaded in initData.
        columnAdapter.addMore(categoryInfo.getMcc());

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mccPopWindow.dismiss();
            }
        });
        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniPayCategoryItem selectedItem = columnAdapter.getSelectedItem();
                String selectedItemCode = selectedItem.getCode();
                String selectedItemName = selectedItem.getName();
                mccTv.setText(selectedItemName);
                mccTv.setTag(selectedItemCode);
                mccPopWindow.dismiss();
            }
        });
        colorColumnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                columnAdapter.setItemSelected(position);
                columnAdapter.notifyDataSetChanged();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        mccPopWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.4));
        mccPopWindow.setOutsideTouchable(true);
        mccPopWindow.setFocusable(true);
        mccPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mccPopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        mccPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Same lazy build and show with a 0.5 dim, for the wx category list.
     */
    public void showQrWXPopupWindow() {
        if (qrWXPopWindow == null) {
            initQrWXPopup();
        }
        if (!qrWXPopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            qrWXPopWindow.showAtLocation((View) findViewById(R.id.lnr_seller_station),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Filled from categoryInfo.getWechat(). Confirm stores the code that submit sends as
     * qr_wechat_itms.
     */
    private void initQrWXPopup() {
        View popupContentView = View.inflate(this, R.layout.popup_seller_station_column, null);
        TextView cancelTv = popupContentView.findViewById(R.id.tv_popup_station_cancel);
        TextView titleTv = popupContentView.findViewById(R.id.tv_popup_station_title);
        titleTv.setText("请选择微信经营类目");
        TextView certainTv = popupContentView.findViewById(R.id.tv_popup_station_certain);
        ListView colorColumnLv = popupContentView.findViewById(R.id.lv_popup_station_column);
        final SellerStationColumnAdapter columnAdapter = new SellerStationColumnAdapter();
        colorColumnLv.setAdapter(columnAdapter);
        columnAdapter.addMore(categoryInfo.getWechat());

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrWXPopWindow.dismiss();
            }
        });
        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniPayCategoryItem selectedItem = columnAdapter.getSelectedItem();
                String selectedItemCode = selectedItem.getCode();
                String selectedItemName = selectedItem.getName();
                wxManageColumnTv.setText(selectedItemName);
                wxManageColumnTv.setTag(selectedItemCode);
                qrWXPopWindow.dismiss();
            }
        });
        colorColumnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                columnAdapter.setItemSelected(position);
                columnAdapter.notifyDataSetChanged();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        qrWXPopWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.4));
        qrWXPopWindow.setOutsideTouchable(true);
        qrWXPopWindow.setFocusable(true);
        qrWXPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        qrWXPopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        qrWXPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Same lazy build and show with a 0.5 dim, for the alipay category list.
     */
    public void showQrAliPayPopupWindow() {
        if (qrAliPayPopWindow == null) {
            initQrAliPayPopup();
        }
        if (!qrAliPayPopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            qrAliPayPopWindow.showAtLocation((View) findViewById(R.id.lnr_seller_station),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Filled from categoryInfo.getAlipay(). Confirm stores the code that submit sends as
     * qr_alipay_itms.
     */
    private void initQrAliPayPopup() {
        View popupContentView = View.inflate(this, R.layout.popup_seller_station_column, null);
        TextView cancelTv = popupContentView.findViewById(R.id.tv_popup_station_cancel);
        TextView titleTv = popupContentView.findViewById(R.id.tv_popup_station_title);
        titleTv.setText("请选择支付宝经营类目");
        TextView certainTv = popupContentView.findViewById(R.id.tv_popup_station_certain);
        ListView colorColumnLv = popupContentView.findViewById(R.id.lv_popup_station_column);
        final SellerStationColumnAdapter columnAdapter = new SellerStationColumnAdapter();
        colorColumnLv.setAdapter(columnAdapter);
        columnAdapter.addMore(categoryInfo.getAlipay());

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrAliPayPopWindow.dismiss();
            }
        });
        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniPayCategoryItem selectedItem = columnAdapter.getSelectedItem();
                String selectedItemCode = selectedItem.getCode();
                String selectedItemName = selectedItem.getName();
                alipayManageColumnTv.setText(selectedItemName);
                alipayManageColumnTv.setTag(selectedItemCode);
                qrAliPayPopWindow.dismiss();
            }
        });
        colorColumnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                columnAdapter.setItemSelected(position);
                columnAdapter.notifyDataSetChanged();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        qrAliPayPopWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.4));
        qrAliPayPopWindow.setOutsideTouchable(true);
        qrAliPayPopWindow.setFocusable(true);
        qrAliPayPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        qrAliPayPopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        qrAliPayPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Same lazy build and show with a 0.5 dim, for the certificate types.
     */
    public void showQrCertTypePopupWindow() {
        if (qrCertPopWindow == null) {
            initQrCertTypePopup();
        }
        if (!qrCertPopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            qrCertPopWindow.showAtLocation((View) findViewById(R.id.lnr_seller_station),
                                           Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Filled from the fixed list in getQrCertType. Confirm stores the code that submit sends as
     * qr_cert_type.
     */
    private void initQrCertTypePopup() {
        View popupContentView = View.inflate(this, R.layout.popup_seller_station_column, null);
        TextView cancelTv = popupContentView.findViewById(R.id.tv_popup_station_cancel);
        TextView titleTv = popupContentView.findViewById(R.id.tv_popup_station_title);
        titleTv.setText("请选择扫码商户证件类型");
        TextView certainTv = popupContentView.findViewById(R.id.tv_popup_station_certain);
        ListView colorColumnLv = popupContentView.findViewById(R.id.lv_popup_station_column);
        final SellerStationColumnAdapter columnAdapter = new SellerStationColumnAdapter();
        colorColumnLv.setAdapter(columnAdapter);
        columnAdapter.addMore(getQrCertType());

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrCertPopWindow.dismiss();
            }
        });
        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniPayCategoryItem selectedItem = columnAdapter.getSelectedItem();
                String selectedItemCode = selectedItem.getCode();
                String selectedItemName = selectedItem.getName();
                sellerCredentialsTypeTv.setText(selectedItemName);
                sellerCredentialsTypeTv.setTag(selectedItemCode);
                qrCertPopWindow.dismiss();
            }
        });
        colorColumnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                columnAdapter.setItemSelected(position);
                columnAdapter.notifyDataSetChanged();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        qrCertPopWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.4));
        qrCertPopWindow.setOutsideTouchable(true);
        qrCertPopWindow.setFocusable(true);
        qrCertPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        qrCertPopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        qrCertPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Same lazy build and show with a 0.5 dim, for the contact types.
     */
    public void showQrContactsTypePopupWindow() {
        if (qrContactsPopWindow == null) {
            initQrContactsTypePopup();
        }
        if (!qrContactsPopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            qrContactsPopWindow.showAtLocation((View) findViewById(R.id.lnr_seller_station),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Filled from getQrContactsType. Confirm stores the code that submit sends as qr_cont_type.
     */
    private void initQrContactsTypePopup() {
        View popupContentView = View.inflate(this, R.layout.popup_seller_station_column, null);
        TextView cancelTv = popupContentView.findViewById(R.id.tv_popup_station_cancel);
        TextView titleTv = popupContentView.findViewById(R.id.tv_popup_station_title);
        titleTv.setText("请选择扫码联系人类型");
        TextView certainTv = popupContentView.findViewById(R.id.tv_popup_station_certain);
        ListView colorColumnLv = popupContentView.findViewById(R.id.lv_popup_station_column);
        final SellerStationColumnAdapter columnAdapter = new SellerStationColumnAdapter();
        colorColumnLv.setAdapter(columnAdapter);
        columnAdapter.addMore(getQrContactsType());

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrContactsPopWindow.dismiss();
            }
        });
        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniPayCategoryItem selectedItem = columnAdapter.getSelectedItem();
                String selectedItemCode = selectedItem.getCode();
                String selectedItemName = selectedItem.getName();
                sellerContactsTypeTv.setText(selectedItemName);
                sellerContactsTypeTv.setTag(selectedItemCode);
                qrContactsPopWindow.dismiss();
            }
        });
        colorColumnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                columnAdapter.setItemSelected(position);
                columnAdapter.notifyDataSetChanged();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        qrContactsPopWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.4));
        qrContactsPopWindow.setOutsideTouchable(true);
        qrContactsPopWindow.setFocusable(true);
        qrContactsPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        qrContactsPopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        qrContactsPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Same lazy build and show with a 0.5 dim, for the contact business flags.
     */
    public void showQrContactsWorkTypePopupWindow() {
        if (qrContactsWorkPopWindow == null) {
            initQrContactsWorkTypePopup();
        }
        if (!qrContactsWorkPopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            qrContactsWorkPopWindow.showAtLocation((View) findViewById(R.id.lnr_seller_station),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Filled from getQrContactsWorkType. Confirm stores the two-digit code that submit sends as
     * qr_cont_busi_flag.
     */
    private void initQrContactsWorkTypePopup() {
        View popupContentView = View.inflate(this, R.layout.popup_seller_station_column, null);
        TextView cancelTv = popupContentView.findViewById(R.id.tv_popup_station_cancel);
        TextView titleTv = popupContentView.findViewById(R.id.tv_popup_station_title);
        titleTv.setText("请选择扫码商户联系人业务标识");
        TextView certainTv = popupContentView.findViewById(R.id.tv_popup_station_certain);
        ListView colorColumnLv = popupContentView.findViewById(R.id.lv_popup_station_column);
        final SellerStationColumnAdapter columnAdapter = new SellerStationColumnAdapter();
        colorColumnLv.setAdapter(columnAdapter);
        columnAdapter.addMore(getQrContactsWorkType());

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrContactsWorkPopWindow.dismiss();
            }
        });
        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniPayCategoryItem selectedItem = columnAdapter.getSelectedItem();
                String selectedItemCode = selectedItem.getCode();
                String selectedItemName = selectedItem.getName();
                sellerContactsMarkTv.setText(selectedItemName);
                sellerContactsMarkTv.setTag(selectedItemCode);
                qrContactsWorkPopWindow.dismiss();
            }
        });
        colorColumnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                columnAdapter.setItemSelected(position);
                columnAdapter.notifyDataSetChanged();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        qrContactsWorkPopWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.4));
        qrContactsWorkPopWindow.setOutsideTouchable(true);
        qrContactsWorkPopWindow.setFocusable(true);
        qrContactsWorkPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        qrContactsWorkPopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        qrContactsWorkPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Same lazy build and show with a 0.7 dim, for the channel types.
     */
    public void showQrWXChannelPopupWindow() {
        if (qrWXChannelPopWindow == null) {
            initQrWXChannelPopup();
        }
        if (!qrWXChannelPopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            qrWXChannelPopWindow.showAtLocation((View) findViewById(R.id.lnr_seller_station),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Filled from getQrWXChannelType. Confirm stores a code from "1" to "6" that submit sends as
     * qr_channel_type.
     */
    private void initQrWXChannelPopup() {
        View popupContentView = View.inflate(this, R.layout.popup_seller_station_column, null);
        TextView cancelTv = popupContentView.findViewById(R.id.tv_popup_station_cancel);
        TextView titleTv = popupContentView.findViewById(R.id.tv_popup_station_title);
        titleTv.setText("请选择微信渠道类型");
        TextView certainTv = popupContentView.findViewById(R.id.tv_popup_station_certain);
        ListView colorColumnLv = popupContentView.findViewById(R.id.lv_popup_station_column);
        final SellerStationColumnAdapter columnAdapter = new SellerStationColumnAdapter();
        colorColumnLv.setAdapter(columnAdapter);
        columnAdapter.addMore(getQrWXChannelType());

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrWXChannelPopWindow.dismiss();
            }
        });
        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniPayCategoryItem selectedItem = columnAdapter.getSelectedItem();
                String selectedItemCode = selectedItem.getCode();
                String selectedItemName = selectedItem.getName();
                wxChanelTypeTv.setText(selectedItemName);
                wxChanelTypeTv.setTag(selectedItemCode);
                qrWXChannelPopWindow.dismiss();
            }
        });
        colorColumnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                columnAdapter.setItemSelected(position);
                columnAdapter.notifyDataSetChanged();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        qrWXChannelPopWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.4));
        qrWXChannelPopWindow.setOutsideTouchable(true);
        qrWXChannelPopWindow.setFocusable(true);
        qrWXChannelPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        qrWXChannelPopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        qrWXChannelPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Same lazy build and show with a 0.7 dim, for the settlement method.
     */
    public void showSettleMethodPopupWindow() {
        if (settleMethodPopWindow == null) {
            initSettleMethodPopup();
        }
        if (!settleMethodPopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            settleMethodPopWindow.showAtLocation((View) findViewById(R.id.lnr_seller_station),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * No title text is set here. Confirm stores "0" or "1" in settleMethodTv's tag and switches
     * the sections: "0" shows settlePublicLnr and "1" shows settlePrivateLnr.
     */
    private void initSettleMethodPopup() {
        View popupContentView = View.inflate(this, R.layout.popup_seller_station_column, null);
        TextView cancelTv = popupContentView.findViewById(R.id.tv_popup_station_cancel);
        TextView certainTv = popupContentView.findViewById(R.id.tv_popup_station_certain);
        final ListView columnLv = popupContentView.findViewById(R.id.lv_popup_station_column);
        final SellerStationColumnAdapter columnAdapter = new SellerStationColumnAdapter();
        columnLv.setAdapter(columnAdapter);
        columnAdapter.addMore(getSettleMethod());

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settleMethodPopWindow.dismiss();
            }
        });
        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniPayCategoryItem selectedItem = columnAdapter.getSelectedItem();
                String selectedItemCode = selectedItem.getCode();
                String selectedItemName = selectedItem.getName();
                settleMethodTv.setText(selectedItemName);
                settleMethodTv.setTag(selectedItemCode);
                if (TextUtils.equals(selectedItemCode, "0")) {//对公
                    settlePrivateLnr.setVisibility(View.GONE);
                    settlePublicLnr.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(selectedItemCode, "1")) {//对私
                    settlePrivateLnr.setVisibility(View.VISIBLE);
                    settlePublicLnr.setVisibility(View.GONE);
                }
                settleMethodPopWindow.dismiss();
            }
        });
        columnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                columnAdapter.setItemSelected(position);
                columnAdapter.notifyDataSetChanged();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        settleMethodPopWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.4));
        settleMethodPopWindow.setOutsideTouchable(true);
        settleMethodPopWindow.setFocusable(true);
        settleMethodPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        settleMethodPopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        settleMethodPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Same reading pattern as getIndustry, for uniPayCategory.prop under the key uniPayCategory;
     * any failure is printed and null returned.
     */
    private UniPayCategoryInfo getStationCategory() {
        FileInputStream fis = null;
        UniPayCategoryInfo categoryInfo = null;
        try {
            fis = openFileInput("uniPayCategory.prop");
            Properties prop = new Properties();

            prop.loadFromXML(fis);

            String category = prop.getProperty("uniPayCategory", "");

            Type type = new TypeToken<UniPayCategoryInfo>() {
            }.getType();
            categoryInfo = GsonUtils.getObject(category, type);
        } catch (FileNotFoundException ffe) {
            ffe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        }
        return categoryInfo;
    }

    /**
     * Same reading pattern, for uniPayArea.prop under the key uniPayArea; null on any failure.
     */
    private ArrayList<ProvinceInfo2> getArea() {
        FileInputStream fis = null;
        ArrayList<ProvinceInfo2> areas = null;
        try {
            fis = openFileInput("uniPayArea.prop");
            Properties prop = new Properties();

            prop.loadFromXML(fis);

            String areaStr = prop.getProperty("uniPayArea", "");
            // The TypeToken keeps the element type, so Gson builds ProvinceInfo2 objects instead
            // of generic maps.
            Type type = new TypeToken<ArrayList<ProvinceInfo2>>() {
            }.getType(); // 获得包含列表信息的type
            areas = GsonUtils.getObject(areaStr, type);

        } catch (FileNotFoundException ffe) {
            ffe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        }
        return areas;
    }

    /**
     * Fixed certificate types, as parallel code and label arrays matched by index, with the first
     * item starting as the selection. updateDisplay maps the same codes back in its own if-chain,
     * so a new type must be added in both places.
     */
    private List<UniPayCategoryItem> getQrCertType() {
        String[] qrCodes = new String[]{"NATIONAL_LEGAL", "NATIONAL_LEGAL_MERGE", "INST_RGST_CTF"};
        String[] qrCertTypes = new String[]{"营业执照", "多证合一", "事业单位法人证书"};
        List<UniPayCategoryItem> itemList = new ArrayList<UniPayCategoryItem>();
        for (int k = 0; k < qrCodes.length; k ++) {
            UniPayCategoryItem categoryItem = new UniPayCategoryItem();
            categoryItem.setCode(qrCodes[k]);
            categoryItem.setName(qrCertTypes[k]);
            categoryItem.setSelected(k == 0);
            itemList.add(categoryItem);
        }
        return itemList;
    }

    /**
     * Fixed contact types, built like getQrCertType; updateDisplay repeats these four code and
     * label pairs.
     */
    private List<UniPayCategoryItem> getQrContactsType() {
        String[] qrCodes = new String[]{"LEGAL_PERSON", "CONTROLLER", "AGENT", "OTHER"};
        String[] qrContactsTypes = new String[]{"法人", "实际控制人", "代理人", "其他"};
        List<UniPayCategoryItem> itemList = new ArrayList<UniPayCategoryItem>();
        for (int k = 0; k < qrCodes.length; k ++) {
            UniPayCategoryItem categoryItem = new UniPayCategoryItem();
            categoryItem.setCode(qrCodes[k]);
            categoryItem.setName(qrContactsTypes[k]);
            categoryItem.setSelected(k == 0);
            itemList.add(categoryItem);
        }
        return itemList;
    }

    /**
     * Fixed contact business flags, built the same way.
     */
    private List<UniPayCategoryItem> getQrContactsWorkType() {
        // The list order is 02, 06, 08, 11. updateDisplay tests the same four codes in another
        // order, which makes no difference to its equality checks.
        String[] qrCodes = new String[]{"02", "06", "08", "11"};
        String[] qrContactsTypes = new String[]{"异议处理接口", "商户关键联系人", "服务联动接口人", "数据反馈接口人"};
        List<UniPayCategoryItem> itemList = new ArrayList<UniPayCategoryItem>();
        for (int k = 0; k < qrCodes.length; k ++) {
            UniPayCategoryItem categoryItem = new UniPayCategoryItem();
            categoryItem.setCode(qrCodes[k]);
            categoryItem.setName(qrContactsTypes[k]);
            categoryItem.setSelected(k == 0);
            itemList.add(categoryItem);
        }
        return itemList;
    }

    /**
     * Fixed channel types "1" to "6", built the same way and repeated in updateDisplay's if-chain.
     */
    private List<UniPayCategoryItem> getQrWXChannelType() {
        String[] qrCodes = new String[]{"1", "2", "3", "4", "5", "6"};
        String[] qrContactsTypes = new String[]{"线上业务", "线下业务", "缴费类商户",
                                                "保险类商户", "非盈利类商户机构", "线下业务_追追网"};
        List<UniPayCategoryItem> itemList = new ArrayList<UniPayCategoryItem>();
        for (int k = 0; k < qrCodes.length; k ++) {
            UniPayCategoryItem categoryItem = new UniPayCategoryItem();
            categoryItem.setCode(qrCodes[k]);
            categoryItem.setName(qrContactsTypes[k]);
            categoryItem.setSelected(k == 0);
            itemList.add(categoryItem);
        }
        return itemList;
    }

    /**
     * The two settlement methods. Code "0" and code "1" are the values that the popup confirm,
     * performStationEnter2 and updateDisplay branch on.
     */
    private List<UniPayCategoryItem> getSettleMethod() {
        String[] qrCodes = new String[]{"0", "1"};
        String[] qrContactsTypes = new String[]{"对公", "对私"};
        List<UniPayCategoryItem> itemList = new ArrayList<UniPayCategoryItem>();
        for (int k = 0; k < qrCodes.length; k ++) {
            UniPayCategoryItem categoryItem = new UniPayCategoryItem();
            categoryItem.setCode(qrCodes[k]);
            categoryItem.setName(qrContactsTypes[k]);
            categoryItem.setSelected(k == 0);
            itemList.add(categoryItem);
        }
        return itemList;
    }

    /**
     * Fetches the saved record with the token. Status "0000" fills the form through updateDisplay,
     * "0002" opens the login-expired dialog, and "8888" or any other status leaves the form blank
     * and editable without a message.
     */
    private void getSellerStationState() {
        Map<String, String> param = new LinkedHashMap<>();
        param.put("token", GalreTecApplication.token);
        stateSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).uniPayShopInfo(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerCenterEnterNetWorkData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(SellerStationed2Activity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        Log.e("99", e.toString());
                    }

                    @Override
                    public void onNext(SellerCenterEnterNetWorkData data) {
                        if ("0000".equals(data.getStatus())) {
                            SellerCenterEnterNetWorkInfo networkInfo = data.getInfo();
                            updateDisplay(networkInfo);
                        } else {
                            if (!"8888".equals(data.getStatus())) {
                                if (TextUtils.equals("0002", data.getStatus())) {
                                    showLoginExpireDialog();
                                }
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shown synchronously at subscribe time, which is why tipDialog must exist
                        // before initData runs.
                        tipDialog.show();
                    }
                });
    }

    /**
     * Walks areaData by province, then city, then county, matching the ids in mer_province,
     * mer_city and mer_area, and returns the three names joined by tabs. A miss at any level, or a
     * null areaData, gives the empty string.
     */
    private String getETRealDistrictName(SellerCenterEnterNetWorkInfo networkInfo) {
        if (areaData != null) {
            String topProvId = networkInfo.getMer_province();
            String curCityId = networkInfo.getMer_city();
            String curDistrictId = networkInfo.getMer_area();
            for (ProvinceInfo2 provinceInfo : areaData) {
                boolean isProvName = TextUtils.equals(topProvId, provinceInfo.getId());
                if (isProvName) {
                    String realProvName = provinceInfo.getName();
                    List<CityInfo2> realCityInfos = provinceInfo.getChildren();
                    for (CityInfo2 curCity : realCityInfos) {
                        boolean isCityName = TextUtils.equals(curCityId, curCity.getId());
                        if (isCityName) {
                            String realCityName = curCity.getName();
                            List<CountyInfo2> countyInfos = curCity.getChildren();
                            for (CountyInfo2 curCounty : countyInfos) {
                                boolean isDistrictName = TextUtils.equals(curDistrictId,
                                        curCounty.getId());
                                if (isDistrictName) {
                                    String realDistrictName = curCounty.getName();
                                    return TextUtils.concat(realProvName, "\t", realCityName, "\t", realDistrictName).toString();
                                }
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Finds the scan-area name from qr_code_area alone. Every county of every province in
     * configInfo's areas is compared with that id, and the first match returns together with its
     * enclosing province and city names.
     */
    private String getRealDistrictName(SellerCenterEnterNetWorkInfo networkInfo) {
        if (configInfo != null) {
            ArrayList<ProvinceInfo> areaData = configInfo.getAreas();
            String topProvId = networkInfo.getQr_code_area();
            for (ProvinceInfo provinceInfo : areaData) {
                String realProvName = provinceInfo.getName();
                List<CityInfo> realCityInfos = provinceInfo.getSub();
                for (CityInfo curCity : realCityInfos) {
                    String realCityName = curCity.getName();
                    List<CountyInfo> countyInfos = curCity.getSub();
                    for (CountyInfo curCounty : countyInfos) {
                        boolean isProvName = TextUtils.equals(topProvId, curCounty.getId());
                        if (isProvName) {
                            String realDistrictName = curCounty.getName();
                            return TextUtils.concat(realProvName, "\t", realCityName, "\t", realDistrictName).toString();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Finds the city whose id equals bank_city in any province and returns
     * "provinceId,cityId：provinceName\tcityName", joined by the full-width colon that
     * updateDisplay splits on. Returns empty when nothing matches or areaData is null.
     */
    private String getETRealDistrictName2(SellerCenterEnterNetWorkInfo networkInfo) {
        if (areaData != null) {
            String bankCity = networkInfo.getBank_city();
            for (ProvinceInfo2 provinceInfo : areaData) {
                String realProvName = provinceInfo.getName();
                String realProvId = provinceInfo.getId();
                List<CityInfo2> realCityInfos = provinceInfo.getChildren();
                for (CityInfo2 curCity : realCityInfos) {
                    boolean isProvName = TextUtils.equals(bankCity, curCity.getId());
                    if (isProvName) {
                        String realDistrictName = curCity.getName();
                        return new StringBuilder().append(realProvId).append(",").append(bankCity)
                                .append("：").append(realProvName).append("\t").append(realDistrictName).toString();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Fills every field from the saved record and sets the same tags that the pickers and uploads
     * would, so an unchanged resubmit sends the saved values. Status "0" or "1" then locks the
     * form, while "2" leaves it editable with the rejection reason shown.
     */
    private void updateDisplay(SellerCenterEnterNetWorkInfo networkInfo) {
        // A fresh read of uniPayCategory.prop into a local that shadows the field; the name
        // lookups below use this copy.
        UniPayCategoryInfo categoryInfo = getStationCategory();
        String status = networkInfo.getStatus();//0:审核中；2:审核驳回
        if (TextUtils.equals(status, "0")) {
            hintStatusTv.setVisibility(View.VISIBLE);
            hintStatusTv.setText("商户资料审核中");
            hintStatusTv.setTextColor(getColor(R.color.yellow));
            toggle2UnEditableMode();
        } else if (TextUtils.equals(status, "1")) {
            toggle2UnEditableMode();
        } else if (TextUtils.equals(status, "2")) {
            hintStatusTv.setVisibility(View.VISIBLE);
            hintStatusTv.setText(String.format("驳回原因:%1$s", networkInfo.getDeal_info()));
            hintStatusTv.setTextColor(getColor(R.color.red));
        }
        sellerNameEdt.setText(networkInfo.getMer_name());
        // Puts the cursor after the loaded name.
        sellerNameEdt.setSelection(networkInfo.getMer_name().length());
        sellerShortNameEdt.setText(networkInfo.getMer_sname());
        sellerEnglishNameEdt.setText(networkInfo.getMer_en_name());
        sellerWebsiteEdt.setText(networkInfo.getMer_website());
        sellerEmailEdt.setText(networkInfo.getMer_email());
        String provId = networkInfo.getMer_province();
        String cityId = networkInfo.getMer_city();
        String districtId = networkInfo.getMer_area();
        // The names come from areaData. The tags are set from the ids even when no names are
        // found, so submit still accepts the address.
        sellerAddressTv.setText(getETRealDistrictName(networkInfo));
        sellerAddressTv.setTag(R.id.tag_first, provId);
        sellerAddressTv.setTag(R.id.tag_second, cityId);
        sellerAddressTv.setTag(R.id.tag_third, districtId);
        sellerAddressDetailsEdt.setText(networkInfo.getMer_addr());
        licenseNameEdt.setText(networkInfo.getLic_name());
        licenseNumberEdt.setText(networkInfo.getLic_no());
        orgShortNameEdt.setText(networkInfo.getOrg_sname());
        orgCodeEdt.setText(networkInfo.getOrg_code());
        licenseAddressEdt.setText(networkInfo.getLic_addr());
        incTypeEdt.setText(networkInfo.getMer_type());
        // The capital is shown as the server sends it, so the next submit returns the same value.
        registerCapitalEdt.setText(networkInfo.getReg_capital());
        manageScopeEdt.setText(networkInfo.getBusi_scope());
        licStartDateTv.setText(networkInfo.getLic_begin_date());
        String licEndDate = networkInfo.getLic_end_date();
        licEndDateTv.setText(licEndDate);
        legalPersonNameEdt.setText(networkInfo.getLegal_name());
        legalPersonIDEdt.setText(networkInfo.getLegal_cert_no());
        legalPersonIDStartTv.setText(networkInfo.getLegal_cert_begin_date());
        legalPersonIDEndTv.setText(networkInfo.getLegal_cert_end_date());
        settleAccountNameEdt.setText(networkInfo.getAcct_name());
        settleAccountEdt.setText(networkInfo.getAcct_no());
        // Reverses the packing done by getETRealDistrictName2: for "P,C：Prov\tCity" the text
        // becomes "Prov\tCity", tag_first becomes "P" and tag_second becomes "C".
        String bankCityVal = getETRealDistrictName2(networkInfo);
        if (!TextUtils.isEmpty(bankCityVal)) {
            String[] items = TextUtils.split(bankCityVal, "：");
            settleOpenAreaTv.setText(items[1]);
            String districtCodeVal = items[0];
            if (!TextUtils.isEmpty(districtCodeVal)) {
                String[] districtCodes = TextUtils.split(districtCodeVal, ",");
                settleOpenAreaTv.setTag(R.id.tag_first, districtCodes[0]);
                settleOpenAreaTv.setTag(R.id.tag_second, districtCodes[1]);
            }
        }
        settleOpenBankEdt.setText(networkInfo.getBank_name());
        settleLinkNumEdt.setText(networkInfo.getInter_bank_no());
        String settleMethodVal = "";
        String settleMethod = networkInfo.getSettle_acct_type();
        // The tag is set from the server value before the branch. A value other than "0" or "1"
        // therefore still passes the method check at submit, while the text stays empty.
        settleMethodTv.setTag(settleMethod);
        if (TextUtils.equals("0", settleMethod)) {
            settleMethodVal = "对公";
            settlePrivateLnr.setVisibility(View.GONE);
            settlePublicLnr.setVisibility(View.VISIBLE);

            String open_permit_pic_file_content = networkInfo.getOpen_permit_pic_file_content();
            String open_permit_pic = networkInfo.getOpen_permit_pic();
            String open_permit_pic_type = networkInfo.getOpen_permit_pic_type();
            // The file content is a data URI, and the part after the comma is the Base64 image:
            // "data:image/png;base64,<data>" splits into the header and <data>.
            String[] contents = TextUtils.split(open_permit_pic_file_content, ",");
            Bitmap openPermitPicBitmap = string2Bitmap(contents[1]);
            openPermitPicIv.setImageBitmap(openPermitPicBitmap);
            // Path and type go into the tags exactly as an upload would leave them.
            openPermitPicIv.setTag(R.id.tag_first, open_permit_pic);
            openPermitPicIv.setTag(R.id.tag_second, open_permit_pic_type);
        } else if (TextUtils.equals("1", settleMethod)) {
            settleMethodVal = "对私";
            settlePrivateLnr.setVisibility(View.VISIBLE);
            settlePublicLnr.setVisibility(View.GONE);
            settleOpenerNameEdt.setText(networkInfo.getAcct_user_name());
            settleOpenerIDEdt.setText(networkInfo.getAcct_user_cert_no());
            settleOpenerMobileEdt.setText(networkInfo.getAcct_user_mobile());
        }
        settleMethodTv.setText(settleMethodVal);
        shopContactsEdt.setText(networkInfo.getCont_name());
        contactsPhoneEdt.setText(networkInfo.getCont_mobile());
        shopZipCodeEdt.setText(networkInfo.getUnitpost());
        // DecimalFormat "0%" multiplies by 100 and shows a whole number, so "0.38" becomes "38%"
        // and "0.006" becomes "1%".
        DecimalFormat df = new DecimalFormat("0%");
        String rateVal = df.format(Double.parseDouble(networkInfo.getMer_divide_rate()));
        shopDiscountTv.setText(rateVal);
        // Searches linearly for the name of the saved mcc code. When nothing matches, the text
        // stays empty but the tag still holds the code.
        List<UniPayCategoryItem> mccs = categoryInfo.getMcc();
        String mcc = networkInfo.getMcc();
        String mccVal = "";
        for (UniPayCategoryItem mccItem : mccs) {
            String mccCode = mccItem.getCode();
            if (TextUtils.equals(mccCode, mcc)) {
                mccVal = mccItem.getName();
                break;
            }
        }
        mccTv.setText(mccVal);
        mccTv.setTag(mcc);
        List<UniPayCategoryItem> wxColumns = categoryInfo.getWechat();
        // Same lookup for the wx category. The tag keeps the saved code even when no name matches.
        String wechatCode = networkInfo.getQr_wechat_itms();
        String wechatColumn = "";
        for (UniPayCategoryItem wechatItem : wxColumns) {
            String wechatColumnCode = wechatItem.getCode();
            if (TextUtils.equals(wechatColumnCode, wechatCode)) {
                wechatColumn = wechatItem.getName();
                break;
            }
        }
        wxManageColumnTv.setText(wechatColumn);
        wxManageColumnTv.setTag(wechatCode);
        List<UniPayCategoryItem> aliColumns = categoryInfo.getAlipay();
        // Same lookup for the alipay category.
        String aliPayCode = networkInfo.getQr_alipay_itms();
        String aliPayColumn = "";
        for (UniPayCategoryItem aliPayItem : aliColumns) {
            String aliPayColumnCode = aliPayItem.getCode();
            if (TextUtils.equals(aliPayColumnCode, aliPayCode)) {
                aliPayColumn = aliPayItem.getName();
                break;
            }
        }
        alipayManageColumnTv.setText(aliPayColumn);
        alipayManageColumnTv.setTag(aliPayCode);
        // This code-to-label mapping repeats getQrCertType. An unknown code leaves the label empty
        // but keeps the code in the tag.
        String qrCertType = networkInfo.getQr_cert_type();
        String qrCertTypeVal = "";
        if (TextUtils.equals("NATIONAL_LEGAL", qrCertType)) {
            qrCertTypeVal = "营业执照";
        } else if (TextUtils.equals("NATIONAL_LEGAL_MERGE", qrCertType)) {
            qrCertTypeVal = "多证合一";
        } else if (TextUtils.equals("INST_RGST_CTF", qrCertType)) {
            qrCertTypeVal = "事业单位法人证书";
        }
        sellerCredentialsTypeTv.setText(qrCertTypeVal);
        sellerCredentialsTypeTv.setTag(qrCertType);
        String qrContactsType = networkInfo.getQr_cont_type();
        String qrContactsTypeVal = "";
        if (TextUtils.equals("LEGAL_PERSON", qrContactsType)) {//法人
            qrContactsTypeVal = "法人";
        } else if (TextUtils.equals("CONTROLLER", qrContactsType)) {//实际控制人
            qrContactsTypeVal = "实际控制人";
        } else if (TextUtils.equals("AGENT", qrContactsType)) {//代理人
            qrContactsTypeVal = "代理人";
        } else if (TextUtils.equals("OTHER", qrContactsType)) {//其他
            qrContactsTypeVal = "其他";
        }
        sellerContactsTypeTv.setText(qrContactsTypeVal);
        sellerContactsTypeTv.setTag(qrContactsType);
        String qrContactsWorkType = networkInfo.getQr_cont_busi_flag();
        String qrContactsWorkTypeVal = "";
        if (TextUtils.equals("06", qrContactsWorkType)) {//商户关键联系人
            qrContactsWorkTypeVal = "商户关键联系人";
        } else if (TextUtils.equals("02", qrContactsWorkType)) {//异议处理接口人
            qrContactsWorkTypeVal = "异议处理接口";
        } else if (TextUtils.equals("11", qrContactsWorkType)) {//数据反馈接口人
            qrContactsWorkTypeVal = "数据反馈接口人";
        } else if (TextUtils.equals("08", qrContactsWorkType)) {//服务联动接口人
            qrContactsWorkTypeVal = "服务联动接口人";
        }
        sellerContactsMarkTv.setText(qrContactsWorkTypeVal);
        sellerContactsMarkTv.setTag(qrContactsWorkType);
        // Only tag_third is set for the scan area, which is the one value submit reads.
        sellerScanAreaTv.setText(getRealDistrictName(networkInfo));
        sellerScanAreaTv.setTag(R.id.tag_third, networkInfo.getQr_code_area());
        scanShortNameEdt.setText(networkInfo.getQr_code_sname());
        String wxChannelType = networkInfo.getQr_channel_type();
        String wxChannelTypeVal = "";
        if (TextUtils.equals("1", wxChannelType)) {
            wxChannelTypeVal = "线上业务";
        } else if (TextUtils.equals("2", wxChannelType)) {
            wxChannelTypeVal = "线下业务";
        }  else if (TextUtils.equals("3", wxChannelType)) {
            wxChannelTypeVal = "缴费类商户";
        } else if (TextUtils.equals("4", wxChannelType)) {
            wxChannelTypeVal = "保险类商户";
        } else if (TextUtils.equals("5", wxChannelType)) {
            wxChannelTypeVal = "非盈利类商户机构";
        } else if (TextUtils.equals("6", wxChannelType)) {
            wxChannelTypeVal = "线下业务_追追网";
        }
        wxChanelTypeTv.setText(wxChannelTypeVal);
        wxChanelTypeTv.setTag(wxChannelType);

        // The _file_content fields are data URIs used for the previews; the plain fields are the
        // server paths, and the _type fields are the types.
        String licPic = networkInfo.getLic_pic_file_content();
        String idCardFrontPic = networkInfo.getCert_pic_obverse_file_content();
        String idCardBackPic = networkInfo.getCert_pic_reverse_file_content();
        String shopPic1 = networkInfo.getShop_pic1_file_content();
        String shopPic2 = networkInfo.getShop_pic2_file_content();
        String shopPic3 = networkInfo.getShop_pic3_file_content();
        String licPicApiValue = networkInfo.getLic_pic();
        String idCardFrontPicApiValue = networkInfo.getCert_pic_obverse();
        String idCardBackPicApiValue = networkInfo.getCert_pic_reverse();
        String shopPicApiValue1 = networkInfo.getShop_pic1();
        String shopPicApiValue2 = networkInfo.getShop_pic2();
        String shopPicApiValue3 = networkInfo.getShop_pic3();
        String licPicType = networkInfo.getLic_pic_type();
        String cerPicFrontType = networkInfo.getCert_pic_obverse_type();
        String cerPicBankType = networkInfo.getCert_pic_reverse_type();
        String shopPicType1 = networkInfo.getShop_pic1_type();
        String shopPicType2 = networkInfo.getShop_pic2_type();
        String shopPicType3 = networkInfo.getShop_pic3_type();
        // The tags are set before the previews are decoded, so the saved paths are in place even
        // if a preview fails to decode.
        licPicIv.setTag(R.id.tag_first, licPicApiValue);
        licPicIv.setTag(R.id.tag_second, licPicType);
        idCardFrontPicIv.setTag(R.id.tag_first, idCardFrontPicApiValue);
        idCardFrontPicIv.setTag(R.id.tag_second, cerPicFrontType);
        idCardBackPicIv.setTag(R.id.tag_first, idCardBackPicApiValue);
        idCardBackPicIv.setTag(R.id.tag_second, cerPicBankType);
        shopPicIv1.setTag(R.id.tag_first, shopPicApiValue1);
        shopPicIv1.setTag(R.id.tag_second, shopPicType1);
        shopPicIv2.setTag(R.id.tag_first, shopPicApiValue2);
        shopPicIv2.setTag(R.id.tag_second, shopPicType2);
        shopPicIv3.setTag(R.id.tag_first, shopPicApiValue3);
        shopPicIv3.setTag(R.id.tag_second, shopPicType3);

        // Each preview decodes the Base64 after the comma. string2Bitmap returns null for bad
        // data, and setImageBitmap(null) leaves the slot without an image.
        String[] licPicInfo = TextUtils.split(licPic, ",");
        Bitmap licPicBitmap = string2Bitmap(licPicInfo[1]);
        licPicIv.setImageBitmap(licPicBitmap);
        String[] idCardFrontInfo = TextUtils.split(idCardFrontPic, ",");
        Bitmap idCardFrontPicBitmap = string2Bitmap(idCardFrontInfo[1]);
        idCardFrontPicIv.setImageBitmap(idCardFrontPicBitmap);
        String[] idCardBankInfo = TextUtils.split(idCardBackPic, ",");
        Bitmap idCardBankPicBitmap = string2Bitmap(idCardBankInfo[1]);
        idCardBackPicIv.setImageBitmap(idCardBankPicBitmap);
        String[] shopInfo1 = TextUtils.split(shopPic1, ",");
        Bitmap shopPicBitmap1 = string2Bitmap(shopInfo1[1]);
        shopPicIv1.setImageBitmap(shopPicBitmap1);
        String[] shopInfo2 = TextUtils.split(shopPic2, ",");
        Bitmap shopPicBitmap2 = string2Bitmap(shopInfo2[1]);
        shopPicIv2.setImageBitmap(shopPicBitmap2);
        String[] shopInfo3 = TextUtils.split(shopPic3, ",");
        Bitmap shopPicBitmap3 = string2Bitmap(shopInfo3[1]);
        shopPicIv3.setImageBitmap(shopPicBitmap3);
    }

    /**
     * Read-only mode for status "0" or "1". It hides submit and the bank lookup, disables every
     * EditText and picker row so they stop taking input and clicks, and strips the compound
     * drawables from the picker texts.
     */
    private void toggle2UnEditableMode() {
        submitBtn.setVisibility(View.GONE);
        openBankBtn.setVisibility(View.GONE);
        sellerNameEdt.setEnabled(false);
        sellerShortNameEdt.setEnabled(false);
        sellerEnglishNameEdt.setEnabled(false);
        sellerWebsiteEdt.setEnabled(false);
        sellerEmailEdt.setEnabled(false);
        // setCompoundDrawables with all nulls removes any icons the text carried, leaving only the
        // plain value.
        sellerAddressTv.setCompoundDrawables(null, null, null, null);
        sellerAddressDetailsEdt.setEnabled(false);
        licenseNameEdt.setEnabled(false);
        licenseNumberEdt.setEnabled(false);
        orgShortNameEdt.setEnabled(false);
        orgCodeEdt.setEnabled(false);
        licenseAddressEdt.setEnabled(false);
        incTypeEdt.setEnabled(false);
        registerCapitalEdt.setEnabled(false);
        manageScopeEdt.setEnabled(false);
        licStartDateTv.setCompoundDrawables(null, null, null, null);
        licEndDateTv.setCompoundDrawables(null, null, null, null);
        legalPersonNameEdt.setEnabled(false);
        legalPersonIDEdt.setEnabled(false);
        legalPersonIDStartTv.setCompoundDrawables(null, null, null, null);
        legalPersonIDEndTv.setCompoundDrawables(null, null, null, null);
        settleAccountNameEdt.setEnabled(false);
        settleAccountEdt.setEnabled(false);
        settleOpenAreaTv.setCompoundDrawables(null, null, null, null);
        settleOpenBankEdt.setEnabled(false);
        settleLinkNumEdt.setEnabled(false);
        settleMethodTv.setCompoundDrawables(null, null, null, null);
        shopContactsEdt.setEnabled(false);
        contactsPhoneEdt.setEnabled(false);
        shopZipCodeEdt.setEnabled(false);
        shopDiscountTv.setCompoundDrawables(null, null, null, null);
        mccTv.setCompoundDrawables(null, null, null, null);
        wxManageColumnTv.setCompoundDrawables(null, null, null, null);
        alipayManageColumnTv.setCompoundDrawables(null, null, null, null);
        sellerCredentialsTypeTv.setCompoundDrawables(null, null, null, null);
        sellerContactsTypeTv.setCompoundDrawables(null, null, null, null);
        sellerContactsMarkTv.setCompoundDrawables(null, null, null, null);
        sellerScanAreaTv.setCompoundDrawables(null, null, null, null);
        scanShortNameEdt.setEnabled(false);
        wxChanelTypeTv.setCompoundDrawables(null, null, null, null);
        // Disabled rows do not deliver clicks, so onClick never opens their popups or pickers.
        sellerAddressLnr.setEnabled(false);
        settleOpenAreaLnr.setEnabled(false);
        settleMethodLnr.setEnabled(false);
        licStartDateLnr.setEnabled(false);
        licEndDateLnr.setEnabled(false);
        legalPersonIDStartLnr.setEnabled(false);
        legalPersonIDEndLnr.setEnabled(false);
        shopDiscountLnr.setEnabled(false);
        mccLnr.setEnabled(false);
        wxManageColumnLnr.setEnabled(false);
        alipayManageColumnLnr.setEnabled(false);
        sellerCredentialsTypeLnr.setEnabled(false);
        sellerContactsTypeLnr.setEnabled(false);
        sellerContactsMarkLnr.setEnabled(false);
        qrSelectAreaLnr.setEnabled(false);
        wxChannelTypeLnr.setEnabled(false);
    }

    /**
     * Decodes Base64 text into bytes and then into a Bitmap. Malformed Base64 is caught and
     * printed, and bytes that BitmapFactory cannot read also produce null.
     */
    public Bitmap string2Bitmap(String st) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
