/*
 * Collects a coupon's fields from a form, checks them in form order and posts them through RxJava
 * to the seller-coupon publish endpoint. On success it closes the screen and then posts a
 * CouponListRefreshEvent through EventBus. Each of the three count fields is paired with a "no
 * limit" radio button, and listeners keep the two exclusive: typing unchecks the button, and
 * checking it clears the text. A checked button is sent as "0". A watcher on the three money
 * fields limits their input to a plain decimal with at most two fractional digits. The status
 * radio group sets statusAvailable, which is sent as "status".
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.CouponListRefreshEvent;
import com.galretec.buckle.beans.SellerCentreCouponPublishData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.SoftHideKeyBoardUtil;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 发布优惠劵
 */

public class SellerCentreCouponPublishActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    /**
     * Loading dialog built once in iniWidgets; the request shows it in onStart and dismisses it in
     * onCompleted or onError.
     */
    private QMUITipDialog tipDialog;
    /**
     * Holds the publish request so onDestroy can cancel it, and its callbacks then never run
     * against a finished screen.
     */
    private Subscription subscribe;

    private EditText titleEdt;
    private EditText deductionEdt;
    private EditText lowestConsumeEdt;
    private EditText priceEdt;
    private EditText publishCountEdt;
    private EditText upperLimitEdt;
    private EditText dayCountEdt;
    private EditText guideEdt;
    private EditText warnEdt;
    private EditText instructionEdt;
    private Button publishBtn;

    private RadioGroup statusRg;

    /**
     * "No limit" choices for issue count, per-person limit and validity days. While one is
     * checked, publishCoupon sends "0" for its field, whatever the text holds.
     */
    private RadioButton publishCountRb;
    private RadioButton cntNoLimitRb;
    private RadioButton dayNoLimitRb;

    /**
     * 1：上架，0：下架
     */
    private int statusAvailable = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_coupon_publish);
        initStatusBar();
        iniWidgets();
    }

    /**
     * Sizes the status_bar placeholder to the system status bar height, so the toolbar sits below
     * it.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true,this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int height = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = height;
        statusBar.setLayoutParams(layoutParams);
        SoftHideKeyBoardUtil.assistActivity(this);
    }

    private void iniWidgets() {
        // One shared dialog, reused for every publish attempt.
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("正在加载").create();

        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("发布优惠券");
        TextView btnBack = (TextView) findViewById(R.id.btn_toolbar_back);
        btnBack.setOnClickListener(this);

        titleEdt = (EditText) findViewById(R.id.edt_couponPublish_title);
        deductionEdt = (EditText) findViewById(R.id.edt_couponPublish_deduction);
        lowestConsumeEdt = (EditText) findViewById(R.id.edt_couponPublish_lowestConsume);
        priceEdt = (EditText) findViewById(R.id.edt_couponPublish_price);
        publishCountEdt = (EditText) findViewById(R.id.edt_couponPublish_publishCnt);
        publishCountRb = (RadioButton) findViewById(R.id.rb_couponPublish_publishCnt);
        upperLimitEdt = (EditText) findViewById(R.id.edt_couponPublish_upperLimit);
        cntNoLimitRb = (RadioButton) findViewById(R.id.rb_couponPublish_cntNoLimit);
        dayCountEdt = (EditText) findViewById(R.id.edt_couponPublish_dayCount);
        dayNoLimitRb = (RadioButton) findViewById(R.id.rb_couponPublish_dayNoLimit);
        statusRg = (RadioGroup) findViewById(R.id.rg_couponPublish_status);
        guideEdt = (EditText) findViewById(R.id.edt_couponPublish_guide);
        warnEdt = (EditText) findViewById(R.id.edt_couponPublish_warn);
        instructionEdt = (EditText) findViewById(R.id.edt_couponPublish_instruction);
        publishBtn = (Button) findViewById(R.id.btn_couponPublish_publish);

        // Only the three money fields get the two-decimal filter; the count fields do not.
        deductionEdt.addTextChangedListener(new MyTextWatcher(deductionEdt));
        lowestConsumeEdt.addTextChangedListener(new MyTextWatcher(lowestConsumeEdt));
        priceEdt.addTextChangedListener(new MyTextWatcher(priceEdt));

        statusRg.setOnCheckedChangeListener(this);
        publishBtn.setOnClickListener(this);
        // Clicking the first status button fires onCheckedChanged, so statusAvailable matches a
        // real selection. The listener is registered on the line above; without it, this click
        // would not update statusAvailable.
        statusRg.getChildAt(0).performClick();

        // Checking "no limit" empties the text. The text watcher then calls setChecked(true) on a
        // button that is already checked. CompoundButton only notifies its listener when the state
        // changes, so the two listeners do not loop.
        publishCountRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    publishCountEdt.setText("");
                }
            }
        });
        publishCountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any typed character unchecks "no limit", and an empty field checks it again.
                // Once the field has been edited, it and the button can no longer both be blank.
                if(editable.length()>0){
                    publishCountRb.setChecked(false);
                }else{
                    publishCountRb.setChecked(true);
                }
            }
        });
        // Same pairing as above, for the per-person limit and its "no limit" button.
        cntNoLimitRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    upperLimitEdt.setText("");
                }
            }
        });
        upperLimitEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>0){
                    cntNoLimitRb.setChecked(false);
                }else{
                    cntNoLimitRb.setChecked(true);
                }
            }
        });

        // Same pairing again, for the validity days and their "no limit" button.
        dayNoLimitRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    dayCountEdt.setText("");
                }
            }
        });
        dayCountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>0){
                    dayNoLimitRb.setChecked(false);
                }else{
                    dayNoLimitRb.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_couponPublish_publish:
                publishCoupon();
                break;
            case R.id.btn_toolbar_back:
                // Hides the soft keyboard before finish(), so it does not stay up over the
                // previous screen.
                TDevice.hideSoftInputWindow(this);
                finish();
                break;
        }
    }

    /**
     * Checks the fields in screen order and stops at the first one that fails, with a message
     * dialog. It then builds the parameter map and starts the request.
     */
    private void publishCoupon() {
        String couponTitle = titleEdt.getText().toString().trim();
        if(TextUtils.isEmpty(couponTitle)){
            showMsgDialog("请输入标题");
            return;
        }
        String deductionMoney = deductionEdt.getText().toString().trim();
        if(TextUtils.isEmpty(deductionMoney)){
            showMsgDialog("请输入优惠券抵扣金额");
            return;
        }
        // Rejects a zero deduction, such as "0" or "0.00". Lowest consumption and price only need
        // to be non-empty, so zero is accepted for both. A lone "." never reaches this line,
        // because the watcher has already turned it into "0.", which parses to 0.0.
        if(Double.parseDouble(deductionMoney) == 0){
            showMsgDialog("请输入优惠券抵扣金额");
            return;
        }
        String lowestConsumeMoney = lowestConsumeEdt.getText().toString().trim();
        if(TextUtils.isEmpty(lowestConsumeMoney)){
            showMsgDialog("请输入最低消费金额");
            return;
        }
        String price = priceEdt.getText().toString().trim();
        if(TextUtils.isEmpty(price)){
            showMsgDialog("请输入售价");
            return;
        }
        String publishCnt = publishCountEdt.getText().toString().trim();
        if(TextUtils.isEmpty(publishCnt) && !publishCountRb.isChecked()){
            showMsgDialog("请输入或选择发布数量");
            return;
        }
        // The checked button wins over the text and sends "0". The watcher unchecks the button
        // whenever the text is non-empty, so in practice "0" only replaces an empty field.
        if(publishCountRb.isChecked()){
            publishCnt = "0";
        }
        String oneMaxReceive = upperLimitEdt.getText().toString().trim();
        if(TextUtils.isEmpty(oneMaxReceive) && !cntNoLimitRb.isChecked()){
            showMsgDialog("请输入或选择单人可领");
            return;
        }
        if(cntNoLimitRb.isChecked()){
            oneMaxReceive = "0";
        }
        String daysCnt = dayCountEdt.getText().toString().trim();
        if(TextUtils.isEmpty(daysCnt) && !dayNoLimitRb.isChecked()){
            showMsgDialog("请输入或选择有效期");
            return;
        }
        if(dayNoLimitRb.isChecked()){
            daysCnt = "0";
        }
        String guideInfo = guideEdt.getText().toString().trim();
        if(TextUtils.isEmpty(guideInfo)){
            showMsgDialog("请输入使用须知");
            return;
        }
        String warnInfo = warnEdt.getText().toString().trim();
        if(TextUtils.isEmpty(warnInfo)){
            showMsgDialog("请输入注意事项");
            return;
        }
        String instructionInfo = instructionEdt.getText().toString().trim();
        if(TextUtils.isEmpty(instructionInfo)){
            showMsgDialog("请输入使用说明");
            return;
        }

        // LinkedHashMap keeps the parameters in insertion order.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("token", GalreTecApplication.token);
        param.put("title", couponTitle);
        param.put("money", deductionMoney);
        param.put("order_money", lowestConsumeMoney);
        param.put("sale_money", price);
        param.put("grant_num", publishCnt);
        param.put("one_max_receive", oneMaxReceive);
        param.put("validity_day", daysCnt);
        param.put("notice_info", guideInfo);
        param.put("careful_info", warnInfo);
        param.put("use_info", instructionInfo);
        // Sends 1 when the show button is selected and 0 otherwise.
        param.put("status", "" + statusAvailable);

        // The request runs on the io scheduler, and every callback below runs on the main thread,
        // so views can be touched directly.
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerCouponPublish(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerCentreCouponPublishData>() {
                    @Override
                    public void onCompleted() {
                        // The button is re-enabled on both completion and error, so a failed
                        // attempt can be retried.
                        publishBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        publishBtn.setEnabled(true);
                        Toast.makeText(SellerCentreCouponPublishActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SellerCentreCouponPublishData response) {
                        // "0000" is success: show the server message, finish, then post the
                        // refresh event for the coupon list. "0002" opens the login-expired
                        // dialog. Any other status shows the server message and keeps the form
                        // open for editing.
                        if ("0000".equals(response.getStatus())) {
                            Toast.makeText(SellerCentreCouponPublishActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                            EventBus.getDefault().post(new CouponListRefreshEvent());
                        } else if(TextUtils.equals("0002",response.getStatus())){
                            showLoginExpireDialog();
                        }else {
                            Toast.makeText(SellerCentreCouponPublishActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        publishBtn.setEnabled(false);
                        tipDialog.show();
                    }
                });

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if(i == R.id.rb_couponPublish_show){
            statusAvailable = 1;
        }else{
            statusAvailable = 0;
        }
    }

    /**
     * Rewrites the field it is attached to on each change. It keeps at most two digits after the
     * dot, turns a lone "." into "0.", and cuts a leading zero followed by a digit down to "0".
     * Each setText fires the watcher again. The second pass finds nothing to change, so the
     * recursion stops.
     */
    public class MyTextWatcher implements TextWatcher{

        private EditText et;

        public MyTextWatcher(EditText editText){
            et = editText;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.toString().contains(".")){
                // Length minus one minus the dot's index is the count of fractional digits. For
                // "1.234" that is 5-1-1=3, which is more than 2, so subSequence(0,4) keeps "1.23".
                if(s.length()-1-s.toString().indexOf(".") > 2){
                    s = s.toString().subSequence(0,s.toString().indexOf(".")+3);
                    et.setText(s);
                    et.setSelection(s.length());
                }
            }
            // substring(0) is the whole trimmed string, so this matches only when the field is
            // exactly ".".
            if(s.toString().trim().substring(0).equals(".")){
                s = "0"+s;
                et.setText(s);
                // Puts the cursor after "0.", so the user can keep typing digits.
                et.setSelection(2);
            }

            // "05" becomes "0", while "0.5" passes because its second character is the dot.
            // Pasting "0123" also leaves only "0".
            if (s.toString().startsWith("0")&&s.toString().trim().length()>1){
                if(!s.toString().substring(1,2).equals(".")){
                    et.setText(s.subSequence(0, 1));
                    et.setSelection(1);
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(subscribe!=null && !subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }
    }
}
