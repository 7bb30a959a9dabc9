/*
 * Shows the signed-in user's promotion summary and opens five related screens. onViewCreated binds
 * the views and click targets, then fetches the summary through myPopularizeInfo with the app-wide
 * token, and onHiddenChanged fetches it again each time the fragment is shown. The reply is
 * handled on the main thread: status "0000" fills the views through updateDisplay, "0002" shows
 * the login-expired dialog, and any other status toasts the server's message. Only the latest
 * subscription is kept in one field, and onDestroy cancels it.
 */
package com.galretec.buckle.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.MyPopularizeData;
import com.galretec.buckle.beans.MyPopularizeInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ui.InviteFriendsActivity;
import com.galretec.buckle.ui.MyMerchantActivity;
import com.galretec.buckle.ui.MyPrivateFlowActivity;
import com.galretec.buckle.ui.MyProductActivity;
import com.galretec.buckle.ui.MyTeamActivity;
import com.galretec.buckle.utils.RetrofitUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 好友: the friend tab, the user's promotion summary and the promotion screens.
 */
public class FriendFragment extends BaseFragment implements View.OnClickListener {

    private ImageView portraitIv;
    private TextView nickNameTv, inviteCodeTv, levelTv, balanceTv, teamTv, flowTv, nextLevelTv;
    private Subscription subscribe;

    public FriendFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings under "param1" and "param2" in the arguments Bundle; nothing in this
     * class reads them back.
     */
    public static FriendFragment newInstance(String param1, String param2) {
        FriendFragment fragment = new FriendFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        portraitIv = view.findViewById(R.id.iv_friend_portrait);
        nickNameTv = view.findViewById(R.id.tv_friend_nickName);
        inviteCodeTv = view.findViewById(R.id.tv_friend_inviteCode);
        levelTv = view.findViewById(R.id.tv_friend_level);
        balanceTv = view.findViewById(R.id.tv_friend_balance);
        teamTv = view.findViewById(R.id.tv_friend_team);
        flowTv = view.findViewById(R.id.tv_friend_flow);
        nextLevelTv = view.findViewById(R.id.tv_friend_nextLevel);
        view.findViewById(R.id.lnr_friend_team).setOnClickListener(this);
        view.findViewById(R.id.lnr_friend_flow).setOnClickListener(this);
        view.findViewById(R.id.tv_friend_merchant).setOnClickListener(this);
        view.findViewById(R.id.tv_friend_product).setOnClickListener(this);
        view.findViewById(R.id.tv_friend_invite).setOnClickListener(this);
        // The first load is started here, after every view field is bound, because the reply
        // writes straight into those fields.
        getPopularizeInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On each show (hidden false) the summary is requested again, so figures changed on other
        // screens appear without rebuilding the view.
        if (!hidden) {
            getPopularizeInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the five click targets opens one screen with no extras; any other id falls
        // through the switch and does nothing.
        switch (v.getId()) {
            case R.id.lnr_friend_team:
                startActivity(new Intent(getActivity(), MyTeamActivity.class));
                break;
            case R.id.lnr_friend_flow:
                startActivity(new Intent(getActivity(), MyPrivateFlowActivity.class));
                break;
            case R.id.tv_friend_merchant:
                startActivity(new Intent(getActivity(), MyMerchantActivity.class));
                break;
            case R.id.tv_friend_product:
                startActivity(new Intent(getActivity(), MyProductActivity.class));
                break;
            case R.id.tv_friend_invite:
                startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
                break;
        }
    }

    private void getPopularizeInfo() {
        // The map holds just the token, read from the static field on the application class.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // Each call overwrites subscribe, so the field always refers to the most recent request,
        // the one onDestroy cancels.
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .myPopularizeInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyPopularizeData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error the observable delivers only shows a toast; the views keep
                        // whatever they showed before.
                        Toast.makeText(getActivity(), R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MyPopularizeData data) {
                        // Calling equals on the literal stays null-safe if status is missing, as
                        // does TextUtils.equals below.
                        if ("0000".equals(data.getStatus())) {
                            updateDisplay(data.getInfo());
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Each label is a fixed prefix plus one field through String.format, and a null field prints
     * as the text "null". The portrait shows the default head drawable until Glide has loaded
     * userpic.
     */
    private void updateDisplay(MyPopularizeInfo info) {
        Glide.with(this).load(info.getUserpic())
                .apply(new RequestOptions().placeholder(R.drawable.my_pic_head_portrait)).into(portraitIv);
        nickNameTv.setText(info.getNickname());
        inviteCodeTv.setText(String.format("邀请码:%1$s", info.getInvite_code()));
        levelTv.setText(String.format("等级:%1$s", info.getAgent_level()));
        balanceTv.setText(String.format("￥%1$s", info.getAccount_money()));
        teamTv.setText(String.format("我的团队:%1$s", info.getGroup_member()));
        flowTv.setText(String.format("私域流量:%1$s", info.getPrivate_domain_traffic()));
        // When next_level is absent the label is not touched and keeps its previous text.
        if (info.getNext_level() != null) {
            nextLevelTv.setText(String.format("距下一等级: 团队%1$s人, 直推%2$s人",
                    info.getNext_level().getGroup(), info.getNext_level().getGroup_invite()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before its view, and so before any request;
        // unsubscribing stops callbacks that would touch views and getActivity() afterwards.
        if (subscribe != null) {
            subscribe.unsubscribe();
        }
    }
}
