/*
 * Keeps a process-wide registry of command ids to class names and a cache of sent commands of type
 * 2 or 3, keyed by command id and opcode sequence number. A command is cached with putCommandBase,
 * found with getCommand, and removed by id and sequence number or by a packet whose opcode and
 * sequence number match. release empties both maps and drops the singleton, so the next
 * getInstance builds a fresh helper.
 */
package com.jieli.jl_bt_rcsp.tool;

import android.annotation.SuppressLint;

import com.jieli.jl_bt_rcsp.data.model.base.BasePacket;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;

import java.util.HashMap;

/**
 * 指令工具类
 */
public class CommandHelper {
    private static volatile CommandHelper instance;
    private HashMap<Integer, String> commandMap;
    private static int sCmdSequence;

    @SuppressLint("UseSparseArrays")
    private CommandHelper() {
        commandMap = new HashMap<>();
        // The command cache is declared further down but created here with the class-name map.
        cacheCommandMap = new HashMap<>();
    }

    public static CommandHelper getInstance() {
        // Double-checked locking on a volatile field, so other threads see the helper whole.
        if (instance == null) {
            synchronized (CommandHelper.class) {
                if (instance == null) {
                    instance = new CommandHelper();
                }
            }
        }
        return instance;
    }

    @SuppressLint("UseSparseArrays")
    public void addValue(int cmdID, String cmdClass) {
        // release sets the map to null, so a caller still holding the old helper gets a new map
        // here instead of a NullPointerException.
        if (commandMap == null) {
            commandMap = new HashMap<>();
        }
        commandMap.put(cmdID, cmdClass);
    }

    public void removeCmd(int cmdID) {
        if (commandMap != null) {
            commandMap.remove(cmdID);
        }
    }

    /**
     * 缓存发送指令发送
     */
    private HashMap<String, CommandBase> cacheCommandMap;

    public void putCommandBase(CommandBase commandBase) {
        if (cacheCommandMap == null) {
            cacheCommandMap = new HashMap<>();
        }
        // Null commands and any type other than 2 or 3 are ignored without notice.
        if (commandBase != null && (commandBase.getType() == 2
                || commandBase.getType() == 3)) {
            // Id 5 with sequence number 3 gives key "5-3"; a second command with the same key
            // replaces the first.
            String key = getCacheCommandKey(commandBase.getId(), commandBase.getOpCodeSn());
            cacheCommandMap.put(key, commandBase);
        }
    }

    public CommandBase getCommand(int cmdId, int sn) {
        if (cacheCommandMap != null) {
            return cacheCommandMap.get(getCacheCommandKey(cmdId, sn));
        }
        return null;
    }

    public void removeCommandBase(BasePacket packet) {
        if (packet != null) {
            // The packet's opcode serves as the command id, so this removes the cached command
            // with the same opcode and sequence number.
            removeCommandBase(packet.getOpCode(), packet.getOpCodeSn());
        }
    }

    public void removeCommandBase(int cmdId, int sn) {
        if (cacheCommandMap != null) {
            cacheCommandMap.remove(getCacheCommandKey(cmdId, sn));
        }
    }

    //查找指令对应类名
    public String findClassNameForCommandBase(CommandBase commandBase) {
        return commandBase != null ? findClassNameForCmd(commandBase.getId()) : null;
    }

    //查找指令对应类名
    public String findClassNameForCmd(int opType) {
        if (commandMap != null) {
            return commandMap.get(opType);
        }
        return null;
    }

    public void release() {
        if (commandMap != null) {
            commandMap.clear();
            commandMap = null;
        }
        if (cacheCommandMap != null) {
            cacheCommandMap.clear();
            cacheCommandMap = null;
        }
        instance = null;
    }

    public static String getCacheCommandKey(int cmdId, int opSn) {
        String key = String.valueOf(cmdId);
        // A negative sequence number leaves just the id, e.g. "5", so all such commands with one
        // id share one slot.
        if (opSn >= 0) {
            key += "-" + opSn;
        }
        return key;
    }

}
