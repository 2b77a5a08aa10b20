package com.jieli.jl_bt_connect.util;

/**
 * <p>
 * 错误码类
 * <p>
 */
public class ErrorCode {
    /**
     * 非法参数
     */
    public static final int ERR_INVALID_ARGS = 0xE000;
    /**
     * 调用方法错误
     */
    public static final int ERR_INVOKE_METHOD = 0xE001;
    /**
     * 配对超时
     */
    public static final int ERR_PAIR_TIMEOUT = 0xE002;

    /**
     * 解绑超时
     */
    public static final int ERR_UNPAIR_TIMEOUT = 0xE003;
    /**
     * 添加配对任务错误
     */
    public static final int ERR_ADD_PAIR_TASK = 0xE004;
    /**
     * 连接超时
     */
    public static final int ERR_CONNECTION_TIMEOUT = 0xE005;
    /**
     * 连接正在进行中
     */
    public static final int ERR_CONNECTION_IN_PROGRESS = 0xE006;
    /**
     * SPP连接的输入输出流错误
     */
    public static final int ERR_SPP_IO_EXCEPTION = 0xE007;
    /**
     * SPP读数据结束
     */
    public static final int ERR_SPP_RECEIVE_OVER = 0xE008;
}
