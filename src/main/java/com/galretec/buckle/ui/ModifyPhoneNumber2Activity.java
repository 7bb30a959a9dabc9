/*
 * Lets the user enter a new phone number, asks the server to send an SMS code to it, then submits
 * the number and code for verification. Taps on the get-code link go through performValidateCode
 * to getValidateCode, and taps on submit go to performCheck. Both send a token-carrying parameter
 * map through Retrofit and RxJava, doing the work on the io scheduler and delivering results on
 * the main thread. After a successful verification, the dialog's confirm button saves the number
 * locally, opens PersonalInfoActivity and posts a refresh event on EventBus. The subscriptions,
 * countdown and loading dialog are kept in fields so that onDestroy can release them.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.ModifyPersonData;
import com.galretec.buckle.beans.PersonInfoRefreshEvent;
import com.galretec.buckle.beans.SmsValidateCodeData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.CountDownTimerUtils;
import com.galretec.buckle.utils.L;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.ClearEditText;
import com.galretec.buckle.widgets.TipsDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyPhoneNumber2Activity extends BaseActivity implements View.OnClickListener {

    private ClearEditText phoneEdt;
    private ClearEditText checkCodeEdt;
    private TextView validateCodeTv;
    private Button nextStepBtn;

    /**
     * Set to true on every tap of the get-code link, before the number is checked or any request
     * is sent; performCheck refuses to submit while it is false.
     */
    private boolean isValidateCode;

    /**
     * Stays null until the server accepts a send request, which is why onDestroy null-checks it
     * before cancelling.
     */
    private CountDownTimerUtils mCountDownTimerUtils;

    /**
     * Both request subscriptions are held so that onDestroy can unsubscribe any request still
     * pending.
     */
    private Subscription smsSubscribe;
    private Subscription checkSubscribe;

    /**
     * A single loading dialog is built in iniWidgets and reused for every verification request. It
     * is shown in the request's onStart and dismissed in onCompleted, onError or onDestroy.
     */
    private QMUITipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_number2);

        initStatusBar();

        iniWidgets();
    }

    private void iniWidgets() {

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar_title.setText("验证手机号码");

        TextView toolbar_back = (TextView) findViewById(R.id.btn_toolbar_back);
        toolbar_back.setOnClickListener(this);

        phoneEdt = (ClearEditText) findViewById(R.id.edt_modifyPhone_phone2);
        checkCodeEdt = (ClearEditText) findViewById(R.id.edt_modifyPhone_checkCode2);
        validateCodeTv = (TextView) findViewById(R.id.tv_modifyPhone_getValidateCode2);
        nextStepBtn = (Button) findViewById(R.id.btn_modifyPhone_modify2);

        validateCodeTv.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
    }

    /**
     * Makes the status_bar view visible and sets its height to the value from
     * StatusUtils.getStatusBarHeight. The cast of its layout params requires that view's parent to
     * be a LinearLayout.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusHeight;
        statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = statusHeight;
        statusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                TDevice.hideSoftInputWindow(this);
                // Back starts a new PersonalInfoActivity instead of finishing this one.
                Intent intent = new Intent(this, PersonalInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_modifyPhone_getValidateCode2:
                // The flag is set before the number is validated, so a tap with an empty or
                // malformed number still satisfies the code-requested check in performCheck.
                isValidateCode = true;
                String phoneNum = phoneEdt.getText().toString().trim();
                performValidateCode(phoneNum);
                break;

            case R.id.btn_modifyPhone_modify2:
                TDevice.hideSoftInputWindow(this);
                performCheck();
                break;

            default:
                break;
        }
    }

    /**
     * Shows a dialog for an empty number, then for one rejected by TDevice.isMobileNo; only a
     * number that passes both checks reaches the network.
     */
    public void performValidateCode(String phone) {

        if (TextUtils.isEmpty(phone)) {
            showMsgDialog("请先输入手机号码");
        } else if (!TDevice.isMobileNo(phone)) {
            showMsgDialog("请输入正确的手机号码");
        } else {
            getValidateCode(phone);
        }
    }

    private void startCountDownTimer() {
        mCountDownTimerUtils = new CountDownTimerUtils(validateCodeTv, 60000, 1000);
        mCountDownTimerUtils.start();
    }

    private void getValidateCode(final String phone) {

        Map<String, String> params = new LinkedHashMap<>();
        // LinkedHashMap keeps the insertion order, so parameters go out as token then phone.
        params.put("token", GalreTecApplication.token);
        params.put("phone", phone);

        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        smsSubscribe = service.modifyPhoneNewSMS(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SmsValidateCodeData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure only shows a toast; the countdown starts only on a
                        // "0000" reply.
                        Toast.makeText(ModifyPhoneNumber2Activity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SmsValidateCodeData smsValidateCodeData) {

                        // Putting the literal first avoids a NullPointerException when the status
                        // is null. Status "0000" toasts the server message and starts the
                        // countdown; any other status shows the message in a dialog.
                        if ("0000".equals(smsValidateCodeData.getStatus())) {
                            Toast.makeText(ModifyPhoneNumber2Activity.this, smsValidateCodeData.getMessage(), Toast.LENGTH_SHORT).show();
                            startCountDownTimer();

                        } else {
                            showMsgDialog(smsValidateCodeData.getMessage());
                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                    }
                });
    }

    /**
     * Checks run in this order: number empty, number format, code empty, code requested, then code
     * length. The first check that fails shows its dialog and returns, so only one message
     * appears.
     */
    private void performCheck() {

        String phoneNum = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            showMsgDialog("请输入手机号码");
            return;
        } else if (!TDevice.isMobileNo(phoneNum)) {
            showMsgDialog("请输入正确的手机号码");
            return;
        }

        String checkCode = checkCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(checkCode)) {
            showMsgDialog("请输入手机号验证码");
            return;
        }

        if (!isValidateCode) {
            showMsgDialog("请先获取验证码");
            return;
        }

        // Only a minimum length is enforced: "12345" stops here, while "123456" and "1234567" both
        // go on to the server.
        if (checkCode.length() < 6) {
            showMsgDialog("验证码为6位数字");
            return;
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // The number is read again from the field at submit time, so a number edited after the
        // code was requested is the one that is sent.
        params.put("phone", phoneNum);
        params.put("smsCode", checkCode);

        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);

        checkSubscribe = service.modifyPhoneNewSMSVerify(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyPersonData>() {
                    // In RxJava 1 a stream ends with either onCompleted or onError, so both of
                    // these re-enable the button and hide the loading dialog.
                    @Override
                    public void onCompleted() {
                        nextStepBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ModifyPhoneNumber2Activity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        nextStepBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(ModifyPersonData modifyPersonData) {
                        if ("0000".equals(modifyPersonData.getStatus())) {
                            showMsgDialog2(modifyPersonData.getMessage(), phoneNum);
                        } else if (TextUtils.equals("0002", modifyPersonData.getStatus())) {
                            // Status "0002" opens the login-expired dialog instead of showing the
                            // server message.
                            showLoginExpireDialog();
                        } else {
                            showMsgDialog(modifyPersonData.getMessage());
                        }
                    }

                    // onStart runs synchronously inside subscribe on the calling (main) thread,
                    // before the request is made. It disables the button so a second tap cannot
                    // submit again while a request is in flight.
                    @Override
                    public void onStart() {
                        super.onStart();
                        nextStepBtn.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }

    /**
     * The confirm button does four things in order: it dismisses the dialog, starts the
     * asynchronous local update, opens PersonalInfoActivity and posts a PersonInfoRefreshEvent.
     * Because the dialog is cancelable, dismissing it with back skips all four steps.
     */
    private void showMsgDialog2(String message, final String phone) {

        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(ModifyPhoneNumber2Activity.this, R.layout.dialog_message_btn_one);

        TextView tv_msg = (TextView) tipsDialog.findViewById(R.id.tv_dialog_msg_info);
        tv_msg.setText(message);

        Button btn_ok = (Button) tipsDialog.findViewById(R.id.btnConfirm_exit);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                updatePhone(phone);
                startActivity(new Intent(ModifyPhoneNumber2Activity.this, PersonalInfoActivity.class));
                PersonInfoRefreshEvent event = new PersonInfoRefreshEvent();
                event.setUserFieldType(1);
                EventBus.getDefault().post(event);
            }
        });

        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * Cancels the countdown and any pending requests, and dismisses the loading dialog if it is
     * still showing, so that no callback touches views after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }

        if (smsSubscribe != null && !smsSubscribe.isUnsubscribed()) {
            smsSubscribe.unsubscribe();
        }

        if (checkSubscribe != null && !checkSubscribe.isUnsubscribed()) {
            checkSubscribe.unsubscribe();
        }

        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * Wraps the blocking data-manager update in an Observable so that it runs on the io scheduler.
     * The emitted Integer is the value returned by updatePhone; a positive value is only logged,
     * and errors reach an empty onError.
     */
    private void updatePhone(final String phone) {
        Observable<Integer> integerObservable = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                GalreTecApplication app = (GalreTecApplication) getApplication();
                // Runs once at subscription time on an io thread. A single onNext followed by
                // onCompleted means the observer receives exactly one value.
                subscriber.onNext(app.getDataManager(ModifyPhoneNumber2Activity.this).updatePhone("user_info", phone));
                subscriber.onCompleted();
            }
        });

        integerObservable.subscribeOn(Schedulers.io())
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
                        if (integer > 0) {
                            L.e("id222", "更新成功!");
                        }
                    }
                });
    }
}
