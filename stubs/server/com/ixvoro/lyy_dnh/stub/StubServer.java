// Stand-in for the company's server (which can't be had here): a small plain-Java HTTP server with an in-memory Store,
// started in-process by the tests on a free loopback port. It answers the app's requests from what the store holds.
package com.ixvoro.lyy_dnh.stub;

import com.ixvoro.lyy_dnh.message.FarmerSyncCheck;
import com.ixvoro.lyy_dnh.message.FarmerSyncData;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;
import com.ixvoro.lyy_dnh.message.IndexPageBigMeeting;
import com.ixvoro.lyy_dnh.message.IndexPageInfo;
import com.ixvoro.lyy_dnh.message.InfoCenterList;
import com.ixvoro.lyy_dnh.message.IntroducMeetingInfo;
import com.ixvoro.lyy_dnh.message.Lxcx_wlm_info_bean;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.RetailerFarmerStat;
import com.ixvoro.lyy_dnh.message.RetailerLoginUserInfo;
import com.ixvoro.lyy_dnh.message.RetailerSendSms;
import com.ixvoro.lyy_dnh.message.T_FarmerBigMeeting;
import com.ixvoro.lyy_dnh.message.T_FarmerBigMeetingSub;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lyy_dnh.message.T_FarmerCallLog;
import com.ixvoro.lyy_dnh.message.T_FarmerIntroducCard;
import com.ixvoro.lyy_dnh.message.T_FarmerIntroducCardSub;
import com.ixvoro.lyy_dnh.message.T_FarmerMeeting;
import com.ixvoro.lyy_dnh.message.T_FarmerRecords;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsMain;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsSub;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsTpl;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsTpl_Retailer;
import com.ixvoro.lyy_dnh.message.YX_LXSearch_Info;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * The server: {@code POST /V4.4/json/<operate>} with form fields answers {@code {"success","message"}} (message always a
 * string, objects JSON-encoded inside it); any other path is a plain GET of a file in the files folder
 * ({@code stubs/server/files}: pictures, the update download).
 * <pre>
 * StubServer server = new StubServer();
 * int port = server.start();          // 127.0.0.1:port
 * server.store.smsCode(mobile);       // the last SMS check code made for a mobile
 * server.store.setLatestVersion(2, "说明", "0");  // offer an update at the next login
 * server.stop();
 * </pre>
 */
public class StubServer {

    private static final String JSON_PATH = "/V4.4/json/";

    /** Everything the server knows; request handling holds its lock. */
    public final Store store = new Store();
    private final File filesDir;
    private final Random random = new Random();
    private HttpServer server;
    private int port;

    /** Serves files from stubs/server/files under the working directory (the project folder in tests). */
    public StubServer() {
        this(new File("stubs/server/files"));
    }

    public StubServer(File filesDir) {
        this.filesDir = filesDir;
    }

