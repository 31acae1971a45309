/*
 * Reads the 0x04 reply: the result code, the optional reply body and the lock clock.
 */
package cn.jalsavel.lockprotocol;

/**
 * 校时应答
 */
public class LockCommSyncTimeResponse extends LockCommResponse
{
    public static final short CMD_ID = 0x04;

    @Override
    public String getCmdName()
    {
        return "syncTimeResp";
    }

    public byte getResultCode()
    {
        // Throws if the reply has no item 3.
        return mKLVList.getByte(3);
    }

    /**
     * @return 应答命令体，没有则为null
     */
    public byte[] getCmdCipher()
    {
        KlvItem item = mKLVList.get(4);
        return item == null ? null : item.getValue();
    }

    /**
     * @return 锁的时钟减去本机时间，单位秒，都按整秒计
     */
    public int getDifferenceToLocal()
    {
        // Both times are cut to whole seconds. A lock reading 12:00:05 against a local 12:00:02.7
        // gives 5 − 2 = 3, so a positive value means the lock is ahead.
        long lockSeconds = BriefDate.fromBytes(mKLVList.get(5).getValue()).toNature().getTime() / 1000;
        return (int) (lockSeconds - System.currentTimeMillis() / 1000);
    }
}
