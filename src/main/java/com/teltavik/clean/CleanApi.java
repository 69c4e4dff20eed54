/*
 * Cleans raw access-log lines in a Hadoop map step. Each bracketed line is split into positional
 * fields, and records for download, callback, public-key and monitoring requests are dropped. The
 * remaining records are enriched and written out as one tab-separated key with no value. CleanUtil
 * turns the client IP into region fields, the URL path into an action and the JSON request
 * parameters into book and chapter ids. xClient and the user agent are cut apart here with plain
 * string splits, and any field that is absent or fails to parse is emitted as "-999".
 */
package com.teltavik.clean;

import com.teltavik.clean.util.CleanUtil;

import java.io.IOException;
import java.util.Map;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;

/**
 * The LongWritable input key is not used; the output value is always NullWritable, so the cleaned
 * line itself is the whole record.
 */
public class CleanApi extends Mapper<LongWritable, Text, Text, NullWritable> {
    /**
     * One Text is reused for every record: each emitted line overwrites it with set just before
     * write.
     */
    private Text line = new Text();
    /**
     * The IP lookup object inside CleanUtil is static, so every instance of this helper shares it.
     */
    private CleanUtil cleanUtil = new CleanUtil();


    /**
     * @method map 解析日志行，提取其中的log_version字段、project_name字段、server_ip字段、请求开始时间字段、
     * 请求结束时间字段、请求耗时字段、用户ip字段、请求url的path、refer、请求方式(GET/POST)、http_code、userid、
     * platform_id、app_version、channel_id、book_recommend字段、pay_amount等，以\t分隔输出
     */
    //原始数据格式：
    //[1][dev.example][10.12.24.104][2017-08-07 16:54:07][2017-08-07 16:54:07][0.003][203.0.113.11][/api/count][-999][GET][200][-999][e089681d-d598-4a1b-bf27-49f29903b1c7][1][1.7.1][qa][1500588860225000502][-999][2017-08-05][-999][-999]

