/*
 * Tests CleanUtil's field parsers, each returning a map of named values with "-999" where a value
 * can't be found. They cover the region lookup for an address, the action built from a request
 * path, and the book fields read from a JSON body.
 */
package com.teltavik.clean.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class CleanUtilTest {
    private final CleanUtil cleanUtil = new CleanUtil();

    @Test
    public void getIpResolvesRealAddressesAndFallsBackOnOthers() {
        Map<String, String> nanjing = cleanUtil.getIp("114.114.114.114");
        assertEquals("江苏省南京市", nanjing.get("country"));
        assertTrue(nanjing.get("detail_area").length() > 0);

        // A value that is no address yields -999 for both keys rather than a region.
        Map<String, String> missing = cleanUtil.getIp("-999");
        assertEquals("-999", missing.get("country"));
        assertEquals("-999", missing.get("detail_area"));
    }

    @Test
    public void getActionJoinsSecondAndThirdPathPiece() {
        assertEquals("book_read", cleanUtil.getAction("/api/book/read").get("action"));
        assertEquals("book_read", cleanUtil.getAction("/api/book/read").get("action_detail"));
        // "/api/count" has only one piece after "/api", so no action can be joined and -999 comes
        // back.
        assertEquals("-999", cleanUtil.getAction("/api/count").get("action"));
    }

    @Test
    public void getBookReadsJsonKeys() {
        Map<String, String> both = cleanUtil.getBook("{\"bookId\":\"123\",\"chapterNum\":5}");
        assertEquals("123", both.get("bookId"));
        // A numeric chapterNum of 5 comes back as the string "5".
        assertEquals("5", both.get("chapterNum"));

        Map<String, String> noChapter = cleanUtil.getBook("{\"bookId\":\"123\"}");
        assertEquals("-999", noChapter.get("chapterNum"));

        assertEquals("-999", cleanUtil.getBook("-999").get("bookId"));
    }
}
