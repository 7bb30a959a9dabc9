/*
 * Shows a horizontal, scaling carousel of invitation images fetched from the server. The carousel
 * is built with the share URL passed in the launching intent, and the user can send the selected
 * image to WeChat chat, WeChat Moments, QQ or QZone, or save it to the gallery. The carousel
 * listener keeps currentAdapterPos, and every share path uses it to index either the fetched items
 * list or GalleryAdapter.bitmaps. The share button first checks write-storage permission through
 * EasyPermissions, and the bottom popup opens only once that permission is held. The WeChat paths
 * compose their image on the spot with Glide and a Canvas; the QQ, QZone and save paths write the
 * adapter's bitmap to a fixed file on an IO thread and then continue on the main thread, with one
 * shared loading dialog shown around the work.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galretec.buckle.AppConfig;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.GalleryAdapter;
import com.galretec.buckle.beans.InviteImageData;
import com.galretec.buckle.beans.InviteImageItem;
import com.galretec.buckle.beans.InviteLinkData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.ThreadManager;
import com.galretec.buckle.utils.WeChatUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener, EasyPermissions callback target and carousel item-change
 * listener, so those three event sources all land in this class.
 */
public class ShareQrCodeActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, DiscreteScrollView.OnItemChangedListener<GalleryAdapter.ViewHolder> {
    /**
     * Intent extra key; its string value becomes url, which goes to the adapter and is encoded
     * into the QR codes for WeChat shares.
     */
    public static final String Key_Share_Url = "share-url";
    private DiscreteScrollView itemPicker;
    /**
     * Stays null until the first response with status 0000; both WeChat share methods index it
     * with currentAdapterPos, so the list must be loaded before they run.
     */
    private List<InviteImageItem> items;
    private PopupWindow popWindow;
    private IWXAPI api;
    /**
     * Last carousel position reported by onCurrentItemChanged; it starts at 0 and indexes both
     * items and GalleryAdapter.bitmaps.
     */
    private int currentAdapterPos;
    /**
     * Edge length in pixels of the square thumbnail attached to WeChat messages, so every
     * thumbnail is 150 by 150 whatever the source aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    private GalleryAdapter galleryAdapter;
    /**
     * Permission set checked by hasWritePermissions and requested by writeTask under request code
     * 124.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Subscription inviteFriendsSubscribe;
    /**
     * Handle for the image-list request; onDestroy unsubscribes it so its callbacks stop after the
     * screen is gone.
     */
    private Subscription inviteImageSubscribe;
    /**
     * One loading dialog shared by the image request and the three file-writing share paths; each
     * shows it in onStart and dismisses it in onCompleted or onError.
     */
    private QMUITipDialog tipDialog;
    /**
     * Replaced in iniWidgets by the intent extra; getStringExtra returns null when the extra is
     * absent, so the empty default does not survive in that case.
     */
    private String url = "";
    //QQ分享
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initStatusBar and iniWidgets, since both look up views by
        // id.
        setContentView(R.layout.activity_share_qr);
        initStatusBar();
        iniWidgets();

