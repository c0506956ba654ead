/*
 * Result of TerminalClient.getUserTemplateEx; flag is always set to 0 there.
 */
package evsalix;

public class UserTemplateEx {
	public boolean success=false;
	public long flag=0;
	public String templateData="0";
	public long templateLength=0;
	public UserTemplateEx()
	{
		
	}
}
