/*
 * Converts between raw byte streams and command objects for a framed request and reply protocol.
 * Incoming bytes go through findPacketData, which finds frames marked by a three-byte prefix and
 * an end byte, keeps any incomplete tail in a static cache for the next call, and turns each frame
 * body into a BasePacket. convert2Command then maps a packet to a typed command by opcode, reusing
 * the pending command that CommandHelper holds for the same opcode and sequence number when the
 * packet is type 0. Outgoing commands take the reverse path through convert2BasePacket and
 * packSendBasePacket. The static MTU limits bound accepted frame and attribute lengths, and the
 * device's target-info reply can change them.
 */
package com.jieli.jl_bt_rcsp.tool;

import android.text.TextUtils;

import com.jieli.jl_bt_rcsp.constant.AttrAndFunCode;
import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.constant.RcspConstant;
import com.jieli.jl_bt_rcsp.data.model.AttrBean;
import com.jieli.jl_bt_rcsp.data.model.base.BasePacket;
import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParam;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.data.model.command.ADVSysOpCmd;
import com.jieli.jl_bt_rcsp.data.model.command.DataCmd;
import com.jieli.jl_bt_rcsp.data.model.command.FunctionCmd;
import com.jieli.jl_bt_rcsp.data.model.command.GetADVInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.GetSysInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.GetTargetInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.NotifyAdvInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.NotifyCommunicationWayCmd;
import com.jieli.jl_bt_rcsp.data.model.command.RebootDeviceCmd;
import com.jieli.jl_bt_rcsp.data.model.command.RequestAdvOpCmd;
import com.jieli.jl_bt_rcsp.data.model.command.SetADVInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.SetDeviceNotifyAdvInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.SetSysInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.SettingsMtuCmd;
import com.jieli.jl_bt_rcsp.data.model.command.UpdateSysInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.device.EqInfo;
import com.jieli.jl_bt_rcsp.data.model.device.MusicInfo;
import com.jieli.jl_bt_rcsp.data.model.device.MusicStatusInfo;
import com.jieli.jl_bt_rcsp.data.model.device.PlayModeInfo;
import com.jieli.jl_bt_rcsp.data.model.device.VolumeInfo;
import com.jieli.jl_bt_rcsp.data.model.parameter.ADVSysOpParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.DataParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.FunctionParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.GetADVInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.GetSysInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.GetTargetInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.NotifyAdvInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.NotifyCommunicationWayParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.RebootDeviceParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.RequestAdvOpParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.SetADVInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.SetDeviceNotifyAdvInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.SetSysInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.SettingsMtuParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.UpdateSysInfoParam;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.ADVSysOpResponse;
import com.jieli.jl_bt_rcsp.data.model.response.RebootDeviceResponse;
import com.jieli.jl_bt_rcsp.data.model.response.SetADVResponse;
import com.jieli.jl_bt_rcsp.data.model.response.SetDeviceNotifyAdvInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.SettingsMtuResponse;
import com.jieli.jl_bt_rcsp.data.model.response.SysInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.TargetInfoResponse;
import com.jieli.jl_bt_rcsp.util.CHexConverter;
import com.jieli.jl_bt_rcsp.util.JL_Log;
import com.jieli.jl_bt_rcsp.util.ParseDataUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All state is static, so every caller shares one reassembly cache and one pair of MTU limits.
 * Callers are expected to feed a single byte stream to findPacketData in arrival order, because a
 * partial frame cached by one call is joined to the front of the next call's bytes.
 */
public class ParseHelper {
    private static String TAG = "ParseHelper";
    /**
     * Upper bound on the parameter length of an incoming frame; findPacketData drops larger
     * frames. It changes only through setMaxReceiveMtu, which the target-info parser calls with
     * the device's send size.
     */
    private static int MAX_RECEIVE_MTU = RcspConstant.DEFAULT_PROTOCOL_MTU;
    /**
     * Bound on the length byte of each attribute item in the target-info and ADV-info replies, and
     * the default value for a new SettingsMtuCmd. The target-info parser sets it from the device's
     * receive size.
     */
    private static int MAX_COMMUNICATION_MTU = RcspConstant.DEFAULT_PROTOCOL_MTU;
    /**
     * First, second and third bytes of every frame, in that order; both the scanner and the packer
     * use these three constants.
     */
    private static final byte PREFIX_FLAG_FIRST = (byte) 0xFE;
    private static final byte PREFIX_FLAG_SECOND = (byte) 0xDC;
    private static final byte PREFIX_FLAG_THIRD = (byte) 0xBA;

    /**
     * Closing byte that must sit right after the parameter bytes for a frame to be accepted.
     */
    private static final byte END_FLAG = (byte) 0xEF;

    /**
     * Holds the bytes of an incomplete frame between calls to findPacketData, starting at its
     * first prefix byte.
     */
    private static byte[] cacheBuf;
    /**
     * Number of valid bytes in cacheBuf; zero means there is nothing to prepend to the next
     * buffer.
     */
    private static int cacheLen;

    /**
     * Uppercase hex digits indexed by nibble value, used to format Bluetooth addresses.
     */
    private static final char[] mChars = "0123456789ABCDEF".toCharArray();

    /**
     * Ignores zero, negative and unchanged values, so the limit can only move to another positive
     * size.
     */
    public static void setMaxCommunicationMtu(int mtu) {
        if (mtu > 0 && MAX_COMMUNICATION_MTU != mtu) {
            MAX_COMMUNICATION_MTU = mtu;
        }
    }

    public static int getMaxCommunicationMtu() {
        return MAX_COMMUNICATION_MTU;
    }

    /**
     * Same rule as setMaxCommunicationMtu: only a positive value that differs from the current one
     * is stored.
     */
    public static void setMaxReceiveMtu(int mtu) {
        if (mtu > 0 && MAX_RECEIVE_MTU != mtu) {
            MAX_RECEIVE_MTU = mtu;
        }
    }

    /**
     * 解析数据包
     *
     * @param recvBuf 接收的原始数据
     * @return 解析到的数据
     */
    public static ArrayList<BasePacket> findPacketData(byte[] recvBuf) {
        // Stays null for null or empty input, so the method then returns null without touching the
        // cache.
        ArrayList<BasePacket> basePackets = null;
        if (recvBuf != null && recvBuf.length > 0) {
            int bufLen = recvBuf.length;

            byte[] tempBuf;
            // A cached tail from the previous call goes in front of the new bytes, and the
            // combined length becomes the scan length. cacheLen is cleared right away, so a new
            // tail is cached only if this scan leaves one.
            if (cacheLen > 0) {
                tempBuf = new byte[bufLen + cacheLen];
                System.arraycopy(cacheBuf, 0, tempBuf, 0, cacheLen); //合并数据
                System.arraycopy(recvBuf, 0, tempBuf, cacheLen, bufLen);
                bufLen += cacheLen;
                cacheLen = 0;
            } else {
                // Without a cached tail, the scan works on a copy of the caller's array.
                tempBuf = recvBuf.clone();
            }
            basePackets = new ArrayList<>();
            // headIndex points at the frame's flag byte, three bytes after the prefix start; -1
            // means no prefix found yet.
            int headIndex = -1;
            int index = 0;
            // Each pass looks for a prefix from index, then tries to cut one whole frame from
            // there. Bytes after the last complete frame that hold no prefix are logged and
            // dropped, not cached.
            while (index < bufLen) {
                // A prefix that is cut off by the end of the buffer (FE, FE DC, or FE DC BA with
                // nothing after it) is cached from its first byte, and the scan stops; headIndex
                // then stays -1, so the outer loop logs and breaks.
                for (int i = index; i < bufLen; i++) {
                    if (tempBuf[i] == PREFIX_FLAG_FIRST) {
                        // If the buffer ends right after a lone FE, that one byte is cached, since
                        // the next call may start with DC BA.
                        if (i + 1 >= bufLen) {
                            putDataInCache(tempBuf, i, bufLen - i);
                            break;
                        }
                        if (tempBuf[i + 1] == PREFIX_FLAG_SECOND) {
                            if (i + 2 >= bufLen) {
                                putDataInCache(tempBuf, i, bufLen - i);
                                break;
                            }
                            if (tempBuf[i + 2] == PREFIX_FLAG_THIRD) {
                                // A full prefix needs at least one byte after it before a header
                                // can be read; otherwise the three prefix bytes alone are cached.
                                if (i + 3 < bufLen) {
                                    headIndex = i + 3;
                                } else {
                                    putDataInCache(tempBuf, i, bufLen - i);
                                }
                                break;
                            }

                        }
                    }
                }


                // Frame layout from headIndex: flag (1), opCode (1), parameter length (2),
                // parameters, end byte. For a parameter length of 2, the whole frame is 3 + 4 + 2
                // + 1 = 10 bytes, and the end byte sits at headIndex + 6.
                if (headIndex > 0) {
                    // All four header bytes must be present before the length can be read;
                    // otherwise the frame is cached from its prefix.
                    if (headIndex + 4 <= bufLen) {
                        // flag(1 byte) + opCode(1 byte) + param length(2 byte)
                        byte[] lenBytes = new byte[2];
                        System.arraycopy(tempBuf, headIndex + 2, lenBytes, 0, lenBytes.length);
                        // The two length bytes follow the flag and opCode, so they are at
                        // headIndex + 2 and headIndex + 3.
                        int paramLen = CHexConverter.bytesToInt(lenBytes[0], lenBytes[1]);
                        if (paramLen > MAX_RECEIVE_MTU) {
                            JL_Log.e(TAG, String.format(Locale.getDefault(), "findPacketData :: data length[%d] over MAX_RECEIVE_MTU[%d], cast away", paramLen, MAX_RECEIVE_MTU));
                            // Skips an oversized frame: the next pass looks for a prefix from
                            // its flag byte on.
                            index = headIndex;
                            headIndex = -1;
                            continue;
                        }
                        // Checks that the parameters and the end byte fit in the buffer. With
                        // headIndex 3 and paramLen 2, bufLen must be at least 10.
                        if (headIndex + paramLen + 4 + 1 <= bufLen) {
                            byte endFlag = tempBuf[headIndex + paramLen + 4];
                            // Only a frame whose end byte matches is parsed; the body given to
                            // parsePacketData is the header plus parameters without prefix or end
                            // byte.
                            if (END_FLAG == endFlag) {
                                byte[] body = new byte[paramLen + 4];
                                System.arraycopy(tempBuf, headIndex, body, 0, body.length);
                                BasePacket basePacket = parsePacketData(body);
                                // parsePacketData returns null for a malformed body; such a frame
                                // is skipped but its bytes are still consumed.
                                if (basePacket != null) {
                                    basePackets.add(basePacket);
                                }
                                // The next scan starts just past the end byte: headIndex +
                                // paramLen + 4 + 1, which is 10 in the example above.
                                index = headIndex + paramLen + 4 + 1;
                                // A frame that ends exactly at the buffer's end finishes the scan,
                                // with nothing left to cache.
                                if (index == bufLen) break;
                                headIndex = -1;
                                continue;
                            }
                            // On a wrong end byte the scan start moves one byte forward and the
                            // prefix search runs again.
                            index++;
                            continue;
                        }
                        // The header is complete but the parameters or end byte are not here yet,
                        // so everything from the prefix start is kept for the next call.
                        putDataInCache(tempBuf, headIndex - 3, bufLen - (headIndex - 3));
                    } else {
                        putDataInCache(tempBuf, headIndex - 3, bufLen - (headIndex - 3));
                    }
                    break;
                }
                // Reached only when this pass found no full prefix; any partial prefix was already
                // cached by the inner loop.
                JL_Log.w(TAG, " not find head data : ");
                break;
            }
        }
        // An empty list is turned into null, so callers see null both for bad input and for input
        // with no complete frame.
        return (basePackets != null && basePackets.size() > 0) ? basePackets : null;
    }

