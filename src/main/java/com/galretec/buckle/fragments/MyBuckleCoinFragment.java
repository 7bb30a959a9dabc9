/*
 * Shows a paged, pull-to-refresh list of coin records filtered by the first argument and opens a
 * details screen for a tapped row. onViewCreated sets up the list and refresh layout, then calls
 * autoRefresh, which runs getBuckleCoinListRefresh; reaching the end of the list runs
 * getBuckleCoinListLoadMore. Both requests share curPageIndex, pageCounts and the subscription
 * field, and onDestroyView cancels the last request.
 */
package com.galretec.buckle.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MyBuckleCoinListAdapter;
import com.galretec.buckle.beans.BuckleCoinData;
import com.galretec.buckle.beans.BuckleCoinInfo;
import com.galretec.buckle.beans.BuckleCoinItem;
import com.galretec.buckle.interfaces.OnBuckleCoinItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ui.BuckleCoinItemDetailsActivity;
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

public class MyBuckleCoinFragment extends BaseFragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";


	/**
	 * Sent as the "prefix" parameter on every list request; it comes from newInstance's first
	 * argument.
	 */
	private String mParam1;
	private String mParam2;

	private SmartRefreshLayout refreshLayout;
	private MyBuckleCoinListAdapter adapter;
	/**
	 * Holds only the latest request, which onDestroyView cancels.
	 */
	private Subscription subscribe;
	/**
	 * Total pages from the last successful response. It stays -1 until then, so a first refresh
	 * that does not succeed ends with no more data.
	 */
	private int pageCounts = -1;
	/**
	 * One-based page index. Refresh resets it, each load-more advances it before the request, and
	 * a failed load-more steps it back.
	 */
	private int curPageIndex = 1;
	private OnBuckleCoinItemClickListener itemClickListener = new OnBuckleCoinItemClickListener() {
		@Override
		public void onItemClick(BuckleCoinItem item) {
			Intent intent = new Intent(getActivity(), BuckleCoinItemDetailsActivity.class);
			// The details screen receives only the item id under this key.
			intent.putExtra("buckle-coin-item-id", item.getId());
			startActivity(intent);
		}
	};

	public MyBuckleCoinFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment MyBuckleCoinFragment.
	 */
	public static MyBuckleCoinFragment newInstance(String param1, String param2) {
		MyBuckleCoinFragment fragment = new MyBuckleCoinFragment();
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
		return inflater.inflate(R.layout.fragment_my_buckle_coin, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RecyclerView recyclerView = view.findViewById(R.id.recycler_myCoin_list);
		adapter = new MyBuckleCoinListAdapter(itemClickListener);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
		recyclerView.addItemDecoration(decoration);
		recyclerView.setAdapter(adapter);

		refreshLayout = view.findViewById(R.id.refreshLayout_myCoin_list);
		ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
		classicsHeader.setEnableLastTime(false);
		classicsHeader.setAccentColor(getActivity().getColor(R.color.refresh_header_accent));
		classicsHeader.setPrimaryColor(getActivity().getColor(R.color.refresh_header));
		refreshLayout.setRefreshHeader(classicsHeader);
		refreshLayout.setEnableRefresh(true);
		// A first page shorter than the screen does not trigger load-more by itself.
		refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
		ClassicsFooter classicsFooter = new ClassicsFooter(getActivity());
		refreshLayout.setRefreshFooter(classicsFooter);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				getBuckleCoinListRefresh();
			}
		});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				getBuckleCoinListLoadMore();
			}
		});
		// Plays the refresh animation, which fires onRefresh and loads page one.
		refreshLayout.autoRefresh();
	}

	@Override
	public void onDestroyView() {
		// Unsubscribing stops callbacks of the latest request from reaching the refresh layout and
		// adapter of a destroyed view.
		if (subscribe != null && !subscribe.isUnsubscribed()) {
			subscribe.unsubscribe();
		}
		super.onDestroyView();
	}


	/**
	 * Loads page one. A response with page "4" sets pageCounts to 4, so onCompleted leaves
	 * load-more on; page "1" marks no more data.
	 */
	private void getBuckleCoinListRefresh(){
		Map<String, String> params = new LinkedHashMap<>();
		params.put("token", GalreTecApplication.token);
		curPageIndex = 1;
		params.put("page", String.valueOf(curPageIndex));
		params.put("prefix", mParam1);
		subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
				.buckleCoinList(params)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BuckleCoinData>() {
					@Override
					public void onCompleted() {
						// Uses the pageCounts set by onNext just before; a failed status leaves
						// the earlier value in place.
						if (pageCounts>1){
							refreshLayout.finishRefresh();
						}else {
							refreshLayout.finishRefreshWithNoMoreData();
						}
					}

					@Override
					public void onError(Throwable e) {
						Toast.makeText(getActivity(), R.string.network_crash,Toast.LENGTH_SHORT).show();
						refreshLayout.finishRefresh();
					}

					@Override
					public void onNext(BuckleCoinData buckleCoinData) {
						if ("0000".equals(buckleCoinData.getStatus())) {
							BuckleCoinInfo buckleCoinInfo = buckleCoinData.getInfo();
							// A success without info leaves pageCounts and the list unchanged.
							if (buckleCoinInfo != null) {
								pageCounts = Integer.parseInt(buckleCoinInfo.getPage());
								List<BuckleCoinItem> list = buckleCoinInfo.getList();
								adapter.refreshAddData(list);
							}
						} else if (TextUtils.equals("0002",buckleCoinData.getStatus())) {
							showLoginExpireDialog();
						} else {
							Toast.makeText(getActivity(),buckleCoinData.getMessage(),Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});
	}

	/**
	 * Loads the next page. With pageCounts 4, successive calls ask for pages 2, 3 and 4, and the
	 * footer switches to no more data after page 4 because 4 < 4 is false.
	 */
	private void getBuckleCoinListLoadMore(){
		Map<String, String> params = new LinkedHashMap<>();
		params.put("token", GalreTecApplication.token);
		// The index is advanced before the request. The error and non-success paths below undo it,
		// so a retry asks for the same page.
		params.put("page", String.valueOf(++curPageIndex));
		params.put("prefix", mParam1);
		subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
				.buckleCoinList(params)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BuckleCoinData>() {
					@Override
					public void onCompleted() {
						// After a rolled-back failure, the smaller index keeps load-more enabled:
						// a failed page 2 of 4 compares 1 < 4.
						if(curPageIndex<pageCounts){
							refreshLayout.finishLoadMore();
						}else {
							refreshLayout.finishLoadMoreWithNoMoreData();
						}
					}

					@Override
					public void onError(Throwable e) {
						Toast.makeText(getActivity(), R.string.network_crash,Toast.LENGTH_SHORT).show();
						curPageIndex--;
						refreshLayout.finishLoadMore();
					}

					@Override
					public void onNext(BuckleCoinData buckleCoinData) {
						if ("0000".equals(buckleCoinData.getStatus())) {
							BuckleCoinInfo buckleCoinInfo = buckleCoinData.getInfo();
							if (buckleCoinInfo != null) {
								pageCounts = Integer.parseInt(buckleCoinInfo.getPage());
								List<BuckleCoinItem> list = buckleCoinInfo.getList();
								adapter.loadMoreAddData(list);
							}
						} else if (TextUtils.equals("0002",buckleCoinData.getStatus())) {
							curPageIndex--;
							showLoginExpireDialog();
						} else {
							// Unlike refresh, other statuses here are not shown to the user; only
							// the index is restored.
							curPageIndex--;
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});
	}
}
