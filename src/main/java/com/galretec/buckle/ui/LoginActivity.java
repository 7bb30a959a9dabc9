/*
 * Drives the sign-in screen: a phone number with either an SMS code or a password, or a QQ or
 * WeChat identity, is sent to the same RxJava login endpoint as a "type"/"phone"/"code" map. Each
 * login path that gets status "0000" stores the returned token in GalreTecApplication and then
 * calls getPersonalInfo, which reads that token back. On a "0000" profile reply it saves the
 * profile locally, asks AppManager to finish activities and opens MainActivity. QQ results come
 * back through iUiListener, fed by both Tencent.login and onActivityResult, while WeChat continues
 * in onEventMainThread once a WechatLoginEvent is posted. The shared loading dialog, login button
 * state and stored subscriptions tie the flows together, and onDestroy releases them.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.LoginData;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.PersonalInfoData;
import com.galretec.buckle.beans.SmsValidateCodeData;
import com.galretec.buckle.beans.WechatLoginEvent;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.AppManager;
import com.galretec.buckle.utils.CountDownTimerUtils;
import com.galretec.buckle.utils.L;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.SoftHideKeyBoardUtil;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.ClearEditText;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as its own listener for both the mode radio group and every clickable view, so
 * onCheckedChanged and onClick dispatch on view ids.
 */
