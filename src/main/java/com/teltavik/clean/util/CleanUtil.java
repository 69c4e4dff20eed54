/*
 * Provides lookups for the log cleaner: an IP-to-region resolver loaded once for the class, a URL
 * path splitter that builds an action name, and a JSON reader for book and chapter ids. Each call
 * builds a fresh map and falls back to "-999" when parsing fails.
 */
package com.teltavik.clean.util;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CleanUtil {
    /**
     * Stays null if the constructor throws IOException; each getIp call then lands in its catch.
     */
    public static QQWryIPUtil qqWryIPUtil = null;
    /**
     * Static and overwritten by every getIp call, so all callers share this last-looked-up zone.
     */
    public static IPZone ipZone;

    static {
        try {
            qqWryIPUtil = new QQWryIPUtil();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ip解析
     */
    public Map<String, String> getIp(String ip) {

        Map<String, String> analysis = new HashMap<String, String>();
        // ip解析
        try {
            ipZone = qqWryIPUtil.findIP(ip);
            analysis.put("country", ipZone.getMainInfo());
            analysis.put("detail_area", ipZone.getSubInfo());
        } catch (Exception e) {
            analysis.put("country", "-999");
            analysis.put("detail_area", "-999");
        }
        return analysis;
    }


    /**
     * 解析日志中的uri，得到action
     */
    public Map<String, String> getAction(String requrlstr){
        Map<String, String> analysis = new HashMap<String, String>();
        analysis.put("action", "-999");
        analysis.put("action_detail", "-999");
        // "/api/book/info" splits into "", "api", "book", "info" and gives "book_info".
        // "/api/count" throws at split[3] and keeps "-999". Query strings are not stripped.
        String[] split = requrlstr.split("/");
        try {
            analysis.put("action", split[2] + "_" +split[3]);
            analysis.put("action_detail", split[2] + "_" +split[3]);
        } catch (Exception e) {
        }
        return analysis;
    }

    /**
     * 解析日志中的reqParam，得到bookId和chapterNum
     */
    public Map<String, String> getBook(String reqParam){
        Map<String, String> analysis = new HashMap<String, String>();
        // Defaults are set first, so a reqParam that is not a JSON object keeps "-999".
        analysis.put("bookId", "-999");
        analysis.put("chapterNum", "-999");
        try {
            JSONObject jsonObject = JSONObject.parseObject(reqParam);
            // getString returns null for an absent key, which becomes "-999".
            analysis.put("bookId", (jsonObject.getString("bookId") == null ?"-999":jsonObject.getString("bookId")));
            analysis.put("chapterNum", (jsonObject.getString("chapterNum") == null ?"-999":jsonObject.getString("chapterNum")));
        } catch (Exception e) {
        }

        return analysis;
    }

}
