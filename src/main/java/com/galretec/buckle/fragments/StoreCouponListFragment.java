/*
 * Pages through one shop's coupons in a pull-to-refresh list. The shop id arrives in the arguments
 * under "SHOPER-ID" and is read in onCreate, before any request can be made. Refresh and load-more
 * both call getCouponList, which moves curPageIndex before the request and steps it back when a
 * later page fails or is rejected. pageCounts keeps the total from the last success and decides in
 * onCompleted whether the footer shows no more data. A row tap passes only the coupon id to the
 * details screen, while the button passes the whole item to the buying screen.
 */
package com.galretec.buckle.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.StoreCouponListAdapter;
import com.galretec.buckle.beans.MyCouponData;
import com.galretec.buckle.beans.MyCouponInfo;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.interfaces.OnMyCouponItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ui.BuyCouponActivity;
import com.galretec.buckle.ui.StoreCouponItemDetailsActivity;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.widgets.FooterRreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 商家优惠券 tab of StoreDetailsActivity: the coupons the shop has on sale, page by page. A row
 * opens the coupon's details; its button buys (or claims) it.
 */
public class StoreCouponListFragment extends BaseFragment {

    /**
     * Argument key for the shop id; newInstance and onCreate must use the same key.
     */
    private static final String ARG_PARAM1 = "SHOPER-ID";

    private String shoperId;

    private SmartRefreshLayout refreshLayout;
    private StoreCouponListAdapter couponListAdapter;
    private Subscription subscribe;
    /**
     * pageCounts: the page total from the last successful reply, -1 before any; curPageIndex: the
     * page being requested or the last one loaded.
     */
    private int pageCounts = -1;
    private int curPageIndex = 1;

    private OnMyCouponItemClickListener onCouponItemClickListener = new OnMyCouponItemClickListener() {
        @Override
        public void onItemClick(MyCouponItem item) {
            Intent intent = new Intent(getActivity(), StoreCouponItemDetailsActivity.class);
            intent.putExtra(StoreCouponItemDetailsActivity.Key_Coupon_Store_Details, item.getId());
            startActivity(intent);
        }

        @Override
        public void onInstanceBtnItemClick(MyCouponItem item) {
            Intent intent = new Intent(getActivity(), BuyCouponActivity.class);
            // The whole MyCouponItem travels in the Intent, so it has to be Parcelable or
            // Serializable for this putExtra to accept it.
            intent.putExtra(BuyCouponActivity.Key_Coupon_Item, item);
            startActivity(intent);
        }
    };

    public StoreCouponListFragment() {
        // Required empty public constructor
    }

    /**
     * Only param1, the shop id, is stored; param2 is ignored.
     */
    public static StoreCouponListFragment newInstance(String param1, String param2) {
        StoreCouponListFragment fragment = new StoreCouponListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate so the id is set before onViewCreated starts the first request;
            // without arguments shoperId stays null.
            shoperId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_coupon_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_storeCoupon_list);
        couponListAdapter = new StoreCouponListAdapter(onCouponItemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(couponListAdapter);

        refreshLayout = view.findViewById(R.id.refreshLayout_storeCoupon_list);
        ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
        classicsHeader.setEnableLastTime(false);
        classicsHeader.setAccentColor(getActivity().getColor(R.color.refresh_header_accent));
        classicsHeader.setPrimaryColor(getActivity().getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(classicsHeader);
        // Refresh is switched on explicitly; load-more stays off while the rows do not fill the
        // screen, and the custom footer takes its end-of-list text.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setRefreshFooter(new FooterRreshLayout(getActivity(), "没有更多优惠券了"));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // true restarts at page 1; the load-more listener below passes false to ask for
                // the next page.
                getCouponList(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getCouponList(false);
            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * Page 1 replaces the rows, a later page is appended; a failed later page is asked again next
     * time.
     */
    private void getCouponList(final boolean refresh) {
        // The index moves before the request: refresh sets 1, load-more adds 1. Example: after
        // page 2 has loaded, load-more sends page 3; if that fails, curPageIndex drops back to 2.
        curPageIndex = refresh ? 1 : curPageIndex + 1;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // shoper_id limits the list to the shop given in the arguments.
        params.put("shoper_id", shoperId);
        params.put("page", String.valueOf(curPageIndex));
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .storeCouponList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyCouponData>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext for every reply that did not error, failures included,
                        // with pageCounts from the last success. Example: with pageCounts 4, a
                        // load of page 4 gives 4 < 4 false, so no more data; after a rejected page
                        // 3, curPageIndex is back at 2 and 2 < 4 keeps load-more open.
                        if (refresh) {
                            if (pageCounts > 1) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishRefreshWithNoMoreData();
                            }
                        } else if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.network_crash, Toast.LENGTH_SHORT).show();
                        if (refresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            // Undoes the increment made before the request, so the next pull-up
                            // asks for the same page again.
                            curPageIndex--;
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onNext(MyCouponData couponData) {
                        if ("0000".equals(couponData.getStatus())) {
                            MyCouponInfo info = couponData.getInfo();
                            // A success reply is expected to carry info with an integer page
                            // string; that total feeds onCompleted.
                            pageCounts = Integer.parseInt(info.getPage());
                            if (refresh) {
                                // The clear waits for a successful reply, so on a failed or
                                // rejected refresh the old rows stay on screen.
                                couponListAdapter.clearData();
                            }
                            couponListAdapter.addMoreData(info.getList());
                        } else if (TextUtils.equals("0002", couponData.getStatus())) {
                            if (!refresh) {
                                // A rejected load-more is undone like a failed one, so the next
                                // pull-up requests that page again.
                                curPageIndex--;
                            }
                            showLoginExpireDialog();
                        } else {
                            if (!refresh) {
                                curPageIndex--;
                            }
                            Toast.makeText(getActivity(), couponData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips a subscription that has already ended; cancelling keeps late callbacks from
        // reaching refreshLayout and getActivity() after destruction.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
    }
}
