/*
 * Looks up product configuration read from a JSON asset. getCacheProductMessage reads that asset
 * and parses it with lenient Gson into a ProductMessage. Each device lookup here starts from that
 * call, so every call reads and parses the file again. The name lookups map a numeric setting
 * value to its title, Chinese or English according to the default locale's country. A missing
 * context, file, device section or list gives null or false instead of an exception.
 * getKeyFunctionListByMode and isCallMode split key functions into call-mode and other values by
 * range.
 */
package com.example.jlbtconnect.util;

import android.content.Context;
import android.text.TextUtils;

import com.example.jlbtconnect.data.product.KeySettingsBean;
import com.example.jlbtconnect.data.product.LedSettingsBean;
import com.example.jlbtconnect.data.product.ProductMessage;
import com.example.jlbtconnect.data.product.ValueBean;
import com.google.gson.GsonBuilder;
import com.jieli.jl_bt_rcsp.constant.AttrAndFunCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选型工具类
 *
 */
public class ProductUtil {
    private static final String JSON_FILE_PATH = "ac693x_json.txt";

    /**
     * 判断是否为GIF文件
     *
     * @param fileName gif 文件名
     * @return true: 是
     */
    public static boolean isGifFile(String fileName) {
        // The extension after the last dot is compared ignoring case: "a.GIF" matches, and
        // "b.gif.png" does not.
        if (TextUtils.isEmpty(fileName) || !fileName.contains(".")) return false;
        return "GIF".equalsIgnoreCase(fileName.substring(fileName.lastIndexOf(".") + 1));
    }

