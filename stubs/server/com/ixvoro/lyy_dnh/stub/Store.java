// Stand-in for the company's server (which can't be had here): the in-memory store behind StubServer,
// seeded at start with one company account, two retailers and their data.
package com.ixvoro.lyy_dnh.stub;

import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;
import com.ixvoro.lyy_dnh.message.InfoCenter;
import com.ixvoro.lyy_dnh.message.Lxcx_wlm_info_bean;
import com.ixvoro.lyy_dnh.message.T_FarmerBigMeeting;
import com.ixvoro.lyy_dnh.message.T_FarmerBigMeetingSub;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lyy_dnh.message.T_FarmerCallLog;
import com.ixvoro.lyy_dnh.message.T_FarmerIntroducCard;
import com.ixvoro.lyy_dnh.message.T_FarmerMeeting;
import com.ixvoro.lyy_dnh.message.T_FarmerRecords;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsMain;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsSub;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsTpl;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsTpl_Retailer;
import com.ixvoro.lyy_dnh.message.YX_LXSearch_Info;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.MD5Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The server's data: plain Java objects and the app's own message classes. Every method is synchronized on the store;
 * StubServer handles each request while holding the same lock, so tests may read and change it between requests.
 */
public class Store {

    /** The seeded logins (login name = the retailer's mobile). */
    public static final String RETAILER1_MOBILE = "13800000001";
    public static final String RETAILER1_PASSWORD = "123456";
    public static final String RETAILER2_MOBILE = "13800000002";
    public static final String RETAILER2_PASSWORD = "654321";

    /** The app's own versionCode (src/main/AndroidManifest.xml). */
    public static final int APP_VERSION = 1;

    /** A retailer (零售商) of the company account: its login, shop data and allowances. */
    public static class Retailer {
        public String ID;               // USER_ID at login (RetailerID / UserID / UserId in requests)
        public String AccountID;
        public String WangDianID;
        public String LoginName;        // a mobile
        public String Password;
        public String Tel;
        public String ShopName;
        public String Name;
        public String ShopPhoto;        // picture file name under the files folder
        public String Location;
        public String LocationInfo;
        public String TheMainProduct;
        public String CoverAreas;
        public String AnnualSales;
        public String TheMainCrop;
        public String LastLoginTime = "";
        public int Star;                // 0..5
        public int IsUseScanWLM;        // 0 registers purchases by count, 1 by scanned codes
        public int SmsYearAllowance;    // SMS a year
        public int CallMinutesMonth;    // call minutes a month
    }

    public String accountId = "1";
    public String companyName = "示例公司名称甲";
    /** The signature QfMsgActivity puts before every SMS (9 characters). */
    public String smsSignature = "【示例公司名称甲】";
    public String hotline = "400-000-0000";

    /** Latest app version offered at login; equal to the app's, so no update unless a test raises it. */
    public int latestVersion = APP_VERSION;
    public String newVersionInfo = "1.优化登录流程；2.修复已知问题。";
    /** 0 不强制更新, 1 强制升级, 2 提醒升级 */
    public String newVersionUpdateLeve = "0";
    /** Seconds between the home page's top pictures. */
    public String indexPageTopImgChangeTime = "5";
    /** Home page carousel pictures (file names under the files folder). */
    public final List<String> topImages = new ArrayList<String>();

    public final List<Retailer> retailers = new ArrayList<Retailer>();
    /** Last SMS check code made for a login mobile. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();

    public final List<T_FarmerRecords> farmers = new ArrayList<T_FarmerRecords>();
    public final List<T_FarmerBuyRecords> buyRecords = new ArrayList<T_FarmerBuyRecords>();
    public final List<T_FarmerCallLog> callLogs = new ArrayList<T_FarmerCallLog>();
    public final List<T_FarmerSmsTpl> systemTpls = new ArrayList<T_FarmerSmsTpl>();
    public final List<T_FarmerSmsTpl_Retailer> retailerTpls = new ArrayList<T_FarmerSmsTpl_Retailer>();
    public final List<T_FarmerSmsMain> smsBatches = new ArrayList<T_FarmerSmsMain>();
    public final List<InfoCenter> notices = new ArrayList<InfoCenter>();
    public final List<T_FarmerBigMeeting> bigMeetings = new ArrayList<T_FarmerBigMeeting>();
    public final List<T_FarmerMeeting> farmerMeetings = new ArrayList<T_FarmerMeeting>();
    public final List<T_FarmerIntroducCard> introducCards = new ArrayList<T_FarmerIntroducCard>();
    /** Logistics codes (one letter + 9 digits) with their product and trace. */
    public final Map<String, Lxcx_wlm_info_bean> codes = new LinkedHashMap<String, Lxcx_wlm_info_bean>();
    /** Shipments of codes to retailers; LX_TargetID holds the retailer's ID. */
    public final List<YX_LXSearch_Info> shipments = new ArrayList<YX_LXSearch_Info>();

