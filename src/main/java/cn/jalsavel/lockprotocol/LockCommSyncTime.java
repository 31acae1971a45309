/*
 * Command 0x04: with no items it only reads the lock clock; with a date and a server-issued body
 * it sets the clock.
 */
package cn.jalsavel.lockprotocol;

/**
 * 校时：不带参数时只读取锁的时钟，带日期和服务端下发的命令体时设置锁的时钟
 */
public class LockCommSyncTime extends LockCommBase
{
    public LockCommSyncTime()
    {
    }

    public LockCommSyncTime(BriefDate now, byte[] cmdCipher)
    {
        // The date goes in item 1 and the server-issued body in item 2.
        mKLVList.add((byte) 1, now.toBytes());
        mKLVList.add((byte) 2, cmdCipher);
    }

    @Override
    public short getCmdId()
    {
        return LockCommSyncTimeResponse.CMD_ID;
    }

    @Override
    public String getCmdName()
    {
        return "syncTime";
    }

    @Override
    public boolean needSessionToken()
    {
        // 只有设置时钟时带命令体，需要令牌
        return mKLVList.get(2) != null;
    }
}
