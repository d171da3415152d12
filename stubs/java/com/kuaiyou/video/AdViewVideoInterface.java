/** Stand-in for the Adview SDK's AdViewVideoInterface (ad service, not rebuilt): only the callbacks this project implements. */
package com.kuaiyou.video;

public interface AdViewVideoInterface {
    void onReceivedVideo(String vast);

    void onFailedReceivedVideo(String error);

    void onVideoReady();

    void onVideoStartPlayed();

    void onVideoFinished();

    void onVideoClosed();

    void onPlayedError(String error);
}