    private long nextId = 1000;
    private long lastStamp = 0;

    public Store() {
        seed();
    }

    // ---- for tests ----

    /** The last SMS check code made for this mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Offers an update at the next login when code is above the app's version. */
    public synchronized void setLatestVersion(int code, String info, String updateLeve) {
        latestVersion = code;
        newVersionInfo = info;
        newVersionUpdateLeve = updateLeve;
    }

    public synchronized Retailer retailerByLogin(String loginName) {
        for (Retailer r : retailers) {
            if (r.LoginName.equals(loginName)) {
                return r;
            }
        }
        return null;
    }

    public synchronized Retailer retailer(String id) {
        for (Retailer r : retailers) {
            if (r.ID.equals(id)) {
                return r;
            }
        }
        return null;
    }

    public synchronized List<T_FarmerRecords> farmersOf(String retailerId) {
        List<T_FarmerRecords> list = new ArrayList<T_FarmerRecords>();
        for (T_FarmerRecords f : farmers) {
            if (String.valueOf(f.RetailerID).equals(retailerId)) {
                list.add(f);
            }
        }
        return list;
    }

    // ---- helpers for the operations ----

    public synchronized T_FarmerRecords farmer(String farmerId) {
        for (T_FarmerRecords f : farmers) {
            if (f.FarmerID.equals(farmerId)) {
                return f;
            }
        }
        return null;
    }

    /** A new farmer of the retailer (added by the retailer now), with the next numeric FarmerID. */
    public synchronized T_FarmerRecords addFarmer(Retailer r, String name, String mobile, String village, int mu,
                                                  String remark) {
        long id = 0;
        for (T_FarmerRecords f : farmers) {
            id = Math.max(id, Long.parseLong(f.FarmerID));
        }
        T_FarmerRecords f = farmer(r, String.valueOf(id + 1), name, mobile, village, mu, remark, now(), 0);
        touch(f);
        return f;
    }

    public synchronized long newId() {
        return nextId++;
    }

    /** The farmer as the app's sync entry (FarmerSyncInfo). */
    public static FarmerSyncInfo syncInfo(T_FarmerRecords f) {
        FarmerSyncInfo s = new FarmerSyncInfo();
        s.FarmerID = f.FarmerID;
        s.HashCode = f.HashCode;
        s.RealName = f.RealName;
        s.Mobile = f.Mobile;
        s.Village = f.Village;
        s.Mu = f.Mu;
        s.BuyCountAll = f.BuyCountAll;
        s.Remark = f.Remark;
        return s;
    }

