/*
 * Logs an already registered user in with phone number and password and, on success, saves the
 * returned token and tells the host activity. onAttach requires the host to implement
 * OnLoginBindListener. performLogin runs from the button click and uses the views and loading
 * dialog that onViewCreated sets up. The request runs on an IO thread, and its result comes back
 * on the main thread, where the button and dialog are switched around it. onDestroy cancels a
 * request that is still in flight.
 */
package com.galretec.buckle.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.LoginData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ui.ForgetPassWordActivity;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.widgets.ClearEditText;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 已注册用户登录绑定
 */
public class LoginBindFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Bound in onViewCreated. performLogin reads them and is reached only through a click on the
     * created view, so they are set by then.
     */
    private ClearEditText phoneEdt, passwordEdt;
    private Button loginBindBtn;

    private QMUITipDialog tipDialog;

    /**
     * Set in onAttach. A host that does not implement the interface throws there, so after a
     * normal attach this is the host activity.
     */
    private OnLoginBindListener mListener;
    /**
     * Keeps the latest login request so onDestroy can cancel it. The button is disabled in
     * onStart, so a second tap cannot start another request while one is pending.
     */
    private Subscription loginSubscribe;

    public LoginBindFragment() {
    }

    public static LoginBindFragment newInstance(String param1, String param2) {
        LoginBindFragment fragment = new LoginBindFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_bind, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built once per view and reused for every attempt. onStart shows it, and onCompleted or
        // onError dismisses it.
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        phoneEdt = view.findViewById(R.id.edt_loginBind_phone);
        passwordEdt = view.findViewById(R.id.edt_loginBind_password);
        TextView forgetPasswordView = view.findViewById(R.id.tv_loginBind_forgetPassword);
        loginBindBtn = view.findViewById(R.id.btn_perform_loginBind);

        forgetPasswordView.setOnClickListener(this);
        loginBindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_perform_loginBind:
                performLogin();
                break;
            case R.id.tv_loginBind_forgetPassword:
                startActivity(new Intent(getActivity(), ForgetPassWordActivity.class));
                break;
        }
    }

    private void performLogin() {
        // Input is trimmed, so a phone or password of only spaces counts as empty. It stops here
        // with a toast, before any dialog or request.
        String phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        String password = passwordEdt.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // LinkedHashMap keeps the order type, phone, code. The password is sent under the code
        // key, with type set to pass.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", "pass");
        params.put("phone", phone);
        params.put("code", password);

        // subscribeOn runs the HTTP call on an IO thread, and observeOn brings every callback back
        // to the main thread, where views may be touched.
        loginSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .login(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginData>() {
                    @Override
                    public void onCompleted() {
                        // RxJava delivers only one of onCompleted or onError, so both must
                        // re-enable the button and dismiss the dialog, or that path leaves the
                        // screen locked.
                        loginBindBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.network_crash,
                                Toast.LENGTH_SHORT).show();
                        loginBindBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(LoginData loginData) {
                        // Status 0000 is success. The token is persisted through setToken and also
                        // cached in the static field that the list fragments read when they build
                        // their requests.
                        if ("0000".equals(loginData.getStatus())) {
                            String token = loginData.getInfo().getToken();
                            GalreTecApplication.setToken(getActivity(), token);
                            GalreTecApplication.token = token;

                            if (mListener != null) {
                                mListener.onLoginBindSuccess();
                            }
                        } else if (TextUtils.equals("0002", loginData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(getActivity(), loginData.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    // onStart runs synchronously inside subscribe on the main thread, before the
                    // network work. The button is therefore disabled and the dialog visible before
                    // any result can arrive.
                    @Override
                    public void onStart() {
                        super.onStart();
                        loginBindBtn.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a request still subscribed is cancelled. After unsubscribe no terminal callback
        // runs, so the dialog has to be dismissed here.
        if (loginSubscribe != null && !loginSubscribe.isUnsubscribed()) {
            loginSubscribe.unsubscribe();
            tipDialog.dismiss();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnLoginBindListener) {
            mListener = (OnLoginBindListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginBindListener");
        }
    }

    public interface OnLoginBindListener {
        /**
         * 登录绑定成功后回调
         */
        void onLoginBindSuccess();
    }
}
