/*
 * Reads the reply to the IoT profile request (command 50, 0x32). The result code is the first byte
 * of KLV item 1, which must be present.
 */
package cn.jalsavel.lockprotocol;

public class LockCommSetProfileForIotResponse extends LockCommResponse
{
    public static final short CMD_ID = 50;//0x32

    public LockCommSetProfileForIotResponse()
    {
    }

    @Override
    public String getCmdName()
    {
        return "setProfileForIoT";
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