    /**
     * Replaces any earlier cache with a copy of sources[startIndex, startIndex + len). A range
     * that does not fit, or a zero length, is ignored and leaves the old cache in place.
     */
    private static void putDataInCache(byte[] sources, int startIndex, int len) {
        if (sources == null || sources.length <= 0 || startIndex < 0 || len <= 0 || startIndex + len > sources.length) {
            return;
        }
        cacheBuf = new byte[len];
        System.arraycopy(sources, startIndex, cacheBuf, 0, len);
        cacheLen = len;
    }

    /**
     * Expects the body without prefix and end byte: flag, opCode, two length bytes, then
     * parameters. Returns null if the body is shorter than four bytes or too short for its
     * declared length.
     */
    private static BasePacket parsePacketData(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        // The packet type and the response flag come from positions 7 and 6 of the bit array that
        // CHexConverter.getBooleanArrayBig builds from the flag byte; packSendBasePacket writes
        // them as bits 0x80 and 0x40.
        byte[] flagBytes = CHexConverter.getBooleanArrayBig(data[0]);

        int opCode = CHexConverter.byteToInt(data[1]);
        byte[] lengthBytes = new byte[2];
        System.arraycopy(data, 2, lengthBytes, 0, lengthBytes.length);
        int paramLen = CHexConverter.bytesToInt(lengthBytes[0], lengthBytes[1]);
        BasePacket basePacket = new BasePacket();
        int type = CHexConverter.byteToInt(flagBytes[7]);
        int response = CHexConverter.byteToInt(flagBytes[6]);
        basePacket.setType(type);
        basePacket.setHasResponse(response);
        basePacket.setOpCode(opCode);
        basePacket.setParamLen(paramLen);
        // With a zero parameter length, the packet keeps only type, response flag and opCode, and
        // status and sequence number stay at their defaults.
        if (paramLen > 0) {
            // Fixed bytes inside the parameters: a status byte for type 0, one sequence byte, and
            // an extra sub-opcode byte for CMD_DATA. For type 0 with CMD_DATA, headerLen is 3, so
            // paramLen 5 leaves 2 bytes of content.
            int headerLen = (type == 0 ? 1 : 0) + 1 + (opCode == Command.CMD_DATA ? 1 : 0);
            if (paramLen < headerLen || data.length < 4 + paramLen) {
                JL_Log.e(TAG, String.format(Locale.getDefault(), "-parsePacketData- param length[%d] is invalid, data length[%d]", paramLen, data.length));
                return null;
            }
            int index = 4;
            byte[] status = new byte[1];
            byte[] sn = new byte[1];
            byte[] xm_op_code = new byte[1];
            // Type 0 packets carry a status byte before the sequence number; type 1 packets start
            // straight with the sequence number.
            if (type == 0) {
                // 带状态的数据包
                System.arraycopy(data, index, status, 0, status.length);
                basePacket.setStatus(CHexConverter.byteToInt(status[0]));
                index += status.length;
            }
            System.arraycopy(data, index, sn, 0, sn.length);
            basePacket.setOpCodeSn(CHexConverter.byteToInt(sn[0]));
            index += sn.length;
            if (opCode == Command.CMD_DATA) {
                System.arraycopy(data, index, xm_op_code, 0, xm_op_code.length);
                basePacket.setXmOpCode(CHexConverter.byteToInt(xm_op_code[0]));
                index += xm_op_code.length;
            }
            // Content is whatever the declared length leaves after the fixed bytes; index - 4 is
            // how many fixed bytes were read. A paramLen equal to headerLen gives an empty content
            // array, not null.
            byte[] content = new byte[paramLen - (index - 4)];
            System.arraycopy(data, index, content, 0, content.length);
            basePacket.setParamData(content);
            JL_Log.w(TAG, "-parsePacketData- packet type : " + basePacket.getType()
                    + ",opCode : " + basePacket.getOpCode() + ",opCodeSn : " + basePacket.getOpCodeSn());
        }
        return basePacket;
    }

    /**
     * 转化成具体命令。
     *
     * @param basePacket 基础数据包
     * @return 具体命令，若为null表示不是存在的命令
     */
    public static CommandBase convert2Command(BasePacket basePacket) {
        // Only the switch's case 0 stores into cmd; every other case returns its own object.
        CommandBase cmd = null;
        if (basePacket == null) return null;
        // Opcodes with a dedicated command class are handled first; only when packCommandObject
        // returns null does the generic mapping below run.
        CommandBase command = packCommandObject(basePacket);
        if (command != null) return command;
        int commandType = 0;
        CommandBase baseCmd = null;
        // Only type 0 packets are matched to a pending command by opcode and sequence number; type
        // 1 packets always produce a new object.
        if (basePacket.getType() == 0) {
            baseCmd = CommandHelper.getInstance().getCommand(basePacket.getOpCode(), basePacket.getOpCodeSn());
        }
        // A found pending command decides the category itself. Otherwise a type 1 packet gets
        // category 2 or 3 when its response flag is set (2 if it carries data), category 1 when it
        // carries data without the flag, and 0 when it carries neither.
        if (baseCmd != null) {
            commandType = baseCmd.getType();
            JL_Log.d(TAG, " commandType:::: " + commandType);
        } else if (basePacket.getType() == 1) {
            if (basePacket.getHasResponse() == 1) {
                commandType = basePacket.getParamData() != null ? 2 : 3;
            } else if (basePacket.getParamData() != null) {
                commandType = 1;
            }
        } else if (basePacket.getParamData() != null) {
            byte[] data = packSendBasePacket(basePacket);
            if (data != null) {
                JL_Log.w(TAG, " unknown data ::::::: " +
                        CHexConverter.byte2HexStr(data, data.length));
            }
            return null;
        }
        // 0: 无参数, 1: 带参数, 2: 带参数和回复, 3: 带回复
        switch (commandType) {
            // Data from a packet without the response flag becomes the parameter of a new
            // CommandWithParam, along with the sub-opcode.
            case 1:
                BaseParameter baseParameter = new BaseParameter();
                baseParameter.setXmOpCode(basePacket.getXmOpCode());
                baseParameter.setParamData(basePacket.getParamData());
                CommandWithParam commandWithParam = new CommandWithParam<>(basePacket.getOpCode(), CommandWithParam.class.getSimpleName(), baseParameter);
                commandWithParam.setType(commandType);
                commandWithParam.setOpCodeSn(basePacket.getOpCodeSn());
                commandWithParam.setStatus(basePacket.getStatus());
                return commandWithParam;
            case 2:
                // For a pending command only the response is replaced with the raw data; its
                // sequence number and status are left as they were.
                if (baseCmd != null) {
                    CommandWithParamAndResponse cmdParamAndRes = (CommandWithParamAndResponse) baseCmd;
                    CommonResponse response = new CommonResponse();
                    response.setRawData(basePacket.getParamData());
                    cmdParamAndRes.setResponse(response);
                    return baseCmd;
                } else {
                    baseParameter = new BaseParameter();
                    CommandWithParamAndResponse cmdParamAndRes = new CommandWithParamAndResponse<>(basePacket.getOpCode(), CommandWithParamAndResponse.class.getSimpleName(), baseParameter);
                    // A type 1 packet is a request from the device, so its data and sub-opcode
                    // become the parameter rather than a response.
                    if (basePacket.getType() == 1) {
                        baseParameter.setXmOpCode(basePacket.getXmOpCode());
                        baseParameter.setParamData(basePacket.getParamData());
                    } else {
                        CommonResponse response = new CommonResponse();
                        response.setRawData(basePacket.getParamData());
                        response.setXmOpCode(basePacket.getXmOpCode());
                        cmdParamAndRes.setResponse(response);
                    }
                    cmdParamAndRes.setType(commandType);
                    cmdParamAndRes.setOpCodeSn(basePacket.getOpCodeSn());
                    cmdParamAndRes.setStatus(basePacket.getStatus());
                    return cmdParamAndRes;
                }
            // Category 0 carries no payload, so only opcode, sequence number and status are
            // copied.
            case 0:
                cmd = new CommandBase(basePacket.getOpCode(), CommandBase.class.getSimpleName());
                cmd.setType(commandType);
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
                cmd.setStatus(basePacket.getStatus());
                return cmd;
            case 3:
                // Unlike case 2, the pending command here also gets its category, sequence number
                // and status updated from the packet, besides the new response.
                CommonResponse response = new CommonResponse();
                response.setRawData(basePacket.getParamData());
                response.setXmOpCode(basePacket.getXmOpCode());
                if (baseCmd != null) {
                    CommandWithResponse cmdWithResponse = (CommandWithResponse) baseCmd;
                    cmdWithResponse.setType(commandType);
                    cmdWithResponse.setOpCodeSn(basePacket.getOpCodeSn());
                    cmdWithResponse.setStatus(basePacket.getStatus());
                    cmdWithResponse.setResponse(response);
                    return cmdWithResponse;
                } else {
                    CommandWithResponse cmdWithResponse = new CommandWithResponse<>(basePacket.getOpCode(), CommandWithResponse.class.getSimpleName());
                    cmdWithResponse.setType(commandType);
                    cmdWithResponse.setOpCodeSn(basePacket.getOpCodeSn());
                    cmdWithResponse.setStatus(basePacket.getStatus());
                    cmdWithResponse.setResponse(response);
                    return cmdWithResponse;
                }
        }
        return cmd;
    }

