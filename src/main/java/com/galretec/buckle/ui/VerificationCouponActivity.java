/*
 * Lets a seller redeem a coupon by code: the code is typed or filled in from a scanned QR code,
 * its details are fetched and shown, and after a confirmation dialog it is submitted.
 * getCouponInfo and verifyCoupon both read codeEdt with whitespace removed and send it with the
 * application token; onDestroy cancels both subscriptions. updateDisplay(info) shows the details
 * panel and the no-argument updateDisplay, called through codeEdt's update listener, hides it.
 * Scanning needs camera permission through EasyPermissions, and the scan's JSON result is routed
 * by its type field.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.VerifyCouponData;
import com.galretec.buckle.beans.VerifyCouponInfo;
import com.galretec.buckle.beans.VerifyCouponResultData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.services.UpdateCouponInterface;
import com.galretec.buckle.utils.GsonUtils;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.EditTextImpl;
import com.galretec.buckle.widgets.TipsDialog;
import com.google.gson.reflect.TypeToken;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 核销优惠券
 */
public class VerificationCouponActivity extends BaseActivity implements
        View.OnClickListener,
        TextView.OnEditorActionListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * The detail lookup and the redemption request keep separate subscriptions so onDestroy can
     * cancel both.
     */
    private Subscription      detailsSubscribe;
    private Subscription      verifySubscribe;
    private EditTextImpl      codeEdt;
    private NestedScrollView  nestedSv;
    private TextView          titleCouponTv;
    private TextView          deductionTv;  //抵扣金额
    private TextView          lowestConsumeTv;  //最低消费
    private TextView          priceTv;  //销售价格
    private TextView          guideTv;  //使用提示
    private TextView          warnTv;  //注意事项
    private TextView          instructionTv;  //使用说明
    private Button            verifyBtn;

    /**
     * Size of the character groups that formatText separates with spaces.
     */
    private final int STRING_LENGTH = 4;

    /**
     * Request code that picks out the scanner's result in onActivityResult.
     */
    public static final int REQUEST_SCAN_CODE = 0x124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_coupon);
        initStatusBar();
        iniWidgets();
    }

    /**
     * Both requests are cancelled before the base class tears down, so no callback updates views
     * of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (detailsSubscribe != null) {
            detailsSubscribe.unsubscribe();
        }
        if (verifySubscribe != null) {
            verifySubscribe.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Binds the toolbar, code field, scan link, detail views and verify button; the update
     * listener hides the detail panel whenever EditTextImpl invokes updateCoupon, so details shown
     * earlier disappear.
     */
    private void iniWidgets(){
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("核销优惠券");
        TextView tvBack = findViewById(R.id.btn_toolbar_back);
        tvBack.setOnClickListener(this);
        codeEdt = findViewById(R.id.edt_verification_code);
        TextView codeScanTv = findViewById(R.id.tv_verification_codeScan);
        codeEdt.setOnEditorActionListener(this);
        codeScanTv.setOnClickListener(this);
        nestedSv = findViewById(R.id.sv_verification_parent);
        titleCouponTv = findViewById(R.id.tv_couponVerify_title);
        deductionTv = findViewById(R.id.tv_couponVerify_deduction);
        lowestConsumeTv = findViewById(R.id.tv_couponVerify_lowestConsume);
        priceTv = findViewById(R.id.tv_couponVerify_price);
        guideTv = findViewById(R.id.tv_couponVerify_guide);
        warnTv = findViewById(R.id.tv_couponVerify_warn);
        instructionTv = findViewById(R.id.tv_couponVerify_instruction);
        verifyBtn = findViewById(R.id.btn_couponVerify_certain);
        verifyBtn.setOnClickListener(this);
        codeEdt.setUpdateListener(new UpdateCouponInterface() {
            @Override
            public void updateCoupon() {
                updateDisplay();
            }
        });
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout view = findViewById(R.id.status_bar);
        view.setVisibility(View.VISIBLE);
        int height = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Back hides the soft keyboard before finishing, the scan link goes through the permission
     * check, and the verify button only opens a confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                TDevice.hideSoftInputWindow(this);
                finish();
                break;
            case R.id.tv_verification_codeScan:
                cameraTask();
                break;
            case R.id.btn_couponVerify_certain:
                showVerifyDialog();
                break;
        }
    }

    /**
     * Fetches the coupon's details for the current code. All whitespace, including the spaces
     * formatText inserts, is stripped first; e.g. "  1234  5678" is sent as "12345678". An empty
     * code sends nothing.
     */
    private void getCouponInfo(){
        String code = codeEdt.getText().toString().replaceAll("\\s", "");
        if (TextUtils.isEmpty(code)) return;
        Map<String,String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("use_code",code);
        Observable<VerifyCouponData> observable =  RetrofitUtils.getInstance().create(RetrofitService.class).sellerCouponVerifyDetails(params);
        detailsSubscribe = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VerifyCouponData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(VerificationCouponActivity.this, R.string.network_crash,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(VerifyCouponData couponData) {
                        // On success the details panel is filled; "0002" opens the login-expired
                        // dialog, and any other status shows the server message in a dialog.
                        if ("0000".equals(couponData.getStatus())){
                            VerifyCouponInfo info = couponData.getInfo();
                            updateDisplay(info);
                        } else if (TextUtils.equals("0002", couponData.getStatus())){
                            showLoginExpireDialog();
                        } else {
                            showMsgDialog(couponData.getMessage());
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Reveals the panel and each detail view, then fills them; the three amounts get a ￥ prefix,
     * e.g. money "10" becomes "￥10".
     */
    private void updateDisplay(VerifyCouponInfo info){
        nestedSv.setVisibility(View.VISIBLE);
        for (View v : new View[]{titleCouponTv, deductionTv, lowestConsumeTv, priceTv, guideTv, warnTv, instructionTv}) {
            v.setVisibility(View.VISIBLE);
        }
        titleCouponTv.setText(info.getTitle());
        deductionTv.setText(String.format("￥%1$s",info.getMoney()));
        lowestConsumeTv.setText(String.format("￥%1$s",info.getOrder_money()));
        priceTv.setText(String.format("￥%1$s",info.getSale_money()));
        guideTv.setText(info.getNotice_info());
        warnTv.setText(info.getCareful_info());
        instructionTv.setText(info.getUse_info());
    }

    /**
     * Hides the panel and every detail view, undoing updateDisplay(info).
     */
    private void updateDisplay(){
        nestedSv.setVisibility(View.GONE);
        titleCouponTv.setVisibility(View.GONE);
        deductionTv.setVisibility(View.GONE);
        lowestConsumeTv.setVisibility(View.GONE);
        priceTv.setVisibility(View.GONE);
        guideTv.setVisibility(View.GONE);
        warnTv.setVisibility(View.GONE);
        instructionTv.setVisibility(View.GONE);
    }

    /**
     * Redemption starts only from this dialog's confirm button, which dismisses the dialog first;
     * cancel only dismisses it.
     */
    private void showVerifyDialog() {
        final TipsDialog dialog = TipsDialog.createTipsDialog(
                VerificationCouponActivity.this, R.layout.dialog_verify_coupon);
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel = dialog.findViewById(R.id.btnCancel_exit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                verifyCoupon();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Submits the code for redemption; like getCouponInfo it strips whitespace and sends nothing
     * for an empty code.
     */
    private void verifyCoupon(){
        String code = codeEdt.getText().toString().replaceAll("\\s", "");
        if (TextUtils.isEmpty(code)) return;
        Map<String,String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("use_code",code);
        Observable<VerifyCouponResultData> observable =  RetrofitUtils.getInstance().create(RetrofitService.class).sellerCouponVerify(params);
        verifySubscribe = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VerifyCouponResultData>() {
                    @Override
                    public void onCompleted() {
                        verifyBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(VerificationCouponActivity.this, R.string.network_crash,Toast.LENGTH_SHORT).show();
                        verifyBtn.setEnabled(true);
                    }

                    @Override
                    public void onNext(VerifyCouponResultData resultData) {
                        if ("0000".equals(resultData.getStatus())){
                            // Success shows the server message in a dialog that closes this
                            // screen.
                            showMsgDialog2(resultData.getMessage());
                        } else if (TextUtils.equals("0002", resultData.getStatus())){
                            showLoginExpireDialog();
                        } else {
                            showMsgDialog(resultData.getMessage());
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Disabling the button while the request runs keeps a second tap from
                        // submitting again; onCompleted and onError both re-enable it.
                        verifyBtn.setEnabled(false);
                    }
                });
    }

    /**
     * The dialog cannot be cancelled, so the confirm button is the only way out, and it also
     * finishes the activity.
     */
    private void showMsgDialog2(String msg) {
        final TipsDialog dialog = TipsDialog.createTipsDialog(
                VerificationCouponActivity.this, R.layout.dialog_message_btn_one);
        TextView tvTips = dialog.findViewById(R.id.tv_dialog_msg_info);
        tvTips.setText(msg);
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm_exit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Only the keyboard's done action triggers a lookup; returning true consumes every editor
     * action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            getCouponInfo();
        }
        return true;
    }

    /**
     * If the permission was missing, EasyPermissions calls this method again once request 126 is
     * granted, and the scan starts then.
     */
    @AfterPermissionGranted(126)
    public void cameraTask() {
        if (hasCameraPermission()) {
            performScan();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.perm_camera), 126, Manifest.permission.CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }

    /**
     * Starts the scanner in non-full-screen mode; its result returns to onActivityResult under
     * REQUEST_SCAN_CODE.
     */
    private void performScan() {
        Intent intent = new Intent(VerificationCouponActivity.this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_SCAN_CODE);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // For request 126 the scan is started by cameraTask through its annotation.
    }

    /**
     * Only a permanent denial leads to the settings dialog, because the app can then no longer ask
     * for the permission itself.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Passing the result to EasyPermissions drives the granted and denied callbacks and the
     * annotated rerun of cameraTask.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Parses the scanned text as a JSON object of strings and routes on its "type": "coupon" fills
     * the code field and looks the coupon up, "pay" points the user to the seller centre,
     * "collect" does nothing, and any other type shows the not-recognised dialog. Any exception
     * while parsing or formatting, such as a null "code" reaching formatText, also shows that
     * dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_CODE && data != null) {
            String result = data.getStringExtra("codedContent");
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            try {
                Map<String, String> map = (Map<String, String>) GsonUtils.getObject(result, type); // 直接解析;
                String parameters = map.get("type");
                if (!TextUtils.equals("collect", parameters)) {//非代收
                    if (TextUtils.equals("coupon", parameters)) {
                        String codeStr = map.get("code");
                        // The inserted spaces are only for display; both requests strip them again
                        // before sending.
                        codeEdt.setText(formatText(codeStr));
                        codeEdt.setSelection(codeEdt.getText().length());
                        getCouponInfo();
                    } else if (TextUtils.equals("pay", parameters)) {//否则弹出提示 无法识别二维码,请使用商户中心里的扫一扫进行收款
                        showQrSellerCentreDialog();
                    } else {
                        showQrNotAvailableDialog();
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", e.toString());
                showQrNotAvailableDialog();
            }
        }
    }

    /**
     * Puts two spaces before every group of STRING_LENGTH characters, the first group included;
     * e.g. "123456789" becomes "  1234  5678  9". A null text throws, which onActivityResult
     * catches.
     */
    private String formatText(String text) {
        char[] chars = text.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (int i=0; i<chars.length; i++) {
            if (i%STRING_LENGTH==0) {
                builder.append("  ");
            }
            builder.append(chars[i]);
        }
        return builder.toString();
    }

    /**
     * Tells the user the scan could not be used; both buttons only dismiss the dialog.
     */
    private void showQrNotAvailableDialog() {
        final TipsDialog dialog = TipsDialog.createTipsDialog(
                VerificationCouponActivity.this, R.layout.dialog_message_btn_two);
        TextView tvTips = dialog.findViewById(R.id.tv_dialog_msg_info2);
        tvTips.setText("无法识别出二维码,请重新扫描");
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel = dialog.findViewById(R.id.btnCancel_exit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shown for "pay" codes: confirm dismisses and opens SellerCentreActivity, cancel only
     * dismisses.
     */
    private void showQrSellerCentreDialog() {
        final TipsDialog dialog = TipsDialog.createTipsDialog(
                VerificationCouponActivity.this, R.layout.dialog_message_btn_two);
        TextView tvTips = dialog.findViewById(R.id.tv_dialog_msg_info2);
        tvTips.setText("无法识别出二维码\n请使用商户中心里的扫一扫进行收款");
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel = dialog.findViewById(R.id.btnCancel_exit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(VerificationCouponActivity.this, SellerCentreActivity.class));
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
}
