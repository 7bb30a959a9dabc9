/*
 * Edits one delivery address: either a blank new-address form or one prefilled from a
 * MyGoodsAddressItem passed in the intent. On startup it loads the province list, which the
 * district row hands to a picker screen. The picked region comes back through a
 * DistrictRefreshEvent and is read from the DistrictInfo singleton into the district field, which
 * saving needs. The save button checks the fields and posts them to addGoodsAddress; a successful
 * save or delete finishes the screen and posts GoodsAddressRefreshEvent. EventBus is registered in
 * onCreate and unregistered in onDestroy, where open requests are also cancelled.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
*@描述：新增、编辑收货地址页
 *
*/

public class EditGoodsAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the contacts picker; onActivityResult matches it to know the returned data
     * holds a contact.
     */
    private static final int CHOOSE_Contact_REQUEST=0x0109;
    private ClearEditText consigneeEdt;
    private ClearEditText phoneEdt;
    private TextView districtTv;
    private EditText addressEdt;
    private RadioGroup radioGroupTag;
    private SwitchButton switchButton;
    private TextView delTv;
    private TextView handleBtn;

    private QMUITipDialog tipDialog;
    /**
     * Handles to requests that may still be running, kept so onDestroy can cancel whichever ones
     * are still subscribed.
     */
    private Subscription addSubscribe,delSubscribe,editSubscribe,getAreasSubscribe;
    private PopupWindow popWindowHolder;
    private PopupWindow popWindowPhone;
    /**
     * Province list from getAreas. It stays null until a successful response, and while it is null
     * a tap on the district row does nothing.
     */
    private ArrayList<ProvinceInfo> areaData;
    /**
     * Chosen region, set only by the DistrictRefreshEvent handler. addAddress reads its province,
     * city and county ids and refuses to save while it is null or has no county id.
     */
    private DistrictInfo district;
    /**
     * Intent extra key for the MyGoodsAddressItem to edit; without it the screen opens as an empty
     * new-address form.
     */
    public final static String Key_Goods_Address_Item="goods-address-item";
    /**
     * Address being edited, or null for a new one; it also decides whether the delete row is shown
     * and acts.
     */
    private MyGoodsAddressItem item;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_goods_address);
        // Registration comes before getAreas and any picker launch, so a district event from the
        // picker reaches this screen; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        initStatusBar();
        iniWidgets();
    }

    /**
     * Binds the views and click handlers, prefills the form when an address item was passed, then
     * starts loading the area list in both modes.
     */
    private void iniWidgets() {

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView tipTv=(TextView)findViewById(R.id.tv_toolbar_title);
        tipTv.setText("我的收货地址");
        TextView tvBack=(TextView)findViewById(R.id.btn_toolbar_back);
        tvBack.setOnClickListener(this);
        handleBtn=(TextView)findViewById(R.id.btn_toolbar_handle);
        handleBtn.setText("保存");
        handleBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        handleBtn.setOnClickListener(this);
        consigneeEdt=(ClearEditText) findViewById(R.id.edt_add_goods_consignee);
        TextView contactsTv=(TextView)findViewById(R.id.tv_add_goods_contacts);
        phoneEdt=(ClearEditText) findViewById(R.id.edt_add_goods_phone);
        districtTv=(TextView)findViewById(R.id.tv_add_goods_district);
        addressEdt=(EditText) findViewById(R.id.edt_add_goods_address);
        radioGroupTag=(RadioGroup)findViewById(R.id.rg_add_goods_tag);
        switchButton=(SwitchButton) findViewById(R.id.switchBtn_add_goods_default);
        delTv=(TextView) findViewById(R.id.tv_add_goods_del);
        contactsTv.setOnClickListener(this);
        districtTv.setOnClickListener(this);
        delTv.setOnClickListener(this);

        item=getIntent().getParcelableExtra(Key_Goods_Address_Item);
        if (item!=null){
            String name=item.getName();
            String phone=item.getTelephone();
            String address=item.getAddress();
            String type=item.getType();
            // The stored type picks a radio child by index: "house" clicks child 0, "company"
            // child 1, "school" child 2. Any other value leaves the group unchecked. performClick
            // updates the group's checked id, which addAddress later reads to rebuild the type.
            if (TextUtils.equals(type,"house")){
                radioGroupTag.getChildAt(0).performClick();
            }else if (TextUtils.equals(type,"company")){
                radioGroupTag.getChildAt(1).performClick();
            }else if (TextUtils.equals(type,"school")){
                radioGroupTag.getChildAt(2).performClick();
            }
            consigneeEdt.setText(name);
            // Moves the cursor to the end of the name; a 3-character name puts it at index 3.
            consigneeEdt.setSelection(name.length());
            phoneEdt.setText(phone);
            // Province, city and county are joined with no separator, unlike the tab-separated
            // text written after a fresh pick. This text is display only and does not set
            // district.
            districtTv.setText(String.format("%1$s%2$s%3$s",item.getProvince(),
                    item.getCity(),item.getCountry()));
            addressEdt.setText(address);
            // Only the exact string "1" turns the default switch on; "0", null or any other value
            // leaves it off.
            switchButton.setChecked(TextUtils.equals(item.getIs_default(),"1"));
            delTv.setVisibility(View.VISIBLE);
        }

        getAreas();
    }

    //初始化通知栏颜色
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusLay = (LinearLayout) findViewById(R.id.status_bar);
        statusLay.setVisibility(View.VISIBLE);
        // The placeholder strip takes the system status bar height; a 72 px bar gives a 72 px
        // strip, so the toolbar starts just below it.
        int mStatusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusLay.getLayoutParams();
        layoutParams.height = mStatusBarHeight;
        statusLay.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // The save button always goes to addAddress, in new and edit mode alike.
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.btn_toolbar_handle:
                addAddress();
                break;
            case R.id.tv_add_goods_contacts:
                Intent intent=new Intent(EditGoodsAddressActivity.this,ContactsActivity.class);
                // The chosen contact comes back through onActivityResult under this request code.
                startActivityForResult(intent,CHOOSE_Contact_REQUEST);
                break;
            case R.id.tv_add_goods_district:
                // Opens the picker only after areas have loaded. A tap before the response
                // arrives, or after a failed load, does nothing.
                if (areaData!=null) {
                    Intent districtIntent = new Intent(this, ProvinceDistrictChoiceActivity.class);
                    // The whole province list goes to the picker under "province_item". It is
                    // started without a result, so the choice returns through DistrictRefreshEvent
                    // rather than onActivityResult.
                    districtIntent.putParcelableArrayListExtra("province_item", areaData);
                    CountyDistrictChoiceActivity.curSourceDistrict = 2;
                    startActivity(districtIntent);
                }
                break;
            case R.id.tv_add_goods_del:
                // Delete only acts in edit mode, where the row is visible and an address id
                // exists.
                if (item!=null){
                    delAddress(item.getAddress_id());
                }
                break;
        }
    }

    /**
     * Checks the fields in form order and stops at the first failure with a toast: name, phone,
     * district, then detailed address. Only then does it build the request.
     */
    private void addAddress() {

        String consignee = consigneeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(consignee)) {
            Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        String phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入收货人手机号码", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // A non-empty phone must also pass TDevice.isMobileNo.
            if (!TDevice.isMobileNo(phone)){
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // In edit mode the prefilled district text does not count; a district must be picked on
        // this screen before saving.
        if (district==null || TextUtils.isEmpty(district.getCountyId())) {
            Toast.makeText(this, "请选择您的所在地区", Toast.LENGTH_SHORT).show();
            return;
        }

        String address = addressEdt.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }

        // If no tag is checked, type stays the empty string and is still sent.
        String type="";
        switch (radioGroupTag.getCheckedRadioButtonId()){
            case R.id.rb_add_goods_homeTag:
                type="house";
                break;
            case R.id.rb_add_goods_corpTag:
                type="company";
                break;
            case R.id.rb_add_goods_schoolTag:
                type="school";
                break;
        }

        // The switch maps to "1" when on and "0" when off; the three region ids come from the
        // picked district.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("type",type);
        params.put("name",consignee);
        params.put("telephone",phone);
        params.put("province_id",district.getProvinceId());
        params.put("city_id",district.getCityId());
        params.put("country_id",district.getCountyId());
        params.put("address",address);
        params.put("is_default",switchButton.isChecked()?"1":"0");

        RetrofitService retrofitService = RetrofitUtils.getInstance().create(RetrofitService.class);
        addSubscribe = retrofitService.addGoodsAddress(params)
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
                        Toast.makeText(EditGoodsAddressActivity.this,R.string.network_crash, Toast.LENGTH_SHORT).show();
                        handleBtn.setEnabled(true);
                    }

                    @Override
                    public void onNext(AddGoodsAddressData data) {
                        // Status "0000" shows the server message, finishes, and posts the refresh
                        // event so list screens reload. "0002" opens the login-expired dialog. Any
                        // other status shows the server message and keeps the form for another
                        // try.
                        if ("0000".equals(data.getStatus())) {
                            Toast.makeText(EditGoodsAddressActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                            EventBus.getDefault().post(new GoodsAddressRefreshEvent());
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(EditGoodsAddressActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // onStart runs before the request on the subscribing thread, here the click
                    // handler's. It disables save and shows the loading dialog so repeat taps send
                    // nothing; onCompleted or onError re-enables it.
                    @Override
                    public void onStart() {
                        super.onStart();
                        handleBtn.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }

    /**
     * Follows the same request and callback pattern as addAddress against editGoodsAddress. Its
     * checks are lighter: only name, phone and address must be non-empty.
     */
    private void editAddress() {

        String consignee = consigneeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(consignee)) {
            Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        String phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入收货人手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        String address = addressEdt.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }

        String type="";
        switch (radioGroupTag.getCheckedRadioButtonId()){
            case R.id.rb_add_goods_homeTag:
                type="house";
                break;
            case R.id.rb_add_goods_corpTag:
                type="company";
                break;
            case R.id.rb_add_goods_schoolTag:
                type="school";
                break;
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("type",type);
        params.put("name",consignee);
        params.put("telephone",phone);
        params.put("province_id","110000");
        params.put("city_id","110100");
        params.put("country_id","110101");
        params.put("address",address);
        params.put("is_default","1");

        RetrofitService retrofitService = RetrofitUtils.getInstance().create(RetrofitService.class);
        // The handle goes into addSubscribe, so onDestroy's release of that field cancels it.
        addSubscribe = retrofitService.editGoodsAddress(params)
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
                        Toast.makeText(EditGoodsAddressActivity.this,R.string.network_crash, Toast.LENGTH_SHORT).show();
                        handleBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(AddGoodsAddressData data) {
                        if ("0000".equals(data.getStatus())) {
                            Toast.makeText(EditGoodsAddressActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                            EventBus.getDefault().post(new GoodsAddressRefreshEvent());
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(EditGoodsAddressActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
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
     * Sends the token and the given address_id to delGoodsAddress. While it runs, the delete row
     * is disabled instead of the save button.
     */
    private void delAddress(String id) {

        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("address_id",id);

        RetrofitService retrofitService = RetrofitUtils.getInstance().create(RetrofitService.class);
        // This handle also goes into addSubscribe, which onDestroy releases.
        addSubscribe = retrofitService.delGoodsAddress(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddGoodsAddressData>() {
                    @Override
                    public void onCompleted() {
                        delTv.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(EditGoodsAddressActivity.this,R.string.network_crash, Toast.LENGTH_SHORT).show();
                        delTv.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(AddGoodsAddressData data) {
                        if ("0000".equals(data.getStatus())) {
                            Toast.makeText(EditGoodsAddressActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                            EventBus.getDefault().post(new GoodsAddressRefreshEvent());
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(EditGoodsAddressActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        delTv.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }
    //显示弹窗
    private void showHolderPopWindow() {
        // The popup is built on the first call and reused afterwards. Its dismiss listener
        // restores full window alpha, so the dimming set before showing always ends when the popup
        // closes.
        if (popWindowHolder == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View menuView = layoutInflater.inflate(R.layout.popup_bank_holder_instruction, null);
            Button btnKonw = (Button) menuView.findViewById(R.id.btn_popup_bank_know1);
            btnKonw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindowHolder.dismiss();
                }
            });

            popWindowHolder = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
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
        // The isShowing check stops a visible popup from being shown again.
        if (!popWindowHolder.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the whole window to 0.8 alpha behind the popup; alpha goes back to 1 in the
            // dismiss listener.
            lp.alpha = 0.8f;
            getWindow().setAttributes(lp);
            popWindowHolder.showAtLocation((View) findViewById(R.id.lnr_addBank_card), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and null data are ignored. Only the contact request is handled, and it
        // fills just name and phone from the returned PhoneDto under "contacts-phone-item".
        if (resultCode==RESULT_OK){
            if (data==null)return;
            PhoneDto item;
            switch (requestCode){
                case CHOOSE_Contact_REQUEST:
                    item=data.getParcelableExtra("contacts-phone-item");
                    consigneeEdt.setText(item.getName());
                    consigneeEdt.setSelection(item.getName().length());
                    phoneEdt.setText(item.getTelPhone());
                    break;
            }
        }
    }

    /**
     * Fetches the province list with empty params and stores it in areaData on status "0000". No
     * loading dialog is shown, and a failure only toasts, leaving the district row inactive.
     */
    private void getAreas() {

        LinkedHashMap<String,String> params=new LinkedHashMap<>();

        RetrofitService retrofitService= RetrofitUtils.getInstance().create(RetrofitService.class);
        getAreasSubscribe=retrofitService.areas(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AreasData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(EditGoodsAddressActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(AreasData data) {
                        if ("0000".equals(data.getStatus())){
                            areaData=data.getInfo();
                        }else if (TextUtils.equals("0002",data.getStatus())){
                            showLoginExpireDialog();
                        }else {
                            Toast.makeText(EditGoodsAddressActivity.this,data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                    }
                });
    }

    /**
     * Reads the chosen region from the DistrictInfo singleton, not from the event. It sets
     * district, the only place it is set, and shows the three names with tabs between them.
     */
    @Subscribe
    public void onEventMainThread(DistrictRefreshEvent event){
        district= DistrictInfo.getDistrictInstance();
        districtTv.setText(TextUtils.concat(district.getProvinceName(),"\t",district.getCityName(),"\t",district.getCountyName()));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        releaseSubscription(addSubscribe);
        releaseSubscription(delSubscribe);
        releaseSubscription(editSubscribe);
        releaseSubscription(getAreasSubscribe);
    }

    /**
     * Null-safe: a request that never started, or has already unsubscribed, is left alone.
     */
    private void releaseSubscription(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

}
