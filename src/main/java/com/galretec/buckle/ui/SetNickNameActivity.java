/*
 * Edits the user's nickname and saves it to the server. The current nickname comes in through the
 * Key_Nick_Name extra and is placed in the edit box. Tapping "完成" trims the text, rejects empty
 * input, and finishes without a request when the text equals the original. Otherwise setNickName
 * sends it with the session token. A reply with status 0000 stores the name locally, closes the
 * screen and posts PersonInfoRefreshEvent. Status 0002 opens the login-expired dialog. The pending
 * request is held in myMainInfoSubscribe and cancelled in onDestroy.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.ModifyPersonData;
import com.galretec.buckle.beans.PersonInfoRefreshEvent;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.L;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.ClearEditText;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.vdurmont.emoji.EmojiParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SetNickNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the starting nickname. The caller must supply it, because iniWidgets
     * reads its length to place the cursor.
     */
    public static final String Key_Nick_Name = "nick-name";

    /**
     * Nickname as received. onClick compares the edited text against it to decide whether a save
     * request is needed.
     */
    private String nickNameStr;

    private ClearEditText editText;

    private TextView handleBtn;

    private QMUITipDialog tipDialog;

    /**
     * Subscription of the save request, kept so onDestroy can cancel it and its callbacks never
     * run on a destroyed activity.
     */
    private Subscription myMainInfoSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nickname);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        titleTv.setText("设置昵称");
        TextView backBtn = findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);
        handleBtn = findViewById(R.id.btn_toolbar_handle);
        handleBtn.setText("完成");
        handleBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        handleBtn.setOnClickListener(this);
        editText = findViewById(R.id.edt_set_nickName);
        nickNameStr = getIntent().getStringExtra(Key_Nick_Name);
        String strUnicode = StatusUtils.string2Unicode(nickNameStr);
        editText.setText(StatusUtils.unicode2String(strUnicode));
        // Places the cursor at the end of the prefilled nickname, using the length of the extra
        // string.
        editText.setSelection(nickNameStr.length());
        watchTextChange();
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        final LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        statusParams.height = statusHeight;
        statusBar.setLayoutParams(statusParams);
    }

    /**
     * The watcher only writes log output: each change, the text's string2Unicode form, and that
     * form converted back. It does not alter the text or the button state.
     */
    private void watchTextChange() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String strUnicode = StatusUtils.string2Unicode(editText.getText().toString());
                Log.e("输入文字unicode:", strUnicode);
                Log.e("输入文字unicode==>String:", StatusUtils.unicode2String(strUnicode));
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.e("输入文字:" + i2, charSequence.toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_toolbar_back:
                TDevice.hideSoftInputWindow(this);
                finish();
                break;
            case R.id.btn_toolbar_handle:
                // The check runs on trimmed text. For example, an original "Tom" edited to " Tom "
                // trims back to "Tom", so the screen closes with a success toast and sends no
                // request.
                String trim = editText.getText().toString().trim();
                if (TextUtils.isEmpty(trim)) {
                    Toast.makeText(this, "请先填写您的昵称", Toast.LENGTH_SHORT).show();
                    return;
                }
                TDevice.hideSoftInputWindow(this);
                if (!TextUtils.equals(trim, nickNameStr)) {
                    setNickName(trim);
                    return;
                }
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * Names of 1 to 15 characters with no whitespace are sent unchanged. Anything else, such as a
     * 16-character name or "a b", goes through EmojiParser.parseToAliases first. That step
     * replaces each emoji with its text alias and keeps any skin-tone modifier as part of the
     * alias. The string sent is also the one stored locally on success.
     */
    private void setNickName(String fnickName) {
        String regex = "^\\S{1,15}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(fnickName);
        final String transformStr;
        if (!matcher.matches()) {
            Log.e("=========", "=========");
            transformStr = EmojiParser.parseToAliases(fnickName, EmojiParser.FitzpatrickAction.PARSE);
        } else {
            transformStr = fnickName;
        }
        final Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("nickname", transformStr);
        // Runs on the io scheduler and reports on the main thread. The Subscriber callbacks can
        // therefore touch handleBtn, tipDialog and Toast directly.
        myMainInfoSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .setPersonInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyPersonData>() {
                    @Override
                    public void onCompleted() {
                        // onStart disabled the button and showed the loading dialog. Both
                        // onCompleted and onError undo that, so a second tap is blocked only while
                        // the request is pending.
                        handleBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleBtn.setEnabled(true);
                        tipDialog.dismiss();
                        Toast.makeText(SetNickNameActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ModifyPersonData data) {
                        // On status 0000 the transformed name is written locally before finish().
                        // PersonInfoRefreshEvent is then posted so any registered screen can
                        // reload the profile. Status 0002 shows the login-expired dialog, and any
                        // other status shows the server's message.
                        if ("0000".equals(data.getStatus())) {
                            updateNick(transformStr);
                            finish();
                            EventBus.getDefault().post(new PersonInfoRefreshEvent());
                        } else {
                            if (TextUtils.equals("0002", data.getStatus())) {
                                showLoginExpireDialog();
                            } else {
                                Toast.makeText(SetNickNameActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        handleBtn.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }

    /**
     * Called from onNext, which is observed on the main thread, so this database update runs on
     * the main thread.
     */
    private void updateNick(String nickName) {
        GalreTecApplication application = (GalreTecApplication) getApplication();
        application.getDataManager(this).updateNickName("user_info", nickName);
    }

    /**
     * Performs the same updateNickName write as updateNick, but inside an Observable on the io
     * scheduler. It logs on the main thread when the returned count is positive.
     */
    private void updateNickName(final String nickName) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                GalreTecApplication application = (GalreTecApplication) getApplication();
                int id = application.getDataManager(SetNickNameActivity.this).updateNickName("user_info", nickName);
                subscriber.onNext(id);
                subscriber.onCompleted();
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
                        if (integer > 0) {
                            L.e("id222", "更新成功!");
                        }
                    }
                });
    }

    /**
     * Cancels an unfinished save request so its callbacks do not run after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myMainInfoSubscribe != null) {
            if (!myMainInfoSubscribe.isUnsubscribed()) {
                myMainInfoSubscribe.unsubscribe();
            }
        }
    }
}
