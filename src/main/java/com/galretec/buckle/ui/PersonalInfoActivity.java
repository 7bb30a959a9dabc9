/*
 * Shows the user's profile (portrait, nickname, phone, WeChat and QQ binding) from the locally
 * stored user record, and lets the user open editor screens or bind and unbind the two social
 * accounts. Tapping a row either starts another activity or opens a confirm dialog. A confirmed QQ
 * bind starts the SDK login, whose result comes back through onActivityResult and iUiListener; a
 * WeChat bind goes on when a WechatLoginEvent arrives. Each server call shows the shared loading
 * dialog, and on success writes the new value locally and redraws with updateDisplay. onDestroy
 * cancels pending calls and posts a refresh event for other subscribers.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.ModifyPersonData;
import com.galretec.buckle.beans.PersonInfoRefreshEvent;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.PersonalInfoData;
import com.galretec.buckle.beans.WechatLoginEvent;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.L;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * WeChat API handle created in iniWidgets; connectWeChat sends its auth request through it, so
     * it must exist before the WeChat row can be tapped.
     */
    private IWXAPI api;
    private TextView nickNameTv;
    private TextView phoneTv;
    private TextView wechatTv;
    private TextView qqTv;
    private CircleImageView portraitView;
    /**
     * Assigned lazily in updateDisplay, which iniWidgets calls during onCreate; onClick and the
     * local write helpers use it with no null check, so that first updateDisplay call must come
     * before them.
     */
    private GalreTecApplication app;
    /**
     * Written by the two QQ and the two WeChat bind/unbind methods; loginSubscribe is written only
     * by getPersonalInfo.
     */
    private Subscription bindSubscribe;
    private Subscription loginSubscribe;
    /**
     * One loading dialog shared by every request: each Subscriber shows it in onStart and
     * dismisses it in onCompleted or onError, so if two requests overlap, the first to finish
     * hides it for both.
     */
    private QMUITipDialog tipDialog;
    /**
     * Receives the QQ login result that onActivityResult forwards through
     * Tencent.onActivityResultData; only a non-empty JSON response goes on to initOpenidAndToken,
     * while errors and cancels are only logged.
     */
    private IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Log.e("onComplete", "onComplete");
            if (null == o) {
                return;
            }
            JSONObject response = (JSONObject) o;
            // An empty JSON object (length 0, such as {}) stops here, so initOpenidAndToken is
            // reached only with a response that has at least one key.
            if (null != response && response.length() == 0) {
                return;
            }
            initOpenidAndToken(response);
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
     * Registers with EventBus before building the widgets so refresh and WeChat events can reach
     * this instance; onDestroy unregisters it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        EventBus.getDefault().register(this);
        initStatusBar();
        iniWidgets();
    }

    /**
     * Builds the loading dialog and the WeChat API, wires each tappable row to onClick, then fills
     * the rows from local data through updateDisplay, which also sets app.
     */
    private void iniWidgets() {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        TextView toolbarTitleTV = findViewById(R.id.tv_toolbar_title);
        toolbarTitleTV.setText("个人信息");
        TextView backBut = findViewById(R.id.btn_toolbar_back);
        backBut.setOnClickListener(this);
        portraitView = findViewById(R.id.iv_personal_portrait2);
        nickNameTv = findViewById(R.id.tv_personal_nickName);
        phoneTv = findViewById(R.id.tv_personal_phone);
        wechatTv = findViewById(R.id.tv_personal_wechat);
        qqTv = findViewById(R.id.tv_personal_qq);
        portraitView.setOnClickListener(this);
        nickNameTv.setOnClickListener(this);
        phoneTv.setOnClickListener(this);
        wechatTv.setOnClickListener(this);
        qqTv.setOnClickListener(this);
        updateDisplay();
    }


    /**
     * Sizes the placeholder view at the top to the status bar height reported by StatusUtils and
     * sets the status text colour; the cast to LinearLayout.LayoutParams holds only while the
     * placeholder's parent is a LinearLayout.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, PersonalInfoActivity.this);
        LinearLayout user_status_bar = findViewById(R.id.status_bar);
        user_status_bar.setVisibility(View.VISIBLE);
        int statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) user_status_bar.getLayoutParams();
        lp.height = statusHeight;
        user_status_bar.setLayoutParams(lp);
    }

    /**
     * Dispatches by view id: the back button finishes the activity, the portrait, nickname and
     * phone rows open their editor activities, and the WeChat and QQ rows open a bind or unbind
     * dialog depending on the stored openid.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                //返回上一层
                PersonalInfoActivity.this.finish();
                break;
            case R.id.iv_personal_portrait2:
                //修改头像
                intent = new Intent(PersonalInfoActivity.this, MyPortraitSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_personal_nickName:
                //修改昵称
                intent = new Intent(PersonalInfoActivity.this, SetNickNameActivity.class);
                // This passes the stored nickname, so an empty nickname reaches the next screen as
                // an empty string.
                String nick = app.getDataManager(this).getUserInfo().getNickname();
                intent.putExtra("nick-name", TextUtils.isEmpty(nick) ? "" : nick);
                startActivity(intent);
                break;
            case R.id.tv_personal_phone:
                //修改电话号码
                intent = new Intent(PersonalInfoActivity.this, ModifyPhoneNumberActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_personal_wechat:
                //绑定或解绑微信
                PersonalInfo info = app.getDataManager(this).getUserInfo();
                // A null or empty WeChat openid counts as unbound, so the bind dialog opens; after
                // an unbind the stored value is "", which also lands here.
                if (TextUtils.isEmpty(info.getWechat_openid())) {
                    showBindWeChatDialog();
                } else {
                    showUnBindWeChatDialog();
                }
                break;
            case R.id.tv_personal_qq:
                //绑定或解绑QQ
                PersonalInfo person = app.getDataManager(this).getUserInfo();
                // Same rule as the WeChat row, using the stored QQ openid.
                if (TextUtils.isEmpty(person.getQq_openid())) {
                    showBindQQDialog();
                } else {
                    showUnBindQQDialog();
                }
                break;
        }
    }

    /**
     * Starts QQ login only when the Tencent session is not already valid; with a valid session
     * nothing happens and no bind request is sent.
     */
    private void connectQQ() {

        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                this.getApplicationContext(), "com.tencent.qq.fileprovider");
        if (!tencent.isSessionValid()) {
            tencent.login(this, "all", iUiListener);
        }
    }

    /**
     * Sends a WeChat auth request with the user-info scope; nothing is bound here, since the
     * server bind starts only when a WechatLoginEvent reaches its handler below.
     */
    private void connectWeChat() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }


    /**
     * All four dialog builders use the same two-button layout: confirm dismisses the dialog before
     * starting its action, cancel only dismisses, and since the dialog is cancelable, back or an
     * outside tap also closes it without action.
     */
    private void showBindWeChatDialog() {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView tvDialogInfo = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        tvDialogInfo.setText("确定要绑定微信吗?");
        Button btnConfirm = tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel = tipsDialog.findViewById(R.id.btnCancel_exit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                connectWeChat();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * Same pattern as the bind dialog, with confirm running performWeChatUnBind.
     */
    private void showUnBindWeChatDialog() {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView tvDialogInfo = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        tvDialogInfo.setText("确定要解绑微信吗?");
        Button btnConfirm = tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel = tipsDialog.findViewById(R.id.btnCancel_exit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                performWeChatUnBind();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * Confirm starts connectQQ, so a bind request follows only if the QQ login later completes.
     */
    private void showBindQQDialog() {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView tvDialogInfo = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        tvDialogInfo.setText("确定要绑定QQ吗?");
        Button btnConfirm = tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel = tipsDialog.findViewById(R.id.btnCancel_exit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                connectQQ();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * Confirm runs performQQUnBind, which sends only the token.
     */
    private void showUnBindQQDialog() {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView tvDialogInfo = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        tvDialogInfo.setText("确定要解绑QQ吗?");
        Button btnConfirm = tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel = tipsDialog.findViewById(R.id.btnCancel_exit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                performQQUnBind();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * Reads access_token, expires_in and openid from the QQ login JSON and binds the openid only
     * when all three are non-empty. getString throws for a missing key, and the catch then ends
     * the method with no request sent, so a response lacking any of the three binds nothing.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                performQQBind(openId);
            }
        } catch (Exception e) {
        }
    }

    /*
     *    QQ绑定操作
     * */
    private void performQQBind(final String openID) {
        // The request body is the app-wide token plus the QQ openid; LinkedHashMap keeps insertion
        // order, token first.
        Map<String, String> infoData = new LinkedHashMap<>();
        infoData.put("token", GalreTecApplication.token);
        infoData.put("open_id", openID);
        // The call runs on an IO thread and its results are delivered on the main thread, so the
        // Subscriber can touch views, toasts and the dialog directly.
        bindSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .qqBind(infoData)
                .subscribeOn(Schedulers.io())                //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyPersonData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(PersonalInfoActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ModifyPersonData modifyPersonData) {
                        // Status "0000" stores the openid locally and redraws, so the QQ row turns
                        // to bound; "0002" opens the login-expired dialog; any other status toasts
                        // the server's message. The same three-way branch appears in all four bind
                        // and unbind calls.
                        if ("0000".equals(modifyPersonData.getStatus())) {
                            updateLocalQQOpenID(openID);
                            updateDisplay();
                        } else if (TextUtils.equals("0002", modifyPersonData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(PersonalInfoActivity.this, modifyPersonData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // onStart runs when subscribe is called, before the request goes out, so the
                    // loading dialog appears at once.
                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }


    /*
     *    QQ解绑操作
     * */
    private void performQQUnBind() {
        // Sends only the token, no openid; on "0000" the stored QQ openid becomes "", which
        // updateDisplay and onClick then read as unbound.
        Map<String, String> infoData = new LinkedHashMap<>();
        infoData.put("token", GalreTecApplication.token);
        bindSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .qqUnBind(infoData)
                .subscribeOn(Schedulers.io())                //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyPersonData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(PersonalInfoActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ModifyPersonData modifyPersonData) {
                        if ("0000".equals(modifyPersonData.getStatus())) {
                            updateLocalQQOpenID("");
                            updateDisplay();
                        } else if (TextUtils.equals("0002", modifyPersonData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(PersonalInfoActivity.this, modifyPersonData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /*
    *    微信绑定
    * */
    private void performWeChatBind(final String openID) {
        // Stores the given id as the WeChat openid when the server answers "0000"; otherwise
        // behaves like performQQBind.
        Map<String, String> infoData = new LinkedHashMap<>();
        infoData.put("token", GalreTecApplication.token);
        infoData.put("open_id", openID);
        bindSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .weChatBind(infoData)
                .subscribeOn(Schedulers.io())                //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyPersonData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(PersonalInfoActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ModifyPersonData modifyPersonData) {
                        if ("0000".equals(modifyPersonData.getStatus())) {
                            updateLocalWxOpenID(openID);
                            updateDisplay();
                        } else if (TextUtils.equals("0002", modifyPersonData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(PersonalInfoActivity.this, modifyPersonData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /*
    *    微信解绑
    * */
    private void performWeChatUnBind() {
        // Mirrors performQQUnBind for WeChat: token only, and on "0000" the stored WeChat openid
        // is cleared to "".
        Map<String, String> infoData = new LinkedHashMap<>();
        infoData.put("token", GalreTecApplication.token);
        bindSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .weChatUnBind(infoData)
                .subscribeOn(Schedulers.io())                //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyPersonData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(PersonalInfoActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ModifyPersonData modifyPersonData) {
                        if ("0000".equals(modifyPersonData.getStatus())) {
                            updateLocalWxOpenID("");
                            updateDisplay();
                        } else if (TextUtils.equals("0002", modifyPersonData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(PersonalInfoActivity.this, modifyPersonData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /**
     * All three local writers target the "user_info" record that getUserInfo reads back in
     * updateDisplay and onClick.
     */
    private void updateLocalUserPortrait(String portrait) {
        app.getDataManager(this).updateUserPortrait("user_info", portrait);
    }

    private void updateLocalWxOpenID(String openID) {
        app.getDataManager(this).updateWXOpenID("user_info", openID);
    }

    private void updateLocalQQOpenID(String openID) {
        app.getDataManager(this).updateQQOpenID("user_info", openID);
    }


    /**
     * Redraws every row from the locally stored user, not from the server, so a server change
     * shows only after a local write has been made.
     */
    private void updateDisplay() {
        if (null == app) {
            app = ((GalreTecApplication) getApplication());
        }
        PersonalInfo info = app.getDataManager(this).getUserInfo();
        final String nickName = info.getNickname();
        final String telephone = info.getTelephone();
        final String weChatId = info.getWechat_openid();
        final String qq = info.getQq_openid();
        final String imgUrl = info.getUserpic();
        // Glide shows the default drawable when imgUrl is null (fallback) or when the load fails
        // (error).
        RequestOptions options1 = new RequestOptions()
                .fallback(R.drawable.grzxtxtx)
                .error(R.drawable.grzxtxtx);
        Glide.with(this).load(imgUrl).apply(options1).into(portraitView);
        // Nickname and phone show their own values, while WeChat and QQ show only a bound or
        // unbound label: a stored QQ openid of "" gives "未绑定", and any non-empty one gives "已绑定".
        nickNameTv.setText(TextUtils.isEmpty(nickName) ? "未绑定" : nickName);
        phoneTv.setText(TextUtils.isEmpty(telephone) ? "未绑定" : telephone);
        wechatTv.setText(TextUtils.isEmpty(weChatId) ? "未绑定" : "已绑定");
        qqTv.setText(TextUtils.isEmpty(qq) ? "未绑定" : "已绑定");
    }

    /**
     * Fetches the profile from the server but uses only the portrait URL from it; the other rows
     * keep their local values.
     */
    private void getPersonalInfo() {
        Map<String, String> infoData = new LinkedHashMap<>();
        infoData.put("token", GalreTecApplication.token);
        loginSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .personalInfo(infoData)
                .subscribeOn(Schedulers.io())                //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PersonalInfoData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(PersonalInfoData personalInfoData) {
                        // On "0000" the new portrait is loaded straight into the view and saved
                        // locally without calling updateDisplay; on "0002" the login-expired
                        // dialog opens; any other status and any error only close the loading
                        // dialog, with no toast.
                        if ("0000".equals(personalInfoData.getStatus())) {
                            final String imgUrl = personalInfoData.getInfo().getUserpic();
                            RequestOptions options1 = new RequestOptions()
                                    .fallback(R.drawable.grzxtxtx)
                                    .error(R.drawable.grzxtxtx);
                            Glide.with(PersonalInfoActivity.this).load(imgUrl).apply(options1).into(portraitView);
                            updateLocalUserPortrait(imgUrl);
                        } else if (TextUtils.equals("0002", personalInfoData.getStatus())) {
                            showLoginExpireDialog();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /**
     * Unregisters before posting the refresh event, so this closing instance doesn't handle its
     * own event while other registered subscribers do.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // bindSubscribe holds only the most recent bind or unbind call, so only that one is
        // cancelled here. loginSubscribe is cancelled as well.
        if (null != bindSubscribe && !bindSubscribe.isUnsubscribed()) {
            bindSubscribe.unsubscribe();
        }
        if (null != loginSubscribe && !loginSubscribe.isUnsubscribed()) {
            loginSubscribe.unsubscribe();
        }
        //通知刷新个人信息
        PersonInfoRefreshEvent event = new PersonInfoRefreshEvent();
        EventBus.getDefault().post(event);
    }


    @Subscribe
    public void onEventMainThread(PersonInfoRefreshEvent event) {
        int type = event.getUserFieldType();
        // The portrait type fetches the profile from the server. Any other value (the phone, a
        // nickname) redraws from locally stored data.
        if (type == PersonInfoRefreshEvent.Type_MOBILE_Portrait) {
            getPersonalInfo();
        } else {
            updateDisplay();
        }
    }

    /**
     * Completes the WeChat bind started by connectWeChat: the event's union id is what gets sent
     * to the server and later stored as the WeChat openid.
     */
    @Subscribe
    public void onEventMainThread(WechatLoginEvent event) {
        performWeChatBind(event.getUnionId());
    }

    /*
     * 在IO线程更新本地保存的用户信息
     * */
    private void updateLocalInfo(final PersonalInfo user) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int id = ((GalreTecApplication) getApplication()).getDataManager(PersonalInfoActivity.this).updateLocalUser("user_info", user);
                subscriber.onNext(id);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())                 //在IO线程更新本地数据
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (integer > 0) {
                            L.e("id222", "更新成功!");
                        }
                    }
                });


    }

    /**
     * Only results with request code 11101 or 10102 go to the Tencent SDK, which reports the QQ
     * login outcome to iUiListener; every result still reaches the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
