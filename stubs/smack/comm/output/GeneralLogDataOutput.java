/*
 * Stand-in for smack.comm.output.GeneralLogDataOutput of the SBXPC Java SDK (smack.comm), which is not served here: only the members
 * app.device.TerminalOps uses. Answered by the emulated terminals of smack.comm.SBXPCProxy.
 */
package smack.comm.output;

public class GeneralLogDataOutput {
    public boolean success;
    public long dwEnrollNumber;
    public long dwYear;
    public long dwMonth;
    public long dwDay;
    public long dwHour;
    public long dwMinute;
    public long dwSecond;
}
