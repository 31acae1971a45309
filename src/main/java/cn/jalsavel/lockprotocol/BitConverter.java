/*
 * Static helpers for byte arrays: reading a big-endian unsigned 16-bit value and formatting bytes
 * as uppercase hex pairs.
 */
package cn.jalsavel.lockprotocol;

/**
 * 字节转换（大端）
 */
public class BitConverter
{
    public static int toUInt16(byte[] buf, int offset)
    {
        // Masking with 0xff keeps negative bytes from sign-extending, so {0x01, 0xF4} gives 500,
        // and {0xFF, 0xFF} gives 65535 rather than -1.
        return ((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff);
    }

    /**
     * @return 大写十六进制，字节之间插入separator
     */
    public static String toHexString(byte[] buf, String separator)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++)
        {
            // The separator goes only between bytes, so an empty array gives "" and one byte gives
            // no separator.
            if (i > 0)
            {
                sb.append(separator);
            }
            sb.append(String.format("%02X", buf[i] & 0xff));
        }
        return sb.toString();
    }
}
