/*
 * Reads the fingerprint-scan reply (command 0x13) and reports the ready flag held in KLV item 1.
 */
package cn.jalsavel.lockprotocol;

public class LockCommScanFPResponse extends LockCommResponse
{

    public static final short CMD_ID = 0x13;

    public LockCommScanFPResponse()
    {
    }

    @Override
    public String getCmdName()
    {
        return "scanFPResp";
    }

    public int getIsReady()
    {
        KlvItem item = super.getKLVList().get(1);
        if (item == null)
        {
            // The byte is sign-extended, so values 0x80–0xFF also come back negative, like the
            // missing case.
            return -1;
        }
        else {
            return item.getValue()[0];
        }
    }
}
