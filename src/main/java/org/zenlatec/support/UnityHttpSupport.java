package org.zenlatec.support;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityHttpSupport {

    public static final UnityHttpSupport instance = new UnityHttpSupport();

    public UnityPlayer mUnityPlayer;

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    public void setUnityPlayer(UnityPlayer unityPlayer) {
        mUnityPlayer = unityPlayer;
    }

    public void releaseUnityPlayer() {
        mUnityPlayer = null;
    }

    public void StartGame(){
        if (mUnityPlayer != null) {
            Log.d("Logintest","useUnityMethod");
            UnityPlayer.UnitySendMessage("AndroidCallers", "WeChatLoginSuccessToStartGame", "");
        }
    }


    public void ShowAuthorizationToast() {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("AndroidCallers", "ShowAuthorizationToast", "");
        }
    }

    public void ShowInstallWeChatToast() {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("AndroidCallers", "ShowInstallWeChatToast", "");
        }
    }

    public void BlockSelf(String deviceID) {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("AndroidCallers", "BlockSelf", deviceID);
        }
    }

    public void SendCpmInfo(float number) {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("AndroidCallers", "GetCpmInfo", number + "");
        }
    }

    public void SendEcpmCurrentRewardAd(String number) {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("AndroidCallers", "GetCurrentRewardAdEcpm", number + "");
        }
    }


    public void SendEcpmCurrentInterstitialAd(float number) {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("AndroidCallers", "GetCurrentInterstitialAdEcpm", number + "");
        }
    }

    public void SendEcpmCurrentExpressAd(float number) {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("AndroidCallers", "GetCurrentExpressAdEcpm", number + "");
        }
    }

    public void SendABTestStrategy(String content) {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("AndroidCallers", "ABTestStrategy", content);
        }
    }

    public void SendIsOrganicUser(){
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("AndroidCallers", "SendIsOrganicUser", "");
        }
    }
    public void SendisMediaUser(){
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("AndroidCallers", "SendIsMediaUser", "");
        }
    }

}
