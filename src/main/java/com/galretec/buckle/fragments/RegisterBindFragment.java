/*
 * Registers a new account from phone, password and SMS code and attaches a QQ or WeChat openid
 * that the host passes in through the two setters beforehand. onViewCreated binds the views and
 * routes three clicks into onClick. onClick sends the SMS request, runs registration, or opens the
 * protocol screen. A successful registration stores the token and chains getPersonalInfo, which
 * saves the profile, finishes the tracked activities and opens MainActivity. The countdown timer
 * and the three Subscription fields are shared with onDestroy, which cancels whatever is still
 * running.
 */
package com.galretec.buckle.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.PersonalInfoData;
import com.galretec.buckle.beans.RegisterUserData;
import com.galretec.buckle.beans.SmsValidateCodeData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ui.MainActivity;
import com.galretec.buckle.ui.UserProtocolActivity;
import com.galretec.buckle.utils.AppManager;
import com.galretec.buckle.utils.CountDownTimerUtils;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.ClearEditText;
import com.galretec.buckle.widgets.TipsDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own click listener, so one onClick serves the get-code text, the register
 * button and the protocol text, told apart by view id.
 */
public class RegisterBindFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Either openid may stay null; performRegister then sends an empty string for it, so the
     * request map never holds null.
     */
    private String openid_QQ,openid_Wechat;
    private String mParam1,mParam2;
    /**
     * These are assigned only in onViewCreated, so onClick and every network callback assume the
     * view has already been created.
     */
    private ClearEditText phoneEdt,passwordEdt,password2Edt,inviteCodeEdt,validateCodeEdt;
    private TextView tv_registerbind_protocol,validateCodeTv;
    private Button registerBtn;
    private CheckBox chk_registerbind_protocol;
    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running when the fragment
     * goes away.
     */
    private CountDownTimerUtils mCountDownTimerUtils;
    /**
     * One loading dialog is shared by the register and personal-info requests, and the callback
     * that ends the chain dismisses it.
     */
    private QMUITipDialog tipDialog ;
    /**
     * onDestroy uses these to stop live requests. The register callback also reads
     * personalInfoSubscribe to tell whether the follow-up request is still running.
     */
    private Subscription smsSubscribe,registerSubscribe,personalInfoSubscribe;

    /**
     * Both strings go into the argument bundle, so they are restored with the fragment and read
     * back in onCreate.
     */
    public static RegisterBindFragment newInstance(String param1, String param2) {
        RegisterBindFragment fragment = new RegisterBindFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RegisterBindFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Despite its general name, this stores the QQ openid. It must be called before register is
     * tapped, because performRegister reads the field only at that moment.
     */
    public void setOpenid(String openid){
        openid_QQ = openid;
    }
    public void setOpenid_Wechat(String openid){
        openid_Wechat = openid;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register_bind, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog is built once per view and uses getActivity, so the fragment must be attached
        // by this point.
        tipDialog  = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        phoneEdt = view.findViewById(R.id.edt_register_phone);
        passwordEdt = view.findViewById(R.id.edt_register_password);
        password2Edt = view.findViewById(R.id.edt_register_password2);
        inviteCodeEdt = view.findViewById(R.id.edt_register_inviteCode);
        validateCodeEdt = view.findViewById(R.id.edt_register_validateCode);
        validateCodeTv = view.findViewById(R.id.tv_register_getValidateCode);
        chk_registerbind_protocol = view.findViewById(R.id.chk_registerbind_protocol);
        tv_registerbind_protocol = view.findViewById(R.id.tv_registerbind_protocol);
        tv_registerbind_protocol.setOnClickListener(this);
        registerBtn = view.findViewById(R.id.btn_register_exeBind);

        validateCodeTv.setOnClickListener(this);
        registerBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Clicks whose id matches none of the three cases are ignored.
        switch (v.getId()){
            case R.id.tv_register_getValidateCode://获取验证码
                // The number is trimmed first, so surrounding spaces do not make the mobile-number
                // check fail.
                String phone = phoneEdt.getText().toString().trim();
                performValidateCode(phone);
                break;
            case R.id.btn_register_exeBind://注册并绑定
                TDevice.hideSoftInputWindow(getActivity());
                performRegister();
                break;
            case R.id.tv_registerbind_protocol://点击查看用户协议
                Intent intent = new Intent(getActivity(), UserProtocolActivity.class);
                startActivity(intent);
                break;
        }
    }

    /*注册并绑定*/
    private void performRegister(){
        // Every field is trimmed, so length and equality are judged on the trimmed text. For
        // example, " abc123 " becomes "abc123", which is 6 characters and passes.
        String phone = phoneEdt.getText().toString().trim();
        String password = passwordEdt.getText().toString().trim();
        String password2 = password2Edt.getText().toString().trim();
        String  inviteCode = inviteCodeEdt.getText().toString().trim();
        String validateCode = validateCodeEdt.getText().toString().trim();

        // The checks run in a fixed order and return at the first failure, so only one message
        // appears. An empty phone is reported even when the password is also empty.
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(getActivity(),"请输入手机号码",Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(password)){
            Toast.makeText(getActivity(),"请输入密码",Toast.LENGTH_SHORT).show();
            return;
        }
        // The accepted password length is 6 to 20 inclusive: 5 is rejected, 20 passes and 21 is
        // rejected.
        if(password.length() < 6){
            Toast.makeText(getActivity(),"请输入6-20位密码",Toast.LENGTH_SHORT).show();
            return;
        }
        if(password.length() > 20){
            Toast.makeText(getActivity(),"请输入6-20位密码",Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(password2)){
            Toast.makeText(getActivity(),"请输入确认密码",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!password.equals(password2)){
            Toast.makeText(getActivity(),"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(validateCode)){
            Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The agreement checkbox is checked last, and failure shows a dialog through showMsgDialog
        // instead of a toast.
        if(!chk_registerbind_protocol.isChecked()){
            showMsgDialog("请您同意协议");
            return;
        }
        Log.e("注册并绑定微信id：" + openid_Wechat,"注册并绑定qqid" + openid_QQ);
        // LinkedHashMap sends the form fields in insertion order. The optional invite code and
        // both openids fall back to "" instead of being omitted.
        Map<String,String> map = new LinkedHashMap<>();
        map.put("phone",phone);
        map.put("code",validateCode);
        map.put("pass",password);
        map.put("inviteCode", TextUtils.isEmpty(inviteCode) ? "" : inviteCode);
        map.put("wechat_openid", openid_Wechat == null ? "" : openid_Wechat);
        map.put("qq_openid", openid_QQ == null ? "" : openid_QQ);

        // Work runs on the io scheduler and callbacks arrive on the main thread, which is why the
        // callbacks can touch views and show toasts directly.
        registerSubscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .registerUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterUserData>() {
                    // onStart disables the button and shows the loading dialog before the request
                    // runs. Error re-enables it, and completion does too unless the personal-info
                    // request is still loading, so a second tap cannot send a duplicate
                    // registration while one is in flight.
                    @Override
                    public void onCompleted() {
                        if(personalInfoSubscribe == null || personalInfoSubscribe.isUnsubscribed()){
                            registerBtn.setEnabled(true);
                            tipDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(),R.string.network_crash,Toast.LENGTH_SHORT).show();
                        registerBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(RegisterUserData registerData) {
                        Log.e("==============",registerData.getStatus());
                        // On status "0000", getPersonalInfo subscribes synchronously inside
                        // onNext, so personalInfoSubscribe is live by the time this subscriber's
                        // onCompleted runs, and the button and dialog stay as they are. On "0002"
                        // or any other status, personalInfoSubscribe is null or already finished,
                        // so onCompleted ends the chain itself.
                        if("0000".equals(registerData.getStatus())){
                            String token = registerData.getInfo().getToken();
                            GalreTecApplication.setToken(getActivity(),token);
                            // Set the static token before calling getPersonalInfo, because that
                            // request reads GalreTecApplication.token rather than taking the
                            // token as an argument.
                            GalreTecApplication.token = token;
                            getPersonalInfo();
                        }else if(TextUtils.equals("0002",registerData.getStatus())){
                            // Status "0002" hands off to showLoginExpireDialog. Every other
                            // non-"0000" status shows the server's message as a toast.
                            showLoginExpireDialog();
                        }else {
                            Toast.makeText(getActivity(),registerData.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        registerBtn.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }

    /*获取个人信息*/
    private void getPersonalInfo(){
        // The only parameter is the token that performRegister stored in the static field just
        // before this call.
        Map<String,String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        personalInfoSubscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .personalInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PersonalInfoData>() {
                    // Completion or error ends the register-plus-profile chain. These are the
                    // callbacks that re-enable the button that the register request's onStart
                    // disabled.
                    @Override
                    public void onCompleted() {
                        registerBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(),R.string.network_crash,Toast.LENGTH_SHORT).show();
                        registerBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(PersonalInfoData infoData) {
                        // On success, the profile is saved locally first. Then every activity
                        // tracked by AppManager is finished, and MainActivity is started from this
                        // fragment's activity. On any other status, the server's message is shown
                        // and the user stays on this screen.
                        if ("0000".equals(infoData.getStatus())) {
                            PersonalInfo personalInfo = infoData.getInfo();
                            RetrofitUtils.updateLoginLocalInfo(getActivity(),personalInfo);
                            /*关闭所有Activity，并跳转到MainActivity*/
                            AppManager.getAppManager().finishAllActivity();
                            startActivity(new Intent(getActivity(),MainActivity.class));
                        } else {
                            Toast.makeText(getActivity(), infoData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /*获取验证码*/
    public void performValidateCode(String phone){
        // Public entry point for sending a code. The emptiness check runs before the format check,
        // so a blank field gets its own message, and only a number accepted by TDevice.isMobileNo
        // reaches the network.
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(getActivity(),"请先输入手机号码",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!TDevice.isMobileNo(phone)){
            Toast.makeText(getActivity(),"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
            return;
        }
        getValidateCode(phone);
    }

    private void getValidateCode(String phone){
        Map<String,String> map = new LinkedHashMap<>();
        map.put("phone",phone);
        // Unlike registration, this request shows no loading dialog. Its errors only show a toast,
        // and onStart adds nothing beyond the superclass.
        smsSubscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .registerSMS(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SmsValidateCodeData>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                      Toast.makeText(getActivity(), R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SmsValidateCodeData validateCodeData) {
                        // The countdown starts only after the server reports success, so a failed
                        // or rejected send leaves validateCodeTv untouched.
                        if("0000".equals(validateCodeData.getStatus())){
                            // 启动倒计时
                            Toast.makeText(getActivity(),validateCodeData.getMessage(),Toast.LENGTH_SHORT).show();
                            // A 60000 ms countdown with 1000 ms ticks gives 60 one-second updates
                            // on validateCodeTv. Each successful send cancels the previous timer
                            // and replaces it with a new one.
                            if (mCountDownTimerUtils != null) {
                                mCountDownTimerUtils.cancel();
                            }
                            mCountDownTimerUtils = new CountDownTimerUtils(validateCodeTv, 60000, 1000);
                            mCountDownTimerUtils.start();
                        }else if(TextUtils.equals(validateCodeData.getStatus(),"1002")){
                            showHasRegisteredDialog();
                        }else if(TextUtils.equals("0002",validateCodeData.getStatus())){
                            showLoginExpireDialog();
                        }else {
                            Toast.makeText(getActivity(),validateCodeData.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * This builds a one-button dialog from the layout with a fixed message. The button dismisses
     * it, and setCancelable(true) also lets the back key close it.
     */
    protected void showHasRegisteredDialog(){
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(getActivity(),R.layout.dialog_message_btn_one);
        final TextView tv_dialog_msg_info = tipsDialog.findViewById(R.id.tv_dialog_msg_info);
        tv_dialog_msg_info.setText("该手机号已注册");

        final Button btnConfirm_exit = tipsDialog.findViewById(R.id.btnConfirm_exit);
        btnConfirm_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled and any active request is unsubscribed, so no tick or callback
        // reaches the views or getActivity after the fragment is destroyed.
        super.onDestroy();
        if(mCountDownTimerUtils != null){
            mCountDownTimerUtils.cancel();
        }
        if(smsSubscribe != null && !smsSubscribe.isUnsubscribed()){
            smsSubscribe.unsubscribe();
        }
        if(registerSubscribe != null && !registerSubscribe.isUnsubscribed()){
            registerSubscribe.unsubscribe();
        }
        if(personalInfoSubscribe != null && !personalInfoSubscribe.isUnsubscribed()){
            personalInfoSubscribe.unsubscribe();
        }
    }

}
