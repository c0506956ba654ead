/*
 * Stand-in for smack.comm.output.ConnectP2POutput of the SBXPC Java SDK (smack.comm), which is not served here: only the members
 * app.device.TerminalOps uses. Answered by the emulated terminals of smack.comm.SBXPCProxy.
 */
package smack.comm.output;

public class ConnectP2POutput {
    public boolean success;
    public long devNo;
    public long error;
}
