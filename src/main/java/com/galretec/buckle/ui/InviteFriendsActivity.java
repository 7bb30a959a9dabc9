/*
 * Shows an invite screen that fetches a share link from the server once on creation and then lets
 * the user send that link elsewhere. inviteFriends stores the returned link in the url field. The
 * four popup actions read that field and do nothing while it is still empty: WeChat chat or
 * timeline through sendWebPage, QQ through doShareToQQ, Qzone through doShareToQzone, and copying
 * to the clipboard. The QR-code button also reads it, but passes it on without that check. The
 * bottom popup is built once in showPopWindow and dims the window while shown, and onDestroy
 * cancels the pending request and closes the loading dialog.
 */
package com.galretec.buckle.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.InviteLinkData;
import com.galretec.buckle.beans.InviteLinkInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.ThreadManager;
import com.galretec.buckle.utils.WeChatUtil;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Clicks on the screen's four buttons all go through onClick. The loading dialog and the request
 * subscription are held as fields so onDestroy can release them.
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in iniWidgets before any share can happen. sendWebPage calls sendReq on it.
     */
    private IWXAPI api;
    /**
     * Edge length in pixels of the square WeChat thumbnail. The launcher icon is scaled to 150 by
     * 150 whatever its source size.
     */
    private static final int THUMB_SIZE = 150;

    private TextView shareTv;
    private Subscription inviteFriendsSubscribe;
    private QMUITipDialog tipDialog;

    /**
     * Starts empty so share handlers can test it with TextUtils.isEmpty until the request
     * succeeds. It is written in onNext on the main thread and read by every share path.
     */
    private String url = "";
    private PopupWindow popWindow;
    /**
     * Each WeChat button sets this right before calling sendWebPage, which copies it into the
     * request at send time.
     */
    private int mTargetScene = SendMessageToWX.Req.WXSceneSession;

    /**
     * Created by the first QQ or Qzone tap and reused afterwards. doShareToQQ and the Qzone
     * runnable skip the share while it is null.
     */
    private Tencent mTencent;

    /**
     * Sent as req_type to Qzone. The QQ handler fills title, link and summary only when it is not
     * 5, and nothing in this class changes it from 1.
     */
    private int shareType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_friends);

        StatusUtils.setStatusBar(this, false, true);

        // Runs after setContentView because findViewById needs the inflated layout.
        iniWidgets();
    }

    private void iniWidgets() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Must exist before inviteFriends runs at the end of this method, since the subscriber's
        // onStart shows it.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("正在加载").create();

        TextView btnBack = findViewById(R.id.btn_inviteFriend_back);
        shareTv = findViewById(R.id.tv_inviteFriend_share);
        TextView btnQrCode = findViewById(R.id.tv_inviteFriend_qrCode);
        TextView btnHelp = findViewById(R.id.tv_inviteFriend_help);

        shareTv.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnQrCode.setOnClickListener(this);
        btnHelp.setOnClickListener(this);

        // Called last, once tipDialog and the views are ready.
        inviteFriends();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_inviteFriend_back:
                finish();
                break;
            case R.id.tv_inviteFriend_share:
                showPopWindow();
                break;
            // The braces scope this intent variable so the help case below can declare its own.
            case R.id.tv_inviteFriend_qrCode: {
                Intent intent = new Intent(InviteFriendsActivity.this, ShareQrCodeActivity.class);
                // Passes url as it stands, so a tap before the request finishes hands the QR
                // screen an empty string.
                intent.putExtra("share-url", url);
                startActivity(intent);
                break;
            }
            case R.id.tv_inviteFriend_help:
                Intent intent = new Intent(this, HelpRegisterActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Appends the current millisecond time to the type, so a type of "webpage" at time 12345 gives
     * "webpage12345". A null type gives just the digits.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void sendWebPage() {
        // A tap before the link has loaded sends nothing.
        if (TextUtils.isEmpty(url)) return;

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = "分享推广";
        msg.description = "布扣";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        // Only the scaled copy is used from here on, so the full-size decode is recycled at once
        // and must not be touched afterwards.
        thumb.recycle();
        msg.thumbData = WeChatUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Read at send time, so whichever WeChat button was tapped last decides between chat and
        // timeline.
        req.scene = mTargetScene;
        api.sendReq(req);
    }

    private void inviteFriends() {
        final Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("token", GalreTecApplication.token);
        // The request runs on the io scheduler and callbacks arrive on the main thread. That lets
        // them show the dialog and toasts and write url without extra synchronisation. The
        // subscription is kept for onDestroy.
        inviteFriendsSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .inviteLink(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InviteLinkData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        // Either onCompleted or onError ends the stream, so the loading dialog is
                        // closed on both paths.
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(InviteFriendsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(InviteLinkData inviteLinkData) {
                        String status = inviteLinkData.getStatus();
                        // Only status "0000" reads the info. url changes only when info is
                        // non-null, otherwise it keeps its earlier value, which is empty on the
                        // first load.
                        if ("0000".equals(status)) {
                            InviteLinkInfo info = inviteLinkData.getInfo();
                            if (info != null) {
                                info.getInvite_code();

                                url = info.getUrl();
                            }
                        } else if (TextUtils.equals("0002", status)) {
                            //重新登录
                            showLoginExpireDialog();
                        } else {
                            // Any other status shows the server's own message text.
                            Toast.makeText(InviteFriendsActivity.this, inviteLinkData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void showPopWindow() {
        // Built on the first tap only and reused afterwards. The handlers read the popWindow
        // field, which is assigned below before any of them can fire.
        if (popWindow == null) {
            View contentView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.popup_invite_share, null);
            TextView wx = contentView.findViewById(R.id.tv_share_wx);
            TextView wx_friends = contentView.findViewById(R.id.tv_share_friends);
            TextView qq = contentView.findViewById(R.id.tv_share_QQ);
            TextView qq_zone = contentView.findViewById(R.id.tv_share_qqZone);
            final TextView save = contentView.findViewById(R.id.tv_share_save);

            save.setText("复制链接");

            Drawable drawable1 = getResources().getDrawable(R.drawable.fzlj);
            //按照图片的原来尺寸，约束一下图片的范围（4个点的位置）
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            // setCompoundDrawables draws with the bounds already set on the drawable, which is why
            // setBounds must come first.
            save.setCompoundDrawables(null, drawable1, null, null);

            wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first triggers the OnDismissListener, so the window's full
                    // opacity is restored before sharing starts.
                    popWindow.dismiss();
                    mTargetScene = SendMessageToWX.Req.WXSceneSession;
                    sendWebPage();
                }
            });
            wx_friends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                    mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
                    sendWebPage();
                }
            });
            qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                    if (mTencent == null) {
                        // Created even when url is empty, so a later tap finds it ready.
                        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "com.tencent.qq.fileprovider");
                    }

                    if (TextUtils.isEmpty(url)) return;
                    Bundle params = new Bundle();
                    // When shareType is 5 an empty bundle is passed on.
                    if (shareType != 5) {
                        params.putString("title", "分享");
                        params.putString("targetUrl", url);
                        params.putString("summary", "布扣");
                    }
                    doShareToQQ(params);
                }
            });
            qq_zone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                    if (mTencent == null) {
                        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "com.tencent.qq.fileprovider");
                    }
                    if (TextUtils.isEmpty(url)) return;
                    Bundle bundle = new Bundle();
                    // The same link, title and summary are sent, with shareType as the request
                    // type.
                    bundle.putInt("req_type", shareType);
                    bundle.putString("title", "分享推广");
                    bundle.putString("summary", "布扣");
                    bundle.putString("targetUrl", url);
                    doShareToQzone(bundle);
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();

                    if (!TextUtils.isEmpty(url)) {
                        copyToClipboard(url);
                    }
                }
            });

            // The popup spans the window width and is as tall as its content.
            popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindow.setFocusable(true);
            // Focusable, outside-touchable and with a background set, the popup closes on a touch
            // outside it.
            popWindow.setOutsideTouchable(true);
            popWindow.setBackgroundDrawable(new BitmapDrawable());
            popWindow.setAnimationStyle(R.style.anim_menu_bottombar);

            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.8 dimming on every dismissal, whichever way the popup was
                    // closed.
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                }
            });
        }

        // Guards against dimming again or showing a second time while the popup is already open.
        if (!popWindow.isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.8f;
            getWindow().setAttributes(params);

            // Anchored to the bottom of the activity's root layout.
            popWindow.showAtLocation((View) findViewById(R.id.lnr_invite_friends), Gravity.BOTTOM, 0, 0);
        }
    }

    @SuppressWarnings("deprecation")
    private void copyToClipboard(String text) {
        // An empty string leaves the clipboard unchanged and shows no dialog.
        if (!TextUtils.isEmpty(text)) {
            // 获取剪贴板管理器
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            // 创建普通字符型ClipData
            ClipData mClipData = ClipData.newPlainText("Label", text);

            // 将ClipData内容放到系统剪贴板里。
            cmb.setPrimaryClip(mClipData);

            // A local success dialog that shadows the loading dialog field, so the field is left
            // untouched.
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                    .setTipWord("复制成功").create();
            tipDialog.show();

            // The view's handler closes the success dialog after 1500 ms.
            shareTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1500);
        }
    }

    private void doShareToQQ(Bundle bundle) {
        if (mTencent != null) {
            // qqShareListener is the callback that also gets results forwarded from
            // onActivityResult.
            mTencent.shareToQQ(this, bundle, qqShareListener);
        }
    }

    private void doShareToQzone(final Bundle params) {
        //分享到QQ空间
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQzone(InviteFriendsActivity.this, params, qZoneShareListener);
                }
            }
        });

    }

    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }
    };

    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10103 is handed to Tencent.onActivityResultData with qqShareListener.
        // Every other result goes to the superclass alone.
        if(requestCode == 10103){
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late response from reaching callbacks that touch the dialog and
        // toasts after the activity is gone.
        if (inviteFriendsSubscribe != null && !inviteFriendsSubscribe.isUnsubscribed()) {
            inviteFriendsSubscribe.unsubscribe();
        }
        if (tipDialog != null) {
            // Closed before super.onDestroy so its window does not outlive the activity.
            tipDialog.dismiss();
        }
        super.onDestroy();
    }
}
