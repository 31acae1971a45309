/*
 * Base class for replies; mKLVList is filled by BleLockConnector after instantiation.
 */
package cn.jalsavel.lockprotocol;

/**
 * 门锁的应答，由 BleLockConnector 按命令号生成并填入KLV项
 */
public abstract class LockCommResponse
{
    protected KlvList mKLVList = new KlvList();

    public KlvList getKLVList()
    {
        return mKLVList;
    }

    public abstract String getCmdName();
}
