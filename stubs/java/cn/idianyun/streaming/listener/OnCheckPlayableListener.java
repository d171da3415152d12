package cn.idianyun.streaming.listener;

/**
 * Stand-in for the Dianyun SDK's playable-check listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface OnCheckPlayableListener {

    void onCheckPlayable(boolean playable);
}
