/*
 * Adapts the Vungle publisher SDK to the video-platform contract. preload checks that the SDK and
 * its javax.inject and dagger dependencies load, then posts a cache-start event. On the first call
 * with a key it fetches the VunglePub singleton and, on the UI thread, initializes it and
 * registers the inner listener. Later calls only refresh the status from isAdPlayable. show plays
 * on the UI thread when an ad is playable and otherwise reports a play failure. The inner listener
 * turns SDK events into status changes, analytics events and VideoEventListener calls, while
 * onResume, onPause and onDestroy forward lifecycle calls to the SDK instance.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleVideo extends VideoBasePlatform{
	
	private Activity mActivity;
	private VideoEventListener mVideoEventListener;
	
	private static final String TAG  = "ValretixAd_VungleVideo";
	
	/**
	 * Created inside the UI-thread runnable in preload; onDestroy needs it to detach from the SDK.
	 */
	private VungleEventListener mVungleEventListener;
	
	public static final String NAME = "Vungle";
	public static final String CLASS_NAME = "com.vungle.publisher.VunglePub";
	private static final String VERSION = "4.0.3";
	
	/**
	 * Per-instance status. The inner listener, preload and show all write to it.
	 */
	private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
	/**
	 * Set from wasSuccessfulView in onAdEnd. It decides whether the reward event is posted and is
	 * the flag passed to onVideoFinished.
	 */
	private boolean isReward = false ;//判断是否给用户奖励
	/**
	 * Overwritten by every show call, even with an empty value.
	 */
	private String mOurBlockId = "";
	
	/**
	 * preload probes these two class names along with the SDK class, and returns before doing any
	 * work if any of them fails to load.
	 */
	private static final String LIB_DAGGER="dagger.Binds";
	private static final String LIB_JAVAX_INJECT="javax.inject.Inject";
	
	//上下文引用
	private Context mContext;
	
	private VunglePub mVunglePub;
	
	/**
	 * Lifecycle forwarding does nothing until preload has assigned mVunglePub.
	 */
	public void onResume(){
		if(mVunglePub != null){
			mVunglePub.onResume();
		}
	}
	
	public void onPause(){
		if(mVunglePub != null){
			mVunglePub.onPause();
		}
	}

	/**
	 * The listener is detached and the SDK reference dropped only when both exist. A later preload
	 * then takes the init path again.
	 */
	public void onDestroy(){
		if(mVunglePub != null && mVungleEventListener != null){
			mVunglePub.removeEventListeners(mVungleEventListener);
			mVunglePub = null;
		}
	}
	@Override
	public String getPlatformName() {
        return null;
	}

	@Override
	public int getStatusCode() {
		if(AggregationAdConfiguration.DEBUG_MODE){
			Log.i(TAG, "Vungle getStatusCode: " + mStatusCode);
		}
		return mStatusCode;
	}
	
	/**
	 * pAppSecret is ignored and pBlockId is only logged. The activity is replaced on every call,
	 * while the context is kept from the first call.
	 */
	@Override
	public void preload(final Activity pActivity, final String pAppkey, String pBlockId, String pAppSecret,
			final VideoEventListener pVideoEventListener) {
		try {
			// Any class that is missing makes forName throw, and the catch returns without logging
			// an event.
			Class<?> vungle = Class.forName(CLASS_NAME);
			Class<?> inject = Class.forName(LIB_JAVAX_INJECT);
			Class<?> dagger = Class.forName(LIB_DAGGER);
			if(vungle == null && AggregationAdConfiguration.DEBUG_MODE){
				Log.e(TAG, "Vungle is not exist!");
			}
			if(inject == null && AggregationAdConfiguration.DEBUG_MODE){
				Log.e(TAG, "Vungle javax.inject is not exist!");
			}
			if(dagger == null && AggregationAdConfiguration.DEBUG_MODE){
				Log.e(TAG, "Vungle dagger is not exist!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;	 
		}
		
		if(AggregationAdConfiguration.DEBUG_MODE){
			Log.i(TAG, "Vungle preload: " + pActivity + " " + pAppkey + " " + pBlockId);
		}
		
		mActivity = pActivity;
		
		if(mContext == null){
			mContext = pActivity.getApplicationContext();
		}
		
		//log
		AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
				"",
				AggregationAdConfiguration.POST_CACHE_START,
				VERSION,
	            NAME,
	            AggregationAdConfiguration.VideoAd));
		
		// With an empty key the listener is not stored, no SDK work is done and the status is
		// unchanged.
		if(!TextUtils.isEmpty(pAppkey)) {
			if(pVideoEventListener != null) {
				mVideoEventListener = pVideoEventListener;
			}
			// On the first call init runs later on the UI thread and the status waits for
			// onAdPlayableChanged. Later calls set LOADING or READY directly from isAdPlayable.
			if(mVunglePub == null) {
		    	mVunglePub = VunglePub.getInstance();
		    	mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mVungleEventListener = new VungleEventListener();
						mVunglePub.init(mActivity, pAppkey);
						mVunglePub.setEventListeners(mVungleEventListener);
					}
				});
			}else if(!mVunglePub.isAdPlayable()) {
				//还在加载中
				mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING; 
			}else {
				mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
			}
		}
	}

	/**
	 * The activity and block id are replaced on every call before anything is checked.
	 */
	@Override
	public void show(final Activity activity, String blockId, final String ourblockid) {
		
		if(AggregationAdConfiguration.DEBUG_MODE){
			Log.i(TAG, "Vungle show: " + activity + " " + ourblockid);
		}
		
		mActivity = activity;
		
		mOurBlockId = ourblockid;
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// When no ad is playable, FAILED is set only if a listener was stored, together
				// with onPlayFailed. With no listener the status is left as it was.
				if(mVunglePub != null && mVunglePub.isAdPlayable()) {
					AnalysisBuilder.getInstance().postEvent(mContext,
							InterstitalAggregationSDK.getInstance().generateReportInfoBean(
					                mOurBlockId,
					                AggregationAdConfiguration.POST_SDK_SHOW,
					                VERSION,
					                NAME,
					                AggregationAdConfiguration.VideoAd));
					mVunglePub.playAd();
				}else{
					if(mVideoEventListener != null) {
						mVideoEventListener.onPlayFailed(activity, ourblockid);
						mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
						}
					}
			}
		});
	}
	
	
	/**
	 * As an inner class it works on the outer instance's fields, so its callbacks share the
	 * status, block id, activity and listener with preload and show.
	 */
	private class VungleEventListener implements EventListener{

		@Override
		public void onAdStart() {
			
			if(AggregationAdConfiguration.DEBUG_MODE){
				Log.d(TAG, "Vungle start show");
			}
			
            // Playback start sets LOADING, so the status is not READY while the ad plays.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            AnalysisBuilder.getInstance().postEvent(mContext,
            		InterstitalAggregationSDK.getInstance().generateReportInfoBean(
	                mOurBlockId,
	                AggregationAdConfiguration.POST_START_VIDEO,
	                VERSION,
	                NAME,
	                AggregationAdConfiguration.VideoAd));
			if(mVideoEventListener != null) {
				mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
			}
		}

		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {
			
			if(AggregationAdConfiguration.DEBUG_MODE){
				Log.d(TAG, "Vungle onAdPlayableChanged: " + isAdPlayable + "   " + mStatusCode);
			}
			
			// Playable sets READY, notifies the listener and posts a ready event with an empty
			// block id. Not playable sets FINISHED.
			if(isAdPlayable) {
				//准备好广告
				mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
				if(mVideoEventListener != null) {
					mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
				}
				//加入日志log
				AnalysisBuilder.getInstance().postEvent(mContext,
						InterstitalAggregationSDK.getInstance().generateReportInfoBean(
								"",
		                AggregationAdConfiguration.POST_VIDEO_READY,
		                VERSION,
		                NAME,
		                AggregationAdConfiguration.VideoAd));
	        } else {
	            //播放视频，抑或者准备视频中
	            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
	        }
		}
		
		/**
		 * Only logs; it changes no state and posts no event.
		 */
		@Deprecated
		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
			
			if(AggregationAdConfiguration.DEBUG_MODE){
				Log.d(TAG, "Vungle onVideoView isCompletedView-->"+isCompletedView);
			}
			// Called when the video view state changes
		}

		@Override
		public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
			
			if(AggregationAdConfiguration.DEBUG_MODE){
				Log.d(TAG, "Vungle onAdEnd wasSuccessFulView-->"+wasSuccessfulView+"  "+"wasCallToActionClicked-->"+wasCallToActionClicked);
				Log.d(TAG, "Vungle onAdEnd wasCallToActionClicked-->"+wasCallToActionClicked);
			}
			
			// The status is then recomputed from isAdPlayable, the same rule that
			// onAdPlayableChanged uses.
			isReward = wasSuccessfulView; //是否完整观看
			
			//判断状态
			 if (mVunglePub.isAdPlayable()) {
	            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
	        } else{
	        	mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
	        }

	        // Events go in this order: click if clicked, reward if the view counted as complete,
	        // then always the end event, then onVideoFinished with the reward flag. For example, a
	        // full view with no click posts reward and then end, and calls onVideoFinished with
	        // true.
	        if (wasCallToActionClicked) {
	        	
	        	AnalysisBuilder.getInstance().postEvent(mContext,
	        			InterstitalAggregationSDK.getInstance().generateReportInfoBean(
	                    mOurBlockId,
	                    AggregationAdConfiguration.POST_TYPE_CLICK,
	                    VERSION,
	                    NAME,
	                    AggregationAdConfiguration.VideoAd));
	        	
	            if(mVideoEventListener != null) {
	        		mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
	            }
	        }
	        
	        if(isReward) {
	        	
	        	AnalysisBuilder.getInstance().postEvent(mContext,
	        			InterstitalAggregationSDK.getInstance().generateReportInfoBean(
	                    mOurBlockId,
	                    AggregationAdConfiguration.POST_TYPE_REWARD,
	                    VERSION,
	                    NAME,
	                    AggregationAdConfiguration.VideoAd));
	        }
	        //打点log关闭
	        AnalysisBuilder.getInstance().postEvent(mContext,
	        		InterstitalAggregationSDK.getInstance().generateReportInfoBean(
	                mOurBlockId,
	                AggregationAdConfiguration.POST_END_VIDEO,
	                VERSION,
	                NAME,
	                AggregationAdConfiguration.VideoAd));
	        
	        if(mVideoEventListener != null) {
	            mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
	        }
		}

		/**
		 * FAILED is set only when a listener exists; otherwise the status stays as it was.
		 */
		@Override
		public void onAdUnavailable(String reason) {
			
			if(AggregationAdConfiguration.DEBUG_MODE){
				Log.d(TAG, "Vungle onAdUnavailable: " + reason);
			}
			
			// Called when SDK fails to load an ad
			if(mVideoEventListener != null) {
				mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
				mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
			}
		}
		
	}

}
