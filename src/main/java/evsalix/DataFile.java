/*
 * Result of TerminalClient.getDataFile: a success flag and the reported file name, which defaults
 * to "0".
 */
package evsalix;

public class DataFile {

	public boolean success=false;
	public String fileName="0";
	public DataFile()
	{
	
	}
}
