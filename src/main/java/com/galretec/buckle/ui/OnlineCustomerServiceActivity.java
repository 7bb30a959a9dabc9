/*
 * Shows a two-column grid of customer-service contacts fetched from the server and lets the user
 * act on each one. onCreate sizes the status-bar spacer, then iniWidgets builds the loading
 * dialog, toolbar and adapter before starting customerService. That RxJava subscription shows the
 * dialog on start and dismisses it on completion or error. A "0000" reply is flattened by
 * transformData into typed items for the adapter. Tapping an item routes by its connect type to a
 * QQ confirmation dialog, a clipboard copy, or a bottom sheet that opens the dialer, and onDestroy
 * cancels the request if it is still running.
 */
package com.galretec.buckle.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.adapters.CustomerServiceAdapter;
import com.galretec.buckle.beans.CustomerServiceData;
import com.galretec.buckle.beans.CustomerServiceInfo;
import com.galretec.buckle.beans.CustomerServiceItem;
import com.galretec.buckle.interfaces.OnCustomerServiceItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OnlineCustomerServiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Besides holding the grid, this view's message queue times the dismissal of the copy-success
     * dialog in copyToClipboard.
     */
    private RecyclerView mRecyclerView;
    /**
     * The loading dialog is shared by the request's subscriber callbacks; copyToClipboard declares
     * a local of the same name, so it never touches this one.
     */
    private QMUITipDialog tipDialog;
    private CustomerServiceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_customer_service);

        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        // This must be created before customerService runs, because the subscriber's onStart calls
        // show on it.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText("客服热线");
        TextView btn_toolbar_back = findViewById(R.id.btn_toolbar_back);
        btn_toolbar_back.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recycler_customer_service);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter has to exist before the request starts, since onNext hands the converted
        // items to it.
        adapter = new CustomerServiceAdapter(this, imageItemClickListener);
        mRecyclerView.setAdapter(adapter);

        //request data
        customerService();
    }

    /**
     * As a field initializer this runs when the activity is constructed, so the listener already
     * exists when iniWidgets passes it to the adapter.
     */
    private OnCustomerServiceItemClickListener imageItemClickListener = new OnCustomerServiceItemClickListener() {
        @Override
        public void onItemClick(CustomerServiceItem item) {
            // The type codes match the ones transformData assigns: 0 for QQ, 1 for WeChat, 2 for
            // phone. Any other value is silently ignored.
            int connectType = item.getConnectType();
            if (0 == connectType) {//QQ
                showConnectQQDialog(item);
            } else if (1 == connectType) {//微信
                copyToClipboard(item.getConnectValue());
            } else if (2 == connectType) {
                String phoneNumber = item.getConnectValue();
                // Opens a centered sheet with no title, no built-in cancel button, no dragging and
                // no check marks.
                showPhoneBottomSheetList(true, false, false, null, 2, false, false, phoneNumber);
            }

        }
    };

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);

        LinearLayout statusBarLayout;
        int statusBarHeight;
        statusBarLayout = findViewById(R.id.status_bar);
        statusBarLayout.setVisibility(View.VISIBLE);
        statusBarHeight = StatusUtils.getStatusBarHeight(this);
        // The cast requires the spacer's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBarLayout.getLayoutParams();
        lp.height = statusBarHeight;
        statusBarLayout.setLayoutParams(lp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_toolbar_back) {
            //返回键
            finish();
        }
    }

    /**
     * Kept so onDestroy can cancel a pending request; otherwise its callbacks could run against a
     * finished activity.
     */
    private Subscription serviceSubscribe;

    private void customerService() {
        // Empty map: the request sends no parameters.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        // The network call runs on the IO scheduler and results are delivered on the main thread,
        // so the callbacks can touch dialogs, toasts and the adapter directly.
        serviceSubscribe = service.customerService(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CustomerServiceData>() {
                    // In RxJava 1 only one of onCompleted and onError ends a stream, so each of
                    // them dismisses the loading dialog itself.
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(OnlineCustomerServiceActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(CustomerServiceData response) {
                        String status = response.getStatus();
                        // "0000" means success; "0002" triggers the login-expired dialog; any
                        // other status shows the server's own message in a toast.
                        if ("0000".equals(status)) {
                            CustomerServiceInfo info = response.getInfo();
                            List<CustomerServiceItem> itemList = transformData(info);
                            adapter.addMore(itemList);
                        } else {
                            if (TextUtils.equals("0002", status)) {
                                showLoginExpireDialog();
                            } else {
                                Toast.makeText(OnlineCustomerServiceActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // onStart runs synchronously inside subscribe on the calling main thread,
                    // before the request is sent, so showing the dialog here is safe.
                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /**
     * Output order is all QQ entries, then WeChat, then phone. For example, one QQ, two WeChat and
     * one phone entry fill positions 0–3: QQ and the first WeChat in row one, the second WeChat
     * and the phone in row two. A null info returns null, and each of the three lists must be
     * non-null or the for-each throws NullPointerException.
     */
    private List<CustomerServiceItem> transformData(CustomerServiceInfo info) {
        List<CustomerServiceItem> itemList = null;
        if (info != null) {
            itemList = new ArrayList<>();

            List<String> qqList = info.getQq_service();
            List<String> wxList = info.getWx_service();
            List<String> phoneList = info.getTel_service();

            CustomerServiceItem serviceItem;
            for (String item : qqList) {
                serviceItem = new CustomerServiceItem();
                serviceItem.setConnectType(0);
                serviceItem.setConnectValue(item);

                itemList.add(serviceItem);
            }

            for (String item : wxList) {
                serviceItem = new CustomerServiceItem();
                serviceItem.setConnectType(1);
                serviceItem.setConnectValue(item);

                itemList.add(serviceItem);
            }
            for (String item : phoneList) {
                serviceItem = new CustomerServiceItem();
                serviceItem.setConnectType(2);
                serviceItem.setConnectValue(item);

                itemList.add(serviceItem);
            }
        }

        return itemList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The guard skips the call when the request never started or has already ended.
        if (serviceSubscribe != null && !serviceSubscribe.isUnsubscribed())
            serviceSubscribe.unsubscribe();
    }

    /**
     * A two-button confirmation: cancel or tapping outside just closes it; confirm closes it and
     * opens a QQ chat through the mqqwpa scheme.
     */
    private void showConnectQQDialog(CustomerServiceItem item) {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);

        TextView tvMessage = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        tvMessage.setText("确定要跳转到QQ吗?");

        Button btnConfirm = tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel = tipsDialog.findViewById(R.id.btnCancel_exit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();

                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + item.getConnectValue();//uin是发送过去的qq号码
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }


    /**
     * An empty or null value copies nothing and shows no dialog.
     */
    private void copyToClipboard(String connectValue) {
        if (!TextUtils.isEmpty(connectValue)) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", connectValue);
            clipboardManager.setPrimaryClip(clipData);

            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                    .setTipWord("复制成功")
                    .create();
            tipDialog.show();
            // The success dialog is dismissed 1500 ms later on the UI thread, posted through the
            // recycler view.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }

            }, 1500);
        }
    }

    /**
     * The sheet always has two rows: position 0 dials, position 1 is the cancel row. Every tap
     * dismisses the sheet first, so the cancel row needs no handler of its own.
     */
    private void showPhoneBottomSheetList(boolean gravityCenter, boolean addCancelBtn, boolean useNativeBottomSheet, CharSequence title, int mNormalTitleStyle, boolean allowDrag, boolean withIcon, final String telPhone) {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        builder.setGravityCenter(gravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(this))
                .setTitle(title)
                .setAddCancelBtn(addCancelBtn)
                .setAllowDrag(allowDrag)
                .setNeedRightMark(withIcon)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        if (0 == position) {
                            callPhone(telPhone);
                        }
                    }
                });
        if (withIcon) {
            builder.setCheckedIndex(40);
        }
        // With telPhone "123456" the first row reads "呼叫" followed by a tab and then 123456.
        String txt = String.format("呼叫\t%1$s", telPhone);
        builder.addItem(txt);
        builder.addItem("取消");
        builder.build().show();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call, so no call
     * permission is needed.
     */
    public void callPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }
}