    /** Starts on a free loopback port and returns it. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(JSON_PATH, this::handleOperation);
        server.createContext("/", this::handleFile);
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public int port() {
        return port;
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop(0);
    }

    // ---- HTTP ----

    private void handleOperation(HttpExchange exchange) throws IOException {
        String operate = exchange.getRequestURI().getPath().substring(JSON_PATH.length());
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        MessageResponse reply;
        synchronized (store) {
            try {
                reply = dispatch(operate, form);
            } catch (Exception e) {
                e.printStackTrace();
                reply = fail("服务器错误：" + e);
            }
        }
        System.out.println("[StubServer] " + operate + " -> " + reply.success);
        send(exchange, 200, "application/json; charset=utf-8", GsonUtil.GsonString(reply).getBytes("UTF-8"));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(filesDir, path.substring(1));
        if (path.equals("/") || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** application/x-www-form-urlencoded, UTF-8; a repeated name keeps its first value. */
    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!form.containsKey(name)) {
                form.put(name, value);
            }
        }
        return form;
    }

    // ---- replies ----

    private static MessageResponse text(String message) {
        MessageResponse r = new MessageResponse();
        r.success = "true";
        r.message = message;
        return r;
    }

    private static MessageResponse json(Object value) {
        return text(GsonUtil.GsonString(value));
    }

    private static MessageResponse fail(String reason) {
        MessageResponse r = new MessageResponse();
        r.success = "false";
        r.message = reason;
        return r;
    }

    /** A form field, "" when not sent. */
    private static String p(Map<String, String> form, String name) {
        String v = form.get(name);
        return v == null ? "" : v;
    }

    // ---- operations ----

    private MessageResponse dispatch(String operate, Map<String, String> f) {
        switch (operate) {
            case "FarmerRecords/Farmer.asmx/Login":
                return login(f);
            case "FarmerRecords/Farmer.asmx/SendCheckCode":
                return sendCheckCode(f);
            case "FarmerRecords/Farmer.asmx/LoginBySms":
                return loginBySms(f);
            case "FarmerRecords/Farmer.asmx/UpdatePassword":
                return updatePassword(f);
            case "FarmerRecords/Farmer.asmx/GetIndexPageInfo":
                return getIndexPageInfo(f);
            case "FarmerRecords/Farmer.asmx/GetLyyTel":
                return getLyyTel(f);
            case "FarmerRecords/Farmer.asmx/SyncFarmerByTime":
                return syncFarmerByTime(f);
            case "FarmerRecords/Farmer.asmx/SyncFarmerCheckHashCode":
                return syncFarmerCheckHashCode(f);
            case "FarmerRecords/Farmer.asmx/AddFarmer":
                return addFarmer(f);
            case "FarmerRecords/Farmer.asmx/SaveFarmer":
                return saveFarmer(f);
            case "FarmerRecords/Farmer.asmx/GetFarmerInfo":
                return getFarmerInfo(f);
            case "FarmerRecords/Farmer.asmx/GetLeftoverCallTime":
                return getLeftoverCallTime(f);
            case "FarmerRecords/Farmer.asmx/GetMessageList":
                return getMessageList(f);
            case "WLGZ/WLGZ.asmx/GetLXInfo":
                return getLXInfo(f);
            case "FarmerRecords/Farmer.asmx/GetLXToRetailer":
                return getLXToRetailer(f);
            case "FarmerRecords/Farmer.asmx/AddFarmerBuyRecords":
                return addFarmerBuyRecords(f);
            case "FarmerRecords/Farmer.asmx/GetFarmerBuyRecordsList":
                return getFarmerBuyRecordsList(f);
            case "FarmerRecords/Farmer.asmx/GetMeetingList":
                return getMeetingList(f);
            case "FarmerRecords/Farmer.asmx/GetBigMeetingList":
                return getBigMeetingList(f);
            case "FarmerRecords/Farmer.asmx/GetMeetingInfo":
                return getMeetingInfo(f);
            case "FarmerRecords/Farmer.asmx/EndMeetingInfo":
                return endMeetingInfo(f);
            case "FarmerRecords/Farmer.asmx/AddFarmerBuyRecords_ByMeeting":
                return addFarmerBuyRecordsByMeeting(f);
            case "FarmerRecords/Farmer.asmx/UpdateFarmerBuyRecords_ByMeeting":
                return updateFarmerBuyRecordsByMeeting(f);
            case "FarmerRecords/Farmer.asmx/DeleteFarmerBuyRecords_ByMeeting":
                return deleteFarmerBuyRecordsByMeeting(f);
            case "FarmerRecords/Farmer.asmx/GetBigMeetingListNew":
                return getBigMeetingListNew(f);
            case "FarmerRecords/Farmer.asmx/GetBigMeetingInfo":
                return getBigMeetingInfo(f);
            case "FarmerRecords/Farmer.asmx/ConfirmFarmerBigMeetingBuyCount":
                return confirmFarmerBigMeetingBuyCount(f);
            case "FarmerRecords/Farmer.asmx/GetIntroducMeetingList":
                return getIntroducMeetingList(f);
            case "FarmerRecords/Farmer.asmx/AddIntroduc":
                return addIntroduc(f);
            case "FarmerRecords/Farmer.asmx/GetIntroducList":
                return getIntroducList(f);
            case "FarmerRecords/Farmer.asmx/GetIntroducInfo":
                return getIntroducInfo(f);
            case "FarmerRecords/Farmer.asmx/SendMessage":
                return sendMessage(f);
            case "FarmerRecords/Farmer.asmx/GetSmsList":
                return getSmsList(f);
            case "FarmerRecords/Farmer.asmx/GetSmsSystemTplList":
                return getSmsSystemTplList(f);
            case "FarmerRecords/Farmer.asmx/GetSmsRetailerTplList":
                return getSmsRetailerTplList(f);
            case "FarmerRecords/Farmer.asmx/AddSmsRetailerTpl":
                return addSmsRetailerTpl(f);
            case "FarmerRecords/Farmer.asmx/DeleteSmsRetailerTpl":
                return deleteSmsRetailerTpl(f);
            default:
                return fail("不支持的接口：" + operate);
        }
    }

    /** username, password, NowVersion, mobiletype */
    private MessageResponse login(Map<String, String> f) {
        Store.Retailer r = store.retailerByLogin(p(f, "username"));
        if (r == null || !r.Password.equals(p(f, "password"))) {
            return fail("用户名或密码错误");
        }
        return json(loginInfo(r, p(f, "NowVersion")));
    }

    /** UserName (the login mobile): makes a 6-digit code; the SMS gateway is outside, so it is only kept and logged. */
    private MessageResponse sendCheckCode(Map<String, String> f) {
        Store.Retailer r = store.retailerByLogin(p(f, "UserName"));
        if (r == null) {
            return fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        store.smsCodes.put(r.LoginName, code);
        System.out.println("[StubServer] 短信验证码 " + r.LoginName + "：" + code);
        return text("验证码已发送");
    }

    /** UserName, SmsCheckCode, NowVersion, mobiletype; the code stays valid for the UpdatePassword that follows. */
    private MessageResponse loginBySms(Map<String, String> f) {
        Store.Retailer r = store.retailerByLogin(p(f, "UserName"));
        if (r == null) {
            return fail("该手机号未注册");
        }
        if (!p(f, "SmsCheckCode").equals(store.smsCodes.get(r.LoginName))) {
            return fail("验证码错误");
        }
        return json(loginInfo(r, p(f, "NowVersion")));
    }

    /** UserId, SmsCheckCode, NewPassword */
    private MessageResponse updatePassword(Map<String, String> f) {
        Store.Retailer r = store.retailer(p(f, "UserId"));
        if (r == null) {
            return fail("用户不存在");
        }
        if (!p(f, "SmsCheckCode").equals(store.smsCodes.get(r.LoginName))) {
            return fail("验证码错误");
        }
        r.Password = p(f, "NewPassword");
        store.smsCodes.remove(r.LoginName);
        return text("密码修改成功");
    }

    private RetailerLoginUserInfo loginInfo(Store.Retailer r, String nowVersion) {
        r.LastLoginTime = Store.now();
        RetailerLoginUserInfo u = new RetailerLoginUserInfo();
        u.ID = r.ID;
        u.AccountID = r.AccountID;
        u.WangDianID = r.WangDianID;
        u.Tel = r.Tel;
        u.ShopName = r.ShopName;
        u.Name = r.Name;
        u.ShopPhoto = baseUrl() + "/" + r.ShopPhoto;
        u.Location = r.Location;
        u.LocationInfo = r.LocationInfo;
        u.TheMainProduct = r.TheMainProduct;
        u.CoverAreas = r.CoverAreas;
        u.AnnualSales = r.AnnualSales;
        u.TheMainCrop = r.TheMainCrop;
        u.LastLoginTime = r.LastLoginTime;
        u.IndexPageTopImgChangeTime = store.indexPageTopImgChangeTime;
        if (Integer.parseInt(nowVersion) < store.latestVersion) {
            u.NewVersionUrl = baseUrl() + "/update.apk";
            u.NewVersionInfo = store.newVersionInfo;
            u.NewVersionUpdateLeve = store.newVersionUpdateLeve;
        }
        return u;
    }

    /** AccountID, UserID: the home page figures, all computed from the store. */
    private MessageResponse getIndexPageInfo(Map<String, String> f) {
        Store.Retailer r = store.retailer(p(f, "UserID"));
        if (r == null) {
            return fail("用户不存在");
        }
        int retailerId = Integer.parseInt(r.ID);
        String month = Store.day(0).substring(0, 7);
        String lastMonth = Store.monthTime(-1, "").substring(0, 7);
        IndexPageInfo info = new IndexPageInfo();
        info.Farmer_Star = r.Star;
        info.IsUseScanWLM = r.IsUseScanWLM;

        // 农户：总数、本月新增、公司内第一名的人数、本零售商的排名
        List<T_FarmerRecords> mine = store.farmersOf(r.ID);
        int newThisMonth = 0;
        for (T_FarmerRecords farmer : mine) {
            if (farmer.AddTime.startsWith(month)) {
                newThisMonth++;
            }
        }
        int first = 0;
        int rank = 1;
        for (Store.Retailer other : store.retailers) {
            if (other.AccountID.equals(r.AccountID)) {
                int n = store.farmersOf(other.ID).size();
                first = Math.max(first, n);
                if (n > mine.size()) {
                    rank++;
                }
            }
        }
        info.Farmer_AllCount = String.valueOf(mine.size());
        info.Farmer_CurrentMonthCount = String.valueOf(newThisMonth);
        info.Farmer_TheFirstCount = String.valueOf(first);
        info.Farmer_CurrentRanking = String.valueOf(rank);

        // 按村统计：农户数、亩数、包数
        Map<String, int[]> villages = new TreeMap<String, int[]>();
        int allMu = 0;
        int allBags = 0;
        for (T_FarmerRecords farmer : mine) {
            int[] v = villages.get(farmer.Village);
            if (v == null) {
                v = new int[3];
                villages.put(farmer.Village, v);
            }
            v[0]++;
            v[1] += farmer.Mu;
            v[2] += farmer.BuyCountAll;
            allMu += farmer.Mu;
            allBags += farmer.BuyCountAll;
        }
        for (Map.Entry<String, int[]> e : villages.entrySet()) {
            info.lstRetailerFarmerStat.add(stat(e.getKey(), e.getValue()[0], e.getValue()[1], e.getValue()[2]));
        }
        info.RetailerFarmerStatAll = stat(String.valueOf(villages.size()), mine.size(), allMu, allBags);

        // 短信（按条数，即接收人数；未通过审核的不算）：总数、本月、待审核、今年额度
        int smsAll = 0;
        int smsMonth = 0;
        int smsWaiting = 0;
        for (T_FarmerSmsMain m : store.smsBatches) {
            if (m.RetailerID != retailerId || m.AuditState == 2) {
                continue;
            }
            smsAll += m.SendToUserCount;
            if (m.AddTime.startsWith(month)) {
                smsMonth += m.SendToUserCount;
            }
            if (m.AuditState == 0) {
                smsWaiting += m.SendToUserCount;
            }
        }
        int smsYear = smsSentThisYear(r);
        info.Sms_AllCount = String.valueOf(smsAll);
        info.Sms_CurrentMonthCount = String.valueOf(smsMonth);
        info.Sms_WaitAuditCount = String.valueOf(smsWaiting);
        info.Sms_CurrentYearAllSendCount = r.SmsYearAllowance;
        info.Sms_CurrentYearSendedCount = smsYear;
        info.Sms_CurrentYearCanSendCount = Math.max(0, r.SmsYearAllowance - smsYear);

        // 通话：本月和上月的人数、分钟数、剩余分钟数
        int[] calls = calls(retailerId, month);
        info.Tel_CurrentMonth_UserCount = String.valueOf(calls[0]);
        info.Tel_CurrentMonth_UsedTime = String.valueOf(calls[1]);
        info.Tel_CurrentMonth_NotUsedTime = String.valueOf(Math.max(0, r.CallMinutesMonth - calls[1]));
        calls = calls(retailerId, lastMonth);
        info.Tel_LastMonth_UserCount = String.valueOf(calls[0]);
        info.Tel_LastMonth_UsedTime = String.valueOf(calls[1]);
        info.Tel_LastMonth_NotUsedTime = String.valueOf(Math.max(0, r.CallMinutesMonth - calls[1]));

        // 首页大图
        StringBuilder urls = new StringBuilder();
        for (String image : store.topImages) {
            urls.append(urls.length() == 0 ? "" : ",").append(baseUrl()).append("/").append(image);
        }
        info.TopImgUrl = urls.toString();

        // 公司各零售商最近发的短信，最新的在前，最多10批
        List<T_FarmerSmsMain> batches = new ArrayList<T_FarmerSmsMain>();
        for (T_FarmerSmsMain m : store.smsBatches) {
            if (String.valueOf(m.AccountID).equals(r.AccountID) && m.AuditState != 2) {
                batches.add(m);
            }
        }
        Collections.sort(batches, new Comparator<T_FarmerSmsMain>() {
            @Override
            public int compare(T_FarmerSmsMain a, T_FarmerSmsMain b) {
                return b.AddTime.compareTo(a.AddTime);
            }
        });
        for (T_FarmerSmsMain m : batches.subList(0, Math.min(10, batches.size()))) {
            RetailerSendSms s = new RetailerSendSms();
            Store.Retailer sender = store.retailer(String.valueOf(m.RetailerID));
            s.RetailerName = sender == null ? "" : sender.ShopName;
            s.MsgContent = m.MsgContent;
            s.SendToUserCount = String.valueOf(m.SendToUserCount);
            s.AddTime = m.AddTime;
            info.RetailerSendSmsList.add(s);
        }

        // 进行中的势能大会
        for (T_FarmerBigMeeting m : store.bigMeetings) {
            if (String.valueOf(m.AccountID).equals(r.AccountID) && "1".equals(m.State)) {
                IndexPageBigMeeting b = new IndexPageBigMeeting();
                b.BigMeetingTitle = m.MeetingName;
                b.BigMeetingID = String.valueOf(m.ID);
                info.lstBigMeeting.add(b);
            }
        }
        return json(info);
    }

    /** SMS the retailer sent this year (by recipients; batches refused at audit don't count). */
    private int smsSentThisYear(Store.Retailer r) {
        String year = Store.day(0).substring(0, 4);
        int sent = 0;
        for (T_FarmerSmsMain m : store.smsBatches) {
            if (String.valueOf(m.RetailerID).equals(r.ID) && m.AuditState != 2 && m.AddTime.startsWith(year)) {
                sent += m.SendToUserCount;
            }
        }
        return sent;
    }

    private static RetailerFarmerStat stat(String village, int farmers, int mu, int bags) {
        RetailerFarmerStat s = new RetailerFarmerStat();
        s.Village = village;
        s.FarmerCount = String.valueOf(farmers);
        s.MuCount = String.valueOf(mu);
        s.BuyCount = String.valueOf(bags);
        return s;
    }

    /** {people called, minutes} of a retailer's calls in a month (yyyy-MM). */
    private int[] calls(int retailerId, String month) {
        Set<String> people = new HashSet<String>();
        int minutes = 0;
        for (T_FarmerCallLog c : store.callLogs) {
            if (c.RetailerID == retailerId && c.CallTime.startsWith(month)) {
                people.add(c.CallMobile);
                minutes += c.FeeTime;
            }
        }
        return new int[]{people.size(), minutes};
    }

    /** AccountID, UserID: the hotline number as plain text. */
    private MessageResponse getLyyTel(Map<String, String> f) {
        return text(store.hotline);
    }

    // ---- farmers ----

    /** The retailer's farmers sorted by FarmerID (Java String order), as the app sorts them for its digest. */
    private List<T_FarmerRecords> sortedFarmers(String retailerId) {
        List<T_FarmerRecords> list = store.farmersOf(retailerId);
        Collections.sort(list, new Comparator<T_FarmerRecords>() {
            @Override
            public int compare(T_FarmerRecords a, T_FarmerRecords b) {
                return a.FarmerID.compareTo(b.FarmerID);
            }
        });
        return list;
    }

    /** The farmers of the list changed after the stamp ("" = all); LastUpdateTime = the newest stamp returned. */
    private static FarmerSyncData syncData(List<T_FarmerRecords> farmers, String after) {
        FarmerSyncData data = new FarmerSyncData();
        for (T_FarmerRecords farmer : farmers) {
            if (farmer.LastUpdateTime.compareTo(after) > 0) {
                data.lstFarmerSyncInfo.add(Store.syncInfo(farmer));
                if (farmer.LastUpdateTime.compareTo(data.LastUpdateTime) > 0) {
                    data.LastUpdateTime = farmer.LastUpdateTime;
                }
            }
        }
        return data;
    }

    /** ClientLastUpdateTime, RetailerID, UserId */
    private MessageResponse syncFarmerByTime(Map<String, String> f) {
        return json(syncData(sortedFarmers(p(f, "RetailerID")), p(f, "ClientLastUpdateTime")));
    }

    /** HashCode (MD5 of the app's [{FarmerID,HashCode}...]), RetailerID, UserId: equal → empty list, else all. */
    private MessageResponse syncFarmerCheckHashCode(Map<String, String> f) {
        List<T_FarmerRecords> farmers = sortedFarmers(p(f, "RetailerID"));
        List<FarmerSyncCheck> checks = new ArrayList<FarmerSyncCheck>();
        for (T_FarmerRecords farmer : farmers) {
            FarmerSyncCheck c = new FarmerSyncCheck();
            c.FarmerID = farmer.FarmerID;
            c.HashCode = farmer.HashCode;
            checks.add(c);
        }
        if (MD5Util.MD5(GsonUtil.GsonString(checks)).equals(p(f, "HashCode"))) {
            return json(new FarmerSyncData());
        }
        return json(syncData(farmers, ""));
    }

    /** RetailerID, AccountID, UserID, FarmerMobile, FarmerRealName, FarmerVillage, FarmerMu, Remark */
    private MessageResponse addFarmer(Map<String, String> f) {
        Store.Retailer r = store.retailer(p(f, "RetailerID"));
        if (r == null) {
            return fail("用户不存在");
        }
        if (farmerByMobile(r.ID, p(f, "FarmerMobile")) != null) {
            return fail("该农户档案已存在");
        }
        store.addFarmer(r, p(f, "FarmerRealName"), p(f, "FarmerMobile"), p(f, "FarmerVillage"), intOf(p(f, "FarmerMu")),
                p(f, "Remark"));
        return text("添加成功");
    }

    /** RetailerID, UserID, FarmerID, FarmerMobile, FarmerRealName, FarmerVillage, FarmerMu, Remark */
    private MessageResponse saveFarmer(Map<String, String> f) {
        T_FarmerRecords farmer = store.farmer(p(f, "FarmerID"));
        if (farmer == null) {
            return fail("农户不存在");
        }
        T_FarmerRecords other = farmerByMobile(String.valueOf(farmer.RetailerID), p(f, "FarmerMobile"));
        if (other != null && other != farmer) {
            return fail("该手机号已属于农户" + other.RealName);
        }
        farmer.Mobile = p(f, "FarmerMobile");
        farmer.RealName = p(f, "FarmerRealName");
        farmer.Village = p(f, "FarmerVillage");
        farmer.Mu = intOf(p(f, "FarmerMu"));
        farmer.Remark = p(f, "Remark");
        farmer.LastUpdateSource = 1;
        store.touch(farmer);
        return text("保存成功");
    }

    /** FarmerID, UserId: the farmer with its call log, purchases (newest first) and the last SMS sent to it. */
    private MessageResponse getFarmerInfo(Map<String, String> f) {
        T_FarmerRecords farmer = store.farmer(p(f, "FarmerID"));
        if (farmer == null) {
            return fail("农户不存在");
        }
        T_FarmerRecords info = GsonUtil.GsonToBean(GsonUtil.GsonString(farmer), T_FarmerRecords.class);
        for (T_FarmerCallLog c : store.callLogs) {
            if (String.valueOf(c.FarmerID).equals(farmer.FarmerID)) {
                info.lstCallLog.add(c);
            }
        }
        Collections.sort(info.lstCallLog, new Comparator<T_FarmerCallLog>() {
            @Override
            public int compare(T_FarmerCallLog a, T_FarmerCallLog b) {
                return b.CallTime.compareTo(a.CallTime);
            }
        });
        for (T_FarmerBuyRecords b : store.buyRecords) {
            if (farmer.FarmerID.equals(b.FarmerID)) {
                info.lstBuyLog.add(b);
            }
        }
        Collections.sort(info.lstBuyLog, new Comparator<T_FarmerBuyRecords>() {
            @Override
            public int compare(T_FarmerBuyRecords a, T_FarmerBuyRecords b) {
                return b.AddTime.compareTo(a.AddTime);
            }
        });
        info.TelCount = info.lstCallLog.size();
        String last = "";
        for (T_FarmerSmsMain m : store.smsBatches) {
            for (T_FarmerSmsSub s : m.lstMobile) {
                if (farmer.FarmerID.equals(s.FarmerID)) {
                    info.SendSmsCount++;
                    if (m.AddTime.compareTo(last) > 0) {
                        last = m.AddTime;
                        info.LastSmsInfo.SmsContent = m.MsgContent;
                        info.LastSmsInfo.SendTime = m.AddTime.substring(0, 10);
                    }
                }
            }
        }
        return json(info);
    }

    /** RetailerID: "&lt;0|1&gt;,&lt;minutes left this month&gt;" (1 = minutes left). */
    private MessageResponse getLeftoverCallTime(Map<String, String> f) {
        Store.Retailer r = store.retailer(p(f, "RetailerID"));
        if (r == null) {
            return fail("用户不存在");
        }
        int left = Math.max(0, r.CallMinutesMonth - calls(Integer.parseInt(r.ID), Store.day(0).substring(0, 7))[1]);
        return text((left > 0 ? "1," : "0,") + left);
    }

    private T_FarmerRecords farmerByMobile(String retailerId, String mobile) {
        for (T_FarmerRecords farmer : store.farmersOf(retailerId)) {
            if (farmer.Mobile.equals(mobile)) {
                return farmer;
            }
        }
        return null;
    }

    private static int intOf(String s) {
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /** limit, page, AccountID, UserID: the notices, newest first, one page of them. */
    private MessageResponse getMessageList(Map<String, String> f) {
        if (store.retailer(p(f, "UserID")) == null) {
            return fail("用户不存在");
        }
        int limit = Integer.parseInt(p(f, "limit"));
        int from = Math.min(store.notices.size(), (Integer.parseInt(p(f, "page")) - 1) * limit);
        InfoCenterList list = new InfoCenterList();
        list.totalCounts = store.notices.size();
        list.result.addAll(store.notices.subList(from, Math.min(store.notices.size(), from + limit)));
        return json(list);
    }

    /** WLM, UserId: a logistics code's product and trace. */
    private MessageResponse getLXInfo(Map<String, String> f) {
        Lxcx_wlm_info_bean code = store.codes.get(p(f, "WLM"));
        return code == null ? fail("未查询到该物流码的信息") : json(code);
    }

    /** AccountID, RetailerID, StartDate, EndDate (yyyy-MM-dd or y-M-d, both ends inclusive): shipments to the retailer. */
    private MessageResponse getLXToRetailer(Map<String, String> f) {
        List<YX_LXSearch_Info> list = new ArrayList<YX_LXSearch_Info>();
        for (YX_LXSearch_Info s : store.shipments) {
            if (s.LX_TargetID.equals(p(f, "RetailerID")) && inRange(s.LX_ScanTime, f)) {
                list.add(s);
            }
        }
        return json(list);
    }

    /** y-M-d as yyyy-MM-dd. */
    private static String lxDay(String date) {
        String[] ymd = date.split("-");
        return String.format("%04d-%02d-%02d", Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
    }

    // ---- purchases (日常登记) and the registration records ----

    /**
     * RetailerID, FarmerMobile, FarmerRealName, FarmerVillage, FarmerMu, ProductUnit, FarmerBuyCount, jsonInfo ("" or a
     * JSON array of logistics codes, whose count is then the BuyCount). An unknown mobile creates the farmer.
     */
    private MessageResponse addFarmerBuyRecords(Map<String, String> f) {
        Store.Retailer r = store.retailer(p(f, "RetailerID"));
        if (r == null) {
            return fail("用户不存在");
        }
        int count = p(f, "jsonInfo").isEmpty() ? intOf(p(f, "FarmerBuyCount"))
                : GsonUtil.GsonToList(p(f, "jsonInfo"), String.class).size();
        if (count <= 0) {
            return fail("购买量不能是0！");
        }
        T_FarmerRecords farmer = farmerByMobile(r.ID, p(f, "FarmerMobile"));
        if (farmer == null) {
            farmer = store.addFarmer(r, p(f, "FarmerRealName"), p(f, "FarmerMobile"), p(f, "FarmerVillage"),
                    intOf(p(f, "FarmerMu")), "");
        }
        store.buy(r, farmer, count, p(f, "ProductUnit"), Store.now());
        store.touch(farmer);
        return text("提交成功");
    }

    /** limit, page, StartDate, EndDate, RetailerID: the retailer's purchases in the range, newest first, paged. */
    private MessageResponse getFarmerBuyRecordsList(Map<String, String> f) {
        List<T_FarmerBuyRecords> list = new ArrayList<T_FarmerBuyRecords>();
        for (T_FarmerBuyRecords b : store.buyRecords) {
            if (String.valueOf(b.RetailerID).equals(p(f, "RetailerID")) && inRange(b.AddTime, f)) {
                list.add(b);
            }
        }
        Collections.sort(list, new Comparator<T_FarmerBuyRecords>() {
            @Override
            public int compare(T_FarmerBuyRecords a, T_FarmerBuyRecords b) {
                return b.AddTime.compareTo(a.AddTime);
            }
        });
        return recordsPage(list, f);
    }

    /** limit, page, StartDate, EndDate, RetailerID: the retailer's farmer meetings (农民会), newest first, paged. */
    private MessageResponse getMeetingList(Map<String, String> f) {
        List<T_FarmerMeeting> list = new ArrayList<T_FarmerMeeting>();
        for (T_FarmerMeeting m : store.farmerMeetings) {
            if (String.valueOf(m.RetailerID).equals(p(f, "RetailerID")) && inRange(m.AddTime, f)) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<T_FarmerMeeting>() {
            @Override
            public int compare(T_FarmerMeeting a, T_FarmerMeeting b) {
                return b.AddTime.compareTo(a.AddTime);
            }
        });
        return recordsPage(list, f);
    }

    /** StartDate, EndDate, RetailerID: the big meetings (势能大会) in the range that this retailer registered farmers at. */
    private MessageResponse getBigMeetingList(Map<String, String> f) {
        List<T_FarmerBigMeeting> list = new ArrayList<T_FarmerBigMeeting>();
        for (T_FarmerBigMeeting m : store.bigMeetings) {
            for (T_FarmerBigMeetingSub sub : m.lstRetailer) {
                if (String.valueOf(sub.RetailerID).equals(p(f, "RetailerID")) && !sub.lstFarmer.isEmpty()
                        && inRange(m.MeetingTime, f)) {
                    list.add(m);
                    break;
                }
            }
        }
        Collections.sort(list, new Comparator<T_FarmerBigMeeting>() {
            @Override
            public int compare(T_FarmerBigMeeting a, T_FarmerBigMeeting b) {
                return b.MeetingTime.compareTo(a.MeetingTime);
            }
        });
        return list.isEmpty() ? text("{totalCounts:0}") : json(list);
    }

    /** Is the time (yyyy-MM-dd ...) within StartDate..EndDate (yyyy-MM-dd or y-M-d, both ends inclusive)? */
    private static boolean inRange(String time, Map<String, String> f) {
        String day = time.substring(0, 10);
        return day.compareTo(lxDay(p(f, "StartDate"))) >= 0 && day.compareTo(lxDay(p(f, "EndDate"))) <= 0;
    }

    /** Page (1-based) of limit rows; "{totalCounts:0}" when the page has none. */
    private static MessageResponse recordsPage(List<?> list, Map<String, String> f) {
        int limit = Integer.parseInt(p(f, "limit"));
        int from = (Integer.parseInt(p(f, "page")) - 1) * limit;
        if (from >= list.size()) {
            return text("{totalCounts:0}");
        }
        return json(list.subList(from, Math.min(list.size(), from + limit)));
    }

    // ---- meetings: farmer meetings (MeetingType 2) and the retailer's list at a big meeting (MeetingType 1) ----

    /** MeetingID ("" = the retailer's open meeting), RetailerID, UserID: the meeting, or "" when there is none. */
    private MessageResponse getMeetingInfo(Map<String, String> f) {
        T_FarmerMeeting m = store.farmerMeeting(p(f, "RetailerID"), p(f, "MeetingID"));
        return m == null ? text("") : json(m);
    }

    /** MeetingID, RetailerID, UserID: the meeting ends (State "0"). */
    private MessageResponse endMeetingInfo(Map<String, String> f) {
        T_FarmerMeeting m = store.farmerMeeting(p(f, "RetailerID"), p(f, "MeetingID"));
        if (m == null) {
            return fail("会议不存在");
        }
        m.State = "0";
        return text("会议已结束");
    }

    /**
     * MeetingID, MeetingType, RetailerID, UserID, AccountID, FarmerMobile, FarmerRealName, FarmerVillage, FarmerMu,
     * FarmerBuyCount, ProductUnit: type 2 with MeetingID "" or "0" adds to the open meeting (opened when none); an
     * unknown mobile creates the farmer, a known one takes the name, village and mu sent.
     */
    private MessageResponse addFarmerBuyRecordsByMeeting(Map<String, String> f) {
        Store.Retailer r = store.retailer(p(f, "RetailerID"));
        String refused = meetingRefusal(r, f);
        if (refused != null) {
            return fail(refused);
        }
        List<T_FarmerBuyRecords_Meeting> records = meetingRecords(r, f);
        String mobile = p(f, "FarmerMobile");
        for (T_FarmerBuyRecords_Meeting b : records) {
            if (b.Mobile.equals(mobile)) {
                return fail("该农户已在列表中");
            }
        }
        T_FarmerRecords farmer = farmerByMobile(r.ID, mobile);
        if (farmer == null) {
            farmer = store.addFarmer(r, p(f, "FarmerRealName"), mobile, p(f, "FarmerVillage"), intOf(p(f, "FarmerMu")), "");
        }
        T_FarmerBuyRecords_Meeting b = store.newMeetingRecord(r, farmer, intOf(p(f, "FarmerBuyCount")), p(f, "ProductUnit"));
        records.add(b);
        updateAttendee(b, f);
        return text("新增成功");
    }

    /** RecordID, MeetingID, MeetingType, RetailerID, UserID, FarmerRealName, FarmerVillage, FarmerMu, FarmerBuyCount, ProductUnit */
    private MessageResponse updateFarmerBuyRecordsByMeeting(Map<String, String> f) {
        Store.Retailer r = store.retailer(p(f, "RetailerID"));
        String refused = meetingRefusal(r, f);
        T_FarmerBuyRecords_Meeting b = refused == null ? meetingRecord(meetingRecords(r, f), p(f, "RecordID")) : null;
        if (b == null) {
            return fail(refused == null ? "记录不存在" : refused);
        }
        b.BuyCount = intOf(p(f, "FarmerBuyCount"));
        b.ProductUnit = p(f, "ProductUnit");
        updateAttendee(b, f);
        return text("修改成功");
    }

    /** RecordID, MeetingID, MeetingType, RetailerID, UserID */
    private MessageResponse deleteFarmerBuyRecordsByMeeting(Map<String, String> f) {
        Store.Retailer r = store.retailer(p(f, "RetailerID"));
        String refused = meetingRefusal(r, f);
        List<T_FarmerBuyRecords_Meeting> records = refused == null ? meetingRecords(r, f) : null;
        T_FarmerBuyRecords_Meeting b = records == null ? null : meetingRecord(records, p(f, "RecordID"));
        if (b == null) {
            return fail(refused == null ? "记录不存在" : refused);
        }
        records.remove(b);
        store.recountMeetings();
        return text("删除成功");
    }

    /** Why the ByMeeting request's meeting takes no change, or null when it does. */
    private String meetingRefusal(Store.Retailer r, Map<String, String> f) {
        if (r == null) {
            return "用户不存在";
        }
        String id = p(f, "MeetingID");
        if ("1".equals(p(f, "MeetingType"))) {
            T_FarmerBigMeeting big = store.bigMeeting(id);
            if (big == null) {
                return "会议不存在";
            }
            T_FarmerBigMeetingSub sub = store.bigMeetingSub(big, r, false);
            if (sub != null && "1".equals(sub.IsConfirm)) {
                return "农户购买信息已确认无法修改!";
            }
            return "0".equals(big.State) ? "会议已结束，无法修改" : null;
        }
        T_FarmerMeeting m = store.farmerMeeting(r.ID, id);
        if (m == null) {
            return id.isEmpty() || "0".equals(id) ? null : "会议不存在";
        }
        return "0".equals(m.State) ? "会议已结束，无法修改" : null;
    }

    /** The records the ByMeeting request works on: the farmer meeting's (opened when none), or this retailer's at the big meeting. */
    private List<T_FarmerBuyRecords_Meeting> meetingRecords(Store.Retailer r, Map<String, String> f) {
        String id = p(f, "MeetingID");
        if ("1".equals(p(f, "MeetingType"))) {
            return store.bigMeetingSub(store.bigMeeting(id), r, true).lstFarmer;
        }
        T_FarmerMeeting m = store.farmerMeeting(r.ID, id);
        return (m == null ? store.openFarmerMeeting(r) : m).lstFarmer;
    }

    private static T_FarmerBuyRecords_Meeting meetingRecord(List<T_FarmerBuyRecords_Meeting> records, String recordId) {
        for (T_FarmerBuyRecords_Meeting b : records) {
            if (String.valueOf(b.ID).equals(recordId)) {
                return b;
            }
        }
        return null;
    }

    /** The record and its farmer take the name, village and mu sent; the record's bags follow its count and unit. */
    private void updateAttendee(T_FarmerBuyRecords_Meeting b, Map<String, String> f) {
        b.RealName = p(f, "FarmerRealName");
        b.Village = p(f, "FarmerVillage");
        b.Mu = intOf(p(f, "FarmerMu"));
        b.ConvertBagCount = Store.bags(b.BuyCount, b.ProductUnit);
        T_FarmerRecords farmer = store.farmer(b.FarmerID);
        if (!farmer.RealName.equals(b.RealName) || !farmer.Village.equals(b.Village) || farmer.Mu != b.Mu) {
            farmer.RealName = b.RealName;
            farmer.Village = b.Village;
            farmer.Mu = b.Mu;
            store.touch(farmer);
        }
        store.recountMeetings();
    }

    // ---- big meetings (势能大会) ----

    /** AccountID, StartDate, EndDate (yyyy-MM-dd or y-M-d, both ends inclusive): the company's big meetings held then, newest first. */
    private MessageResponse getBigMeetingListNew(Map<String, String> f) {
        List<T_FarmerBigMeeting> list = new ArrayList<T_FarmerBigMeeting>();
        for (T_FarmerBigMeeting m : store.bigMeetings) {
            if (String.valueOf(m.AccountID).equals(p(f, "AccountID")) && inRange(m.MeetingTime, f)) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<T_FarmerBigMeeting>() {
            @Override
            public int compare(T_FarmerBigMeeting a, T_FarmerBigMeeting b) {
                return b.MeetingTime.compareTo(a.MeetingTime);
            }
        });
        return json(list);
    }

    /** MeetingID, RetailerID: the meeting with this retailer's entry first (an empty one when it has registered none). */
    private MessageResponse getBigMeetingInfo(Map<String, String> f) {
        T_FarmerBigMeeting m = store.bigMeeting(p(f, "MeetingID"));
        Store.Retailer r = store.retailer(p(f, "RetailerID"));
        if (m == null || r == null) {
            return fail("会议不存在");
        }
        T_FarmerBigMeeting info = GsonUtil.GsonToBean(GsonUtil.GsonString(m), T_FarmerBigMeeting.class);
        T_FarmerBigMeetingSub mine = store.bigMeetingSub(info, r, true);
        info.lstRetailer.remove(mine);
        info.lstRetailer.add(0, mine);
        return json(info);
    }

    /** MeetingID, RetailerID, jsonInfo (this retailer's records with their counts and units): stored, then confirmed. */
    private MessageResponse confirmFarmerBigMeetingBuyCount(Map<String, String> f) {
        Store.Retailer r = store.retailer(p(f, "RetailerID"));
        Map<String, String> big = new HashMap<String, String>(f);
        big.put("MeetingType", "1");
        String refused = meetingRefusal(r, big);
        if (refused != null) {
            return fail(refused);
        }
        T_FarmerBigMeetingSub sub = store.bigMeetingSub(store.bigMeeting(p(f, "MeetingID")), r, true);
        for (T_FarmerBuyRecords_Meeting edited : GsonUtil.GsonToList(p(f, "jsonInfo"), T_FarmerBuyRecords_Meeting.class)) {
            T_FarmerBuyRecords_Meeting b = meetingRecord(sub.lstFarmer, String.valueOf(edited.ID));
            if (b != null) {
                b.BuyCount = edited.BuyCount;
                b.ProductUnit = edited.ProductUnit;
                b.ConvertBagCount = Store.bags(b.BuyCount, b.ProductUnit);
            }
        }
        sub.IsConfirm = "1";
        sub.SubmitTime = Store.now();
        store.recountMeetings();
        return text("确认成功");
    }

    // ---- referral cards (转介绍) ----

    /** RetailerID: the account's big meetings ("1"), this retailer's farmer meetings ("2") and daily entry ("3"). */
    private MessageResponse getIntroducMeetingList(Map<String, String> f) {
        Store.Retailer r = store.retailer(p(f, "RetailerID"));
        if (r == null) {
            return fail("用户不存在");
        }
        List<IntroducMeetingInfo> list = new ArrayList<IntroducMeetingInfo>();
        for (T_FarmerBigMeeting m : store.bigMeetings) {
            if (String.valueOf(m.AccountID).equals(r.AccountID)) {
                list.add(introducMeeting(m.ID, "1", m.MeetingName, m.MeetingAddr, m.MeetingTime));
            }
        }
        for (T_FarmerMeeting m : store.farmerMeetings) {
            if (String.valueOf(m.RetailerID).equals(r.ID)) {
                list.add(introducMeeting(m.ID, "2", m.MeetingName, "", m.AddTime));
            }
        }
        list.add(introducMeeting(0, "3", "日常录入", "", Store.day(0)));
        return json(list);
    }

    private static IntroducMeetingInfo introducMeeting(long id, String type, String name, String addr, String time) {
        IntroducMeetingInfo m = new IntroducMeetingInfo();
        m.ID = (int) id;
        m.MeetingType = type;
        m.MeetingName = name;
        m.MeetingAddr = addr;
        m.MeetingTime = time;
        return m;
    }

    /** RetailerID, jsonInfo = T_FarmerIntroducCard with lstFarmer: kept with ID, AddTime and the farmers' totals. */
    private MessageResponse addIntroduc(Map<String, String> f) {
        T_FarmerIntroducCard c = GsonUtil.GsonToBean(p(f, "jsonInfo"), T_FarmerIntroducCard.class);
        if (store.retailer(p(f, "RetailerID")) == null || c == null) {
            return fail("数据错误");
        }
        if (c.MeetingId.isEmpty() || c.Mobile.isEmpty()) {
            return fail("请选择会议并添加转介绍人");
        }
        c.ID = store.newId();
        c.RetailerID = p(f, "RetailerID");
        c.AddTime = Store.now();
        c.ConvertBagCount = Store.bags(c.BuyCount, c.ProductUnit);
        c.AllFarmerCount = c.lstFarmer.size();
        c.AllMu = 0;
        for (T_FarmerIntroducCardSub s : c.lstFarmer) {
            s.ID = store.newId();
            s.MainID = c.ID;
            c.AllMu += s.Mu;
        }
        store.introducCards.add(c);
        return text("");
    }

    /** RetailerID, StartDate, EndDate (yyyy-MM-dd or y-M-d, both inclusive): the retailer's cards, newest first. */
    private MessageResponse getIntroducList(Map<String, String> f) {
        List<T_FarmerIntroducCard> list = new ArrayList<T_FarmerIntroducCard>();
        for (T_FarmerIntroducCard c : store.introducCards) {
            if (c.RetailerID.equals(p(f, "RetailerID")) && inRange(c.AddTime, f)) {
                list.add(0, c);
            }
        }
        return json(list);
    }

    /** RetailerID, MainID: one card with its farmers. */
    private MessageResponse getIntroducInfo(Map<String, String> f) {
        for (T_FarmerIntroducCard c : store.introducCards) {
            if (String.valueOf(c.ID).equals(p(f, "MainID")) && c.RetailerID.equals(p(f, "RetailerID"))) {
                return json(c);
            }
        }
        return fail("转介绍表不存在");
    }

    // ---- group SMS (群发短信) ----

    /** RetailerID, SmsContent, jsonInfo = the chosen farmers: a batch waiting for audit, within this year's allowance. */
    private MessageResponse sendMessage(Map<String, String> f) {
        Store.Retailer r = store.retailer(p(f, "RetailerID"));
        if (r == null) {
            return fail("用户不存在");
        }
        List<FarmerSyncInfo> to = GsonUtil.GsonToList(p(f, "jsonInfo"), FarmerSyncInfo.class);
        if (to.isEmpty() || p(f, "SmsContent").isEmpty()) {
            return fail("请选择接收人并填写短信内容");
        }
        int left = r.SmsYearAllowance - smsSentThisYear(r);
        if (to.size() > left) {
            return fail("今年剩余短信" + Math.max(0, left) + "条，不够发送给" + to.size() + "人");
        }
        T_FarmerSmsMain m = new T_FarmerSmsMain();
        m.ID = store.newId();
        m.AccountID = Integer.parseInt(r.AccountID);
        m.RetailerID = Integer.parseInt(r.ID);
        m.WangDianID = Integer.parseInt(r.WangDianID);
        m.AddTime = Store.now();
        m.MsgContent = p(f, "SmsContent");
        List<String> names = new ArrayList<String>();
        for (FarmerSyncInfo farmer : to) {
            T_FarmerSmsSub sub = new T_FarmerSmsSub();
            sub.ID = store.newId();
            sub.BatchID = m.ID;
            sub.FarmerID = farmer.FarmerID;
            sub.RealName = farmer.RealName;
            sub.Mobile = farmer.Mobile;
            sub.Mu = farmer.Mu;
            sub.BuyCount = farmer.BuyCountAll;
            m.lstMobile.add(sub);
            if (names.size() < 5) {
                names.add(farmer.RealName);
            }
        }
        m.SendToUserCount = to.size();
        m.SendToTop5UserName = String.join(",", names);
        store.smsBatches.add(m);
        return text("");
    }

    /** RetailerID: the retailer's batches, newest first. */
    private MessageResponse getSmsList(Map<String, String> f) {
        List<T_FarmerSmsMain> list = new ArrayList<T_FarmerSmsMain>();
        for (T_FarmerSmsMain m : store.smsBatches) {
            if (String.valueOf(m.RetailerID).equals(p(f, "RetailerID"))) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<T_FarmerSmsMain>() {
            @Override
            public int compare(T_FarmerSmsMain a, T_FarmerSmsMain b) {
                return b.AddTime.compareTo(a.AddTime);
            }
        });
        return json(list);
    }

    /** The company's templates in use. */
    private MessageResponse getSmsSystemTplList(Map<String, String> f) {
        List<T_FarmerSmsTpl> list = new ArrayList<T_FarmerSmsTpl>();
        for (T_FarmerSmsTpl t : store.systemTpls) {
            if (t.IsUse) {
                list.add(t);
            }
        }
        return json(list);
    }

    /** UserID: the retailer's own templates. */
    private MessageResponse getSmsRetailerTplList(Map<String, String> f) {
        List<T_FarmerSmsTpl_Retailer> list = new ArrayList<T_FarmerSmsTpl_Retailer>();
        for (T_FarmerSmsTpl_Retailer t : store.retailerTpls) {
            if (String.valueOf(t.UserID).equals(p(f, "UserID"))) {
                list.add(t);
            }
        }
        return json(list);
    }

    /** UserID, TplContent */
    private MessageResponse addSmsRetailerTpl(Map<String, String> f) {
        Store.Retailer r = store.retailer(p(f, "UserID"));
        if (r == null || p(f, "TplContent").isEmpty()) {
            return fail("模板内容不能为空");
        }
        for (T_FarmerSmsTpl_Retailer t : store.retailerTpls) {
            if (t.UserID == Integer.parseInt(r.ID) && t.TplContent.equals(p(f, "TplContent"))) {
                return fail("该模板已经存在了！");
            }
        }
        T_FarmerSmsTpl_Retailer t = new T_FarmerSmsTpl_Retailer();
        t.ID = (int) store.newId();
        t.UserID = Integer.parseInt(r.ID);
        t.TplContent = p(f, "TplContent");
        t.AddTime = Store.now();
        store.retailerTpls.add(t);
        return text("");
    }

    /** UserID, TplID */
    private MessageResponse deleteSmsRetailerTpl(Map<String, String> f) {
        for (T_FarmerSmsTpl_Retailer t : store.retailerTpls) {
            if (String.valueOf(t.ID).equals(p(f, "TplID")) && String.valueOf(t.UserID).equals(p(f, "UserID"))) {
                store.retailerTpls.remove(t);
                return text("");
            }
        }
        return fail("模板不存在");
    }
}
