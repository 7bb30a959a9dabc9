/*
 * Robolectric tests that drive the goods-address screens against the TestBackend server: the
 * address list, the add/edit form, the province, city and county pickers, the pick-for-an-order
 * mode and the contacts picker. setUp resets TestBackend before each test. Each test logs in, then
 * opens every next screen with start(...) on the intent that the previous screen emitted, read
 * through next(...). Tests check both the rows on screen and the rows in the server's "addresses"
 * table. fillAddress walks all three pickers in order, and settled guards list reads until the
 * refresh layout is idle again.
 */
package com.galretec.buckle.wallet;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.beans.MyGoodsAddressItem;
import com.galretec.buckle.beans.PhoneDto;
import com.galretec.buckle.ui.AddGoodsAddressActivity;
import com.galretec.buckle.ui.CityDistrictChoiceActivity;
import com.galretec.buckle.ui.ContactsActivity;
import com.galretec.buckle.ui.CountyDistrictChoiceActivity;
import com.galretec.buckle.ui.MyGoodsAddressActivity;
import com.galretec.buckle.ui.ProvinceDistrictChoiceActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.galretec.buckle.TestBackend.field;
import static com.galretec.buckle.TestBackend.logIn;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        // Runs before every test method, so each test's logIn and its server rows come after a
        // reset.
        TestBackend.reset();
    }

    /** Fills the address form: consignee, phone, the area through the three pickers, the street. */
    private static void fillAddress(AddGoodsAddressActivity form, String name, String phone) {
        ((EditText) form.findViewById(R.id.edt_add_goods_consignee)).setText(name);
        ((EditText) form.findViewById(R.id.edt_add_goods_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.edt_add_goods_address)).setText("科技园1号");
        // The district row is clicked only once the form's areaData field, read by name through
        // field(), is non-null.
        waitForRunning(() -> field(form, "areaData") != null);
        form.findViewById(R.id.tv_add_goods_district).performClick();
        // Each picker is started from the intent that the screen before it emitted, and row 0 is
        // taken at every level: province, then city, then county.
        ProvinceDistrictChoiceActivity provinces = start(ProvinceDistrictChoiceActivity.class, next(form));
        clickRow(provinces, R.id.recycler_my_districtChoice, 0);
        CityDistrictChoiceActivity cities = start(CityDistrictChoiceActivity.class, next(provinces));
        clickRow(cities, R.id.recycler_my_districtChoice, 0);
        CountyDistrictChoiceActivity counties = start(CountyDistrictChoiceActivity.class, next(cities));
        assertEquals("南山区", rowText(counties, R.id.recycler_my_districtChoice, 0, R.id.tv_item_district_title));
        clickRow(counties, R.id.recycler_my_districtChoice, 0);
        // The county picker returns to the form by starting AddGoodsAddressActivity again, not by
        // setting a result; thePickedAreaReachesTheOpenForm checks that this form is singleTask.
        assertEquals(AddGoodsAddressActivity.class.getName(), next(counties).getComponent().getClassName());
        // The three levels are joined with tab characters in the form's district label.
        assertEquals("广东省\t深圳市\t南山区", text(form, R.id.tv_add_goods_district));
    }

    /** The list's refresh is over: a refresh event asked for now reloads it (one asked for before is dropped). */
    private static boolean settled(MyGoodsAddressActivity addresses) {
        // RefreshState.None means that no refresh or load-more is running on the list.
        return ((SmartRefreshLayout) addresses.findViewById(R.id.refreshLayout_myGood_address)).getState() == RefreshState.None;
    }

    @Test
    public void addEditAndDeleteAnAddress() {
        // The returned user map supplies the user_id that is later used to find this user's row on
        // the server.
        Map<String, Object> user = logIn();
        MyGoodsAddressActivity addresses = start(MyGoodsAddressActivity.class);
        // An empty address list shows the no-data view instead of rows.
        waitForRunning(() -> addresses.findViewById(R.id.tv_myGood_noData).isShown());

        addresses.findViewById(R.id.btn_toolbar_handle).performClick();
        AddGoodsAddressActivity form = start(AddGoodsAddressActivity.class, next(addresses));
        fillAddress(form, "李四", "13800138005");
        // The home tag chosen here shows up as "家" in the row tag checked below.
        form.findViewById(R.id.rb_add_goods_homeTag).performClick();
        form.findViewById(R.id.btn_toolbar_handle).performClick();
        waitForRunning(form::isFinishing);
        // Both conditions are required: one row and a refresh that has ended, so that the later
        // edit's reload is not dropped.
        waitForRunning(() -> rows(addresses, R.id.recycler_myGood_address) == 1 && settled(addresses));
        assertEquals("李四", rowText(addresses, R.id.recycler_myGood_address, 0, R.id.tv_item_goodsAddress_name));
        // In the list row, province, city, county and street run together with no separators,
        // unlike the tab-separated form label.
        assertEquals("广东省深圳市南山区科技园1号", rowText(addresses, R.id.recycler_myGood_address, 0, R.id.tv_item_goodsAddress_address));
        assertEquals("家", rowText(addresses, R.id.recycler_myGood_address, 0, R.id.tv_item_goodsAddress_tag));

        clickText(addresses.findViewById(R.id.recycler_myGood_address), "编辑");
        AddGoodsAddressActivity edit = start(AddGoodsAddressActivity.class, next(addresses));
        // The edit form is opened from the row's "编辑" action and is pre-filled with the stored
        // phone.
        assertEquals("13800138005", text(edit, R.id.edt_add_goods_phone));
        ((EditText) edit.findViewById(R.id.edt_add_goods_consignee)).setText("王五");
        edit.findViewById(R.id.btn_toolbar_handle).performClick();
        waitForRunning(edit::isFinishing);
        waitForRunning(() -> rowText(addresses, R.id.recycler_myGood_address, 0, R.id.tv_item_goodsAddress_name).equals("王五")
                && settled(addresses));
        // The rename must reach the server row as well as the list.
        assertEquals("王五", server().find("addresses", "user_id", user.get("user_id")).get("name"));

        clickText(addresses.findViewById(R.id.recycler_myGood_address), "编辑");
        AddGoodsAddressActivity delete = start(AddGoodsAddressActivity.class, next(addresses));
        // Deleting starts from the edit form and first asks for confirmation in a dialog; only the
        // confirm button removes the row.
        delete.findViewById(R.id.tv_add_goods_del).performClick();
        assertEquals("是否删除该地址?", dialogText(R.id.tv_dialog_msg_info2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm_exit).performClick();
        waitForRunning(delete::isFinishing);
        waitForRunning(() -> addresses.findViewById(R.id.tv_myGood_noData).isShown());
        assertNull(server().find("addresses", "user_id", user.get("user_id")));
    }

    @Test
    public void aNewDefaultAddressTakesTheDefaultFromTheOld() {
        Map<String, Object> user = logIn();
        Map<String, Object> old = new ConcurrentHashMap<>();
        old.put("address_id", server().newId());
        old.put("user_id", user.get("user_id"));
        // Pairs of column name and value; "is_default" is "1", so this address starts out as the
        // default.
        for (String[] f : new String[][]{{"type", ""}, {"name", "赵六"}, {"telephone", "13800138006"}, {"province_id", "11"},
                {"city_id", "1101"}, {"country_id", "110105"}, {"province", "北京市"}, {"city", "北京市"}, {"country", "朝阳区"},
                {"address", "建国路1号"}, {"is_default", "1"}}) {
            old.put(f[0], f[1]);
        }
        server().table("addresses").add(old);
        MyGoodsAddressActivity addresses = start(MyGoodsAddressActivity.class);
        waitForRunning(() -> rows(addresses, R.id.recycler_myGood_address) == 1);
        addresses.findViewById(R.id.btn_toolbar_handle).performClick();
        Intent add = next(addresses);
        // The intent to add a new address carries the existing address's phone under "phonehint".
        assertEquals("13800138006", add.getStringExtra("phonehint"));

        AddGoodsAddressActivity form = start(AddGoodsAddressActivity.class, add);
        fillAddress(form, "李四", "13800138007");
        SwitchButton asDefault = form.findViewById(R.id.switchBtn_add_goods_default);
        asDefault.setChecked(true);
        // The save is clicked only once the switch reports checked.
        waitForRunning(asDefault::isChecked);
        form.findViewById(R.id.btn_toolbar_handle).performClick();
        waitForRunning(() -> rows(addresses, R.id.recycler_myGood_address) == 2);
        // The new default address is listed first, at row 0.
        assertEquals("李四", rowText(addresses, R.id.recycler_myGood_address, 0, R.id.tv_item_goodsAddress_name));
        // Saving a new default address clears the flag on the old one, to "0".
        assertEquals("0", old.get("is_default"));
        assertTrue(addresses.findViewById(R.id.recycler_myGood_address).isShown());

        // The old one edited to be the default again: it alone shows 默认.
        waitForRunning(() -> settled(addresses));
        // Row 1 is the old address (赵六), because the new default sits at row 0.
        row(addresses, R.id.recycler_myGood_address, 1).findViewById(R.id.tv_item_goodsAddress_edit).performClick();
        AddGoodsAddressActivity edit = start(AddGoodsAddressActivity.class, next(addresses));
        SwitchButton editDefault = edit.findViewById(R.id.switchBtn_add_goods_default);
        editDefault.setChecked(true);
        waitForRunning(editDefault::isChecked);
        edit.findViewById(R.id.btn_toolbar_handle).performClick();
        waitForRunning(edit::isFinishing);
        // After the old address is made the default again, it moves back to row 0.
        waitForRunning(() -> settled(addresses)
                && rowText(addresses, R.id.recycler_myGood_address, 0, R.id.tv_item_goodsAddress_name).equals("赵六"));
        // Only row 0 shows the default badge; row 1's badge is GONE.
        assertEquals(android.view.View.VISIBLE, row(addresses, R.id.recycler_myGood_address, 0).findViewById(R.id.tv_item_goodsAddress_default).getVisibility());
        assertEquals(android.view.View.GONE, row(addresses, R.id.recycler_myGood_address, 1).findViewById(R.id.tv_item_goodsAddress_default).getVisibility());
    }

    @Test
    public void anOrderPicksAnAddressFromTheList() {
        Map<String, Object> user = logIn();
        // The form is started directly, without an intent from the list.
        AddGoodsAddressActivity form = start(AddGoodsAddressActivity.class);
        fillAddress(form, "李四", "13800138008");
        form.findViewById(R.id.btn_toolbar_handle).performClick();
        waitForRunning(form::isFinishing);

        Intent pick = new Intent(RuntimeEnvironment.getApplication(), MyGoodsAddressActivity.class);
        // A From value of 1 puts the list in pick mode: tapping a row finishes the screen with a
        // result instead of opening an editor.
        pick.putExtra(MyGoodsAddressActivity.Key_MyGoodsAddress_From, 1);
        MyGoodsAddressActivity addresses = start(MyGoodsAddressActivity.class, pick);
        waitForRunning(() -> rows(addresses, R.id.recycler_myGood_address) == 1);
        clickRow(addresses, R.id.recycler_myGood_address, 0);
        assertTrue(addresses.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
        // The picked address comes back as a parcel under "goods-address-item", with the server's
        // address_id and the county chosen in fillAddress.
        MyGoodsAddressItem picked = shadowOf(addresses).getResultIntent().getParcelableExtra("goods-address-item");
        assertEquals(server().find("addresses", "user_id", user.get("user_id")).get("address_id"), picked.getAddress_id());
        assertEquals("南山区", picked.getCountry());
    }

    /** The phone book of the device: a contacts provider with one number. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[]{"陈七", "138 0013 8009"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theConsigneeComesFromTheContacts() {
        logIn();
        // PhoneBook is registered under the contacts authority, so phone queries on the contacts
        // screen return its single row.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // READ_CONTACTS is granted before the form opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddGoodsAddressActivity form = start(AddGoodsAddressActivity.class);
        form.findViewById(R.id.tv_add_goods_contacts).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(form).getNextStartedActivityForResult();
        ContactsActivity contacts = start(ContactsActivity.class, forResult.intent);
        // The contacts list shows the number as stored, with spaces.
        assertEquals("138 0013 8009", rowText(contacts, R.id.recycler_contacts_list, 0, R.id.tv_item_myContacts_phone));
        clickRow(contacts, R.id.recycler_contacts_list, 0);
        assertTrue(contacts.isFinishing());
        PhoneDto contact = shadowOf(contacts).getResultIntent().getParcelableExtra(ContactsActivity.Key_Contacts_Phone_Item);
        assertEquals("陈七", contact.getName());

        shadowOf(form).callOnActivityResult(forResult.requestCode, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("陈七", text(form, R.id.edt_add_goods_consignee));
        // The form strips the spaces: "138 0013 8009" becomes "13800138009".
        assertEquals("13800138009", text(form, R.id.edt_add_goods_phone));
    }

    @Test
    public void contactsGrantedAtThePromptAreListedOnce() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Contacts is started before the permission is granted, and the grant is then delivered
        // through onRequestPermissionsResult with request code 127.
        ContactsActivity contacts = start(ContactsActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.onRequestPermissionsResult(127, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // PhoneBook has one phone row, so a count of 1 means the list was not filled twice after
        // the grant.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) contacts.findViewById(R.id.recycler_contacts_list))
                .getAdapter().getItemCount());
    }
}
