/*
 * Declares the local store for a user profile and a store search history, naming the two table
 * constants the implementation queries. User methods read the profile or change some of its
 * columns and return an affected-row count. Search methods list, look up, insert, refresh and
 * clear keyword rows.
 */
package com.galretec.buckle.db;

import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.SearchStoresWord;

import java.util.List;

public interface DataManager {

    //用户信息相关
    String USER_INFO = "user_info";

    PersonalInfo getUserInfo();

    int updateLocalUser(String user_id, PersonalInfo personalInfo);

    int updatePayPwdStatus(String user_id, String paypass);

    int updateNoSecretPass(String user_id, String no_secret_money);

    int updatePhone(String user_id, String phone);

    int updateIDCard(String user_id, String realname_status, String idcard, String realname, String idcard_image_val1, String idcard_image_val2, String idcard_image_val3);

    int updateNickName(String user_id, String nickname);

    int updateWXOpenID(String user_id, String wechat_openid);

    int updateQQOpenID(String user_id, String qq_openid);


    int updateUserPortrait(String user_id, String userpic);


    //搜索相关
    String SEARCH_HISTORY = "search_history";

    List<SearchStoresWord> getSearchHistory();

    SearchStoresWord getSearchWordByName(String keyWord);

    /**
     * Insert, update and clear take the table name from the caller, while the two search getters
     * take none.
     */
    long insertSearch(String tableName, SearchStoresWord wordInfo);

    int updateSearch(String tableName, SearchStoresWord wordInfo);

    void clearSearch(String tableName);



}
