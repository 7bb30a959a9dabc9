/*
 * Lets a merchant pick one coupon for a scan-to-pay order and hands it back to the calling screen.
 * The caller passes the candidate coupons as a parcelable list, which onCreate loads into the
 * adapter, and the adapter keeps track of the selection. Each row click goes through
 * itemClickListener, which has the adapter update its selection and then refreshes the summary bar
 * and selectedItem. The finish button returns selectedItem as the activity result.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.adapters.ScanPayCouponSelAdapter;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.interfaces.OnMyCouponItemClickListener;
import com.galretec.buckle.utils.StatusUtils;

import java.util.ArrayList;

/**
 * <pre>
 *     desc   : 商家端 - 扫码支付 - 选择优惠券页面
 * </pre>
 */
public class SellerCentreScanPayCouponSelActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Intent extra key under which the starting screen must put an ArrayList of MyCouponItem
     * parcelables.
     */
    public static final String Key_ScanPay_Coupon_List = "scan-pay-coupon-list";

    private LinearLayout showLnr;
    private TextView selectCountTv, selectMoneyTv;

    private ScanPayCouponSelAdapter selAdapter;
    /**
     * Copy of the adapter's current selection, refreshed only in updateDisplay; onClick reads it
     * to build the result.
     */
    private MyCouponItem selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_scan_pay_coupon_select);
        initStatusBar();

        iniWidgets();
    }

    private void iniWidgets() {
        TextView title = findViewById(R.id.tv_toolbar_title);
        title.setText("选择优惠券");
        TextView back = findViewById(R.id.btn_toolbar_back);
        back.setOnClickListener(this);

        showLnr = findViewById(R.id.lnr_scanPay_couponSelShow);
        selectCountTv = findViewById(R.id.tv_scanPay_couponSelCount);
        selectMoneyTv = findViewById(R.id.tv_scanPay_couponSelMoney);
        TextView finishBtn = findViewById(R.id.btn_scanPay_couponSelFinish);
        finishBtn.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_scanPay_couponSel);
        selAdapter = new ScanPayCouponSelAdapter(itemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(selAdapter);
        Intent intent = getIntent();
        ArrayList<MyCouponItem> itemList = intent.getParcelableArrayListExtra(Key_ScanPay_Coupon_List);
        selAdapter.addMoreData(itemList);
        //检测是否有初始选择优惠券
        MyCouponItem selectedItem = selAdapter.getSelectedItem();
        // When the adapter already reports a selected coupon in the passed list, the summary bar
        // and selectedItem are filled at once; otherwise nothing changes here.
        if (selectedItem != null) {
            updateDisplay(selectedItem);
        }
    }


    /**
     * .init - statusBar
     */
    private void initStatusBar() {

        boolean isLight = true;
        StatusUtils.setStatusTextColor(isLight, this);

        // Sizes the status_bar placeholder to the system status bar height; the cast requires its
        // parent to be a LinearLayout.
        LinearLayout layout = findViewById(R.id.status_bar);
        layout.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.height = statusBarHeight;
        layout.setLayoutParams(layoutParams);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Finishing always reports RESULT_OK, and the coupon travels under "selCouponItem" only
        // when one is selected, so callers must read a missing extra as no coupon.
        if (id == R.id.btn_scanPay_couponSelFinish) {
            if (selectedItem != null) {
                Intent intent = new Intent();
                intent.putExtra("selCouponItem", selectedItem);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_OK);
            }
            finish();

        } else if (id == R.id.btn_toolbar_back) {
            // Closes without setResult, so the caller receives the default RESULT_CANCELED.
            finish();
        }
    }


    private OnMyCouponItemClickListener itemClickListener = new OnMyCouponItemClickListener() {
        @Override
        public void onItemClick(MyCouponItem item) {
            // The adapter applies the click first, so updateDisplay reads the new selection rather
            // than the old one.
            selAdapter.updateCouponItemStatus(item);
            updateDisplay(item);
        }

        @Override
        public void onInstanceBtnItemClick(MyCouponItem item) {
        }
    };


    private void updateDisplay(MyCouponItem item) {
        selectedItem = selAdapter.getSelectedItem();
        if (selectedItem == null) {
            showLnr.setVisibility(View.GONE);
        } else {
            showLnr.setVisibility(View.VISIBLE);
            // The count is fixed at one because only a single selected item is tracked; the amount
            // comes from the clicked item, so a money value of 5 shows "￥5".
            String can = String.format("已选%1$s张,可抵扣", 1);
            selectCountTv.setText(can);
            String money = String.format("%1$s%2$s", "￥", item.getMoney());
            selectMoneyTv.setText(money);
        }
    }
}
