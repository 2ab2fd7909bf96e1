package com.obdero.mgg.base;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class BaseActivity extends Activity {

    /** Hands a JSON message to the game's SdkJava object. */
    public static void androidCallUnity(String msg) {
        // Unity finds the receiver by these names; both must match the game's object and method.
        UnityPlayer.UnitySendMessage("SdkJava", "androidCallUnity", msg);
    }
}
