/*
 * Single entry point that starts the module; call init once with the application and its config
 * before other module code reads BaseModuleApplication.
 */
package com.belvalin.android.module;

import android.app.Application;

import com.belvalin.android.module.entity.ConfigOption;
import com.belvalin.android.module.utils.LogUtil;

/**
 * 模块初始化: hands the app's config to BaseModuleApplication and switches logging on in debug.
 */
public class ModuleManager {

    private static final ModuleManager INSTANCE = new ModuleManager();

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, ConfigOption option) {
        // The Application itself is stored as the module's context, so the context outlives any
        // activity.
        BaseModuleApplication.init(application, option);
        LogUtil.setIsNeedPrintLog(option.isDebug());
    }
}
