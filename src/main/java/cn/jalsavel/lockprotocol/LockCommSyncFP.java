/*
 * Wraps an already encrypted fingerprint-sync command as KLV item 1 of a request that pairs with
 * reply code 0x14. Sending it requires a session token.
 */
package cn.jalsavel.lockprotocol;

public class LockCommSyncFP extends LockCommBase
{
    public LockCommSyncFP(byte[] cmdCipher)
    {
        mKLVList.add((byte)1, cmdCipher);
    }

    @Override
    public short getCmdId()
    {
        return LockCommSyncFPResponse.CMD_ID;
    }

    @Override
    public String getCmdName()
    {
        return "syncFP";
    }

    @Override
    public boolean needSessionToken()
    {
        return true;
    }
}
