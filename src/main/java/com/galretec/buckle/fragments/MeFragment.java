/*
 * Shows the signed-in user's "me" screen: profile header, wallet figures, order shortcuts and a
 * grid of tool tiles, all filled from one network call. After the views are bound, performRefresh
 * starts the pull-to-refresh header, whose listener calls getMyMainInfo; the reply is delivered on
 * the main thread and passed to updateDisplay, and the header is closed on completion or error.
 * Returning from the balance screen with request code 35, or an EventBus profile or message event,
 * calls performRefresh again. The fragment registers with EventBus when its view is created, and
 * onDestroy unregisters it and cancels any pending request.
 */
package com.galretec.buckle.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MyNecessaryToolAdapter;
import com.galretec.buckle.beans.HomeColumn;
import com.galretec.buckle.beans.MeMainData;
import com.galretec.buckle.beans.MeMainInfo;
import com.galretec.buckle.beans.MessageRefreshEvent;
import com.galretec.buckle.beans.PersonInfoRefreshEvent;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.interfaces.OnHomeShortcutItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ui.AccountBalanceActivity;
import com.galretec.buckle.ui.InviteFriendsActivity;
import com.galretec.buckle.ui.MessageListActivity;
import com.galretec.buckle.ui.MyBankCardActivity;
import com.galretec.buckle.ui.MyBuckleCoinActivity;
import com.galretec.buckle.ui.MyCouponActivity;
import com.galretec.buckle.ui.MyGoodsAddressActivity;
import com.galretec.buckle.ui.OnlineCustomerServiceActivity;
import com.galretec.buckle.ui.PersonalInfoActivity;
import com.galretec.buckle.ui.RealNameAuthenticateActivity;
import com.galretec.buckle.ui.SellerCentreActivity;
import com.galretec.buckle.ui.SellerStationed2Activity;
import com.galretec.buckle.ui.SettingActivity;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles taps on the header and wallet views itself, and routes tool tiles through homeListener.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled by updateDisplay; messageTv also shows an icon that depends on the unread message
     * count.
     */
    private TextView nickNameTv, inviteCodeTv,messageTv;
    private TextView buckleCoinTv, balanceTv, favouriteTv, couponTv;//我的卡券眉题信息
    private TextView waitPayTv, deliveryTv, waitAcceptTv, judgeTv, refundTv;//我的订单

    private ImageView portraitIv;//用户头像

    /**
     * Set in onViewCreated; the role and real-name checks read the cached user record from its
     * data manager.
     */
    private GalreTecApplication myApp;
    /**
     * performRefresh and both request callbacks use this, so it must be bound before any refresh
     * starts.
     */
    private SmartRefreshLayout refreshLayout;
    private String mParam1;
    private String mParam2;

    //必备工具
    private MyNecessaryToolAdapter toolAdapter;

    //功能模块的点击监听事件
    private OnHomeShortcutItemClickListener homeListener = new OnHomeShortcutItemClickListener() {
        // Tiles are matched by their visible name, so these strings must match the ones built in
        // getNecessaryTools exactly.
        @Override
        public void onItemClick(HomeColumn column) {
            if (column.getColumnName().equals("我的余额")) {
               startActivityToAccount();
            } else if (column.getColumnName().equals("商家入驻")) {
                // The second tile reads "商家入驻" only when the server's is_shoper value is "0" or
                // "2"; this branch then goes through the role and real-name checks.
                checkCurRole();
            } else if (column.getColumnName().equals("商户中心")) {
                startActivity(new Intent(getActivity(), SellerCentreActivity.class));
            } else if (column.getColumnName().equals("我的资料"))
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
            else if (column.getColumnName().equals("收货地址"))
                startActivity(new Intent(getActivity(), MyGoodsAddressActivity.class));
            else if (column.getColumnName().equals("邀请好友"))
                startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
            else if (column.getColumnName().equals("客服电话"))
                startActivity(new Intent(getActivity(), OnlineCustomerServiceActivity.class));
            else if (column.getColumnName().equals("银行卡"))
                startActivity(new Intent(getActivity(), MyBankCardActivity.class));
        }
    };

    /**
     * Only cleared in onDetach.
     */
    private OnMeFragmentInteractionListener mListener;
    /**
     * Kept so that onDestroy can cancel a request that is still running; each refresh replaces it
     * with the new request.
     */
    private Subscription myMainInfoSubscribe;

    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both values in the arguments Bundle, so onCreate can read them back when the system
     * recreates the fragment.
     */
    public static MeFragment newInstance(String param1, String param2) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor, so both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if an object registers twice; the check lets this method run again when
        // the view is rebuilt for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        myApp = (GalreTecApplication) getActivity().getApplication();
        refreshLayout = view.findViewById(R.id.sfl_me);
        ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
        // The header's last-updated time display is turned off.
        classicsHeader.setEnableLastTime(false);
        classicsHeader.setAccentColor(getActivity().getColor(R.color.refresh_header_accent));
        classicsHeader.setPrimaryColor(getActivity().getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setEnableRefresh(true);
        // Every refresh, whether pulled by the user or started by autoRefresh, ends up here and
        // issues one getMyMainInfo request.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getMyMainInfo();
            }
        });

        ImageView settingIv = view.findViewById(R.id.tv_me_setting);
        messageTv = view.findViewById(R.id.tv_me_message);
        portraitIv = view.findViewById(R.id.iv_personal_portrait);
        nickNameTv = view.findViewById(R.id.tv_personal_nickName);
        inviteCodeTv = view.findViewById(R.id.tv_personal_inviteCode);

        TextView personLevelTv = view.findViewById(R.id.tv_personal_personLevel);
        // Hidden but still takes up its space, so the header layout does not shift.
        personLevelTv.setVisibility(View.INVISIBLE);

        LinearLayout buckleCoinLayout = view.findViewById(R.id.lnr_me_buckleCoin);
        LinearLayout balanceLayout = view.findViewById(R.id.lnr_me_balance);
        LinearLayout favouriteLayout = view.findViewById(R.id.lnr_me_favourite);
        LinearLayout couponLayout = view.findViewById(R.id.lnr_me_coupon);

        buckleCoinTv = view.findViewById(R.id.tv_me_buckleCoin);
        balanceTv = view.findViewById(R.id.tv_me_balance);
        favouriteTv = view.findViewById(R.id.tv_me_favourite);
        couponTv = view.findViewById(R.id.tv_me_coupon);

        waitPayTv = view.findViewById(R.id.tv_me_waitPay);
        deliveryTv = view.findViewById(R.id.tv_me_delivery);
        waitAcceptTv = view.findViewById(R.id.tv_me_waitAccept);
        judgeTv = view.findViewById(R.id.tv_me_judge);
        refundTv = view.findViewById(R.id.tv_me_refund);

        settingIv.setOnClickListener(this);
        messageTv.setOnClickListener(this);
        portraitIv.setOnClickListener(this);
        inviteCodeTv.setOnClickListener(this);
        buckleCoinLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        favouriteLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        waitPayTv.setOnClickListener(this);
        deliveryTv.setOnClickListener(this);
        waitAcceptTv.setOnClickListener(this);
        judgeTv.setOnClickListener(this);
        refundTv.setOnClickListener(this);

        RecyclerView tools = view.findViewById(R.id.recycler_home_necessaryTools);
        toolAdapter = new MyNecessaryToolAdapter(homeListener);
        // Four columns, so the seven tiles fill one row of four and a second row of three.
        tools.setLayoutManager(new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false));
        tools.setNestedScrollingEnabled(false);
        tools.setAdapter(toolAdapter);

        // Loads the data when the view is first shown; autoRefresh plays the header animation and
        // then calls the refresh listener.
        performRefresh();
    }

    public void performRefresh() {
        // Skips the call while a refresh is already running, so repeated events or results do not
        // start overlapping requests.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // The favourite layout and the five order views are registered but have no case here, so
        // tapping them does nothing.
        switch (v.getId()) {
            case R.id.tv_me_setting://设置页面
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.tv_me_message://跳转到消息页面
                startActivity(new Intent(getActivity(), MessageListActivity.class));
                break;
            case R.id.iv_personal_portrait://跳转到个人资料页面
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                break;
            case R.id.tv_personal_inviteCode:
                String inviteCode = inviteCodeTv.getText().toString().trim();
                // The label reads like "邀请码：ABC"; splitting on the full-width colon gives ["邀请码",
                // "ABC"], and element 1, "ABC", is copied.
                if (!TextUtils.isEmpty(inviteCode))
                    copyToClipboard(TextUtils.split(inviteCode, "：")[1]);
                break;
            case R.id.lnr_me_buckleCoin:
                Intent intent = new Intent(getActivity(), MyBuckleCoinActivity.class);
                // Passes the count text currently on screen, so the coin screen shows the value
                // from the last refresh.
                intent.putExtra("buckle-coin-count",buckleCoinTv.getText().toString());
                startActivity(intent);
                break;
            case R.id.lnr_me_balance:
                startActivityToAccount();
                break;
            case R.id.lnr_me_coupon:
                startActivity(new Intent(getActivity(), MyCouponActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 35 is the request code startActivityToAccount uses, so returning from the balance screen
        // reloads the figures.
        if (requestCode == 35) {
            performRefresh();
        }
    }

    private void copyToClipboard(String text) {
        // Nothing is copied and no tip appears when the text is empty.
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                    .setTipWord("复制成功")
                    .create();
            tipDialog.show();
            // Closes the success tip 1.5 seconds later; it is posted on inviteCodeTv so it runs on
            // the main thread.
            inviteCodeTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1500);
        }
    }

    //生成必要的工具
    private List<HomeColumn> getNecessaryTools(String isShoper) {
        // Names and icons are paired by index, so both arrays must keep the same order and length.
        final String[] columnNames = new String[]{"我的余额", "商户中心", "我的资料", "收货地址", "邀请好友", "客服电话", "银行卡"};
        // "0" and "2" show "商家入驻"; "1", or any other value including null, keeps the default
        // "商户中心".
        if("0".equals(isShoper)){
            columnNames[1] = "商家入驻";
        }else if("2".equals(isShoper)){
            columnNames[1] = "商家入驻";
        } else if("1".equals(isShoper)){
            columnNames[1] = "商户中心";
        }
        final int[] columIcons = new int[]{R.drawable.icon_wodeyue, R.drawable.icon_shanghuruzhu,
                R.drawable.icon_wodeziliao, R.drawable.icon_shouhuodizhi,
                R.drawable.icon_yaoqinghaoyou, R.drawable.kf, R.drawable.yhk
        };
        List<HomeColumn> columns = new ArrayList<>();
        // The loop runs over the icon array, so a name with no icon would be dropped and a missing
        // name would throw.
        for (int i = 0; i < columIcons.length; ++i) {
            HomeColumn col = new HomeColumn();
            col.setColumnName(columnNames[i]);
            col.setIconId(columIcons[i]);
            columns.add(col);
        }
        return columns;
    }

    //实名认证提示
    private void showRealNameVerifyDialog() {
        // Confirming closes the dialog and opens real-name authentication; cancelling only closes
        // it.
        final TipsDialog reminderDialog = TipsDialog.createTipsDialog(getActivity(), R.layout.dialog_message_btn_two);

        TextView tv_reminder = (TextView) reminderDialog.findViewById(R.id.tv_dialog_msg_info2);
        tv_reminder.setText("您还未实名认证,去认证");

        Button btnConfirm_exit = (Button) reminderDialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel_exit = (Button) reminderDialog.findViewById(R.id.btnCancel_exit);
        btnConfirm_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reminderDialog.dismiss();
                startActivity(new Intent(getActivity(), RealNameAuthenticateActivity.class));
            }
        });
        btnCancel_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reminderDialog.dismiss();
            }
        });
        // Back or an outside tap can also close the dialog.
        reminderDialog.setCancelable(true);
        reminderDialog.show();
    }

    /**
     * An identity number on record opens the second merchant step; an empty one shows the
     * verification prompt. With no cached user, nothing happens.
     */
    private void checkRealNameVerify() {
        PersonalInfo pi = myApp.getDataManager(getActivity()).getUserInfo();
        if (pi != null) {
            if (!TextUtils.isEmpty(pi.getIdcard())) {
                startActivity(new Intent(getActivity(), SellerStationed2Activity.class));
            } else {
                showRealNameVerifyDialog();
            }
        }
    }

    private void startActivityToAccount() {
        // Started for a result so that onActivityResult can reload the figures when the user comes
        // back.
        startActivityForResult(new Intent(getActivity(), AccountBalanceActivity.class), 35);
    }


    /**
     * 查看当前角色
     */
    private void checkCurRole() {
        PersonalInfo personalInfo = myApp.getDataManager(getActivity()).getUserInfo();
        String role = personalInfo.getUser_type();
        // Only user types "00" and "01" may continue to merchant sign-up; any other type gets a
        // message dialog instead.
        if (TextUtils.equals(role, "00") || TextUtils.equals(role, "01")) {
            checkRealNameVerify();
        } else {
            showMsgDialog("你所处的角色不可进行商家入驻");
        }
    }

    /**
     * Does the same as the SmartRefreshLayout listener: it fetches the profile data.
     */
    @Override
    public void onRefresh() {
        getMyMainInfo();
    }

    /**
     * Declares a single callback for clicks on a wealth column.
     */
    public interface OnMeFragmentInteractionListener{
        void onWealthColumnClick();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference so the fragment does not keep the detached host.
        mListener = null;
    }

    /**
     * 获得我的信息
     *
     */
    private void getMyMainInfo() {
        // The session token is the only parameter.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // The call runs on the IO scheduler and results come back on the main thread, so the
        // callbacks below can touch views directly.
        myMainInfoSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .meMainInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MeMainData>() {
                    @Override
                    public void onCompleted() {
                        // Closes the header once the stream finishes, whatever status the reply
                        // carried.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, a short network-error toast is shown and the header is
                        // closed, so the spinner does not stay up.
                        Toast.makeText(getActivity(), R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(MeMainData meMainData) {
                        // Only status "0000" updates the screen; "0002" shows the login-expired
                        // dialog, and any other status leaves the old values in place.
                        if ("0000".equals(meMainData.getStatus())) {
                            MeMainInfo meMainInfo = meMainData.getInfo();
                            updateDisplay(meMainInfo);
                        } else if (TextUtils.equals("0002", meMainData.getStatus()))//登录校验失败
                            showLoginExpireDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    private void updateDisplay(MeMainInfo meMainInfo) {
        // With a null URL, or when loading fails, the default portrait is shown instead.
        RequestOptions requestOptions = new RequestOptions()
                .fallback(R.drawable.grzxtxtx).error(R.drawable.grzxtxtx);
        Glide.with(getActivity()).load(meMainInfo.getUserpic())
                .apply(requestOptions).into(portraitIv);
        nickNameTv.setText(meMainInfo.getNickname());
        // An empty invite code still gives "邀请码：" with nothing after it, so the copy handler gets
        // an empty string and copies nothing.
        inviteCodeTv.setText(String.format("邀请码：%1$s", TextUtils.isEmpty(meMainInfo.getInvite_code()) ? "" : meMainInfo.getInvite_code()));
        buckleCoinTv.setText(meMainInfo.getPoints());
        balanceTv.setText(meMainInfo.getAccount_money());
        favouriteTv.setText(meMainInfo.getMember_wishlist());
        couponTv.setText(meMainInfo.getMember_coupon());
        // The tiles are rebuilt from is_shoper on each successful refresh and passed to the
        // adapter's addMoreData.
        toolAdapter.addMoreData(getNecessaryTools(meMainInfo.getIs_shoper()));
        // A count above zero shows the new-message icon; zero or less shows the plain one.
        // setBounds is needed because setCompoundDrawables draws nothing without bounds.
        if (Integer.parseInt(meMainInfo.getMsg_count()) > 0) {
            Drawable icon = getResources().getDrawable(R.drawable.icon_news_new);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            messageTv.setCompoundDrawables(null, icon, null, null);
        } else {
            Drawable icon = getResources().getDrawable(R.drawable.icon_news1);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            messageTv.setCompoundDrawables(null, icon, null, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further events from reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        // Cancels a request still in flight, so its callbacks cannot touch views after
        // destruction.
        if (myMainInfoSubscribe!=null&&!myMainInfoSubscribe.isUnsubscribed()) myMainInfoSubscribe.unsubscribe();
    }

    /**
     * A profile change elsewhere in the app reloads this screen.
     */
    @Subscribe
    public void onEventMainThread(PersonInfoRefreshEvent personInfoRefreshEvent) {
        performRefresh();
    }

    /**
     * A message change reloads the screen, which also updates the unread icon.
     */
    @Subscribe
    public void onEventMainThread(MessageRefreshEvent messageRefreshEvent) {
        performRefresh();
    }
}
