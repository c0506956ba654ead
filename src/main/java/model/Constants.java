/*
 * Defines the shared numeric codes for tabs, shifts, swipes, attendance, leave and devices, plus a
 * few mutable globals for the current session, and turns those codes into display text and
 * selection lists. Lookups for attendance, weekdays and months use LanguageLabels.getLabel, while
 * leave status and transaction names are fixed English. Unknown codes give an empty string, except
 * weekdays, which fall back to a no-weekly-off label. The list builders pair a label with a code
 * written as a decimal string in NameValueParam, so a chosen value can be parsed and compared with
 * these constants. Each builder makes a new list on every call, and the index helpers depend on
 * the order those builders use.
 */
package model;

import app.attendance.LanguageLabels;

import com.sats.JDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Scene;

public class Constants 
{
    /**
     * Unlike the final codes below, these five fields can be reassigned by any code, and every
     * reader sees the latest value; they start from fixed defaults.
     */
    public static String PRIVS="000000000";
     public static String LOGINUSER="";
    /**
     * Null until some code assigns a scene, so readers must allow for no current scene.
     */
    public static Scene CURSCENE=null;
    /**
     * Holds one of the tab codes below; its default of 1 equals DEVICE_TAB.
     */
    public static int CURRENT_TAB=1;
    public static boolean REINITIALIZED=false;
    /**
     * Tab codes run from 1 to 9 in the order listed, with no gaps.
     */
    public static final int DEVICE_TAB=1;
    public static final int SETUP_TAB=2;
    public static final int EMPLOYEE_TAB=3;
    public static final int SHIFT_SETUP_TAB=4;
    public static final int LEAVE_TAB=5;
    public static final int UPDATE_TAB=6;
   public static final int REPORT_TAB=7;
   public static final int BACKUP_TAB=8;
   public static final int EXPORT_TAB=9;
   
   
   
    /**
     * Zero-based pair; getBusinessdateforNightShift offers them as the values "0" and "1".
     */
    public static final int BUSINESS_DAY1=0;
    public static final int BUSINESS_DAY2=1;
        
    /**
     * The same 0 and 1 codes that getLanguageList uses as values.
     */
    public static final int ENGLISH=0;
    public static final int ARABIC=1;
    
    /**
     * getShiftTypeList uses 1 to 3 as values, and getShifttypeindex maps them to list positions 0
     * to 2.
     */
    public static final int FIXED=1;
    public static final int ROTATING=2;
    public static final int MULTI_ENTRY=3;
    
    /**
     * Match the two values offered by getUseridmatchedWithList.
     */
    public static final int EMP_CODE=1;
    public static final int CARD_ID=2;
    
    /**
     * Match the values offered by getConnectionTypelist.
     */
    public static final int TCP_IP=0;
    public static final int P2P=1;
    
    /**
     * Match getGenderList values; getGenderIndex turns them into list positions.
     */
    public static final int MALE=1;
    public static final int FEMALE=2;
    
    public static final int MARRIED=1;
    public static final int UNMARRIED=2;

    /**
     * Match the values offered by getOTDisplayAs.
     */
    public static final int OT_AS_HOURS=0;
    public static final int OT_AS_MINS=1;
    /**
     * Swipe processing results: 1 means still in progress, 0 means success, and each negative
     * value is a separate reason the swipe was not accepted.
     */
    public static final int SWIPE_UNDER_PROCESS=1;
    public static final int SUCCESSFULY_PROCESSED=0;
    public static final int TERMINAL_NOT_FOUND=-1;
    public static final int EMPLOYEE_NOT_FOUND=-2;
    public static final int SWIPE_OUTOF_SEQUENCE=-3;
    public static final int FUTURE_DATED_SWIPE=-4;
    public static final int SWIPE_BEYOND_SHIFT_HOURS=-5;
    public static final int SWIPE_FOR_ADDITIONAL_SHIFT=-6;
     
    //attendance status
    public static final int PRESENT=1;
    public static final int ABSENT=2;
    public static final int WEEKLYOFF=3;
    public static final int HOLIDAY=4;
    
    /**
     * No attendance status uses 5, so getAttStatusName returns an empty string for it.
     */
    public static final int PAID_LEAVE=6;
    public static final int UNPAID_LEAVE=7;
    
    
    
