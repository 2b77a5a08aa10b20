package com.jieli.jl_bt_rcsp.util;

/**
 * 十六进制转换工具: the methods of jl_bt_connect's CHexConverter.
 */
public class CHexConverter extends com.jieli.jl_bt_connect.util.CHexConverter {
}
