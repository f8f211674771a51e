/*
 * Decrypts a DES-encrypted JSON payload, stores each station it lists in the database, and saves
 * the category names as menu titles. readDataUtil feeds the result of readData(bytes), a UTF-8
 * string or null on failure, into readJsonFromString, which walks the station array once. Category
 * names collect in listMenu in first-seen order. A total-count entry then goes in front, and the
 * list is stored as JSON in preferences.
 */
package com.free.radiofm.live.util;

import android.content.Context;

import com.free.radiofm.live.R;
import com.free.radiofm.live.database.DatabaseHandler;
import com.free.radiofm.live.models.StationModel;
import com.free.radiofm.live.rate.PreferenceHelper;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataUtil {
    Context mContext;
    DatabaseHandler mDatabase;
    List<String> listMenu = new ArrayList<>();
    /**
     * Encrypted payload; only the two-argument constructor sets it.
     */
    byte[] bytes;

    public JsonDataUtil(Context mContext) {
        this.mContext = mContext;
        mDatabase = new DatabaseHandler(mContext);
        listMenu = new ArrayList<>();
    }

    /**
     * Keeps the bytes for a later readDataUtil call; listMenu keeps its field initializer here.
     */
    public JsonDataUtil(Context mContext, byte[] bytes) {
        this.mContext = mContext;
        mDatabase = new DatabaseHandler(mContext);
        this.bytes = bytes;
    }

    public void readDataUtil() {
        readJsonFromString(readData(bytes));
    }

    /**
     * Decrypts the bundled raw resource instead of supplied bytes, and returns null if decryption
     * or UTF-8 decoding fails.
     */
    private String readData() {

        String json = null;
        try {
            byte[] buffer = SecurityUtil.decrypt("abcdefg1234MN+OPqrstuvw789",
                    mContext.getResources().openRawResource(R.raw.encryptdata3));
            json = new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException | CryptoException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return json;

    }

    /**
     * Returns null when decryption fails, because both exceptions are caught and json keeps its
     * initial value.
     */
    private String readData(byte[] bytes) {
        String json = null;
        try {

            byte[] buffer = SecurityUtil.decrypt("abcdefg1234MN+OPqrstuvw789",
                    bytes);
            json = new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        return json;

    }

    private void readJsonFromString(String s) {

        try {

            JSONObject obj = new JSONObject(s);

            // The array key comes from a string resource; a missing or non-array entry leaves both
            // the database and the preferences untouched.
            JSONArray mJsonArrData = obj.optJSONArray(mContext.getString(R.string.str_radios));

            if (mJsonArrData != null) {

                // An empty array also skips the menu save, so no "All (0 channel)" entry is
                // written.
                if (mJsonArrData.length() > 0) {
                    for (int i = 0; i < mJsonArrData.length(); i++) {
                        JSONObject jsonData = mJsonArrData.getJSONObject(i);

                        StationModel channelData = new StationModel();
                        channelData.converJsonToObject(jsonData);
                        mDatabase.addChannel(channelData);

                        // Categories are deduplicated with equals, so each name appears once, in
                        // first-seen order.
                        if (!listMenu.contains(channelData.getCategorie1())) {
                            listMenu.add(channelData.getCategorie1());
                        }
                    }
                    // The count entry goes in at index 0 after the loop; for example, three
                    // stations in categories Pop, Rock, Pop give [All (3 channel), Pop, Rock].
                    listMenu.add(0, "All (" + mJsonArrData.length() + " channel)");
                    Gson gson = new Gson();
                    String listTitleMenu = gson.toJson(listMenu);
                    PreferenceHelper.setListMenuData(mContext, listTitleMenu);
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first malformed entry; stations already added stay in the
            // database and no menu is saved.
            e.printStackTrace();
        }
    }

}
