/*
 * Adds no fields or behaviour, only a distinct CommonResponse subtype.
 */
package com.jieli.jl_bt_ota.model.response;

import com.jieli.jl_bt_ota.model.base.CommonResponse;

public class StartSpeechResponse extends CommonResponse {
}
