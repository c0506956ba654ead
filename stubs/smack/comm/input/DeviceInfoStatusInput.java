/*
 * Stand-in for smack.comm.input.DeviceInfoStatusInput of the SBXPC Java SDK (smack.comm), which is not served here: only the members
 * app.device.TerminalOps uses. Answered by the emulated terminals of smack.comm.SBXPCProxy.
 */
package smack.comm.input;

public class DeviceInfoStatusInput {
    public long dwMachineNumber;
    public long dwInfoStatusIndex;
}
