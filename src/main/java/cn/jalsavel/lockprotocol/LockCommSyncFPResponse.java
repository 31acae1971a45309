/*
 * Decodes the fingerprint-sync reply (command 0x14). Item 1 holds the result code, item 2 the
 * sub-command, item 3 the stage and item 4 the fingerprint index. Unknown sub-command or stage
 * bytes throw IllegalArgumentException instead of mapping to a default.
 */
package cn.jalsavel.lockprotocol;

public class LockCommSyncFPResponse extends LockCommResponse
{
    public enum SubCmdEnum
    {
        ScanFP,
        DelFP,
    }

    public enum CmdStageEnum
    {
        QuitNow,
        Doing,
        Finished
    }

    public static final short CMD_ID = 0x14;

    @Override
    public String getCmdName()
    {
        return "syncFPResp";
    }

    /**
     * 获取命令结果
     * @return 命令结果
     */
    public byte getResultCode()
    {
        return getKLVList().getByte(1);
    }

    public SubCmdEnum getSubCmd()
    {
        byte v = getKLVList().getByte(2);
        if(v == 0x01)
        {
            return SubCmdEnum.ScanFP;
        }
        else if(v == 0x02)
        {
            return SubCmdEnum.DelFP;
        }
        else
        {
            throw new IllegalArgumentException("未返回预期的subCmd:"+v);
        }
    }

    public CmdStageEnum getStage()
    {
        byte v = getKLVList().getByte(3);
        if(v == 0x00)
        {
            return CmdStageEnum.QuitNow;
        }
        else if(v == 0x01)
        {
            return CmdStageEnum.Doing;
        }
        else if(v == (byte) 0x81)
        {
            return CmdStageEnum.Finished;
        }
        else
        {
            throw new IllegalArgumentException("未返回预期的cmdStage:"+v);
        }
    }

    public int getFPIdx()
    {
        return getKLVList().getInt(4);
    }
}
