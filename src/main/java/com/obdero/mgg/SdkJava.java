/*
 * Bridges game code and the platform layer. Game code calls these static methods, which turn JSON
 * or plain arguments into "|"-separated key=value strings for PlatformMgr.call, most of them
 * posted to the UI thread of the activity stored by init. The do* methods, gameCall, setSdkChannel
 * and shareComplete go the other way: each builds a JSON object whose "function" key names the
 * event and passes it to BaseActivity.androidCallUnity. init must run first, because every other
 * path reads mActivity. shareGame records the chosen platform in mLastShareType, and shareComplete
 * later reports it, so a share must start before its completion is reported.
 */
package com.obdero.mgg;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obdero.mgg.base.BaseActivity;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.platform.api.Request;
import com.obdero.util.schedulednotification.NotificationMgr;
import com.mngo.xiyoujue.enjoygame.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the activity and the last share platform are a single state shared by
 * all callers in the process.
 */
public class SdkJava {
    private static final String TAG = "SdkJava";

    /**
     * Null until init assigns it; every UI-thread post and package-manager lookup below
     * dereferences it.
     */
    public static Activity mActivity;
    /**
     * Compared with "1" in init; any other value, including this initial one, makes init send
     * channel info through setSdkChannel.
     */
    public static String isanysdk = "REP_IS_ANYSDK";
    public static String isany9s  = "REP_IS_9S";

    // 开发测试相关功能 (init runs these only in a debuggable build)
    public static void startTests() {
        // Exercises two paths the game uses: an event posted to the UI thread, and a synchronous
        // config lookup whose value is only logged.
        umengEvents("testeventid");
        getRemoteCfg("weixin_appid");
    }

