/*
 * Decodes the lock's battery reply (command 0x0e) from its KLV items. Item 3, when present, holds
 * a voltage sample that getPower(int) scales to a percentage. Item 1 holds a ready-made
 * percentage, which is used only when item 3 is absent.
 */
package cn.jalsavel.lockprotocol;

public class LockCommGetPowerResponse extends LockCommResponse
{
    public static final short CMD_ID = 0x0e;

    public static final int Warn_Level = 441;

    /**
     * Samples in this range are scaled linearly onto 0–100, and samples outside it are clamped.
     */
    public static final int MIN_Level  = 430;
    public static final int MAX_Level  = 670;

    public LockCommGetPowerResponse()
    {

    }

    @Override
    public String getCmdName()
    {
        return "getPowerResp";
    }

    /**
     * 从电量值换算成0~100%
     *
     * @param pwrLevel 电压高低电平采样值
     * @return 0~100
     */
    public static int getPower(int pwrLevel)
    {
        if(pwrLevel < 0 || pwrLevel < MIN_Level)
        {
            return 0;
        }

        if(pwrLevel > MAX_Level)
        {
            return 100;
        }

        // Integer division truncates; a sample of 550 gives (550 - 430) * 100 / 240 = 50.
        return (pwrLevel - MIN_Level) * 100 / (MAX_Level - MIN_Level);
    }

    /**
     * 获取电池电量
     * @return 返回（0 ~ 100）值
     */
    public int getPower()
    {
        //应答中没有电平值时，直接读取电量
        if(getPowerLevel() == -1)
        {
            // There is no sample item, so the lock's own percentage is taken from item 1, which
            // must then be present.
            return readByte(1);
        }
        else
        {
            return computePowerFromLevel();
        }
    }

    private int computePowerFromLevel()
    {
        int powerLevel = getPowerLevel();
        if(powerLevel == -1)
        {
            return 0;
        }
        else
        {
            return getPower(powerLevel);
        }
    }

    /**
     * 获取电池电量电平
     * @return 返回电平采样值; 没有则为-1
     */
    public int getPowerLevel()
    {
        KlvItem klvItem = mKLVList.get(3);

        if(klvItem == null)
        {
            return -1;
        }

        // Reads the value's first two bytes as an unsigned 16-bit number through BitConverter.
        return BitConverter.toUInt16(klvItem.getValue(), 0);
    }

    public boolean isPowerWarn()
    {
        int powerLevel = getPowerLevel();
        // A missing sample (-1) also counts as a warning, as does any sample of 441 or lower.
        return powerLevel < 0 || powerLevel <= Warn_Level;
    }

    private int readByte(int type)
    {
        return mKLVList.get(type).getValue()[0];
    }
}
