/*
 * Shows a paged, pull-to-refresh list of the user's coupons for one status and lets an eligible
 * coupon either open its details or start a QR scan that leads to paying a shop. onViewCreated
 * wires the adapter and refresh layout, then autoRefresh drives getCouponListRefresh, and reaching
 * the end of the list drives getCouponListLoadMore. Both requests share curPageIndex, pageCounts
 * and the subscription field. The scan path runs cameraTask, the EasyPermissions callbacks,
 * performScan and onActivityResult in that order. A RefundCouponRefreshEvent posted on the default
 * EventBus reloads the list from page one.
 */
package com.galretec.buckle.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MyCouponListAdapter;
import com.galretec.buckle.beans.MyCouponData;
import com.galretec.buckle.beans.MyCouponInfo;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.beans.RefundCouponRefreshEvent;
import com.galretec.buckle.interfaces.OnMyCouponItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ui.MyCouponItemDetailsActivity;
import com.galretec.buckle.ui.Pay2SellerScanActivity;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.widgets.FooterRreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyAvailableCouponFragment extends BaseFragment
		implements EasyPermissions.PermissionCallbacks {
	/**
	 * Key under which newInstance stores the coupon status that onCreate reads back into
	 * statusCoupon.
	 */
	private static final String ARG_PARAM1 = "STATUS-COUPON";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Coupon status from the arguments. It is sent as the "status" request parameter, handed to
	 * the adapter, and gates the action button in onInstanceBtnItemClick.
	 */
	private int statusCoupon;
	private String mParam2;

	private SmartRefreshLayout refreshLayout;
	/**
	 * Holds only the most recent request, so onDestroy can cancel that one.
	 */
	private Subscription subscribe;
	/**
	 * Page count reported by the last successful response. Because it starts at -1, a refresh
	 * whose very first response does not succeed ends with the footer in the no-more-data state.
	 */
	private int pageCounts = -1;
	/**
	 * One-based index of the last page requested. Refresh resets it to 1, and load-more advances
	 * it before the request and steps it back on failure.
	 */
	private int curPageIndex = 1;
	private MyCouponListAdapter myCouponListAdapter;
	private OnMyCouponItemClickListener onMyCouponItemClickListener = new OnMyCouponItemClickListener() {
		@Override
		public void onItemClick(MyCouponItem item) {
			Intent intent = new Intent(getActivity(), MyCouponItemDetailsActivity.class);
			// The details screen receives the coupon id plus its sale money as a string.
			intent.putExtra("key-coupon-details", item.getId());
			intent.putExtra("key-coupon-is", item.getSale_money());
			startActivity(intent);
		}

		@Override
		public void onInstanceBtnItemClick(MyCouponItem item) {

			// The button acts only for status 1. A coupon whose sale money parses above zero (for
			// example "12.50") opens the same details screen as a row tap, while "0" or "0.00"
			// goes through the camera permission check and then the scan.
			if (statusCoupon == 1) {
				if (Double.parseDouble(item.getSale_money()) > 0.00) {
					Intent intent = new Intent(getActivity(), MyCouponItemDetailsActivity.class);
					intent.putExtra("key-coupon-details", item.getId());
					intent.putExtra("key-coupon-is", item.getSale_money());
					startActivity(intent);
				} else {
					cameraTask();
				}

			}
		}
	};

	public MyAvailableCouponFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment MyAvailableCouponFragment.
	 */
	public static MyAvailableCouponFragment newInstance(int param1, String param2) {
		MyAvailableCouponFragment fragment = new MyAvailableCouponFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册事件驱动
		EventBus.getDefault().register(this);
		if (getArguments() != null) {
			statusCoupon = getArguments().getInt(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_my_avail_coupon, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RecyclerView recyclerView = view.findViewById(R.id.recycler_myCoupon_list);
		// The adapter receives the same status and the click listener defined above.
		myCouponListAdapter = new MyCouponListAdapter(this.statusCoupon,onMyCouponItemClickListener);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(myCouponListAdapter);

		refreshLayout = view.findViewById(R.id.refreshLayout_myCoupon_list);
		ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
		classicsHeader.setEnableLastTime(false);
		classicsHeader.setAccentColor(getActivity().getColor(R.color.refresh_header_accent));
		classicsHeader.setPrimaryColor(getActivity().getColor(R.color.refresh_header));
		refreshLayout.setRefreshHeader(classicsHeader);
		refreshLayout.setEnableRefresh(true);
		// Load-more stays off until the list fills the screen, so a short first page does not
		// trigger a page-2 request on its own.
		refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
		// Custom footer with its own message, shown when the completion handlers set the
		// no-more-data state.
		FooterRreshLayout classicsFooter = new FooterRreshLayout(getActivity(),"没有更多优惠券了");
		refreshLayout.setRefreshFooter(classicsFooter);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				getCouponListRefresh();
			}
		});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				getCouponListLoadMore();
			}
		});
		// Starts the first load by playing the refresh animation, which fires onRefresh and thus
		// getCouponListRefresh.
		refreshLayout.autoRefresh();
	}

	/**
	 * Reloads page one. For example, a response with page "3" sets pageCounts to 3, so onCompleted
	 * leaves load-more enabled; page "1" marks no more data.
	 */
	private void getCouponListRefresh(){
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("token", GalreTecApplication.token);
		params.put("status", "" + statusCoupon);
		// Reset before the request so that a later load-more asks for page 2, even if earlier
		// load-mores advanced the index.
		curPageIndex = 1;
		params.put("page", String.valueOf(curPageIndex));
		subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
				.myCouponList(params)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<MyCouponData>() {
					@Override
					public void onCompleted() {
						// Relies on onNext having updated pageCounts first; when onNext does not
						// succeed, the previous value is reused.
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
					public void onNext(MyCouponData buckleCoinData) {
						// Only "0000" fills the list. "0002" shows the login-expired dialog, and
						// any other status shows the server message; both leave the list
						// untouched.
						if ("0000".equals(buckleCoinData.getStatus())) {
							MyCouponInfo myCouponInfo = buckleCoinData.getInfo();
							pageCounts = Integer.parseInt(myCouponInfo.getPage());
							List<MyCouponItem> list = myCouponInfo.getList();
							// Page-one rows go through refreshAddData, while later pages use
							// loadMoreAddData.
							myCouponListAdapter.refreshAddData(list);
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
	 * Requests the next page. With pageCounts 3 after a refresh, the first call asks for page 2
	 * and keeps load-more on (2 < 3); the second asks for page 3 and switches the footer to no
	 * more data (3 < 3 is false).
	 */
	private void getCouponListLoadMore(){
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("token", GalreTecApplication.token);
		params.put("status", "" + statusCoupon);
		// The pre-increment advances the shared index before the request. Every failure path below
		// decrements it, so the next attempt asks for the same page again.
		params.put("page", String.valueOf(++curPageIndex));
		subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
				.myCouponList(params)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<MyCouponData>() {
					@Override
					public void onCompleted() {
						// After a non-success status the index has already been stepped back, so a
						// failed page 2 of 3 compares 1 < 3 and keeps load-more available.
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
					public void onNext(MyCouponData buckleCoinData) {
						if ("0000".equals(buckleCoinData.getStatus())) {
							MyCouponInfo myCouponInfo = buckleCoinData.getInfo();
							pageCounts = Integer.parseInt(myCouponInfo.getPage());
							myCouponListAdapter.loadMoreAddData(myCouponInfo.getList());
						} else if (TextUtils.equals("0002",buckleCoinData.getStatus())) {
							curPageIndex--;
							showLoginExpireDialog();
						}
						else {
							curPageIndex--;
							Toast.makeText(getActivity(),buckleCoinData.getMessage(),Toast.LENGTH_SHORT).show();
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
		EventBus.getDefault().unregister(this);
		// Cancels only the latest request stored in subscribe; earlier requests are not tracked.
		if (subscribe != null) {
			if (!subscribe.isUnsubscribed()) {
				subscribe.unsubscribe();
			}
		}
	}


	/**
	 * Called for each RefundCouponRefreshEvent. autoRefresh reloads page one through the refresh
	 * listener.
	 */
	@Subscribe
	public void onEventMainThread(RefundCouponRefreshEvent event){
		refreshLayout.autoRefresh();
	}

	/*<-----------------------------------------  扫码操作---------------------》*/
	private final int REQUEST_DISCOUNT_CODE = 0x124;
	/**
	 * Reached from the action button. If CAMERA is missing, it asks for it with request code 126,
	 * and EasyPermissions calls this method again after the grant because of the matching
	 * annotation. The code here, in the annotation and in onPermissionsGranted must therefore stay
	 * equal.
	 */
	@AfterPermissionGranted(126)
	public void cameraTask() {
		if (hasCameraPermission()) {
			// Have permission, do the thing!
			performScan();
		} else {
			// Ask for one permission
			EasyPermissions.requestPermissions(this,
					getString(R.string.perm_camera),
					126, Manifest.permission.CAMERA);
		}
	}


	//是否已经授予了相机权限
	private boolean hasCameraPermission() {
		return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA);
	}

	/**
	 * Opens the scanner with scanning limited to the frame and waits for its result under
	 * REQUEST_DISCOUNT_CODE, which onActivityResult checks.
	 */
	private void performScan() {
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		ZxingConfig config = new ZxingConfig();
		config.setFullScreenScan(false);//只在扫描框中扫描
		intent.putExtra("zxingConfig", config);
		startActivityForResult(intent, REQUEST_DISCOUNT_CODE);
	}
	//回调成功  扫码支付
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		switch (requestCode) {
			case 126:
				// cameraTask is rerun through @AfterPermissionGranted(126) and starts the scan.
				break;
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
		// This will display a dialog directing them to enable the permission in app settings.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			// Reached only when the user chose not to be asked again, so the settings dialog is
			// the remaining way to grant the camera.
			new AppSettingsDialog.Builder(this).build().show();
		}
	}

	/**
	 * Forwarding to EasyPermissions is what produces onPermissionsGranted, onPermissionsDenied and
	 * the rerun of cameraTask.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// EasyPermissions handles the request result.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 处理二维码扫描结果
		 */

		if (requestCode == REQUEST_DISCOUNT_CODE) {
			// When no data comes back, the scan result is ignored.
			if (data!=null){
				String content = data.getStringExtra("codedContent");
				Log.e("content",content);
				// The shop id is everything after the last '=': "x=y=42" gives "42". With no '=',
				// lastIndexOf returns -1 and the whole content is used.
				int lstart = content.lastIndexOf("=");
				String shopId = content.substring(lstart+1);

				// Hands the extracted id to the pay-to-seller screen under "shop-id".
				Intent intent = new Intent(getActivity(), Pay2SellerScanActivity.class);
				intent.putExtra("shop-id",shopId);
				startActivity(intent);
            }
		}

	}
	/*《-----------------------------------------  扫码操作---------------------*/
}
