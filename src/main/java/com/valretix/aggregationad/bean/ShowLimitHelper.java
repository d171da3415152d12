/*
 * Keeps a per-day impression count for each block in preferences, using the block id itself as the
 * preference key and the ShowLimit JSON as the value. getShowLimit reads and repairs a record,
 * insertShowLimit writes a fresh one, and updateShowLimit counts one more impression. Each
 * compares the stored zero_point with today's local midnight to tell when a new day has started.
 */
package com.valretix.aggregationad.bean;

import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.utility.PreferenceUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLimitHelper {

    private static final String TAG = "VideoAd_ShowLimitHelper";

    /**
     * A record dated any day other than today comes back with impression 0. It keeps its old
     * zero_point, which only updateShowLimit moves to today.
     */
    public static ShowLimit getShowLimit(String pBlockId) {
        String showLimitStr = PreferenceUtil.getString(pBlockId, null);
        long currentDayZeroPoint = getCurrentDayZeroPoint();
        ShowLimit limit = null;
        try {
            // A missing or empty string goes to insertShowLimit below. Text that is not valid JSON
            // lands in the catch and is also replaced by a fresh record.
            if (!"".equals(showLimitStr) && showLimitStr != null) {
                JSONObject jsonObject = new JSONObject(showLimitStr);
                limit = new ShowLimit(jsonObject);

                // 判断当前时间和零点对比,如果相等就直接返回该对象,如果不相等就设置为0
                if (currentDayZeroPoint != limit.getDayZeroPoint()) {
                    limit.setImpression(0);
                    updateShowLimitByTime(limit);
                }
                return limit;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 没有记录或记录无法解析时重新创建
        return insertShowLimit(pBlockId);
    }

    /**
     * 插入本地存储
     */
    public static ShowLimit insertShowLimit(String pBlockId) {
        // Returns null only for an empty id. Otherwise a record with count 0 for today is saved at
        // once.
        if (TextUtils.isEmpty(pBlockId)) {
            Log.e(TAG, "insertShowLimit blockId not be null");
            return null;
        }

        ShowLimit showLimit = new ShowLimit();
        showLimit.setBlockId(pBlockId);
        showLimit.setImpression(0);
        showLimit.setDayZeroPoint(getCurrentDayZeroPoint());

        JSONObject encode = showLimit.encode(null);
        PreferenceUtil.putString(pBlockId, encode.toString());
        return showLimit;
    }

    /**
     * 更新本地存储
     */
    public static void updateShowLimit(String pBlockId) {
        if (TextUtils.isEmpty(pBlockId)) {
            Log.e(TAG, "updateShowLimit blockId not be null");
        } else {
            ShowLimit showLimit = getShowLimit(pBlockId);
            if (showLimit == null) {
                insertShowLimit(pBlockId);
            } else {
                // Example with a stored impression of 4: if zero_point is today's midnight, the
                // saved count becomes 5. If it is yesterday's, getShowLimit has already zeroed the
                // count, and here the day moves to today with count 1.
                long currentDayZeroPoint = getCurrentDayZeroPoint();
                if (currentDayZeroPoint == showLimit.getDayZeroPoint()) {
                    showLimit.setImpression(showLimit.getImpression() + 1);
                } else {
                    showLimit.setDayZeroPoint(currentDayZeroPoint);
                    showLimit.setImpression(1);
                }
                JSONObject encode = showLimit.encode(null);
                PreferenceUtil.putString(pBlockId, encode.toString());
            }
        }
    }

    /**
     * 获取当前时间的零点值
     */
    private static long getCurrentDayZeroPoint() {
        // Uses the default time zone, so the same instant gives a different midnight after a zone
        // change, and the stored count is then treated as another day's.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // 分钟
        calendar.set(Calendar.MINUTE, 0);
        // 秒
        calendar.set(Calendar.SECOND, 0);
        // 毫秒
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 保存按日期重置后的展示记录
     */
    private static void updateShowLimitByTime(ShowLimit showLimit) {
        if (showLimit != null) {
            JSONObject encode = showLimit.encode(null);
            PreferenceUtil.putString(showLimit.getBlockId(), encode.toString());
        }
    }

}
