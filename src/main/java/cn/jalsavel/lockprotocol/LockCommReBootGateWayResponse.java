/*
 * Reads the gateway reboot reply (command 0x35). Its result code is the first byte of KLV item 1,
 * which must be present.
 */
package cn.jalsavel.lockprotocol;

public class LockCommReBootGateWayResponse extends LockCommResponse
{
    public static final short CMD_ID = 0x35;

    public LockCommReBootGateWayResponse()
    {
    }

    @Override
    public String getCmdName()
    {
        return "rebootGateWay";
    }

    private byte[] readBytes(int type)
    {
        return mKLVList.get(type).getValue();
    }
/*
* 网关的应答
* */
    public byte getResultCode()
    {
        return readBytes(1)[0];
    }
}