    /**
     * 转化基础大数据包
     *
     * @param cmd  命令
     * @param type 类型
     * @return 基础大数据包
     */
    public static BasePacket convert2BasePacket(CommandBase cmd, int type) {
        // cmd.getType() is the command category 0 to 3, while the type argument becomes the
        // packet's flag bit; the two are independent. Any category outside 0 to 3 yields null.
        if (cmd == null) return null;
        if (cmd.getType() == 0) {
            BasePacket basePacket = new BasePacket();
            basePacket.setType(type)
                    .setHasResponse(0)
                    .setOpCode(cmd.getId())
                    .setOpCodeSn(cmd.getOpCodeSn());
            // paramLen counts the sequence byte, plus a status byte when the packet type is 0,
            // plus a sub-opcode byte for CMD_DATA, plus any parameter bytes. Type 0, CMD_DATA with
            // 3 bytes of data gives 1 + 1 + 1 + 3 = 6.
            int paramLen = 1;
            if (basePacket.getType() == 0) {
                basePacket.setStatus(cmd.getStatus());
                paramLen++;
            }
            if (basePacket.getOpCode() == Command.CMD_DATA) paramLen++;
            basePacket.setParamLen(paramLen);
            return basePacket;
        } else if (cmd.getType() == 1) {
            CommandWithParam commandWithParam = (CommandWithParam) cmd;
            BasePacket basePacket = new BasePacket();
            basePacket.setType(type)
                    .setHasResponse(0)
                    .setOpCode(commandWithParam.getId())
                    .setOpCodeSn(commandWithParam.getOpCodeSn());
            int paramLen = 1;
            if (basePacket.getType() == 0) {
                basePacket.setStatus(commandWithParam.getStatus());
                paramLen++;
            }
            if (basePacket.getOpCode() == Command.CMD_DATA) paramLen++;
            // The sub-opcode is taken from the parameter even when its data is null; only non-null
            // data adds to the length.
            if (commandWithParam.getParam() != null) {
                byte[] params = commandWithParam.getParam().getParamData();
                basePacket.setXmOpCode(commandWithParam.getParam().getXmOpCode());
                if (params != null) {
                    basePacket.setParamData(params);
                    paramLen += params.length;
                }
            }
            basePacket.setParamLen(paramLen);
            return basePacket;
        } else if (cmd.getType() == 2) {
            CommandWithParamAndResponse response = (CommandWithParamAndResponse) cmd;
            BasePacket basePacket = new BasePacket();
            basePacket.setType(type)
                    .setHasResponse(1)
                    .setOpCode(response.getId())
                    .setOpCodeSn(response.getOpCodeSn());
            int paramLen = 1;
            // A type 0 packet is sent with the response flag cleared even for categories that
            // expect a reply, and it carries the status byte.
            if (basePacket.getType() == 0) {
                basePacket.setHasResponse(0);
                basePacket.setStatus(cmd.getStatus());
                paramLen++;
            }
            if (basePacket.getOpCode() == Command.CMD_DATA) paramLen++;
            if (response.getParam() != null) {
                byte[] params = response.getParam().getParamData();
                basePacket.setXmOpCode(response.getParam().getXmOpCode());
                if (params != null) {
                    basePacket.setParamData(params);
                    paramLen += params.length;
                }
            }
            basePacket.setParamLen(paramLen);
            return basePacket;
        } else if (cmd.getType() == 3) {
            CommandWithResponse response = (CommandWithResponse) cmd;
            BasePacket basePacket = new BasePacket();
            basePacket.setType(type)
                    .setHasResponse(1)
                    .setOpCode(response.getId())
                    .setOpCodeSn(response.getOpCodeSn());
            int paramLen = 1;
            if (basePacket.getType() == 0) {
                basePacket.setHasResponse(0);
                basePacket.setStatus(cmd.getStatus());
                paramLen++;
            }
            if (basePacket.getOpCode() == Command.CMD_DATA) paramLen++;
            basePacket.setParamLen(paramLen);
            return basePacket;
        } else {
            return null;
        }
    }

    /**
     * 将基础协议数据组合成可发送的数据包
     *
     * @param basePacket 基础数据包
     * @return 组合后数据包
     */
    public static byte[] packSendBasePacket(BasePacket basePacket) {
        // Output is prefix (3) + flag, opCode, length (4) + parameters + end byte (1); paramLen 2
        // gives a 10-byte array. The result is null for a null packet, or when the bytes written
        // do not add up to paramLen.
        if (basePacket != null) {
            int paramLen = basePacket.getParamLen();
            int headerLen = 4; //协议头(flag + opCode + paramLen) 共4个字节
            int endFlagLen = 1; // 结束标志 1个字节

            byte[] prefix = new byte[]{
                    PREFIX_FLAG_FIRST,
                    PREFIX_FLAG_SECOND,
                    PREFIX_FLAG_THIRD
            };
            byte[] src = new byte[prefix.length + headerLen + paramLen + endFlagLen];
            byte[] body = new byte[headerLen + paramLen];
            byte[] opCodeArr = new byte[2];
            // Flag bit 0x80 marks type 1 and bit 0x40 marks the response flag; parsePacketData
            // reads the same two bits back.
            byte flag = 0;
            if (basePacket.getType() == 1) {
                flag |= (byte) 0x80;//0B 1000 0000
            }

            if (basePacket.getHasResponse() == 1) {
                flag |= (byte) 0x40;//0B 0100 0000
            }
            opCodeArr[0] = flag;
            opCodeArr[1] = (byte) basePacket.getOpCode();
            // The length is written as two bytes by CHexConverter.int2byte2, the same width
            // findPacketData reads back.
            byte[] paramLenBytes = CHexConverter.int2byte2(paramLen);
            //协议数据 status + sn + xm_op_code + param
            byte[] paramBytes = new byte[paramLen];
            byte[] status = new byte[]{(byte) basePacket.getStatus()};
            byte[] opCodeSn = new byte[]{(byte) basePacket.getOpCodeSn()};
            int index = 0;
            // Type 1 parameters are sequence number, optional sub-opcode, then data; no status
            // byte is written for this type.
            if (basePacket.getType() == 1) {
                System.arraycopy(opCodeSn, 0, paramBytes, index, opCodeSn.length);
                index += opCodeSn.length;
                if (basePacket.getOpCode() == Command.CMD_DATA) {
                    byte[] xmOpCode = new byte[1];
                    xmOpCode[0] = (byte) basePacket.getXmOpCode();
                    System.arraycopy(xmOpCode, 0, paramBytes, index, xmOpCode.length);
                    index += xmOpCode.length;
                }
                if (basePacket.getParamData() != null) {
                    JL_Log.d(TAG, "data len : " + basePacket.getParamData().length + " ,index : " + index + ", paramLen : " + paramLen);
                    // Data is copied only when it covers every byte that paramLen still expects;
                    // longer data is cut to fit, and shorter data is skipped, which then fails the
                    // index check below.
                    if (basePacket.getParamData().length >= paramLen - index) {
                        System.arraycopy(basePacket.getParamData(), 0, paramBytes, index, paramLen - index);
                        index += paramLen - index;
                    }
                }

            } else {
                // Type 0 parameters start with the status byte, then sequence number, optional
                // sub-opcode and data.
                System.arraycopy(status, 0, paramBytes, index, status.length);
                index += status.length;
                System.arraycopy(opCodeSn, 0, paramBytes, index, opCodeSn.length);
                index += opCodeSn.length;
                if (basePacket.getOpCode() == Command.CMD_DATA) {
                    byte[] xmOpCode = new byte[1];
                    xmOpCode[0] = (byte) basePacket.getXmOpCode();
                    System.arraycopy(xmOpCode, 0, paramBytes, index, xmOpCode.length);
                    index += xmOpCode.length;
                }
                if (basePacket.getParamData() != null) {
                    byte[] param = basePacket.getParamData();
                    // This branch copies exactly the bytes paramLen still expects, with no length
                    // check before the copy.
                    System.arraycopy(param, 0, paramBytes, index, paramLen - index);
                    index += paramLen - index;
                }

            }

            // Catches a declared paramLen that the written fields do not fill, for example a
            // length that counts data the packet does not hold.
            if (index != paramLen) {
                JL_Log.e(TAG, "param data is error. index : " + index + ", paramLen : " + paramLen);
                return null;
            }
            // The body is flag and opCode, then the two length bytes, then the parameters,
            // matching what parsePacketData expects.
            System.arraycopy(opCodeArr, 0, body, 0, opCodeArr.length);
            System.arraycopy(paramLenBytes, 0, body, opCodeArr.length, 2);
            System.arraycopy(paramBytes, 0, body, opCodeArr.length + 2, paramLen);

            System.arraycopy(prefix, 0, src, 0, prefix.length);
            System.arraycopy(body, 0, src, prefix.length, body.length);

            System.arraycopy(new byte[]{END_FLAG}, 0, src, prefix.length + body.length, endFlagLen);

            // Wrapping and ordering the buffer does not change the bytes. The returned array is the
            // same src array.
            ByteBuffer buffer = ByteBuffer.wrap(src);
            buffer.order(ByteOrder.BIG_ENDIAN);
            return buffer.array();
        }
        return null;
    }

