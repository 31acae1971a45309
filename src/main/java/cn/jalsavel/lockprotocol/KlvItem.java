/*
 * Stores one KLV item as its type byte and value bytes. The length is not stored; it is the
 * array's length.
 */
package cn.jalsavel.lockprotocol;

/**
 * 一个KLV项：类型和值
 */
public class KlvItem
{
    final byte type;
    final byte[] value;

    KlvItem(byte type, byte[] value)
    {
        this.type = type;
        this.value = value;
    }

    /**
     * @return 值的字节
     */
    public byte[] getValue()
    {
        return value;
    }
}
