/*
 * Exposes remote configuration through a single lazily created instance: initialization,
 * synchronous and asynchronous fetches of all values or one key, and setters for default config
 * and for user and event properties. Every public instance method is synchronized on that
 * instance, so these calls run one at a time. Each fetch first checks RCGlobal's isSupportRc flag;
 * when it is false, the method returns null or never calls back. Otherwise synchronous fetches
 * read through RCFast, and asynchronous ones start a new GetRemoteConfigService request. The
 * setters validate input with RCCheckUtil and skip it when the check fails.
 */
package com.reyun.solar.engine.remoteconfig;

import com.reyun.solar.engine.remoteconfig.api.GetRemoteConfigService;
import com.reyun.solar.engine.remoteconfig.flow.UserDefaultHelper;
import com.reyun.solar.engine.remoteconfig.util.RCCheckUtil;
import com.reyun.solar.engine.utils.SolarEngineLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 远程配置管理类
 */
public class RemoteConfigManager {
    public static final String TAG = "RemoteConfigManager";

    //fetch all configs , paramKey = se_param_key_fetch_all
    public static final String PARAM_KEY_FETCH_ALL = "se_param_key_fetch_all";
    /**
     * Set by the first rcInitialize call and never reset in this class; only rcInitialize reads
     * it, and the fetches ignore it.
     */
    public boolean isInitSuccess = false;

    private RemoteConfigManager() {
    }


    /**
     * 静态内部类(依赖JVM的类加载机制保证线程安全)
     */
    public static final class ClassHolder {
        /**
         * Created on first access to ClassHolder, which is the first getInstance call.
         */
        public static final RemoteConfigManager REMOTE_CONFIG_MANAGER = new RemoteConfigManager();
    }

    public static RemoteConfigManager getInstance() {
        return ClassHolder.REMOTE_CONFIG_MANAGER;
    }

    /**
     * rc初始化
     */
    public synchronized void rcInitialize() {
        if (isInitSuccess) {
            SolarEngineLogger.error(TAG, "repeat call rcInitialize");
            return;
        }
        // The flag is set before RCGlobal initializes, so if that call throws, later rcInitialize
        // calls are still refused as repeats.
        isInitSuccess = true;
        RCGlobal.getInstance().rcInitialize();
    }

    /**
     * 同步拉取所有的参数
     */
    public synchronized JSONObject fastFetchRemoteConfig() {
        // When remote config is unsupported this returns null, so callers must handle null rather
        // than an empty object.
        if (!RCGlobal.getInstance().isSupportRc) {
            SolarEngineLogger.error(TAG,
                    "SolarEngineSDK Version:1.3.1.2,not support remote config!");
            return null;
        }

        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.1.2,fastFetchRemoteConfig！");

        return RCFast.getInstance().getRemoteConfigValueFast();
    }

    /**
     * 同步拉取某一个参数值
     *
     * @param paramKey 参数key
     */
    public synchronized Object fastFetchRemoteConfig(String paramKey) {
        // Each fetch variant repeats the same isSupportRc gate, so the check runs on every call
        // rather than once at initialization.
        if (!RCGlobal.getInstance().isSupportRc) {
            SolarEngineLogger.error(TAG,
                    "SolarEngineSDK Version:1.3.1.2,not support remote config!");
            return null;
        }

        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.1.2"
                + ",fastFetchRemoteConfig:" + "paramKey = " + paramKey);

