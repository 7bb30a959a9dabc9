/*
 * Shows the user's consumables orders as a paged, pull-to-refresh list, with a per-row button that
 * opens online customer service. onViewCreated connects the RecyclerView and adapter to a
 * SmartRefreshLayout and calls autoRefresh to load the first page. Pulling down runs
 * getMaterielListRefresh, which resets to page 1. Pulling up runs getMaterielListLoadMore for the
 * next page. curPageIndex, pageCounts and the subscribe field are shared by both, and the server's
 * reported page count decides when the footer shows there is no more data.
 */
package com.galretec.buckle.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MaterielOrderListAdapter;
import com.galretec.buckle.beans.MaterielOrderData;
import com.galretec.buckle.beans.MaterielOrderInfo;
import com.galretec.buckle.beans.MaterielOrderItem;
import com.galretec.buckle.interfaces.OnMaterielOrderItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ui.OnlineCustomerServiceActivity;
import com.galretec.buckle.utils.RetrofitUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MaterielOrderFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private SmartRefreshLayout refreshLayout;
    private MaterielOrderListAdapter adapter;
    /**
     * Refresh and load-more both assign here, so it always holds the latest request, which is the
     * only one onDestroyView cancels.
     */
    private Subscription subscribe;

    /**
     * pageCounts is -1 until a successful response gives the real total. curPageIndex is the page
     * last asked for, counted from 1.
     */
    private int pageCounts = -1, curPageIndex = 1;

    public MaterielOrderFragment() {
        // Required empty public constructor
    }

    public static MaterielOrderFragment newInstance(String param1, String param2) {
        MaterielOrderFragment fragment = new MaterielOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_materiel_order, container, false);
    }

    /**
     * Handles clicks forwarded by the adapter. A row tap does nothing, and the customer-service
     * button opens the support screen.
     */
    private OnMaterielOrderItemClickListener orderItemClickListener = new OnMaterielOrderItemClickListener() {
        @Override
        public void onItemClick(MaterielOrderItem orderItem) {
        }

        @Override
        public void onCustomerServiceClick(MaterielOrderItem orderItem) {
            // No order data is put in the intent, so the customer-service screen opens the same
            // way for every row.
            Intent intent = new Intent(getActivity(), OnlineCustomerServiceActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recycler = view.findViewById(R.id.recycler_materiel_order);
        adapter = new MaterielOrderListAdapter(orderItemClickListener);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refreshLayout_materiel_order);
        // 设置头部
        ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
        classicsHeader.setEnableLastTime(false);
        classicsHeader.setAccentColor(getActivity().getColor(R.color.refresh_header_accent));
        classicsHeader.setPrimaryColor(getActivity().getColor(R.color.refresh_header));

        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setEnableRefresh(true);
        // Stops load-more from firing when the orders do not fill the screen, so a short list
        // stays at page 1.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        ClassicsFooter classicsFooter = new ClassicsFooter(getActivity());

        refreshLayout.setRefreshFooter(classicsFooter);
        // 下拉监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getMaterielListRefresh();
            }
        });
        // 上拉监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getMaterielListLoadMore();
            }
        });
        // Triggers the refresh listener straight away, so the first page loads without a pull.
        refreshLayout.autoRefresh();
    }

    /**
     * 刷新，从第一页开始
     */
    private void getMaterielListRefresh() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // Every pull-down starts again from page 1 and replaces the list through the adapter's
        // refresh path.
        curPageIndex = 1;
        params.put("page", String.valueOf(curPageIndex));

        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .materielOrderList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MaterielOrderData>() {
                    @Override
                    public void onCompleted() {
                        // Decides on the pageCounts that onNext just set. A total of 2 or more
                        // leaves load-more open; 1 or 0, or -1 if nothing has loaded successfully
                        // yet, marks the list as complete.
                        if (pageCounts > 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(MaterielOrderData materielOrderData) {
                        if ("0000".equals(materielOrderData.getStatus())) {
                            MaterielOrderInfo orderInfo = materielOrderData.getInfo();
                            if (orderInfo != null) {
                                // The page count comes as a string. Parsing something that is not
                                // a number throws inside onNext, and RxJava's subscriber wrapper
                                // sends that to onError.
                                pageCounts = Integer.parseInt(orderInfo.getPage());
                                List<MaterielOrderItem> itemList = orderInfo.getList();
                                adapter.refreshAddData(itemList);
                            }
                        } else if (TextUtils.equals("0002", materielOrderData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(getActivity(), materielOrderData.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * 加载更多
     */
    private void getMaterielListLoadMore() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // The index goes up before the request so the new page is sent. Every failure path below
        // moves it back.
        curPageIndex++;
        params.put("page", String.valueOf(curPageIndex));

        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .materielOrderList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MaterielOrderData>() {
                    @Override
                    public void onCompleted() {
                        // For example, with 4 pages: after page 3, 3 < 4 keeps the footer active;
                        // after page 4 the footer reports no more data and further pulls stop.
                        if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolls back so a later pull asks for the same page again. A failed page 3
                        // leaves the index at 2, and the next attempt requests 3.
                        curPageIndex--;
                        Toast.makeText(getActivity(), R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(MaterielOrderData materielOrderData) {
                        if ("0000".equals(materielOrderData.getStatus())) {
                            MaterielOrderInfo orderInfo = materielOrderData.getInfo();
                            if (orderInfo != null) {
                                // Refreshed on every page, so later comparisons in onCompleted use
                                // the server's newest total.
                                pageCounts = Integer.parseInt(orderInfo.getPage());
                                List<MaterielOrderItem> itemList = orderInfo.getList();
                                adapter.loadMoreAddData(itemList);
                            }
                        } else if (TextUtils.equals("0002", materielOrderData.getStatus())) {
                            // The page was not loaded, so the index is restored before the expiry
                            // dialog, and onCompleted sees the last page actually shown.
                            curPageIndex--;
                            showLoginExpireDialog();
                        } else {
                            curPageIndex--;
                            Toast.makeText(getActivity(), materielOrderData.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView so a late response cannot reach refreshLayout or the
        // adapter after the view is destroyed.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
        super.onDestroyView();
    }

}
