/*
 * Implements DataManager on one SQLite database, opened writable when the shared instance is first
 * created and kept for that instance's life. getDataManagerInstance builds the instance on its
 * first call and returns it afterwards, so every caller shares the same db handle. Profile calls
 * write columns of user_info through ContentValues with no where clause and getUserInfo reads them
 * back. Search calls keep keyWord and updateTime rows, and getSearchWordByName supplies the wordID
 * that updateSearch matches on. Read and clear failures are rethrown as RuntimeException with a
 * fixed message.
 */
package com.galretec.buckle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.SearchStoresWord;

import java.util.ArrayList;
import java.util.List;

public class DataManagerImpl implements DataManager {

    /**
     * Cached single instance; static, so it outlives any one caller.
     */
    private static DataManager mDataManager;
    private Context mContext;
    /**
     * Writable handle opened once in the constructor and used by every method below.
     */
    private SQLiteDatabase db;

    private DataManagerImpl(Context context) {
        mContext = context;
        // Opens the database at construction, so the first getDataManagerInstance call does the
        // disk work and later calls reuse the handle.
        db = new DatabaseHelper(mContext).getWritableDatabase();

    }

    public static DataManager getDataManagerInstance(Context context) {
        // Only the first call uses its context; later calls return the cached instance and ignore
        // the context they pass.
        if (mDataManager == null) {
            mDataManager = new DataManagerImpl(context);
        }
        return mDataManager;
    }

