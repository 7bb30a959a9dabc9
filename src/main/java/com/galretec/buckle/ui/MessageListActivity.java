/*
 * Lists the user's messages in a paged, pull-to-refresh list and lets them mark messages read,
 * either one at a time or as a batch in a selection mode. SmartRefreshLayout drives two loaders:
 * refresh resets to page 1 and replaces the items, while load-more advances curPageIndex and
 * appends. Both read pageCounts from the response to decide whether more pages remain. Item clicks
 * depend on the adapter mode: in mode 0 a read item opens MessageItemDetailsActivity and an unread
 * one is first marked read on the server, while in mode 1 clicks toggle selection for the batch
 * mark-read button. Leaving by the toolbar back button or the back key posts a MessageRefreshEvent
 * on EventBus.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MessageAdapter;
import com.galretec.buckle.beans.MessageData;
import com.galretec.buckle.beans.MessageInfo;
import com.galretec.buckle.beans.MessageItem;
import com.galretec.buckle.beans.MessageMarkReadData;
import com.galretec.buckle.beans.MessageRefreshEvent;
import com.galretec.buckle.interfaces.OnMessageItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageListActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    /**
     * Total page count reported by the server. It is -1 until the first successful response and is
     * compared against curPageIndex to decide whether load-more is exhausted.
     */
    private int pageCounts = -1;
    /**
     * 1-based page last requested. Load-more increments it before the request and rolls it back on
     * failure, so a retry asks for the same page again.
     */
    private int curPageIndex = 1;
    /**
     * Items from every page loaded so far, read by isAllRead and by the toolbar button's guard;
     * null until the first successful refresh.
     */
    private List<MessageItem> items;
    private MessageAdapter messageAdapter;
    private QMUITipDialog tipDialog;
    /**
     * Status value that isAllRead compares each parsed item status against.
     */
    private static int READED_CODE = 0;//0未读 1 已读
    /**
     * Handle of the latest list request. Each refresh or load-more overwrites it, so onDestroy
     * cancels only the most recent one.
     */
    private Subscription subscribe;
    private TextView handleBtn;
    private LinearLayout selectAllLnr;
    private TextView markReadTv;
    /**
     * Handle of the latest mark-read request, whether single or batch.
     */
    private Subscription setReadSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        // One loading dialog shared by both mark-read calls; each shows it in onStart and
        // dismisses it on completion or error.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView titleTv = (TextView) findViewById(R.id.tv_toolbar_title);
        titleTv.setText("消息");

        TextView backBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        // The button's label doubles as the mode state: updateDisplay compares it with "标记已读" to
        // decide whether to enter or leave selection mode.
        handleBtn = (TextView) findViewById(R.id.btn_toolbar_handle);
        handleBtn.setText("标记已读");
        handleBtn.setTextColor(getResources().getColor(R.color.main_color));
        handleBtn.setOnClickListener(this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout_myMessage);
        final ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setEnableLastTime(false);
        classicsHeader.setAccentColor(getColor(R.color.refresh_header_accent));
        classicsHeader.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off while the list doesn't fill the screen, so a short first page does
        // not trigger a request for page 2.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(classicsFooter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getMessageListRefresh();
            }
        });


        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getMessageListLoadMore();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_myMessage);
        // The adapter starts in mode 0 (open or mark a single item); updateDisplay switches it to
        // 1 for multi-selection.
        messageAdapter = new MessageAdapter(onMessageItemClickListener, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(messageAdapter);

        selectAllLnr = (LinearLayout) findViewById(R.id.lnr_myMessage_selectAll);
        final CheckBox selectAllTv = (CheckBox) findViewById(R.id.chk_myMessage_selectAll);
        // Select-all makes the adapter select or clear every item, then redraws all rows because
        // the selection state of each one may have changed.
        selectAllTv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                messageAdapter.selectAll(isChecked);
                messageAdapter.notifyDataSetChanged();
            }
        });

        markReadTv = (TextView) findViewById(R.id.tv_myMessage_markRead);
        markReadTv.setOnClickListener(this);

        // autoRefresh plays the header animation and fires onRefresh, so the first page loads
        // through the same path as a manual pull.
        refreshLayout.autoRefresh();
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);

        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        lp.height = statusBarHeight;
        statusBar.setLayoutParams(lp);
    }

    private OnMessageItemClickListener onMessageItemClickListener = new OnMessageItemClickListener() {
        @Override
        public void onItemClick(MessageItem mi, int position) {
            final int curMode = messageAdapter.getCurMode();
            if (curMode == 0) {
                // Status "1" opens the details directly. Any other value first calls the mark-read
                // endpoint, which opens the details only after the server answers "0000".
                if (TextUtils.equals(mi.getStatus(), "1")) {
                    final Intent intent = new Intent(MessageListActivity.this, MessageItemDetailsActivity.class);
                    intent.putExtra(MessageItemDetailsActivity.Key_Message_Details, mi.getId());
                    startActivity(intent);
                } else {
                    markReadItemMessage(mi);
                }
            } else if (curMode == 1) {
                // In selection mode a tap only flips the item's selected state and redraws the
                // list.
                messageAdapter.toggleItem(mi);
                messageAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Toggles selection mode. When isAllRead returns false it always falls back to normal mode.
     * Otherwise the button label decides: "标记已读" enters mode 1 and shows the select-all bar, and
     * any other label leaves it. It is also called after a successful batch mark-read.
     */
    private void updateDisplay() {

        if (!isAllRead()) {
            selectAllLnr.setVisibility(View.GONE);
            handleBtn.setText("标记已读");
            messageAdapter.setMode(0);
            return;
        }

        if (TextUtils.equals("标记已读", handleBtn.getText().toString())) {
            selectAllLnr.setVisibility(View.VISIBLE);
            messageAdapter.setMode(1);
            handleBtn.setText("取消");
        } else {
            handleBtn.setText("标记已读");
            selectAllLnr.setVisibility(View.GONE);
            messageAdapter.setMode(0);
        }
    }

    /**
     * Returns true as soon as any loaded item's status parses to READED_CODE, and false when none
     * does or the list is empty. Example: statuses "1","0" give 1 and then 0, so the second item
     * returns true. The Integer is unboxed for ==, so values are compared, not references. A
     * non-numeric status makes Integer.valueOf throw NumberFormatException.
     */
    private boolean isAllRead() {
        for (int i = 0; i < items.size(); i++) {
            final MessageItem messageItem = items.get(i);
            final Integer status = Integer.valueOf(messageItem.getStatus());
            if (status == READED_CODE) return true;
        }

        return false;
    }

    /**
     * Posts a MessageRefreshEvent to the default EventBus for any subscriber registered there.
     */
    private void sendPostNotify() {
        EventBus.getDefault().post(new MessageRefreshEvent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                // finish() only schedules the activity to close, so the event is still posted
                // after it.
                sendPostNotify();
                break;
            case R.id.btn_toolbar_handle:
                // Selection mode can't be toggled until at least one message has loaded, which
                // also keeps isAllRead from reading a null list.
                if (items == null || items.size() <= 0) return;
                updateDisplay();
                break;
            case R.id.tv_myMessage_markRead:
                final List<MessageItem> needMarkItems = messageAdapter.getSelectedItem();
                if (needMarkItems.isEmpty()) {
                    Toast.makeText(this, "请先选中未读消息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Joins the selected ids with commas, then deletes the last character. Example:
                // ids 12, 15 and 20 build "12,15,20," and end as "12,15,20". The list is non-empty
                // here, so there is always a trailing comma to delete.
                final StringBuilder stringBuilder = new StringBuilder();
                for (MessageItem markItem : needMarkItems) {
                    stringBuilder.append(markItem.getId());
                    stringBuilder.append(",");
                }
                final String idStrs = stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
                markReadAllMessage(idStrs);
                break;
            default:
                break;
        }
    }

    private void getMessageListRefresh() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // Refresh always restarts at page 1, so the next load-more continues from page 2.
        curPageIndex = 1;
        params.put("page", String.valueOf(curPageIndex));
        params.put("type", "");

        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .messageList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MessageData>() {
                    @Override
                    public void onCompleted() {
                        // When the reported page count is 1 or less, the footer switches to
                        // no-more-data and load-more stops firing until the next refresh.
                        if (pageCounts > 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Ends the header animation even on failure, so the user can pull again.
                        refreshLayout.finishRefresh();
                        Toast.makeText(MessageListActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MessageData messageData) {
                        if ("0000".equals(messageData.getStatus())) {
                            final MessageInfo info = messageData.getInfo();
                            if (info != null) {
                                // Integer.parseInt throws if the page field isn't numeric. The old
                                // list is emptied before the response's list takes its place, and
                                // the adapter receives the new list in full.
                                pageCounts = Integer.parseInt(info.getPage());
                                if (items != null) items.clear();
                                items = info.getList();
                                messageAdapter.refreshAddData(items);
                            }
                        } else if (TextUtils.equals("0002", messageData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(MessageListActivity.this, messageData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    private void getMessageListLoadMore() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // Incremented before the request, and both the onError and non-success branches decrement
        // it. Example: with page 2 loaded the request asks for 3; if it fails, the index returns
        // to 2 and the next attempt asks for 3 again.
        curPageIndex += 1;
        params.put("page", String.valueOf(curPageIndex));
        params.put("type", "");

        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .messageList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MessageData>() {
                    @Override
                    public void onCompleted() {
                        // Example: pageCounts 3. After page 3 loads, curPageIndex is 3, which is
                        // not < 3, so the footer shows no-more-data.
                        if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        curPageIndex -= 1;
                        refreshLayout.finishLoadMore();
                        Toast.makeText(MessageListActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MessageData messageData) {
                        if ("0000".equals(messageData.getStatus())) {
                            final MessageInfo info = messageData.getInfo();
                            if (info != null) {
                                pageCounts = Integer.parseInt(info.getPage());
                                // This local list shadows the field. The field is replaced by a
                                // copy holding every loaded page, so isAllRead and the toolbar
                                // button check all of them.
                                final List<MessageItem> items = info.getList();
                                messageAdapter.loadMoreAddData(items);
                                final List<MessageItem> allItems = new ArrayList<>();
                                if (MessageListActivity.this.items != null) allItems.addAll(MessageListActivity.this.items);
                                if (items != null) allItems.addAll(items);
                                MessageListActivity.this.items = allItems;
                            }
                        } else if (TextUtils.equals("0002", messageData.getStatus())) {
                            curPageIndex -= 1;
                            showLoginExpireDialog();
                        } else {
                            curPageIndex -= 1;
                            Toast.makeText(MessageListActivity.this, messageData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Posts the refresh event when the back key goes down; default key handling then continues
        // in the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            sendPostNotify();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both subscriptions are cancelled, so late responses never touch the views or the dialog
        // after destroy.
        if (subscribe != null && !subscribe.isUnsubscribed()) subscribe.unsubscribe();
        if (setReadSubscribe != null && !setReadSubscribe.isUnsubscribed()) setReadSubscribe.unsubscribe();
    }

    /**
     * Sends all the comma-joined ids in one request. On "0000" the adapter marks those ids read
     * and updateDisplay re-evaluates selection mode. onStart disables the mark-read button and
     * shows the dialog, and onCompleted or onError restore both, so the button can't send a second
     * batch while one is pending.
     */
    private void markReadAllMessage(final String idStrs) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("ids", idStrs);

        setReadSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .messageRead(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MessageMarkReadData>() {
                    @Override
                    public void onCompleted() {
                        markReadTv.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        markReadTv.setEnabled(true);
                        Toast.makeText(MessageListActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(MessageMarkReadData messageMarkReadData) {
                        if ("0000".equals(messageMarkReadData.getStatus())) {
                            messageAdapter.markItems2Read(idStrs);
                            updateDisplay();
                        } else if (TextUtils.equals("0002", messageMarkReadData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(MessageListActivity.this, messageMarkReadData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // In RxJava 1, onStart runs synchronously inside subscribe on the calling
                        // thread. Here that is the main thread from onClick, so it can touch views
                        // before the request goes out.
                        markReadTv.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }

    /**
     * Marks one unread message read on the server and opens its details only after success. It
     * reuses setReadSubscribe, tipDialog and the markReadTv enable/disable handling of the batch
     * call.
     */
    private void markReadItemMessage(final MessageItem itemToRead) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("ids", itemToRead.getId());

        setReadSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .messageRead(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MessageMarkReadData>() {
                    @Override
                    public void onCompleted() {
                        markReadTv.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        markReadTv.setEnabled(true);
                        tipDialog.dismiss();
                        Toast.makeText(MessageListActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MessageMarkReadData messageMarkReadData) {
                        if ("0000".equals(messageMarkReadData.getStatus())) {
                            // The adapter's copy is updated before the details open, so the row
                            // already shows the item as read when the user comes back.
                            messageAdapter.markItem2Read(itemToRead);
                            final Intent intent = new Intent(MessageListActivity.this, MessageItemDetailsActivity.class);
                            intent.putExtra(MessageItemDetailsActivity.Key_Message_Details, itemToRead.getId());
                            startActivity(intent);
                        } else if (TextUtils.equals("0002", messageMarkReadData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(MessageListActivity.this, messageMarkReadData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        markReadTv.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }
}
