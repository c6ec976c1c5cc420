/*
 * Lazily creates one stateless SettingManager on the first getInstence call and returns it every
 * time after.
 */
package com.lanvolin.squirrelaccountbook.manager;

/**
 * Setting 界面管理类
 */
public class SettingManager {

    private static SettingManager mManager;

    private SettingManager() {}

    public static SettingManager getInstence() {
        if (mManager == null){
            mManager = new SettingManager();
        }
        return mManager;
    }



}
