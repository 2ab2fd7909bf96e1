// Stand-in for Unity's player: the engine is not rebuilt. A message sent to the game is logged
// under the tag "Unity" instead.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logged here; Unity calls the method on the named object.
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
