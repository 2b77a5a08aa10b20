/*
 * Keeps the single Application instance in a static field and, when the process starts,
 * initializes the shared context, activity, Bluetooth and toast helpers, then turns on logging and
 * log-file saving.
 */
package com.example.jlbtconnect;

import android.app.Application;

import com.example.jlbtconnect.tool.BluetoothManager;
import com.example.jlbtconnect.util.Debug;
import com.jieli.jl_common_lib.tool.ActivityManager;
import com.jieli.jl_common_lib.util.ContextUtil;
import com.jieli.jl_common_lib.util.ToastUtil;

public class MainApplication extends Application {

    private static MainApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        ContextUtil.init(this);
        ActivityManager.init(this);
        BluetoothManager.init(this);
        ToastUtil.init(this);

        //开启Log输出：仅用于调试
        Debug.setLog(true);
        //启用保存Log到日志文件
        Debug.enableSaveLogFile(this, true);
    }

    @Override
    protected void finalize() throws Throwable {
        //该方法不一定会被触发，请不要依赖于该方法去处理相关的逻辑。
        super.finalize();
        Debug.setLog(false);
        Debug.enableSaveLogFile(this, false);
        mApplication = null;
    }

    public static MainApplication getApplication() {
        // Returns null before onCreate has run and after finalize clears the field.
        return mApplication;
    }

}
