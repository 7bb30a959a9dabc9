/*
 * Base class for these activities. It adds each activity to the AppManager list on creation and
 * removes it on destroy, so the full set can be finished at once. It also offers two one-button
 * dialogs: a plain message and a login-expired notice that clears the session and restarts at
 * login.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.utils.AppManager;
import com.galretec.buckle.widgets.TipsDialog;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Simple name of the runtime subclass, such as AddGoodsAddressActivity, not BaseActivity.
     */
    protected final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    /**
     * Cannot be cancelled, so the user must press confirm. That clears the saved token, deletes
     * the JPush alias, finishes every tracked activity and then opens the login screen.
     */
    protected void showLoginExpireDialog(){
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_one);
        ((TextView)tipsDialog.findViewById(R.id.tv_dialog_msg_info)).setText("账号已失效,请重新登录");
        Button confirmBtn = tipsDialog.findViewById(R.id.btnConfirm_exit);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                GalreTecApplication.setToken(BaseActivity.this,"");
                JPushInterface.deleteAlias(BaseActivity.this,1);
                AppManager.getAppManager().finishAllActivity();
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        tipsDialog.setCancelable(false);
        tipsDialog.show();
    }

    /**
     * Cannot be cancelled, so the message stays until its single button is pressed.
     */
    protected void showMsgDialog(String msg){
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_one);
        ((TextView)tipsDialog.findViewById(R.id.tv_dialog_msg_info)).setText(msg);
        Button confirmBtn = tipsDialog.findViewById(R.id.btnConfirm_exit);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(false);
        tipsDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from the AppManager list that showLoginExpireDialog uses to finish
        // all activities.
        AppManager.getAppManager().removeActivity(this);
    }
}
