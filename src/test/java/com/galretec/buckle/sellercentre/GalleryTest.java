/*
 * Walks the shop gallery from the settings screen. Two images are seeded in shop_images, one is
 * deleted through its row's button and a confirm dialog, and one is added through the upload
 * screen. The image picker's result is built by hand from a LocalMedia pointing at a small JPEG
 * written to the cache directory and fed back as the picker's activity result. Counts on screen
 * and in the backend table are checked after each change.
 */
package com.galretec.buckle.sellercentre;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;

import com.galretec.buckle.R;
import com.galretec.buckle.ui.SellerCentreImageListActivity;
import com.galretec.buckle.ui.SellerCentreImageUploadActivity;
import com.galretec.buckle.ui.SellerCentreSettingActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.sellercentre.Seller.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void theGalleryShowsDeletesAndTakesUploadedImages() throws Exception {
        Map<String, Object> merchant = merchant("0.00");
        for (int i = 0; i < 2; i++) {
            // Rows are tied to this merchant by shoper_id, and each gets a distinct image path
            // from the loop index.
            server().table("shop_images").add(fields("id", server().newId(), "shoper_id", shoperId(merchant),
                    "image", "http://127.0.0.1/uploads/" + i + ".jpg", "create_time", today() + " 08:00:00"));
        }
        SellerCentreSettingActivity settings = start(SellerCentreSettingActivity.class);
        click(settings, R.id.tv_sellerCentreSet_image);
        SellerCentreImageListActivity gallery = start(SellerCentreImageListActivity.class, next(settings));
        waitForRunning(() -> rows(gallery, R.id.recycler_sellerCentre_image) == 2);

        // Deleting takes the row's delete button and then the confirm dialog, after which the
        // backend must hold exactly one image for this shop.
        row(gallery, R.id.recycler_sellerCentre_image, 0).findViewById(R.id.iv_attach_del).performClick();
        dialog().findViewById(R.id.btnConfirm_exit).performClick();
        waitForRunning(() -> rows(gallery, R.id.recycler_sellerCentre_image) == 1);
        assertEquals(1, server().table("shop_images").stream().filter(i -> shoperId(merchant).equals(i.get("shoper_id"))).count());

        click(gallery, R.id.btn_sellerCentre_upload);
        SellerCentreImageUploadActivity upload = start(SellerCentreImageUploadActivity.class, next(gallery));
        // Storage and camera permissions are granted before the row is tapped, since the picker is
        // expected to start right after.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        row(upload, R.id.recycler_sellerCentre_image_upload, 0).performClick();
        // The picker must have been started for a result, or there is nothing to answer; a null
        // here fails with the message.
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        assertNotNull("the gallery did not open", picker);
        LocalMedia media = new LocalMedia();
        media.setPath(photo());
        // Marked compressed, with the compressed path set to the same file, so either path the
        // upload screen reads exists.
        media.setCompressed(true);
        media.setCompressPath(photo());
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // One picked image takes the list from the single row that was tapped to two rows.
        assertEquals(2, rows(upload, R.id.recycler_sellerCentre_image_upload));

        click(upload, R.id.btn_toolbar_handle);
        // The toolbar action uploads and closes the screen, and the gallery then shows the kept
        // image plus the new one.
        waitForRunning(() -> upload.isFinishing() && rows(gallery, R.id.recycler_sellerCentre_image) == 2);
    }

    private static String photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shop.jpg");
        // An 8 by 8 bitmap in one colour keeps the file tiny; it is written as JPEG at quality 90
        // and its path is returned.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E88E5);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
