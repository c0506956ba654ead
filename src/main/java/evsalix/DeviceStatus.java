/*
 * Result of TerminalClient.getDeviceStatus: a success flag and the parsed status value, which
 * defaults to 0.
 */
package evsalix;

public class DeviceStatus {
	public boolean success=false;
	public long value=0;
	public DeviceStatus()
	{
	
	}
}