    @Override
    protected void map(LongWritable key, Text value, Context context) throws IOException, InterruptedException {

        // Fields are separated by "] [" or, as in the sample above, by "][", and the line's last
        // "]" is split off too. Only the first piece keeps a leading "[", which is stripped below.
        String[] list = value.toString().split("] ?\\[|]$");
        //初始化字段
        String logversion = "-999";
        // Every field starts as "-999", so whatever the split below cannot reach is written out as
        // that placeholder instead of null.
        String projectname = "-999";
        String serverip = "-999";
        String reqbegintime = "-999";
        String reqendtime = "-999";
        String reqspendtime = "-999";
        String reqip = "-999";
        String requrlstr = "-999";
        String refer = "-999";
        String method = "-999";
        String httpcode = "-999";
        String userid = "-999";
        String sessionid = "-999";
        String platformid = "-999";
        String appversion = "-999";
        String channelid = "-999";
        String bookrecommend = "-999";
        String payType = "-999";
        String paynum = "-999";
        String rechargetype = "-999";
        String payamount = "-999";
        String ssid = "-999";
        String isnewuser = "-999";
        String ischannelnewuser = "-999";
        String readwordstype = "-999";
        String readwords = "-999";
        String mobile = "-999";
        String uaplatform = "-999";
        String uastat = "-999";
        String apicode = "-999";
        String xClient = "-999";
        String ua = "-999";
        String reqParam = "-999";
        String processParam = "-999";

        //捕获异常
        try {
            // The assignments run in field order. A short line throws at the first missing index,
            // so earlier fields are kept and everything after keeps "-999". If the first piece has
            // no "[", this very line throws and every field stays "-999".
            logversion = list[0].split("\\[")[1];
            projectname = list[1];
            serverip = list[2];
            reqbegintime = list[3];
            reqendtime = list[4];
            reqspendtime = list[5];
            reqip = list[6];
            requrlstr = list[7];
            refer = list[8];
            method = list[9];
            httpcode = list[10];
            userid = list[11];
            sessionid = list[12];
            platformid = list[13];
            appversion = list[14];
            channelid = list[15];
            bookrecommend = list[16];
            payType = list[17];
            paynum = list[18];
            rechargetype = list[19];
            payamount = list[20];
            ssid = list[21];
            isnewuser = list[22];
            ischannelnewuser = list[23];
            readwordstype = list[24];
            readwords = list[25];
            mobile = list[26];
            uaplatform = list[27];
            uastat = list[28];
            apicode = list[29];
            xClient = list[30];
            ua = list[31];
            reqParam = list[32];
            // Pieces beyond list[33] are ignored.
            processParam = list[33];
        } catch (Exception e) {
        }
        //过滤下载包、回调等url以及监控请求
        if (!requrlstr.contains("/api/download/")
                && !requrlstr.contains("/api/other/jrttBack")
                && !requrlstr.contains("/kuaishou/notify")
                && !requrlstr.contains("/api/getPublicKey")
                && !ua.contains("JianKongBao")) {
            /*bbs请求的平台号映射*/
            if (requrlstr.contains("type=bbs")) {
                // Only on bbs requests are platform ids "1" and "2" rewritten to "100" and "200";
                // any other value passes through unchanged.
                if ("1".equals(platformid)) {
                    platformid = "100";
                } else if ("2".equals(platformid)) {
                    platformid = "200";
                }
            }

            /*ip解析*/
            Map<String, String> ipInfo = cleanUtil.getIp(reqip);
            // Both values come back as "-999" when the lookup fails.
            String country = ipInfo.get("country");
            String detail_area = ipInfo.get("detail_area");

            /*action*/
            Map<String, String> actionInfo = cleanUtil.getAction(requrlstr);
            // Both keys hold the same third_fourth path-segment pair built by getAction.
            String action = actionInfo.get("action");
            String action_detail = actionInfo.get("action_detail");

            /*bookid  chapternum*/
            Map<String, String> bookInfo = cleanUtil.getBook(reqParam);
            // If reqParam does not parse as a JSON object, getBook returns "-999" for both.
            String bookid = bookInfo.get("bookId");
            String chapternum = bookInfo.get("chapterNum");

            String referurl = "-999";
            String refer_com = "-999";
            String referaction = "-999";
            String screensize = "-999";
            String type = "-999";
            String imsi = "-999";
            String version = "-999";
            try {
                // Each key is searched anywhere in xClient, and its value ends at the next ";" or
                // at the end of the string, so "ss=1080x1920;pm=X" gives screensize "1080x1920".
                // The four lookups share one try, so a missing key stops the rest: if "pm=" is
                // absent, type, imsi and version all stay "-999" even when present.
                screensize = xClient.split("ss=")[1].split(";")[0];
                type = xClient.split("pm=")[1].split(";")[0];
                imsi = xClient.split("imsi=")[1].split(";")[0];
                version = xClient.split("version=")[1].split(";")[0];
            } catch (Exception e) {
            }

            //取版本号中第一个与最后一个'.'之间的部分
            String appversion2 = "-999";
            // indexOf greater than 0 needs a dot that is not the first character.
            if (version != null && version.indexOf(".") > 0) {
                // For "1.7.1", first_index is 2 and last_index is 3, giving "7". A
                // single dot, as in "1.7", makes last_index smaller than first_index, so the value
                // stays "-999".
                int first_index = version.indexOf('.') + 1;
                int last_index = version.lastIndexOf('.');
                if (last_index >= first_index) {
                    appversion2 = version.substring(first_index, last_index);
                }
            }

            String mac = "-999";
            String device_id = "-999";
            String imei = "-999";
            String idfa = "-999";
            try {
                // Same pattern as above: a missing "mac=" also leaves device_id, imei and idfa at
                // "-999".
                mac = xClient.split("mac=")[1].split(";")[0];
                device_id = xClient.split("dID=")[1].split(";")[0];
                imei = xClient.split("imei=")[1].split(";")[0];
                idfa = xClient.split("idfa=")[1].split(";")[0];
            } catch (Exception e) {
            }

            String endbrand = "-999";
            String browserbrand = "-999";
            String browserversion = "-999";
            String primaryurlpath = "-999";
            String others = "-999";
            String cellid = "-999";
            String projectType = "-999";
            String os_version = "-999";
            // "api" is the fallback platform when the user agent cannot be parsed.
            String platform = "api";
            try {
                // The second ";"-piece of ua normally starts with a space, so splitting it on " "
                // gives an empty first element. For "Mozilla/5.0 (Linux; Android 8.0; X)", the
                // piece " Android 8.0" gives platform "Android" and os_version "8.0". os_version
                // is read first, so a piece with only one word leaves platform at "api" as well.
                os_version = ua.split(";")[1].split(" ")[2];
                platform = ua.split(";")[1].split(" ")[1];
            } catch (Exception e) {
            }

            // Takes the text before the first space of the start time, that is its date part; a
            // start time of "-999" yields "-999".
            String day = reqbegintime.split(" ")[0];

            // 60个字段
            line.set(logversion + "\t" + projectname + "\t" + serverip + "\t" + reqbegintime + "\t" + reqendtime + "\t" + reqspendtime + "\t" + reqip + "\t" + country + "\t" + detail_area + "\t" + requrlstr + "\t" + action + "\t" + action_detail + "\t" + bookid + "\t" + chapternum + "\t" + referurl + "\t" + refer_com + "\t" + referaction + "\t" + method + "\t" + httpcode + "\t" + userid + "\t" + sessionid + "\t" + platformid + "\t" + appversion + "\t" + channelid + "\t" + bookrecommend + "\t" + payType + "\t" + paynum + "\t" + rechargetype + "\t" + payamount + "\t" + ssid + "\t" + isnewuser + "\t" + ischannelnewuser + "\t" + readwordstype + "\t" + readwords + "\t" + mobile + "\t" + uaplatform + "\t" + uastat + "\t" + apicode + "\t" + imei + "\t" + os_version + "\t" + screensize + "\t" + type + "\t" + imsi + "\t" + cellid + "\t" + version + "\t" + device_id + "\t" + mac + "\t" + endbrand + "\t" + browserbrand + "\t" + browserversion + "\t" + ua + "\t" + primaryurlpath + "\t" + reqParam + "\t" + others + "\t" + processParam + "\t" + projectType + "\t" + idfa + "\t" + appversion2 + "\t" + platform + "\t" + day);

            // Records rejected by the URL and user-agent filter never reach this write, so they
            // are absent from the output.
            context.write(line, NullWritable.get());
        }
    }
}
