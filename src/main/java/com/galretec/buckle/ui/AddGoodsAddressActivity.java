/*
 * Lets the user add, edit or delete one delivery address. A MyGoodsAddressItem passed in the
 * intent switches the form into edit mode: the fields are prefilled and the delete action is
 * shown. Without it, saving creates a new address. The province list is fetched on creation and
 * handed to a region picker. The picked region comes back as a DistrictRefreshEvent on EventBus
 * and is read from the shared DistrictInfo instance. Saving validates the fields in order, builds
 * a parameter map and sends it through Retrofit and RxJava. A response with status 0000 closes the
 * screen and posts GoodsAddressRefreshEvent.
 */
package com.galretec.buckle.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.AddGoodsAddressData;
import com.galretec.buckle.beans.AreasData;
import com.galretec.buckle.beans.DistrictRefreshEvent;
import com.galretec.buckle.beans.GoodsAddressRefreshEvent;
import com.galretec.buckle.beans.MyGoodsAddressItem;
import com.galretec.buckle.beans.PhoneDto;
import com.galretec.buckle.beans.ProvinceInfo;
import com.galretec.buckle.cache.DistrictInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.ClearEditText;
import com.galretec.buckle.widgets.TipsDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extends BaseActivity to get the shared showMsgDialog and showLoginExpireDialog, and acts as its
 * own click listener for the toolbar and form rows.
 */
