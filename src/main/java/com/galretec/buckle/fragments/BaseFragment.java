/*
 * Base for the app's fragments: it keeps the host activity and offers two one-button message
 * dialogs built from the same layout. onAttach stores the context as mActivity. showMsgDialog
 * closes only on its button. The button of showLoginExpireDialog also clears the saved token,
 * finishes the activities tracked by AppManager and starts LoginActivity.
 */
package com.galretec.buckle.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.ui.LoginActivity;
import com.galretec.buckle.utils.AppManager;
import com.galretec.buckle.widgets.TipsDialog;

public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity; any other context throws
        // ClassCastException during attach.
        mActivity = (AppCompatActivity) context;
    }

    /**
     * 登录过期提示
     */
    protected void showLoginExpireDialog() {


        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(getActivity(), R.layout.dialog_message_btn_one);
        TextView tv_info = tipsDialog.findViewById(R.id.tv_dialog_msg_info);
        tv_info.setText("账号已失效,请重新登录");
        Button btn_confirm_exit = tipsDialog.findViewById(R.id.btnConfirm_exit);
        btn_confirm_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                // The token is emptied before the activity stack is finished and the login screen
                // is launched, so the new LoginActivity starts with no token set.
                GalreTecApplication.setToken(getActivity(),"");
                AppManager.getAppManager().finishAllActivity();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        // With cancel off, the back key and outside taps do not close the dialog, so its button
        // with the logout steps is the only way out.
        tipsDialog.setCancelable(false);
        tipsDialog.show();

    }

    /**
     * 显示一个只有一个按钮、一行消息的消息提示框,点击按钮后关闭
     *
     * @param msg 消息内容
     */
    protected void showMsgDialog(String msg) {

        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(getActivity(), R.layout.dialog_message_btn_one);
        TextView tv_info = tipsDialog.findViewById(R.id.tv_dialog_msg_info);
        tv_info.setText(msg);
        Button btn_confirm_exit = tipsDialog.findViewById(R.id.btnConfirm_exit);
        btn_confirm_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();

            }
        });
        // Same layout and ids as the expiry dialog, but here the button only dismisses; cancel is
        // off, so the message stays until it is tapped.
        tipsDialog.setCancelable(false);
        tipsDialog.show();

    }
}
