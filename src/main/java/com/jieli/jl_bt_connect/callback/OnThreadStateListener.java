package com.jieli.jl_bt_connect.callback;

/**
 * 线程监听器
 */
public interface OnThreadStateListener {
    /**
     *  启动
     * @param threadID 线程ID
     * @param threadName 线程名
     */
    void onStart(long threadID, String threadName);

    /**
     *  结束
     * @param threadID 线程ID
     * @param threadName 线程名
     */
    void onEnd(long threadID, String threadName);
}