    /**
     * Zero-based, unlike most of the code sets here.
     */
    public static final int PENALTY_FROM_PAYDAYS=0;
    public static final int PENALTY_FROM_LEAVE=1;

    /**
     * Negative values, distinct from every positive attendance status above.
     */
    public static final int ALLOCATED_WOFF=-1;
    public static final int ALLOCATED_HOLIDAY=-2;
    public static final int ALLOCATED_PAID_LEAVE=-3;
    public static final int ALLOCATED_UNPAID_LEAVE=-4;
    
    public static final short ENTRY_SWIPE=1;
    public static final short EXIT_SWIPE=2;
    
    /**
     * Values 1 to 3 match the entries of getEntryExitTypeList.
     */
    public static final short ENTRY_DEVICE=1;
    public static final short EXIT_DEVICE=2;
    public static final short ENTRY_EXIT_BOTH=3;
    
    /**
     * Values 1 and 2 match the entries of getDeviceTypeList.
     */
    public static final short YISHANG_DEVICE=1;
    public static final short ZK_DEVICE=2;
    
    public static final short FLAG_OFF=0;
    public static final short FLAG_ON=1;
    
    /**
     * Match the values of getOTComputationtypeList.
     */
    public static final short WORK_SPAN=1;
    public static final short TIME_AFTER_SHIFT_END=2;
    
    public static final short WORKING=0;
    public static final short LEFT=1;
    
    /**
     * Same numbers as LATE_AUTH and EARLY_AUTH below and as the values in getExcuseTypeList.
     */
    public static final short LC_AUTH=1;
    public static final short EG_AUTH=2;
    
    /**
     * Match the values of getPenaltyTypeList.
     */
    public static final short PENALTY_ON_LCEG=1;
    public static final short PENALTY_ON_HOURS_OF_WORK=2;
    
    /**
     * Leave ledger transaction types 1 to 8, named by getLeaveTransactionTypeName.
     */
    public static final short OPENING_BALANCE=1;
    public static final short LEAVE_CREDIT=2;
    public static final short LEAVE_CONSUMPTION=3;
    public static final short LEAVE_CREDIT_THROUGH_CANCELLATION=4;
    public static final short LEAVE_MANUAL_CREDIT=5;
    public static final short LEAVE_MANUAL_DEBIT=6;
    public static final short LEAVE_LAPSE=7;
    public static final short LEAVE_DEBIT=8;
    
    
    /**
     * Leave request states 1 to 7, named by getLeaveStatusName.
     */
    public static final int LEAVE_APPLIED=1;
    public static final int LEAVE_APPROVED=2;
    public static final int LEAVE_REJECTED=3;
    public static final int LEAVE_RECOMMENDED=4;
    public static final int LEAVE_CANCELLED=5;
    public static final int LEAVE_CANCELLATION_APPROVED=6;
    public static final int LEAVE_CANCELLATION_REJECTED=7;
    
    public static final int INCLUDE_OFF_DAYS=1;
    public static final int EXCLUDE_OFF_DAYS=2;    
    
    public static final int SETUP_WIZARD_RUN=1;
    
    public static final int INCLUDE_PREFIXONLY=1;
    public static final int INCLUDE_POSTFIXONLY=2;
    public static final int INCLUDE_PREFIXPOSTFIXBOTH=3;
    public static final int INCLUDE_PREFIXPOSTFIX_ONLYIFBOTH=4;
    
    public static final int YEARLY_CREDIT=1;
    public static final int MONTHLY_CREDIT=2;
    
    public static final int FROM_DOJ=1;
    public static final int FIRST_DAY_OF_PERIOD=2;
    
    /**
     * Parallels the INCLUDE_* set above: codes 1 to 4 line up between the two, and this set adds 0
     * for neither prefix nor postfix.
     */
    public static final int NO_PREFIX_POSTFIX=0;
    public static final int PREFIX_ONLY=1;
    public static final int POSTFIX_ONLY=2;
    public static final int PREFIX_POSTFIX_BOTH=3;
    public static final int PREFIX_POSTFIX_ONLYIF_BOTH=4;

    /**
     * Approver levels numbered 1 to 5.
     */
    public static final int REPORTING_MANAGER=1;
    public static final int DEPARTMENT_HEAD=2;
    public static final int LOCATION_HEAD=3;
    public static final int BRANCH_ADMIN=4;
    public static final int CENTRAL_HR=5;
    
