package com.centrixlink.SDK;

import java.util.Map;

/**
 * Stand-in for the CentrixLink SDK's splash listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface SplashADEventListener {

    void centrixlinkSplashADFinished(Map map);

    void centrixlinkSplashADClosed(Map map);

    void centrixlinkSplashADShowFail(AD_PlayError error);

    void centrixlinkSplashADAction(Map map);

    void centrixlinkSplashADDidShow(Map map);

    void centrixlinkSplashADSkip(Map map);
}