        // The lookup itself happens in RCFast; this method only gates the call and logs it.
        return RCFast.getInstance().getRemoteConfigValueFromKeyFast(paramKey);
    }

    /**
     * 同步拉取某一个带默认值的参数值
     *
     * @param paramKey     参数key
     * @param defaultValue 默认值
     * @return 返回对应的值
     */
    public synchronized <V> V fastFetchRemoteConfig(String paramKey, V defaultValue) {
        if (!RCGlobal.getInstance().isSupportRc) {
            SolarEngineLogger.error(TAG,
                    "SolarEngineSDK Version:1.3.1.2,not support remote config!");
            // Returns null, not defaultValue, when remote config is unsupported.
            return null;
        }

        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.1.2"
                + ",fastFetchRemoteConfig:" + "paramKey = " + paramKey + ",defaultValue=" + defaultValue);

        return RCFast.getInstance().getRemoteConfigValueFromKeyFast(paramKey, defaultValue);

    }

    /**
     * 异步拉取所有的远程配置参数
     *
     * @param callBack 异步回调接口(回调返回JSONObject类型的数据)
     */
    public synchronized void asyncFetchRemoteConfig(final OnRemoteConfigReceivedGenericsData<JSONObject> callBack) {
        if (!RCGlobal.getInstance().isSupportRc) {
            SolarEngineLogger.error(TAG,
                    "SolarEngineSDK Version:1.3.1.2,not support remote config!");
            // Returning here means the callback is never invoked, so a caller waiting on it gets
            // no signal.
            return;
        }

        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.1.2"
                + ",asyncFetchRemoteConfig:" + "callBack = " + callBack);

        // Sends the fetch-all sentinel key with an empty JSON object as the extra argument,
        // creating a new service object for each request.
        new GetRemoteConfigService().requestRemoteConfig(PARAM_KEY_FETCH_ALL, new JSONObject(), callBack);

    }

    /**
     * 异步拉取某一个参数值
     *
     * @param paramKey 参数key
     * @param callBack 异步回调接口
     */
    public synchronized void asyncFetchRemoteConfig(final String paramKey, final OnRemoteConfigReceivedData callBack) {
        if (!RCGlobal.getInstance().isSupportRc) {
            SolarEngineLogger.error(TAG,
                    "SolarEngineSDK Version:1.3.1.2,not support remote config!");
            return;
        }

        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.1.2"
                + ",asyncFetchRemoteConfig:" + "paramKey = " + paramKey);

        new GetRemoteConfigService().requestRemoteConfig(paramKey, callBack);

    }

    /**
     * 异步拉取带有默认值的参数值
     *
     * @param paramKey     参数key
     * @param defaultValue 默认值
     * @param callBack     异步回调接口
     */
    public synchronized <V> void asyncFetchRemoteConfig(final String paramKey,
            final V defaultValue,
            final OnRemoteConfigReceivedGenericsData<V> callBack) {
        if (!RCGlobal.getInstance().isSupportRc) {
            SolarEngineLogger.error(TAG,
                    "SolarEngineSDK Version:1.3.1.2,not support remote config!");
            return;
        }

        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.1.2"
                + ",asyncFetchRemoteConfig:" + "paramKey = " + paramKey + ",defaultValue=" + defaultValue);

        new GetRemoteConfigService().requestRemoteConfig(paramKey, defaultValue, callBack);

    }

    /**
     * 设置默认的配置策略
     *
     * @param defaultConfig 默认的配置策略的json数组
     */
    public synchronized void setRemoteDefaultConfig(JSONArray defaultConfig) {
        // Logging happens before validation, so rejected configs still appear in the debug log.
        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.1.2"
                + ",setRemoteDefaultConfig:" + "defaultConfig = " + defaultConfig);

        // An invalid config is dropped here and never reaches UserDefaultHelper.
        if (!RCCheckUtil.checkDefaultConfig(defaultConfig)) {
            return;
        }
        UserDefaultHelper.getInstance().setRemoteDefaultConfig(defaultConfig);
    }

    /**
     * 设置远程配置相关的属性
     *
     * @param userProperties 用户属性
     */
    public synchronized void setRemoteConfigUserProperties(JSONObject userProperties) {
        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.1.2"
                + ",setRemoteConfigUserProperties:" + "userProperties = " + userProperties);
        // Properties reach RCGlobal only when RCCheckUtil accepts them; unlike the fetches, no
        // isSupportRc check is made.
        if (RCCheckUtil.checkUserProperties(userProperties)) {
            RCGlobal.getInstance().setRemoteConfigUserProperties(userProperties);
        }
    }

    /**
     * 设置远程配置相关事件属性
     *
     * @param eventProperties 事件属性
     */
    public synchronized void setRemoteConfigEventProperties(JSONObject eventProperties) {
        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.1.2"
                + ",setRemoteConfigEventProperties:" + "eventProperties = " + eventProperties);

        // Same pattern as the user properties: validate first, then hand the properties to
        // RCGlobal.
        if (RCCheckUtil.checkEventProperties(eventProperties)) {
            RCGlobal.getInstance().setRemoteConfigEventProperties(eventProperties);
        }
    }


}
