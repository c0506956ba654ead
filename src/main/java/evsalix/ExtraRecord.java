/*
 * Plain holder for two text fields, two numbers and a success flag.
 */
package evsalix;

public class ExtraRecord {

	public boolean success=false;
	public String firstText="0";
	public String secondText="0";
	public long firstNumber=0;
	public long secondNumber=0;
	public ExtraRecord()
	{
	
	}
}