public class AddGoodsAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the address to edit; when the extra is present the screen works in edit
     * mode instead of add mode.
     */
    public static final String Key_Goods_Address_Item = "goods-address-item";
    /**
     * Request code for the contacts screen, matched again in onActivityResult.
     */
    private static final int CHOOSE_Contact_REQUEST = 265;

    private TextView handleBtn;
    private ClearEditText consigneeEdt,phoneEdt;
    private TextView districtTv;
    private TextView delTv;
    private EditText addressEdt;
    private RadioGroup radioGroupTag;
    private SwitchButton switchButton;
    private PopupWindow popWindowPhone,popWindowHolder;
    /**
     * Address being edited, or null when adding; operataAddress uses it to choose between add and
     * edit, and the delete dialog acts only when it is set.
     */
    private MyGoodsAddressItem item;
    private TextView tv_addText_hint, phone_hint;
    /**
     * Region chosen in the picker; onEventMainThread is the only place it is assigned, so it stays
     * null until a DistrictRefreshEvent arrives.
     */
    private DistrictInfo district;
    /**
     * Province tree loaded by getAreas; while it is null, taps on the region row do nothing.
     */
    private ArrayList<ProvinceInfo> areaData;
    /**
     * The add, edit and delete requests are all stored in addSubscribe, and getAreasSubscribe
     * holds the area load; onDestroy releases all four fields.
     */
    private Subscription editSubscribe,addSubscribe,getAreasSubscribe,delSubscribe;
    /**
     * Read from the phonehint extra; the phone hint watcher is registered only when this is
     * non-empty.
     */
    private String defaultPhone; //常用的手机号

    /**
     * One loading dialog is shared by the add, edit and delete requests; each Subscriber shows it
     * in onStart and dismisses it on completion or error.
     */
    private QMUITipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_goods_address);
        // Registered here and unregistered in onDestroy, so the picker's DistrictRefreshEvent can
        // reach onEventMainThread while this screen is alive.
        EventBus.getDefault().register(this);
        initStatusBar();
        iniWidgets();
    }

    /**
     * 初始化控件
     */
    private void iniWidgets() {
        // Builds the loading dialog, binds the views and click listeners, prefills the form in
        // edit mode, then starts the area load and the text watchers.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        TextView toolBarTitle = findViewById(R.id.tv_toolbar_title);
        toolBarTitle.setText("我的收货地址");
        TextView backBtn = findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);
        handleBtn = findViewById(R.id.btn_toolbar_handle);
        handleBtn.setText("保存");
        handleBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        handleBtn.setOnClickListener(this);
        consigneeEdt = findViewById(R.id.edt_add_goods_consignee);
        TextView contactsTv = findViewById(R.id.tv_add_goods_contacts);
        tv_addText_hint = findViewById(R.id.tv_addText_hint);
        phone_hint = findViewById(R.id.phone_hint);
        phoneEdt = findViewById(R.id.edt_add_goods_phone);
        districtTv = findViewById(R.id.tv_add_goods_district);
        addressEdt = findViewById(R.id.edt_add_goods_address);
        radioGroupTag = findViewById(R.id.rg_add_goods_tag);
        switchButton = findViewById(R.id.switchBtn_add_goods_default);
        delTv = findViewById(R.id.tv_add_goods_del);
        contactsTv.setOnClickListener(this);
        districtTv.setOnClickListener(this);
        delTv.setOnClickListener(this);
        // The address item and the preferred phone are both optional extras; a missing item leaves
        // the form empty for adding.
        Intent intent = getIntent();
        item = intent.getParcelableExtra(Key_Goods_Address_Item);
        defaultPhone = intent.getStringExtra("phonehint");
        if (item != null){
            String nickName = item.getName();
            String phoneNo = item.getTelephone();
            String address = item.getAddress();
            String addressType = item.getType();
            // Children 0, 1 and 2 of the radio group stand for house, company and school, matching
            // the ids that operataAddress maps back to tags. performClick checks the button the
            // same way a tap would. Any other type leaves the group unchecked, and saving then
            // sends an empty type.
            if (TextUtils.equals(addressType,"house")){
                View rbTag = radioGroupTag.getChildAt(0);
                rbTag.performClick();
            }else if (TextUtils.equals(addressType,"company")){
                View rbTag = radioGroupTag.getChildAt(1);
                rbTag.performClick();
            }else if (TextUtils.equals(addressType,"school")){
                View rbTag = radioGroupTag.getChildAt(2);
                rbTag.performClick();
            }
            consigneeEdt.setText(nickName);
            // Moves the cursor to the end of the prefilled name.
            consigneeEdt.setSelection(nickName.length());
            phoneEdt.setText(phoneNo);
            // Joins the three region names with no separator, so "A", "B", "C" shows as "ABC";
            // onEventMainThread separates them with tabs instead.
            districtTv.setText(String.format("%1$s%2$s%3$s",item.getProvince(),item.getCity(),item.getCountry()));
            addressEdt.setText(address);
            // Only the exact string "1" turns the default switch on; "0", null or any other value
            // leaves it off.
            boolean isDefault = TextUtils.equals(item.getIs_default(),"1") ? true : false;
            switchButton.setChecked(isDefault);
            delTv.setVisibility(View.VISIBLE); //编辑地址时，可以删除
        }
        // The area list is requested every time the screen opens. The watchers are attached only
        // after prefilling, so the loaded values do not trigger the hints.
        getAreas();
        watchTextChange();
    }

    /**
     * Attaches a length hint to the consignee field and, when a preferred phone was passed in, a
     * hint that offers that phone while the phone field is being typed into.
     */
    private void watchTextChange() {
        consigneeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw, untrimmed text. One character shows the hint, "Li" hides it, and
                // 26 characters show it again. The real check is the trimmed regex match in
                // operataAddress, so this hint only advises.
                int m = s.length();
                Log.e("当前字符数量", m + "");
                if (m < 2 || m > 25) {
                    tv_addText_hint.setVisibility(View.VISIBLE);
                } else {
                    tv_addText_hint.setVisibility(View.GONE);
                }
            }
        });
        // Without a preferred phone there is nothing to offer, so no phone watcher is added.
        if (defaultPhone != null && defaultPhone.length() > 0){
            phoneEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Runs before every edit, so the hint is set visible again each time, before
                    // afterTextChanged decides.
                    phone_hint.setText("常用手机号码：" + defaultPhone);
                    phone_hint.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The hint stays only when the field holds exactly one character. Typing the
                    // first digit into an empty field leaves it shown; the second digit (length 2)
                    // hides it, and so does clearing the field (length 0).
                    int m = s.length();
                    if (m > 1 || m < 1) {
                        phone_hint.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 透明状态栏
     */
    private void initStatusBar() {
        //设置状态栏字体为暗色
        StatusUtils.setStatusTextColor(true, this);
        // Sizes the placeholder strip to the status bar height, so the content below starts under
        // the status bar.
        LinearLayout statusBarLayout = findViewById(R.id.status_bar);
        statusBarLayout.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarLayout.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; back closes the screen without saving.
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.btn_toolbar_handle:
                operataAddress();
                break;
            case R.id.tv_add_goods_contacts: //通讯录
                Intent intentContacts = new Intent(AddGoodsAddressActivity.this,ContactsActivity.class);
                startActivityForResult(intentContacts,CHOOSE_Contact_REQUEST);
                break;
            case R.id.tv_add_goods_del:
                showDelAddressDialog();
                break;
            case R.id.tv_add_goods_district: //所在地区
                // The picker needs the province list, so the tap is ignored with no message until
                // getAreas has stored areaData.
                if (areaData != null) {
                    Intent intent = new Intent(AddGoodsAddressActivity.this, ProvinceDistrictChoiceActivity.class);
                    intent.putParcelableArrayListExtra("province_item", areaData);
                    // Writes a static field of the county picker before launch. The picker is
                    // started without awaiting a result; the chosen region comes back only through
                    // DistrictRefreshEvent.
                    CountyDistrictChoiceActivity.curSourceDistrict = 2;
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 是否删除收货地址
     */
    private void showDelAddressDialog() {
        // Two-button confirmation; only the confirm button sends the delete request.
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        ((TextView)tipsDialog.findViewById(R.id.tv_dialog_msg_info2)).setText("是否删除该地址?");
        Button confirmBtn = tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button cancelBtn = tipsDialog.findViewById(R.id.btnCancel_exit);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                // Deletion needs an existing address id, which exists only in edit mode, the only
                // mode in which the delete row is visible.
                if (item != null) {
                    String addressId = item.getAddress_id();
                    delAddress(addressId);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        // Cancelable, so back or an outside tap closes the dialog without deleting.
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * 保存收货地址（新增或编辑）
     */
    private void operataAddress() {
        // The checks run in a fixed order and each failure shows a modal message and returns, so
        // only the first problem is reported and no request is sent.
        String consigneeStr = consigneeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(consigneeStr)) {
            showMsgDialog("请输入收货人姓名");
            return;
        }
        // Accepts 2 to 25 characters, each a CJK ideograph, a Latin letter or a digit. "Li" and
        // "Li2" pass, "L" is too short, and "Li Wei" fails because of the space. Trimming happens
        // first, so leading and trailing spaces do not count.
        Pattern pattern=Pattern.compile("^[\\u4E00-\\u9FA5A-Za-z0-9]{2,25}+$");
        Matcher matcher=pattern.matcher(consigneeStr);
        if(matcher.matches()==false) {
            // 不匹配
            showMsgDialog("收货人姓名长度需在2-25个字符之间，不能包含非法字符");
            return;
        }
        String phoneStr = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneStr)){
            showMsgDialog("请输入收货人手机号码");
            return;
        }
        // The phone format rule lives in TDevice.isMobileNo.
        if (!TDevice.isMobileNo(phoneStr)){
            showMsgDialog("请输入正确的手机号码");
            return;
        }
        // A region is required only when adding. Editing sends the picked region when one was
        // chosen, else the item's own region ids.
        if (item == null) {
            if (district == null) {
                showMsgDialog("请选择您的所在地区");
                return;
            }
            if (TextUtils.isEmpty(district.getCountyId())) {
                showMsgDialog("请选择您的所在地区");
                return;
            }
        }
        // The detail address is trimmed, so a whitespace-only address counts as empty.
        String detailAddress = addressEdt.getText().toString().trim();
        if (TextUtils.isEmpty(detailAddress)){
            showMsgDialog("请输入详细地址");
            return;
        }
        // Maps the checked radio id to a tag; with no button checked the tag stays an empty string
        // and is still sent.
        int rtnResourceId = radioGroupTag.getCheckedRadioButtonId();
        String tag = "";
        if (rtnResourceId == R.id.rb_add_goods_homeTag) {
            tag = "house";
        } else if (rtnResourceId == R.id.rb_add_goods_corpTag) {
            tag = "company";
        } else if(rtnResourceId == R.id.rb_add_goods_schoolTag){
            tag = "school";
        }
        // Fields common to add and edit; the LinkedHashMap keeps insertion order. The region,
        // default flag and, for edits, the address id are added by addAddress or editAddress.
        Map<String,String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("type", tag);
        params.put("name", consigneeStr);
        params.put("telephone", phoneStr);
        params.put("address", detailAddress);
        if (item != null){
            editAddress(params,item);
        }else {
            addAddress(params,district);
        }
    }

    /**
     * 添加收货地址
     * @param params
     */
    private void addAddress(Map<String,String> params,DistrictInfo info){
        // info is non-null with a county id here, because operataAddress returns early otherwise
        // on the add path. The county id is sent under the key country_id.
        params.put("province_id", info.getProvinceId());
        params.put("city_id",info.getCityId());
        params.put("country_id",info.getCountyId());
        // Uses the same "1"/"0" encoding that iniWidgets reads back from is_default.
        params.put("is_default",switchButton.isChecked()? "1" : "0");
        // The request runs on the io scheduler and the callbacks run on the main thread, so they
        // can touch views directly.
        addSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .addGoodsAddress(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddGoodsAddressData>() {
                    // After a normal onNext, onCompleted re-enables Save and hides the loader;
                    // onError does both as well, so the button never stays disabled after a
                    // finished request.
                    @Override
                    public void onCompleted() {
                        handleBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(AddGoodsAddressActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                        handleBtn.setEnabled(true);
                    }

                    @Override
                    public void onNext(AddGoodsAddressData addGoodsAddressData) {
                        // Status 0000 shows the server message, closes the screen and posts the
                        // refresh event; 0002 opens the login-expired dialog; any other status
                        // shows the server message and leaves the form open for another try.
                        if ("0000".equals(addGoodsAddressData.getStatus())) {
                            Toast.makeText(AddGoodsAddressActivity.this,addGoodsAddressData.getMessage(),Toast.LENGTH_SHORT).show();
                            finish();
                            // Posted after finish(); the activity is still registered until
                            // onDestroy, and other subscribers receive the event either way.
                            EventBus.getDefault().post(new GoodsAddressRefreshEvent());
                        }else if (TextUtils.equals("0002",addGoodsAddressData.getStatus())){
                            showLoginExpireDialog();
                        }else{
                            Toast.makeText(AddGoodsAddressActivity.this,addGoodsAddressData.getMessage(),Toast.LENGTH_SHORT).show();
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
     * 编辑一条收货地址
     * @param params
     */
    private void editAddress(Map<String,String> params,MyGoodsAddressItem item){
        // Region ids come from the picker when a region was chosen, else from the item being edited.
        if (district != null && !TextUtils.isEmpty(district.getCountyId())) {
            params.put("province_id", district.getProvinceId());
            params.put("city_id",district.getCityId());
            params.put("country_id",district.getCountyId());
        } else {
            params.put("province_id", item.getProvince_id());
            params.put("city_id",item.getCity_id());
            params.put("country_id",item.getCountry_id());
        }
        // address_id tells the server which record to overwrite; the rest of the map carries the
        // new values.
        params.put("address_id",item.getAddress_id());
        params.put("is_default",switchButton.isChecked()? "1" : "0");
        // Stored in addSubscribe as well, so onDestroy cancels an in-flight edit through that
        // field.
        addSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .editGoodsAddress(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddGoodsAddressData>() {
                    @Override
                    public void onCompleted() {
                        handleBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(AddGoodsAddressActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                        handleBtn.setEnabled(true);
                    }

                    @Override
                    public void onNext(AddGoodsAddressData addGoodsAddressData) {
                        if ("0000".equals(addGoodsAddressData.getStatus())) {
                            Toast.makeText(AddGoodsAddressActivity.this,addGoodsAddressData.getMessage(),Toast.LENGTH_SHORT).show();
                            finish();
                            EventBus.getDefault().post(new GoodsAddressRefreshEvent());
                        }else if (TextUtils.equals("0002",addGoodsAddressData.getStatus())){
                            showLoginExpireDialog();
                        }else{
                            Toast.makeText(AddGoodsAddressActivity.this,addGoodsAddressData.getMessage(),Toast.LENGTH_SHORT).show();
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
     * 删除一条收货地址
     * @param addressId
     */
    private void delAddress(String addressId){
        // Deletion sends only the token and the address id; no form fields are validated first.
        Map<String,String> params = new LinkedHashMap<>();
        params.put("token",GalreTecApplication.token);
        params.put("address_id",addressId);
        addSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .delGoodsAddress(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddGoodsAddressData>() {
                    @Override
                    public void onCompleted() {
                        // Re-enables the delete row instead of Save, because the delete row
                        // started this request.
                        delTv.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(AddGoodsAddressActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                        delTv.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(AddGoodsAddressData addGoodsAddressData) {
                        if ("0000".equals(addGoodsAddressData.getStatus())) {
                            Toast.makeText(AddGoodsAddressActivity.this,addGoodsAddressData.getMessage(),Toast.LENGTH_SHORT).show();
                            finish();
                            EventBus.getDefault().post(new GoodsAddressRefreshEvent());
                        }else if (TextUtils.equals("0002",addGoodsAddressData.getStatus())){
                            showLoginExpireDialog();
                        }else{
                            Toast.makeText(AddGoodsAddressActivity.this,addGoodsAddressData.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Disables the delete row while the request runs, so repeated taps do not
                        // send a second delete.
                        delTv.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }

    /**
     * 显示持卡人说明弹框
     */
    private void showHolderPopWindow() {

        // The popup is built once on first use and reused afterwards; the later isShowing check
        // keeps it from being shown twice.
        if (popWindowHolder == null){
            LayoutInflater mLayoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindowView = mLayoutInflater.inflate(R.layout.popup_bank_holder_instruction, null);
            Button btnKnow = (Button)popupWindowView.findViewById(R.id.btn_popup_bank_know1);
            btnKnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    popWindowHolder.dismiss();
                }
            });
            popWindowHolder = new PopupWindow(popupWindowView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            //设置popupwindow可聚集
            popWindowHolder.setFocusable(true);
            //点击外部消失
            popWindowHolder.setOutsideTouchable(true);
            //设置背景
            popWindowHolder.setBackgroundDrawable(new BitmapDrawable());
            //设置动画
            popWindowHolder.setAnimationStyle(R.style.anim_menu_bottombar);

            //关闭事件
            popWindowHolder.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // However the popup closes, the window alpha is set back to fully opaque here.
                    WindowManager.LayoutParams lp = AddGoodsAddressActivity.this.getWindow()
                            .getAttributes();
                    lp.alpha = 1f;
                    AddGoodsAddressActivity.this.getWindow().setAttributes(lp);
                }
            });

        }

        //判断是否显示
        if (!popWindowHolder.isShowing()) {
            //弹出窗口之前先设置背景透明度
            WindowManager.LayoutParams lp = AddGoodsAddressActivity.this.getWindow().getAttributes();
            // Dims the activity window to 0.8 alpha while the popup is shown; the dismiss listener
            // undoes this.
            lp.alpha = 0.8f;
            AddGoodsAddressActivity.this.getWindow().setAttributes(lp);

            //弹窗的位置
            popWindowHolder.showAtLocation((View) findViewById(R.id.lnr_addBank_card),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks (any result other than RESULT_OK) leave the fields unchanged.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case CHOOSE_Contact_REQUEST:
                    if (data != null){
                        //接收数据
                        PhoneDto contactItem = data.getParcelableExtra("contacts-phone-item");
                        // The consignee watcher is already attached at this point, so the length
                        // hint updates for the picked name.
                        consigneeEdt.setText(contactItem.getName());
                        consigneeEdt.setSelection(contactItem.getName().length());
                        //手机号中间有空格,需要去除
                        phoneEdt.setText(contactItem.getTelPhone().replaceAll("\\s",""));
                    }
                    break;
            }
        }
    }

    /**
     * 获取城市 片区
     */
    private void getAreas() {
        // The area request sends an empty parameter map.
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        getAreasSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .areas(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AreasData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(AddGoodsAddressActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(AreasData areasData) {
                        if ("0000".equals(areasData.getStatus())) {
                            // Only a 0000 response fills areaData. Any other outcome shows a
                            // message and leaves the region row inactive for the rest of this
                            // screen's life.
                            areaData = areasData.getInfo();
                        }else if (TextUtils.equals("0002",areasData.getStatus())){
                            showLoginExpireDialog();
                        }else{
                            Toast.makeText(AddGoodsAddressActivity.this,areasData.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Receives the picker's DistrictRefreshEvent. It reads the region from the shared DistrictInfo
     * instance, not from the event, and shows the three names separated by tabs.
     */
    @Subscribe
    public void onEventMainThread(DistrictRefreshEvent event) {
        district = DistrictInfo.getDistrictInstance();
        districtTv.setText(TextUtils.concat(district.getProvinceName(), "\t",
                district.getCityName(), "\t", district.getCountyName()));
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending requests before teardown, so no callback touches views or the dialog
        // after the screen is gone.
        releaseSubscription(addSubscribe);
        releaseSubscription(editSubscribe);
        releaseSubscription(delSubscribe);
        releaseSubscription(getAreasSubscribe);
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Skips fields that were never assigned and requests that have already finished or been
     * released.
     */
    private void releaseSubscription(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
