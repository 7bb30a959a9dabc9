/*
 * Store search entry screen that lists saved search words as wrapping chips, newest first, and
 * starts the result list for a typed or tapped word. History is read and written through the
 * application's data manager; typed words are inserted or time-stamped again under
 * "search_history" on the io scheduler. Starting a search by typing uses request code 5, and a
 * RESULT_OK answer for it reloads the history. Clearing asks for confirmation, then empties both
 * the store and the adapter.
 */
package com.galretec.buckle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.SearchStoresHistoryWordsAdapter;
import com.galretec.buckle.beans.SearchStoresWord;
import com.galretec.buckle.interfaces.OnSearchStoresWordItemClickListener;
import com.galretec.buckle.utils.L;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.ClearEditText;
import com.galretec.buckle.widgets.TipsDialog;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchStoreActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText clearEditText;
    /**
     * Set in refreshData, which onCreate runs, so updateLocalSearch and the clear dialog can use
     * it later.
     */
    private GalreTecApplication myApp;
    private SearchStoresHistoryWordsAdapter wordsAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_store);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView backBar = (TextView) findViewById(R.id.btn_searchStores_back);
        backBar.setOnClickListener(this);

        clearEditText = (ClearEditText) findViewById(R.id.edt_searchStores_content);
        TextView searchBtn = (TextView) findViewById(R.id.btn_searchStores_search);
        searchBtn.setOnClickListener(this);
        TextView clearBtn = (TextView) findViewById(R.id.tv_searchStores_clear);
        clearBtn.setOnClickListener(this);

        RecyclerView historyRecycler = (RecyclerView) findViewById(R.id.recycler_searchStores_list_history);
        // FlexboxLayoutManager with row direction and start alignment lets the history chips wrap
        // onto new lines.
        wordsAdapter = new SearchStoresHistoryWordsAdapter(wordItemClickListener);
        FlexboxLayoutManager manager = new FlexboxLayoutManager(this);
        manager.setFlexDirection(FlexDirection.ROW);//子元素的主轴方向
        manager.setJustifyContent(JustifyContent.FLEX_START);//子元素在主轴上对齐方式
        historyRecycler.setLayoutManager(manager);
        historyRecycler.setAdapter(wordsAdapter);

        refreshData();
    }

    /**
     * Rebuilds the whole chip list each time: it reads all history, sorts it in place by update
     * time, then replaces the adapter contents.
     */
    private void refreshData() {
        myApp = (GalreTecApplication) getApplication();
        List<SearchStoresWord> historyList = myApp.getDataManager(this).getSearchHistory();

        // Descending order by update time; e.g. times 100, 300 and 200 are shown as 300, 200, 100.
        Collections.sort(historyList, new MyTimeStampComparator());
        wordsAdapter.clearData();
        wordsAdapter.addMoreData(historyList);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusView = (LinearLayout) findViewById(R.id.status_bar);
        statusView.setVisibility(View.VISIBLE);

        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusView.getLayoutParams();
        params.height = statusBarHeight;
        statusView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_searchStores_back:
                finish();
                break;
            case R.id.btn_searchStores_search:
                // Trimmed, so a box holding only spaces counts as empty and shows the prompt
                // dialog.
                String searchWord = clearEditText.getText().toString().trim();
                if (TextUtils.isEmpty(searchWord)) {
                    showMsgDialog("请输入搜索内容");
                    return;
                }

                Intent resultIntent = new Intent(this, SearchStoreResultListActivity.class);
                resultIntent.putExtra("search-stores-word", TextUtils.isEmpty(searchWord) ? "" : searchWord);
                // Request code 5 must match the check in onActivityResult, which is the only path
                // that refreshes the history after a typed search.
                startActivityForResult(resultIntent, 5);

                if (!TextUtils.isEmpty(searchWord)) {
                    // The history write runs in the background after the result screen has been
                    // launched.
                    updateLocalSearch(searchWord);
                }
                break;
            case R.id.tv_searchStores_clear:
                showClearHistoryDialog();
                break;
            default:
                break;
        }
    }

    private OnSearchStoresWordItemClickListener wordItemClickListener = new OnSearchStoresWordItemClickListener() {
        @Override
        public void onItemClick(SearchStoresWord word) {
            String keyWord = word.getKeyWord();
            clearEditText.setText(keyWord);
            clearEditText.setSelection(keyWord.length());

            Intent resultIntent = new Intent(SearchStoreActivity.this, SearchStoreResultListActivity.class);
            resultIntent.putExtra("search-stores-word", keyWord);
            startActivity(resultIntent);
        }
    };

    /**
     * Upserts the word: an existing entry only gets the current time, a new word is inserted with
     * it, so repeated searches keep a single chip that moves to the front on the next refresh.
     */
    private void updateLocalSearch(String word) {
        Observable.create(new Observable.OnSubscribe<Integer>() {

            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Runs on the io scheduler, so the data manager lookups and writes stay off the
                // main thread.
                SearchStoresWord mWord = myApp.getDataManager(SearchStoreActivity.this).getSearchWordByName(word);
                if (mWord != null) {
                    mWord.setUpdateTime(System.currentTimeMillis());
                    myApp.getDataManager(SearchStoreActivity.this).updateSearch("search_history", mWord);
                } else {
                    SearchStoresWord searchWord = new SearchStoresWord();
                    searchWord.setKeyWord(word);
                    searchWord.setUpdateTime(System.currentTimeMillis());
                    myApp.getDataManager(SearchStoreActivity.this).insertSearch("search_history", searchWord);
                }

                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io())//指定事件产生的线程
                .observeOn(AndroidSchedulers.mainThread())//指定事件消费线程
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Integer id) {
                        if (id > 0) {
                            L.e("id222", "更新成功!");
                        }
                    }
                });

    }

    private void showClearHistoryDialog() {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView messageInfo = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        String msg = "确定清除全部历史记录吗?";
        messageInfo.setText(msg);

        Button btnConfirm = tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel = tipsDialog.findViewById(R.id.btnCancel_exit);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the stored history and the shown chips are both
                // cleared.
                tipsDialog.dismiss();
                myApp = (GalreTecApplication) getApplication();
                myApp.getDataManager(SearchStoreActivity.this).clearSearch("search_history");
                wordsAdapter.clearData();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    private class MyTimeStampComparator implements Comparator<SearchStoresWord> {
        @Override
        public int compare(SearchStoresWord t1, SearchStoresWord t2) {
            // Arguments are swapped for descending order, and Long.compare avoids the overflow a
            // subtraction of two long times could cause.
            return Long.compare(t2.getUpdateTime(), t1.getUpdateTime());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request code 5 reloads the history; other results leave the
        // list unchanged.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }
}
