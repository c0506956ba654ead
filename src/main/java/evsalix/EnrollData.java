/*
 * Result of TerminalClient.getEnrollData: privilege, enrollment text and password, plus a success
 * flag.
 */
package evsalix;

public class EnrollData {
	public boolean success=false;
	public long privilege=0;
	public String enrollData="0";
	public long password=0;
	public EnrollData()
	{
	
	}
}
