/*
 * Reads the open-door reply (command 0x03), taking the result code from item 3 and the remaining
 * opens from item 4, one byte each.
 */
package cn.jalsavel.lockprotocol;

public class LockCommOpenResponse extends LockCommResponse
{
    public final static short CMD_ID = 0x03;

    @Override
    public String getCmdName()
    {
        return "openResp";
    }

    public byte getResultCode() { return readByte(3); }

    public byte getRemainOpenNum() { return readByte(4); }

    private byte readByte(int type)
    {
        return mKLVList.get(type).getValue()[0];
    }
}
