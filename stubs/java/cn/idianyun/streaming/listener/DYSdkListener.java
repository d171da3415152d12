package cn.idianyun.streaming.listener;

/**
 * Stand-in for the Dianyun SDK's play listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface DYSdkListener {

    void onStart();

    void onPause(long duration);

    void onStop();

    boolean onDownloadClick(String appInfo);
}
