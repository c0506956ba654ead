/*
 * Result of TerminalClient.getGeneralLog: parsed enroll number and modes, the time text and a
 * success flag.
 */
package evsalix;

public class GeneralLogRecord {
	public boolean success=false;
	public long enrollNumber=0;
	public long verifyMode=0;
	public long inOutMode=0;
	public String time="0";
	public GeneralLogRecord()
	{
	
	}
}
