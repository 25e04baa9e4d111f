/*
 * Stand-in for the Unity engine's player lifecycle callback interface (com.unity3d.player), which
 * no registry serves. The host activity implements it.
 */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
