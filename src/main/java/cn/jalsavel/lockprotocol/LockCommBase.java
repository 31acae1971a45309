/*
 * Base class for commands. A subclass supplies the command number, a name and whether the session
 * token is needed, and fills mKLVList. toBytes produces the message that BleLockConnector splits
 * into packets.
 */
package cn.jalsavel.lockprotocol;

import java.io.ByteArrayOutputStream;

/**
 * 发给门锁的命令：命令号和KLV项
 */
public abstract class LockCommBase
{
    protected KlvList mKLVList = new KlvList();

    public abstract short getCmdId();

    public abstract String getCmdName();

    /**
     * @return 是否要带上本次连接的会话令牌
     */
    public abstract boolean needSessionToken();

    /**
     * 编码成一条消息：命令号，令牌项（token不为null时，类型0），其余各项
     */
    byte[] toBytes(byte[] token)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write keeps only the low eight bits, so these two calls emit the high byte and then the
        // low byte. Command 0x0e gives 0x00 0x0e.
        out.write(getCmdId() >> 8);
        out.write(getCmdId());
        if (token != null)
        {
            // The token goes first as a type-0 item, ahead of the command's own items.
            KlvList tokenItem = new KlvList();
            tokenItem.add((byte) 0, token);
            tokenItem.writeTo(out);
        }
        mKLVList.writeTo(out);
        return out.toByteArray();
    }
}
