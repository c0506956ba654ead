/*
 * Result of TerminalClient.getAllUserInfo; mode is always set to 0 there.
 */
package evsalix;

public class UserInfo {
	public boolean success=false;
	public long enrollNumber=0;
	public String name="0";
	public String password="0";
	public long privilege=0;
	public long mode=0;
	public UserInfo()
	{
	
	}
}
