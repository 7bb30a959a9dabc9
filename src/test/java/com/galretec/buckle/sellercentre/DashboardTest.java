/*
 * Checks the seller dashboard's figures and its open-state switch, and the collect-money QR
 * screen. Collections are seeded with chosen dates and statuses so the day count and running total
 * show which ones are counted. The open-state popup is driven through its choice view, and the
 * result is read back from the shop's record. The QR code is decoded from the displayed bitmap
 * with ZXing to check that it names this shop.
 */
package com.galretec.buckle.sellercentre;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galretec.buckle.R;
import com.galretec.buckle.ui.CollectMoneyQrActivity;
import com.galretec.buckle.ui.SellerCentreActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.shopOf;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.sellercentre.Seller.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private Map<String, Object> merchant;

    @Before
    public void setUp() {
        // The balance 88.00 differs from all seeded takings, so ￥88.00 on screen can only come
        // from the balance.
        merchant = merchant("88.00");
    }

    @Test
    public void dashboardShowsTheBalanceAndTakingsAndSwitchesTheOpenState() throws Exception {
        Map<String, Object> customer = customer("0.00", "0");
        paidCollection(customer, merchant, "20.00", today() + " 09:30:00");
        paidCollection(customer, merchant, "10.00", "2024-05-01 09:30:00");
        // Set to status 0 after creation, this 15.00 collection is unpaid.
        Map<String, Object> unpaid = paidCollection(customer, merchant, "15.00", today() + " 09:40:00");
        unpaid.put("status", "0");
        SellerCentreActivity centre = start(SellerCentreActivity.class);
        waitForRunning(() -> text(centre, R.id.tv_sellerCentre_name).equals("湘味小馆"));
        assertEquals("￥88.00", text(centre, R.id.tv_sellerCentre_withdraw));
        // Only the 20.00 paid today counts for the day, as 1 entry. The total 20.00 + 10.00 =
        // 30.00 adds the earlier paid collection, and neither figure includes the unpaid 15.00.
        assertEquals("1笔", text(centre, R.id.tv_sellerCentre_profitDay));
        assertEquals("￥30.00", text(centre, R.id.tv_sellerCentre_profitSum));
        assertEquals("营业中", text(centre, R.id.tv_sellerCentre_openState));

        click(centre, R.id.tv_sellerCentre_openState);
        // The state choice appears in a popup window, taken as Robolectric's latest one; while the
        // shop is open, its choice view offers the resting state.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View choice = popup.getContentView().findViewById(R.id.tv_popup_lawyer_name);
        assertEquals("休息中", ((android.widget.TextView) choice).getText().toString());
        choice.performClick();
        waitForRunning(() -> text(centre, R.id.tv_sellerCentre_openState).equals("休息中"));
        // Choosing it updates the label and sets business_status to 0 on the shop's record.
        assertEquals("0", shopOf(merchant).get("business_status"));
    }

    @Test
    public void theCollectMoneyCodeTellsCustomersWhichShopToPay() throws Exception {
        SellerCentreActivity centre = start(SellerCentreActivity.class);
        waitForRunning(() -> text(centre, R.id.tv_sellerCentre_name).equals("湘味小馆"));
        click(centre, R.id.tv_sellerCentre_moneyCode);
        CollectMoneyQrActivity qr = start(CollectMoneyQrActivity.class, next(centre));
        ImageView code = qr.findViewById(R.id.iv_collectMoney_qrCode);
        waitForRunning(() -> code.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // Copies the bitmap's ARGB pixels row by row so ZXing can binarise and decode them; the
        // decoded text must carry this shop's shoper_id.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("https://pay.example/shop/?shoper_id=" + shoperId(merchant), text);

        // The poster (the code with the shop's name, the shop's logo or the default one) is saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saving needs the write-storage permission granted just before, and success is seen only
        // through the toast.
        click(qr, R.id.tv_collectMoney_saveImg);
        waitForRunning(() -> "图片保存图库成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
