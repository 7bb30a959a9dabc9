/*
 * Shows the seller's store images in a four-column grid loaded from the image-list endpoint.
 * Tapping an item's delete control opens a confirmation dialog. Confirming calls the delete
 * endpoint and, only on success, removes that id from the adapter. The upload button opens
 * SellerCentreImageUploadActivity. A SellerCentreImagesRefreshEvent received through EventBus
 * clears the grid and loads it again. The EventBus registration and both request subscriptions
 * live from onCreate until onDestroy.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.SellerCentreImageAdapter;
import com.galretec.buckle.beans.SellerCentreImageDelData;
import com.galretec.buckle.beans.SellerCentreImagesData;
import com.galretec.buckle.beans.SellerCentreImagesItem;
import com.galretec.buckle.beans.SellerCentreImagesRefreshEvent;
import com.galretec.buckle.interfaces.OnSellerCentreImageSeeItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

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
 * 店内形象图片列表
 */
public class SellerCentreImageListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Shared by the list and delete requests; whichever finishes dismisses it.
     */
    private QMUITipDialog tipDialog;
    private SellerCentreImageAdapter imgAdapter;
    /**
     * The two requests are kept separately so onDestroy can cancel each one.
     */
    private Subscription imageListSubscribe;
    private Subscription delImageSubscribe;

    /**
     * A plain item click does nothing; only the delete click acts, by asking for confirmation with
     * the item's id.
     */
    private OnSellerCentreImageSeeItemClickListener imageItemClickListener = new OnSellerCentreImageSeeItemClickListener() {
        @Override
        public void onItemClick(SellerCentreImagesItem item, int pos) {

        }

        @Override
        public void onItemDelClick(SellerCentreImagesItem item, int pos) {
            showDelDialog(item.getId());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_image_list);
        // Registered here and unregistered in onDestroy, so refresh events reach only a live
        // screen.
        EventBus.getDefault().register(this);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("正在加载").create();

        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("店内形象");
        TextView btnBack = (TextView) findViewById(R.id.btn_toolbar_back);
        btnBack.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_sellerCentre_image);
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        imgAdapter = new SellerCentreImageAdapter(this,imageItemClickListener);
        recyclerView.setAdapter(imgAdapter);

        Button imageUploadBtn = (Button) findViewById(R.id.btn_sellerCentre_upload);
        imageUploadBtn.setOnClickListener(this);

        // First load, started once the adapter exists to receive results.
        getImageList();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back button finishes the screen, the upload button opens the upload screen, and any
        // other id is ignored.
        if(id != R.id.btn_toolbar_back){
            if(id == R.id.btn_sellerCentre_upload){
                startActivity(new Intent(this,SellerCentreImageUploadActivity.class));
            }
        }else{
            finish();
        }
    }

    /**
     * Sends only the token. Results are appended with addMore, so a reload has to clear the
     * adapter first.
     */
    private void getImageList() {
        Map<String, String> param = new LinkedHashMap<>();
        param.put("token",GalreTecApplication.token);

        imageListSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerCentreImageList(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerCentreImagesData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(SellerCentreImageListActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SellerCentreImagesData response) {
                        if ("0000".equals(response.getStatus())) {
                            List<SellerCentreImagesItem> info = response.getInfo();
                            imgAdapter.addMore(info);
                        } else if(TextUtils.equals("0002",response.getStatus())){
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SellerCentreImageListActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });

    }

    /**
     * imageID is final so onNext can remove that exact item. A failed or rejected delete leaves
     * the grid unchanged.
     */
    private void delImage(final String imageID) {
        Map<String, String> param = new LinkedHashMap<>();
        param.put("token",GalreTecApplication.token);
        param.put("id",imageID);

        delImageSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerCentreImageDel(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerCentreImageDelData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SellerCentreImageListActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(SellerCentreImageDelData response) {
                        if ("0000".equals(response.getStatus())) {
                            // Removes the item locally instead of reloading, so no second request
                            // is needed.
                            imgAdapter.delItemById(imageID);
                        } else if(TextUtils.equals("0002",response.getStatus())){
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SellerCentreImageListActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /**
     * Same status-bar sizing as the publish screen, without the keyboard helper.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true,this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int height = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = height;
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(imageListSubscribe != null && !imageListSubscribe.isUnsubscribed()){
            imageListSubscribe.unsubscribe();
        }
        if(delImageSubscribe != null && !delImageSubscribe.isUnsubscribed()){
            delImageSubscribe.unsubscribe();
        }
    }

    /**
     * Clears the grid before reloading. Without the clear, addMore would append a second copy of
     * every image.
     */
    @Subscribe
    public void onEventMainThread(SellerCentreImagesRefreshEvent imagesRefreshEvent){
        imgAdapter.clearData();
        getImageList();
    }

    /**
     * Confirm dismisses the dialog and then starts the delete. Cancel, or dismissing with back
     * since the dialog is cancelable, deletes nothing.
     */
    private void showDelDialog(final String imageID) {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView infoTV = (TextView)tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        infoTV.setText("确定要删除该图片吗?");
        Button confirmBtn = (Button)tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button cancelBtn = (Button)tipsDialog.findViewById(R.id.btnCancel_exit);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                delImage(imageID);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }
}
