/*
 * Handles login and registration events from the ads event base class by logging the state code
 * and running the same push setup. That setup records the current time as the last login and
 * starts a network ping check.
 */
package com.talnora.os.listeners;

import android.content.Context;
import android.util.Log;

import com.talnora.checknet.entrance.EfunCheckPing;
import com.talnora.os.control.AdsEventListener;
import com.talnora.pushnotification.task.EfunPushManager;

/**
 * 继承 AdsEventListener 并实现相应的事件
 * 事件包含以下类型：
 * 1,注册event_reg
 * 2,登录login
 */
public class EventListener extends AdsEventListener {
    // 登录监听
    @Override
    public void loginEvent(Context context, int state) {
        Log.i("efun", "login:" + state);
        // The state code is only logged, so every state triggers the push setup.
        initPush(context);
    }

    // 注册监听
    @Override
    public void registerEvent(Context context, int state) {
        Log.i("efun", "event_reg:" + state);
        initPush(context);
    }

    private void initPush(Context mContext) {
        //记录本次登录时间
        EfunPushManager.getInstance().saveLastLoginTime(mContext, System.currentTimeMillis());
        //在登入点或者注册点添加
        EfunCheckPing.getInstance().check(mContext, "", "", "", "2");
    }
}
