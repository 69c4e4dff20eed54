/*
 * Runs the whole clean job end to end through ToolRunner on a four-line log in a temporary folder,
 * then reads the single map output file and checks chosen tab-separated columns of the rows. The
 * input covers a full record and a short record with a query string and a -999 client address. It
 * also covers a download request and a record whose brackets have no spaces between them.
 */
package com.teltavik.clean;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.util.ToolRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CleanDriverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void jobCleansKeptLinesAndDropsDownloads() throws Exception {
        File input = tmp.newFile("api.log");
        Files.write(input.toPath(), Arrays.asList(
                "[1] [dev.example] [10.12.24.104] [2017-08-07 16:54:07] [2017-08-07 16:54:08] [0.003] [114.114.114.114]"
                        + " [/api/book/read] [-999] [POST] [200] [u1] [s1] [1] [1.7.1] [qa] [-999] [-999] [-999] [-999]"
                        + " [-999] [-999] [0] [0] [-999] [-999] [-999] [-999] [-999] [-999]"
                        + " [ss=1080x1920;pm=MI6;imsi=4600;version=1.7.1;mac=aa:bb;dID=d1;imei=86;idfa=id1;]"
                        + " [Mozilla/5.0 (Linux; Android 9; MI 6)] [{\"bookId\":\"123\",\"chapterNum\":\"5\"}] [-999]",
                "[1] [dev.example] [10.12.24.104] [2017-08-07 17:00:00] [2017-08-07 17:00:00] [0.002] [-999]"
                        + " [/api/forum/list?type=bbs] [-999] [GET] [200] [u2] [s2] [2] [1.7.1]",
                "[1] [dev.example] [10.12.24.104] [2017-08-07 17:01:00] [2017-08-07 17:01:00] [0.001] [114.114.114.114]"
                        + " [/api/download/app.apk] [-999] [GET] [200]",
                "[1][dev.example][10.12.24.104][2017-08-07 16:54:07][2017-08-07 16:54:07][0.003][203.0.113.11]"
                        + "[/api/count][-999][GET][200][-999][s3][1][1.7.1][qa][-999][-999][2017-08-05][-999][-999]"),
                StandardCharsets.UTF_8);
        File output = new File(tmp.getRoot(), "out");

        int code = ToolRunner.run(new Configuration(), new CleanDriver(),
                new String[]{input.getPath(), output.getPath()});

        assertEquals(0, code);
        // With zero reducers each map task writes a part-m file, and this one small input makes
        // one split, so every kept row is in part-m-00000 and in input order.
        List<String> lines = Files.readAllLines(new File(output, "part-m-00000").toPath(), StandardCharsets.UTF_8);
        // Four input lines give three rows, and the later indexes match the first, second and
        // fourth inputs, so the third line, the download request, is the one dropped.
        assertEquals(3, lines.size());
        // The -1 limit keeps trailing empty fields, so the 60-column checks count every column,
        // even empty ones at the end.
        String[] full = lines.get(0).split("\t", -1);
        String[] bbs = lines.get(1).split("\t", -1);
        String[] adjacent = lines.get(2).split("\t", -1);
        assertEquals(60, full.length);
        assertEquals(60, bbs.length);
        assertEquals("江苏省南京市", full[7]);
        assertEquals("book_read", full[10]);
        assertEquals("123", full[12]);
        assertEquals("1080x1920", full[40]);
        assertEquals("7", full[57]);
        assertEquals("Android", full[58]);
        assertEquals("2017-08-07", full[59]);
        assertEquals("200", bbs[21]);
        assertEquals("-999", bbs[7]);
        // The line with no spaces between brackets still splits into the same fields, so its first
        // value and its path land in columns 0 and 9 like the spaced lines.
        assertEquals("1", adjacent[0]);
        assertEquals("/api/count", adjacent[9]);
        assertEquals("-999", adjacent[28]);
    }
}