public class LoginActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String SMS_LOGIN = "";
    private static final String PASS_LOGIN = "";
    private static final String ThirdParty_LOGIN = "";

    private RadioGroup radioGroup;
    private LinearLayout validateCodeLayout, passwordLayout;
    private ClearEditText phoneEdt, validateCodeEdt, passwordEdt;
    private TextView getValidateCodeTv;
    private Button loginBtn;
    /**
     * Becomes true on the first tap of the get-code view and is never reset. The SMS branch of
     * performNormalLogin refuses to send until it is set.
     */
    private boolean isValidateCode;
    /**
     * A new timer is created on each successful SMS send. It stays null until then, which
     * onDestroy checks before cancelling.
     */
    private CountDownTimerUtils mCountDownTimerUtils;

    /**
     * One loading dialog is shared by the password/SMS, QQ and WeChat logins and by the profile
     * fetch.
     */
    private QMUITipDialog tipDialog;

    /**
     * Kept so onDestroy can unsubscribe. loginSubscribe is reassigned by each of the three login
     * paths, so it holds the most recent one.
     */
    private Subscription loginSubscribe, smsSubscribe, personalInfoSubscribe;

    /**
     * Created only when the QQ view is tapped, so it is null until then.
     */
    private Tencent mTencent;

    /**
     * The WeChat handle built in onCreate. sendReq returns nothing to this class, and the login
     * resumes in onEventMainThread.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusUtils.setStatusTextColor(true, LoginActivity.this);
        SoftHideKeyBoardUtil.assistActivity(this);

        // Registration must happen before a WechatLoginEvent is posted, or the event is not
        // delivered here. It is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // Runs after setContentView because every findViewById inside it needs the inflated
        // layout.
        initWidgets();
    }

    private void initWidgets() {
        // Built once here and reused, so show and dismiss calls from different requests act on the
        // same dialog.
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("正在加载").create();
        radioGroup = (RadioGroup) findViewById(R.id.rGroup_login_alter);
        validateCodeLayout = (LinearLayout) findViewById(R.id.lnr_validateCode_layout);
        passwordLayout = (LinearLayout) findViewById(R.id.lnr_password_layout);
        phoneEdt = (ClearEditText) findViewById(R.id.edt_login_phone);
        validateCodeEdt = (ClearEditText) findViewById(R.id.edt_login_validateCode);
        passwordEdt = (ClearEditText) findViewById(R.id.edt_login_password);
        getValidateCodeTv = (TextView) findViewById(R.id.tv_login_getValidateCode);
        TextView forgetPasswordTv = (TextView) findViewById(R.id.tv_login_forgetPassword);
        TextView registerGoTv = (TextView) findViewById(R.id.tv_login_registerGo);
        loginBtn = (Button) findViewById(R.id.btn_perform_login);
        TextView qqTv = (TextView) findViewById(R.id.tv_login_qq);
        TextView weChatTv = (TextView) findViewById(R.id.tv_login_weChat);

        radioGroup.setOnCheckedChangeListener(this);
        getValidateCodeTv.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetPasswordTv.setOnClickListener(this);
        registerGoTv.setOnClickListener(this);
        qqTv.setOnClickListener(this);
        weChatTv.setOnClickListener(this);

        // Clicking the first radio child checks it, which fires onCheckedChanged so only the
        // matching input layout is visible before any input.
        radioGroup.getChildAt(0).performClick();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves both layouts' visibility unchanged.
        switch (checkedId) {
            case R.id.rb_login_validateCode:
                validateCodeLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.GONE);
                break;
            case R.id.rb_login_password:
                validateCodeLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_getValidateCode:
                // The flag is set before the phone number is checked, so it is true after any tap,
                // even if the number fails validation or the request fails.
                isValidateCode = true;
                performValidateCode(phoneEdt.getText().toString().trim());
                break;
            case R.id.btn_perform_login:
                // Hides the keyboard first so the validation dialogs shown by performNormalLogin
                // are not covered.
                TDevice.hideSoftInputWindow(LoginActivity.this);
                performNormalLogin();
                break;
            case R.id.tv_login_forgetPassword:
                startActivity(new Intent(LoginActivity.this, ForgetPassWordActivity.class));
                break;
            case R.id.tv_login_registerGo:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.tv_login_qq:
                // A fresh instance is made on every tap. When its session is already valid, the
                // SDK login UI is skipped and the stored openId goes straight to performQQLogin.
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "com.tencent.qq.fileprovider");
                if (!mTencent.isSessionValid()) {
                    // The result does not return here. It arrives in iUiListener, either directly
                    // or through onActivityResult.
                    mTencent.login(this, "all", iUiListener);
                } else {
                    performQQLogin(mTencent.getOpenId());
                }
                break;
            case R.id.tv_login_weChat:
                // Only builds the authorization request and hands it to WeChat through sendReq.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
                break;
        }
    }

    /**
     * Receives QQ login results. A null response or an empty JSON object ends the attempt
     * silently, and errors and cancels are only logged.
     */
    private IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Log.e("onComplete", "onComplete");
            if (null == response) {
                return;
            }
            // Assumes the SDK delivers a JSONObject. Any other type would throw a
            // ClassCastException here.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            initOpenidAndToken(jsonResponse);
        }

        @Override
        public void onError(UiError uiError) {
            Log.e("onError", uiError.toString());
        }

        @Override
        public void onCancel() {
            Log.e("onCancel", "onCancel");
        }
    };

    /**
     * 执行QQ登录  获取access_token,openid,expire_in
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        // getString throws when a key is missing, and the empty catch then drops the attempt with
        // no login call. All three values must be non-empty, yet only openId is sent to the
        // server.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                performQQLogin(openId);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login / QQ API request codes
        if (requestCode == 11101 || requestCode == 10102) {
            // Forwarding is what lets iUiListener receive the QQ result. super still runs for
            // every request code.
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the login map from the phone field and the selected mode: an SMS code becomes type
     * "sms" and a password becomes type "pass". Each failed check shows a dialog and returns
     * before any request.
     */
    private void performNormalLogin() {
        String phoneNum = phoneEdt.getText().toString().trim();
        // The phone is checked first: an empty field and a number that TDevice.isMobileNo rejects
        // each get their own message.
        if (TextUtils.isEmpty(phoneNum)) {
            showMsgDialog("请输入手机号码");
            return;
        } else {
            if (!TDevice.isMobileNo(phoneNum)) {
                showMsgDialog("请输入正确的手机号码");
                return;
            }
        }
        String code = "";
        // If no radio button is checked, neither branch below runs and the request goes out with
        // type "sms" and an empty code.
        String type = "sms";
        int radioButtonId = radioGroup.getCheckedRadioButtonId();
        if (radioButtonId == R.id.rb_login_validateCode) {
            code = validateCodeEdt.getText().toString().trim();
            type = "sms";
            if (TextUtils.isEmpty(code)) {
                showMsgDialog("请输入验证码");
                return;
            }
            // Checks run in order: empty, then the get-code flag, then length. For example,
            // "12345" passes the first two and fails at 5 < 6. Only a lower bound is enforced, so
            // "1234567" is accepted.
            if (!isValidateCode) {
                showMsgDialog("请先获取验证码");
                return;
            }
            if (code.length() < 6) {
                showMsgDialog("验证码为6位数字");
                return;
            }
        } else if (radioButtonId == R.id.rb_login_password) {
            code = passwordEdt.getText().toString().trim();
            type = "pass";
            if (TextUtils.isEmpty(code)) {
                showMsgDialog("请输入密码");
                return;
            }
        }

        // LinkedHashMap keeps the entries in insertion order: type, phone, code.
        Map<String, String> maps = new LinkedHashMap<>();
        maps.put("type", type);
        maps.put("phone", phoneNum);
        maps.put("code", code);

        // The request runs on the io scheduler, and results are observed on the main thread so the
        // callbacks can touch views.
        loginSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).login(maps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loginBtn.setEnabled(false);
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        loginBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(LoginActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        loginBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(LoginData loginData) {
                        String status = loginData.getStatus();
                        // The token is written both through setToken and to the static field.
                        // getPersonalInfo reads the static field, so the assignment must come
                        // before that call.
                        if ("0000".equals(status)) {
                            String token = loginData.getInfo().getToken();
                            GalreTecApplication.setToken(LoginActivity.this, token);
                            GalreTecApplication.token = token;
                            getPersonalInfo();
                        } else {
                            // Any other status only shows the server message. onCompleted then
                            // re-enables the button.
                            Toast.makeText(LoginActivity.this, loginData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    /**
     * Validates the number with the same rules as performNormalLogin, then requests the code. An
     * invalid number never reaches the network.
     */
    public void performValidateCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            showMsgDialog("请先输入手机号码");
            return;
        } else {
            if (!TDevice.isMobileNo(phone)) {
                showMsgDialog("请输入正确的手机号码");
                return;
            }
        }
        getValidateCode(phone);
    }

    private void startCountDownTime() {
        // 60000 ms total at 1000 ms steps gives 60 ticks, driving getValidateCodeTv.
        mCountDownTimerUtils = new CountDownTimerUtils(getValidateCodeTv, 60000, 1000);
        mCountDownTimerUtils.start();
    }

    /**
     * Sends the static token, so it is only meaningful after a login has set
     * GalreTecApplication.token.
     */
    private void getPersonalInfo() {
        Map<String, String> maps = new LinkedHashMap<>();
        maps.put("token", GalreTecApplication.token);

        Subscriber<PersonalInfoData> subscriber = new Subscriber<PersonalInfoData>() {
            @Override
            public void onStart() {
                super.onStart();
                loginBtn.setEnabled(false);
                tipDialog.show();
            }

            @Override
            public void onCompleted() {
                loginBtn.setEnabled(true);
                tipDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                loginBtn.setEnabled(true);
                tipDialog.dismiss();
            }

            @Override
            public void onNext(PersonalInfoData personalInfoData) {
                String status = personalInfoData.getStatus();
                // updateLocalInfo runs asynchronously on the io scheduler, so the switch to
                // MainActivity does not wait for the local save to finish.
                if ("0000".equals(status)) {
                    PersonalInfo personalInfo = personalInfoData.getInfo();
                    updateLocalInfo(personalInfo);
                    AppManager.getAppManager().finishAllActivity();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                } else {
                    Toast.makeText(LoginActivity.this, personalInfoData.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        personalInfoSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).personalInfo(maps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void updateLocalInfo(final PersonalInfo user) {
        // Emits exactly one value, the result of updateLocalUser, then completes. subscribeOn
        // below keeps the database work off the main thread.
        Observable<Integer> obs = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int rowId = ((GalreTecApplication) getApplication()).getDataManager(LoginActivity.this).
                        updateLocalUser("user_info", user);
                subscriber.onNext(rowId);
                subscriber.onCompleted();
            }
        });

        Subscriber<Integer> insertSubscriber = new Subscriber<Integer>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Integer integer) {
                // A positive result is only logged. Zero or less, and any error in onError, pass
                // without notice.
                if (integer > 0) {
                    L.e("id222", "更新成功!");
                }
            }

        };

        obs.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(insertSubscriber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops WechatLoginEvent delivery to a destroyed activity.
        EventBus.getDefault().unregister(this);

        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }
        // Unsubscribing keeps late network callbacks from touching the views and dialog of the
        // destroyed activity.
        if (smsSubscribe != null && !smsSubscribe.isUnsubscribed()) {
            smsSubscribe.unsubscribe();
        }
        if (loginSubscribe != null && !loginSubscribe.isUnsubscribed()) {
            loginSubscribe.unsubscribe();
        }
        if (personalInfoSubscribe != null && !personalInfoSubscribe.isUnsubscribed()) {
            personalInfoSubscribe.unsubscribe();
        }
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }

    /**
     * Unlike the login calls, this request does not disable the button or show the dialog. A
     * network error only shows a toast.
     */
    private void getValidateCode(String phone) {
        Map<String, String> maps = new LinkedHashMap<>();
        maps.put("phone", phone);
        smsSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).loginSMS(maps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SmsValidateCodeData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(LoginActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SmsValidateCodeData smsValidateCodeData) {
                        String status = smsValidateCodeData.getStatus();
                        if ("0000".equals(status)) {
                            Toast.makeText(LoginActivity.this, smsValidateCodeData.getMessage(), Toast.LENGTH_SHORT).show();
                            // The countdown starts only on "0000". After a failure the server
                            // message is shown in a dialog and the user can request again at once.
                            startCountDownTime();
                        } else {
                            showMsgDialog(smsValidateCodeData.getMessage());
                        }
                    }
                });
    }

    @Subscribe
    public void onEventMainThread(WechatLoginEvent event) {
        // The event's union id is passed on as the openID argument and sent as the login "code".
        performWeChatLogin(event.getUnionId());
    }

    /**
     * Sends type "wechat" with the id as code. "0000" stores the token and fetches the profile,
     * while "8888" opens LoginAndBindActivity with login-type 0 and the id under "wechat-open-id".
     */
    private void performWeChatLogin(final String openID) {
        Map<String, String> maps = new LinkedHashMap<>();
        maps.put("type", "wechat");
        maps.put("code", openID);

        Subscriber<LoginData> subscriber = new Subscriber<LoginData>() {
            @Override
            public void onStart() {
                super.onStart();
                loginBtn.setEnabled(false);
                tipDialog.show();
            }

            @Override
            public void onCompleted() {
                loginBtn.setEnabled(true);
                tipDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                loginBtn.setEnabled(true);
                tipDialog.dismiss();
            }

            @Override
            public void onNext(LoginData loginData) {
                String status = loginData.getStatus();
                if ("0000".equals(status)) {
                    // Unlike the phone login, a successful social login also shows the server
                    // message.
                    Toast.makeText(LoginActivity.this, loginData.getMessage(), Toast.LENGTH_SHORT).show();
                    String token = loginData.getInfo().getToken();
                    GalreTecApplication.setToken(LoginActivity.this, token);
                    GalreTecApplication.token = token;
                    getPersonalInfo();
                } else if ("8888".equals(status)) {
                    Intent intent = new Intent(LoginActivity.this, LoginAndBindActivity.class);
                    intent.putExtra("login-type", 0);
                    intent.putExtra("wechat-open-id", openID);
                    startActivity(intent);
                } else {
                    Toast.makeText(LoginActivity.this, loginData.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Overwrites loginSubscribe, so onDestroy only cancels this latest login request.
        loginSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).login(maps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Mirrors performWeChatLogin with type "qq". On "8888" it passes login-type 1 and uses the
     * extra key "open-id" instead of "wechat-open-id".
     */
    private void performQQLogin(final String openID) {
        Map<String, String> maps = new LinkedHashMap<>();
        maps.put("type", "qq");
        maps.put("code", openID);

        Subscriber<LoginData> subscriber = new Subscriber<LoginData>() {
            @Override
            public void onStart() {
                super.onStart();
                loginBtn.setEnabled(false);
                tipDialog.show();
            }

            @Override
            public void onCompleted() {
                loginBtn.setEnabled(true);
                tipDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                loginBtn.setEnabled(true);
                tipDialog.dismiss();
            }

            @Override
            public void onNext(LoginData loginData) {
                String status = loginData.getStatus();
                if ("0000".equals(status)) {
                    Toast.makeText(LoginActivity.this, loginData.getMessage(), Toast.LENGTH_SHORT).show();
                    String token = loginData.getInfo().getToken();
                    GalreTecApplication.setToken(LoginActivity.this, token);
                    GalreTecApplication.token = token;
                    getPersonalInfo();
                } else if ("8888".equals(status)) {
                    Intent intent = new Intent(LoginActivity.this, LoginAndBindActivity.class);
                    intent.putExtra("login-type", 1);
                    intent.putExtra("open-id", openID);
                    startActivity(intent);
                } else {
                    Toast.makeText(LoginActivity.this, loginData.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Also stored in loginSubscribe. Whichever login path ran last is the one onDestroy can
        // cancel.
        loginSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).login(maps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
