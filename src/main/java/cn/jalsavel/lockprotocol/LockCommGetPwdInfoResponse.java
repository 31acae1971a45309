/*
 * Reads the lock's password-storage reply (command 0x09). Items 1, 2 and 3 carry the reserved slot
 * count, the bytes per password and the number already set.
 */
package cn.jalsavel.lockprotocol;

public class LockCommGetPwdInfoResponse extends LockCommResponse
{
    public static final short CMD_ID = 0x09;

    public LockCommGetPwdInfoResponse()
    {

    }

    @Override
    public String getCmdName()
    {
        return "getPwdInfoResp";
    }

    public int getReservedStoragePwdCount()
    {
        return readByte(1);
    }

    public int getPerPwdLength()
    {
        return readByte(2);
    }

    public int getCurrentAlreadyPwdCount()
    {
        return readByte(3);
    }

    private int readByte(int type)
    {
        // Only the first value byte is read, and the item must be present.
        return mKLVList.get(type).getValue()[0];
    }
}
