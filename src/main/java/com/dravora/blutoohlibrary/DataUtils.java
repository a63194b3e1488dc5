/*
 * Builds framed byte packets for a vehicle terminal. Each public method assembles a message body
 * from a key or an expiry value and hands it, with a frame ID and a message ID, to getPacketData.
 * That method joins a header (two fixed bytes, the current UTC time as six BCD-style bytes, and
 * four bytes from the 8-hex-digit bid), a four-byte message header and the body. It then appends a
 * one-byte sum, escapes 0x5A and 0x5B, and wraps the result in 0x5A bytes. One shared instance is
 * reached through getInstance, and none of the shown methods change its fields, so calls can come
 * in any order.
 */
package com.dravora.blutoohlibrary;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

/**
 * 数据拼接工具
 */
public class DataUtils {

    /**
     * Marked volatile so that a thread which reads a non-null value also sees a fully constructed
     * object under double-checked locking.
     */
    private static volatile DataUtils instance;

    private DataUtils() {
    }

    public static DataUtils getInstance() {
        // This first check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            //添加线程锁 也是单例模式实现方式之一
            synchronized (DataUtils.class) {
                if (instance == null) {
                    instance = new DataUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 0x5A marks both the start and the end of a frame, which is why getHexBytes must escape any
     * 0x5A inside the frame.
     */
    byte SEPARATOR = (byte) 'Z';//包头包尾标识符
    /**
     * The escape lead byte 0x5B must itself be escaped, so a reader can tell a real 0x5B from the
     * start of an escape pair.
     */
    byte BYTE_B = (byte) '[';//转义 第一个字节
    byte BYTE_C = (byte) '\\';//转义 ‘Z’替换的字节
    byte BYTE_D = (byte) ']';//转义 ‘[’替换的字节
    byte BYTE_0 = (byte) 0X00;

    /**
     * 解码DMT(A)
     *
     * @param expireTime 授权码过期时间
     * @return
     */
    public byte[] getDriverAuthStart(String bid, String expireTime) {
        //数据拼接
        byte FID = 0X0F;//报文类型 诊断控制
        byte MSGID = 3;
        byte[] DMTB = new byte[]{'D', 'M', 'T', 'B'};
        // The default expiry byte is 0x60, used when expireTime is null or empty.
        byte Expire = (byte) 96;
        // Only the first two characters are read, as hex. "1Axyz" gives 0x1A and "FF" gives 0xFF.
        // A one-character string throws StringIndexOutOfBoundsException, and non-hex characters
        // throw NumberFormatException.
        if (!TextUtils.isEmpty(expireTime)) {
            //前两位按16进制解析后转byte
            Expire = Integer.valueOf(expireTime.substring(0, 2), 16).byteValue();
        }
        //((byte) 'D'):即68;转16进制后正常显示是44
        byte[] data = new byte[DMTB.length + 1];
        // Copies the four letters to indices 0..3 and puts the expiry at index 4, so the body is 5
        // bytes and LEN is 5.
        for (int i = 0; i < DMTB.length + 1; i++) {
            if (i == DMTB.length) {
                data[i] = Expire;
            } else {
                data[i] = DMTB[i];
            }
        }
        return getPacketData(bid, FID, MSGID, data);
    }

    /**
     * 解码DMT(ACK)
     *
     * @return
     */
    public byte[] driverAuthStartAck(String bid) {
        //数据拼接
        byte FID = (byte) 0X0F;//报文类型 诊断控制
        byte MSGID = (byte) 5;
        byte[] DMTB = null;
        // With a null body, getMessage writes LEN 0 and no data. The frame then holds only the 12
        // header bytes, the 4 message-header bytes and the checksum.
        return getPacketData(bid, FID, MSGID, DMTB);
    }

    /**
     * 远程车门控制
     *
     * @param isOpen 开关标识 true：开门 false：关门
     * @param key    车辆的解码识别码
     * @return
     */
    public byte[] rmtDoorCtrl(boolean isOpen, String bid, byte[] key) {
        // A null key yields null instead of a packet, so callers must check the result before
        // sending.
        if (key == null) {
            return null;
        }
        //数据拼接 key = {0x17, 0x53, 0x00}
        byte FID = (byte) 0X06;//报文类型 远程控制命令
        byte MSGID = (byte) 2;//远程遥控命令-车门控制命令
        // The body is the key plus one action byte. A 3-byte key gives a 4-byte body with the
        // action at index 3, and an empty key gives a body of only the action byte.
        byte[] DMTB = new byte[key.length + 1];
        for (int i = 0; i < DMTB.length; i++) {
            if (i == DMTB.length - 1) {
                if (isOpen) {
                    DMTB[DMTB.length - 1] = (byte) 01;//开门
                } else {
                    //关门
                    DMTB[DMTB.length - 1] = (byte) 02;
                }
            } else {
                DMTB[i] = key[i];
            }
        }
        return getPacketData(bid, FID, MSGID, DMTB);
    }

    /**
     * 远程引擎控制
     *
     * @param isOpen 开关标识  true：点火 false：熄火
     * @param key    车辆的解码识别码 key = {0x17, 0x53, 0x00}
     * @return
     */

    public byte[] rmtEngineCtrl(boolean isOpen, String bid, byte[] key) {
        if (key == null) {
            return null;
        }
        //数据拼接
        byte FID = (byte) 0X06;//报文类型 远程控制命令
        byte MSGID = (byte) 1;//远程遥控命令-引擎控制命令
        byte[] DMTB = new byte[key.length + 1];
        for (int i = 0; i < DMTB.length; i++) {
            if (i == DMTB.length - 1) {
                if (isOpen) {
                    //发动机启动
                    DMTB[DMTB.length - 1] = (byte) 01;
                } else {
                    //发动机关闭
                    DMTB[DMTB.length - 1] = (byte) 02;
                }
            } else {
                DMTB[i] = key[i];
            }
        }
        return getPacketData(bid, FID, MSGID, DMTB);
    }

    /**
     * 远程车窗控制
     *
     * @param type 车窗控制类型，取值1~4，其他值时控制字节为0
     * @param key  车辆的解码识别码key = {0x17, 0x53, 0x00}
     * @return
     */

    public byte[] rmtWindowsCtrl(int type, String bid, byte[] key) {
        if (key == null) {
            return null;
        }
        //数据拼接
        byte FID = (byte) 0X06;//报文类型 远程控制命令
        byte MSGID = (byte) 3;//远程遥控命令-车窗控制命令
        byte[] DMTB = new byte[key.length + 1];
        for (int i = 0; i < DMTB.length; i++) {
            if (i == DMTB.length - 1) {
                // A type outside 1..4 matches no case, so the last byte keeps the array default of
                // 0.
                switch (type) {
                    case 1:
                        DMTB[DMTB.length - 1] = (byte) 01;
                        break;
                    case 2:
                        DMTB[DMTB.length - 1] = (byte) 02;
                        break;
                    case 3:
                        DMTB[DMTB.length - 1] = (byte) 03;
                        break;
                    case 4:
                        DMTB[DMTB.length - 1] = (byte) 04;
                        break;
                }
            } else {
                DMTB[i] = key[i];
            }
        }
        return getPacketData(bid, FID, MSGID, DMTB);
    }

    /**
     * 接收回复
     *
     * @param isOpen             车门控制：true开  false关
     *                           引擎控制：true开  false关
     * @param key
     * @param controlDeviceOrder
     */
    public byte[] replay(boolean isOpen, String bid,
                         byte[] key,
                         int controlDeviceOrder,
                         boolean isSuccess) {
        if (key == null) {
            return null;
        }
        //数据拼接 key = {0x17, 0x53, 0x00}
        byte FID = (byte) 0X06;//报文类型 远程控制命令
        byte MSGID = (byte) 12;
        byte TYPE_ID = 00;
        // 4100 and 4101 both map to 0x02. Any unlisted value leaves TYPE_ID at 0.
        switch (controlDeviceOrder) {
            case 4100:
                TYPE_ID = 0x02;
                break;
            case 4101:
                TYPE_ID = 0x02;
                break;
            case 4201:
                TYPE_ID = 0x04;
                break;
            case 4301:
                TYPE_ID = 0x07;
                break;
        }
        // Layout is 16 key bytes, then type, on/off and result, then zero padding up to key.length
        // + 9 bytes. A key shorter than 16 bytes throws ArrayIndexOutOfBoundsException. With a
        // 16-byte key the body is 25 bytes.
        byte[] DMTB = new byte[key.length + 9];
        for (int i = 0; i < DMTB.length; i++) {

            // A key longer than 16 bytes has only its first 16 bytes copied, and the extra length
            // becomes zero padding. A 20-byte key gives a 29-byte body with indices 19..28 set to
            // zero.
            if (i < 16) {
                DMTB[i] = key[i];
            } else if (i == 16) {
                //控制种类
                DMTB[16] = TYPE_ID;
            } else if (i == 17) {
                //开关标志
                if (isOpen) {
                    //开
                    DMTB[17] = (byte) 01;
                } else {
                    //关
                    DMTB[17] = (byte) 02;
                }
            } else if (i == 18) {
                //响应结果标志
                if (isSuccess) {
                    DMTB[18] = (byte) 01;
                } else {
                    DMTB[18] = (byte) 00;
                }
            } else {
                DMTB[i] = (byte) 00;
            }
        }
        return getPacketData(bid, FID, MSGID, DMTB);
    }

    /**
     * 远程报警控制
     *
     * @param isOpen 开关标识  true：开 false：关
     * @param key    车辆的解码识别码 key = {0x17, 0x53, 0x00}
     * @return
     */

    public byte[] rmtWarningCtrl(boolean isOpen, String bid, byte[] key) {
        if (key == null) {
            return null;
        }
        //数据拼接
        byte FID = (byte) 0X06;//报文类型 远程控制命令
        // Same body layout as rmtDoorCtrl; only MSGID 4 sets this command apart.
        byte MSGID = (byte) 4;//远程遥控命令-报警控制命令
        byte[] DMTB = new byte[key.length + 1];
        for (int i = 0; i < DMTB.length; i++) {
            if (i == DMTB.length - 1) {
                if (isOpen) {
                    //开
                    DMTB[DMTB.length - 1] = (byte) 01;
                } else {
                    //关
                    DMTB[DMTB.length - 1] = (byte) 02;
                }
            } else {
                DMTB[i] = key[i];
            }
        }
        return getPacketData(bid, FID, MSGID, DMTB);
    }

    /**
     * 远程寻址控制
     *
     * @param isOpen 开关标识  true：开 false：关
     * @param key    车辆的解码识别码 key = {0x17, 0x53, 0x00}
     * @return
     */

    public byte[] rmtVoiceCtrl(boolean isOpen, String bid, byte[] key) {
        if (key == null) {
            return null;
        }
        //数据拼接
        byte FID = (byte) 0X06;//报文类型 远程控制命令
        // Same body layout as rmtDoorCtrl; only MSGID 7 sets this command apart.
        byte MSGID = (byte) 7;//远程遥控命令-寻址控制命令
        byte[] DMTB = new byte[key.length + 1];
        for (int i = 0; i < DMTB.length; i++) {
            if (i == DMTB.length - 1) {
                if (isOpen) {
                    //开
                    DMTB[DMTB.length - 1] = (byte) 01;
                } else {
                    //关
                    DMTB[DMTB.length - 1] = (byte) 02;
                }
            } else {
                DMTB[i] = key[i];
            }
        }
        return getPacketData(bid, FID, MSGID, DMTB);
    }

    /**
     * 远程空调控制
     *
     * @param isOpen 开关标识  true：开 false：关
     * @param key    车辆的解码识别码 key = {0x17, 0x53, 0x00}
     * @return
     */

    public byte[] rmtACCtrl(boolean isOpen, String bid, byte[] key) {
        if (key == null) {
            return null;
        }
        //数据拼接
        byte FID = (byte) 0X06;//报文类型 远程控制命令
        // Same body layout as rmtDoorCtrl; MSGID 5 with FID 0x06 sets it apart from
        // driverAuthStartAck, which uses MSGID 5 with FID 0x0F.
        byte MSGID = (byte) 5;//远程遥控命令-空调控制命令
        byte[] DMTB = new byte[key.length + 1];
        for (int i = 0; i < DMTB.length; i++) {
            if (i == DMTB.length - 1) {
                if (isOpen) {
                    //开
                    DMTB[DMTB.length - 1] = (byte) 01;
                } else {
                    //关
                    DMTB[DMTB.length - 1] = (byte) 02;
                }
            } else {
                DMTB[i] = key[i];
            }
        }
        return getPacketData(bid, FID, MSGID, DMTB);
    }

    /**
     * 远程后备箱控制
     *
     * @param isOpen 开关标识  true：开 false：关
     * @param key    车辆的解码识别码 key = {0x17, 0x53, 0x00}
     * @return
     */

    public byte[] rmtTrunkCtrl(boolean isOpen, String bid, byte[] key) {
        if (key == null) {
            return null;
        }
        //数据拼接
        byte FID = (byte) 0X06;//报文类型 远程控制命令
        // Same body layout as rmtDoorCtrl; only MSGID 6 sets this command apart.
        byte MSGID = (byte) 6;//远程遥控命令-后备箱控制命令
        byte[] DMTB = new byte[key.length + 1];
        for (int i = 0; i < DMTB.length; i++) {
            if (i == DMTB.length - 1) {
                if (isOpen) {
                    //开
                    DMTB[DMTB.length - 1] = (byte) 01;
                } else {
                    //关
                    DMTB[DMTB.length - 1] = (byte) 02;
                }
            } else {
                DMTB[i] = key[i];
            }
        }
        return getPacketData(bid, FID, MSGID, DMTB);
    }

    /**
     * Returns a fixed frame. It splits the literal on '-' and parses each pair as hex, giving 36
     * bytes that begin and end with the 0x5A separator. It does not call getPacketData, so its
     * time bytes never change.
     */
    byte[] getTest() {//5A 01 11 00 01 01 05 17 53 00 00 00 00 06 01 00 11 42 42 41 41 43 43 4B 4B 44 44 4F 4F 4F 4F 52 52 01 26 5A
        List<Byte> packetData = new ArrayList<>();//发送的完整数据
        String hex = "5a-01-11-00-01-01-05-17-53-00-00-00-00-06-01-00-11-42-42-41-41-43-43-4b-4b-44-44-4f-4f-4f-4f-52-52-01-26-5a";
        String[] item = hex.split("-");
        for (int i = 0; i < item.length; i++) {
            packetData.add(Integer.valueOf(item[i], 16).byteValue());//按16进制解析
        }
        byte[] DATA = new byte[packetData.size()];//真正返回的数据
        for (int i = 0; i < packetData.size(); i++) {
            DATA[i] = packetData.get(i);
        }
        return DATA;
    }

    /**
     * Steps must stay in this order: header, then message, then a checksum over both, then
     * escaping, then separators. Escaping before the checksum would sum escape pairs instead of
     * raw bytes.
     */
    private byte[] getPacketData(String bid, byte FID, byte MSGID, byte[] MSG) {
        List<Byte> packetData = new ArrayList<>();//发送的完整数据
        List<Byte> dataWithoutSeparator = new ArrayList<>();//去掉起始结束符的完整数据
        List<Byte> ph_m = new ArrayList<>();//包头+报文信息

        ph_m.addAll(getPacketHead(bid));
        ph_m.addAll(getMessage(FID, MSGID, MSG));
        dataWithoutSeparator.addAll(ph_m);
        // The checksum covers the header and message but not the separators. It is appended before
        // escaping, so a checksum of 0x5A or 0x5B is escaped like any other byte.
        dataWithoutSeparator.add(getCheckSum(ph_m));

        packetData.add(SEPARATOR);
        // The separators are added after escaping, so they are the only unescaped 0x5A bytes in
        // the returned frame.
        packetData.addAll(getHexBytes(dataWithoutSeparator));
        packetData.add(SEPARATOR);
        byte[] DATA = new byte[packetData.size()];
        for (int i = 0; i < packetData.size(); i++) {
            DATA[i] = packetData.get(i);
        }
        return DATA;
    }

    /**转义
     * @param dataWithoutSeparator
     * @return
     */
    private List<Byte> getHexBytes(List<Byte> dataWithoutSeparator) {
        List<Byte> newBytes = new ArrayList<>();
        for (Byte aByte : dataWithoutSeparator) {
            // The Byte is unboxed and compared with an int. This matches because 0x5A and 0x5B are
            // positive byte values. A raw 0x5A becomes 5B 5C and a raw 0x5B becomes 5B 5D, so each
            // one adds one byte to the frame.
            if (aByte == 0x5A) {
                newBytes.add(BYTE_B);
                newBytes.add(BYTE_C);
            } else if (aByte == 0x5B) {
                newBytes.add(BYTE_B);
                newBytes.add(BYTE_D);
            } else {
                newBytes.add(aByte);
            }
        }
        return newBytes;
    }

    private byte getCheckSum(List<Byte> ph_m) {
        byte sum = 0;
        for (int i = 0; i < ph_m.size(); i++) {
            // The sum wraps modulo 256 in the byte cast. For example, 0xF0 + 0x20 = 0x110 keeps
            // 0x10.
            sum = (byte) (sum + ph_m.get(i));
        }
        // Masking and converting back gives the same eight bits as sum, so the result is the low
        // byte of the total.
        return new Integer(sum & 0xff).byteValue();
    }

    private List<Byte> getMessage(byte FID, byte MSGID, byte[] MSG) {
        List<Byte> message = new ArrayList<>();
        // The message header is four bytes in a fixed order: FID, MSGID, ENC (always 0 here), then
        // LEN.
        message.add(FID);//FID
        message.add(MSGID);//MSGID
        message.add(BYTE_0);//ENC
        if (MSG == null) {
            message.add(BYTE_0);//LEN;
        } else {
            // The byte count, as the reader takes it: a 17-byte body gives 0x11.
            message.add((byte) MSG.length);//LEN;
        }
        if (MSG != null) {
            for (int i = 0; i < MSG.length; i++) {
                message.add(MSG[i]);
            }
        }
        return message;
    }

    /**
     * 获取包头
     *
     * @param bid 车载终端唯一标识ID，8位16进制字符串
     * @return
     */
    private List<Byte> getPacketHead(String bid) {
        // A null, empty or wrong-length bid is replaced by eight zeros. An 8-character bid with
        // non-hex characters still reaches the parsing below and throws NumberFormatException.
        if (TextUtils.isEmpty(bid) || bid.length() != 8) {
            bid = "00000000";
        }
        List<Byte> packetHead = new ArrayList<>();
        byte pid = 0x01;//终端ID
        byte PCNT = 0x11;//版本协议
        packetHead.add(pid);
        packetHead.add(PCNT);
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
        // A zero-offset zone makes the time bytes UTC, whatever the device's own time zone is.
        Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        formatter.setCalendar(cal);
        Date nowDate = new Date();
        String[] items = (formatter.format(nowDate)).split("-");
        for (int i = 0; i < items.length; i++) {
            // Each two-digit decimal field is parsed as hex, so the digits land in the two
            // nibbles: minute 59 becomes byte 0x59 and hour 23 becomes 0x23.
            packetHead.add(Integer.valueOf(items[i], 16).byteValue());//yy-mm-dd-HH-mm-ss
        }
        // The bid is read as four hex pairs in order, so "1A2B3C4D" gives 0x1A, 0x2B, 0x3C, 0x4D.
        packetHead.add(Integer.valueOf(bid.substring(0, 2), 16).byteValue());
        packetHead.add(Integer.valueOf(bid.substring(2, 4), 16).byteValue());
        packetHead.add(Integer.valueOf(bid.substring(4, 6), 16).byteValue());
        packetHead.add(Integer.valueOf(bid.substring(6, 8), 16).byteValue());
        return packetHead;
    }

}