    /**
     * Dispatches on opcode to the dedicated converters. Unlisted opcodes return null so
     * convert2Command falls back to its generic categories.
     */
    private static CommandBase packCommandObject(BasePacket basePacket) {
        CommandBase packCmd = null;
        if (basePacket != null) {
            int opCode = basePacket.getOpCode();
            int opCodeSn = basePacket.getOpCodeSn();
            CommandBase baseCmd = null;
            // As in convert2Command, only type 0 packets are looked up as replies to a pending
            // command; the converters then reuse that object instead of building a new one.
            if (basePacket.getType() == 0) {
                baseCmd = CommandHelper.getInstance().getCommand(opCode, opCodeSn);
            }
            // Every CMD_DATA packet becomes a new DataCmd carrying the content and sub-opcode,
            // whatever its type and even when a pending command exists.
            if (opCode == Command.CMD_DATA) {
                DataParam dataParam = new DataParam(basePacket.getParamData());
                dataParam.setXmOpCode(basePacket.getXmOpCode());
                packCmd = new DataCmd(dataParam);
                packCmd.setOpCodeSn(opCodeSn);
                packCmd.setStatus(basePacket.getStatus());
            } else if (opCode == Command.CMD_GET_TARGET_INFO) {
                packCmd = convertToGetTargetInfoCmd(baseCmd, basePacket);
            } else if (opCode == 0x0B) {
                packCmd = convertToNotifyCommunicationWayCmd(baseCmd, basePacket);
            } else if (opCode == Command.CMD_FUNCTION) {
                packCmd = convertToFunctionCmd(baseCmd, basePacket);
            } else if (opCode == Command.CMD_SETTINGS_COMMUNICATION_MTU) {
                packCmd = convertToSettingsMtuCmd(baseCmd, basePacket);
            } else if (opCode == Command.CMD_REBOOT_DEVICE) {
                packCmd = convertDeviceRebootCmd(baseCmd, basePacket);
            } else if (opCode == Command.CMD_GET_SYS_INFO) {
                packCmd = convertToGetSysInfoCmd(baseCmd, basePacket);
            } else if (opCode == Command.CMD_SET_SYS_INFO) {
                packCmd = convertToSetSysInfoCmd(baseCmd, basePacket);
            } else if (opCode == Command.CMD_SYS_INFO_AUTO_UPDATE) {
                packCmd = convertToUpdateSysInfoCmd(baseCmd, basePacket);
            } else if (opCode == Command.CMD_ADV_SETTINGS) {
                packCmd = convertToSetADVInfoCmd(baseCmd, basePacket);
            } else if (opCode == Command.CMD_ADV_GET_INFO) {
                packCmd = convertToGetADVInfoCmd(baseCmd, basePacket);
            } else if (opCode == Command.CMD_ADV_DEVICE_NOTIFY) {
                packCmd = convertToNotifyADVInfoCmd(baseCmd, basePacket);
            } else if (opCode == Command.CMD_ADV_NOTIFY_SETTINGS) {
                packCmd = convertToSetDeviceNotifyADVInfoCmd(baseCmd, basePacket);
            } else if (opCode == Command.CMD_ADV_DEV_REQUEST_OPERATION) {
                packCmd = convertToRequestAdvOpCmd(baseCmd, basePacket);
            } else if (opCode == Command.CMD_ADV_SYSTEM_OPERATION) {
                packCmd = convertToADVSysOpCmd(baseCmd, basePacket);
            }
        }
        return packCmd;
    }

    //0x03 获取设备信息
    private static CommandBase convertToGetTargetInfoCmd(CommandBase baseCmd, BasePacket basePacket) {
        // Three cases: no pending command and type 1 builds a request from the data; no pending
        // command and another type builds a reply; a pending command receives the parsed reply.
        GetTargetInfoCmd getTargetInfoCmd;
        byte[] paramData = basePacket.getParamData();
        if (baseCmd == null) {
            if (basePacket.getType() == 1) {
                GetTargetInfoParam getTargetInfoParam;
                // The request parameter needs at least four bytes, read as one int by
                // CHexConverter.bytesToInt; shorter data is logged and replaced with 0. An
                // optional fifth byte is the platform.
                if (paramData == null || paramData.length < 4) {
                    JL_Log.e(TAG, "-convertToGetTargetInfoCmd- param error : not enough data.");
                    getTargetInfoParam = new GetTargetInfoParam(0);
                } else {
                    byte[] reasonData = new byte[4];
                    System.arraycopy(paramData, 0, reasonData, 0, reasonData.length);
                    getTargetInfoParam = new GetTargetInfoParam(CHexConverter.bytesToInt(reasonData));
                    if (paramData.length >= 5) {
                        getTargetInfoParam.setPlatform(paramData[4]);
                    }
                }
                getTargetInfoCmd = new GetTargetInfoCmd(getTargetInfoParam);
            } else {
                // A reply without a pending command gets a zero parameter, and parseTargetInfo
                // fills the response from the attribute items.
                getTargetInfoCmd = new GetTargetInfoCmd(new GetTargetInfoParam(0));
                getTargetInfoCmd.setStatus(basePacket.getStatus());
                TargetInfoResponse response = new TargetInfoResponse();
                response.setRawData(basePacket.getParamData());
                parseTargetInfo(response, basePacket);
                getTargetInfoCmd.setResponse(response);
            }
            getTargetInfoCmd.setId(basePacket.getOpCode());
            getTargetInfoCmd.setOpCodeSn(basePacket.getOpCodeSn());
        } else {
            // The pending command keeps its own id and sequence number; only its status and
            // response are updated.
            getTargetInfoCmd = (GetTargetInfoCmd) baseCmd;
            getTargetInfoCmd.setStatus(basePacket.getStatus());
            TargetInfoResponse response = new TargetInfoResponse();
            response.setRawData(basePacket.getParamData());
            parseTargetInfo(response, basePacket);
            getTargetInfoCmd.setResponse(response);
        }

        return getTargetInfoCmd;
    }

    //0x07 获取系统信息
    private static CommandBase convertToGetSysInfoCmd(CommandBase baseCmd, BasePacket basePacket) {
        GetSysInfoCmd getSysInfoCmd;
        byte[] paramData = basePacket.getParamData();
        if (baseCmd == null) {
            if (basePacket.getType() == 1) {
                GetSysInfoParam getSysInfoParam;
                // The request needs at least five bytes: a function byte followed by the attribute
                // mask, which is all remaining bytes passed to CHexConverter.bytesToInt. Shorter
                // data gives function 0xFF and mask 0xFF.
                if (paramData == null || paramData.length < 5) {
                    JL_Log.e(TAG, "-convertToGetSysInfoCmd- param error : not enough data.");
                    getSysInfoParam = new GetSysInfoParam((byte) 0xFF, 0xFF);
                } else {
                    byte[] attrData = new byte[paramData.length - 1];
                    System.arraycopy(paramData, 1, attrData, 0, attrData.length);
                    getSysInfoParam = new GetSysInfoParam(paramData[0], CHexConverter.bytesToInt(attrData));
                }
                getSysInfoCmd = new GetSysInfoCmd(getSysInfoParam);
            } else {
                getSysInfoCmd = new GetSysInfoCmd(new GetSysInfoParam((byte) 0xFF, 0xFF));
                getSysInfoCmd.setStatus(basePacket.getStatus());
                // A response is attached only when there is data, and the attributes are parsed
                // only when the status is 0; otherwise just the raw bytes are kept.
                if (paramData != null && paramData.length > 0) {
                    SysInfoResponse response = new SysInfoResponse();
                    response.setRawData(paramData);
                    if (basePacket.getStatus() == 0) {
                        parseSysInfo(response, basePacket);
                    }
                    getSysInfoCmd.setResponse(response);
                }
            }
            getSysInfoCmd.setId(basePacket.getOpCode());
            getSysInfoCmd.setOpCodeSn(basePacket.getOpCodeSn());
        } else {
            getSysInfoCmd = (GetSysInfoCmd) baseCmd;
            getSysInfoCmd.setStatus(basePacket.getStatus());
            if (paramData != null && paramData.length > 0) {
                SysInfoResponse response = new SysInfoResponse();
                response.setRawData(paramData);
                if (basePacket.getStatus() == 0) {
                    parseSysInfo(response, basePacket);
                }
                getSysInfoCmd.setResponse(response);
            }
        }
        return getSysInfoCmd;
    }

    //0x08 设置系统信息
    private static CommandBase convertToSetSysInfoCmd(CommandBase baseCmd, BasePacket basePacket) {
        SetSysInfoCmd setSysInfoCmd;
        byte[] paramData = basePacket.getParamData();
        if (baseCmd == null) {
            if (basePacket.getType() == 1) {
                SetSysInfoParam setSysInfoParam;
                // Request data is a function byte followed by attribute bytes that ParseDataUtil
                // turns into AttrBean objects. Empty data gives function 0xFF and an empty list; a
                // single byte gives that function and the attributes of an empty array.
                if (paramData == null || paramData.length <= 0) {
                    JL_Log.e(TAG, "-convertToSetSysInfoCmd- param error : not enough data.");
                    setSysInfoParam = new SetSysInfoParam((byte) 0xFF, new ArrayList<AttrBean>());
                } else {
                    byte function = paramData[0];
                    byte[] attrData = new byte[paramData.length - 1];
                    if (attrData.length > 0) {
                        System.arraycopy(paramData, 1, attrData, 0, attrData.length);
                    }
                    setSysInfoParam = new SetSysInfoParam(function, ParseDataUtil.convertParamDataToAttrBeans(attrData));
                }
                setSysInfoCmd = new SetSysInfoCmd(setSysInfoParam);
            } else {
                setSysInfoCmd = new SetSysInfoCmd(new SetSysInfoParam((byte) 0xFF, new ArrayList<AttrBean>()));
                setSysInfoCmd.setStatus(basePacket.getStatus());
                // A set reply keeps its data only as raw bytes in a CommonResponse.
                if (paramData != null && paramData.length > 0) {
                    CommonResponse response = new CommonResponse();
                    response.setRawData(paramData);
                    setSysInfoCmd.setResponse(response);
                }
            }
            setSysInfoCmd.setId(basePacket.getOpCode());
            setSysInfoCmd.setOpCodeSn(basePacket.getOpCodeSn());
        } else {
            setSysInfoCmd = (SetSysInfoCmd) baseCmd;
            setSysInfoCmd.setStatus(basePacket.getStatus());
            if (paramData != null && paramData.length > 0) {
                CommonResponse response = new CommonResponse();
                response.setRawData(paramData);
                setSysInfoCmd.setResponse(response);
            }
        }
        return setSysInfoCmd;
    }


