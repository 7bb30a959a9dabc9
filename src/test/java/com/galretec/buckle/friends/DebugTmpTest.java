package com.galretec.buckle.friends;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.adapters.GalleryAdapter;
import com.galretec.buckle.paypassword.LocalUser;
import com.galretec.buckle.ui.ShareQrCodeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugTmpTest {
    @Test
    public void debug() throws Exception {
        ShadowLog.stream = System.out;
        TestBackend.server();
        LocalUser.logIn();
        long t0 = System.currentTimeMillis();
        com.galretec.buckle.ui.InviteFriendsActivity inv = Robolectric.buildActivity(com.galretec.buckle.ui.InviteFriendsActivity.class, new Intent(RuntimeEnvironment.getApplication(), com.galretec.buckle.ui.InviteFriendsActivity.class)).setup().get();
        TestBackend.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        System.out.println("DBG invite loaded " + (System.currentTimeMillis() - t0));
        inv.findViewById(R.id.tv_inviteFriend_qrCode).performClick();
        Intent i = org.robolectric.Shadows.shadowOf(inv).getNextStartedActivity();
        System.out.println("DBG url " + i.getStringExtra("share-url"));
        ShareQrCodeActivity share = Robolectric.buildActivity(ShareQrCodeActivity.class, i).setup().get();
        RecyclerView posters = share.findViewById(R.id.item_picker);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("DBG count=" + posters.getAdapter().getItemCount() + " children=" + posters.getChildCount()
                + " w=" + posters.getWidth() + " bitmaps=" + GalleryAdapter.bitmaps);
    }
}
