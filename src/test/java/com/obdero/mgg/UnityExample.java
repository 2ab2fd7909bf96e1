/*
 * Runs the bridge once from start to finish: builds a started BaseActivity, initialises SdkJava
 * with it, then calls each entry point in the order a game session might, printing each return
 * value.
 */
package com.obdero.mgg;

import com.obdero.mgg.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the game's activity as Android does, then calls SdkJava as the game's
 * scripts do. What the game receives is logged under the tag "Unity".
 * Run with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        // Echoes every log line to standard output, so the "Unity" messages and the "PlatformMgr"
        // requests appear interleaved with the printed returns.
        ShadowLog.stream = System.out;
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        SdkJava.init(activity);
        SdkJava.login();
        System.out.println("pay -> " + SdkJava.pay("{\"name\":\"60 Gems\",\"money_value\":6,\"tou_chuan_msg\":\"order-1001\","
                + "\"serverid\":1,\"roleid\":42,\"rolelevel\":12,\"servername\":\"S1\",\"rolename\":\"Monk\","
                + "\"roleexp\":800,\"product_id\":\"gem60\",\"dbid\":\"g60\",\"float_price\":6.0,"
                + "\"diamond_balance\":120,\"vip_level\":2,\"guild_name\":\"Cloud\",\"currency\":\"CNY\"}"));
        SdkJava.shareGame("{\"msg\":\"Come play\",\"share_url\":\"http://game.example/share\",\"platform\":\"1\"}");
        SdkJava.saveNote("{\"id\":\"energy\",\"title\":\"Energy\",\"content\":\"Your energy is full\","
                + "\"delay_second\":3600,\"interval_second\":86400}");
        SdkJava.umengEvents("tutorial_done");
        System.out.println("getRemoteCfg(share_image) -> " + SdkJava.getRemoteCfg("share_image"));
        // Params are null here; "Ad.Splash" is unset unless it is given as a system property, so
        // PlatformMgr normally answers "".
        System.out.println("platformCall(Ad, Splash) -> \"" + SdkJava.platformCall("Ad", "Splash", null) + "\"");
        System.out.println("callExit -> " + SdkJava.callExit());
        SdkJava.swtichAccount();
        // Expected to cancel the energy alarm saved above.
        SdkJava.clearNotification();
        System.out.println("gameCall -> \"" + SdkJava.gameCall("open_shop", "tab=2") + "\"");
    }
}
