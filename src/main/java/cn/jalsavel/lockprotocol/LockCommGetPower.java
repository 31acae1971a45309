/*
 * Command 0x0e for the battery reading: it sends no items and no token.
 */
package cn.jalsavel.lockprotocol;

/**
 * 读取电量
 */
public class LockCommGetPower extends LockCommBase
{
    @Override
    public short getCmdId()
    {
        return LockCommGetPowerResponse.CMD_ID;
    }

    @Override
    public String getCmdName()
    {
        return "getPower";
    }

    @Override
    public boolean needSessionToken()
    {
        return false;
    }
}
