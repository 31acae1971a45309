/*
 * Reads the password-sync reply (command 0x0a). The result code is the first byte of item 3, and
 * the encrypted payload is the whole value of item 4.
 */
package cn.jalsavel.lockprotocol;

public class LockCommSyncPwdResponse extends LockCommResponse
{
    public final static short CMD_ID = 0x0a;

    @Override
    public String getCmdName()
    {
        return "SyncPwdResp";
    }

    /**
     * 获取命令结果
     * @return 命令结果
     */
    public byte getResultCode()
    {
        return readBytes(3)[0];
    }

    public byte[] getCmdCipher()
    {
        return readBytes(4);
    }

    private byte[] readBytes(int type)
    {
        return mKLVList.get(type).getValue();
    }
}
