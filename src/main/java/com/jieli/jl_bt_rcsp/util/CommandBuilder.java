package com.jieli.jl_bt_rcsp.util;

import com.jieli.jl_bt_rcsp.constant.AttrAndFunCode;
import com.jieli.jl_bt_rcsp.data.model.AttrBean;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.ADVSysOpCmd;
import com.jieli.jl_bt_rcsp.data.model.command.GetADVInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.GetSysInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.GetTargetInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.SetADVInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.SetDeviceNotifyAdvInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.SetSysInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.parameter.ADVSysOpParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.GetADVInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.GetSysInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.GetTargetInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.SetADVInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.SetDeviceNotifyAdvInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.SetSysInfoParam;

import java.util.Collections;

/**
 * 命令构建工具: each builder gives the concrete command class, which the reply is parsed into.
 */
public class CommandBuilder {

    /**
     * 获取设备信息
     *
     * @param mask 属性掩码, -1 for all
     */
    public static CommandBase buildGetDeviceInfoCmd(int mask) {
        // A mask of -1 has every bit set.
        return new GetTargetInfoCmd(new GetTargetInfoParam(mask));
    }

    /**
     * 获取EQ信息: public function 0xFF, mask bit 4 (attribute EQ).
     */
    public static CommandBase buildGetEqValueCmd() {
        return new GetSysInfoCmd(new GetSysInfoParam(AttrAndFunCode.SYS_INFO_FUNCTION_PUBLIC, 1 << AttrAndFunCode.SYS_INFO_ATTR_EQ));
    }

    /**
     * 设置EQ信息: one EQ attribute holding the mode then the band values.
     */
    public static CommandBase buildSetEqValueCmd(byte mode, byte[] value) {
        // value must not be null. Example: mode 2 with 10 band bytes gives 11 bytes, [2, b0..b9].
        byte[] attrData = new byte[1 + value.length];
        attrData[0] = mode;
        System.arraycopy(value, 0, attrData, 1, value.length);
        AttrBean bean = new AttrBean();
        bean.setType(AttrAndFunCode.SYS_INFO_ATTR_EQ);
        bean.setAttrData(attrData);
        return new SetSysInfoCmd(new SetSysInfoParam(AttrAndFunCode.SYS_INFO_FUNCTION_PUBLIC, Collections.singletonList(bean)));
    }

    /**
     * 设置设备广播通知开关
     *
     * @param op 0 close, 1 open
     */
    public static CommandBase buildCtrlAdvBroadcastCmd(int op) {
        // Any other op value is passed on unchecked.
        return new SetDeviceNotifyAdvInfoCmd(new SetDeviceNotifyAdvInfoParam(op));
    }

    /**
     * 获取广播配置信息
     *
     * @param mask bit n asks for ADV attribute n, -1 for all
     */
    public static CommandBase buildGetAdvInfoCmd(int mask) {
        return new GetADVInfoCmd(new GetADVInfoParam(mask));
    }

    /**
     * 设置广播配置信息: one [len][type][data] record, len counting type and data.
     */
    public static CommandBase buildSetAdvInfoCmd(int type, byte[] data) {
        AttrBean bean = new AttrBean();
        // Only the low 8 bits of type are kept, e.g. 0x105 becomes 0x05.
        bean.setType((byte) type);
        bean.setAttrData(data);
        // Example: 3 data bytes give the 5-byte record [4][type][d0 d1 d2].
        return new SetADVInfoCmd(new SetADVInfoParam(bean.getData()));
    }

    /**
     * 系统操作
     *
     * @param op 1 restore settings, 2 clear paired records
     */
    public static CommandBase buildADVSysOpCmd(int op) {
        // Any other op value is passed on unchecked.
        return new ADVSysOpCmd(new ADVSysOpParam(op));
    }
}
