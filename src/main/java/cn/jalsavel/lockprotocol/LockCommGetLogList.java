/*
 * Reads lock logs page by page. Each page is one 0x0f command of at most PageSize entries, and the
 * start index advances to the reply's next index. Each reply goes to the callback, which can stop
 * the reading. The public entry points run the loop on a new thread.
 */
package cn.jalsavel.lockprotocol;

/**
 * 读取门锁日志，按 PageSize 分页，每页交给回调
 */
public class LockCommGetLogList extends LockCommBase
{
    /**
     * 每条命令最多读取的日志条数
     */
    public static int PageSize = 16;

    public interface IResultCallback
    {
        /**
         * @return true继续读下一页
         */
        boolean getLogs(LockCommGetLogResponse logs);
    }

    LockCommGetLogList(long startIdx, int count, boolean toNewer)
    {
        // A negative start means the newest entry, encoded as 0xFFFFFFFF.
        long idx = startIdx < 0 ? 0xFFFFFFFFL : startIdx;
        mKLVList.add((byte) 1, new byte[]{(byte) (idx >> 24), (byte) (idx >> 16), (byte) (idx >> 8), (byte) idx});
        // The count is a big-endian uint16; values above 65535 keep only their low 16 bits.
        mKLVList.add((byte) 2, new byte[]{(byte) (count >> 8), (byte) count});
        mKLVList.add((byte) 3, (byte) (toNewer ? 1 : 0));
    }

    /**
     * 从序号idx（负数为最新一条）往更早读取最多n条
     */
    public static void getLogFromNewest(BleLockConnector conn, long idx, short n, IResultCallback callback) throws Exception
    {
        getLogs(conn, idx, n, false, callback);
    }

    /**
     * 从序号idx（0为最早一条）往更新读取最多n条
     */
    public static void getLogFromOldest(BleLockConnector conn, long idx, short n, IResultCallback callback) throws Exception
    {
        getLogs(conn, idx, n, true, callback);
    }

    /**
     * 调用方可能在主线程，蓝牙读写放到后台线程
     */
    private static void getLogs(final BleLockConnector conn, final long idx, final int n, final boolean toNewer, final IResultCallback callback)
    {
        // Failures end the reading and are only printed here; they never reach the caller of
        // getLogFromNewest or getLogFromOldest.
        new Thread(() -> {
            try
            {
                readLogs(conn, idx, n, toNewer, callback);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }).start();
    }

    static void readLogs(BleLockConnector conn, long idx, int n, boolean toNewer, IResultCallback callback) throws Exception
    {
        // With n = 40 and PageSize 16, the pages ask for 16, 16 and 8 entries. n drops by the
        // number actually returned, so short pages lead to extra requests.
        while (n > 0)
        {
            LockCommGetLogResponse resp = (LockCommGetLogResponse) conn.send(new LockCommGetLogList(idx, Math.min(n, PageSize), toNewer));
            int read = resp.getLogRecord().length;
            // Reading stops when the callback returns false, when a page is empty, or when the
            // lock reports next index 0.
            if (!callback.getLogs(resp) || read == 0 || resp.getNextIndex() == 0)
            {
                return;
            }
            n -= read;
            idx = resp.getNextIndex();
        }
    }

    @Override
    public short getCmdId()
    {
        return LockCommGetLogResponse.CMD_ID;
    }

    @Override
    public String getCmdName()
    {
        return "getLogList";
    }

    @Override
    public boolean needSessionToken()
    {
        return false;
    }
}
