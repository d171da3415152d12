package com.centrixlink.SDK;

import java.util.Map;

/**
 * Stand-in for the CentrixLink SDK's video listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface CentrixlinkVideoADListener {

    void centrixLinkHasPreloadAD(boolean isok);

    void centrixLinkVideoADWillShow(Map map);

    void centrixLinkVideoADDidShow(Map map);

    void centrixLinkVideoADClose(Map map);

    void centrixLinkVideoADShowFail(Map map);

    void centrixLinkVideoADAction(Map map);
}