        // WeChat API handle used by send2WxChat and send2WxFriendCircle to dispatch their
        // requests.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // On a fresh instance the field is always null, so the QQ client is created here once per
        // activity instance.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this, "com.tencent.qq.fileprovider");
        }
    }

    private void iniWidgets() {
        // Built before inviteImage is called at the end of this method, because that request's
        // onStart shows this dialog right away.
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("正在加载").create();

        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("二维码分享");
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);
        findViewById(R.id.btn_share_qr).setOnClickListener(this);
        // Read before the adapter is constructed, so the adapter and later QR codes get the
        // intent's URL rather than the empty default.
        url = getIntent().getStringExtra(Key_Share_Url);
        itemPicker = findViewById(R.id.item_picker);
        itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
        itemPicker.addOnItemChangedListener(this);
        galleryAdapter = new GalleryAdapter(url);
        itemPicker.setAdapter(galleryAdapter);

        // Items away from the center shrink toward 80 percent of full size, so the selected image
        // stands out.
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());
        // Started last, once the adapter exists, because a successful response appends straight
        // into galleryAdapter.
        inviteImage();
    }

    /**
     * Makes the status_bar placeholder visible and sets its height to the system status bar
     * height, so a 72 px status bar gives a 72 px placeholder.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout layout = findViewById(R.id.status_bar);
        layout.setVisibility(View.VISIBLE);
        int statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams localParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        localParams.height = statusHeight;
        layout.setLayoutParams(localParams);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.btn_share_qr:
                // Sharing goes through the permission check first, because the QQ, QZone and save
                // options all write a file to storage.
                writeTask();
                break;
        }
    }

    /**
     * Sends the login token and reacts only when the response status is 0002, by showing the
     * login-expired dialog; other statuses and the response body are not used.
     */
    private void inviteFriends() {
        Map<String, String> pamas = new LinkedHashMap<>();
        pamas.put("token", GalreTecApplication.token);

        inviteFriendsSubscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .inviteLink(pamas)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InviteLinkData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ShareQrCodeActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(InviteLinkData data) {
                        // The whole condition holds only when the status is exactly 0002.
                        if (!"0000".equals(data.getStatus()) && TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Requests the invitation image list with an empty parameter map; the response runs on the
     * main thread so it can touch the adapter and dialog.
     */
    private void inviteImage() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        inviteImageSubscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .inviteImage(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InviteImageData>() {
                    @Override
                    public void onCompleted() {
                        // RxJava calls either onCompleted or onError, never both, so each of them
                        // dismisses the dialog on its own.
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ShareQrCodeActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(InviteImageData data) {
                        // Status 0000 stores the list and appends it to the adapter; 0002 leads to
                        // the login-expired dialog; any other status shows the server's message.
                        if ("0000".equals(data.getStatus())) {
                            items = data.getInfo();
                            galleryAdapter.addMoreData(items);
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(ShareQrCodeActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs synchronously during subscribe on the calling thread, so
                        // the dialog appears before the request begins.
                        tipDialog.show();
                    }
                });
    }

    /**
     * Builds the share popup lazily on first use and reuses it afterwards; each option dismisses
     * the popup before starting its own share or save.
     */
    private void showPopWindow() {
        if (popWindow == null) {
            //窗口布局
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popUpView = layoutInflater.inflate(R.layout.popup_invite_share, null);
            TextView tv_share_wx = popUpView.findViewById(R.id.tv_share_wx);
            TextView tv_share_friends = popUpView.findViewById(R.id.tv_share_friends);
            TextView tv_share_QQ = popUpView.findViewById(R.id.tv_share_QQ);
            TextView tv_share_qqZone = popUpView.findViewById(R.id.tv_share_qqZone);
            TextView tv_share_save = popUpView.findViewById(R.id.tv_share_save);
            tv_share_save.setText("保存本地");
            Drawable dSave = getResources().getDrawable(R.drawable.icon_share_save);
            dSave.setBounds(0, 0, dSave.getMinimumWidth(), dSave.getMinimumHeight());// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
            tv_share_save.setCompoundDrawables(null, dSave, null, null);

            tv_share_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                    send2WxChat();
                }
            });

            tv_share_friends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                    send2WxFriendCircle();
                }
            });

            tv_share_QQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                    go2QQ();
                }
            });

            tv_share_qqZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                    go2QQZone();
                }
            });

            tv_share_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                    saveBitmap2Local();
                }
            });

            // Full screen width, with height fitted to the inflated content.
            popWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focus, outside touch and a non-null background together let a touch outside the
            // popup or the back key dismiss it.
            popWindow.setFocusable(true);
            popWindow.setOutsideTouchable(true);
            popWindow.setBackgroundDrawable(new BitmapDrawable());
            popWindow.setAnimationStyle(R.style.anim_menu_bottombar);
            // Restores full window opacity whenever the popup closes, undoing the dimming applied
            // just before showing it.
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1F;
                    getWindow().setAttributes(lp);
                }
            });
        }
        // Guards against a second show while the popup is open; for example, onPermissionsGranted
        // and the annotated writeTask can both call this after a grant, and the second call then
        // does nothing.
        if (!popWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the activity window to 80 percent opacity while the popup is visible.
            lp.alpha = 0.8F;
            getWindow().setAttributes(lp);
            // Anchored to the root view lnr_invite_friends with bottom gravity, so the popup
            // slides up from the bottom edge.
            popWindow.showAtLocation((View) findViewById(R.id.lnr_invite_friends), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onCurrentItemChanged(@Nullable GalleryAdapter.ViewHolder viewHolder, int adapterPosition) {
        Log.e("adapterPosition", String.valueOf(adapterPosition) + "---");
        // Every share path reads this value when it runs, so the selection at the moment of the
        // tap decides which image is shared.
        currentAdapterPos = adapterPosition;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Called by EasyPermissions after the user grants the request made in writeTask.
        showPopWindow();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial sends the user to the app settings screen; an ordinary denial
        // does nothing, so the next tap asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("在设置-应用-布扣-权限中开启读写与拍照权限，以正常使用功能")
                    .build()
                    .show();
        }
    }

    private boolean hasWritePermissions() {
        return EasyPermissions.hasPermissions(this, WRITE);
    }

    /**
     * Code 124 matches the requestPermissions call below, so EasyPermissions calls this method
     * again once every permission in WRITE is granted.
     */
    @AfterPermissionGranted(124)
    public void writeTask() {
        if (hasWritePermissions()) {
            showPopWindow();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_write), 124, WRITE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which dispatches it to onPermissionsGranted or
        // onPermissionsDenied and to the method annotated for code 124.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Loads the selected item's thumb with Glide, encodes url as a QR code of width_px by
     * height_px, draws it onto the background, and sends the result to a WeChat chat.
     */
    public void send2WxChat() {
        final InviteImageItem item = items.get(currentAdapterPos);
        Glide.with(this)
                .asBitmap()
                .load(item.getThumb())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap background, Transition<? super Bitmap> transition) {
                        // The server sends sizes as strings; a non-numeric value throws
                        // NumberFormatException inside the Glide callback.
                        int reqHeight = Integer.parseInt(item.getHeight_px());
                        int reqWidth = Integer.parseInt(item.getWidth_px());
                        Bitmap qr = CodeCreator.createQRCode(url, reqWidth, reqHeight, null);

                        Bitmap bitmap = mergeBitmap(background, qr, item);

                        WXImageObject imgObj = new WXImageObject(bitmap);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;

                        // The thumbnail has to be scaled before the full bitmap is recycled,
                        // because a recycled bitmap can no longer be read.
                        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                        bitmap.recycle();
                        msg.thumbData = WeChatUtil.bmpToByteArray(thumb, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Yields "img" followed by the current milliseconds, so each request gets
                        // its own transaction id.
                        req.transaction = buildTransaction("img");
                        req.message = msg;
                        // Session scene sends the image to a chat; send2WxFriendCircle differs
                        // only in using the timeline scene.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        api.sendReq(req);
                    }
                });

    }

    /**
     * Same flow as send2WxChat, but the request targets the WeChat Moments timeline instead of a
     * chat.
     */
    public void send2WxFriendCircle() {
        final InviteImageItem item = items.get(currentAdapterPos);
        Glide.with(this)
                .asBitmap()
                .load(item.getThumb())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap background, Transition<? super Bitmap> transition) {
                        int reqHeight = Integer.parseInt(item.getHeight_px());
                        int reqWidth = Integer.parseInt(item.getWidth_px());
                        Bitmap qr = CodeCreator.createQRCode(url, reqWidth, reqHeight, null);

                        Bitmap bitmap = mergeBitmap(background, qr, item);

                        WXImageObject imgObj = new WXImageObject(bitmap);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                        bitmap.recycle();
                        msg.thumbData = WeChatUtil.bmpToByteArray(thumb, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("img");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);
                    }
                });
    }

    /**
     * Canvas size comes from width_bj by height_bj, the background is drawn at the origin, and the
     * QR code goes at left_px, top_px. For example, with 750 by 1334 and a 200 px QR at 275, 900,
     * the code covers x 275 to 475 and y 900 to 1100. Anything past the canvas edge is clipped.
     */
    private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap, InviteImageItem item) {
        // RGB_565 stores 2 bytes per pixel and has no alpha channel, so any transparent pixels in
        // the drawn images come out opaque.
        Bitmap bitmap = Bitmap.createBitmap(Integer.parseInt(item.getWidth_bj()), Integer.parseInt(item.getHeight_bj()), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(firstBitmap, 0f, 0f, null);
        canvas.drawBitmap(secondBitmap, Integer.parseInt(item.getLeft_px()), Integer.parseInt(item.getTop_px()), null);
        return bitmap;
    }

    private String buildTransaction(final String type) {
        // With type "img" the result is "img" plus the millisecond clock; a null type gives the
        // digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Builds a QQ image-share bundle from the absolute path of the file written by go2QQ.
     */
    public void connectQQ(String path) {
        Bundle bundle = new Bundle();
        File file = new File(path);
        String localPath = file.getAbsolutePath();
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localPath);
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "布扣");
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0);

        doShareToQQ(bundle);
    }

    private void doShareToQQ(final Bundle params) {
        // The share is skipped silently when no QQ client exists.
        if (mTencent != null) {
            mTencent.shareToQQ(this, params, qqShareListener);
        }
    }

    /**
     * Passed to shareToQQ to receive the outcome of the QQ share.
     */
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

    /**
     * Passed to shareToQzone to receive the outcome of the QZone share.
     */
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

    /**
     * Builds an image-and-text QZone bundle whose image list holds exactly one entry, the absolute
     * path of the file written by go2QQZone.
     */
    public void shareQQZone(String path) {
        Bundle bundle = new Bundle();
        bundle.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        bundle.putString(QzoneShare.SHARE_TO_QQ_TITLE, "布扣");
        bundle.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, "布扣");
        bundle.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, "http://www.qq.com");
        File file = new File(path);
        ArrayList<String> list = new ArrayList<>();
        list.add(file.getAbsolutePath());
        bundle.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, list);
        doShareToQzone(bundle);
    }

    private void doShareToQzone(final Bundle params) {
        //QZone分享需要主线程执行
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The null check runs when the posted runnable executes, not at the moment of
                // posting.
                if (mTencent != null) {
                    mTencent.shareToQzone(ShareQrCodeActivity.this, params, qZoneShareListener);
                }
            }
        });
    }

    /**
     * Takes the adapter's bitmap for the current position on the main thread before any IO starts,
     * so later carousel moves cannot change which image gets written.
     */
    public void saveBitmap2Local() {
        final Bitmap resultBitmap = GalleryAdapter.bitmaps.get(currentAdapterPos);
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                File file = new File(AppConfig.getDefaultSharePath());
                // The same fixed file name is used by all three file paths, and any earlier copy
                // is deleted first, so each save or share overwrites the last one.
                File f = new File(file, "buckleShare.jpg");
                if (f.exists()) {
                    f.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                    // The path is emitted only after the stream is flushed, so the main-thread
                    // steps see a complete file.
                    subscriber.onNext(f.getAbsolutePath());
                    subscriber.onCompleted();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Write failures reach onError, which shows the save-failed toast.
                    subscriber.onError(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    // The stream is closed whether or not writing succeeded; a failed close is
                    // only logged.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(ShareQrCodeActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String filePath) {
                        if (TextUtils.isEmpty(filePath))
                            return;
                        // The last path segment becomes the gallery title; for example, a path
                        // ending in share/buckleShare.jpg gives buckleShare.jpg.
                        String[] split = filePath.split("/");
                        String picName = split[split.length - 1];
                        try {
                            // Copies the file into MediaStore; a failure here is only logged, and
                            // the scan broadcast and success toast still run.
                            MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(),
                                    filePath, picName, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // 最后通知图库更新
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + filePath)));
                        Toast.makeText(ShareQrCodeActivity.this, "图片保存图库成功", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /**
     * Writes the selected adapter bitmap to the shared file on an IO thread, then hands the path
     * to connectQQ on the main thread.
     */
    public void go2QQ() {
        final Bitmap resultBitmap = GalleryAdapter.bitmaps.get(currentAdapterPos);
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                File file = new File(AppConfig.getDefaultSharePath());
                File f = new File(file, "buckleShare.jpg");
                if (f.exists()) {
                    f.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                    subscriber.onNext(f.getAbsolutePath());
                    subscriber.onCompleted();
                } catch (FileNotFoundException e) {
                    // Write exceptions here are logged and are not passed to the subscriber.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                subscriber.onNext(f.getAbsolutePath());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(String path) {
                        // Runs on the main thread because of observeOn, which is where connectQQ
                        // and the QQ client call happen.
                        connectQQ(path);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /**
     * Same file-writing flow as go2QQ, but the path goes to shareQQZone, which posts the QZone
     * call to the main handler.
     */
    public void go2QQZone() {
        final Bitmap resultBitmap = GalleryAdapter.bitmaps.get(currentAdapterPos);
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                File file = new File(AppConfig.getDefaultSharePath());
                File f = new File(file, "buckleShare.jpg");
                if (f.exists()) {
                    f.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                    subscriber.onNext(f.getAbsolutePath());
                    subscriber.onCompleted();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                subscriber.onNext(f.getAbsolutePath());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(String path) {
                        // Already on the main thread here, but doShareToQzone still posts a
                        // runnable, so the QZone call runs on a later main-loop pass.
                        shareQQZone(path);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inviteImageSubscribe != null) {
            if (!inviteImageSubscribe.isUnsubscribed()) {
                inviteImageSubscribe.unsubscribe();
            }
        }
    }

    /**
     * Pager adapter that serves fragments straight from the list it was given; getItem and
     * getCount both delegate to that list.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // The position must be within the list bounds, or List.get throws.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are intentionally never removed.
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page gets an empty title.
            return "";
        }
    }
}
