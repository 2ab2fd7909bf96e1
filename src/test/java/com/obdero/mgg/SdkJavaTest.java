/*
 * Checks SdkJava's static entry points under Robolectric by what they leave behind: messages to
 * the game, which UnityPlayer logs under "Unity", requests to the platform, which PlatformMgr logs
 * under "PlatformMgr", and the alarms and notifications held by Robolectric's shadow services.
 * Before each test a started BaseActivity is passed to SdkJava.init, so every test also sees what
 * init sent. The helpers parse those logs back into JSON messages or request strings. The
 * properties some tests set are cleared afterwards because PlatformMgr reads its remote settings
 * and default answers from them.
 */
package com.obdero.mgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.mngo.xiyoujue.enjoygame.R;
import com.obdero.mgg.base.BaseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkJavaTest {
    /**
     * Carries every order field the test expects pay to map; the second pay removes currency to
     * check that an incomplete order sends nothing.
     */
    private static final String FULL_ORDER = "{\"name\":\"Gems\",\"money_value\":6,\"tou_chuan_msg\":\"order-7\","
            + "\"serverid\":2,\"roleid\":33,\"rolelevel\":10,\"servername\":\"S2\",\"rolename\":\"Hero\","
            + "\"roleexp\":500,\"product_id\":\"gem6\",\"dbid\":\"g1\",\"float_price\":6.0,"
            + "\"diamond_balance\":40,\"vip_level\":1,\"guild_name\":\"Clan\",\"currency\":\"CNY\"}";

    private BaseActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        SdkJava.init(activity);
    }

    @After
    public void clearProperties() {
        System.clearProperty("share_image");
        System.clearProperty("weixin_appid");
        System.clearProperty("Ad.Splash");
    }

    /** What the game got: the JSON of each message, in order. */
    private static List<JSONObject> unity() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Each line reads "SdkJava.androidCallUnity {...}", so everything after the first
            // space is the JSON.
            messages.add(new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1)));
        }
        return messages;
    }

    private static JSONObject last(String function) throws Exception {
        JSONObject found = null;
        for (JSONObject message : unity()) {
            if (message.getString("function").equals(function)) {
                found = message;
            }
        }
        return found;
    }

    /** What the platform got for one module/action. */
    private static List<String> platform(String moduleAction) {
        List<String> params = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlatformMgr")) {
            // The space keeps "Pay/Pay" from matching a longer action; "Umeng/Event Id=level_up"
            // yields "Id=level_up".
            if (item.msg.startsWith(moduleAction + " ")) {
                params.add(item.msg.substring(moduleAction.length() + 1));
            }
        }
        return params;
    }

    private AlarmManager alarms() {
        return activity.getSystemService(AlarmManager.class);
    }

    @Test
    public void initSendsChannelFromManifest() throws Exception {
        JSONObject sign = last("sdk_sign");
        int channel = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getInt("CLIENT_CHANNEL");
        assertEquals(1001, channel);
        assertEquals(channel, sign.getInt("sdk_sign"));
        assertEquals(5, sign.getInt("pay_sign"));
        assertEquals("1.0.0", sign.getString("version"));
        assertEquals("0_1_3_4_5", sign.getString("i18n"));
        assertFalse(sign.has("sdk_sign_sub"));
    }

    @Test
    public void loginAndSwitchAccount() throws Exception {
        SdkJava.login();
        String first = last("login_succ").getString("user_id");
        SdkJava.swtichAccount();
        List<JSONObject> messages = unity();
        // PlatformMgr's switch logs out, bumps its account counter, then logs in again, so the
        // last two messages are logout_succ and login_succ with a new user id.
        assertEquals("logout_succ", messages.get(messages.size() - 2).getString("function"));
        JSONObject second = messages.get(messages.size() - 1);
        assertEquals("login_succ", second.getString("function"));
        assertNotEquals(first, second.getString("user_id"));
    }

    @Test
    public void payBuildsParamsAndDropsIncompleteOrder() throws Exception {
        SdkJava.pay(FULL_ORDER);
        // Fields are joined by bars in this exact sequence, with tou_chuan_msg sent as
        // PayDescription and rolename sent last as UserName.
        assertEquals(List.of("TotalMoney=6|PayDescription=order-7|ServerId=2|RoleId=33|RoleLevel=10|Exp=500"
                + "|ProductId=gem6|GoodsId=g1|FloatPrice=6.0|DiamondBalance=40|VipLv=1|GoodsName=Gems"
                + "|ServerName=S2|GuidName=Clan|Currency=CNY|UserName=Hero"), platform("Pay/Pay"));

        // Android's JSONObject drops a key put with null, so currency is absent and no second
        // Pay/Pay request may appear.
        SdkJava.pay(new JSONObject(FULL_ORDER).put("currency", null).toString());
        assertEquals(1, platform("Pay/Pay").size());
    }

    @Test
    public void platformCallReturnsSplash() {
        // PlatformMgr's default branch answers with this property, so platformCall must pull the
        // splash value out of "splash=start.png|other=1"; a null module and an unset property both
        // give "".
        System.setProperty("Ad.Splash", "splash=start.png|other=1");
        assertEquals("start.png", SdkJava.platformCall("Ad", "Splash", "x=1"));
        assertEquals("", SdkJava.platformCall(null, "Splash", "x=1"));
        System.clearProperty("Ad.Splash");
        assertEquals("", SdkJava.platformCall("Ad", "Splash", "x=1"));
    }

    @Test
    public void callExitIsHandled() throws Exception {
        // The two-argument PlatformMgr.call always sends exit_game and answers "Result=1", so
        // callExit should return 1.
        assertEquals(1, SdkJava.callExit());
        assertTrue(last("exit_game") != null);
    }

    @Test
    public void shareGoesToEachPlatform() throws Exception {
        // Platform "1" is expected to go through UmengSocial as Weixin with the bundled app icon,
        // and platform "11" through Default as FaceBook.
        String share = "{\"msg\":\"Come play\",\"share_url\":\"http://game.example/s\",\"title\":\"Join\",\"platform\":\"%s\"}";
        SdkJava.shareGame(String.format(share, "1"));
        assertEquals(List.of("Method=Weixin|Title=Join|Link=http://game.example/s|Desc=Come play|ImageRes="
                + R.drawable.app_icon), platform("UmengSocial/ShareDirect"));
        assertEquals("1", last("share_complete").getString("platform"));

        System.setProperty("share_image", "http://cdn.example/remote.png");
        // The expected Image is the share_image setting, not the message's own local.png.
        SdkJava.shareGame(new JSONObject(String.format(share, "11")).put("image", "local.png").toString());
        assertEquals(List.of("Method=FaceBook|Title=Join|Link=http://game.example/s|Desc=Come play"
                + "|Image=http://cdn.example/remote.png"), platform("Default/ShareDirect"));
        // PlatformMgr takes every direct share as made, and share_complete echoes the platform of
        // the latest share.
        assertEquals("11", last("share_complete").getString("platform"));
    }

    @Test
    public void umengEventSendsId() {
        SdkJava.umengEvents("level_up");
        assertTrue(platform("Umeng/Event").contains("Id=level_up"));
    }

    @Test
    public void remoteCfgReadsValueOrNull() {
        System.setProperty("weixin_appid", "wx123");
        assertEquals("wx123", SdkJava.getRemoteCfg("weixin_appid"));
        // PlatformMgr answers "" for an unset key, which getRemoteCfg must turn into null; a set
        // key comes back as "Value=wx123" and must be unwrapped.
        assertNull(SdkJava.getRemoteCfg("unset_key"));
    }

    @Test
    public void gameCallReachesGame() throws Exception {
        // gameCall returns an empty answer and forwards action and params to the game unchanged.
        assertEquals("", SdkJava.gameCall("open_shop", "tab=2"));
        JSONObject call = last("common_sdk_call_unity");
        assertEquals("open_shop", call.getString("action"));
        assertEquals("tab=2", call.getString("params"));
    }

    @Test
    public void saveNoteSchedulesAndShows() throws Exception {
        long before = System.currentTimeMillis();
        SdkJava.saveNote("{\"id\":\"daily\",\"title\":\"Energy\",\"content\":\"Full again\",\"delay_second\":60,\"interval_second\":3600}");
        ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A 60 s delay puts the trigger 60_000 ms after the call; the exact instant is unknown, so
        // it is bounded by the clock before and after.
        assertTrue(alarm.getTriggerAtMs() >= before + 60_000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60_000);
        assertEquals(3_600_000, alarm.getIntervalMs());

        // Firing the alarm's broadcast and idling the main looper runs NotificationReceiver, which
        // splits "Energy|Full again" into title and text.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Energy", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // getNextScheduledAlarm already took the daily alarm off the list, so an empty list means
        // that a zero delay and an empty title and content each scheduled nothing.
        SdkJava.saveNote("{\"id\":\"a\",\"title\":\"T\",\"content\":\"C\",\"delay_second\":0,\"interval_second\":0}");
        SdkJava.saveNote("{\"id\":\"b\",\"title\":\"\",\"content\":\"\",\"delay_second\":30,\"interval_second\":0}");
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void clearNotificationCancelsAll() {
        SdkJava.saveNote("{\"id\":\"a\",\"title\":\"T\",\"content\":\"C\",\"delay_second\":30,\"interval_second\":0}");
        SdkJava.saveNote("{\"id\":\"b\",\"title\":\"T2\",\"content\":\"C2\",\"delay_second\":90,\"interval_second\":60}");
        // Distinct ids give distinct intent data, so there are two separate alarms, and
        // clearNotification must cancel both.
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
        SdkJava.clearNotification();
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }
}