    //0x09 系统信息更新通知
    private static CommandBase convertToUpdateSysInfoCmd(CommandBase baseCmd, BasePacket basePacket) {
        UpdateSysInfoCmd updateSysInfoCmd;
        byte[] paramData = basePacket.getParamData();
        if (baseCmd == null) {
            if (basePacket.getType() == 1) {
                UpdateSysInfoParam updateSysInfoParam;
                // Same layout as the set request: a function byte followed by attribute bytes.
                if (paramData == null || paramData.length <= 0) {
                    JL_Log.e(TAG, "-convertToUpdateSysInfoCmd- param error : not enough data.");
                    updateSysInfoParam = new UpdateSysInfoParam((byte) 0xFF, new ArrayList<AttrBean>());
                } else {
                    byte function = paramData[0];
                    byte[] attrData = new byte[paramData.length - 1];
                    if (attrData.length > 0) {
                        System.arraycopy(paramData, 1, attrData, 0, attrData.length);
                    }
                    updateSysInfoParam = new UpdateSysInfoParam(function, ParseDataUtil.convertParamDataToAttrBeans(attrData));
                }
                updateSysInfoCmd = new UpdateSysInfoCmd(updateSysInfoParam);
            } else {
                // Update replies and pending update commands receive only the status; any data is
                // not attached.
                updateSysInfoCmd = new UpdateSysInfoCmd(new UpdateSysInfoParam((byte) 0xFF, new ArrayList<AttrBean>()));
                updateSysInfoCmd.setStatus(basePacket.getStatus());
            }
            updateSysInfoCmd.setId(basePacket.getOpCode());
            updateSysInfoCmd.setOpCodeSn(basePacket.getOpCodeSn());
        } else {
            updateSysInfoCmd = (UpdateSysInfoCmd) baseCmd;
            updateSysInfoCmd.setStatus(basePacket.getStatus());

        }
        return updateSysInfoCmd;
    }

    //0xC0 写入adv info
    private static CommandBase convertToSetADVInfoCmd(CommandBase baseCmd, BasePacket basePacket) {
        SetADVInfoCmd setADVInfoCmd;
        byte[] paramData = basePacket.getParamData();
        if (baseCmd == null) {
            // A request keeps the whole data as the parameter; a reply reads its result from the
            // first byte.
            if (basePacket.getType() == 1) {
                setADVInfoCmd = new SetADVInfoCmd(new SetADVInfoParam(paramData));
                setADVInfoCmd.setOpCodeSn(basePacket.getOpCodeSn());
            } else {
                setADVInfoCmd = new SetADVInfoCmd(new SetADVInfoParam(null));
                setADVInfoCmd.setStatus(basePacket.getStatus());
                setADVInfoCmd.setOpCodeSn(basePacket.getOpCodeSn());
                if (paramData != null && paramData.length > 0) {
                    SetADVResponse response = new SetADVResponse();
                    response.setRawData(paramData);
                    response.setResult(CHexConverter.byteToInt(paramData[0]));
                    setADVInfoCmd.setResponse(response);
                }
            }

        } else {
            setADVInfoCmd = (SetADVInfoCmd) baseCmd;
            setADVInfoCmd.setStatus(basePacket.getStatus());
            setADVInfoCmd.setOpCodeSn(basePacket.getOpCodeSn());
            if (paramData != null && paramData.length > 0) {
                SetADVResponse response = new SetADVResponse();
                response.setRawData(paramData);
                response.setResult(CHexConverter.byteToInt(paramData[0]));
                setADVInfoCmd.setResponse(response);
            }
        }
        return setADVInfoCmd;
    }

    //0xC1 读取adv info
    private static CommandBase convertToGetADVInfoCmd(CommandBase baseCmd, BasePacket basePacket) {
        GetADVInfoCmd getADVInfoCmd;
        byte[] paramData = basePacket.getParamData();
        if (baseCmd == null) {
            if (basePacket.getType() == 1) {
                int bitMap = 0;
                // The bitmap is read only when the data is exactly four bytes; any other length
                // leaves it at 0.
                if (paramData != null && paramData.length == 4) {
                    bitMap = CHexConverter.bytesToInt(paramData);
                }
                getADVInfoCmd = new GetADVInfoCmd(new GetADVInfoParam(bitMap));
                getADVInfoCmd.setOpCodeSn(basePacket.getOpCodeSn());
            } else {
                getADVInfoCmd = new GetADVInfoCmd(new GetADVInfoParam(0));
                getADVInfoCmd.setStatus(basePacket.getStatus());
                getADVInfoCmd.setOpCodeSn(basePacket.getOpCodeSn());
                // A reply with data is split into attribute items by parseADVInfo.
                if (paramData != null && paramData.length > 0) {
                    ADVInfoResponse response = new ADVInfoResponse();
                    response.setRawData(paramData);
                    parseADVInfo(response, basePacket);
                    getADVInfoCmd.setResponse(response);
                }
            }

        } else {
            getADVInfoCmd = (GetADVInfoCmd) baseCmd;
            getADVInfoCmd.setStatus(basePacket.getStatus());
            getADVInfoCmd.setOpCodeSn(basePacket.getOpCodeSn());
            if (paramData != null && paramData.length > 0) {
                ADVInfoResponse response = new ADVInfoResponse();
                response.setRawData(paramData);
                parseADVInfo(response, basePacket);
                getADVInfoCmd.setResponse(response);
            }
        }
        return getADVInfoCmd;
    }

    //0xC2 通知当前状态的信息
    private static CommandBase convertToNotifyADVInfoCmd(CommandBase baseCmd, BasePacket basePacket) {
        // This converter ignores the pending command and the packet type, and does not copy the
        // status. Data shorter than 18 bytes gives a command with a null parameter.
        byte[] paramData = basePacket.getParamData();
        NotifyAdvInfoParam notifyAdvInfoParam = null;
        if (paramData != null && paramData.length >= 18) {
            int index = 0;
            notifyAdvInfoParam = new NotifyAdvInfoParam();
            byte[] tempBuf = new byte[2];
            System.arraycopy(paramData, index, tempBuf, 0, tempBuf.length);
            index += tempBuf.length;
            int vid = CHexConverter.bytesToInt(tempBuf[0], tempBuf[1]);
            System.arraycopy(paramData, index, tempBuf, 0, tempBuf.length);
            index += tempBuf.length;
            int uid = CHexConverter.bytesToInt(tempBuf[0], tempBuf[1]);
            System.arraycopy(paramData, index, tempBuf, 0, tempBuf.length);
            index += tempBuf.length;
            int pid = CHexConverter.bytesToInt(tempBuf[0], tempBuf[1]);
            byte data = paramData[index++];
            // The high nibble is the chip type, masked to 4 bits after the shift, so 0xA3 gives 0x0A.
            int chipType = (data >> 4 & 0x0F);
            int version = (data & 0xF);
            byte[] tempBytes = new byte[6];
            System.arraycopy(paramData, index, tempBytes, 0, tempBytes.length);
            index += tempBytes.length;
            String edrAddr = hexDataConvertToAddress(tempBytes);
            // For the earbuds and the case, bit 7 of each byte is the charging flag and the low
            // seven bits the level: 0xE4 gives charging with level 0x64, that is 100. The shift is
            // masked after it, so the sign of the byte does not matter.
            data = paramData[index++];
            int action = CHexConverter.byteToInt(data);
            data = paramData[index++];
            int isLeftCharging = (data >> 7) & 0x1;
            int leftQuantity = data & 0x7F;
            data = paramData[index++];
            int isRightCharging = (data >> 7) & 0x1;
            int rightQuantity = data & 0x7F;
            data = paramData[index++];
            int chargingBinQuantity = data & 0x7F;
            int isDeviceCharging = (data >> 7) & 0x1;
            data = paramData[index];
            int seq = CHexConverter.byteToInt(data);

            //VID(2B) + UID(2B) + PID(2B) + CHIP TYPE|VERSION(1B) + EDR ADDR(6B) + ACTION(1B)
            //+ LEFT(1B) + RIGHT(1B) + CHARGING BIN(1B) + SEQ(1B) = 18B

            notifyAdvInfoParam.setVid(vid);
            notifyAdvInfoParam.setUid(uid);
            notifyAdvInfoParam.setPid(pid);
            notifyAdvInfoParam.setChipType(chipType);
            notifyAdvInfoParam.setVersion(version);
            notifyAdvInfoParam.setEdrAddr(edrAddr);
            notifyAdvInfoParam.setAction(action);
            notifyAdvInfoParam.setLeftCharging(isLeftCharging == 0x1);
            notifyAdvInfoParam.setLeftDeviceQuantity(leftQuantity);
            notifyAdvInfoParam.setRightCharging(isRightCharging == 0x1);
            notifyAdvInfoParam.setRightDeviceQuantity(rightQuantity);
            notifyAdvInfoParam.setDeviceCharging(isDeviceCharging == 0x1);
            notifyAdvInfoParam.setChargingBinQuantity(chargingBinQuantity);
            notifyAdvInfoParam.setSeq(seq);
        }

        NotifyAdvInfoCmd notifyADVInfoCmd = new NotifyAdvInfoCmd(notifyAdvInfoParam);
        notifyADVInfoCmd.setOpCodeSn(basePacket.getOpCodeSn());
        return notifyADVInfoCmd;
    }

    //0xC3 控制设备是否通知adv info
    private static CommandBase convertToSetDeviceNotifyADVInfoCmd(CommandBase baseCmd, BasePacket basePacket) {
        SetDeviceNotifyAdvInfoCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (baseCmd == null) {
            if (basePacket.getType() == 1) {
                // Both the request parameter and the reply result are the unsigned first byte;
                // empty data gives a parameter of 0 and no response.
                SetDeviceNotifyAdvInfoParam param = paramData == null || paramData.length <= 0 ? new SetDeviceNotifyAdvInfoParam(0) : new SetDeviceNotifyAdvInfoParam(CHexConverter.byteToInt(paramData[0]));
                cmd = new SetDeviceNotifyAdvInfoCmd(param);
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
            } else {
                cmd = new SetDeviceNotifyAdvInfoCmd(new SetDeviceNotifyAdvInfoParam(0));
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
                cmd.setStatus(basePacket.getStatus());
                if (paramData != null && paramData.length > 0) {
                    SetDeviceNotifyAdvInfoResponse response = new SetDeviceNotifyAdvInfoResponse(CHexConverter.byteToInt(paramData[0]));
                    response.setRawData(paramData);
                    cmd.setResponse(response);
                }
            }

        } else {
            cmd = (SetDeviceNotifyAdvInfoCmd) baseCmd;
            cmd.setOpCodeSn(basePacket.getOpCodeSn());
            cmd.setStatus(basePacket.getStatus());
            if (paramData != null && paramData.length > 0) {
                SetDeviceNotifyAdvInfoResponse response = new SetDeviceNotifyAdvInfoResponse(CHexConverter.byteToInt(paramData[0]));
                response.setRawData(paramData);
                cmd.setResponse(response);
            }
        }
        return cmd;
    }

