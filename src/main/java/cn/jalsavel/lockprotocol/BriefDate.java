/*
 * Holds a lock clock time as six bytes: year minus 2000, month, day, hour, minute and second. It
 * converts to and from Date in the default time zone.
 */
package cn.jalsavel.lockprotocol;

import java.util.Calendar;
import java.util.Date;

/**
 * 锁时钟的日期（格式见 BleLockConnector）
 */
public class BriefDate
{
    private final byte[] bytes;

    private BriefDate(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public static BriefDate fromNature(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months start at 0, so one is added; for example, March 2024 gives bytes 24 and
        // 3.
        return new BriefDate(new byte[]{
                (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)});
    }

    static BriefDate fromBytes(byte[] b)
    {
        if (b.length != 6)
        {
            throw new IllegalArgumentException("BriefDate长度应为6bytes：" + b.length);
        }
        // Both fromBytes and toBytes clone, so the stored array cannot be changed through a
        // caller's array.
        return new BriefDate(b.clone());
    }

    Date toNature()
    {
        Calendar c = Calendar.getInstance();
        // clear resets the milliseconds and all other fields, so the result falls exactly on a
        // whole second.
        c.clear();
        // The year byte is read unsigned and one is taken off the month to match Calendar's
        // zero-based months.
        c.set(2000 + (bytes[0] & 0xff), bytes[1] - 1, bytes[2], bytes[3], bytes[4], bytes[5]);
        return c.getTime();
    }

    byte[] toBytes()
    {
        return bytes.clone();
    }
}
