/*
 * Reads the reply to the Wi-Fi setup request (command 49, 0x31). The result code is the first byte
 * of KLV item 1, which must be present.
 */
package cn.jalsavel.lockprotocol;

public class LockCommSetProfileForWifiResponse extends LockCommResponse
{
    public static final short CMD_ID = 49;//0x31

    public LockCommSetProfileForWifiResponse()
    {
    }

    @Override
    public String getCmdName()
    {
        return "setProfileForWifi";
    }



    public byte getResultCode()
    {
        return readBytes(1)[0];
    }

    private byte[] readBytes(int type)
    {
        return mKLVList.get(type).getValue();
    }
}
