package cn.jalsavel.lockprotocol;

/**
 * 请求获取锁中PIN码信息，应答命令
 */
public class LockCommGetPinInfoResponse extends LockCommResponse
{
    /**
     * Response to command 0x07; the four fields are single bytes in items 1 to 4.
     */
    public final static short CMD_ID = 0x07;

    public LockCommGetPinInfoResponse()
    {

    }

    @Override
    public String getCmdName()
    {
        return "getPinInfoResp";
    }

    /**
     * 获取锁中预留存储空间的 最大PIN数量
     * @return 锁中预留存储空间的 最大PIN数量
     */
    public int getReservedStoragePinCount()
    {
        return readByte(1);
    }

    /**
     * 获取锁中 为每个PIN预留的 Bytes存储空间
     * @return 锁中 为每个PIN预留的Bytes存储空间
     */
    public int getPerPinLength()
    {
        return readByte(2);
    }

    /**
     * 获取锁中 当前已经设置的PIN码总数
     * @return 锁中 当前已经设置的PIN码总数
     */
    public int getCurrentAlreadyPinCount()
    {
        return readByte(3);
    }

    /**
     * 获取当前网关设备绑定的门锁数量
     * @return 当前网关设备 绑定的 门锁数量
     */
    public int getBoundedDoorCount()
    {
        return readByte(4);
    }

    /**
     * Only the first byte is read, sign-extended to int, so values above 127 come back negative.
     */
    private int readByte(int type)
    {
        return mKLVList.get(type).getValue()[0];
    }
}
