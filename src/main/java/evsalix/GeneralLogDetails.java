/*
 * Plain holder for one log entry's success flag, enrol number, date and time parts and work code,
 * all starting at zero or false.
 */
package evsalix;

public class GeneralLogDetails {
	public boolean success=false;
	public long enrollNumber=0;
	public long year=0;
	public long month=0;
	public long day=0;
	public long hour=0;
	public long minute=0;
	public long second=0;
	public long workCode=0;
	public GeneralLogDetails()
	{
	
	}
}
