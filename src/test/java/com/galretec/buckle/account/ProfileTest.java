/*
 * Tests the profile screens against BackendServer: changing the phone in two SMS steps, the
 * nickname, an avatar from the gallery, binding WeChat and the real-name form. Each test logs in
 * through AccountTestBase.loggedInUser, which also saves the profile on the device. It then starts
 * each screen with a plain intent once the previous one has asked for it. Checks look at both the
 * server row in the returned map and the device's copy from localUser. pickPhoto answers the
 * picker a screen opened, and findText finds items inside dialogs.
 */
package com.galretec.buckle.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.ui.ModifyPhoneNumber2Activity;
import com.galretec.buckle.ui.ModifyPhoneNumberActivity;
import com.galretec.buckle.ui.MyPortraitSettingActivity;
import com.galretec.buckle.ui.PersonalInfoActivity;
import com.galretec.buckle.ui.RealNameAuthenticateActivity;
import com.galretec.buckle.ui.SetNickNameActivity;
import com.galretec.buckle.wxapi.WXEntryActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.TestBackend.localUser;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountTestBase {

    /** Answers the photo picker the screen opened, as the gallery does, with a small image file. */
    private static void pickPhoto(Activity a) throws IOException {
        // Pops the intent the screen started for a result; null means no picker was opened.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("no picker opened", picker);
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getAbsolutePath());
        // Path and compress path both point at the file, so either one the screen reads leads to
        // it.
        media.setCompressPath(photo.getAbsolutePath());
        // Replying with the picker's own intent delivers the result under the request code the
        // screen used.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    /** The view of the shown dialog that reads the text (e.g. an item of a bottom sheet, whose list is laid out first). */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // An unlaid RecyclerView has no item views yet; measuring and laying it out at 480 by 800
        // creates them so their texts can be searched.
        if (root instanceof RecyclerView && ((RecyclerView) root).getChildCount() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view matches; callers use the result without checking.
        return null;
    }

    @Test
    public void changesThePhoneInTwoSmsSteps() {
        Map<String, Object> user = loggedInUser();
        String oldPhone = String.valueOf(user.get("telephone"));
        String newPhone = TestBackend.newPhone();
        PersonalInfoActivity profile = start(PersonalInfoActivity.class);
        // The profile shows the phone that loggedInUser saved on the device.
        assertEquals(oldPhone, text(profile, R.id.tv_personal_phone));
        click(profile, R.id.tv_personal_phone);
        assertEquals(ModifyPhoneNumberActivity.class.getName(), waitForStarted(profile).getComponent().getClassName());

        ModifyPhoneNumberActivity step1 = start(ModifyPhoneNumberActivity.class);
        assertEquals(oldPhone, text(step1, R.id.tv_modifyPhone_phone));
        // The first step verifies the old phone, so its code is sent to that number.
        type(step1, R.id.edt_modifyPhone_checkCode, askCode(step1, R.id.tv_modifyPhone_getValidateCode, oldPhone));
        click(step1, R.id.btn_modifyPhone_next);
        assertEquals(ModifyPhoneNumber2Activity.class.getName(), waitForStarted(step1).getComponent().getClassName());

        ModifyPhoneNumber2Activity step2 = start(ModifyPhoneNumber2Activity.class);
        type(step2, R.id.edt_modifyPhone_phone2, newPhone);
        type(step2, R.id.edt_modifyPhone_checkCode2, askCode(step2, R.id.tv_modifyPhone_getValidateCode2, newPhone));
        click(step2, R.id.btn_modifyPhone_modify2);
        TestBackend.waitFor(() -> "手机号修改成功".equals(dialogText()));
        // confirmDialog clicks confirm and then runs the main looper once.
        confirmDialog();

        assertEquals(PersonalInfoActivity.class.getName(), waitForStarted(step2).getComponent().getClassName());
        assertEquals(newPhone, user.get("telephone"));
        // The device's copy is updated after the server row, so it is waited for.
        TestBackend.waitFor(() -> newPhone.equals(localUser().getTelephone()));
        // The open profile takes the phone event as a change to show, not as an expired login.
        assertNotEquals("账号已失效,请重新登录", dialogText());
        // A freshly started profile shows the new phone too.
        assertEquals(newPhone, text(start(PersonalInfoActivity.class), R.id.tv_personal_phone));
    }

    @Test
    public void changesTheNickname() {
        Map<String, Object> user = loggedInUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetNickNameActivity.class)
                .putExtra(SetNickNameActivity.Key_Nick_Name, String.valueOf(user.get("nickname")));
        SetNickNameActivity a = start(SetNickNameActivity.class, intent);
        type(a, R.id.edt_set_nickName, "小扣子");
        // The toolbar button sends the new nickname; the screen finishes once the answer arrives.
        click(a, R.id.btn_toolbar_handle);

        TestBackend.waitFor(a::isFinishing);
        assertEquals("小扣子", user.get("nickname"));
        // By the time the screen is finishing, the device's copy already holds the new name.
        assertEquals("小扣子", localUser().getNickname());
    }

    @Test
    public void uploadsAnAvatarPickedFromTheGallery() throws IOException {
        Map<String, Object> user = loggedInUser();
        MyPortraitSettingActivity a = start(MyPortraitSettingActivity.class);
        click(a, R.id.iv_myPortrait_set);
        View item = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择");
        // The item's text view is not clickable itself; the nearest clickable ancestor is the row
        // that takes the tap.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // A condition that already holds runs the main looper exactly once before the picker
        // result is read.
        TestBackend.waitFor(() -> true);
        pickPhoto(a);

        // The avatar URL is set on the row only after the upload completes.
        TestBackend.waitFor(() -> !"".equals(user.get("userpic")));
        // The URL must be one of the server's recorded uploads.
        assertNotNull(server.find("uploads", "url", user.get("userpic")));
    }

    @Test
    public void bindsAndUnbindsWeChat() {
        Map<String, Object> user = loggedInUser();
        PersonalInfoActivity a = start(PersonalInfoActivity.class);
        assertEquals("未绑定", text(a, R.id.tv_personal_wechat));
        click(a, R.id.tv_personal_wechat);
        // Binding asks for confirmation first; the WeChat answer follows only after confirming.
        assertEquals("确定要绑定微信吗?", dialogText());
        confirmDialog();
        TestBackend.weChatAnswers(WXEntryActivity.class, LoginTest.weChatAuth("wx-bound"));
        TestBackend.waitFor(() -> "已绑定".equals(text(a, R.id.tv_personal_wechat)));
        assertEquals("wx-bound", user.get("wechat_openid"));

        click(a, R.id.tv_personal_wechat);
        assertEquals("确定要解绑微信吗?", dialogText());
        // Unbinding needs no WeChat answer: confirming alone clears the openid.
        confirmDialog();

        TestBackend.waitFor(() -> "未绑定".equals(text(a, R.id.tv_personal_wechat)));
        assertEquals("", user.get("wechat_openid"));
    }

    @Test
    public void realNameCheckGoesAsFarAsItsRulesAllowWithoutOcr() throws IOException {
        loggedInUser();
        RealNameAuthenticateActivity a = start(RealNameAuthenticateActivity.class);
        type(a, R.id.tv_idAuth_name, "张三");
        type(a, R.id.tv_idAuth_idCard, "110101199001011234");
        // Counting before the pick lets the wait below look for exactly one new upload.
        int uploads = server.table("uploads").size();
        click(a, R.id.lnr_idAuth_portrait);
        pickPhoto(a);
        TestBackend.waitFor(() -> server.table("uploads").size() == uploads + 1);

        click(a, R.id.btn_toolbar_handle);
        // The screen submits nothing and shows this message instead, the furthest its checks go
        // here.
        assertEquals("请上传身份证人像面照片", dialogText());
    }
}
