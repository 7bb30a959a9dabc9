/*
 * Shows one store's details: the store id and coordinates come from a bundle in the launching
 * intent, and a Retrofit/RxJava request for them runs on the io scheduler with its result
 * delivered on the main thread. That result fills the banner and the text views, then clicks the
 * first tab. The two RadioGroup tabs switch between a details fragment and a coupon-list fragment.
 * Each fragment is added to one container the first time its tab is chosen, and tabs are switched
 * by hiding and showing fragments. The phone row opens a bottom sheet that leads to the dialer,
 * and the map text opens a navigation screen with the loaded data. Fragment references survive
 * recreation through the saved instance state.
 */
package com.galretec.buckle.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.StoreItemDetailsBannerInfo;
import com.galretec.buckle.beans.StoreItemDetailsData;
import com.galretec.buckle.beans.StoreItemDetailsInfo;
import com.galretec.buckle.fragments.StoreCouponListFragment;
import com.galretec.buckle.fragments.StoreItemDetailsFragment;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StoreDetailsActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * The caller must put a Bundle under Key_StoreItem_Bundle holding the three string extras
     * below, because initData reads that bundle without checking it for null.
     */
    public static final String Key_StoreItem_Bundle = "key-store-item-bundle";
    public static final String Key_StoreItem_ID = "key-store-item-id";
    public static final String Key_StoreItem_Longitude = "key-store-item-longitude";
    public static final String Key_StoreItem_Latitude = "key-store-item-latitude";

    /**
     * Keys under which the FragmentManager stores and later finds the two fragments in the
     * instance-state bundle.
     */
    private static final String DETAILS_FRAGMENT_KEY = "detailsFragment";
    private static final String COUPON_FRAGMENT_KEY = "couponFragment";
    /**
     * Fragments currently added to the container, in the order they were added; showFragment hides
     * every entry except its target, so a fragment missing from this list would stay visible on
     * top of the others.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    private StoreItemDetailsFragment detailsFragment;
    private StoreCouponListFragment couponListFragment;

    private Banner banner;
    private TextView shopNameTv;
    private TextView addressTv;
    private TextView coinTv;
    private TextView distanceTv;
    private TextView businessTimeTitleTv;
    private TextView businessTimeTv;
    private TextView phoneTv;
    private RadioGroup radioGroup;
    /**
     * Taken from the first tab before any restyling, so unchecked tabs can get their original
     * color state list back after being painted black.
     */
    private ColorStateList tabTextColors;

    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private Subscription indexSubscribe;

    /**
     * Stays null until a response with status "0000" arrives; tab switching and the map link both
     * do nothing while it is null.
     */
    private StoreItemDetailsInfo detailsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_details);

        initStatusBar();
        // Runs before initData so that restored fragments are already in fragmentList when the
        // response triggers a tab switch; otherwise showFragment could not hide them.
        initSaveInstance(savedInstanceState);
        initWidgets();
        initData();
    }

    /**
     * After recreation the FragmentManager has already re-attached the saved fragments; this only
     * recovers the references so they are reused instead of being created a second time.
     */
    private void initSaveInstance(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            detailsFragment = (StoreItemDetailsFragment) fm.getFragment(savedInstanceState, DETAILS_FRAGMENT_KEY);
            couponListFragment = (StoreCouponListFragment) fm.getFragment(savedInstanceState, COUPON_FRAGMENT_KEY);
            // A fragment whose tab was never opened was not saved, so getFragment returns null for
            // it and addToList skips it.
            addToList(detailsFragment);
            addToList(couponListFragment);
        }
    }

    private void addToList(Fragment fragment) {
        if (fragment != null) {
            fragmentList.add(fragment);
        }
    }

    /**
     * The isAdded check keeps a fragment from being added twice, for example one restored from
     * saved state. commitAllowingStateLoss avoids the IllegalStateException that commit would
     * throw if the network callback arrives after the state has been saved.
     */
    private void addFragment(final Fragment fragment) {
        if (!fragment.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fr_storeDetails_container, fragment).commitAllowingStateLoss();
            fragmentList.add(fragment);
        }
    }

    /**
     * Each hide and the final show is its own commit. Because commits are queued in order, the
     * show runs last. For example, when both fragments are added, showing the coupon list first
     * hides details and then shows the coupons.
     */
    private void showFragment(Fragment fragment) {

        for (Fragment fragmentTemp : fragmentList) {
            if (fragmentTemp != fragment) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(fragmentTemp).commitAllowingStateLoss();
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(fragment).commitAllowingStateLoss();
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle storeItemBundle = intent.getBundleExtra(Key_StoreItem_Bundle);
        String storeID = storeItemBundle.getString(Key_StoreItem_ID);
        String longtitude = storeItemBundle.getString(Key_StoreItem_Longitude);
        String latitude = storeItemBundle.getString(Key_StoreItem_Latitude);

        // Note the argument order: latitude comes before longitude, matching getDetails'
        // parameters.
        getDetails(storeID, latitude, longtitude);
    }

    private void initWidgets() {
        TextView titleTv = (TextView) findViewById(R.id.tv_toolbar_title);
        titleTv.setText("商家详情");
        TextView backBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(StoreDetailsActivity.this);

        // The banner starts with no images; the real image list arrives later through
        // banner.update in the response handler.
        ArrayList<Object> bannerList = new ArrayList<>();
        ArrayList<String> bannerTitleList = new ArrayList<>();
        bannerTitleList.add("");
        bannerTitleList.add("描述");

        banner = (Banner) findViewById(R.id.banner_store_details);
        // 样式
        banner.setBannerStyle(1);
        // 加载器
        banner.setImageLoader(new StoreDetailsActivity.GlideImageLoader());
        // 动画效果
        banner.setBannerAnimation(Transformer.DepthPage);
        // 图片资源
        banner.setImages(bannerList);
        // 标题资源
        banner.setBannerTitles(bannerTitleList);
        // 是否自动轮播
        banner.isAutoPlay(true);
        // 轮播间隔
        banner.setDelayTime(3000);
        banner.setClipToOutline(true);
        banner.setIndicatorGravity(6);
        // 回调数据的方法
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

            }
        });
        // 开始轮播
        banner.start();

        // 商家名
        shopNameTv = (TextView) findViewById(R.id.tv_store_details_name);
        // 商家地址
        addressTv = (TextView) findViewById(R.id.tv_store_details_address);
        // 地图
        TextView mapTv = (TextView) findViewById(R.id.tv_store_details_map);
        // 返币率
        coinTv = (TextView) findViewById(R.id.tv_store_details_coin);
        // 当前位置距离
        distanceTv = (TextView) findViewById(R.id.tv_store_details_distance);
        // 营业时间标题
        businessTimeTitleTv = (TextView) findViewById(R.id.tv_store_details_timeTitle);
        // 营业时间
        businessTimeTv = (TextView) findViewById(R.id.tv_store_details_time);
        // 电话
        LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.lnr_store_details_phone);
        phoneTv = (TextView) findViewById(R.id.tv_store_details_phone);
        phoneLayout.setOnClickListener(this);
        mapTv.setOnClickListener(StoreDetailsActivity.this);

        // 选择listener
        radioGroup = (RadioGroup) findViewById(R.id.rg_store_details);
        // Cast assumes the group's first child is a RadioButton.
        tabTextColors = ((RadioButton) radioGroup.getChildAt(0)).getTextColors();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Every child of the group must be a RadioButton or this cast fails. Unchecked
                // buttons get their typeface and original text colors back.
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton radioBtn = (RadioButton) group.getChildAt(i);
                    if (radioBtn.isChecked()) {
                        radioBtn.setTypeface(Typeface.DEFAULT_BOLD);
                        radioBtn.setTextColor(Color.BLACK);
                    } else {
                        radioBtn.setTypeface(Typeface.DEFAULT);
                        radioBtn.setTextColor(tabTextColors);
                    }
                }

                // Before data has loaded, a tab change only restyles the buttons; no fragment is
                // created, because both fragments need detailsInfo.
                if (detailsInfo != null) {

                    // Any checked id other than the details button leads to the coupon list.
                    if (checkedId == R.id.rb_storeDetails_details) {
                        addDetailsFragment();

                    } else {
                        addCouponFragment();
                    }
                }
            }
        });
    }

    private void addDetailsFragment() {
        // The fragment is created lazily from the loaded shop info and then reused, including an
        // instance restored from saved state.
        if (detailsFragment == null) {
            // 商家详情
            detailsFragment = StoreItemDetailsFragment.newInstance(detailsInfo.getShop_info(), "");
        }

        // addFragment must come before showFragment so the fragment is in fragmentList and
        // attached before the show transaction is queued.
        addFragment(detailsFragment);
        showFragment(detailsFragment);
    }

    private void addCouponFragment() {
        if (couponListFragment == null) {
            // 优惠券列表
            couponListFragment = StoreCouponListFragment.newInstance(detailsInfo.getShoper_id(), "");
        }
        addFragment(couponListFragment);
        showFragment(couponListFragment);

    }

    private void initStatusBar() {
        //初始化透明状态
        // 沉浸式状态栏
        StatusUtils.setStatusTextColor(true, this);
        // The placeholder view is sized to the system status bar height. The cast of its layout
        // params assumes its parent is a LinearLayout.
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int barHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        linearParams.height = barHeight;
        statusBar.setLayoutParams(linearParams);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_toolbar_back:
                finish();
                break;

            case R.id.lnr_store_details_phone:
                // Opens a centered sheet with no cancel button, no title and no dragging.
                // customIndex 2 is passed, but it is ignored because needRightMark is false. The
                // number shown is whatever phoneTv currently displays.
                showPhoneBottomSheetList(true, false, false, null, 2, false, false, phoneTv.getText().toString());
                break;

            case R.id.tv_store_details_map:
                // 地图

                if (detailsInfo != null) {
                    Intent intent = new Intent(this, StoreDetailsNavActivity.class);
                    intent.putExtra("store-details-nav", detailsInfo);
                    startActivity(intent);
                }
                break;
        }
    }

    private void showPhoneBottomSheetList(boolean gravityCenter, boolean addCancelBtn, boolean addIconRightSide, CharSequence title, int customIndex, boolean allowDrag, boolean needRightMark, final String str_phone) {
        // 拨打商家电话
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        builder.setGravityCenter(gravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(this))
                .setTitle(title)
                .setAddCancelBtn(addCancelBtn)
                .setAllowDrag(allowDrag)
                .setNeedRightMark(needRightMark)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        // Every tap closes the sheet. Only position 0, the dial item added first
                        // below, starts a call; position 1 is the cancel text and just closes.
                        dialog.dismiss();

                        // 拨打电话
                        if (position == 0) {
                            callPhone(str_phone);
                        }
                    }
                });
        if (needRightMark) {
            builder.setCheckedIndex(customIndex);
        }

        // The "%1$s" slot is filled with the phone number, so the first item reads as the dial
        // prompt plus the number.
        builder.addItem(String.format("拨打%1$s", str_phone));
        builder.addItem("取消");
        builder.build().show();
    }

    /**
     * 检测手机上是否安装了指定的软件
     *
     * @param context     上下文
     * @param packageName：应用包名
     * @return 安装返回true，未安装返回false
     */
    private Boolean isInstallAPP(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取指定程序的信息
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch leaves packageInfo null, which produces false below.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }


    // 获取商家详情
    private void getDetails(String shopperId, String latitude, String longitude) {
        // LinkedHashMap keeps the parameters in insertion order: shoper_id, longitude, latitude.
        Map<String, String> para = new LinkedHashMap<>();
        para.put("shoper_id", shopperId);
        para.put("longitude", longitude);
        para.put("latitude", latitude);
        // The request runs on the io scheduler and the callbacks run on the main thread, which is
        // why onNext can touch views directly.
        indexSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).storeItemDetails(para).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreItemDetailsData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the screen keeps its empty initial state and
                        // detailsInfo stays null.
                        Log.e("PP", e.toString());
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onNext(StoreItemDetailsData bean) {
                        // Any status other than "0000" is ignored, leaving the screen unfilled.
                        if ("0000".equals(bean.getStatus())) {
                            detailsInfo = bean.getInfo();
                            List<StoreItemDetailsBannerInfo> bannerInfoList = detailsInfo.getBanner();
                            // banner
                            String shopImage = detailsInfo.getShop_logo();

                            List<String> imageList = new ArrayList<String>();
                            // With no banner entries, the shop logo becomes the single banner
                            // image; otherwise each entry's image is shown in list order.
                            if (bannerInfoList.isEmpty()) {
                                imageList.add(shopImage);
                            } else {
                                for (StoreItemDetailsBannerInfo bannerInfo : bannerInfoList) {
                                    imageList.add(bannerInfo.getImage());
                                }
                            }

                            banner.update(imageList);

                            // 商家名
                            shopNameTv.setText(detailsInfo.getShop_nickname());

                            // 商家地址
                            String address = String.format("%1$s%2$s%3$s%4$s", detailsInfo.getProvince(), detailsInfo.getCity(), detailsInfo.getCountry(), detailsInfo.getAddress());
                            addressTv.setText(address);

                            // 返币
                            coinTv.setText(String.format("返%1$s%2$s布兜币", detailsInfo.getShop_rate(), "%"));

                            distanceTv.setText(String.format("距离%1$s", detailsInfo.getDistance()));

                            String storeStatus = detailsInfo.getBusiness_status();
                            //  商家休息不显示时间
                            if (TextUtils.equals("1", storeStatus)) {
                                // 营业时间
                                businessTimeTv.setText(detailsInfo.getBusiness_hours());
                            } else {
                                businessTimeTitleTv.setVisibility(View.GONE);
                                businessTimeTv.setText("商家休息中");
                            }
                            // 电话
                            phoneTv.setText(detailsInfo.getShop_phone());

                            // Clicking the first RadioButton checks it. The group's listener,
                            // which adds and shows the matching fragment, runs only if this click
                            // changes the checked button.
                            radioGroup.getChildAt(0).performClick();
                        }
                    }
                });
    }


    /**
     * 拨打电话（打开拨号界面）
     *
     * @param phoneNum 电话号码
     */
    public void callPhone(String phoneNum) {

        // ACTION_DIAL only opens the dialer with the number filled in, so no call-phone permission
        // is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);

        Uri data = Uri.parse("tel:" + phoneNum);

        intent.setData(data);

        startActivity(intent);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fm = getSupportFragmentManager();
        // putFragment throws for a fragment that is not in this manager, so only added fragments
        // are saved.
        if (detailsFragment != null && detailsFragment.isAdded()) {
            fm.putFragment(outState, DETAILS_FRAGMENT_KEY, detailsFragment);
        }
        if (couponListFragment != null && couponListFragment.isAdded()) {
            fm.putFragment(outState, COUPON_FRAGMENT_KEY, couponListFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops onNext from writing to views of an activity that has been destroyed.
        if (indexSubscribe != null && !indexSubscribe.isUnsubscribed()) {
            indexSubscribe.unsubscribe();
        }
    }


    /**
     * Pages come from parallel lists: getCount uses the title list while getItem reads the
     * fragment list. The fragment list must therefore hold at least as many entries as there are
     * titles.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;
        private List<String> list_Title;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> list, List<String> list_Title) {
            super(fm);
            this.fragmentList = list;
            this.list_Title = list_Title;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return list_Title.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 重写这个方法，将设置每个Fragment的生命周期，让每个page都存在，即不会被销毁
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list_Title.get(position);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }


    /**
     * Banner适配器
     */
    private class GlideImageLoader extends ImageLoader {

        /**
         * The banner passes each entry of its image list as path; here those are the URL strings
         * built in onNext, and Glide loads each one into the given view.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context).load(path).into(imageView);

        }
    }
}
