/*
 * Shows the user's available coupons, fetched once when the screen opens, and turns a coupon's
 * action button into either a details screen or a QR scan that leads to paying a shop. onCreate
 * sizes the status bar, builds the list and fires one request whose page of coupons is appended to
 * the adapter on the main thread. The adapter reports taps through the listener field; a zero sale
 * amount routes to cameraTask. cameraTask asks for camera permission through EasyPermissions if
 * needed, starts the scanner, and onActivityResult pulls a shop id out of the scanned text.
 * onDestroy drops the pending request.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MyCouponListAdapter;
import com.galretec.buckle.beans.MyCouponData;
import com.galretec.buckle.beans.MyCouponInfo;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.interfaces.OnMyCouponItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyAvailableCouponActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private MyCouponListAdapter couponListAdapter;

    /**
     * Holds the only network request of this screen so onDestroy can unsubscribe it and keep its
     * callbacks from reaching a destroyed activity.
     */
    private Subscription subscribe;
    /**
     * Given to the adapter in iniWidgets; the adapter calls back here for a plain row tap or for
     * the row's action button.
     */
    private OnMyCouponItemClickListener onMyCouponItemClickListener = new OnMyCouponItemClickListener() {
        @Override
        public void onItemClick(MyCouponItem item) {
            Intent detailsIntent=new Intent(MyAvailableCouponActivity.this,MyCouponItemDetailsActivity.class);
            detailsIntent.putExtra("key-coupon-details",item.getId());
            // Only the plain row tap passes the sale amount; the button path below sends the id
            // alone.
            detailsIntent.putExtra("key-coupon-is",item.getSale_money());
            startActivity(detailsIntent);
        }

        @Override
        public void onInstanceBtnItemClick(MyCouponItem item) {
            // The sale amount text is read as a number, so "5.00" opens the details screen, while
            // "0" or a negative value starts the camera scan instead.
            if(Double.parseDouble(item.getSale_money()) > 0){
                Intent detailsIntent=new Intent(MyAvailableCouponActivity.this,MyCouponItemDetailsActivity.class);
                detailsIntent.putExtra("key-coupon-details",item.getId());
                startActivity(detailsIntent);
            }else{
                cameraTask();
            }
        }
    };

    /**
     * Passed to startActivityForResult in performScan and matched in onActivityResult to recognise
     * the scanner's reply.
     */
    public static final int REQUEST_SCAN_CODE = 0x124;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_avail_coupon);

        initStatusBar();

        // iniWidgets also sends the coupon request, so the layout must already be set before it
        // runs.
        iniWidgets();

    }

    private void iniWidgets() {

        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText("可用优惠券");

        TextView back = (TextView) findViewById(R.id.btn_toolbar_back);
        back.setOnClickListener(this);

        RecyclerView couponListRecyclerView = findViewById(R.id.recycler_myAvailCoupon_list);
         couponListAdapter=new MyCouponListAdapter(1,onMyCouponItemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        couponListRecyclerView.setLayoutManager(layoutManager);
        couponListRecyclerView.setAdapter(couponListAdapter);

         // The list is loaded a single time with no refresh or paging, so only the first page is
         // ever shown.
         getCouponList();
    }

    /**
     * Sets the placeholder view's height to the system status bar height, which pushes the toolbar
     * below the status bar.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        //获取到状态栏高度
        int statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = statusHeight;
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }
    private void getCouponList(){
        Map<String,String> params=new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // Filters sent with the request: status "1" and always page 1.
        params.put("status","1");
        params.put("page","1");
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .myCouponList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyCouponData>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure only shows a toast; the list keeps whatever it already
                        // holds.
                        Toast.makeText(MyAvailableCouponActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MyCouponData myCouponData) {
                        // "0000" appends the returned list to the adapter and "0002" shows the
                        // login expiry dialog from BaseActivity. Any other status is ignored
                        // without feedback.
                        if ("0000".equals(myCouponData.getStatus())) {
                            MyCouponInfo info = myCouponData.getInfo();
                            couponListAdapter.addMoreData(info.getList());
                        }else if(TextUtils.equals("0002",myCouponData.getStatus())){
                            showLoginExpireDialog();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check skips requests that already finished or were already cancelled.
        if(subscribe!=null && !subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }
    }

    /**
     * EasyPermissions calls this method again once request 126 is granted, so the same code must
     * be used in requestPermissions below for the scan to start automatically.
     */
    @AfterPermissionGranted(126)
    public void cameraTask() {
        if (hasCameraPermission()) {
            performScan();
        }else{
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.perm_camera),
                    126, Manifest.permission.CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }

    private void performScan() {
        //扫二维码
        Intent intent =new Intent(MyAvailableCouponActivity.this,CaptureActivity.class);
        ZxingConfig config=new ZxingConfig();
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        // The scanner's reply comes back to onActivityResult tagged with REQUEST_SCAN_CODE.
        startActivityForResult(intent, REQUEST_SCAN_CODE);
    }



    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // cameraTask is rerun through @AfterPermissionGranted(126) and starts the scan.
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A plain denial does nothing. Only a permanent denial sends the user to the app settings
        // screen, because the system will no longer show the prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns methods marked with @AfterPermissionGranted for this
        // code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked here; any reply with data for this request is handled.
        if (requestCode == REQUEST_SCAN_CODE && data != null) {
            String result = data.getStringExtra("codedContent");
            Log.e("content",result);
            // Keeps the text after the last '=': for example "a?b=42" gives "42". Text with no '='
            // makes lastIndexOf return -1, so the whole string is used.
            String shopId = result.substring(result.lastIndexOf("=") + 1);
            Intent payIntent=new Intent(MyAvailableCouponActivity.this,Pay2SellerScanActivity.class);
            payIntent.putExtra("shop-id",shopId);
            startActivity(payIntent);
        }
    }
}