    /**
     * 获取已缓存的选型信息
     *
     * @param context 上下文
     * @return ProductMsgInfo
     */
    public static ProductMessage getCacheProductMessage(Context context) {
        if (context == null) return null;
        ProductMessage productMessage = null;
        //从Assets里面读取指定json文件获取对应的内容
        String json = AssetUtil.getFileFromAssets(context, JSON_FILE_PATH);
        if (!TextUtils.isEmpty(json)) {
            try {
                // Lenient mode lets Gson accept some malformed JSON. Any other parse exception is
                // caught, and the result stays null.
                productMessage = new GsonBuilder().setLenient().create().fromJson(json, ProductMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return productMessage;
    }

    /**
     * 获取产品类型
     *
     * @param context 上下文
     * @return 类型
     */
    public static String getProductType(Context context) {
        String productType = null;
        ProductMessage message = getCacheProductMessage(context);
        if (message != null) {
            ProductMessage.DeviceBean deviceBean = message.getDevice();
            if (deviceBean != null) {
                productType = deviceBean.getDevType();
            }
        }
        return productType;
    }

    /**
     * 获取当前设备选型对象
     *
     * @param context 上下文
     * @return 设备选型对象
     */
    public static ProductMessage.DeviceBean getDeviceMessage(Context context) {
        ProductMessage.DeviceBean deviceBean = null;
        ProductMessage message = getCacheProductMessage(context);
        if (message != null) {
            deviceBean = message.getDevice();
        }
        return deviceBean;
    }

    /**
     * 判断执行该活动时区域设置为中文还是英文
     *
     * @param valueBean 设置选项参数
     * @return 设置值
     */
    public static String getValue(ValueBean valueBean) {
        if (valueBean == null) return null;
        // Only the country is compared. An English locale with country CN gets the Chinese title,
        // and a Chinese locale for another country, such as TW, gets the English one.
        if (Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry())) {
            return valueBean.getTitle().getZh();//应用内配置语言为中文
        } else {
            return valueBean.getTitle().getEn();//应用内配置语言为英文
        }
    }

    /**
     * 获取指定设置值的名称
     *
     * @param valueBeans 设置列表项
     * @param itemValue  设置值
     * @return 设置项标识
     */
    private static String getValueFromList(List<ValueBean> valueBeans, int itemValue) {
        String ret = null;
        if (valueBeans != null) {
            // The loop goes on after a match, so when values repeat, the last matching item's
            // title is returned. The work-mode, mic-channel and in-ear lookups below return the
            // first match.
            for (ValueBean item : valueBeans) {
                if (itemValue == item.getValue()) {
                    ret = getValue(item);
                }
            }
        }
        return ret;
    }

    /**
     * 从缓存中获取按键设置选项
     *
     * @param context 上下文
     * @return 按键设置选项
     */
    public static KeySettingsBean getCacheKeySettings(Context context) {
        ProductMessage productMessage = getCacheProductMessage(context);
        if (productMessage == null || productMessage.getDevice() == null) {
            return null;
        }
        // This can itself be null when the JSON has no key settings section.
        return productMessage.getDevice().getKeySettings();
    }

    /**
     * 从缓存中获取灯控设置选项
     *
     * @param context 上下文
     * @return 灯控设置选项
     */
    public static LedSettingsBean getCacheLedSettings(Context context) {
        ProductMessage productMessage = getCacheProductMessage(context);
        if (productMessage == null || productMessage.getDevice() == null) {
            return null;
        }
        return productMessage.getDevice().getLedSettings();
    }

    /**
     * 获取列表
     *
     * @param context 上下文
     * @param item    列表类型
     * @return 列表
     */
    public static List<ValueBean> getCacheList(Context context, int item) {
        ProductMessage productMessage = getCacheProductMessage(context);
        List<ValueBean> ret = null;
        if (productMessage == null || productMessage.getDevice() == null) {
            return null;
        }
        // Any other code returns null.
        if (item == AttrAndFunCode.ADV_TYPE_WORK_MODE) { //工作模式
            ret = productMessage.getDevice().getWorkModes();
        } else if (item == AttrAndFunCode.ADV_TYPE_MIC_CHANNEL_SETTINGS) { //麦克风通道
            ret = productMessage.getDevice().getMicChannels();
        } else if (item == AttrAndFunCode.ADV_TYPE_IN_EAR_CHECK) { //入耳检测
            ret = productMessage.getDevice().getInEarCheck();
        }
        return ret;
    }

    /**
     * 获取按键设置选项名称
     *
     * @param context  上下文
     * @param item     设置选项
     * @param itemValue 设置值
     * @return 当前设置项的名称
     */
    public static String getKeySettingsName(Context context, int item, int itemValue) {
        KeySettingsBean keySettingsBean = getCacheKeySettings(context);
        if (keySettingsBean != null) {
            String ret = null;
            // item takes the Constant.KEY_FIELD_KEY_* codes. Any other code, or a value missing
            // from the chosen list, gives null.
            if (item == Constant.KEY_FIELD_KEY_NUM) {
                ret = getValueFromList(keySettingsBean.getKeyNums(), itemValue);
            } else if (item == Constant.KEY_FIELD_KEY_ACTION) {
                ret = getValueFromList(keySettingsBean.getKeyActions(), itemValue);
            } else if (item == Constant.KEY_FIELD_KEY_FUNCTION) {
                ret = getValueFromList(keySettingsBean.getKeyFunctions(), itemValue);
            }
            return ret;
        }
        return null;
    }

    /**
     * 获取灯控选项名称
     *
     * @param context  上下文
     * @param item     设置选项
     * @param itemValue 设置值
     * @return 当前设置项的名称
     */
    public static String getLedSettingsName(Context context, int item, int itemValue) {
        LedSettingsBean ledSettingsBean = getCacheLedSettings(context);
        if (ledSettingsBean != null) {
            String ret = null;
            // item takes the Constant.KEY_FIELD_LED_* codes. The key field codes share the values
            // 1 and 2 but are never checked here.
            if (item == Constant.KEY_FIELD_LED_SCENE) {
                ret = getValueFromList(ledSettingsBean.getScenes(), itemValue);
            } else if (item == Constant.KEY_FIELD_LED_EFFECT) {
                ret = getValueFromList(ledSettingsBean.getEffects(), itemValue);
            }
            return ret;
        }
        return null;
    }

    /**
     * 获取当前工作模式
     *
     * @param context   上下文
     * @param itemValue 当前值
     * @return 名称
     */
    public static String getWorkModeName(Context context, int itemValue) {
        if (context == null) return null;
        ProductMessage productMessage = getCacheProductMessage(context);
        if (productMessage == null || productMessage.getDevice() == null) {
            return null;
        }
        // This does the same search as getValueFromList over the work modes, but stops at the
        // first match.
        List<ValueBean> workModes = productMessage.getDevice().getWorkModes();
        if (workModes != null) {
            for (ValueBean temp : workModes) {
                if (temp.getValue() == itemValue) {
                    return getValue(temp);
                }
            }
        }
        return null;
    }

    /**
     * 获取麦克风通道
     *
     * @param context   上下文
     * @param itemValue 当前值
     * @return 名称
     */
    public static String getMicChannelName(Context context, int itemValue) {
        if (context == null) return null;
        ProductMessage productMessage = getCacheProductMessage(context);
        if (productMessage == null || productMessage.getDevice() == null) {
            return null;
        }
        List<ValueBean> micChannels = productMessage.getDevice().getMicChannels();
        if (micChannels != null) {
            for (ValueBean temp : micChannels) {
                if (temp.getValue() == itemValue) {
                    return getValue(temp);
                }
            }
        }
        return null;
    }

    /**
     * 获取入耳检测选项
     *
     * @param context   上下文
     * @param itemValue 设定值
     * @return 名称
     */
    public static String getInEarCheckOption(Context context, int itemValue) {
        if (context == null) return null;
        ProductMessage productMessage = getCacheProductMessage(context);
        if (productMessage == null || productMessage.getDevice() == null) {
            return null;
        }
        List<ValueBean> inEarCheck = productMessage.getDevice().getInEarCheck();
        if (inEarCheck != null) {
            for (ValueBean temp : inEarCheck) {
                if (temp.getValue() == itemValue) {
                    return getValue(temp);
                }
            }
        }
        return null;
    }

    /**
     * 获取是否产品设置OTA功能
     *
     * @param context 上下文
     * @return true: 是
     */
    public static boolean isNeedOta(Context context) {
        boolean ret = false;
        if (context == null) return false;
        ProductMessage productMessage = getCacheProductMessage(context);
        if (productMessage == null || productMessage.getDevice() == null) {
            return false;
        }
        ProductMessage.DeviceBean bean = productMessage.getDevice();
        // The flag is an int. Any positive value means OTA is offered, and 0 or a negative value
        // means it is not. The two checks below use the same rule.
        if (bean.getHasOta() > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * 获取是否有还原设置功能
     *
     * @param context 上下文
     * @return true: 有
     */
    public static boolean isHasRestoreSettings(Context context) {
        boolean ret = false;
        if (context == null) return false;
        ProductMessage productMessage = getCacheProductMessage(context);
        if (productMessage == null || productMessage.getDevice() == null) {
            return false;
        }
        ProductMessage.DeviceBean bean = productMessage.getDevice();
        if (bean.getHasRestoreSettings() > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * 获取是否支持“清除配对列表”选项
     *
     * @param context 上下文
     * @return true: 支持
     */
    public static boolean isHasClearPairedRecord(Context context) {
        boolean ret = false;
        if (context == null) return false;
        ProductMessage productMessage = getCacheProductMessage(context);
        if (productMessage == null || productMessage.getDevice() == null) {
            return false;
        }
        ProductMessage.DeviceBean bean = productMessage.getDevice();
        if (bean.getHasClearPairedRecord() > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Keeps the items whose value lies on the same side of the call-mode range as mode. For mode
     * 130 only values from 128 to 255 are kept, and for mode 5 only values outside that range. A
     * null list gives an empty list, never null.
     */
    public static List<ValueBean> getKeyFunctionListByMode(List<ValueBean> list, int mode) {
        List<ValueBean> ret = new ArrayList<>();
        if (list != null) {
            boolean isCallMode = isCallMode(mode);
            for (ValueBean item : list) {
                if (isCallMode(item.getValue()) == isCallMode) {
                    ret.add(item);
                }
            }
        }
        return ret;
    }

    // 通话模式取值范围 [128, 256)
    public static boolean isCallMode(int mode) {
        // The range is half-open: 128 and 255 are call modes, and 256 is not.
        return mode >= 128 && mode < 256;
    }
}
