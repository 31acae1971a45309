/*
 * Reads a log reply: every type-2 item becomes a record in order, and item 1 gives the index to
 * ask for next.
 */
package cn.jalsavel.lockprotocol;

import java.util.List;

/**
 * 日志应答
 */
public class LockCommGetLogResponse extends LockCommResponse
{
    public static final short CMD_ID = 0x0f;

    @Override
    public String getCmdName()
    {
        return "getLogListResp";
    }

    public LogRecord[] getLogRecord()
    {
        // With no type-2 items this returns an empty array, which ends readLogs.
        List<KlvItem> items = mKLVList.all(2);
        LogRecord[] records = new LogRecord[items.size()];
        for (int i = 0; i < records.length; i++)
        {
            records[i] = new LogRecord(items.get(i).getValue());
        }
        return records;
    }

    long getNextIndex()
    {
        // Masking makes the four bytes unsigned, so 0x80000000 reads as 2147483648 rather than a
        // negative number.
        return mKLVList.getInt(1) & 0xFFFFFFFFL;
    }

    /**
     * 一条日志，内容由门锁决定，原样上传
     */
    public static class LogRecord
    {
        private final byte[] logBytes;

        LogRecord(byte[] logBytes)
        {
            this.logBytes = logBytes;
        }

        public byte[] getLogBytes()
        {
            return logBytes;
        }
    }
}
