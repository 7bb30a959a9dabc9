/*
 * Shows the text of one message, taken either straight from push-notification extras or fetched
 * from the server by id. onCreate inflates the layout and sizes the status-bar spacer. iniWidgets
 * then picks the source: a non-empty Key_Message_Details extra leads to getMessageItem, which runs
 * the request on an IO thread and writes the content into contentTv on the main thread. The
 * subscription is kept in a field so onDestroy can cancel a request still in flight, and its
 * callbacks then never reach the views of a destroyed activity.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.MessageItem;
import com.galretec.buckle.beans.MessageItemDetailsData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageItemDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key that holds the message id; MessageListActivity puts the id here when it
     * opens this screen.
     */
    public static final String Key_Message_Details = "key-message-details";
    private TextView contentTv;
    /**
     * Handle of the pending detail request; it stays null unless getMessageItem has run.
     */
    private Subscription subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_item_details);
        // Runs after setContentView because it looks up views in the inflated layout.
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView titleTv = (TextView) findViewById(R.id.tv_toolbar_title);
        titleTv.setText("消息详情");

        TextView backBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        contentTv = (TextView) findViewById(R.id.tv_msgDetails_content);

        final Intent intent = getIntent();
        if (intent != null) {
            final String stringExtra = intent.getStringExtra(Key_Message_Details);
            // getStringExtra returns null when the key is absent, and TextUtils.isEmpty treats
            // null and "" alike, so both cases take the extras branch instead of a server lookup.
            if (TextUtils.isEmpty(stringExtra)) {
                // Opened from a push notification: show the alert text
                String content = null;
                final Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    extras.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                    content = extras.getString("cn.jpush.android.ALERT");
                }

                // If the extras are null or lack the alert key, content stays null and the
                // TextView shows empty text.
                contentTv.setText(content);
            } else {
                getMessageItem(stringExtra);
            }
        }
    }

    /**
     * Makes the in-layout status_bar spacer as tall as the system status bar, so the toolbar
     * starts below it. The cast needs the spacer's parent to be a LinearLayout, since a view's
     * layout params take their type from its parent.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);

        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        lp.height = statusBarHeight;
        statusBar.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Request parameters go in a LinkedHashMap, so they keep insertion order: token first, then
     * id.
     */
    private void getMessageItem(String messageItemId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("id", messageItemId);

        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .messageDetails(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MessageItemDetailsData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures only show a toast, and contentTv keeps
                        // whatever text it had.
                        Toast.makeText(MessageItemDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MessageItemDetailsData messageItemDetailsData) {
                        // "0000" shows the content, "0002" opens the base activity's login-expired
                        // dialog, and any other status shows the server's own message as a toast.
                        if ("0000".equals(messageItemDetailsData.getStatus())) {
                            final MessageItem info = messageItemDetailsData.getInfo();
                            contentTv.setText(info.getContent());
                        } else if (TextUtils.equals("0002", messageItemDetailsData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(MessageItemDetailsActivity.this, messageItemDetailsData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops any pending onNext or onError, so they never run after the activity
        // is gone.
        if (subscribe != null && !subscribe.isUnsubscribed()) subscribe.unsubscribe();
    }
}
