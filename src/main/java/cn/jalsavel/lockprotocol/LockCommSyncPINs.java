/*
 * Wraps an already encrypted PIN-sync command as KLV item 1 of a request that pairs with reply
 * code 0x08. Sending it requires a session token.
 */
package cn.jalsavel.lockprotocol;

public class LockCommSyncPINs extends LockCommBase
{

    public LockCommSyncPINs(byte[] cmdCipher)
    {
        mKLVList.add((byte)1, cmdCipher);
    }

    @Override
    public short getCmdId()
    {
        return LockCommSyncPINsResponse.CMD_ID;
    }

    @Override
    public String getCmdName()
    {
        return "SyncPINs";
    }

    @Override
    public boolean needSessionToken()
    {
        return true;
    }
}
