/*
 * Shows the merchant settings menu, where three rows open the shop-information editing, merchant
 * image list and network-entry verification screens, and the toolbar back button closes the page.
 * onCreate sets the layout before initStatusBar and iniWidgets look up their views.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.utils.StatusUtils;

import rx.Subscription;

/**
 * <pre>
 *     desc   : 商家中心 - 设置页面
 * </pre>
 */
public class SellerCentreSettingActivity extends BaseActivity implements View.OnClickListener {

    private Subscription subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_setting);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {

        TextView title = findViewById(R.id.tv_toolbar_title);
        title.setText("设置");
        TextView back = findViewById(R.id.btn_toolbar_back);
        back.setOnClickListener(this);

        //修改商铺信息
        TextView modifyTv = findViewById(R.id.tv_sellerCentreSet_modify);
        //商家图片管理
        TextView imageTv = findViewById(R.id.tv_sellerCentreSet_image);
        //入网验证
        TextView enterNetworkTv = findViewById(R.id.tv_sellerCentreSet_enterNetwork);
        // The three rows and the back button share this activity as click listener, and onClick
        // dispatches on the view id.
        modifyTv.setOnClickListener(this);
        imageTv.setOnClickListener(this);
        enterNetworkTv.setOnClickListener(this);
    }


    /**
     * .init - statusBar
     */
    private void initStatusBar() {

        boolean isLight = true;
        StatusUtils.setStatusTextColor(isLight, this);

        // Stretches the status_bar placeholder to the system status bar height so content starts
        // below it; the cast requires the placeholder's parent to be a LinearLayout.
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
        if (id == R.id.tv_sellerCentreSet_modify) {
            // Each row opens its screen on top of this one without finishing, so pressing back
            // there returns to the settings menu.
            startActivity(new Intent(this, SellerShopDecorationActivity.class));
        } else if (id == R.id.tv_sellerCentreSet_image) {
            startActivity(new Intent(this, SellerCentreImageListActivity.class));
        } else if (id == R.id.tv_sellerCentreSet_enterNetwork) {
            startActivity(new Intent(this, SellerStationed2Activity.class));
        } else if (id == R.id.btn_toolbar_back) {
            finish();
        }
    }


}