    @Override
    public PersonalInfo getUserInfo() {
        PersonalInfo userInfo = null;
        Cursor cursor = null;
        try {
            // Null columns and selection read every row of user_info, in whatever order SQLite
            // returns them.
            cursor = db.query(USER_INFO, null, null, null, null, null, null);
            // Each row replaces the previous object, so with several rows the last one read wins,
            // and with no rows the method returns null.
            while (cursor.moveToNext()) {
                userInfo = new PersonalInfo();
                // Each column is found by name; a name the table lacks gives index -1, the read
                // fails and the failure ends in the RuntimeException below.
                userInfo.setUserpic(cursor.getString(cursor.getColumnIndex("userpic")));
                userInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                userInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                userInfo.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
                userInfo.setRealname_status(cursor.getString(cursor.getColumnIndex("realname_status")));
                userInfo.setRealname(cursor.getString(cursor.getColumnIndex("realname")));
                userInfo.setIdcard(cursor.getString(cursor.getColumnIndex("idcard")));
                userInfo.setIdcard_image1(cursor.getString(cursor.getColumnIndex("idcard_image1")));
                userInfo.setIdcard_image2(cursor.getString(cursor.getColumnIndex("idcard_image2")));
                userInfo.setIdcard_image3(cursor.getString(cursor.getColumnIndex("idcard_image3")));
                userInfo.setIdcard_image_val1(cursor.getString(cursor.getColumnIndex("idcard_image_val1")));
                userInfo.setIdcard_image_val2(cursor.getString(cursor.getColumnIndex("idcard_image_val2")));
                userInfo.setIdcard_image_val3(cursor.getString(cursor.getColumnIndex("idcard_image_val3")));
                userInfo.setPoints(cursor.getString(cursor.getColumnIndex("points")));
                userInfo.setAccount_money(cursor.getString(cursor.getColumnIndex("account_money")));
                userInfo.setIs_shoper(cursor.getString(cursor.getColumnIndex("is_shoper")));
                userInfo.setIs_agent(cursor.getString(cursor.getColumnIndex("is_agent")));
                userInfo.setPaypass(cursor.getString(cursor.getColumnIndex("paypass")));
                userInfo.setAgent_level(cursor.getString(cursor.getColumnIndex("agent_level")));
                userInfo.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                userInfo.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                userInfo.setProvince_id(cursor.getString(cursor.getColumnIndex("province_id")));
                userInfo.setCity_id(cursor.getString(cursor.getColumnIndex("city_id")));
                userInfo.setCountry_id(cursor.getString(cursor.getColumnIndex("country_id")));
                userInfo.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
                userInfo.setHeight(cursor.getString(cursor.getColumnIndex("height")));
                userInfo.setWechat_openid(cursor.getString(cursor.getColumnIndex("wechat_openid")));
                userInfo.setQq_openid(cursor.getString(cursor.getColumnIndex("qq_openid")));
                userInfo.setSend_msg_status(cursor.getString(cursor.getColumnIndex("send_msg_status")));
                userInfo.setRegdate(cursor.getString(cursor.getColumnIndex("regdate")));
                userInfo.setInvite_code(cursor.getString(cursor.getColumnIndex("invite_code")));
                userInfo.setNo_secret_money(cursor.getString(cursor.getColumnIndex("no_secret_money")));
                userInfo.setUser_type(cursor.getString(cursor.getColumnIndex("user_type")));
                userInfo.setShoper_id(cursor.getString(cursor.getColumnIndex("shoper_id")));
                userInfo.setMsg_count(cursor.getString(cursor.getColumnIndex("msg_count")));
            }
        } catch (Exception e) {
            // Every failure, whether in the query or in a column read, is replaced by a
            // RuntimeException with this fixed message.
            throw new RuntimeException("查询失败");
        } finally {
            // The cursor is closed on both the normal path and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return userInfo;
    }

    @Override
    public int updateLocalUser(String user_id, PersonalInfo personalInfo) {
        // Copies all thirty-five PersonalInfo fields into column values; a null getter result is
        // stored as SQL NULL, so a partly filled object blanks the matching columns, and a null
        // personalInfo throws at the first getter.
        ContentValues values = new ContentValues();
        values.put("userpic", personalInfo.getUserpic());
        values.put("nickname", personalInfo.getNickname());
        values.put("username", personalInfo.getUsername());
        values.put("telephone", personalInfo.getTelephone());
        values.put("realname_status", personalInfo.getRealname_status());
        values.put("realname", personalInfo.getRealname());
        values.put("idcard", personalInfo.getIdcard());
        values.put("idcard_image1", personalInfo.getIdcard_image1());
        values.put("idcard_image2", personalInfo.getIdcard_image2());
        values.put("idcard_image3", personalInfo.getIdcard_image3());
        values.put("idcard_image_val1", personalInfo.getIdcard_image_val1());
        values.put("idcard_image_val2", personalInfo.getIdcard_image_val2());
        values.put("idcard_image_val3", personalInfo.getIdcard_image_val3());
        values.put("points", personalInfo.getPoints());
        values.put("account_money", personalInfo.getAccount_money());
        values.put("is_shoper", personalInfo.getIs_shoper());
        values.put("is_agent", personalInfo.getIs_agent());
        values.put("paypass", personalInfo.getPaypass());
        values.put("agent_level", personalInfo.getAgent_level());
        values.put("sex", personalInfo.getSex());
        values.put("birthday", personalInfo.getBirthday());
        values.put("province_id", personalInfo.getProvince_id());
        values.put("city_id", personalInfo.getCity_id());
        values.put("country_id", personalInfo.getCountry_id());
        values.put("weight", personalInfo.getWeight());
        values.put("height", personalInfo.getHeight());
        values.put("wechat_openid", personalInfo.getWechat_openid());
        values.put("qq_openid", personalInfo.getQq_openid());
        values.put("send_msg_status", personalInfo.getSend_msg_status());
        values.put("regdate", personalInfo.getRegdate());
        values.put("invite_code", personalInfo.getInvite_code());
        values.put("no_secret_money", personalInfo.getNo_secret_money());
        values.put("user_type", personalInfo.getUser_type());
        values.put("shoper_id", personalInfo.getShoper_id());
        values.put("msg_count", personalInfo.getMsg_count());
        // With a null whereClause and null args the update applies to every row of user_info and
        // returns how many rows changed, 0 when the table is empty.
        return db.update(USER_INFO, values, null, null);
    }

    @Override
    public int updatePayPwdStatus(String user_id, String paypass) {
        ContentValues values = new ContentValues();
        values.put("paypass", paypass);
        // Like the other single-column updates below, only the named column changes, in every row
        // of user_info, and the return value is the count of rows changed.
        return db.update(USER_INFO, values, null, null);
    }

    @Override
    public int updateNoSecretPass(String user_id, String no_secret_money) {
        ContentValues values = new ContentValues();
        values.put("no_secret_money", no_secret_money);
        return db.update(USER_INFO, values, null, null);
    }

    @Override
    public int updatePhone(String user_id, String phone) {
        ContentValues values = new ContentValues();
        values.put("telephone", phone);
        return db.update(USER_INFO, values, null, null);
    }

    @Override
    public int updateIDCard(String user_id, String realname_status, String idcard, String realname, String idcard_image_val1, String idcard_image_val2, String idcard_image_val3) {
        ContentValues values = new ContentValues();
        // Writes realname_status, idcard, realname and the three idcard_image_val columns together
        // in one update; idcard_image1 to idcard_image3 keep their old values.
        values.put("realname_status", realname_status);
        values.put("idcard", idcard);
        values.put("realname", realname);
        values.put("idcard_image_val1", idcard_image_val1);
        values.put("idcard_image_val2", idcard_image_val2);
        values.put("idcard_image_val3", idcard_image_val3);
        return db.update(USER_INFO, values, null, null);
    }

    @Override
    public int updateNickName(String user_id, String nickname) {
        ContentValues values = new ContentValues();
        values.put("nickname", nickname);
        return db.update(USER_INFO, values, null, null);
    }

    @Override
    public int updateWXOpenID(String user_id, String wechat_openid) {
        ContentValues values = new ContentValues();
        values.put("wechat_openid", wechat_openid);
        return db.update(USER_INFO, values, null, null);
    }

    @Override
    public int updateQQOpenID(String user_id, String qq_openid) {
        ContentValues values = new ContentValues();
        values.put("qq_openid", qq_openid);
        return db.update(USER_INFO, values, null, null);
    }

    @Override
    public int updateUserPortrait(String user_id, String userpic) {
        ContentValues values = new ContentValues();
        values.put("userpic", userpic);
        return db.update(USER_INFO, values, null, null);
    }

    @Override
    public List<SearchStoresWord> getSearchHistory() {
        List<SearchStoresWord> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Reads every saved keyword; with no orderBy the order is whatever SQLite returns, so
            // sort by updateTime where recency matters.
            cursor = db.query(SEARCH_HISTORY, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                SearchStoresWord word = new SearchStoresWord();
                word.setWordID(cursor.getInt(cursor.getColumnIndex("wordID")));
                word.setKeyWord(cursor.getString(cursor.getColumnIndex("keyWord")));
                // insertSearch and updateSearch store updateTime as decimal text, and it is parsed
                // back here; a NULL or non-numeric value makes Long.parseLong throw, which
                // surfaces as the RuntimeException below.
                word.setUpdateTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("updateTime"))));
                list.add(word);
            }
        } catch (Exception e) {
            throw new RuntimeException("查询失败");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty table gives an empty list, never null.
        return list;
    }

    @Override
    public SearchStoresWord getSearchWordByName(String keyword) {
        SearchStoresWord word = null;
        Cursor cursor = null;
        try {
            // Exact match through a bound argument, so quotes in the keyword need no escaping; a
            // null keyword cannot be bound and fails into the RuntimeException.
            cursor = db.query(SEARCH_HISTORY, null, "keyWord=?", new String[]{keyword}, null, null, null);
            // Only the first matching row is used: with duplicates the rest are ignored, and with
            // no match the method returns null.
            if (cursor.moveToFirst()) {
                word = new SearchStoresWord();
                word.setWordID(cursor.getInt(cursor.getColumnIndex("wordID")));
                word.setKeyWord(cursor.getString(cursor.getColumnIndex("keyWord")));
                word.setUpdateTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("updateTime"))));
            }
        } catch (Exception e) {
            throw new RuntimeException("查询失败");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return word;
    }

    @Override
    public long insertSearch(String tableName, SearchStoresWord wordInfo) {
        ContentValues values = new ContentValues();
        // Only keyWord and the current time are written and wordID is not set here; the return
        // value is the new row ID, or -1 if the insert fails.
        values.put("keyWord", wordInfo.getKeyWord());
        // The millisecond count is stored as its decimal text, the form getSearchHistory and
        // getSearchWordByName parse back.
        values.put("updateTime", System.currentTimeMillis() + "");
        // Writes to whatever table the caller names, not necessarily SEARCH_HISTORY.
        return db.insert(tableName, null, values);
    }

    @Override
    public int updateSearch(String tableName, SearchStoresWord wordInfo) {
        ContentValues values = new ContentValues();
        // Refreshes only updateTime; keyWord stays as it was.
        values.put("updateTime", System.currentTimeMillis() + "");
        // Matches on wordID passed as text, so take the wordID from getSearchWordByName; a wordID
        // that matches no row makes the method return 0.
        return db.update(tableName, values, "wordID=?", new String[]{wordInfo.getWordID() + ""});
    }

    @Override
    public void clearSearch(String tableName) {
        try {
            // A null whereClause deletes every row of the named table, while the table itself
            // remains.
            db.delete(tableName, null, null);
        } catch (Exception e) {
            // Any delete failure is rethrown with this fixed message.
            throw new RuntimeException("clearSearch删除失败");
        }
    }

}
