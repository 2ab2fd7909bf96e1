// Stand-in for the platform SDK (channel sign-in and pay, Umeng analytics and remote settings,
// social share): none of those services is rebuilt. Every call is logged under the tag
// "PlatformMgr"; sign-in takes a guest account at once, pay charges nothing, a share is taken as
// made, and the remote settings are the JVM's system properties.
package com.obdero.platform.api;

import android.util.Log;

import com.obdero.mgg.SdkJava;

public class PlatformMgr {
    private static PlatformMgr instance;
    private static int account = 1;

    public static PlatformMgr getInstance() {
        if (instance == null) {
            instance = new PlatformMgr();
        }
        return instance;
    }

    public static String call(String module, String action, String params) {
        Log.i("PlatformMgr", module + "/" + action + " " + params);
        switch (module + "/" + action) {
            case "User/Login":
                SdkJava.doLoginResult(String.valueOf(account));
                return "";
            case "User/SwitchAccount":
                SdkJava.doLogout();
                account++;
                SdkJava.doLoginResult(String.valueOf(account));
                return "";
            case "Pay/Pay":
                return "";
            case "UmengSocial/ShareDirect":
            case "Default/ShareDirect":
                SdkJava.shareComplete();
                return "";
            case "Umeng/GetCfg":
                String value = System.getProperty(new Request(params).get("Key"));
                return value == null ? "" : "Value=" + value;
            default:
                return System.getProperty(module + "." + action, "");
        }
    }

    /** Only "Exit": the channel's exit dialog, confirmed at once. */
    public static String call(String module, String params) {
        Log.i("PlatformMgr", module + " " + params);
        SdkJava.doExitGame();
        return "Result=1";
    }
}
