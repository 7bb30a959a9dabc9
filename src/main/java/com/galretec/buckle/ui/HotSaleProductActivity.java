/*
 * Shows the hot-sale products screen with its title set and a status bar placeholder sized to the
 * system status bar. The only listener is on the toolbar back button, and it closes the activity.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.utils.StatusUtils;

public class HotSaleProductActivity extends BaseActivity implements View.OnClickListener {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_sale_product);
        initStatusBar();

        iniWidgets();

    }

    private void iniWidgets(){
        TextView toolbarTitleTv = findViewById(R.id.tv_toolbar_title);
        toolbarTitleTv.setText("热销商品");

        //获取工具标题栏的按钮
        TextView backTextV = findViewById(R.id.btn_toolbar_back); //获取返回按钮组件
        backTextV.setOnClickListener(this);        //设置返回按钮

    }
    /**
     * Sets the placeholder LinearLayout to the system status bar height, so the content sits below
     * the status bar.
     */
    private void initStatusBar(){

        StatusUtils.setStatusTextColor(true, this); //修改状态栏字体为黑色
        LinearLayout statusBar = findViewById(R.id.status_bar); //获取状态栏占位LinearLayout
        statusBar.setVisibility(View.VISIBLE);  //显示状态栏占位LinearLayout

        int statusBarHeight = StatusUtils.getStatusBarHeight(this);   //获取状态栏高度
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBar.getLayoutParams(); //获取状态栏占位LinearLayout的布局参数
        lp.height = statusBarHeight;  //修改LinearLayout位置的高度为状态栏高度实现状态栏沉浸
        statusBar.setLayoutParams(lp); //重新设置状态栏LinearLayout的高度


    }
    @Override
    public void onClick(View v) {

        // The back button is the only view that has this listener, so any other id is ignored.
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                finish(); //退出页面
                break;
            default:
                break;
        }
    }
}
