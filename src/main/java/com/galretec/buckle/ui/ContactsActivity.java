/*
 * Lists the device's phone contacts and returns the one the user taps to the calling activity as a
 * result. iniWidgets sets up the list and calls contactsTask, which loads the contacts through
 * PhoneUtil if READ_CONTACTS is granted and asks for it otherwise. A grant reruns contactsTask
 * through its annotation. A permanent denial opens the app settings dialog, and onActivityResult
 * reloads the contacts when the user comes back from it.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MyContactsAdapter;
import com.galretec.buckle.beans.PhoneDto;
import com.galretec.buckle.interfaces.OnContactsItemClickListener;
import com.galretec.buckle.utils.PhoneUtil;
import com.galretec.buckle.utils.StatusUtils;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ContactsActivity extends BaseActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks{

    private MyContactsAdapter contactsAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        initStatusBar();

        iniWidgets();
    }

    private void iniWidgets() {

        TextView textView = (TextView) findViewById(R.id.tv_toolbar_title);
        textView.setText("我的联系人");

        TextView btn = (TextView) findViewById(R.id.btn_toolbar_back);
        btn.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_contacts_list);

        // The adapter gets the item click listener, and that click is the only way a contact is
        // returned.
        contactsAdapter = new MyContactsAdapter(contactsItemClickListener);


        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);

        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,LinearLayout.VERTICAL));
        recyclerView.setAdapter(contactsAdapter);

        // Runs after the adapter is attached, so getContacts can add rows straight away.
        contactsTask();

    }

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

                finish();
                break;
        }
    }


    /**
     * Returns the tapped PhoneDto as a RESULT_OK extra under Key_Contacts_Phone_Item and closes
     * the screen. PhoneDto must be Parcelable or Serializable for putExtra to accept it.
     */
    private OnContactsItemClickListener contactsItemClickListener = new OnContactsItemClickListener() {
        @Override
        public void onItemClick(PhoneDto phoneDto) {

            Intent intent = new Intent();
            intent.putExtra(Key_Contacts_Phone_Item,phoneDto);
            setResult(RESULT_OK,intent);
            finish();
        }
    };

    public static final String Key_Contacts_Phone_Item = "contacts-phone-item";


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // contactsTask is rerun through @AfterPermissionGranted(127) and loads the contacts.
    }

    /**
     * 请求权限 被拒绝后的回调方法
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // Only a permanent denial opens the settings dialog, since the system will not prompt
        // again; an ordinary denial just leaves the list empty.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.perm_title)
                    .setRationale(R.string.perm_contacts)
                    .setNegativeButton("")
                    .build()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void getContacts(){


        // Reads the contacts synchronously on the calling thread, which here is always the main
        // thread, and appends them to the adapter.
        List<PhoneDto> phones = new PhoneUtil(this).getPhone();

        contactsAdapter.addMoreData(phones);
    }


    /***************************  读取联系人权限  ***************************/

    /**
     * 是否已获取读通讯录权限
     */
    private boolean hasReadContactsPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS);
    }

    /**
     * The value 127 must match the request code passed to requestPermissions below, or
     * EasyPermissions will not rerun this method after a grant.
     */
    @AfterPermissionGranted(127)
    public void contactsTask() {
        if (hasReadContactsPermission()) {

            getContacts();
        } else {

            EasyPermissions.requestPermissions(this, getString(R.string.perm_contacts)
                    , 127, Manifest.permission.READ_CONTACTS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The user is coming back from the settings screen opened by AppSettingsDialog, whose
        // default request code is 16061. The permission is checked again because the user may or
        // may not have enabled it there.
        if (requestCode == 16061  ){

            if (hasReadContactsPermission()){

                getContacts();
            }
        }
    }
}
