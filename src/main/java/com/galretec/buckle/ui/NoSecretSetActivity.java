package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.suke.widget.SwitchButton;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoSecretSetActivity extends BaseActivity implements View.OnClickListener{

    private SwitchButton switchButton;
    private RadioGroup radioGroup;
    /**
     * Holds the latest request's subscription so that onDestroy can cancel it while it is still
     * running.
     */
    private Subscription myMainInfoSubscribe;
    /**
     * Loading dialog shown when a request subscribes and dismissed when the request completes or
     * fails.
     */
    private QMUITipDialog tipDialog;
    /**
     * Intent extra key. setMoney reads the payment password from it and sends it as the "paypass"
     * parameter.
     */
    public static final String Key_No_Secret_Pwd = "no-secret-pwd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_secret_set);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        // The dialog is built once here and reused by every setMoney call.
        tipDialog = new QMUITipDialog.Builder(NoSecretSetActivity.this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("设置小额免密");
        ((TextView) findViewById(R.id.btn_toolbar_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_no_secret_protocol)).setOnClickListener(this);

        switchButton = findViewById(R.id.sb_no_secret_set);
        radioGroup = findViewById(R.id.rg_no_secret_set);

        // The stored limit is a string. Double.parseDouble throws if it is null or not numeric.
        String no_secret_money = ((GalreTecApplication) getApplication()).getDataManager(this).getUserInfo().getNo_secret_money();

        double no_secret_float = Double.parseDouble(no_secret_money);
        // A zero limit means the feature is off. The switch is unchecked and every amount button
        // is disabled, so none can be picked.
        if (no_secret_float == 0) {
            ((SwitchButton) findViewById(R.id.sb_no_secret_set)).setChecked(false);

            int count = radioGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = radioGroup.getChildAt(i);
                view.setEnabled(false);
            }
        } else {
            ((SwitchButton) findViewById(R.id.sb_no_secret_set)).setChecked(true);
            // A nonzero limit checks the matching button: 50 selects the first child, 100 the
            // second, 200 the third and 500 the fourth. Any other value leaves the switch on with
            // no button checked.
            if (no_secret_float == 50) {
                radioGroup.getChildAt(0).performClick();
            } else if (no_secret_float == 100) {
                radioGroup.getChildAt(1).performClick();
            } else if (no_secret_float == 200) {
                radioGroup.getChildAt(2).performClick();
            } else if (no_secret_float == 500) {
                radioGroup.getChildAt(3).performClick();
            }
        }
        //开关
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    setGroupRadioButton(true);
                } else {
                    setGroupRadioButton(false);
                    // Turning the switch off disables the amounts first. The dialog's cancel
                    // button sets the switch back on, which fires this listener again with true
                    // and re-enables them.
                    showCloseDialog();
                }
            }
        });
        //单选
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every new selection is sent at once. setMoney(false) maps the checked button id
                // to its amount.
                setMoney(false);
            }
        });
    }

    /**
     * 设置RadioButton
     */
    private void setGroupRadioButton(boolean status) {
        // Toggles every child of the group by index.
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = radioGroup.getChildAt(i);
            view.setEnabled(status);
        }
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        //获取状态栏高度
        LinearLayout status_bar = findViewById(R.id.status_bar);
        status_bar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) status_bar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        status_bar.setLayoutParams(layoutParams);
    }

    private void showCloseDialog() {
        TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView info = (TextView) tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        info.setText("确定关闭小额免密支付吗?");

        Button btn_confirm = (Button) tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button btn_cancel = (Button) tipsDialog.findViewById(R.id.btnCancel_exit);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                // Confirm sends a limit of "0", the value iniWidgets later reads as switched off.
                setMoney(true);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                switchButton.setChecked(true);
            }
        });

        // Because the dialog cannot be cancelled, the switch ends up off only through confirm,
        // which sends "0", or back on through cancel.
        tipsDialog.setCancelable(false);
        tipsDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                // The toolbar back button opens PayPasswordSettingActivity instead of finishing
                // this activity.
                startActivity(new Intent(this, PayPasswordSettingActivity.class));
                break;
            case R.id.tv_no_secret_protocol:
                startActivity(new Intent(this, EscapePayPwdProtocolActivity.class));
                break;
        }
    }

    /**
     * 设置金额
     */
    private void setMoney(final boolean closed) {
        // getStringExtra returns null when the launching intent lacks this extra.
        String paypass = getIntent().getStringExtra(Key_No_Secret_Pwd);
        String money = "0";
        // The money stays "0" when closing, or when the checked id matches none of the four
        // buttons. For example, getCheckedRadioButtonId returns -1 when nothing is checked.
        if (!closed) {
            int checkedId = radioGroup.getCheckedRadioButtonId();
            if (checkedId == R.id.rg_no_secret_set1) {
                money = "50";
            } else if (checkedId == R.id.rg_no_secret_set2) {
                money = "100";
            } else if (checkedId == R.id.rg_no_secret_set3) {
                money = "200";
            } else if (checkedId == R.id.rg_no_secret_set4) {
                money = "500";
            }
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("paypass",paypass);
        params.put("money",money);
        // The anonymous subscriber needs an effectively final copy to pass the sent amount to
        // updateNoSecretMoney.
        final String finalMoney = money;

        // The request runs on an IO thread and its callbacks run on the main thread, because they
        // show toasts and dialogs and start activities.
        myMainInfoSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .noSecretMoney(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SetPayPasswordData>() {
                    @Override
                    public void onCompleted() { tipDialog.dismiss(); }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(NoSecretSetActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SetPayPasswordData setPayPasswordData) {
                        // Status "0000" shows the server message, opens PayPasswordSettingActivity
                        // and stores the sent amount locally. Status "0002" calls
                        // showLoginExpireDialog. Any other status only shows the message.
                        if ("0000".equals(setPayPasswordData.getStatus())) {
                            Toast.makeText(NoSecretSetActivity.this, setPayPasswordData.getMessage(), Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(NoSecretSetActivity.this, PayPasswordSettingActivity.class));

                            updateNoSecretMoney(finalMoney);
                        } else if (TextUtils.equals("0002", setPayPasswordData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(NoSecretSetActivity.this, setPayPasswordData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs when subscribe is called, which here is on the main thread,
                        // so the loading dialog appears before the request goes out.
                        tipDialog.show();
                    }
                });
    }

    private void updateNoSecretMoney(final String money) {
        // The DataManager update is wrapped in an Observable so that the local write runs on an IO
        // thread. Its integer result is then delivered on the main thread.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int update = ((GalreTecApplication) (getApplication())).getDataManager(NoSecretSetActivity.this).updateNoSecretPass("user_info", money);
                subscriber.onNext(update);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Only a positive result from updateNoSecretPass is logged.
                        if (integer > 0) {
                            L.e("id222", "更新成功!");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending request keeps its callbacks from touching dialogs or starting
        // activities after this activity is destroyed.
        if (myMainInfoSubscribe != null && !myMainInfoSubscribe.isUnsubscribed()) {
            myMainInfoSubscribe.unsubscribe();
        }
        super.onDestroy();
    }

    //判断是否按下的“后退键”
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back-key press first opens PayPasswordSettingActivity, then returns the superclass
        // result so the usual back handling still runs.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            startActivity(new Intent(this, PayPasswordSettingActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }
}
