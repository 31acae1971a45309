/*
 * Builds the request that gives the device its IoT identity, with the device id in item 1 and the
 * device secret in item 2, both as strings. It pairs with reply code 50 and is sent without a
 * session token.
 */
package cn.jalsavel.lockprotocol;

public class LockCommSetProfileForIoT extends LockCommBase
{
    public LockCommSetProfileForIoT(String deviceId,String  deviceSecret)
    {
        mKLVList.add((byte) 1, deviceId);
        mKLVList.add((byte) 2, deviceSecret);
    }

    @Override
    public short getCmdId()
    {
        return LockCommSetProfileForIotResponse.CMD_ID;
    }

    @Override
    public String getCmdName()
    {
        return "SetProfileForIoT";
    }

    @Override
    public boolean needSessionToken()
    {
        return false;
    }
}
