/*
 * Contract for the EQ screen: the view receives EQ changes and errors, and its presenter sets EQ
 * from a type byte and data bytes, restores the configuration, or requests EQ info.
 */
package com.example.jlbtconnect.interfaces;

import com.example.jlbtconnect.ui.base.BasePresenter;
import com.example.jlbtconnect.ui.base.BaseView;
import com.jieli.jl_bt_rcsp.data.model.device.EqInfo;

public interface IDeviceEq {
    interface IDeviceEqView extends BaseView<IDeviceEqPresenter> {
        void onEqChanged(EqInfo eq); //EQ数据变化回调
        void onError(int code, int opCode, String message); //错误信息回调
    }

    interface IDeviceEqPresenter extends BasePresenter {
        void configureEq(byte type, byte[] data); //设置EQ
        void resetConfig(); //还原配置
        void requestEqInfo(); //请求EQ
    }
}
