/*
 * Shows the seller's payment QR code and saves a poster version of it to external storage. On
 * creation the activity builds its views and calls getBarInfo, which fetches the QR payload and
 * keeps it in moneyQrInfo. The save button goes through writeTask for the write permission, then
 * saveCollectMoneyPic loads the shop image, mergeBitmap draws the poster, and a background thread
 * writes the PNG to savedPath. The thread passes the path to handler, which asks the media scanner
 * to index the file. Leaving by the toolbar button or the back key posts a
 * SellerCentreRefreshEvent.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.SellerCentreMoneyQrData;
import com.galretec.buckle.beans.SellerCentreMoneyQrInfo;
import com.galretec.buckle.beans.SellerCentreRefreshEvent;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.L;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.OnClickEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectMoneyQrActivity extends BaseActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks{

    private ImageView qrCodeIv;

    private QMUITipDialog tipDialog;

    /**
     * Null until getBarInfo gets a success status; the save click and writeTask both check it, and
     * mergeBitmap reads its QR payload without a check.
     */
    private SellerCentreMoneyQrInfo moneyQrInfo;

    /**
     * Kept so onDestroy can cancel the QR request if it is still running.
     */
    private Subscription subscribe;

    /**
     * Set in saveCollectMoneyPic just before the write thread starts, and read by both writer
     * threads, so each save goes to the newest timestamped path.
     */
    private String savedPath;

    /**
     * Root of external storage with a trailing separator, so a file name can be appended directly.
     */
    private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    private static final String[] WRITE={
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Intent extra key for the shop image URL that saveCollectMoneyPic loads as the poster logo.
     */
    public static final String Key_Seller_Shop_Image = "seller-shop-image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_money_qr);

        initStatusBar();

        iniWidgets();
    }

    private void iniWidgets() {

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView textView = (TextView) findViewById(R.id.tv_toolbar_title);
        textView.setText("收款码");

        TextView btn = (TextView) findViewById(R.id.btn_toolbar_back);
        btn.setOnClickListener(this);

        qrCodeIv = (ImageView) findViewById(R.id.iv_collectMoney_qrCode);

        TextView save = (TextView) findViewById(R.id.tv_collectMoney_saveImg);
        TextView profit = (TextView) findViewById(R.id.tv_collectMoney_record);

       // Does nothing until the QR info has loaded, so saving can never run without a payload to
       // encode.
       save.setOnClickListener(new OnClickEvent(900) {
           @Override
           public void singleClick(View view) {

               if (moneyQrInfo != null){
                   writeTask();
               }
           }
       });

        profit.setOnClickListener(this);

        // Runs last so the tip dialog, which the request's onStart shows, already exists.
        getBarInfo();
    }


    public void save2Bitmap(String fileName,Bitmap bitmap){

        Observable.create(new Observable.OnSubscribe<Integer>() {

            @Override
            public void call(Subscriber<? super Integer> subscriber) {

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {

                        if (integer > 0){
                            L.e("id222","更新成功!");
                        }
                    }
                });
    }


    /**
     * Ignores fileName and writes to savedPath instead, so savedPath must be set before this is
     * called; the finished path goes to handler for scanning.
     */
    public void saveMyBitmap(final String fileName, final Bitmap bitmap){


        new Thread(new Runnable() {
            @Override
            public void run() {

                File file = new File(savedPath);
                try{
                    if (file.exists()){
                        file.delete();
                    }

                    file.createNewFile();
                    // PNG at quality 100; PNG is lossless, so the quality argument has no effect.
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);

                    // The message carries only the file path in obj; handler expects a String
                    // there and needs no what code.
                    Message msg = Message.obtain();
                    msg.obj = file.getPath();
                    handler.sendMessage(msg);

                    fos.flush();
                    fos.close();
                }catch (IOException e){
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * Runs on the main thread, so the toast can be shown here after a background write. The
     * broadcast asks the media scanner to index the file so it shows up in the gallery.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path = (String) msg.obj;
            String[] split = path.split("/");
            String imgName = split[split.length - 1];
            CollectMoneyQrActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + path)));
            Toast.makeText(CollectMoneyQrActivity.this, "图片保存图库成功", Toast.LENGTH_LONG).show();
        }
    };


    /**
     * 创建view视图的快照
     */
    public Bitmap createViewBitmap(View v) {
        // RGB_565 has no alpha channel, so transparent parts of the view come out black. The view
        // must already be laid out, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Sizes the placeholder status_bar view to the real status bar height so the content starts
     * below it, and switches the status bar to dark text.
     */
    private void initStatusBar(){

        StatusUtils.setStatusTextColor(true,this);

        LinearLayout statusBar = (LinearLayout)findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.btn_toolbar_back:

                // finish() does not end this method, so the refresh event is still posted; the
                // back key path posts the same event from onKeyDown.
                finish();

                sendPostNotify();
                break;
            case R.id.tv_collectMoney_record:

                startActivity(new Intent(this,SellerCentreProfitRecordActivity.class));
                break;
        }
    }


    /**
     * Sends the global login token to the seller collect-money endpoint. The response is handled
     * on the main thread, and the Subscription is stored so onDestroy can cancel it.
     */
    private void getBarInfo() {

        Map<String,String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);

        RetrofitService request = RetrofitUtils.getInstance().create(RetrofitService.class);

        subscribe = request.sellerCentreCollectMoney(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerCentreMoneyQrData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(CollectMoneyQrActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();

                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(SellerCentreMoneyQrData centreMoneyQrData) {
                        // "0000" is success: the payload is stored and drawn as a 400x400 QR code
                        // with no logo. "0002" shows the login expiry dialog. Any other status
                        // shows the server message.
                        if ("0000".equals(centreMoneyQrData.getStatus())){

                            moneyQrInfo = centreMoneyQrData.getInfo();
                            int QRWidth = 400;
                            int QRHeight = 400;
                            Bitmap qrImage = CodeCreator.createQRCode(moneyQrInfo.getQrcode(), QRWidth, QRHeight, null);
                            if (qrImage != null){
                                qrCodeIv.setImageBitmap(qrImage);
                            }

                        }else if (TextUtils.equals("0002",centreMoneyQrData.getStatus())){

                            showLoginExpireDialog();

                        }else {
                            Toast.makeText(CollectMoneyQrActivity.this,centreMoneyQrData.getMessage(),Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                        // onStart runs when the subscription starts, before any network work, so
                        // the loading dialog is up for the whole request; either onCompleted or
                        // onError closes it.
                        tipDialog.show();
                    }
                });
    }

    /**
     * Draws a 750x1400 white poster centred on x=375, with every y offset measured from the logo
     * height H. For example, with H=100: the title baseline is at 180, the subtitle at 230, the
     * blue panel starts at 270, the heading is at 370, the white box spans 100..650 by 410..1010,
     * the 510px QR code sits at (120,450), the nickname is at 980, and the two footer lines are at
     * 1090 and 1150.
     */
    private Bitmap mergeBitmap(String nickName,Bitmap logo){


        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(50);

        int richImgWidth = 750;
        int richImgHeight = 1400;
        Bitmap completeImage =  Bitmap.createBitmap(richImgWidth,richImgHeight, Bitmap.Config.RGB_565);


        Bitmap imgTag = BitmapFactory.decodeResource(CollectMoneyQrActivity.this.getResources(), R.drawable.dandudelogo);
        Canvas canvas = new Canvas(completeImage);
        canvas.drawColor(Color.WHITE);

        int cWidth = canvas.getWidth();
        int cHeight = canvas.getHeight();

        int half = cWidth / 2;

        int imgTagWidth = imgTag.getWidth();
        int imgTagHeight = imgTag.getHeight();

        // Centres the logo horizontally, 40px from the top.
        canvas.drawBitmap(imgTag,half - imgTagWidth/2,40,null);


        // Centre alignment together with translating to x=half puts each line of text in the
        // middle of the canvas; each save/restore undoes that translate.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30);

        canvas.save();
        canvas.translate(half,80 + imgTagHeight);
        canvas.drawText("布扣支付",0,0,textPaint);
        canvas.restore();

        textPaint.setColor(Color.GRAY);
        textPaint.setFakeBoldText(false);

        textPaint.setTextSize(35);

        canvas.save();
        canvas.translate(half,100 + imgTagHeight + 30);
        canvas.drawText("B U C K L E P A Y",0,0,textPaint);
        canvas.restore();


        textPaint.setColor(Color.parseColor("#1777ff"));
        // The same Paint is reused for the rectangles, so the colour must be set before each draw.
        // This blue panel runs from below the subtitle to the bottom edge.
        canvas.drawRect(0,100 + imgTagHeight + 30 + 40,cWidth,cHeight,textPaint);

        textPaint.setColor(Color.WHITE);

        textPaint.setTextSize(45);
        textPaint.setFakeBoldText(true);



        canvas.save();
        canvas.translate(half,100 + imgTagHeight + 30 + 40 + 100);
        canvas.drawText("推荐使用布扣支付",0,0,textPaint);
        canvas.restore();

        textPaint.setColor(Color.WHITE);
        // A white 550x600 box (x 100..650) behind the QR code, so the code keeps a white margin on
        // the blue panel.
        canvas.drawRect(100,100 + imgTagHeight + 30 + 40 + 100 + 40,500 + 100 + 50,100 + imgTagHeight + 30 + 40 + 100 + 40 + 500 + 100 ,textPaint);



        // Encodes the same payload as the on-screen code, but at 510px and with the padded shop
        // image as the logo argument. The QR starts 40px below the top of the white box and is
        // offset 20px from its left edge.
        Bitmap qrImage = CodeCreator.createQRCode(moneyQrInfo.getQrcode(), 510, 510, logo);
        canvas.drawBitmap(qrImage,
                120,100 + imgTagHeight + 30 + 40 + 100 + 40 + 40,null);

        textPaint.setTextSize(30);
        textPaint.setFakeBoldText(false);
        textPaint.setColor(Color.BLACK);
        canvas.save();

        canvas.translate(half,100 + imgTagHeight + 30 + 40 + 100 + 40 + 570);
        canvas.drawText(nickName,0,0,textPaint);
        canvas.restore();

        textPaint.setColor(Color.WHITE);

        textPaint.setTextSize(42);
        textPaint.setFakeBoldText(false);
        canvas.save();
        canvas.translate(half,100 + imgTagHeight + 30 + 40 + 100 + 40 + 600 + 80);
        canvas.drawText("打开布扣、微信、支付宝[扫一扫]",0,0,textPaint);
        canvas.restore();


        textPaint.setTextSize(30);
        textPaint.setFakeBoldText(false);

        canvas.save();
        canvas.translate(half,100 + imgTagHeight + 30 + 40 + 100 + 40 + 600 + 80 + 60);
        canvas.drawText("免费寄送收钱码:拨打0000-0000-0000",0,0,textPaint);
        canvas.restore();

        return completeImage;
    }

    /**
     * Glide loads the shop image named by the intent extra with 40px rounded corners. A null URL
     * uses the fallback drawable and a failed load uses the error drawable, so a poster is still
     * produced either way.
     */
    private void saveCollectMoneyPic(final String nickName) {

        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(40))
                .fallback(R.drawable.sjmrtx)
                .error(R.drawable.sjmrtx);

        Glide.with(this).asBitmap().load(getIntent().getStringExtra(Key_Seller_Shop_Image))
                .apply(options).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
                // Passes the default image through onResourceReady, so a failed load follows the
                // same padding, merge and save path. The rounded-corner transform is not applied
                // here.
                onResourceReady(BitmapFactory.decodeResource(getResources(), R.drawable.sjmrtx), null);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                int width = resource.getWidth();
                int height = resource.getHeight();

                int halfWidth = width / 2;
                int halfHeight = height /2;


                // Pads the image by 40px on every side. For example, a 100x100 image goes on a
                // 180x180 white canvas at (40,40). RGB_565 is used, so the transparent rounded
                // corners become white.
                Bitmap server =  Bitmap.createBitmap(width + 80,height + 80, Bitmap.Config.RGB_565);

                Canvas canvas = new Canvas(server);
                canvas.drawColor(Color.WHITE);

                int cWidth = canvas.getWidth();
                int cHeight = canvas.getHeight();

                canvas.drawBitmap(resource,cWidth/2 - halfWidth,cHeight/2 - halfHeight,null);

                // The millisecond timestamp gives each save its own file name in the storage root.
                savedPath = rootPath
                        + System.currentTimeMillis() + ".png";

                Bitmap finalBmp = mergeBitmap(nickName, server);


                // The file is written off the main thread; the handler then does the media scan
                // and shows the toast on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        File file = new File(savedPath);
                        try{
                            if (file.exists()){
                                file.delete();
                            }

                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            finalBmp.compress(Bitmap.CompressFormat.PNG,100,fos);

                            Message msg = Message.obtain();
                            msg.obj = file.getPath();
                            handler.sendMessage(msg);

                            fos.flush();
                            fos.close();
                        }catch (IOException e){
                            e.printStackTrace();
                        }

                    }
                }).start();

            }
        });

    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * 请求权限 被拒绝后的回调方法
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the app settings dialog. An ordinary denial just leaves
        // the save undone until the user taps save again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("在设置-应用-布扣-权限中开启读写与拍照权限，以正常使用功能")
                    .build()
                    .show();
        }
    }

    /***************************  读写权限  ***************************/

    /**
     * 是否已获取读写权限
     */
    private boolean hasWritePermissions() {
        return EasyPermissions.hasPermissions(this, WRITE);
    }

    /**
     * EasyPermissions calls this again with request code 124 once the write permission is granted,
     * so the save goes ahead without a second tap.
     */
    @AfterPermissionGranted(124)
    public void writeTask() {
        if (hasWritePermissions()) {
            //有读写权限

            if (moneyQrInfo != null){
                saveCollectMoneyPic(moneyQrInfo.getShop_nickname());
            }
        } else {
            // 没有读写权限, 现在去获取读写权限
            EasyPermissions.requestPermissions(this, getString(R.string.permission_write)
                    , 124, WRITE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and reruns the annotated writeTask on grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Subscribers to SellerCentreRefreshEvent on the EventBus can reload seller data when this
     * screen closes.
     */
    private void sendPostNotify(){

        SellerCentreRefreshEvent refreshEvent = new SellerCentreRefreshEvent();
        EventBus.getDefault().post(refreshEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            sendPostNotify();
        }
        // Returning the superclass result keeps the normal back handling, so the activity still
        // finishes after the event is posted.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the QR request if it is still in flight, so its callbacks do not touch the
        // dialog or views of a destroyed activity.
        if (subscribe != null && !subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }
    }
}
