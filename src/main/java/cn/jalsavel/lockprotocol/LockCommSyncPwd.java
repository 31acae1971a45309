/*
 * Wraps an already encrypted password-sync command as KLV item 1 of a request that pairs with
 * reply code 0x0a. Sending it requires a session token.
 */
package cn.jalsavel.lockprotocol;

public class LockCommSyncPwd extends LockCommBase
{
    public LockCommSyncPwd(byte[] cmdCipher)
    {
        mKLVList.add((byte)1, cmdCipher);
    }

    @Override
    public short getCmdId()
    {
        return LockCommSyncPwdResponse.CMD_ID;
    }

    @Override
    public String getCmdName()
    {
        return "SyncPwd";
    }

    @Override
    public boolean needSessionToken()
    {
        return true;
    }
}
