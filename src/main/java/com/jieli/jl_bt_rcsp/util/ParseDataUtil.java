package com.jieli.jl_bt_rcsp.util;

import com.jieli.jl_bt_rcsp.data.model.AttrBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据解析工具
 */
public class ParseDataUtil {

    /**
     * Walks [len][type][len - 1 value bytes] records, the inverse of AttrBean.getData. Stops at a
     * zero length or a record that runs past the end; never returns null.
     *
     * @param data 属性数据
     * @return 属性列表
     */
    public static List<AttrBean> convertParamDataToAttrBeans(byte[] data) {
        List<AttrBean> list = new ArrayList<>();
        if (data == null) return list;
        int index = 0;
        while (index < data.length) {
            int len = CHexConverter.byteToInt(data[index]);
            // Example: [3, 0x01, 0xAA, 0xBB] gives len 3 with 1 + 3 = 4 ≤ 4, so type 0x01 and
            // value [AA, BB]. A truncated tail is dropped and earlier records are kept.
            if (len == 0 || index + 1 + len > data.length) break;
            AttrBean bean = new AttrBean();
            bean.setType(data[index + 1]);
            byte[] attrData = new byte[len - 1];
            // The value starts after the length byte and the type byte.
            System.arraycopy(data, index + 2, attrData, 0, attrData.length);
            bean.setAttrData(attrData);
            list.add(bean);
            // Skips the length byte plus len bytes of type and value.
            index += len + 1;
        }
        return list;
    }
}
