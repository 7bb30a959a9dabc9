/*
 * Lists the user's bank cards with pull-to-refresh and paged load-more, and lets the user add,
 * edit or delete a card. The page counters are shared by both loaders. A refresh resets the page
 * to 1. A load-more first advances the page, moves it back on failure, and compares it with the
 * server's page count to decide whether the footer stops. Adding a card first checks that the
 * stored profile has an ID card number. Deleting asks for confirmation, shows a loading dialog,
 * and on success calls autoRefresh to reload page 1. An EventBus event does the same reload;
 * registration spans onCreate to onDestroy.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MyBankCardListAdapter;
import com.galretec.buckle.beans.BankCardData;
import com.galretec.buckle.beans.BankCardDelData;
import com.galretec.buckle.beans.BankCardInfo;
import com.galretec.buckle.beans.BankCardItem;
import com.galretec.buckle.beans.BankCardListRefreshEvent;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.interfaces.OnMyBankCardItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyBankCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Receives the first page through refreshAddData and later pages through loadMoreAddData.
     */
    private MyBankCardListAdapter bankCardListAdapter;
    /**
     * Wraps the list. It is hidden when the first page comes back empty and shown again when a
     * later refresh finds cards.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * Shown instead of the list when a refresh returns no cards.
     */
    private TextView noDataTv;

    /**
     * Shared by refresh and load-more; only the most recent list request is kept, so onDestroy
     * cancels just that one.
     */
    private Subscription listSubscribe;
    private Subscription delSubscribe;

    /**
     * Built once in iniWidgets and reused by every delete request, shown in its onStart and
     * dismissed on completion or error.
     */
    private QMUITipDialog tipDialog;
    //页码相关
    private int pageCounts=-1;
    /**
     * 1-based number of the last page requested, not the last page received.
     */
    private int curPageIndex=1;
    private OnMyBankCardItemClickListener onMyBankCardItemClickListener=new OnMyBankCardItemClickListener() {
        @Override
        public void onItemClick(BankCardItem cardItem) {

        }

        @Override
        public void onItemDeleteClick(BankCardItem cardItem) {
            // Opens a centred list sheet with no title, no built-in cancel button, no dragging and
            // no check marks, bound to the tapped card.
            showSimpleBottomSheetList(true,false,false,null,3,false,false,cardItem);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank_card);

        // Must be registered before any BankCardListRefreshEvent is posted, or onEventMainThread
        // never runs; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        initStatusBar();

        iniWidgets();


    }

    private void iniWidgets() {
        // Loading dialog shown while a delete request is in flight.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText("银行卡");

        TextView back = (TextView) findViewById(R.id.btn_toolbar_back);
        back.setOnClickListener(this);
        TextView handle=(TextView)findViewById(R.id.btn_toolbar_handle);
        handle.setText("添加");
        handle.setTextColor(getResources().getColor(R.color.colorPrimary));
        handle.setOnClickListener(this);

        noDataTv = findViewById(R.id.tv_myBank_noData);
        RecyclerView bankCardListRecyclerView = findViewById(R.id.recycler_myBank_list);
        bankCardListAdapter = new MyBankCardListAdapter(onMyBankCardItemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        bankCardListRecyclerView.setLayoutManager(layoutManager);
        bankCardListRecyclerView.setAdapter(bankCardListAdapter);

        refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout_myBank_list);

        ClassicsHeader categoryRefreshHeader = new ClassicsHeader(MyBankCardActivity.this);

        categoryRefreshHeader.setEnableLastTime(false);
        categoryRefreshHeader.setAccentColor(getColor(R.color.refresh_header_accent));
        categoryRefreshHeader.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(categoryRefreshHeader);
        refreshLayout.setEnableRefresh(true);
        // Load-more does not fire while the cards do not fill the screen, so a short first page
        // never requests page 2.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        ClassicsFooter refreshFooter=new ClassicsFooter(MyBankCardActivity.this);
        refreshLayout.setRefreshFooter(refreshFooter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getBankListRefresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getBankListLoadMore();
            }
        });

        // Triggers the refresh listener above, which loads page 1 as soon as the screen opens.
        refreshLayout.autoRefresh();

    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, MyBankCardActivity.this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        //获取到状态栏高度
        int statusHeight = StatusUtils.getStatusBarHeight(MyBankCardActivity.this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = statusHeight;
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.btn_toolbar_handle:
                // The add button goes through the ID check instead of opening the add screen
                // directly.
                checkRealNameVerify();
                break;
            default:
                break;
        }
    }

    private void checkRealNameVerify(){
        GalreTecApplication application = (GalreTecApplication) getApplication();
        PersonalInfo userInfo = application.getDataManager(MyBankCardActivity.this).getUserInfo();
        // With no stored user info nothing happens. An empty ID card number shows the verification
        // prompt; otherwise the add screen opens.
        if (userInfo != null) {
            String idcard = userInfo.getIdcard();
            if (!TextUtils.isEmpty(idcard)) {
                Intent addCardIntent=new Intent(MyBankCardActivity.this, AddBankCardActivity.class);
                startActivity(addCardIntent);
            }else{
                showRealNameVerifyDialog();
            }
        }
    }

    private void showRealNameVerifyDialog() {
        // Two-button prompt: confirm dismisses it and opens the real-name screen, cancel only
        // dismisses it.
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);


        TextView tv_dialog_msg_info2 = (TextView) tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        tv_dialog_msg_info2.setText("您还未实名认证,去认证");

        Button comfirm_btn = (Button) tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button cancel_btn = (Button) tipsDialog.findViewById(R.id.btnCancel_exit);

        comfirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                Intent realNameIntent = new Intent(MyBankCardActivity.this, RealNameAuthenticateActivity.class);
                startActivity(realNameIntent);
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * Only isGravityCenter, title, cancelBtn, isAllowDrag, isCheckable and cardItem shape the
     * sheet; cardItem is captured by the click handler for edit and delete.
     */
    private void showSimpleBottomSheetList(boolean isGravityCenter, boolean cancelBtn, boolean isExtraInfo, CharSequence title, int listItemsId, boolean isAllowDrag, boolean isCheckable, BankCardItem cardItem) {

        final QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        builder.setGravityCenter(isGravityCenter)
                // 设置皮肤管理器，使其达到实时换肤的目的，如果不需要换肤功能，可不设置皮肤管理器
                .setSkinManager(QMUISkinManager.defaultInstance(this))
                .setTitle(title)
                .setAddCancelBtn(cancelBtn)
                .setAllowDrag(isAllowDrag)
                .setNeedRightMark(isCheckable)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        // Positions follow the addItem order below: 0 edits, 1 deletes, and 2 only
                        // dismisses, which already happened above.
                        if(position==0){
                            Intent editIntent=new Intent(MyBankCardActivity.this,EditBankCardActivity.class);
                            // Only the card id is passed, under the "bank-card-item" key.
                            editIntent.putExtra("bank-card-item",cardItem.getId());
                            startActivity(editIntent);
                        }else if(position==1){
                            showDelDialog(cardItem.getId());
                        }

                    }
                });
        if (isCheckable) {
            builder.setCheckedIndex(40);
        }
        // Changing the order of these items changes which positions the click handler treats as
        // edit and delete.
        builder.addItem("编辑银行卡");
        builder.addItem("删除银行卡");
        builder.addItem("取消");
        builder.build().show();
    }


    /**
     * Asks for confirmation; the delete request is sent only from the confirm button.
     */
    private void showDelDialog(final String bankCardID) {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);


        TextView tv_dialog_msg_info2 = (TextView) tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        tv_dialog_msg_info2.setText("确定要删除该银行卡吗?");

        Button comfirm_btn = (Button) tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button cancel_btn = (Button) tipsDialog.findViewById(R.id.btnCancel_exit);

        comfirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                delBankItem(bankCardID);
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();

            }
        });

        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    private void getBankListRefresh() {
        Map<String,String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // Resets the page before the request so the next load-more asks for page 2.
        curPageIndex=1;
        params.put("page",String.valueOf(curPageIndex));

        listSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .bankCardList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BankCardData>() {
                    @Override
                    public void onCompleted() {
                        // Stops the header spinner. onError stops it separately because RxJava
                        // does not call onCompleted after an error.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MyBankCardActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(BankCardData bankCardData) {
                        if ("0000".equals(bankCardData.getStatus())) {
                            BankCardInfo info = bankCardData.getInfo();
                            if(info!=null){
                                // The server's page value is kept as the page count that load-more
                                // compares against.
                                pageCounts=Integer.parseInt(info.getPage());
                                List<BankCardItem> list = info.getList();
                                // An empty first page swaps the list for the no-data text;
                                // otherwise the list is shown and filled.
                                if(list.isEmpty()){
                                    refreshLayout.setVisibility(View.GONE);
                                    noDataTv.setVisibility(View.VISIBLE);
                                }else{
                                    refreshLayout.setVisibility(View.VISIBLE);
                                    noDataTv.setVisibility(View.GONE);
                                    bankCardListAdapter.refreshAddData(list);
                                }
                            }

                        } else if (TextUtils.equals("0002", bankCardData.getStatus())) {
                            showLoginExpireDialog();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Clears any earlier no-data text as each refresh begins.
                        noDataTv.setVisibility(View.GONE);
                    }
                });
    }

    private void getBankListLoadMore(){
        Map<String,String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // Pre-increment: with curPageIndex at 1 this sends page 2 and leaves curPageIndex at 2
        // before any response arrives.
        params.put("page",String.valueOf(++curPageIndex));

        listSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .bankCardList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BankCardData>() {
                    @Override
                    public void onCompleted() {
                        // With pageCounts 3, loading page 2 leaves 2 < 3 and the footer stays
                        // ready. Loading page 3 gives 3 < 3, which is false, so the footer shows
                        // no more data. This also runs after the status branches that moved the
                        // index back.
                        if(curPageIndex<pageCounts){
                            refreshLayout.finishLoadMore();
                        }else{
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MyBankCardActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                        // Moves the page number back so the next load-more retries the same page.
                        --curPageIndex;
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(BankCardData bankCardData) {
                        if ("0000".equals(bankCardData.getStatus())) {
                            BankCardInfo info = bankCardData.getInfo();
                            if(info!=null){
                                pageCounts=Integer.parseInt(info.getPage());
                                List<BankCardItem> list = info.getList();
                                // Appends the new page to the list already shown.
                                bankCardListAdapter.loadMoreAddData(list);
                            }
                        }else if(TextUtils.equals("0002",bankCardData.getStatus())){
                            // A rejected page is not counted, so a later load-more asks for it
                            // again.
                            --curPageIndex;
                            showLoginExpireDialog();
                        }else{
                            --curPageIndex;
                            Toast.makeText(MyBankCardActivity.this,bankCardData.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                    }
                });
    }

    private void delBankItem(String bankItemID){
        Map<String,String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("bank_id",bankItemID);

        // Kept so onDestroy can cancel an unfinished delete.
        delSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .bankCardDel(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BankCardDelData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MyBankCardActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(BankCardDelData bankCardDelData) {
                        if ("0000".equals(bankCardDelData.getStatus())) {
                            // Success reloads from page 1 through the refresh listener, which also
                            // resets curPageIndex.
                            refreshLayout.autoRefresh();
                        }else if(TextUtils.equals("0002",bankCardDelData.getStatus())){
                            showLoginExpireDialog();
                        }else{
                            Toast.makeText(MyBankCardActivity.this,bankCardDelData.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog appears when the request is subscribed, before the
                        // network call.
                        tipDialog.show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the register call in onCreate so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);

        if(listSubscribe!=null && !listSubscribe.isUnsubscribed()){
            listSubscribe.unsubscribe();
        }
        if(delSubscribe!=null && !delSubscribe.isUnsubscribed()){
            delSubscribe.unsubscribe();
        }
    }

    /**
     * Any posted BankCardListRefreshEvent reloads page 1. No threadMode is given, so EventBus
     * calls this on the thread that posted the event.
     */
    @Subscribe
    public void onEventMainThread(BankCardListRefreshEvent event){
        getBankListRefresh();
    }
}
