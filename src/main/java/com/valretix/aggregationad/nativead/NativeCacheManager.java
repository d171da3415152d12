/*
 * Keeps fetched native ads in one list shared through a lazily created singleton. Beans are added
 * with putNativeBean and taken out by getNativeCache, which finds the first entry whose block id
 * and platform name both match, returns a clone and removes that entry. getNativeCacheList only
 * compares the list size with a requested count.
 */
package com.valretix.aggregationad.nativead;

import android.text.TextUtils;

import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.bean.ThirdPartyNativeBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/***
 * 原生缓存模块管理类
 */
public class NativeCacheManager {
	private static final String TAG = "ValretixAd_NativeCacheManager";
	private static NativeCacheManager sInstance;
	/**
	 * The list is synchronized; getNativeCache also holds the manager's lock, so its scan and its
	 * remove are one step.
	 */
	private List<NativeAdBean> cacheList = Collections.synchronizedList(new ArrayList<NativeAdBean>());

	private NativeCacheManager() {
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized NativeCacheManager getInstance() {
		if (null == sInstance) {
			sInstance = new NativeCacheManager();
		}
		return sInstance;
	}

	/**
	 * 缓存数量不足 reqCount 时返回 null，否则返回一个空列表
	 */
	public List<NativeAdBean> getNativeCacheList(int reqCount) {
		List<NativeAdBean> result = new LinkedList<>();
		if (cacheList.size( )< reqCount) {
			result = null;
		} 
		return result;
	}
	
	/***
	 * 取出一条与广告位和第三方平台匹配的缓存广告（返回副本并从缓存中移除）
	 */
	public synchronized NativeAdBean getNativeCache(String ourBlockId,ThirdPartyNativeBean bean) {
		NativeAdBean cacheBean = null;
		if(bean == null || TextUtils.isEmpty(bean.thirdPartyName)){
			return null;
		}
		int index = -1;
		for (int i=0;i<cacheList.size();i++) {
			NativeAdBean cached = cacheList.get(i);
			// A null ourBlockId throws here; only the first match in insertion order is taken.
			if(ourBlockId.equals(cached.ourBlockId) && bean.thirdPartyName.equals(cached.platformName)){
				try {
					cacheBean = cached.clone();
					index = i;
				} catch (CloneNotSupportedException e) {
					// If cloning fails, index stays -1, the entry stays cached and null is
					// returned.
					e.printStackTrace();
				}
				break;
			}
		}
		if(cacheBean != null && index != -1){
			cacheList.remove(index);
		}

		return cacheBean;
	}

	/**
	 * 放入缓存
	 */
	@Deprecated
	public void putNativeBean(List<NativeAdBean> lst) {
		if (lst.size( )> 0) {
			for (int i = 0;i < lst.size( ); i++) {
				cacheList.add(lst.get(i));
			}
		}
	}

	/**
	 * 放入缓存
	 */
	public synchronized void putNativeBean(NativeAdBean bean) {
		// Null beans are ignored; duplicates are kept.
		if (bean != null) {
			cacheList.add(bean);
		}
	}

}
