/*
 * Result of TerminalClient.getSecureUserTemplate: template text, its parsed length and a success
 * flag.
 */
package evsalix;

public class SecureUserTemplate {

	public boolean success=false;
	public String templateData="0";
	public long templateLength=0;
	public SecureUserTemplate()
	{
		
	}
}
