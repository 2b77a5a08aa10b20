package com.jieli.jl_bt_ota.model.parameter;

import com.jieli.jl_bt_ota.model.base.BaseParameter;

/**
 * 手机通话请求参数; carries no fields of its own.
 */
public class PhoneCallRequestParam extends BaseParameter {
}
