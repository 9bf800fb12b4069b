/*
 * Reports 2-, 3- and 7-day retention events based on when the app first ran. On the first call,
 * reportRetention stores the first-run time and day 0 in shared preferences. On later calls it
 * counts calendar days since that first day and, on days 1, 2 and 6 after it, sends the matching
 * event through EventHelper if the server config lists it. The enable flags are read lazily from
 * EventHelper.eventConfigs, so EventHelper.initReporter and its delayed config fetch must have
 * completed before any event goes out.
 */
package com.cyrelia.official.function.statistics.event.reporter;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * 留存事件上传
 */
public class RetentionEventReporter {
    private volatile static RetentionEventReporter sInstance;

    private SpUtils mSpUtils;

    // 首次安装时间存储
    private final String FIRST_INSTALL_TIME = "FIRST_INSTALL_TIME";
    // 本地首次登陆安装天数
    private final String LOGIN_INTRADAY = "LOGIN_INTRADAY";

    // 存储是否上报留存事件
    private boolean is2DayRetentionEnable = false;
    /**
     * init only ever sets these flags to true and nothing resets them, so an enabled flag stays on
     * for the life of the instance.
     */
    private boolean is3DayRetentionEnable = false;
    private boolean is7DayRetentionEnable = false;

    // 上报需要依赖event中的配置，是否初始化
    private boolean isInited = false;

    public static RetentionEventReporter getInstance(){
        if(sInstance == null){
            synchronized (RetentionEventReporter.class){
                if(sInstance == null){
                    sInstance = new RetentionEventReporter();
                }
            }
        }
        return sInstance;
    }


    private RetentionEventReporter(){
        mSpUtils = SpUtils.getInstance();

    }

    /**
     * 初始化
     */
    private void init() {
        if(EventHelper.eventConfigs != null){
            Map<String, String> events = EventHelper.eventConfigs.getEvents();
           // Set as soon as a config exists, so reportRetention calls init again only while the
           // config is still missing.
           isInited = true;
            try {
                // Only the presence of the key matters; its value is not read.
                if (events.get("2day_retention") != null) {
                    SqLogUtil.i("控制上报次日留存");
                    is2DayRetentionEnable = true;
                }
                if (events.get("3day_retention") != null) {
                    is3DayRetentionEnable = true;
                }
                if (events.get("7day_retention") != null) {
                    is7DayRetentionEnable = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            isInited = false;
        }

    }


    /**
     * 存储首次安装时间
     */
    private void saveFirstInstallTime() {
        mSpUtils.putLong("sq_prefs_sea", FIRST_INSTALL_TIME, System.currentTimeMillis());
    }

    /**
     * 存储本地安装天数
     *
     * @param day
     */
    private void saveLoginIntraday(int day) {
        mSpUtils.putInt("sq_prefs_sea", LOGIN_INTRADAY, day);
    }
    /**
     * 是否首次安装
     *
     * @return
     */
    private boolean isFirstInstall() {
        long firstInstallTime = mSpUtils.getLong("sq_prefs_sea", FIRST_INSTALL_TIME, 0L);
        // Zero, the default, means no time was ever stored.
        if (firstInstallTime == 0) {
            return true;
        }
        return false;
    }


    /**
     * 回传留存
     */
    public void reportRetention(){
        // 初始化，依赖event事件
        if(!isInited){
            init();
        }

        if(isFirstInstall()){
            SqLogUtil.i("首次启动，存储安装时间");
            // 首次安装，存储安装时间
            saveFirstInstallTime();
            // 存储为安装天数0
            saveLoginIntraday(0);
        }else{
            SqLogUtil.i("非首次启动，走上报留存逻辑");
            // 非首次安装，计算已安装天数
            int intraday = getRetentionDayInterval();

            // 获取本地首次安装天数
            int localIntraday = mSpUtils.getInt("sq_prefs_sea", LOGIN_INTRADAY, 0);

            SqLogUtil.i("当前已安装" + intraday + "天");

            // localIntraday holds the last day marker saved, so a second launch on the same day
            // skips the report. For example, a day interval of 1 with a stored 0 reports
            // 2day_retention and saves 2; a later launch that day sees 2 and does nothing.
            if(intraday == 1 && is2DayRetentionEnable && localIntraday != 2){
                EventHelper.report("2day_retention");
                // 存储为2日留存
                saveLoginIntraday(2);

            }else if(intraday == 2 && is3DayRetentionEnable && localIntraday != 3){
                EventHelper.report("3day_retention");
                // 存储为3日留存
                saveLoginIntraday(3);

            }else if(intraday == 6  && is7DayRetentionEnable && localIntraday != 7){
                EventHelper.report("7day_retention");
                // 存储为7日留存
                saveLoginIntraday(7);

            }else{
                SqLogUtil.i("非次留，3留，7留不上报");
            }

        }

    }


    /**
     * 获取留存时间差 与当前日期做比较
     * @return
     */
    private int getRetentionDayInterval(){
        long firstLoginTime = mSpUtils.getLong("sq_prefs_sea", FIRST_INSTALL_TIME, 0L);


        Calendar startCal = Calendar.getInstance();
        startCal.setTimeZone(TimeZone.getDefault());
        startCal.setTimeInMillis(firstLoginTime);
        // Moving the start to the last millisecond of the first-run day turns the difference into
        // calendar days. A first run at 10:00 and a launch at 09:00 the next day give 9 hours, so
        // 0 whole days plus 1 = 1. A launch two days later at 09:00 gives 33 hours, so 2.
        startCal.set(Calendar.HOUR_OF_DAY, 23);
        startCal.set(Calendar.MINUTE, 59);
        startCal.set(Calendar.SECOND, 59);
        startCal.set(Calendar.MILLISECOND, 999);

        long startTime = startCal.getTimeInMillis();
        long endTime = System.currentTimeMillis();   //当前时间
        long diffTime = endTime - startTime;

        // A negative difference, from a launch on the same day as the first run or a clock set
        // earlier, counts as day 0.
        if(diffTime < 0){
            return 0;
        }else{
            return (int)(diffTime/(24 * 60 * 60 * 1000)) + 1;
        }

    }

}
