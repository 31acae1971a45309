/*
 * Builds and reads the KLV item part of a message. Commands add items and writeTo encodes them
 * after the command number; parse decodes a reply from a given offset. The typed getters read
 * items by type. Items keep their insertion order, and duplicate types are allowed.
 */
package cn.jalsavel.lockprotocol;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 命令和应答的KLV项列表（编码见 BleLockConnector）
 */
public class KlvList
{
    private final List<KlvItem> items = new ArrayList<KlvItem>();

    /**
     * @return 第一个该类型的项，没有则为null
     */
    public KlvItem get(int type)
    {
        for (KlvItem item : items)
        {
            // Casting the type to byte lets callers pass values such as 0x80 as an int and still
            // match the stored signed byte.
            if (item.type == (byte) type)
            {
                return item;
            }
        }
        return null;
    }

    public void add(byte type, byte[] value)
    {
        // The length field is one byte, so 255 is the largest value an item can carry.
        if (value.length > 0xff)
        {
            throw new IllegalArgumentException("KLV项长度不能大于255bytes：" + value.length);
        }
        items.add(new KlvItem(type, value));
    }

    public void add(byte type, String value)
    {
        add(type, value.getBytes(StandardCharsets.UTF_8));
    }

    public void add(byte type, byte value)
    {
        add(type, new byte[]{value});
    }

    /**
     * @return 该类型项的第一个字节
     */
    public byte getByte(int type)
    {
        // Throws if the type is absent or its value is empty.
        return get(type).getValue()[0];
    }

    /**
     * @return 该类型项的值按大端读成的整数（1~4字节）
     */
    public int getInt(int type)
    {
        int v = 0;
        for (byte x : get(type).getValue())
        {
            // Bytes 0x01 0x2C give 300. A four-byte value with the top bit set comes out negative,
            // and callers that need it unsigned mask it.
            v = (v << 8) | (x & 0xff);
        }
        return v;
    }

    List<KlvItem> all(int type)
    {
        List<KlvItem> list = new ArrayList<KlvItem>();
        for (KlvItem item : items)
        {
            if (item.type == (byte) type)
            {
                list.add(item);
            }
        }
        return list;
    }

    void writeTo(ByteArrayOutputStream out)
    {
        for (KlvItem item : items)
        {
            out.write(item.type);
            out.write(item.value.length);
            out.write(item.value, 0, item.value.length);
        }
    }

    static KlvList parse(byte[] buf, int offset)
    {
        KlvList list = new KlvList();
        while (offset < buf.length)
        {
            // The first test checks that the type and length bytes exist; the second checks that
            // the declared value length fits in the rest of the buffer.
            if (offset + 2 > buf.length || offset + 2 + (buf[offset + 1] & 0xff) > buf.length)
            {
                throw new IllegalArgumentException("KLV项不完整，位置：" + offset);
            }
            int len = buf[offset + 1] & 0xff;
            byte[] value = new byte[len];
            System.arraycopy(buf, offset + 2, value, 0, len);
            list.items.add(new KlvItem(buf[offset], value));
            offset += 2 + len;
        }
        return list;
    }
}
