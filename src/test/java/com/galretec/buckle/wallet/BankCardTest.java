/*
 * Robolectric tests of the bank card flows: the card list, the add form with its type popup, the
 * province and city pickers, the branch popup and the SMS code, then editing and deleting through
 * the row's bottom sheet. They also cover a wrong SMS code, the real-name gate and the launch mode
 * the pickers rely on. setUp resets TestBackend and writes the server's area tree into the app's
 * private "uniPayArea.prop" file. verifiedUser logs in with real-name fields, and fillCardForm
 * fills the form the way each test needs it. sheetClick and rowView lay out views by hand before
 * clicking.
 */
package com.galretec.buckle.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.ui.AddBankCardActivity;
import com.galretec.buckle.ui.ETCityDistrictChoiceActivity;
import com.galretec.buckle.ui.ETProvinceDistrictChoiceActivity;
import com.galretec.buckle.ui.EditBankCardActivity;
import com.galretec.buckle.ui.MyBankCardActivity;
import com.galretec.buckle.ui.RealNameAuthenticateActivity;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;

import static com.galretec.buckle.TestBackend.field;
import static com.galretec.buckle.TestBackend.logIn;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.TestBackend.findList;
import static com.galretec.buckle.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    /**
     * A 19-digit number; the list masks it to its first and last four digits, "6222 **** ****
     * 3445".
     */
    static final String CARD = "6222020200112233445";

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        // The settlement area tree as the app keeps it on the device (uniPayArea.prop).
        Context app = RuntimeEnvironment.getApplication();
        // Writes the server's "areas" JSON array as one XML property, "uniPayArea", into a private
        // app file. The area pickers list 广东省 first from this tree.
        try (FileOutputStream out = app.openFileOutput("uniPayArea.prop", Context.MODE_PRIVATE)) {
            Properties properties = new Properties();
            properties.setProperty("uniPayArea", server().data.getAsJsonArray("areas").toString());
            properties.storeToXML(out, "uniPayArea");
        }
    }

    /**
     * Puts the real-name pairs (realname, realname_status "1", idcard) in front of any extra
     * key/value pairs and logs in with all of them; verifiedUser("points", "5") passes eight
     * strings.
     */
    static Map<String, Object> verifiedUser(String... more) {
        String[] fields = {"realname", "张三", "realname_status", "1", "idcard", "440301199001011234"};
        String[] all = new String[fields.length + more.length];
        System.arraycopy(fields, 0, all, 0, fields.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return logIn(all);
    }

    /** Fills the card form as a user does: type, area (through the pickers), branch, phone and its SMS code. */
    static void fillCardForm(AddBankCardActivity form, String phone) {
        ((EditText) form.findViewById(R.id.edt_add_bankCard_number)).setText(CARD);
        // The card type button is clicked only once recommendBankData, read by name, is non-null.
        waitForRunning(() -> field(form, "recommendBankData") != null);
        form.findViewById(R.id.btn_add_bankCard_cardType).performClick();
        PopupWindow types = field(form, "bankCardTypePopWindow");
        ListView typeList = types.getContentView().findViewById(R.id.lv_popup_station_column);
        // Clicking list position 0 picks the first card type, 中国工商银行.
        typeList.performItemClick(null, 0, 0);
        assertEquals("中国工商银行", text(form, R.id.edt_add_bankCard_type));

        form.findViewById(R.id.tv_add_bankCard_openArea).performClick();
        ETProvinceDistrictChoiceActivity provinces = start(ETProvinceDistrictChoiceActivity.class, next(form));
        assertEquals("广东省", rowText(provinces, R.id.recycler_my_districtChoice, 0, R.id.tv_item_district_title));
        clickRow(provinces, R.id.recycler_my_districtChoice, 0);
        ETCityDistrictChoiceActivity cities = start(ETCityDistrictChoiceActivity.class, next(provinces));
        clickRow(cities, R.id.recycler_my_districtChoice, 0);
        // The city picker returns to the form by starting AddBankCardActivity again, so the card
        // area has two levels, not three.
        Intent back = next(cities);
        assertEquals(AddBankCardActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("广东省\t深圳市", text(form, R.id.tv_add_bankCard_openArea));

        form.findViewById(R.id.btn_add_bankCard_openBank).performClick();
        // The branch popup field is set only after the click, so the test waits for it before
        // reading it.
        waitForRunning(() -> field(form, "openBankPopWindow") != null);
        PopupWindow branches = field(form, "openBankPopWindow");
        ListView branchList = branches.getContentView().findViewById(R.id.lv_popup_station_column);
        assertEquals(2, branchList.getAdapter().getCount());
        branchList.performItemClick(null, 0, 0);
        assertEquals("中国工商银行深圳南山支行", text(form, R.id.edt_add_bankCard_openBank));
        // Picking a branch fills both its name and its interbank number.
        assertEquals("102584000013", text(form, R.id.edt_add_bankCard_linkBankNumber));

        ((EditText) form.findViewById(R.id.edt_add_bankCard_phone)).setText(phone);
        form.findViewById(R.id.tv_add_bankCard_getValidateCode).performClick();
        // The code is copied from the SMS that the server recorded for this phone, so the phone
        // must be set before the code is asked for.
        waitForRunning(() -> server().lastSms(phone) != null);
        ((EditText) form.findViewById(R.id.edt_add_bankCard_checkCode)).setText(server().lastSms(phone));
    }

    @Test
    public void addEditAndDeleteACard() throws InterruptedException {
        Map<String, Object> user = verifiedUser();
        MyBankCardActivity cards = start(MyBankCardActivity.class);
        waitForRunning(() -> cards.findViewById(R.id.tv_myBank_noData).isShown());

        cards.findViewById(R.id.btn_toolbar_handle).performClick();
        AddBankCardActivity form = start(AddBankCardActivity.class, next(cards));
        // The cardholder name shown comes from the login's realname.
        assertEquals("张三", text(form, R.id.tv_add_bankCard_name));
        fillCardForm(form, "13800138000");
        SwitchButton asDefault = form.findViewById(R.id.btn_add_bankCard_switch);
        asDefault.setChecked(true);
        waitForRunning(asDefault::isChecked);
        form.findViewById(R.id.btn_add_bankCard_handle).performClick();
        waitForRunning(form::isFinishing);
        waitForRunning(() -> rows(cards, R.id.recycler_myBank_list) == 1);
        assertEquals("中国工商银行", rowText(cards, R.id.recycler_myBank_list, 0, R.id.tv_item_bankCard_bankName));
        assertEquals("6222 **** **** 3445", rowText(cards, R.id.recycler_myBank_list, 0, R.id.tv_item_bankCard_bankNumber));
        assertEquals("默认提现卡", rowText(cards, R.id.recycler_myBank_list, 0, R.id.tv_item_bankCard_isDefaultWithdraw));
        Map<String, Object> card = server().find("bank_cards", "user_id", user.get("user_id"));
        assertEquals("张三", card.get("realname"));

        clickText(rowView(cards), "更多");
        assertTrue(sheetClick("编辑银行卡"));
        EditBankCardActivity edit = start(EditBankCardActivity.class, next(cards));
        // The edit form fills itself after it opens, so the test waits for the card number to
        // appear before reading other fields.
        waitForRunning(() -> text(edit, R.id.edt_add_bankCard_number).equals(CARD));
        assertEquals("广东省\t深圳市", text(edit, R.id.tv_add_bankCard_openArea));
        ((EditText) edit.findViewById(R.id.edt_add_bankCard_phone)).setText("13900139000");
        edit.findViewById(R.id.tv_add_bankCard_getValidateCode).performClick();
        waitForRunning(() -> server().lastSms("13900139000") != null);
        ((EditText) edit.findViewById(R.id.edt_add_bankCard_checkCode)).setText(server().lastSms("13900139000"));
        edit.findViewById(R.id.btn_add_bankCard_handle).performClick();
        waitForRunning(edit::isFinishing);
        assertEquals("13900139000", card.get("bank_phone"));

        Thread.sleep(1000); // the row's button takes no second click within 0.9 s (of the real clock)
        clickText(rowView(cards), "更多");
        assertTrue(sheetClick("删除银行卡"));
        assertEquals("确定要删除该银行卡吗?", dialogText(R.id.tv_dialog_msg_info2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm_exit).performClick();
        waitForRunning(() -> cards.findViewById(R.id.tv_myBank_noData).isShown());
        assertEquals(null, server().find("bank_cards", "user_id", user.get("user_id")));
    }

    /** Clicks an entry of the bottom sheet shown last (its list is laid out here: the sheet slides in by an animation). */
    private static boolean sheetClick(String entry) {
        // Waits until the most recent dialog is a QMUIBottomSheet and is showing.
        waitForRunning(() -> ShadowDialog.getLatestDialog() instanceof com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
                && ShadowDialog.getLatestDialog().isShowing());
        android.view.View list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Measures at exactly 1080 by 1500 and lays out at the measured height, giving the rows
        // real bounds before clickShown looks for the entry.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1500, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Returns whether the entry was found and clicked; the callers assert true.
        return Wallet.clickShown(list, entry);
    }

    private static android.view.View rowView(MyBankCardActivity cards) {
        androidx.recyclerview.widget.RecyclerView list = cards.findViewById(R.id.recycler_myBank_list);
        // The count from rows() is ignored. findViewHolderForAdapterPosition(0) returns null
        // unless position 0 has been laid out by then.
        rows(cards, R.id.recycler_myBank_list);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void aWrongSmsCodeAddsNoCard() {
        Map<String, Object> user = verifiedUser();
        AddBankCardActivity form = start(AddBankCardActivity.class);
        fillCardForm(form, "13800138001");
        String code = server().lastSms("13800138001");
        ((EditText) form.findViewById(R.id.edt_add_bankCard_checkCode)).setText(code.equals("000000") ? "000001" : "000000");
        form.findViewById(R.id.btn_add_bankCard_handle).performClick();
        // A wrong code shows the "验证码错误" dialog, and no card row is created.
        waitForRunning(() -> dialogText(R.id.tv_dialog_msg_info).equals("验证码错误"));
        assertEquals(null, server().find("bank_cards", "user_id", user.get("user_id")));
    }

    @Test
    public void addingACardNeedsTheRealNameFirst() {
        // This login has no real-name fields, so the toolbar button shows a prompt instead of
        // opening the form.
        logIn();
        MyBankCardActivity cards = start(MyBankCardActivity.class);
        cards.findViewById(R.id.btn_toolbar_handle).performClick();
        assertEquals("您还未实名认证,去认证", dialogText(R.id.tv_dialog_msg_info2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm_exit).performClick();
        // Confirming the prompt opens RealNameAuthenticateActivity.
        assertEquals(RealNameAuthenticateActivity.class.getName(), next(cards).getComponent().getClassName());
    }

    @Test
    public void thePickedAreaReachesTheOpenForm() throws PackageManager.NameNotFoundException {
        // The pickers start the form again and post the choice: the form must be the one open.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (Class<?> form : new Class<?>[]{AddBankCardActivity.class, com.galretec.buckle.ui.AddGoodsAddressActivity.class}) {
            ActivityInfo info = pm.getActivityInfo(new android.content.ComponentName(RuntimeEnvironment.getApplication(), form), 0);
            // Reads launchMode from the app's manifest entry; the form's simple name is the
            // assertion message when it fails.
            assertEquals(form.getSimpleName(), ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        }
    }
}