    /** After a farmer changed: new HashCode (digest of its fields) and a new update stamp, newer than any before. */
    public synchronized void touch(T_FarmerRecords f) {
        FarmerSyncInfo s = syncInfo(f);
        s.HashCode = "";
        f.HashCode = MD5Util.MD5(GsonUtil.GsonString(s));
        long now = Math.max(System.currentTimeMillis(), lastStamp + 1);
        lastStamp = now;
        f.LastUpdateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(now));
    }

    /** Bags of a purchase: 件 holds 200, any other unit counts one each. */
    public static int bags(int buyCount, String unit) {
        return "件".equals(unit) ? buyCount * 200 : buyCount;
    }

    /** yyyy-MM-dd of today plus days. */
    public static String day(int days) {
        return date(Calendar.DAY_OF_MONTH, days);
    }

    /** yyyy-MM-dd HH:mm:ss of today plus days, at the given time of day; a time today still to come is midnight. */
    public static String time(int days, String hhmmss) {
        String time = day(days) + " " + hhmmss;
        return days == 0 && time.compareTo(now()) > 0 ? day(0) + " 00:00:00" : time;
    }

    /** yyyy-MM-dd HH:mm:ss of today plus months (same day of month, or the month's last), at the given time of day. */
    public static String monthTime(int months, String hhmmss) {
        return date(Calendar.MONTH, months) + " " + hhmmss;
    }

    /** yyyy-MM-dd of today moved by amount in the Calendar field. */
    private static String date(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** yyyy-MM-dd HH:mm:ss plus minutes. */
    public static String plusMinutes(String dateTime, int minutes) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return fmt.format(new Date(fmt.parse(dateTime).getTime() + minutes * 60000L));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(dateTime, e);
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- seed ----

    private void seed() {
        topImages.add("top1.png");
        topImages.add("top2.png");
        topImages.add("top3.png");

        Retailer r1 = retailer("101", "201", RETAILER1_MOBILE, RETAILER1_PASSWORD, "丰收农资店", "张丰收", "shop1.png",
                "河南省周口市西华县红花集镇红花街12号", "除草剂,杀虫剂,叶面肥", "红花集镇", "120", "小麦,玉米", 3, 0, 500, 100);
        Retailer r2 = retailer("102", "202", RETAILER2_MOBILE, RETAILER2_PASSWORD, "绿野农资经营部", "李绿野", "shop2.png",
                "河南省周口市西华县东夏亭镇建设路8号", "杀菌剂,除草剂", "东夏亭镇", "80", "小麦,大豆", 1, 1, 300, 60);

        // 第一个零售商的农户：两个本月新增，其余两个月前
        T_FarmerRecords f1 = farmer(r1, "1001", "王建国", "13900000001", "红花村", 30, "老客户", monthTime(-2, "09:00:00"), 60);
        T_FarmerRecords f2 = farmer(r1, "1002", "刘秀英", "13900000002", "红花村", 12, "", monthTime(-2, "09:10:00"), 20);
        T_FarmerRecords f3 = farmer(r1, "1003", "陈志强", "13900000003", "李庄村", 50, "种粮大户", monthTime(-2, "10:00:00"), 40);
        T_FarmerRecords f4 = farmer(r1, "1004", "赵桂兰", "13900000004", "李庄村", 8, "", monthTime(-2, "10:30:00"), 0);
        T_FarmerRecords f5 = farmer(r1, "1005", "孙满仓", "13900000005", "王营村", 20, "", time(0, "08:00:00"), 10);
        T_FarmerRecords f6 = farmer(r1, "1006", "周小麦", "13900000006", "王营村", 15, "", time(0, "08:20:00"), 0);
        // 第二个零售商的农户（收过它的短信）
        T_FarmerRecords f7 = farmer(r2, "2001", "吴大豆", "13900000007", "东夏村", 18, "", monthTime(-2, "09:00:00"), 0);
        T_FarmerRecords f8 = farmer(r2, "2002", "郑春生", "13900000008", "东夏村", 25, "", monthTime(-2, "09:30:00"), 0);

        // 购买记录（近30天内）
        buy(r1, f1, 10, "盒", time(0, "09:30:00"));
        buy(r1, f1, 1, "件", time(-2, "15:00:00"));
        buy(r1, f2, 5, "瓶", time(-5, "10:00:00"));
        buy(r1, f3, 20, "包", time(-10, "11:00:00"));
        buy(r1, f5, 3, "盒", time(-20, "16:00:00"));
        for (T_FarmerRecords f : farmers) {
            touch(f);
        }

        // 通话记录：本月和上个月
        call(r1, f1, time(0, "10:00:00"), 3);
        call(r1, f3, time(0, "10:20:00"), 5);
        call(r1, f1, time(0, "11:00:00"), 2);
        call(r1, f2, monthTime(-1, "14:00:00"), 4);
        call(r1, f4, monthTime(-1, "15:00:00"), 6);

        // 公司系统短信模板（最后一个停用）
        systemTpl("尊敬的客户，本店新到一批优质除草剂，欢迎选购！", true);
        systemTpl("小麦病虫害高发期到了，请及时防治，本店可提供用药指导。", true);
        systemTpl("本周六上午在村委会举办农民会，到场有礼，欢迎参加！", true);
        systemTpl("本模板已停用。", false);

        // 消息中心：12条，最新的在前面
        for (int i = 1; i <= 12; i++) {
            InfoCenter n = new InfoCenter();
            n.ID = String.valueOf(newId());
            n.Title = "通知" + i;
            n.Content = "这是第" + i + "条通知的内容。";
            n.AddTime = time(-(12 - i), "09:00:00");
            n.IsRead = i <= 6 ? 1 : 0;
            notices.add(0, n);
        }

        // 势能大会：一个进行中（今天），一个已结束（10天前，第一个零售商已确认）
        T_FarmerBigMeeting open = bigMeeting("春季小麦势能大会", "西华县红花集镇文化广场", time(0, "09:00:00"), "1");
        T_FarmerBigMeeting ended = bigMeeting("冬季植保势能大会", "西华县东夏亭镇大礼堂", time(-10, "09:00:00"), "0");
        T_FarmerBigMeetingSub sub = new T_FarmerBigMeetingSub();
        sub.ID = newId();
        sub.MeetingId = ended.ID;
        sub.RetailerID = Integer.parseInt(r1.ID);
        sub.RetailerName = r1.Name;
        sub.RetailerTel = r1.Tel;
        sub.IsConfirm = "1";
        sub.ReadTime = time(-10, "12:00:00");
        sub.SubmitTime = time(-10, "12:10:00");
        sub.lstFarmer.add(meetingRecord(r1, f1, ended.ID, 1, 2, "件", time(-10, "10:00:00")));
        sub.lstFarmer.add(meetingRecord(r1, f3, ended.ID, 1, 30, "包", time(-10, "10:05:00")));
        ended.lstRetailer.add(sub);
        bigMeetings.add(open);
        bigMeetings.add(ended);

        // 第二个零售商三天前发的一批短信（已审核通过）
        T_FarmerSmsMain sms = new T_FarmerSmsMain();
        sms.ID = newId();
        sms.AccountID = Integer.parseInt(accountId);
        sms.RetailerID = Integer.parseInt(r2.ID);
        sms.WangDianID = Integer.parseInt(r2.WangDianID);
        sms.AddTime = time(-3, "10:00:00");
        sms.SendTime = time(-3, "10:05:00");
        sms.MsgContent = smsSignature + "本店新到一批优质杀菌剂，欢迎选购！ " + r2.Name + r2.Tel;
        sms.AuditState = 1;
        sms.IsAudit = true;
        sms.IsSend = true;
        for (T_FarmerRecords f : new T_FarmerRecords[]{f7, f8}) {
            T_FarmerSmsSub s = new T_FarmerSmsSub();
            s.ID = newId();
            s.BatchID = sms.ID;
            s.FarmerID = f.FarmerID;
            s.RealName = f.RealName;
            s.Mobile = f.Mobile;
            s.Mu = f.Mu;
            s.BuyCount = f.BuyCountAll;
            sms.lstMobile.add(s);
        }
        sms.SendToUserCount = sms.lstMobile.size();
        sms.SendToTop5UserName = f7.RealName + "," + f8.RealName;
        smsBatches.add(sms);

        // 物流码及其追溯，和发给第一个零售商的两批货
        code("A100000001", "金苗除草剂 100ml", time(-30, "08:00:00"));
        code("A100000002", "金苗除草剂 100ml", time(-30, "08:00:00"));
        code("A100000003", "金苗除草剂 100ml", time(-30, "08:00:00"));
        code("B200000001", "示例杀虫剂 50g", time(-25, "08:00:00"));
        code("B200000002", "示例杀虫剂 50g", time(-25, "08:00:00"));
        code("C300000001", "丰叶叶面肥 500ml", time(-25, "08:00:00"));
        // 两批货都在今年内（年初不足5天时放在今天）
        int daysIntoYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1;
        shipment(r1, "LX" + day(0).replace("-", "") + "01", time(0, "08:30:00"), "春季备货",
                "A100000001", "A100000002", "A100000003");
        shipment(r1, "LX" + day(-Math.min(5, daysIntoYear)).replace("-", "") + "02", time(-Math.min(5, daysIntoYear), "14:00:00"), "",
                "B200000001", "B200000002");
        // 第二批的一个码已调出
        shipments.get(1).lstSubInfo.get(1).IsDelete = "1";
        recountMeetings();
    }

    private Retailer retailer(String id, String wangDianId, String mobile, String password, String shopName, String name,
                              String shopPhoto, String locationInfo, String mainProduct, String coverAreas,
                              String annualSales, String mainCrop, int star, int isUseScanWlm, int smsYear, int callMinutes) {
        Retailer r = new Retailer();
        r.ID = id;
        r.AccountID = accountId;
        r.WangDianID = wangDianId;
        r.LoginName = mobile;
        r.Password = password;
        r.Tel = mobile;
        r.ShopName = shopName;
        r.Name = name;
        r.ShopPhoto = shopPhoto;
        r.Location = "河南省周口市西华县";
        r.LocationInfo = locationInfo;
        r.TheMainProduct = mainProduct;
        r.CoverAreas = coverAreas;
        r.AnnualSales = annualSales;
        r.TheMainCrop = mainCrop;
        r.Star = star;
        r.IsUseScanWLM = isUseScanWlm;
        r.SmsYearAllowance = smsYear;
        r.CallMinutesMonth = callMinutes;
        retailers.add(r);
        return r;
    }

    private T_FarmerRecords farmer(Retailer r, String id, String name, String mobile, String village, int mu,
                                   String remark, String addTime, int score) {
        T_FarmerRecords f = new T_FarmerRecords();
        f.FarmerID = id;
        f.AccountID = Integer.parseInt(r.AccountID);
        f.WangDianID = Integer.parseInt(r.WangDianID);
        f.RetailerID = Integer.parseInt(r.ID);
        f.RealName = name;
        f.Mobile = mobile;
        f.Village = village;
        f.Mu = mu;
        f.Remark = remark;
        f.AddSource = 1;
        f.AddUserType = "1";
        f.AddUserID = f.RetailerID;
        f.AddTime = addTime;
        f.LastUpdateSource = 1;
        f.LastUpdateUserType = "1";
        f.LastUpdateUserID = f.RetailerID;
        f.Score = score;
        farmers.add(f);
        return f;
    }

    /** A purchase of the farmer from the retailer; the farmer's bags grow by it. */
    public synchronized void buy(Retailer r, T_FarmerRecords f, int count, String unit, String addTime) {
        T_FarmerBuyRecords b = new T_FarmerBuyRecords();
        b.ID = newId();
        b.AccountID = f.AccountID;
        b.WangDianID = f.WangDianID;
        b.RetailerID = Integer.parseInt(r.ID);
        b.AddTime = addTime;
        b.FarmerID = f.FarmerID;
        b.RealName = f.RealName;
        b.Mobile = f.Mobile;
        b.Village = f.Village;
        b.Mu = f.Mu;
        b.BuyCount = count;
        b.ProductUnit = unit;
        b.ConvertBagCount = bags(count, unit);
        buyRecords.add(b);
        f.BuyCountAll += b.ConvertBagCount;
    }

    private void call(Retailer r, T_FarmerRecords f, String callTime, int minutes) {
        T_FarmerCallLog c = new T_FarmerCallLog();
        c.ID = newId();
        c.AccountID = f.AccountID;
        c.WangDianID = f.WangDianID;
        c.RetailerID = Integer.parseInt(r.ID);
        c.FarmerID = Integer.parseInt(f.FarmerID);
        c.CallTime = callTime;
        c.StartTime = callTime;
        c.EndTime = plusMinutes(callTime, minutes);
        c.State = "呼出-完成";
        c.HoldTime = minutes * 60;
        c.FeeTime = minutes;
        c.CallMobile = f.Mobile;
        c.MyMobile = r.Tel;
        c.OrderId = "CALL" + c.ID;
        c.ErrMsg = "";
        callLogs.add(c);
    }

    private void systemTpl(String content, boolean inUse) {
        T_FarmerSmsTpl t = new T_FarmerSmsTpl();
        t.ID = (int) newId();
        t.AddTime = time(-60, "09:00:00");
        t.AddUser = 1;
        t.TplTypeID = 1;
        t.IsUse = inUse;
        t.TplContent = content;
        systemTpls.add(t);
    }

    private T_FarmerBigMeeting bigMeeting(String name, String addr, String meetingTime, String state) {
        T_FarmerBigMeeting m = new T_FarmerBigMeeting();
        m.ID = newId();
        m.AccountID = Integer.parseInt(accountId);
        m.AddUserId = 1;
        m.AddTime = meetingTime.substring(0, 10) + " 08:00:00";
        m.MeetingName = name;
        m.MeetingAddr = addr;
        m.MeetingTime = meetingTime;
        m.State = state;
        return m;
    }

    private T_FarmerBuyRecords_Meeting meetingRecord(Retailer r, T_FarmerRecords f, long meetingId, int meetingType,
                                                     int count, String unit, String addTime) {
        T_FarmerBuyRecords_Meeting b = new T_FarmerBuyRecords_Meeting();
        b.ID = newId();
        b.MeetingMainID = meetingId;
        b.MeetingType = meetingType;
        b.AccountID = f.AccountID;
        b.WangDianID = f.WangDianID;
        b.RetailerID = Integer.parseInt(r.ID);
        b.AddTime = addTime;
        b.FarmerID = f.FarmerID;
        b.RealName = f.RealName;
        b.Mobile = f.Mobile;
        b.Village = f.Village;
        b.Mu = f.Mu;
        b.BuyCount = count;
        b.ProductUnit = unit;
        b.ConvertBagCount = bags(count, unit);
        return b;
    }

    private void code(String wlm, String product, String madeTime) {
        Lxcx_wlm_info_bean c = new Lxcx_wlm_info_bean();
        c.WLM = wlm;
        c.ProductName = product;
        c.lstSub = new ArrayList<Lxcx_wlm_info_bean.wlmInfo>();
        Lxcx_wlm_info_bean.wlmInfo made = c.new wlmInfo();
        made.Time = madeTime;
        made.Info = "生产入库：" + companyName + "生产基地";
        c.lstSub.add(made);
        Lxcx_wlm_info_bean.wlmInfo out = c.new wlmInfo();
        out.Time = madeTime.substring(0, 11) + "15:00:00";
        out.Info = "出库发往：西华县经销商";
        c.lstSub.add(out);
        codes.put(wlm, c);
    }

    private void shipment(Retailer r, String no, String scanTime, String remark, String... wlms) {
        YX_LXSearch_Info s = new YX_LXSearch_Info();
        s.LX_No = no;
        s.LX_ScanTime = scanTime;
        s.LX_ScanUser = "西华县经销商仓库";
        s.LX_TargetID = r.ID;
        s.LX_Target = r.ShopName;
        s.LX_Number = String.valueOf(wlms.length);
        s.Remark = remark;
        for (String wlm : wlms) {
            Lxcx_wlm_info_bean c = codes.get(wlm);
            YX_LXSearch_Info.YX_LXSearch_Sub sub = s.new YX_LXSearch_Sub();
            sub.WLM = wlm;
            sub.ProductName = c.ProductName;
            s.lstSubInfo.add(sub);
            Lxcx_wlm_info_bean.wlmInfo step = c.new wlmInfo();
            step.Time = scanTime;
            step.Info = "发往零售商：" + r.ShopName;
            c.lstSub.add(step);
        }
        shipments.add(s);
    }

    // ---- meetings: farmer meetings (MeetingType 2) and the retailers' lists at big meetings (MeetingType 1) ----

    /** A farmer meeting by ID, or the retailer's open one when meetingId is "" or "0"; null when there is none. */
    public synchronized T_FarmerMeeting farmerMeeting(String retailerId, String meetingId) {
        boolean open = meetingId.isEmpty() || "0".equals(meetingId);
        for (T_FarmerMeeting m : farmerMeetings) {
            if (String.valueOf(m.RetailerID).equals(retailerId)
                    && (open ? "1".equals(m.State) : String.valueOf(m.ID).equals(meetingId))) {
                return m;
            }
        }
        return null;
    }

    /** Opens a new farmer meeting for the retailer (State "1"), held today. */
    public synchronized T_FarmerMeeting openFarmerMeeting(Retailer r) {
        T_FarmerMeeting m = new T_FarmerMeeting();
        m.ID = newId();
        m.AccountID = Integer.parseInt(r.AccountID);
        m.WangDianID = Integer.parseInt(r.WangDianID);
        m.RetailerID = Integer.parseInt(r.ID);
        m.AddUserId = m.RetailerID;
        m.AddUserType = "1";
        m.AddTime = now();
        m.MeetingName = day(0) + "农民会";
        m.WangDianName = r.ShopName;
        m.State = "1";
        farmerMeetings.add(m);
        return m;
    }

    public synchronized T_FarmerBigMeeting bigMeeting(String meetingId) {
        for (T_FarmerBigMeeting m : bigMeetings) {
            if (String.valueOf(m.ID).equals(meetingId)) {
                return m;
            }
        }
        return null;
    }

    /** The retailer's entry at a big meeting, or null; create adds an empty unconfirmed one when there is none. */
    public synchronized T_FarmerBigMeetingSub bigMeetingSub(T_FarmerBigMeeting m, Retailer r, boolean create) {
        for (T_FarmerBigMeetingSub sub : m.lstRetailer) {
            if (String.valueOf(sub.RetailerID).equals(r.ID)) {
                return sub;
            }
        }
        if (!create) {
            return null;
        }
        T_FarmerBigMeetingSub sub = new T_FarmerBigMeetingSub();
        sub.ID = newId();
        sub.MeetingId = m.ID;
        sub.RetailerID = Integer.parseInt(r.ID);
        sub.RetailerName = r.Name;
        sub.RetailerTel = r.Tel;
        sub.ReadTime = now();
        m.lstRetailer.add(sub);
        return sub;
    }

    /** A meeting purchase record of the farmer, made now (recountMeetings sets its meeting fields). */
    public synchronized T_FarmerBuyRecords_Meeting newMeetingRecord(Retailer r, T_FarmerRecords f, int count, String unit) {
        return meetingRecord(r, f, 0, 0, count, unit, now());
    }

    /** Keeps every meeting's totals, and its records' MeetingMainID and MeetingType, in step with its records. */
    public synchronized void recountMeetings() {
        for (T_FarmerMeeting m : farmerMeetings) {
            m.FarmerCount = m.lstFarmer.size();
            m.AllBuyCount = m.lstFarmer.size();
            m.AllMu = 0;
            m.AllConvertBagCount = 0;
            for (T_FarmerBuyRecords_Meeting b : m.lstFarmer) {
                b.MeetingMainID = m.ID;
                b.MeetingType = 2;
                m.AllMu += b.Mu;
                m.AllConvertBagCount += b.ConvertBagCount;
            }
        }
        for (T_FarmerBigMeeting m : bigMeetings) {
            m.RetailerCount = m.lstRetailer.size();
            m.AllFarmerCount = 0;
            m.AllBuyCount = 0;
            m.AllMu = 0;
            m.AllConvertBagCount = 0;
            for (T_FarmerBigMeetingSub sub : m.lstRetailer) {
                sub.AllBuyCount = sub.lstFarmer.size();
                sub.AllMu = 0;
                sub.AllConvertBagCount = 0;
                for (T_FarmerBuyRecords_Meeting b : sub.lstFarmer) {
                    b.MeetingMainID = m.ID;
                    b.MeetingType = 1;
                    sub.AllMu += b.Mu;
                    sub.AllConvertBagCount += b.ConvertBagCount;
                }
                m.AllFarmerCount += sub.lstFarmer.size();
                m.AllBuyCount += sub.AllBuyCount;
                m.AllMu += sub.AllMu;
                m.AllConvertBagCount += sub.AllConvertBagCount;
            }
        }
    }
}
