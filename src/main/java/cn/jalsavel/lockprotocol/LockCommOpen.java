/*
 * Builds the open-door request, with the lock id in item 1 and the encrypted command body in item
 * 2. The command id comes from LockCommOpenResponse, so request and reply share 0x03. The request
 * requires a session token.
 */
package cn.jalsavel.lockprotocol;

public class LockCommOpen extends LockCommBase
{
    /**
     * 开门请求
     *
     *
     * @param id 门锁的ID
     * @param cmdCipher 请求命令体
     */
    public LockCommOpen(byte[] id, byte[] cmdCipher)
    {
        // Ids longer than 16 bytes are rejected. Shorter ones are copied to the front of a zeroed
        // buffer, so a 6-byte id leaves bytes 6–15 at zero.
        if(id.length > 0x10)
        {
            throw new IllegalArgumentException("CommOpen中ID长度不能大于16bytes：" + id.length);
        }

        byte[] idStreamArray = new byte[0x10];
        System.arraycopy(id, 0, idStreamArray, 0, id.length);

        mKLVList.add((byte)1, idStreamArray);

        mKLVList.add((byte)2, cmdCipher);
    }

    public LockCommOpen(byte[] cmdCipher)
    {
        this(new byte[16], cmdCipher);
    }

    @Override
    public short getCmdId()
    {
        return LockCommOpenResponse.CMD_ID;
    }

    @Override
    public String getCmdName()
    {
        return "open";
    }

    @Override
    public boolean needSessionToken()
    {
        return true;
    }
}