    //0xC4 请求执行操作
    private static CommandBase convertToRequestAdvOpCmd(CommandBase baseCmd, BasePacket basePacket) {
        RequestAdvOpCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (baseCmd == null) {
            // A request returns early with its parameter and sequence number only; replies and
            // pending commands go on to the shared tail below.
            if (basePacket.getType() == 1) {
                RequestAdvOpParam param = paramData == null || paramData.length <= 0 ? new RequestAdvOpParam(0) : new RequestAdvOpParam(CHexConverter.byteToInt(paramData[0]));
                cmd = new RequestAdvOpCmd(param);
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
                return cmd;
            } else {
                cmd = new RequestAdvOpCmd(new RequestAdvOpParam(0));
            }
        } else {
            cmd = (RequestAdvOpCmd) baseCmd;
        }
        // For replies, any data is kept only as raw bytes in a CommonResponse.
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        cmd.setStatus(basePacket.getStatus());
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    //0xC5 系统操作
    private static CommandBase convertToADVSysOpCmd(CommandBase baseCmd, BasePacket basePacket) {
        ADVSysOpCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (baseCmd == null) {
            // As in convertToRequestAdvOpCmd, a request returns right away; only replies reach the
            // response parsing below.
            if (basePacket.getType() == 1) {
                ADVSysOpParam param = paramData == null || paramData.length <= 0 ? new ADVSysOpParam(0) : new ADVSysOpParam(CHexConverter.byteToInt(paramData[0]));
                cmd = new ADVSysOpCmd(param);
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
                return cmd;
            } else {
                cmd = new ADVSysOpCmd(new ADVSysOpParam(0));
            }
        } else {
            cmd = (ADVSysOpCmd) baseCmd;
        }

        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        cmd.setStatus(basePacket.getStatus());
        if (paramData != null && paramData.length > 0) {
            ADVSysOpResponse response = new ADVSysOpResponse();
            response.setRawData(paramData);
            int op = 0;
            int result = 0;
            // Two or more bytes are read as operation then result; a single byte is taken as the
            // result alone, and the operation is not set.
            if (paramData.length > 1) {
                op = CHexConverter.byteToInt(paramData[0]);
                result = CHexConverter.byteToInt(paramData[1]);
                response.setOp(op);
            } else {
                result = CHexConverter.byteToInt(paramData[0]);
            }
            response.setResult(result);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * Formats exactly six bytes as uppercase hex pairs separated by colons, so {0x12, 0xAB, 0x00,
     * 0x01, 0x02, 0x03} becomes "12:AB:00:01:02:03". Any other length gives an empty string.
     */
    public static String hexDataConvertToAddress(byte[] data) {
        StringBuilder sb = new StringBuilder("");
        if (data != null && data.length == 6) {
            for (int i = 0; i < data.length; i++) {
                int high = 0x0f & (data[i] >> 4);
                int low = 0x0f & data[i];
                sb.append(mChars[high]);
                sb.append(mChars[low]);
                if (i != data.length - 1) {
                    sb.append(":");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Walks length, type, value items: the length byte counts the type byte and the value. For
     * bytes 03 05 AB CD, itemLen is 3, type 5, the value is AB CD, and index moves on by 4.
     */
    private static void parseTargetInfo(TargetInfoResponse response, BasePacket basePacket) {
        byte[] params = basePacket.getParamData();
        if (params == null || params.length <= 0) return;
        int index = 0;
        while ((index + 2) <= params.length) {
            int itemLen;
            // Scanning stops at a zero length or one at least MAX_COMMUNICATION_MTU; items already
            // parsed stay set on the response.
            if (((itemLen = CHexConverter.byteToInt(params[index]))) <= 0 || itemLen >= MAX_COMMUNICATION_MTU) {
                JL_Log.e(TAG, String.format(Locale.getDefault(), "parseTargetInfo :: data length[%d] over MAX_COMMUNICATION_MTU[%d], cast away", itemLen, MAX_COMMUNICATION_MTU));
                return;
            }
            int type = CHexConverter.byteToInt(params[index + 1]);
            itemLen--; // 本身也要出去一个字节
            byte[] attr = new byte[itemLen];
            // A length of 1 leaves an empty value and also stops the scan, so every case below can
            // read attr[0] without its own check.
            if (attr.length <= 0 || (attr.length + index + 2) > params.length) {
                JL_Log.w(TAG, "-parseTargetInfo- over limit.");
                return;
            }
            System.arraycopy(params, index + 2, attr, 0, attr.length);
            index += attr.length + 2;
            JL_Log.i(TAG, "-parseTargetInfo- : " + CHexConverter.byte2HexStr(attr, attr.length));

            switch (type) {
                case 0: // protocol version
                    // The byte holds major and minor in its two nibbles.
                    response.setProtocolVersion("V_" + (attr[0] >> 4 & 0xF) + "." + (attr[0] & 0xF));//eg :0x11
                    JL_Log.i(TAG, "-parseTargetInfo- >> version : " + response.getVersionCode() + ", name : " + response.getVersionName());
                    break;
                case 1: // power up sys info
                    if (attr.length >= 3) {
                        JL_Log.i(TAG, "-parseTargetInfo- >> powerup sys info : " + attr[0] + "\t" + "volume=" + attr[1] + "\t" + "max vol=" + attr[2]);
                        response.setQuantity(CHexConverter.byteToInt(attr[0]));
                        response.setVolume(attr[1]);
                        response.setMaxVol(attr[2]);
                    }
                    break;
                case 2: // edr address
                    if (attr.length >= 6) {
                        byte[] tempBytes = new byte[6];
                        System.arraycopy(attr, 0, tempBytes, 0, tempBytes.length);
                        String addressStr = hexDataConvertToAddress(tempBytes);
                        response.setEdrAddr(addressStr);
                        if (attr.length >= 8) {
                            byte profile = attr[6];
                            byte status = attr[7];
                            response.setEdrProfile(profile);
                            response.setEdrStatus(status);
                            JL_Log.i(TAG, "edr address=" + addressStr + "\t" + "profile=" + profile + "\t" + "edr connect status =" + status);
                        }
                    }
                    break;
                case 3: // platform
                    // More than eight bytes are required; the first is the platform and the rest
                    // are decoded as the license string with the platform's default charset.
                    if (attr.length > 8) {
                        response.setPlatform(attr[0]);
                        response.setLicense(new String(attr, 1, attr.length - 1));
                        JL_Log.i(TAG, "platform =" + response.getPlatform() + "\t" + "license=" + response.getLicense());
                    }
                    break;
                case 4: // function mask
                    if (attr.length >= 5) {
                        byte[] tempBytes = new byte[4];
                        System.arraycopy(attr, 0, tempBytes, 0, 4);
                        response.setFunctionMask(CHexConverter.bytesToInt(tempBytes));
                        response.setCurFunction(attr[4]);
                        JL_Log.i(TAG, "functionMask =" + CHexConverter.intToHexString(response.getFunctionMask()));
                    }
                    break;
                case 5: // sdk version
                    if (attr.length >= 2) {
                        int versionCode = CHexConverter.bytesToInt(attr[0], attr[1]);
                        String versionName = "V_" + (versionCode >> 12 & 0xF) + "." + (versionCode >> 8 & 0xF) + "." + (versionCode >> 4 & 0xF) + "." + (versionCode & 0xF);
                        response.setVersionCode(versionCode);
                        response.setVersionName(versionName);
                    }
                    break;
                case 6: // sdk type
                    response.setSdkType(CHexConverter.byteToInt(attr[0]));
                    break;
                case 7: // uboot version
                    // A two-byte value is split into four nibbles through
                    // CHexConverter.getBooleanArray and binaryBytes2Int; value's first four
                    // entries are never written and stay 0, so each part lies from 0 to 15.
                    if (attr.length == 2) {
                        byte[] hh = CHexConverter.getBooleanArray(attr[0]);
                        byte[] hl = CHexConverter.getBooleanArray(attr[1]);
                        byte[] value = new byte[8];
                        System.arraycopy(hh, 0, value, 4, 4);
                        int valueVer1 = binaryBytes2Int(value);
                        System.arraycopy(hh, 4, value, 4, 4);
                        int valueVer2 = binaryBytes2Int(value);
                        System.arraycopy(hl, 0, value, 4, 4);
                        int valueVer3 = binaryBytes2Int(value);
                        System.arraycopy(hl, 4, value, 4, 4);
                        int valueVer4 = binaryBytes2Int(value);

                        String versionName = valueVer1 + "." + valueVer2 + "." + valueVer3 + "." + valueVer4;
                        response.setUbootVersionName(versionName);
                        int versionCode = CHexConverter.bytesToInt(attr[0], attr[1]);
                        response.setUbootVersionCode(versionCode);
                    } else {
                        String versionName = new String(attr); //eg :V1.0.2.4
                        versionName = versionName.replace("V", "").replace("v", "");
                        response.setUbootVersionName(versionName);
                        String versionCodeStr = versionName.replace(".", "");
                        char[] versionCodes = versionCodeStr.toCharArray();
                        if (versionCodes.length == 4) {
                            response.setUbootVersionCode(CHexConverter.bytesToInt(CHexConverter.decodeHexChar(versionCodes[0], versionCodes[1])
                                    , CHexConverter.decodeHexChar(versionCodes[2], versionCodes[3])));
                        }
                    }
                    JL_Log.d(TAG, "-parseTargetInfo- >> uboot version : " + response.getUbootVersionCode() + ", name : " + response.getUbootVersionName());
                    break;
                case 8: // flash double backup
                    // Only a first byte of exactly 1 counts as true; the optional second byte is
                    // read the same way.
                    boolean isDoubleBackup = 1 == CHexConverter.byteToInt(attr[0]);
                    response.setSupportDoubleBackup(isDoubleBackup);
                    if (attr.length >= 2) {
                        boolean needBootLoader = 1 == CHexConverter.byteToInt(attr[1]);
                        response.setNeedBootLoader(needBootLoader);
                    }
                    break;
                case 9: // mandatory upgrade flag
                    if (attr.length == 1) {
                        response.setMandatoryUpgradeFlag(CHexConverter.byteToInt(attr[0]));
                    }
                    break;
                case 10: // vid + pid
                    if (attr.length >= 4) {
                        int vid = CHexConverter.bytesToInt(attr[0], attr[1]);
                        int pid = CHexConverter.bytesToInt(attr[2], attr[3]);
                        response.setVid(vid);
                        response.setPid(pid);
                    }
                    break;
                case 11: // auth key
                    response.setAuthKey(new String(attr));
                    break;
                case 12: // project code
                    response.setProjectCode(new String(attr));
                    break;
                case 13: // protocol mtu
                    if (attr.length >= 4) {
                        int sendMtu = CHexConverter.bytesToInt(attr[0], attr[1]);
                        int recvMtu = CHexConverter.bytesToInt(attr[2], attr[3]);
                        JL_Log.i(TAG, "ATTR_TYPE_PROTOCOL_MTU : sendMtu =" + sendMtu + ", recvMtu = " + recvMtu);
                        // The device's send size limits what this side accepts in findPacketData,
                        // and its receive size becomes MAX_COMMUNICATION_MTU; zero values are
                        // ignored.
                        if (sendMtu > 0) {
                            setMaxReceiveMtu(sendMtu);
                        }
                        if (recvMtu > 0) {
                            setMaxCommunicationMtu(recvMtu);
                        }
                    }
                    break;
                case 16: // device name
                    response.setName(new String(attr));
                    break;
                // An unknown type ends the whole scan, so items after it are never read, unlike
                // parseADVInfo, which logs and continues.
                default:
                    return;
            }
        }
    }


    /**
     * Expects at least one byte of data, which convertToGetSysInfoCmd checks before calling: the
     * first byte is the function, and the rest goes to ParseDataUtil as attributes.
     */
    private static void parseSysInfo(SysInfoResponse response, BasePacket basePacket) {
        byte[] paramData = basePacket.getParamData();
        if (paramData == null || response == null) return;
        byte function = paramData[0];
        byte[] attrData = new byte[paramData.length - 1];
        System.arraycopy(paramData, 1, attrData, 0, attrData.length);
        List<AttrBean> attrBeans = ParseDataUtil.convertParamDataToAttrBeans(attrData);

        response.setFunction(function);
        response.setAttrs(attrBeans);

    }

    /**
     * Same length, type, value layout and stop rules as parseTargetInfo, except that an unknown
     * type is logged and skipped.
     */
    private static void parseADVInfo(ADVInfoResponse response, BasePacket basePacket) {
        byte[] params = basePacket.getParamData();
        if (params == null || params.length <= 0) return;
        int index = 0;
        int type;
        int itemLen;
        while ((index + 2) <= params.length) {
            if (((itemLen = CHexConverter.byteToInt(params[index]))) <= 0 || itemLen >= MAX_COMMUNICATION_MTU) {
                JL_Log.e(TAG, String.format(Locale.getDefault(), "parseADVInfo :: data length[%d] over MAX_COMMUNICATION_MTU[%d], cast away", itemLen, MAX_COMMUNICATION_MTU));
                return;
            }
            type = CHexConverter.byteToInt(params[index + 1]);
            itemLen--;//本身也要出去一个字节
            byte[] attr = new byte[itemLen];

            if (attr.length <= 0 || (attr.length + index + 2) > params.length) {
                JL_Log.w(TAG, "-parseADVInfo- over limit.");
                return;
            }
            System.arraycopy(params, index + 2, attr, 0, attr.length);
            index += attr.length + 2;
            if (response == null) {
                response = new ADVInfoResponse();
            }
            switch (type) {
                case AttrAndFunCode.ADV_TYPE_BATTERY_QUANTITY: // power level
                    // Up to three battery bytes are read: left, right and charging case, each with
                    // bit 7 as the charging flag and the low seven bits as the level. A one-byte
                    // value sets only the left side.
                    int quantity = 0x7F & attr[0];
                    boolean isCharging = ((attr[0] >> 7) & 0x1) == 0x1;
                    response.setLeftCharging(isCharging);
                    response.setLeftDeviceQuantity(quantity);
                    if (attr.length >= 2) {
                        quantity = 0x7F & attr[1];
                        isCharging = ((attr[1] >> 7) & 0x1) == 0x1;
                        response.setRightCharging(isCharging);
                        response.setRightDeviceQuantity(quantity);
                        if (attr.length >= 3) {
                            quantity = 0x7F & attr[2];
                            isCharging = ((attr[2] >> 7) & 0x1) == 0x1;
                            response.setDeviceCharging(isCharging);
                            response.setChargingBinQuantity(quantity);
                        }
                    }
                    break;
                case AttrAndFunCode.ADV_TYPE_DEVICE_NAME: // device bt name
                    response.setDeviceName(new String(attr));
                    break;
                case AttrAndFunCode.ADV_TYPE_KEY_SETTINGS: // key settings
                    response.setKeySettingsList(parseKeySettings(attr));
                    break;
                case AttrAndFunCode.ADV_TYPE_LED_SETTINGS: // led settings
                    response.setLedSettingsList(parseLedSettings(attr));
                    break;
                case AttrAndFunCode.ADV_TYPE_MIC_CHANNEL_SETTINGS: // mic channel
                    response.setMicChannel(CHexConverter.byteToInt(attr[0]));
                    break;
                case AttrAndFunCode.ADV_TYPE_WORK_MODE: // work model
                    response.setWorkModel(CHexConverter.byteToInt(attr[0]));
                    break;
                case AttrAndFunCode.ADV_TYPE_PRODUCT_MESSAGE: // vid + uid + pid
                    if (attr.length >= 6) {
                        int vid = CHexConverter.bytesToInt(attr[0], attr[1]);
                        int uid = CHexConverter.bytesToInt(attr[2], attr[3]);
                        int pid = CHexConverter.bytesToInt(attr[4], attr[5]);
                        response.setVid(vid);
                        response.setUid(uid);
                        response.setPid(pid);
                    }
                    break;
                case AttrAndFunCode.ADV_TYPE_IN_EAR_CHECK: // in-ear settings
                    response.setInEarSettings(CHexConverter.byteToInt(attr[0]));
                    break;
                default:
                    JL_Log.w(TAG, "-parseADVInfo- unknown type = " + type);
                    break;
            }
        }
    }

    /**
     * Reads whole three-byte groups of key number, action and function. Seven bytes give two
     * entries, and the last byte is ignored; fewer than three bytes give null, not an empty list.
     */
    private static List<ADVInfoResponse.KeySettings> parseKeySettings(byte[] value) {
        if (value == null || value.length < 3) return null;
        int index = 0;
        byte[] data = new byte[3];
        List<ADVInfoResponse.KeySettings> list = null;
        while (index < value.length && index + data.length <= value.length) {
            System.arraycopy(value, index, data, 0, data.length);
            index += data.length;
            ADVInfoResponse.KeySettings keySettings = new ADVInfoResponse.KeySettings();
            keySettings.setKeyNum(CHexConverter.byteToInt(data[0]));
            keySettings.setAction(CHexConverter.byteToInt(data[1]));
            keySettings.setFunction(CHexConverter.byteToInt(data[2]));
            if (list == null) list = new ArrayList<>();
            list.add(keySettings);
        }
        return list;
    }

    /**
     * Reads whole two-byte groups of scene and effect; an odd trailing byte is ignored, and fewer
     * than two bytes give null.
     */
    private static List<ADVInfoResponse.LedSettings> parseLedSettings(byte[] value) {
        if (value == null || value.length < 2) return null;
        int index = 0;
        byte[] data = new byte[2];
        List<ADVInfoResponse.LedSettings> list = null;
        while (index < value.length && index + data.length <= value.length) {
            System.arraycopy(value, index, data, 0, data.length);
            index += data.length;
            ADVInfoResponse.LedSettings ledSettings = new ADVInfoResponse.LedSettings();
            ledSettings.setScene(CHexConverter.byteToInt(data[0]));
            ledSettings.setEffect(CHexConverter.byteToInt(data[1]));
            if (list == null) list = new ArrayList<>();
            list.add(ledSettings);
        }
        return list;
    }

    //回复设置最大MTU
    private static CommandBase convertToSettingsMtuCmd(CommandBase baseCmd, BasePacket basePacket) {
        // Handles every packet with this opcode the same way; a new command gets the current
        // MAX_COMMUNICATION_MTU as its parameter.
        SettingsMtuCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (baseCmd != null) {
            cmd = (SettingsMtuCmd) baseCmd;
        } else {
            cmd = new SettingsMtuCmd(new SettingsMtuParam(MAX_COMMUNICATION_MTU));
            cmd.setId(basePacket.getOpCode());
        }
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        cmd.setStatus(basePacket.getStatus());
        // A response is attached only for exactly two bytes of data, read as one int by
        // CHexConverter.bytesToInt.
        if (paramData != null && paramData.length == 2) {
            SettingsMtuResponse response = new SettingsMtuResponse(CHexConverter.bytesToInt(paramData[0], paramData[1]));
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    //回复是否支持重启设备
    private static CommandBase convertDeviceRebootCmd(CommandBase baseCmd, BasePacket basePacket) {
        RebootDeviceCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (baseCmd != null) {
            cmd = (RebootDeviceCmd) baseCmd;
        } else {
            cmd = new RebootDeviceCmd(new RebootDeviceParam(0));
            cmd.setId(basePacket.getOpCode());
        }
        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        // A response is attached only when the data is exactly one byte; other lengths leave the
        // command without one.
        if (paramData != null && paramData.length == 1) {
            RebootDeviceResponse response = new RebootDeviceResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        return cmd;
    }

    //回复开关某功能
    private static CommandBase convertToFunctionCmd(CommandBase baseCmd, BasePacket basePacket) {
        FunctionCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (baseCmd == null) {
            if (basePacket.getType() == 1) {
                // The request needs exactly two bytes of data; any other length is logged and both
                // parameter bytes become 0.
                FunctionParam param = (paramData == null || paramData.length != 2) ?
                        new FunctionParam((byte) 0, (byte) 0) :
                        new FunctionParam(paramData[0], paramData[1]);
                if (paramData == null || paramData.length != 2) {
                    JL_Log.e(TAG, "-convertToFunctionCmd- format error : param data is null.");
                }
                cmd = new FunctionCmd(param);
            } else {
                cmd = new FunctionCmd(new FunctionParam((byte) 0, (byte) 0));
                cmd.setStatus(basePacket.getStatus());
                if (paramData != null && paramData.length > 0) {
                    CommonResponse response = new CommonResponse();
                    response.setRawData(paramData);
                    cmd.setResponse(response);
                }
            }
            cmd.setId(basePacket.getOpCode());
            cmd.setOpCodeSn(basePacket.getOpCodeSn());
        } else {
            cmd = (FunctionCmd) baseCmd;
            cmd.setStatus(basePacket.getStatus());
            if (paramData != null && paramData.length > 0) {
                CommonResponse response = new CommonResponse();
                response.setRawData(paramData);
                cmd.setResponse(response);
            }
        }

        return cmd;
    }

    //回复通知当前手机是APP通讯还是在后台工作
    private static CommandBase convertToNotifyCommunicationWayCmd(CommandBase baseCmd, BasePacket basePacket) {
        NotifyCommunicationWayCmd cmd;
        byte[] paramData = basePacket.getParamData();
        // Unlike the other converters, the pending command still has its id, sequence number and
        // status overwritten from the packet below.
        if (baseCmd != null) {
            cmd = (NotifyCommunicationWayCmd) baseCmd;
            if (paramData != null && paramData.length > 0) {
                CommonResponse response = new CommonResponse();
                response.setRawData(paramData);
                cmd.setResponse(response);
            }
        } else if (basePacket.getType() == 1) {
            NotifyCommunicationWayParam param = (paramData == null || paramData.length <= 0) ?
                    new NotifyCommunicationWayParam(0) :
                    new NotifyCommunicationWayParam(CHexConverter.byteToInt(paramData[0]));
            if (paramData == null || paramData.length <= 0) {
                JL_Log.e(TAG, "-convertToNotifyCommunicationWayCmd- param error : data is null.");
            }
            cmd = new NotifyCommunicationWayCmd(param);
        } else {
            cmd = new NotifyCommunicationWayCmd(new NotifyCommunicationWayParam(0));
            if (paramData != null && paramData.length > 0) {
                CommonResponse response = new CommonResponse();
                response.setRawData(paramData);
                cmd.setResponse(response);
            }
        }
        cmd.setId(basePacket.getOpCode());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        cmd.setStatus(basePacket.getStatus());
        return cmd;
    }

    /**
     * Treats each of the eight entries as one binary digit and parses the digits in base 2, so
     * {0,0,0,0,1,0,1,0} gives 10. A wrong length, or an entry that is not 0 or 1, gives 0.
     */
    private static int binaryBytes2Int(byte[] binary) {
        if (binary == null || binary.length != 8) return 0;
        StringBuilder sb = new StringBuilder();
        for (byte b : binary) {
            sb.append(b & 0xFF);
        }
        int value = 0;
        try {
            value = Integer.valueOf(sb.toString(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 通过版本号字符串来来转换为uboot 版本号
     *
     * @param version 版本号字符串 e.g:V1.0.1.1  v1.0.1.1  1.0.1.1 格式均可
     * @return uboot 版本号
     */
    public static int convertVersionByString(String version) {
        // An empty or null string gives 0, as does any string that does not split into exactly
        // four dot-separated parts.
        if (TextUtils.isEmpty(version)) return 0;
        //V1.0.1.1 ---> 1.0.1.1
        JL_Log.i(TAG, "convertVersionByString :: version = " + version);
        version = version.replace("V", "").replace("v", "");
        String[] results = version.split("\\.");
        int[] values = new int[results.length];
        // A part that is not only digits stays 0 in values.
        for (int i = 0; i < results.length; i++) {
            String temp = results[i];
            if (TextUtils.isDigitsOnly(temp)) {
                values[i] = Integer.valueOf(temp); // 0 - 15
            }
        }
        //1.0.1.1 ---> 0001 0001
        if (values.length == 4) {
            byte high1 = (byte) values[0];
            byte high1_1 = (byte) values[1];
            byte[] tmp1 = CHexConverter.getBooleanArray(high1);
            byte[] tmp1_1 = CHexConverter.getBooleanArray(high1_1);

            byte[] tmp2 = new byte[8];
            // Entries 4 to 7 of each bit array are joined so that two version parts fill one byte,
            // as the comments here show for 1.0.1.1.
            System.arraycopy(tmp1, 4, tmp2, 0, 4);
            System.arraycopy(tmp1_1, 4, tmp2, 4, 4);

            byte versionCode = (byte) binaryBytes2Int(tmp2); //打包得到0001 0001


            byte high2 = (byte) values[2];
            byte high2_1 = (byte) values[3];

            byte[] tmp3 = CHexConverter.getBooleanArray(high2);
            byte[] tmp3_1 = CHexConverter.getBooleanArray(high2_1);

            byte[] tmp4 = new byte[8];
            System.arraycopy(tmp3, 4, tmp4, 0, 4);
            System.arraycopy(tmp3_1, 4, tmp4, 4, 4);
            byte versionCode_1 = (byte) binaryBytes2Int(tmp4); //打包得到0001 0001

            //0001 0001 0001 0001
            int result = CHexConverter.bytesToInt(versionCode, versionCode_1);
            JL_Log.i(TAG, "convertVersionByString :: versionCode : 0, heightValue : " + CHexConverter.byte2HexStr(tmp2, tmp2.length)
                    + ", lowValue : " + CHexConverter.byte2HexStr(tmp4, tmp4.length));
            return result;
        }
        return 0;
    }

    /**
     * 转换为音乐播放状态信息
     *
     * @param attrBean 属性值
     * @return 音乐播放状态信息
     */
    public static MusicStatusInfo convertToMusicStatus(AttrBean attrBean) {
        // Returns null unless the attribute is the music-status type with at least one byte.
        if (attrBean == null) return null;
        if (attrBean.getType() != AttrAndFunCode.SYS_INFO_ATTR_MUSIC_STATUS_INFO) return null;
        byte[] data = attrBean.getData();
        if (data == null || data.length == 0) return null;
        // Bit 0 of the first byte is the playing flag.
        boolean isPlay = ((data[0] & 0xFF) & 0x01) == 0x01;
        int offset = 1;
        int totalTime = 0, curTime = 0;
        byte[] tempBytes = new byte[4];
        // The total and current times are optional four-byte fields, each multiplied by 1000; a
        // missing field stays 0.
        if (data.length >= tempBytes.length + offset) {
            System.arraycopy(data, offset, tempBytes, 0, tempBytes.length);
            offset += tempBytes.length;
            totalTime = CHexConverter.bytesToInt(tempBytes) * 1000;
        }

        if (data.length >= tempBytes.length + offset) {
            System.arraycopy(data, offset, tempBytes, 0, tempBytes.length);
            offset += tempBytes.length;
            curTime = CHexConverter.bytesToInt(tempBytes) * 1000;
        }
        // The volume is the last byte, taken only if bytes remain after the fields read so far: 10
        // bytes give data[9], but 9 bytes give 0.
        byte volume = data.length > offset ? data[data.length - 1] : 0;
        return new MusicStatusInfo(isPlay, totalTime, curTime, volume);
    }

    /**
     * 转换为音乐信息
     *
     * @param attrBean 属性值
     * @return 音乐信息
     */
    public static MusicInfo convertToMusicInfo(AttrBean attrBean) {
        if (attrBean == null) return null;
        if (attrBean.getType() != AttrAndFunCode.SYS_INFO_ATTR_MUSIC_FILE_NAME_INFO) return null;
        byte[] data = attrBean.getData();
        if (data == null || data.length == 0) return null;
        int offset = 0;
        byte[] tempBytes = new byte[4];
        int index = offset, length = data.length;
        int totalTime = 0;
        // The total time is read as four bytes and, unlike the music status, is not multiplied by
        // 1000.
        if (length >= index + tempBytes.length) {
            System.arraycopy(data, index, tempBytes, 0, tempBytes.length);
            index += tempBytes.length;
            totalTime = CHexConverter.bytesToInt(tempBytes);
        }
        int encodeType = 0;
        // Encoding byte 1 selects GBK for the title; any other value selects UTF-16LE.
        if (length >= index + 1) {
            encodeType = (data[index++] & 0xFF);
        }
        String title = "";
        if (length > index) {
            try {
                // The title is every byte after the encoding byte; if the charset is unsupported
                // the title stays empty.
                title = new String(data, index, length - index, (encodeType == 1) ? "gbk" : "utf-16le");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return new MusicInfo(totalTime, title);
    }

    /**
     * 转换为播放模式信息
     *
     * @param attrBean 属性值
     * @return 播放模式信息
     */
    public static PlayModeInfo convertToPlayModeInfo(AttrBean attrBean) {
        if (attrBean == null) return null;
        if (attrBean.getType() != AttrAndFunCode.SYS_INFO_ATTR_MUSIC_PLAY_MODE) return null;
        byte[] data = attrBean.getAttrData();
        PlayModeInfo info = null;
        // Only the first attribute byte is used; null or empty data gives null.
        if (data != null) {
            if (data.length != 0) {
                info = new PlayModeInfo(data[0]);
            }
        }
        return info;
    }

    /**
     * 转换为音量信息
     *
     * @param attrBean 属性值
     * @param response 设备信息
     * @return 音量信息
     */
    public static VolumeInfo convertToVolumeInfo(AttrBean attrBean, TargetInfoResponse response) {
        if (attrBean == null) return null;
        if (attrBean.getType() != AttrAndFunCode.SYS_INFO_ATTR_VOLUME) return null;
        byte[] data = attrBean.getAttrData();
        // The maximum comes from the target-info reply, or 0 without one; the current volume is
        // the first byte read as unsigned.
        return (data == null || data.length == 0) ? null : new VolumeInfo(response == null ? 0 : response.getMaxVol(), CHexConverter.byteToInt(data[0]));
    }

    /**
     * 转换为EQ信息
     *
     * @param attrBean 属性值
     * @return EQ信息
     */
    public static EqInfo convertToEqInfo(AttrBean attrBean) {
        if (attrBean == null) return null;
        if (attrBean.getType() != AttrAndFunCode.SYS_INFO_ATTR_EQ) return null;
        byte[] data = attrBean.getAttrData();
        if (data == null || data.length == 0) return null;
        EqInfo info = new EqInfo();
        info.setMode(data[0]);
        // The first byte is the mode; ten band values follow only when at least 11 bytes are
        // present, otherwise the values are left unset.
        if (data.length >= 11) {
            byte[] eqValue = new byte[10];
            System.arraycopy(data, 1, eqValue, 0, eqValue.length);
            info.setValue(eqValue);
        }
        return info;
    }
}
