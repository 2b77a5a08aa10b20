package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.AttrBean;
import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

import java.util.ArrayList;
import java.util.List;

public class UpdateSysInfoParam extends BaseParameter {

    private List<AttrBean> attrBeanList;
    private byte function;


    public void setFunction(byte function) {
        this.function = function;
    }

    public byte getFunction() {
        return function;
    }

    public UpdateSysInfoParam(byte function, List<AttrBean> attrBeanList) {
        this.attrBeanList = attrBeanList;
        this.function = function;
    }

    public void setAttrBeanList(List<AttrBean> attrBeanList) {
        this.attrBeanList = attrBeanList;
    }

    public List<AttrBean> getAttrBeanList() {
        return attrBeanList;
    }

    @Override
    public byte[] getParamData() {
        int len = 0;
        List<byte[]> contentList = new ArrayList<>();
        for (AttrBean bean : attrBeanList){
            byte[] beanData = bean.getData();
            contentList.add(beanData);
            len += beanData.length;
        }
        byte[] data = new byte[len+1];
        data[0] = function;
        int index = 1;
        for (byte[] content : contentList){
            System.arraycopy(content,0,data,index,content.length);
            index +=content.length;
        }
        return data;
    }
}
