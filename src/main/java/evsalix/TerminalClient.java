/*
 * Wraps one COM component, reached through the JACOB bridge, and exposes its operations as Java
 * methods. Each method builds Variant arguments and calls Dispatch.call on the shared device
 * field, and it treats the call as successful only when the returned Variant prints as "true".
 * Methods that read data pass by-reference Variants as out parameters, then copy and parse them
 * into a small result object such as EnrollData or GeneralLogDetails; its success flag stays false
 * after a failed call or an unparsable value. Several methods take an isTFT or algoversion
 * argument that picks between two COM operations with different argument lists. Most methods let
 * exceptions from the bridge propagate, and a few catch them and return false, -1 or null instead.
 */
package evsalix;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class  TerminalClient {
    /**
     * Created from a class ID when a TerminalClient is constructed. Every method dispatches on
     * this single component, so all calls made through one TerminalClient act on the same instance
     * and whatever session it holds.
     */
    ActiveXComponent device=new ActiveXComponent("clsid:{00853A19-BD51-419B-9269-2DABE57EB61F}");
	static String FIELD_SEPARATOR="|";
	static String ITEM_SEPARATOR=";";
	/**
	 * Any exception from the bridge is printed and turned into false, so callers get the same
	 * answer for a thrown call and a refused one.
	 */
	public boolean refreshData(long machineNumber)
	{
		Variant bIsConnected=new Variant();
		try
		{
			bIsConnected=Dispatch.call(device,"RefreshData",new Object[]{machineNumber});
			// Dispatch.call hands back the COM return value as a Variant. Comparing its text with
			// "true" means every other reply, including a non-boolean one, counts as failure.
			if(!bIsConnected.toString().equals("true"))
				return false;
			else
				return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
		return false;
	}
	
	/**
	 * Reads a system option into tmpData and parses it as an int. For example, "10" gives 10,
	 * while an empty or non-numeric reply, a "false" reply or an exception all give -1.
	 */
	public int getFingerprintVersion(long machinenumber)
	{
		String status="";
		Variant bIsConnected=new Variant();
		String emptyStr=new String("");
		// The true argument makes this Variant by-reference, so the COM call can write the option
		// value back into it; the other by-reference Variants below work the same way.
		Variant tmpData=new Variant(emptyStr,true);
		try
		{
			bIsConnected=Dispatch.call(device,"GetSysOption",new Object[]{machinenumber,"~ZKFPVersion",tmpData});
			if(!bIsConnected.toString().equals("true"))
				return -1;
			else
			{
			  int ret=0;
			  try
			 {
			    ret=Integer.parseInt(tmpData.toString());
			 	return ret;
			 }
			 catch(Exception e1)
			 {
			 }
				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
		// Reached both after an exception and after a failed parse, because the inner catch
		// swallows the NumberFormatException and falls out of the outer try.
		return -1;
		
	}
	
	/**
	 * The status value arrives in the by-reference value Variant. A "true" reply with value "42"
	 * gives value 42 and success true, while a non-numeric value leaves value at 0 and success
	 * false. Bridge exceptions are not caught here.
	 */
	public DeviceStatus getDeviceStatus(String machineNumber,String status)
	{	Variant value=new Variant(new Integer(0),true);
		boolean initialFlag=false;
		Variant bGetDevStatus=new Variant(initialFlag);
		DeviceStatus out=new DeviceStatus();
		bGetDevStatus=Dispatch.call(device,"GetDeviceStatus",new Object[]{machineNumber,status,value});
		System.out.println("RET found "+bGetDevStatus.toString());
		if(bGetDevStatus.toString().equals("true"))
		{
			try
			{
			   
				out.value=Long.parseLong(value.toString());
				out.success=true;
			}
			catch(Exception ex)
			{
			System.out.println("Error "+ex.toString());	
			out.success=false;
			}
		}
		else
		{
			out.success=false;
		}
		return out;
	}
	
	/**
	 * When password is positive, SetCommPassword runs before Connect_Net so the password is set
	 * before connecting. Its own result is only printed, and the connection attempt goes ahead
	 * either way. A zero or negative password skips that step.
	 */
	public boolean connectNet(String ipAddress,String port,int password)
	{
		    String dev_port=port;
		    String status="";
	        Variant bIsConnected=new Variant();
			
			if(password>0)
			{
			bIsConnected=Dispatch.call(device,"SetCommPassword",new Object[]{new Integer(password)});
			System.out.println("bIS connected "+bIsConnected.toString());
			}
			
			// The port is forwarded as the String the caller gave; nothing checks that it is
			// numeric.
			bIsConnected=Dispatch.call(device,"Connect_Net",new Object[]{ipAddress,port});
			if(bIsConnected.toString().equals("true"))
		    {
			 return true;
		    }
			else
			{
				return false;
			}
			
	}

	/**
	 * Takes only the machine number. It returns true only on a "true" reply and lets bridge
	 * exceptions propagate.
	 */
	public boolean setDeviceTime(String machineNumber)
	{
	    Variant bSetTime=new Variant();
		
		bSetTime=Dispatch.call(device,"SetDeviceTime",new Object[]{machineNumber});
		
		if(bSetTime.toString().equals("true"))
		{
	        return true;
		}
		else
		{
	           return false;	
		}
		
	}

	/**
	 * The Disconnect result is discarded, so the same message comes back whatever the component
	 * reported; an exception from the bridge still propagates.
	 */
	public String  disconnect()
	{
		Dispatch.call(device,"Disconnect");
		return "Terminal Disconnected";
    }

	/**
	 * Forwards all three arguments as Strings to SSR_DeleteEnrollDataExt. By contrast,
	 * deleteEnrollData boxes its IDs as Long and fixes the last argument itself.
	 */
	public boolean deleteEnrollDataExt(String machineNumber,String enrollNumber,String backupNumber)
	{
		boolean initialFlag=false;
		Variant bDeleteUserInfoExt=new Variant(initialFlag);
		bDeleteUserInfoExt=Dispatch.call(device,"SSR_DeleteEnrollDataExt",new Object[]{machineNumber,enrollNumber,backupNumber});
		if(bDeleteUserInfoExt.toString().equals("true"))
		{
		   return true;	
		}
		else
		{
		return false;	
		}
	}
	
	//SSR_SetUserInfo for TFT machines, SetUserInfo otherwise
	public boolean setUserInfo(long machineNumber,long enrollNumber,String name,String password,long privilege,boolean enabled,boolean isTFT)
	{
		boolean initialFlag=false;
		Variant bSetUserInfo=new Variant(initialFlag);
		if(isTFT)
		{
		// Numbers and the flag are boxed as Long and Boolean so the bridge builds typed Variants.
		// Both operations receive the same six arguments in the same order.
		bSetUserInfo=Dispatch.call(device,"SSR_SetUserInfo",new Object[]{new Long(machineNumber),new Long(enrollNumber),name,password,new Long(privilege),new Boolean(enabled)});
		}
		else
		{
		bSetUserInfo=Dispatch.call(device,"SetUserInfo",new Object[]{new Long(machineNumber),new Long(enrollNumber),name,password,new Long(privilege),new Boolean(enabled)});
		}
		
		if(bSetUserInfo.toString().equals("true"))
		{
		   return true;	
		}
		else
		{
		return false;	
		}
	}
	/**
	 * Only an algoversion of 10 sends flag, through SetUserTmpExStr. Any other value, for example
	 * 9, calls SetUserTmpStr with four arguments and ignores flag.
	 */
	public boolean setUserTemplateEx(String machineNumber,String enrollNumber,String fingerIndex,boolean flag,String tmpData,int algoversion)
	{
		boolean initialFlag=false;
		Variant bSetUserTmpExStr=new Variant(initialFlag);
		if(algoversion==10)
		{
			bSetUserTmpExStr=Dispatch.call(device,"SetUserTmpExStr",new Object[]{machineNumber,enrollNumber,fingerIndex,new Boolean(flag),tmpData});
		}
		else
		{
			bSetUserTmpExStr=Dispatch.call(device,"SetUserTmpStr",new Object[]{machineNumber,enrollNumber,fingerIndex,tmpData});
		}
		System.out.println("FP Creation status "+bSetUserTmpExStr.toString());
		if(bSetUserTmpExStr.toString().equals("true"))
		{
		 return true;	
		}
		else
		{
			return false;
		}
	}


	//SSR_SetUserTmpStr
	public boolean setSecureUserTemplate(String machineNumber,String enrollNumber,String fingerIndex,String tmpData)
	{
		// Takes the same four String arguments as setUserTemplate but sends them to
		// SSR_SetUserTmpStr; it returns true only on a "true" reply.
		boolean initialFlag=false;
		Variant bSetUserTmpStr=new Variant(initialFlag);
		bSetUserTmpStr=Dispatch.call(device,"SSR_SetUserTmpStr",new Object[]{machineNumber,enrollNumber,fingerIndex,tmpData});
		if(bSetUserTmpStr.toString().equals("true"))
		{
		 return true;	
		}
		else
		{
			return false;
		}
		
	}
	/**
	 * Sends the template text unchanged. setUserTemplateEx with any algoversion other than 10
	 * makes this same SetUserTmpStr call.
	 */
	public boolean setUserTemplate(String machineNumber,String enrollNumber,String fingerIndex,String tmpData)
	{
		boolean initialFlag=false;
		Variant bSetUserTmpStr=new Variant(initialFlag);
		bSetUserTmpStr=Dispatch.call(device,"SetUserTmpStr",new Object[]{machineNumber,enrollNumber,fingerIndex,tmpData});
		if(bSetUserTmpStr.toString().equals("true"))
		{
		 return true;	
		}
		else
		{
			return false;
		}
		
	}
			
	public boolean setEnrollData(String machineNumber,String enrollNumber, String eMachineNumber,String backupNumber,String machinePrivilege,String enrollData,String password)
	{
		// Privilege and password go out as Strings here, whereas getEnrollData parses them back as
		// longs.
		boolean initialFlag=false;
		Variant bSetEnrollDataStr=new Variant(initialFlag);
		bSetEnrollDataStr=Dispatch.call(device,"SetEnrollDataStr",new Object[]{machineNumber,enrollNumber,machineNumber,backupNumber,machinePrivilege,enrollData,password});
		if(bSetEnrollDataStr.toString().equals("true"))
		{
		 return true;	
		}
		else
		{
		return false;
		}
              
	}
			
	/**
	 * dataFlag is forwarded as given, and the method adds no check on its value.
	 */
	public boolean clearData(String machineNumber,String dataFlag)
	{
		boolean initialFlag=false;
		Variant bClearData=new Variant(initialFlag);
	    bClearData=Dispatch.call(device,"ClearData",new Object[]{machineNumber,dataFlag});
	    if(bClearData.toString().equals("true"))
		{
		 return true;	
		}
		else
		{
			return false;
		}
	}
			
	////////////////////////////////////////////////////////////////////////////////
				//Function:isTftMachine: Check if the machine is a TFT machine
				//Parameter:MachineNumber
	////////////////////////////////////////////////////////////////////////////////
	public boolean isTftMachine(String machineNumber)
	{
		// True only when IsTFTMachine replies "true"; a bridge exception propagates to the caller.
		boolean initialFlag=false;
		Variant bIsTFTMachine=new Variant(initialFlag);
	    bIsTFTMachine=Dispatch.call(device,"IsTFTMachine",new Object[]{machineNumber});
	    if(bIsTFTMachine.toString().equals("true"))
		{
		return true;	
		}
		else
		{
		return false;
		}
	}

	/**
	 * Three by-reference Variants receive the privilege, the enrollment text and the password.
	 */
	public EnrollData getEnrollData(String machineNumber,String enrollNumber, String eMachineNumber,String backupNumber)
	{
		String emptyStr="";
		Variant machinePrivilege=new Variant(new Integer(0),true);
		Variant enrollData=new Variant(emptyStr,true);
		Variant password=new Variant(new Integer(0),true);
		boolean initialFlag=false;
		Variant bGetEnrollData=new Variant(initialFlag);
		EnrollData out=new EnrollData();
		bGetEnrollData=Dispatch.call(device,"GetEnrollDataStr",new Object[]{machineNumber,enrollNumber,machineNumber,backupNumber,machinePrivilege,enrollData,password});
		if(bGetEnrollData.toString().equals("true"))
		{
			try
			{
			    // Fields are assigned in order, so if privilege parses but password does not, out
			    // keeps the new privilege and enrollData while success stays false.
			    out.privilege=Long.parseLong(machinePrivilege.toString());
				out.enrollData=enrollData.toString();
				out.password=Long.parseLong(password.toString());
				out.success=true;
			}
			catch(Exception ex)
			{
				out.success=false;
			}
		}
        else
        {
        	out.success=false;
        }
	  return out;
	}
	
	
	/**
	 * fileName receives the name reported by GetDataFile. Nothing is parsed, and on a failed call
	 * out.fileName keeps its default "0".
	 */
	public DataFile getDataFile(String machineNumber,String dataFlag)
	{
		String emptyStr="";
		Variant fileName=new Variant(emptyStr,true);
		boolean initialFlag=false;
		Variant bGetDataFile=new Variant(initialFlag);
		DataFile out=new DataFile();
		bGetDataFile=Dispatch.call(device,"GetDataFile",new Object[]{machineNumber,dataFlag,fileName});
		if(bGetDataFile.toString().equals("true"))
		{
			
			try
			{
				out.fileName=fileName.toString();
				out.success=true;
			}
			catch(Exception ex)
			{
				out.success=false;
			}
		}
        else
        {
        	out.success=false;
        }
	  return out;
	}

		
	/**
	 * Any exception outside the inner parse makes this method return null instead of a UserInfo,
	 * so callers must check for null as well as for success.
	 */
	public UserInfo getAllUserInfo(String machineNumber,boolean isTFT)
	{
		try
		{
			String emptyStr=new String("");
			boolean flag=false;
			Variant privilege=new Variant(new Integer(0),true);
			String enrollVar=new String("");
			String passwordVar=new String("");
			String nameVar=new String("");
			String statusStr=new String("");
			// TFT devices fill this String Variant, and other devices fill the integer
			// lenrollnumber below. Only the one matching isTFT is parsed afterwards.
			Variant enrollNumber=new Variant(enrollVar,true);
			Variant lenrollnumber=new Variant(new Integer(0),true);
			
			Variant name=new Variant(nameVar,true);
			Variant password=new Variant(passwordVar,true);
			Variant privilegeNew=new Variant(new Integer(0),true);
			// enabled is passed to both calls but never copied into out.
			Variant enabled=new Variant();
			Variant bActData=new Variant(statusStr,true);
			UserInfo out=new UserInfo();
			if(isTFT)
			{
				bActData=Dispatch.call(device,"SSR_GetAllUserInfo",new Object[]{machineNumber,enrollNumber,name,password,privilegeNew,enabled});
			
			}
			else
			{
				bActData=Dispatch.call(device,"GetAllUserInfo",new Object[]{machineNumber,lenrollnumber,name,password,privilegeNew,enabled});
			}
			if(bActData.toString().equals("true"))
			{
		
				try
				{
          
					if(isTFT)
					{
					
					 // A TFT ID such as "1005" gives 1005, while a non-numeric ID throws and makes
					 // success false.
					 out.enrollNumber=Long.parseLong(enrollNumber.toString());	
					}
					else
					{
					  out.enrollNumber=Long.parseLong(lenrollnumber.toString());
					}
                 
					out.name=name.toString();
					out.password=password.toString();
					out.privilege=Long.parseLong(privilegeNew.toString());
					// mode does not come from the device and is always 0.
					out.mode=0;
					out.success=true;
          
				}
				catch(Exception ex)
				{
					out.success=false;
				}
			}
        
        else
        {
          	out.success=false;
        }
    	
        
	return out;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.out.println("String "+ex.toString());
			
		}	
		return null;
    }
  
   
 
/**
 * Reads one log entry into four by-reference Variants. The enroll number and both modes are parsed
 * as longs, and the time is kept as the returned text.
 */
public GeneralLogRecord getGeneralLog(String machineNumber)
{
	Variant enrollNumber=new Variant(new Integer(0),true);
	   Variant verifyMode=new Variant(new Integer(0),true);
	   Variant inOutMode=new Variant(new Integer(0),true);
	   String str=new String();
	   Variant timeStr=new Variant(str,true);
       String initialValue="";
       Variant bActData=new Variant(initialValue);
       GeneralLogRecord out=new GeneralLogRecord();
        bActData=Dispatch.call(device,"GetGeneralLogDataStr",new Object[]{machineNumber,enrollNumber,verifyMode,inOutMode,timeStr});
       if (bActData.toString().equals("true"))
       {
          try 
          {
       
           // A parse failure leaves any fields already assigned in place and sets success to
           // false.
           out.enrollNumber=Long.parseLong(enrollNumber.toString());
           out.verifyMode=Long.parseLong(verifyMode.toString());
           out.inOutMode=Long.parseLong(inOutMode.toString());
           out.time=timeStr.toString();
           out.success=true;
          }
          catch(Exception ex)
          {
           out.success=false;
          }
       }
         else
         {
         	out.success=false;
         }
      
        
	return out;
  }

/**
 * Only the boolean outcome of ReadGeneralLogData is returned; no log data passes through this
 * method.
 */
public boolean  readGeneralLogData(String machineNumber)
{
	Variant bLogData=new Variant();
    bLogData=Dispatch.call(device,"ReadGeneralLogData",new Object[]{machineNumber});
    
    if(bLogData.toString().equals("true"))
	{
    	
 	return true;	
	}
	else
	{
		
	return false;
	}
}

 /**
  * Returns true only when ReadAllUserID replies "true"; no user data is returned here.
  */
 public boolean readAllUserId(String machineNumber)
{
	Variant bUserId=new Variant();
    bUserId=Dispatch.call(device,"ReadAllUserID",new Object[]{machineNumber});
    
    if(bUserId.toString().equals("true"))
	{
    	
 	return true;	
	}
	else
	{
		
	return false;
	}
}
   //SSR_DeleteEnrollDataExt for TFT machines, DeleteEnrollData otherwise; backup number 12 is passed
   public boolean deleteEnrollData(long machineNumber,long enrollmentnumber,boolean isTFT)
{
	// Both calls box the IDs as Long and the fixed 12 as Integer. The non-TFT call takes four
	// arguments and repeats machineNumber as the third. Any exception is printed and reported as
	// false.
	try
	{
		Variant bUserId=new Variant();
		System.out.println("Machine number "+machineNumber+" enroll number "+enrollmentnumber);
		if(isTFT)
		{
	       bUserId=Dispatch.call(device,"SSR_DeleteEnrollDataExt",new Object[]{new Long(machineNumber),new Long(enrollmentnumber),new Integer(12)});
		}
		else
		{
		   bUserId=Dispatch.call(device,"DeleteEnrollData",new Object[]{new Long(machineNumber),new Long(enrollmentnumber),new Long(machineNumber),new Integer(12)});
		}
		System.out.println("Ret status "+bUserId.toString());
		if(bUserId.toString().equals("true"))
		{
    	
			return true;	
		}
		else
		{
			return false;
		}
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
		return false;
		
	}
}

   /**
    * Returns true only when ReadAllTemplate replies "true"; bridge exceptions propagate.
    */
   public boolean  readAllTemplate(String machineNumber)
{
	Variant bUserId=new Variant();
    bUserId=Dispatch.call(device,"ReadAllTemplate",new Object[]{machineNumber});
    
    if(bUserId.toString().equals("true"))
	{
    	
 	return true;	
	}
	else
	{
		 
	return false;
	}
}
  
 //TFT Machines : SSR_GetGeneralLogData, otherwise GetGeneralLogData
 public GeneralLogDetails getGeneralLogDetails(String machineNumber,boolean isTFT)
{
	  
	   // TFT reads use this String Variant for the ID and fill year through sec plus workcode. The
	   // other call returns the ID in lenrollnumber and stops at min.
	   String str=new String();
	   Variant enrollNumber=new Variant(str,true);
	   Variant lenrollnumber=new Variant(new Integer(0),true);
	   Variant verifyMode=new Variant(new Integer(0),true);
	   Variant inOutMode=new Variant(new Integer(0),true);
	   Variant year=new Variant(new Integer(0),true);
	   Variant month=new Variant(new Integer(0),true);
	   Variant day=new Variant(new Integer(0),true);
	   Variant hour=new Variant(new Integer(0),true);
	   Variant min=new Variant(new Integer(0),true);
	   Variant sec=new Variant(new Integer(0),true);
	   Variant workcode=new Variant(new Integer(0),true);
	
	   // These two are plain, not by-reference, Variants and are never read back.
	   Variant dwmachinenumber=new Variant();
	   Variant dwtmachinenumber=new Variant();
       Variant tmpData=new Variant(str,true);
       String initialValue="";
       Variant bActData=new Variant(initialValue);
       GeneralLogDetails out=new GeneralLogDetails();
       System.out.println("Machine number : "+machineNumber);
       if(isTFT)
       {
	    bActData=Dispatch.call(device,"SSR_GetGeneralLogData",new Object[]{machineNumber,enrollNumber,verifyMode,inOutMode,year,month,day,hour,min,sec,workcode});
       }
       else
       {
      bActData=Dispatch.call(device,"GetGeneralLogData",new Object[]{machineNumber,dwmachinenumber,lenrollnumber,dwtmachinenumber,verifyMode,inOutMode,year,month,day,hour,min});
       }
      System.out.println("bAct Data"+bActData);
       if (bActData.toString().equals("true"))
       {
          try 
          {
        	  if(isTFT)
        	  {
        		  System.out.println("Enrooll no : "+enrollNumber.toString());
          out.enrollNumber=Long.parseLong(enrollNumber.toString());
          
        	  }
        	  else
        	  {
        		  System.out.println("Enrooll no : "+lenrollnumber.toString());
        		  out.enrollNumber=Long.parseLong(lenrollnumber.toString());
        	  }
          // Date fields are parsed one by one; a failure on any of them leaves the earlier fields
          // set and success false.
          out.year=Long.parseLong(year.toString());
          out.month=Long.parseLong(month.toString());
          out.day=Long.parseLong(day.toString());
          out.hour=Long.parseLong(hour.toString());
          out.minute=Long.parseLong(min.toString());
          out.second=0;
        // On the non-TFT path workcode is not sent, so it parses from its initial 0 and workCode
        // ends up 0.
        out.workCode=Long.parseLong(workcode.toString());
        out.success=true;
          }
          catch(Exception ex)
          {
           out.success=false;
          }
       }
         else
         {
         	out.success=false;
         }
      
        
	return out;
 }
 
 //SSR_GetUserTmpStr
 public SecureUserTemplate getSecureUserTemplate(String machineNumber, String enrollNumber, String fingerIndex)
{
	  
  
	   // tmpData receives the template text and tmpLength its length, which is parsed as a long.
	   Variant tmpLength=new Variant(new Integer(0),true);
       String str=new String("");
       Variant tmpData=new Variant(str,true);
       String initialValue="";
 
       Variant bUserTmpStr=new Variant(initialValue);
       SecureUserTemplate out=new SecureUserTemplate();
        bUserTmpStr=Dispatch.call(device,"SSR_GetUserTmpStr",new Object[]{machineNumber,enrollNumber,fingerIndex,tmpData,tmpLength});
       if(bUserTmpStr.toString().equals("true"))
      {
          try 
          {
       	   System.out.println("TMP DATA "+out.templateData.toString()+"||");
           // templateData is copied before the length is parsed, so a non-numeric length still
           // leaves the text in out while success is false.
           out.templateData=tmpData.toString();
          
          
           out.templateLength=Long.parseLong(tmpLength.toString());
           System.out.println("tmp Length "+out.templateLength);
             out.success=true;
            }
            catch(Exception ex)
            {
           	out.success=false;
            }
         }
         else
          {
           	out.success=false;
          }
      
        
	return out;
  }

 //GetUserTmpStr
 public UserTemplate getUserTemplate(String machineNumber, String enrollNumber, String fingerIndex)
{
	  
  
	   // Uses the same out parameters and parsing as getSecureUserTemplate, but sends them to
	   // GetUserTmpStr.
	   Variant tmpLength=new Variant(new Integer(0),true);
       String str=new String();
       Variant tmpData=new Variant(str,true);
       String initialValue="";
 
       Variant bUserTmpStr=new Variant(initialValue);
       UserTemplate out=new UserTemplate();
        bUserTmpStr=Dispatch.call(device,"GetUserTmpStr",new Object[]{machineNumber,enrollNumber,fingerIndex,tmpData,tmpLength});
       if(bUserTmpStr.toString().equals("true"))
      {
          try 
          {
           out.templateData=tmpData.toString();
           out.templateLength=Long.parseLong(tmpLength.toString());
           out.success=true;
          }
          catch(Exception ex)
          {
           out.success=false;
          }
         }
         else
         {
         	out.success=false;
         }
      
        
	return out;
  }

//GetUserTmpExStr for FP algorithm version 10, GetUserTmpStr otherwise
public UserTemplateEx  getUserTemplateEx(String machineNumber, String enrollNumber, String fingerIndex,int algoversion)
{
	try
	{   String str=new String();
		// flag is passed only on the algoversion 10 call and is never read back; out.flag is
		// always set to 0.
		Variant flag=new Variant(new Integer(0),true);
       Variant tmpLength=new Variant(new Integer(0),true);
     
       Variant tmpData=new Variant(str,true);
       String initialValue="";
       Variant bUserTmpExStr=new Variant(initialValue);
       UserTemplateEx out=new UserTemplateEx();
       System.out.println("Getting user template EX STR");
       if(algoversion==10)
       {
        bUserTmpExStr=Dispatch.call(device,"GetUserTmpExStr",new Object[]{machineNumber,enrollNumber,fingerIndex,flag,tmpData,tmpLength});
       }
       else
       {
    	// Other versions use GetUserTmpStr, so the result carries the same data getUserTemplate
    	// would return.
    	bUserTmpExStr=Dispatch.call(device,"GetUserTmpStr",new Object[]{machineNumber,enrollNumber,fingerIndex,tmpData,tmpLength});
       }
       if(bUserTmpExStr.toString().equals("true"))
      {
          try 
          {
        	  out.flag=0;
           out.templateData=tmpData.toString();
           out.templateLength=Long.parseLong(tmpLength.toString());
           out.success=true;
          }
          catch(Exception ex)
          {
           out.success=false;
          }
         }
         else
         {
         	out.success=false;
         }
      
        
	return out;
	}
	catch(Exception e)
	{
		e.printStackTrace();
		// Exceptions outside the inner parse yield null, so callers must check for null before
		// reading success.
		return null;
	}
  }

 /**
  * Returns true only when ClearGLog replies "true"; bridge exceptions propagate.
  */
 public boolean clearGLog(String machineNumber)
	{
		boolean initialFlag=false;
		Variant gLogClear=new Variant(initialFlag);
	    gLogClear=Dispatch.call(device,"ClearGLog",new Object[]{machineNumber});
	    if(gLogClear.toString().equals("true"))
		{
		 return true;	
		}
		else
		{
		return false;
		}
	  }

}