    public static final int ENTRY_TERMINAL=1;
    public static final int EXIT_TERMINAL=2;
    public static final int ENTRY_EXIT_TERMINAL=3;
    
    public static final int GET=1;
    public static final int POST=2;
    
    public static final int LATE_AUTH=1;
    public static final int EARLY_AUTH=2;
    
    public static final int LCEG_APPLIED=1;
    public static final int LCEG_APPROVED=2;
    public static final int LCEG_REJECTED=3;
    
    public static final int HOME_LOCWISE=1;
    public static final int HOME_DEPTWISE=2;
    public static final int HOME_EMPWISE=3;
    
    public static String getLeaveStatusName(int leavestatus)
    {
        // Returns fixed English text, not a LanguageLabels lookup, so these names do not change
        // with the selected language; unknown codes give an empty string.
        switch(leavestatus)
        {
            case LEAVE_APPLIED:
            return "Applied";
            
            case LEAVE_APPROVED:
            return "Approved";
            
            case LEAVE_REJECTED:
            return "Rejected";
            
            case LEAVE_RECOMMENDED:
            return "Recommended";
            
            case LEAVE_CANCELLED:
            // LEAVE_CANCELLED means a cancellation is waiting for approval, not done; the two
            // states after it give the outcome.
            return "Cancellation waiting for approval";
            
            case LEAVE_CANCELLATION_APPROVED:
            return "Cancellation Approved";
            
            case LEAVE_CANCELLATION_REJECTED:
            return "Cancellation Rejected";
            
            default:
            return "";
        }
    }
    
    public static String getAttStatusName(int attstatus)
    {
        // Code 5 has no case and falls to the default, like any other unknown value.
        switch(attstatus)
        {
            case PRESENT:
            return LanguageLabels.getLabel("PRESENT");
            
            case ABSENT:
            return LanguageLabels.getLabel("ABSENT");
            
            case WEEKLYOFF:
            return LanguageLabels.getLabel("WEEKLYOFF");
            
            case HOLIDAY:
            return LanguageLabels.getLabel("HOLIDAY");
            
            case PAID_LEAVE:
            return LanguageLabels.getLabel("PAID_LEAVE");
            
            case UNPAID_LEAVE:
            return LanguageLabels.getLabel("UNPAID_LEAVE");
            
            default:
            return "";
        }
    }
    
    public static String getLeaveTransactionTypeName(int leavetxntype)
    {
        // Fixed English, like getLeaveStatusName; the short transaction constants widen to int, so
        // they work as case labels here.
        switch(leavetxntype)
        {
            case OPENING_BALANCE:
            return "Opening Balance";
            
            case LEAVE_CREDIT:
            return "Leave credit by system";
            
            case LEAVE_CONSUMPTION : 
            return "Leave consumption"; 
            
            case LEAVE_CREDIT_THROUGH_CANCELLATION: 
            return "Credit on cancellation";
            
            case LEAVE_MANUAL_CREDIT : 
            return "Manual credit";
            
            case LEAVE_MANUAL_DEBIT:
            return "Manual debit";
            
            case LEAVE_LAPSE :
            return "Leave Lapsed";
            
            case LEAVE_DEBIT:
            return "Leave debit by system";
            
            default:
            return "";
        }
    }
    
   public static String getWeekdayName(int weekday)
   {
      // Switches on Calendar day numbers, SUNDAY 1 through SATURDAY 7; any other value, for
      // example 0, gives the no-weekly-off label, not an empty string.
      switch(weekday)
      {
         case Calendar.SUNDAY:
         return LanguageLabels.getLabel("SUNDAY");
         
         case Calendar.MONDAY:
         return LanguageLabels.getLabel("MONDAY");
         
         case Calendar.TUESDAY:
         return LanguageLabels.getLabel("TUESDAY");
         
         case Calendar.WEDNESDAY:
         return LanguageLabels.getLabel("WEDNESDAY");
         
         case Calendar.THURSDAY:
         return LanguageLabels.getLabel("THURSDAY");
         
         case Calendar.FRIDAY:
         return LanguageLabels.getLabel("FRIDAY");
         
         case Calendar.SATURDAY:
         return LanguageLabels.getLabel("SATURDAY");
         
         default:
         return LanguageLabels.getLabel("NO_WEEKOFF");
      }
   }
   
