/*
 * Lists the materiel goods of type "2" in a pull-to-refresh RecyclerView with paging.
 * onViewCreated builds the adapter and SmartRefreshLayout, wires refresh to page 1 and load-more
 * to curPageIndex + 1, then calls autoRefresh for the first load. getEquipList sends the token,
 * the type and the page to materielList, replaces or appends rows on the main thread, and then
 * onCompleted closes the refresh or load-more animation from pageCounts and curPageIndex, which
 * only a successful reply updates. Tapping a row opens MaterielHomeDetailsActivity with the goods
 * id.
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MaterielHomeListAdapter;
import com.galretec.buckle.beans.MaterielData;
import com.galretec.buckle.beans.MaterielInfo;
import com.galretec.buckle.beans.MaterielItem;
import com.galretec.buckle.interfaces.OnMaterielItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ui.MaterielHomeDetailsActivity;
import com.galretec.buckle.utils.RetrofitUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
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
 * 物料商城的设备列表: the materiel goods of type "2" (equipment), paged like the goods list beside it.
 */
public class MaterielEquipFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private SmartRefreshLayout refreshLayout;
    private MaterielHomeListAdapter adapter;
    private Subscription subscribe;
    /**
     * pageCounts is the server's page total, -1 until the first successful reply; curPageIndex is
     * the last page actually loaded, so load-more asks for the one after it.
     */
    private int pageCounts = -1, curPageIndex = 1;

    public MaterielEquipFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the arguments; this class never reads them back.
     */
    public static MaterielEquipFragment newInstance(String param1, String param2) {
        MaterielEquipFragment fragment = new MaterielEquipFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_materiel_equip, container, false);
    }

    /**
     * Set as a field initialiser, so it exists before onViewCreated hands it to the adapter; only
     * the goods id is passed, under the detail screen's own key.
     */
    private OnMaterielItemClickListener materielItemClickListener = new OnMaterielItemClickListener() {
        @Override
        public void onItemClick(MaterielItem materielItem) {
            Intent intent = new Intent(getActivity(), MaterielHomeDetailsActivity.class);
            intent.putExtra(MaterielHomeDetailsActivity.Key_Materiel_Item_ID, materielItem.getGoods_id());
            startActivity(intent);
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recycler = view.findViewById(R.id.recycler_materiel_equip);
        adapter = new MaterielHomeListAdapter(materielItemClickListener);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycler.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refreshLayout_materiel_equip);
        ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
        // The header hides the last-refresh time and takes the app's refresh colours;
        // getActivity() is used unchecked, which relies on the view being created while attached.
        classicsHeader.setEnableLastTime(false);
        classicsHeader.setAccentColor(getActivity().getColor(R.color.refresh_header_accent));
        classicsHeader.setPrimaryColor(getActivity().getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(classicsHeader);
        // Load-more stays off while the rows do not fill the screen, so a short first page cannot
        // trigger a page-2 request on its own.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull always restarts from page 1; curPageIndex changes only when the reply
                // arrives.
                getEquipList(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the page after the last one loaded; if that request fails curPageIndex
                // is unchanged, so the next pull-up asks for the same page again.
                getEquipList(curPageIndex + 1);
            }
        });
        // autoRefresh shows the header and fires the refresh listener above, which makes the first
        // page request.
        refreshLayout.autoRefresh();
    }

    /**
     * Page 1 replaces the list, any later page is appended.
     */
    private void getEquipList(final int page) {
        // The map keeps insertion order: token, type, page.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("type", "2");
        params.put("page", String.valueOf(page));

        // Only the latest subscription is kept; that is the one onDestroy cancels.
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .materielList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MaterielData>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext for any reply that did not error, "0002" and other
                        // failure statuses included, and uses pageCounts from the last success.
                        // Example: pageCounts 3 and page 1 gives finishRefresh; loading page 3
                        // sets curPageIndex 3, 3 < 3 is false, so the footer shows no more data.
                        // With pageCounts still -1, page 1 ends with no more data.
                        if (page == 1) {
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
                        // onError comes instead of onCompleted, so both refresh and load-more are
                        // ended here without knowing which one was running; the page state is left
                        // as it was.
                        Toast.makeText(getActivity(), R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(MaterielData materielData) {
                        if ("0000".equals(materielData.getStatus())) {
                            MaterielInfo materielInfo = materielData.getInfo();
                            // A success with no info changes nothing: the page state and the rows
                            // stay as they were.
                            if (materielInfo != null) {
                                // curPageIndex moves only on a successful reply with info, so a
                                // failed or rejected page is requested again on the next pull-up.
                                curPageIndex = page;
                                // page must be an integer string; this total is what onCompleted
                                // compares curPageIndex with.
                                pageCounts = Integer.parseInt(materielInfo.getPage());
                                if (page == 1) {
                                    adapter.refreshAddData(materielInfo.getList());
                                } else {
                                    adapter.loadMoreAddData(materielInfo.getList());
                                }
                            }
                        } else if (TextUtils.equals("0002", materielData.getStatus())) {
                            // The login-expired dialog is inherited from BaseFragment; rows and
                            // page state are kept.
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(getActivity(), materielData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isUnsubscribed check skips a subscription that has already ended; cancelling stops
        // callbacks that would use refreshLayout and getActivity() after destruction.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
    }
}
