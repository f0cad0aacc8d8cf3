// Stand-in for the Unity engine's player, which hosts the game and is not rebuilt here:
// it only logs the message that the game would get.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + ": " + message);
    }
}