    public static void init(Activity activity) {
        // Assigned before anything else, because setSdkChannel and NotificationMgr.init both go
        // through the activity.
        mActivity = activity;

        Log.d(TAG,"isanysdk="+isanysdk);
        if (!isanysdk.equals("1")) {
            setSdkChannel();
        }

        //初始化通知
        NotificationMgr.init(mActivity);

        // FLAG_DEBUGGABLE is a single bit of the application flags, so the masked result is
        // non-zero only for a build marked debuggable.
        if ((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            startTests();
        }
    }

    public static void login() {
        dbgShow("login");
        // Posting to the UI thread means login returns to its caller before the platform call
        // runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformMgr.getInstance();
                PlatformMgr.call("User", "Login", null);
            }
        });
    }

    public static void swtichAccount() {
        dbgShow("swtichAccount");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformMgr.getInstance();
                PlatformMgr.call("User", "SwitchAccount", null);
            }
        });
    }

    /**
     * Parsing happens later on the UI thread, so a malformed params string cannot fail this call;
     * any failure is only logged inside the runnable.
     */
    public static String pay(final String params) {
        dbgShow("pay:"+params);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each getter throws on a missing or mistyped key, so one absent field aborts the
                // whole payment before PlatformMgr.call runs and no partial request is sent.
                try {
                    JSONObject jsonObj = new JSONObject(params);
                    String GoodsName = jsonObj.getString("name");
                    int TotalMoney = jsonObj.getInt("money_value");
                    String PayDescription = jsonObj.getString("tou_chuan_msg");
                    int ServerId = jsonObj.getInt("serverid");
                    int RoleId = jsonObj.getInt("roleid");
                    int RoleLevel = jsonObj.getInt("rolelevel");
                    String ServerName = jsonObj.getString("servername");
                    String UserName = jsonObj.getString("rolename");
                    int Exp = jsonObj.getInt("roleexp");
                    // extend params
                    String ProductId = jsonObj.getString("product_id");
                    String GoodsId = jsonObj.getString("dbid");
                    // Read as a double and narrowed to float, so a JSON value of 6 appears as
                    // "FloatPrice=6.0" in the string below.
                    float FloatPrice = (float)jsonObj.getDouble("float_price");
                    int DiamondBalance = jsonObj.getInt("diamond_balance");
                    int VipLv = jsonObj.getInt("vip_level");
                    String GuildName = jsonObj.getString("guild_name");
                    String Currency = jsonObj.getString("currency");
                    // Every pair except the last ends in "|", giving for example
                    // "TotalMoney=6|PayDescription=abc|...|Currency=CNY|UserName=Bob".
                    String payParams = "";
                    payParams += "TotalMoney=" + TotalMoney + "|";
                    payParams += "PayDescription=" + PayDescription + "|";
                    payParams += "ServerId=" + ServerId + "|";
                    payParams += "RoleId=" + RoleId + "|";
                    payParams += "RoleLevel=" + RoleLevel + "|";
                    payParams += "Exp=" + Exp + "|";
                    payParams += "ProductId=" + ProductId + "|";
                    payParams += "GoodsId=" + GoodsId + "|";
                    payParams += "FloatPrice=" + FloatPrice + "|";
                    payParams += "DiamondBalance=" + DiamondBalance + "|";
                    payParams += "VipLv=" + VipLv + "|";
                    payParams += "GoodsName=" + GoodsName + "|";
                    payParams += "ServerName=" + ServerName + "|";
                    payParams += "GuidName=" + GuildName + "|";
                    payParams += "Currency=" + Currency + "|";
                    payParams += "UserName=" + UserName;

                    Log.d(TAG,"payParams:"+payParams);
                    PlatformMgr.getInstance();
                    PlatformMgr.call("Pay", "Pay", payParams);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG,"pay params exception");
                }
            }
        });
        // Always null: the payment runs later on the UI thread, so no outcome exists when this
        // returns.
        return null;
    }

    /**
     * Runs synchronously on the caller's thread, unlike the posted methods, and returns the
     * response's splash value, or "" when it is absent.
     */
    public static String platformCall(String module, String action, String params) {
        dbgShow("platformCall:"+module+"/"+action+"/"+params);
        String r = "";
        // A null module or action skips the platform call entirely and yields "".
        if (module != null && action != null){
            PlatformMgr.getInstance();
            String rstr = PlatformMgr.call(module, action, params);
            Request result = new Request(rstr);
            if (result.get("splash") != null){
                System.out.println("result="+result.get("splash"));
                r = result.get("splash");
            }
        }
        return r;
    }

    public static int callExit() {
        PlatformMgr.getInstance();
        String params = null;
        // Uses the two-argument call form with a null params string.
        String rstr = PlatformMgr.call("Exit", params);
        Request result = new Request(rstr);
        // A response without a Result value gives 0.
        int handled = result.getInt("Result", 0);
        Log.d(TAG,"callExit handled="+handled);
        return handled;
    }

    /**
     * Written by shareGame and read by shareComplete; it stays null until a share has been
     * started.
     */
    public static String mLastShareType;
    public static void shareGame(final String json) { // json string
        dbgShow("shareGame:"+json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Title, image and platform come from the JSON.
                    JSONObject jsonObj = new JSONObject(json);
                    String msg = jsonObj.getString("msg");
                    String share_url = jsonObj.getString("share_url");
                    mLastShareType = jsonObj.getString("platform");
                    // When the JSON has no title, the title falls back to msg.
                    String Title = msg;
                    try {
                        Title = jsonObj.getString("title");
                    } catch (Exception e) {
                    }
                    String Image = null;
                    try {
                        Image = jsonObj.getString("image");
                    } catch (Exception e) {
                    }
                    // A non-empty remote config value overrides the JSON image, so the JSON image
                    // is used only when the config is missing or empty.
                    String cfgImage = getRemoteCfg("share_image");
                    if (cfgImage!=null&&cfgImage.length()>0){
                        Log.d(TAG,"prefer remote image:"+cfgImage);
                        Image = cfgImage;
                    }

                    // With no image from either source, the parameter string carries the app
                    // icon's resource id instead of an image value.
                    int ImageRes = R.drawable.app_icon;
                    String os_string;
                    if (Image == null) {
                        os_string = "|ImageRes=" + ImageRes;
                    } else {
                        os_string = "|Image=" + Image;
                    }
                    // The platform string is parsed as an int: 0, 1 and 2 pick a method name for
                    // the same ShareDirect call, and 11 is routed through platformCall.
                    switch (Integer.parseInt(mLastShareType)) {
                        case 0:
                            Log.d(TAG,"mLastShareType="+mLastShareType);
                            String Method0 = "Sina";
                            // Builds, for example,
                            // "Method=...|Title=Hi|Link=u|Desc=Hi|ImageRes=<id>", with the image
                            // part appended last from os_string.
                            String params0 = "Method=" + Method0
                                    + "|Title=" + Title
                                    + "|Link=" + share_url
                                    + "|Desc=" + msg
                                    + os_string;
                            PlatformMgr.getInstance();
                            PlatformMgr.call("UmengSocial", "ShareDirect", params0);
                            break;
                        case 1:
                            Log.d(TAG,"mLastShareType="+mLastShareType);
                            String Method1 = "Weixin";
                            String params1 = "Method=" + Method1
                                    + "|Title=" + Title
                                    + "|Link=" + share_url
                                    + "|Desc=" + msg
                                    + os_string;
                            PlatformMgr.getInstance();
                            PlatformMgr.call("UmengSocial", "ShareDirect", params1);
                            break;
                        case 2:
                            Log.d(TAG,"mLastShareType="+mLastShareType);
                            String Method2 = "WeixinCircle";
                            String params2 = "Method=" + Method2
                                    + "|Title=" + Title
                                    + "|Link=" + share_url
                                    + "|Desc=" + msg
                                    + os_string;
                            PlatformMgr.getInstance();
                            PlatformMgr.call("UmengSocial", "ShareDirect", params2);
                            break;
                        case 11:
                            Log.d(TAG,"mLastShareType="+mLastShareType);
                            String Method11 = "FaceBook";
                            String params11 = "Method=" + Method11
                                    + "|Title=" + Title
                                    + "|Link=" + share_url
                                    + "|Desc=" + msg
                                    + os_string;
                            // Goes through platformCall with the "Default" module; its returned
                            // string is discarded.
                            platformCall("Default", "ShareDirect", params11);
                            Log.d(TAG, "FaceBook");
                            break;
                        // Any other platform number builds nothing and makes no call.
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void umengEvents(final String eventId) {
        dbgShow("umengEvents:" + eventId);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformMgr.getInstance();
                PlatformMgr.call("Umeng", "Event", "Id="+eventId);
            }
        });
    }

    public static void saveNote(final String msg) { //json string
        dbgShow("saveNote:"+msg);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject(msg);
                    String title = "";
                    try {
                        // A missing title leaves it as "", which still counts as empty in the skip
                        // check below.
                        title = jsonObj.getString("title");
                    } catch (Exception e) {
                    }
                    String content = jsonObj.getString("content");
                    int delay_second = jsonObj.getInt("delay_second");
                    int interval_second = jsonObj.getInt("interval_second");

                    // An item is dropped when its delay is not positive or when both title and
                    // content are empty; for example delay_second 0 is skipped, and so is
                    // delay_second 60 with "" for both texts.
                    if (delay_second <= 0 || (title.length()<=0&&content.length()<=0)){ //not save
                        Log.d(TAG, "!!notification: skip item delay_second="+delay_second+",title="+title+",content="+content);
                        return;
                    }

                    // id is read only after the skip check, so skipped items need no id.
                    String id = jsonObj.getString("id");
                    // Joins title and content with "|", so an empty title gives "|content".
                    String info = title+"|"+content;
                    NotificationMgr.addRecord(id, delay_second, interval_second, info);
                    Log.d(TAG, "NotificationMgr.addRecord:" + info);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void clearNotification(){
        dbgShow("clearNotification:");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes every record held by NotificationMgr, whatever its id.
                NotificationMgr.delAll();
            }
        });
    }

    public static String getRemoteCfg(String Key) {
        PlatformMgr.getInstance();
        // Synchronous lookup; shareGame calls it from inside its UI-thread runnable.
        String rstr = PlatformMgr.call("Umeng", "GetCfg", "Key=" + Key);
        Request result = new Request(rstr);
        String value = result.get("Value");
        Log.d(TAG, "getRemoteCfg value=" + value);
        return value;
    }

    public static void doLoginResult(String id) {
        Log.d(TAG, "doLoginResult:"+id);
        try {
            JSONObject jsonObj = new JSONObject();
            // Produces for example {"function":"login_succ","user_id":"123"}.
            jsonObj.put("function", "login_succ");
            jsonObj.put("user_id", id);
            BaseActivity.androidCallUnity(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void doLogout() {
        try {
            JSONObject jsonObj = new JSONObject();
            // Carries only the function name, with no user id.
            jsonObj.put("function", "logout_succ");
            BaseActivity.androidCallUnity(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void doExitGame() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("function", "exit_game");
            BaseActivity.androidCallUnity(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns ""; action and params are forwarded unchanged inside the JSON.
     */
    public static String gameCall(final String action, final String params) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("function", "common_sdk_call_unity");
            jsonObj.put("action", action);
            jsonObj.put("params", params);
            BaseActivity.androidCallUnity(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setSdkChannel() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("function", "sdk_sign");
            jsonObj.put("sdk_sign", getAccountChannel());
            // Traced as written: "5" has no "REP_" in it, so params becomes "5" and pay_sign is
            // the integer 5.
            String sCombineChannelConfig = "5";
            String params = "1";
            if (!sCombineChannelConfig.contains("REP_")) {
                params = sCombineChannelConfig;
            }
            Log.d(TAG,"set pay_sign:"+params);
            // Integer.valueOf throws NumberFormatException for a non-numeric string, which the
            // JSONException handler does not catch.
            jsonObj.put("pay_sign", Integer.valueOf(params));
            jsonObj.put("version", getAppVersionName());
            // This value contains "REP_", so sdk_sign_sub is not added as written.
            String subChannel = "REP_SUB_CHANNEL";
            if (!subChannel.contains("REP_")) {
                jsonObj.put("sdk_sign_sub", subChannel);
                Log.d(TAG,"set subChannel:"+subChannel);
            }
            // This value has no "REP_" in it, so i18n is "0_1_3_4_5" rather than the "1_1"
            // default.
            String language = "0_1_3_4_5";
            String languageConfig = "1_1";
            if (!language.contains("REP_")) {
                languageConfig = language;
            }
            Log.d(TAG,"set languageConfig:"+languageConfig);
            jsonObj.put("i18n", languageConfig);
            BaseActivity.androidCallUnity(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void shareComplete() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("function", "share_complete");
            jsonObj.put("platform", mLastShareType);
            // A fixed 200 with an empty message is reported.
            jsonObj.put("err_code", 200);
            jsonObj.put("err_msg", "");
            BaseActivity.androidCallUnity(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getAccountChannel() {
        int clientChannel = 0;
        try {
            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 when the key is absent, so a missing CLIENT_CHANNEL entry
            // and a NameNotFoundException both give 0.
            clientChannel = applicationInfo.metaData.getInt("CLIENT_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getAccountChannel="+clientChannel);
        return clientChannel;
    }

    public static String getAppVersionName() {
        String versionName = "";
        try {
            PackageManager pckMan = mActivity.getPackageManager();
            PackageInfo packageInfo = pckMan.getPackageInfo(mActivity.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // A null or empty version name is returned as "", the same value as when the package
            // lookup throws.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        }catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
    
    /**
     * Logs at debug level under this class's tag.
     */
    public static void dbgShow(String info) {
    	Log.d(TAG, info);
    }
}