   // month is 1-based (1 = January)
   public static String getMonthName(int month)
   {
      // A zero-based Calendar month does not fit here: Calendar.JANUARY (0) falls to the default
      // and gets an empty string, and Calendar.DECEMBER (11) would show the November label.
      switch(month)
      {
         case 1:
         return LanguageLabels.getLabel("JAN");
         
         case 2:
         return LanguageLabels.getLabel("FEB");
         
         case 3:
         return LanguageLabels.getLabel("MAR");
         
         case 4:
         return LanguageLabels.getLabel("APR");
         
         case 5:
         return LanguageLabels.getLabel("MAY");
         
         case 6:
         return LanguageLabels.getLabel("JUN");
         
         case 7:
         return LanguageLabels.getLabel("JUL");
         
         case 8:
         return LanguageLabels.getLabel("AUG");
         
         case 9:
         return LanguageLabels.getLabel("SEP");
         
         case 10:
         return LanguageLabels.getLabel("OCT");
         
         case 11:
         return LanguageLabels.getLabel("NOV");
         
         case 12:
         return LanguageLabels.getLabel("DEC");
         
         default:
         return "";
      }
   }
   
   
    public static NameValueParam getWeekdayParam(int weekday)
   {
      // Pairs the label with the weekday number as a string, the same value getWeekdayList uses,
      // so the result can be matched to that list by value; for example, Calendar.FRIDAY (6) gives
      // "6".
      switch(weekday)
      {
         case Calendar.SUNDAY:
         return new NameValueParam(LanguageLabels.getLabel("SUNDAY"),"1");
         
         case Calendar.MONDAY:
         return new NameValueParam(LanguageLabels.getLabel("MONDAY"),"2");
         
         case Calendar.TUESDAY:
         return new NameValueParam(LanguageLabels.getLabel("TUESDAY"),"3");
         
         case Calendar.WEDNESDAY:
         return new NameValueParam(LanguageLabels.getLabel("WEDNESDAY"),"4");
         
         case Calendar.THURSDAY:
         return new NameValueParam(LanguageLabels.getLabel("THURSDAY"),"5");
         
         case Calendar.FRIDAY:
         return new NameValueParam(LanguageLabels.getLabel("FRIDAY"),"6");
         
         case Calendar.SATURDAY:
         return new NameValueParam(LanguageLabels.getLabel("SATURDAY"),"7");
         
         default:
         return new NameValueParam(LanguageLabels.getLabel("NO_WEEKOFF"),"0");
      }
   }
   
