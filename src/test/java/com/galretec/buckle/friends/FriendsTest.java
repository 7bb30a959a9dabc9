/*
 * Checks the friend tab of MainActivity and the screens it leads to: team, private traffic,
 * merchants, products, the invitation with its share targets and QR posters, and registering a
 * friend. Each test resets the backend and logs in. open clicks a view, checks the class of the
 * screen it started and returns that intent, which the test then starts itself. tabs reads a
 * pager's tab titles and makes it build its second page. Many steps poll with TestBackend.waitFor,
 * because the screens fill in after the backend answers.
 */
package com.galretec.buckle.friends;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galretec.buckle.AppConfig;
import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.adapters.GalleryAdapter;
import com.galretec.buckle.ui.HelpRegisterActivity;
import com.galretec.buckle.ui.InviteFriendsActivity;
import com.galretec.buckle.ui.MainActivity;
import com.galretec.buckle.ui.MyMerchantActivity;
import com.galretec.buckle.ui.MyPrivateFlowActivity;
import com.galretec.buckle.ui.MyProductActivity;
import com.galretec.buckle.ui.MyTeamActivity;
import com.galretec.buckle.ui.ShareQrCodeActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Before
    public void setUp() {
        // A fresh backend for each test keeps earlier users and registrations out, which the final
        // team count of 1 relies on.
        TestBackend.reset();
    }

    /** The friend tab of the app's main screen, once the stand-in's promotion summary is shown. */
    private static MainActivity friendTab() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.btn_menu_friend).performClick();
        // The invite code line reading "邀请码:B…" marks that the promotion summary has loaded before
        // callers look at the tab.
        TestBackend.waitFor(() -> text(main, R.id.tv_friend_inviteCode).startsWith("邀请码:B"));
        return main;
    }

    private static Intent open(Activity from, int id, Class<?> expected) {
        from.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each open sees only the screen
        // its own click started. If nothing started, the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String tabs(Activity screen, int tabLayoutId, int pagerId) {
        TabLayout tabLayout = screen.findViewById(tabLayoutId);
        ViewPager pager = screen.findViewById(pagerId);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The titles are joined with single spaces and the trailing one is trimmed, e.g. "一级
            // 二级".
            titles.append(tabLayout.getTabAt(i).getText()).append(' ');
        }
        // Switching to page 1 and waiting for two child views shows that the second page builds
        // too, not only the first.
        pager.setCurrentItem(1);
        TestBackend.waitFor(() -> pager.getChildCount() == 2);
        return titles.toString().trim();
    }

    @Test
    public void friendTabOpensTeamPrivateTrafficMerchantsAndProducts() {
        TestBackend.logIn();
        MainActivity main = friendTab();

        MyTeamActivity team = start(MyTeamActivity.class, open(main, R.id.lnr_friend_team, MyTeamActivity.class));
        RecyclerView profits = team.findViewById(R.id.recycler_myTeam_profit);
        // The team's profit list holds 10 rows, and its first row, once laid out, names 汤姆家的牛排.
        assertEquals(10, profits.getAdapter().getItemCount());
        TestBackend.waitFor(() -> profits.getChildCount() > 0);
        assertEquals("汤姆家的牛排", ((TextView) profits.getChildAt(0).findViewById(R.id.tv_item_myTeam_name)).getText().toString());

        MyPrivateFlowActivity flow = start(MyPrivateFlowActivity.class, open(main, R.id.lnr_friend_flow, MyPrivateFlowActivity.class));
        assertEquals("一级 二级", tabs(flow, R.id.tabLayout_private_flow, R.id.viewPager_private_flow));
        MyMerchantActivity merchants = start(MyMerchantActivity.class, open(main, R.id.tv_friend_merchant, MyMerchantActivity.class));
        assertEquals("推荐 赠送", tabs(merchants, R.id.tabLayout_my_merchant, R.id.viewPager_my_merchant));
        MyProductActivity products = start(MyProductActivity.class, open(main, R.id.tv_friend_product, MyProductActivity.class));
        // The product screen uses the same tab and pager ids as the merchant screen.
        assertEquals("价格 销量", tabs(products, R.id.tabLayout_my_merchant, R.id.viewPager_my_merchant));
    }

    @Test
    public void inviteLinkIsCopiedAndSharedFromTheInviteScreen() {
        Map<String, Object> user = TestBackend.logIn();
        MainActivity main = friendTab();
        InviteFriendsActivity invite = start(InviteFriendsActivity.class, open(main, R.id.tv_friend_invite, InviteFriendsActivity.class));
        // The invite screen's loading dialog has to close before the share pop-up is used.
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The expected link is built from the backend's base URL and this user's invite_code.
        String link = TestBackend.server().baseUrl() + "invite.html?invite_code=" + user.get("invite_code");

        // The pop-up is reopened for each of the five targets, because every tap must close it.
        // After the loop, the clipboard has to hold the link.
        for (int share : new int[]{R.id.tv_share_wx, R.id.tv_share_friends, R.id.tv_share_QQ, R.id.tv_share_qqZone, R.id.tv_share_save}) {
            invite.findViewById(R.id.tv_inviteFriend_share).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(share).performClick();
            TestBackend.waitFor(() -> !popup.isShowing());
        }
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Intent qr = open(invite, R.id.tv_inviteFriend_qrCode, ShareQrCodeActivity.class);
        // The QR screen receives the same link as its Key_Share_Url extra.
        assertEquals(link, qr.getStringExtra(ShareQrCodeActivity.Key_Share_Url));
        open(invite, R.id.tv_inviteFriend_help, HelpRegisterActivity.class);
    }

    @Test
    public void qrPostersAreDrawnForTheLinkAndSavedToTheGallery() {
        TestBackend.logIn();
        InviteFriendsActivity invite = start(InviteFriendsActivity.class, new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class));
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ShareQrCodeActivity share = start(ShareQrCodeActivity.class, open(invite, R.id.tv_inviteFriend_qrCode, ShareQrCodeActivity.class));
        RecyclerView posters = share.findViewById(R.id.item_picker);
        // Two posters are listed, and the first bitmap in GalleryAdapter's static list is drawn at
        // 600 by 900.
        TestBackend.waitFor(() -> posters.getAdapter().getItemCount() == 2 && GalleryAdapter.bitmaps.get(0) != null);
        Bitmap poster = GalleryAdapter.bitmaps.get(0);
        assertEquals(600, poster.getWidth());
        assertEquals(900, poster.getHeight());

        // Storage permission is granted first, so the save doesn't stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.btn_share_qr).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_share_save).performClick();
        assertFalse(popup.isShowing());
        // The poster file is written; the gallery insert after it needs a real image decoder, which
        // Robolectric's graphics here lack, so its toast is not awaited.
        File saved = new File(AppConfig.getDefaultSharePath(), "buckleShare.jpg");
        // The test is done once the saved file has content and the latest dialog has closed.
        TestBackend.waitFor(() -> saved.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void friendRegisteredOnTheirBehalfCarriesTheInviteCodeAndCountsInTheTeam() {
        Map<String, Object> inviter = TestBackend.logIn();
        HelpRegisterActivity help = start(HelpRegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), HelpRegisterActivity.class));
        String phone = TestBackend.newPhone();
        ((EditText) help.findViewById(R.id.edt_register_phone)).setText(phone);
        help.findViewById(R.id.tv_register_getValidateCode).performClick();
        // The validation code is read from the backend's last SMS to that phone.
        TestBackend.waitFor(() -> TestBackend.server().lastSms(phone) != null);
        ((EditText) help.findViewById(R.id.edt_register_validateCode)).setText(TestBackend.server().lastSms(phone));
        ((EditText) help.findViewById(R.id.edt_register_password)).setText("abc12345");
        ((EditText) help.findViewById(R.id.edt_register_password2)).setText("abc12345");
        help.findViewById(R.id.btn_register_exe).performClick();
        TestBackend.waitFor(() -> TestBackend.server().find("users", "telephone", phone) != null);
        // The new user's inviter field must hold the logged-in user's invite_code.
        assertEquals(inviter.get("invite_code"), TestBackend.server().find("users", "telephone", phone).get("inviter"));
        TestBackend.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnConfirm_exit) != null;
        });
        // Confirming the dialog's exit button must finish the register screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm_exit).performClick();
        assertEquals(true, help.isFinishing());

        // A new friend tab then counts one team member, the friend just registered.
        assertEquals("我的团队:1", text(friendTab(), R.id.tv_friend_team));
    }
}
