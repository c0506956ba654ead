/*
 * Stand-in for smack.comm.output.GetAllUserIDOutput of the SBXPC Java SDK (smack.comm), which is not served here: only the members
 * app.device.TerminalOps uses. Answered by the emulated terminals of smack.comm.SBXPCProxy.
 */
package smack.comm.output;

public class GetAllUserIDOutput {
    public boolean success;
    public long dwEnrollNumber;
    public long dwBackupNumber;
    public long dwMachinePrivilege;
}
