/*
 * Confirms a new payment password by asking for it a second time and comparing it with the first
 * entry, which PayPasswordSettingNewActivity passes in the launching intent under
 * Key_Pay_Pass_First. The grid's input-finish callback drives the flow: a mismatch shows an error
 * and clears the grid, and a match calls performCheck, which sends the token and password to
 * setPayPwd. The result arrives on the main thread and opens a success dialog, opens a
 * login-expired dialog, or shows the server message. Confirming the success dialog writes the set
 * status to local storage on an IO thread and closes the screen. The window is flagged secure.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.SetPayPasswordData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.L;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayPasswordSettingNew2Activity extends BaseActivity implements View.OnClickListener {

    private GridPasswordView gridPasswordView;

    /**
     * Held so onDestroy can unsubscribe a request that is still running, which stops its callbacks
     * from touching views of a destroyed screen.
     */
    private Subscription setPayPwdSubscribe;
    private TextView errorReasonTv;

    /**
     * Intent extra key for the first entry; the value is read again each time the grid here
     * reports a finished input.
     */
    public static final String Key_Pay_Pass_First = "pay-pass-first";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays
        // while the password is typed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_pay_password_setting_new2);

        initStatusBar();
        iniWidgets();
        initData();
    }

    private void iniWidgets() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("设置支付密码");

        TextView btnBack = (TextView) findViewById(R.id.btn_toolbar_back);
        btnBack.setOnClickListener(this);

        gridPasswordView = (GridPasswordView) findViewById(R.id.pv_payPwd_setting_new);

        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                // TextUtils.equals treats a null extra and a non-null input as unequal, so a
                // missing first entry counts as a mismatch. Example: first entry 135790 and second
                // entry 135791 take the mismatch branch, which shows the error and empties the
                // grid for another try.
                String pwdFirst = getIntent().getStringExtra(Key_Pay_Pass_First);
                if(!TextUtils.equals(pwdFirst,psw)){
                    errorReasonTv.setText("两次输入的密码不一致");
                    gridPasswordView.clearPassword();
                }else{
                    performCheck(psw);
                }

            }
        });

        // Taps the grid in code, just as a user tap would, 250 ms after setup, so the user does
        // not have to tap it first.
        gridPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridPasswordView.performClick();
            }
        }, 250);

        // This is assigned after the listener is registered. That works because the listener reads
        // the field only when an input finishes, not when it is attached.
        errorReasonTv = (TextView) findViewById(R.id.tv_payPwd_setting_newErrorReason);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout mStatusBarView = (LinearLayout) findViewById(R.id.status_bar);
        mStatusBarView.setVisibility(View.VISIBLE);

        // Sets the spacer view's height to the system status bar height, so the content below
        // starts underneath the bar.
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mStatusBarView.getLayoutParams();
        lp.height = statusBarHeight;
        mStatusBarView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_toolbar_back) {
            perform2Back();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action calls perform2Back. The result of super is still returned, so the
        // default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            perform2Back();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void performCheck(final String password) {
        // LinkedHashMap keeps token before password when the map is iterated.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", GalreTecApplication.token);
        params.put("password", password);

        // Subscribes on an IO thread and delivers on the main thread, so onNext and onError can
        // update views and show toasts directly.
        setPayPwdSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).setPayPwd(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SetPayPasswordData>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure only shows a toast; the grid keeps its digits and
                        // the error text stays unchanged.
                        Toast.makeText(PayPasswordSettingNew2Activity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();


                    }

                    @Override
                    public void onNext(SetPayPasswordData setPayPasswordData) {
                        // Status 0000 opens the success dialog with the server message, and 0002
                        // opens the inherited login-expired dialog. Any other status shows the
                        // server message inline and clears the grid so the user can retype.
                        String status = setPayPasswordData.getStatus();
                        if ("0000".equals(status)) {
                            showModifySuccessDialog(setPayPasswordData.getMessage());

                        } else if (TextUtils.equals("0002", status)) {
                            showLoginExpireDialog();
                        } else {
                            errorReasonTv.setText(setPayPasswordData.getMessage());
                            gridPasswordView.clearPassword();
                        }
                    }
                });
    }

    /**
     * The dialog cannot be cancelled, so its single button is the only way out. The click
     * dismisses the dialog, writes the flag "1" locally, and then finishes the activity, so the
     * dialog is already gone when the window closes.
     */
    protected void showModifySuccessDialog(String content) {
        final TipsDialog mTipsDialog = TipsDialog.createTipsDialog(PayPasswordSettingNew2Activity.this, R.layout.dialog_message_btn_one);
        TextView tvContent = (TextView) mTipsDialog.findViewById(R.id.tv_dialog_msg_info);
        tvContent.setText(content);
        Button btnOne = (Button) mTipsDialog.findViewById(R.id.btnConfirm_exit);
        btnOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTipsDialog.dismiss();
                updatePayPwdSet("1");
                perform2Back();
            }
        });
        // 设置点击屏幕Dialog不消失
        mTipsDialog.setCancelable(false);
        mTipsDialog.show();
    }

    private void perform2Back() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes only when a request was started and is still active.
        if (null != setPayPwdSubscribe && !setPayPwdSubscribe.isUnsubscribed()) {
            setPayPwdSubscribe.unsubscribe();
        }
    }

    /**
     * Calls updatePayPwdStatus with "user_info" and the given flag on an IO thread and passes the
     * returned id to the main thread. A positive id only produces a log line. The caller finishes
     * the screen right after this starts, without waiting for the write.
     */
    private void updatePayPwdSet(final String hasSetPayPwd) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                GalreTecApplication application = (GalreTecApplication) getApplication();
                int id = application.getDataManager(PayPasswordSettingNew2Activity.this).updatePayPwdStatus("user_info", hasSetPayPwd);
                subscriber.onNext(id);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Integer id) {
                if (id > 0) {
                    L.e("id222", "更新成功!");
                }
            }
        });
    }

    private void initData() {
    }
}