   public static List<NameValueParam> getWeekdayList(boolean includenone)
   {
      List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
       // With includenone, the no-weekly-off entry comes first and moves each weekday one position
       // later, so Sunday sits at index 1, not 0; the values stay the same either way.
       if(includenone)
        paramlist.add(new NameValueParam(LanguageLabels.getLabel("NO_WEEKOFF"),"0"));
      paramlist.add(new NameValueParam(LanguageLabels.getLabel("SUNDAY"),"1"));
      paramlist.add(new NameValueParam(LanguageLabels.getLabel("MONDAY"),"2"));
      paramlist.add(new NameValueParam(LanguageLabels.getLabel("TUESDAY"),"3"));
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("WEDNESDAY"),"4"));  
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("THURSDAY"),"5"));
      paramlist.add(new NameValueParam(LanguageLabels.getLabel("FRIDAY"),"6"));
      paramlist.add(new NameValueParam(LanguageLabels.getLabel("SATURDAY"),"7"));
      return paramlist;
       
   }
   
   public static List<NameValueParam> getShiftTypeList()
   {
      List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
       // Values equal FIXED, ROTATING and MULTI_ENTRY, and this order must stay as it is because
       // getShifttypeindex returns positions 0 to 2 for them.
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("FIXED_DUTY_HOURS"),"1"));
      paramlist.add(new NameValueParam(LanguageLabels.getLabel("ROUND_THE_CLOCK"),"2"));
      paramlist.add(new NameValueParam(LanguageLabels.getLabel("MULTI_ENTRY_SHIFT"),"3"));
      return paramlist;
       
   }
   
     public static List<NameValueParam> getPenaltyTypeList()
   {
      List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
       // Values match PENALTY_ON_LCEG and PENALTY_ON_HOURS_OF_WORK.
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("PENALTY_ON_LCEG"),"1"));
      paramlist.add(new NameValueParam(LanguageLabels.getLabel("PENALTY_ON_MINUTES_OFWORK"),"2"));
      return paramlist;
       
   }
   
   public static List<NameValueParam> getGenderList()
   {
      List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("MALE"),"1"));
      paramlist.add(new NameValueParam(LanguageLabels.getLabel("FEMALE"),"2"));
      return paramlist;
       
   }

   public static List<NameValueParam> getDeviceTypeList()
   {
      List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("DEVICE_TYPE_A"),"1"));
      paramlist.add(new NameValueParam(LanguageLabels.getLabel("DEVICE_TYPE_B"),"2"));
      return paramlist;
       
   }
   
   public static List<NameValueParam> getConnectionTypelist()
   {
      List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
      // Labels here are fixed text, not LanguageLabels lookups; values match TCP_IP and P2P.
      paramlist.add(new NameValueParam("TCP/IP","0"));
      paramlist.add(new NameValueParam("P2P","1"));
      return paramlist;
   }
   
    public static List<NameValueParam> getEntryExitTypeList()
   {      
      List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
       // The both-directions entry comes first, so positions 0, 1 and 2 hold codes 3, 1 and 2;
       // select entries by value, not by index.
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("ENTRY_EXIT_BOTH"),"3"));
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("ENTRY_DEVICE"),"1"));
      paramlist.add(new NameValueParam(LanguageLabels.getLabel("EXIT_DEVICE"),"2"));
      return paramlist;
       
   }
    
    public static List<NameValueParam> getExcuseTypeList()
   {      
      List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
       // Early departure comes before late arrival, so position 0 holds value 2; values match
       // EARLY_AUTH and LATE_AUTH.
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("GOING_EARLY"),"2"));
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("ARRIVING_LATE"),"1"));
      
      return paramlist;
       
   }
    
    public static List<NameValueParam> getOTRoundingList()
    {      
       List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
       // Each value is a rounding step in minutes: 1, 15, 30 or 45.
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("1_MIN"),"1"));
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("15_MINS"),"15"));
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("30_MINS"),"30"));
      paramlist.add(new NameValueParam(LanguageLabels.getLabel("45_MINS"),"45"));
      
      return paramlist;
       
   }
    
    public static List<NameValueParam> getOTComputationtypeList()
    {      
      List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
       // Values match WORK_SPAN and TIME_AFTER_SHIFT_END.
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("FULL_WORKSPAN"),"1"));
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("TIME_AFTER_SHIFTEND"),"2"));
     
      return paramlist;
       
        
    }
    
    public static List<NameValueParam> getUseridmatchedWithList()
   {      
      List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
       // Fixed English labels; values match EMP_CODE and CARD_ID.
       paramlist.add(new NameValueParam("Employee code","1"));
       paramlist.add(new NameValueParam("User id on device","2"));
      
      return paramlist;
       
   }
   
   
    public static List<NameValueParam> getOTDisplayAs()
   {      
      List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
       // Values match OT_AS_HOURS and OT_AS_MINS.
       paramlist.add(new NameValueParam("Hours","0"));
       paramlist.add(new NameValueParam("Minutes","1"));
             
      return paramlist;
       
   }
    
    
    public static List<NameValueParam> getBusinessdateforNightShift()
    {      
       List<NameValueParam> paramlist=new ArrayList<>();
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("FIRST_BUSINESS_DAY"),"0"));
       paramlist.add(new NameValueParam(LanguageLabels.getLabel("SECOND_BUSINESS_DAY"),"1"));
        return paramlist;
    
    }
    
    public static List<NameValueParam> getLanguageList()
   {      
      List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
       // Labels are literal strings, not LanguageLabels lookups; values 0 and 1 match ENGLISH and
       // ARABIC.
       paramlist.add(new NameValueParam("English","0"));
       paramlist.add(new NameValueParam("\u0627\u0644\u0639\u064e\u0631\u064e\u0628\u0650\u064a\u0629","1"));
            
      return paramlist;
       
   }
    
    public static List<NameValueParam> getPeriodDataForShiftallocation()
    {
        List<NameValueParam> paramlist=new ArrayList<NameValueParam>();
        // Week entries carry a day count, 7 times the weeks (3 weeks gives "21"), while the last
        // two carry a month count ("1", "2"); no week value is below 7, so any value under 7 means
        // months.
        paramlist.add(new NameValueParam(LanguageLabels.getLabel("1_WEEK"),"7"));
         paramlist.add(new NameValueParam(LanguageLabels.getLabel("2_WEEKS"),"14"));
          paramlist.add(new NameValueParam(LanguageLabels.getLabel("3_WEEKS"),"21"));
           paramlist.add(new NameValueParam(LanguageLabels.getLabel("4_WEEKS"),"28"));
        paramlist.add(new NameValueParam(LanguageLabels.getLabel("5_WEEKS"),"35"));  
        paramlist.add(new NameValueParam(LanguageLabels.getLabel("6_WEEKS"),"42"));  
        paramlist.add(new NameValueParam(LanguageLabels.getLabel("7_WEEKS"),"49"));  
        paramlist.add(new NameValueParam(LanguageLabels.getLabel("8_WEEKS"),"56"));  
        paramlist.add(new NameValueParam(LanguageLabels.getLabel("1_MONTH"),"1"));
        paramlist.add(new NameValueParam(LanguageLabels.getLabel("2_MONTHS"),"2")); 
        
        return paramlist;
        
    }
    
    public static int getShifttypeindex(int shifttype)
    {
        // Maps a shift type code to its position in getShiftTypeList; unknown codes fall back to
        // 0, the position of the first entry.
        switch(shifttype)
        {
            case Constants.FIXED:
            return 0;
            
            case Constants.ROTATING:
            return 1;
            
            case Constants.MULTI_ENTRY:
            return 2;
            
            default:
            return 0;
        }
        
    }
    
    public static int getGenderIndex(short gender)
    {
        // Maps a gender code to its position in getGenderList; FEMALE and any unknown value, such
        // as 0, give 1.
        switch(gender)
        {
            case Constants.MALE:
            return 0;
            
            case Constants.FEMALE:
            return 1;
            
            default:
            return 1;
        }
    }
    
    
      public static ObservableList<String> getMonthData()
     {
         // Month numbers as strings 1 to 12, the numbering getMonthName expects; each call returns
         // a new observable list, so one caller's edits do not reach another.
         ObservableList<String> months=FXCollections.observableArrayList();
         months.addAll("1","2","3","4","5","6","7","8","9","10","11","12");
         return months;
     }
     
         public static ObservableList<String> getDateformatData()
         {
             ObservableList<String> dateformats=FXCollections.observableArrayList();
             // 24 patterns: day-first, month-first and year-first orders, each with / or -
             // separators, MM or MMM months and two- or four-digit years.
             dateformats.addAll("dd/MM/yy","dd/MM/yyyy","dd/MMM/yy","dd/MMM/yyyy","dd-MM-yy","dd-MM-yyyy","dd-MMM-yy","dd-MMM-yyyy","MM/dd/yy","MM/dd/yyyy",
             "MMM/dd/yy","MMM/dd/yyyy","MM-dd-yy","MM-dd-yyyy","MMM-dd-yy","MMM-dd-yyyy","yy/MM/dd","yyyy/MM/dd","yy/MMM/dd","yyyy/MMM/dd","yy-MM-dd"
             ,"yyyy-MM-dd","yy-MMM-dd","yyyy-MMM-dd");
            
             return dateformats;
         }

    public static ObservableList<String> getDateformatDataDeviceZK()
    {
        ObservableList<String> dateformats=FXCollections.observableArrayList();
        // A four-entry subset, each pattern with a four-digit year and a numeric month.
        dateformats.addAll("yyyy-MM-dd", "dd-MM-yyyy", "yyyy/MM/dd","dd/MM/yyyy");
        return dateformats;

    }
    public static ObservableList<String> getDateformatDataDeviceEbio()
    {
        ObservableList<String> dateformats=FXCollections.observableArrayList();
        // Six patterns, including dot-separated forms that the general list does not have.
        dateformats.addAll("yyyy-MM-dd", "dd/MM/yyyy", "yyyy/MM/dd", "dd.MM.yyyy", "yyyy.MM.dd","dd-MM-yyyy");
        return dateformats;

    }

    public static ObservableList<String> getYearData()
    {
        ObservableList<String> yearList=FXCollections.observableArrayList();
        // field 1 is the year
        int curyear =  new JDate().get(1);
        // Runs from four years back to one year ahead, six entries, oldest first: for a current
        // year Y the list is Y-4 through Y+1.
        for(int j=(curyear-4);j<=(curyear+1);j++)
         {
           yearList.add(""+j);
         }
        return yearList;
    }
     
    
}
