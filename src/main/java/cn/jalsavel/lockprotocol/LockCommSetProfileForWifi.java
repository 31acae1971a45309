/*
 * Builds the Wi-Fi setup request, with the SSID in item 1, the password in item 2 and the
 * encryption mode byte in item 3. It pairs with reply code 49 and is sent without a session token.
 */
package cn.jalsavel.lockprotocol;

public class LockCommSetProfileForWifi extends LockCommBase
{
    public LockCommSetProfileForWifi(String SSID,String  Password, byte EncryptionMode)
    {
        mKLVList.add((byte) 1, SSID);
        mKLVList.add((byte) 2, Password);
        mKLVList.add((byte) 3, EncryptionMode);
    }

    @Override
    public short getCmdId()
    {
        return LockCommSetProfileForWifiResponse.CMD_ID;
    }

    @Override
    public String getCmdName()
    {
        return "SetProfileForWifi";
    }

    @Override
    public boolean needSessionToken()
    {
        return false;
    }
}
