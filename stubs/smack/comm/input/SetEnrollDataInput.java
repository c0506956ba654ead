/*
 * Stand-in for smack.comm.input.SetEnrollDataInput of the SBXPC Java SDK (smack.comm), which is not served here: only the members
 * app.device.TerminalOps uses. Answered by the emulated terminals of smack.comm.SBXPCProxy.
 */
package smack.comm.input;

public class SetEnrollDataInput {
    public long dwMachineNumber;
    public long dwEnrollNumber;
    public long dwBackupNumber;
    public long dwMachinePrivilege;
    public long dwPassword;
    public int[] dwEnrollData;
}
