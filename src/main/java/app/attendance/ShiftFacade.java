/*
 * Stores and validates shift definitions and picks the shift that applies to an attendance swipe.
 * save runs validate first, then inside a transaction rejects a name or short name already used at
 * the same location, and then edits or creates the shift. validate checks time fields by shift
 * type; for rotating shifts it also orders the entry and exit windows and rejects entry windows
 * that overlap other rotating shifts at the location. resolveShift keeps a fixed or multi-entry
 * allocated shift. Otherwise it matches the swipe through findNearestShift, falls back to the
 * employee's crew shift, and records the choice on the attendance record.
 */
package app.attendance;

import com.sats.JDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.persistence.Query;

import model.Attendancerecord;
import model.Constants;
import model.Employee;
import model.Shift;
import model.Systemparams;

public class ShiftFacade extends BaseFacade<Shift> {
    /**
     * Resolves an employee's default-shift number to a crew, whose shift id is the last fallback
     * in resolveShift.
     */
    private CrewDao crewDao = new CrewDao();
    
    public ShiftFacade() {
        super(Shift.class);
    }

    /**
     * Linear scan by id that returns the first match or null, so callers holding a preloaded list
     * avoid a query.
     */
    public Shift findShiftById(List<Shift> shiftList,int shiftid){
        for (Shift shift : shiftList){
            if(shift.getId() == shiftid)
                return shift;
        }
        return null;
    }

    /**
     * Keeps only rotating shifts at the given location, in a new list; the input list is not
     * changed.
     */
    public List<Shift> filterByLocation(List<Shift> shiftList,int locationid) {
        List<Shift> retlist = new ArrayList<Shift>();
        for (Shift shift :shiftList) {
            if(shift.getLocationid() == locationid && shift.getShifttypeid() == Constants.ROTATING)
                retlist.add(shift);
        }
        return retlist;
    }

    /**
     * Validation runs before the transaction starts, so a rejected shift never opens one. A
     * duplicate name is checked before a duplicate short name; either one rolls back and reports
     * its own message. The entity manager is closed on every path.
     */
    public boolean save(Shift shift, StringBuffer msgout) {
        try {
            if(!validate(shift,msgout))
                return false;
            beginTransaction();
            HashMap<String, Object> params = new  HashMap<String,Object>();
            params.put("locationid", shift.getLocationid());
            params.put("name",shift.getName());
            HashMap<String, Object> params1 = new  HashMap<String,Object>();
            params1.put("locationid", shift.getLocationid());
            params1.put("shortname", shift.getShortname());
            
            
            if(isDuplicate(shift, "Shift.findByLocationName", params)){
                msgout.append(LanguageLabels.getLabel("DUP_SHIFTNAME_ERROR"));
                 this.rollbackTransaction();
                return false;
            }
            if(isDuplicate(shift, "Shift.findByLocationShortName", params1)){
                    msgout.append(LanguageLabels.getLabel("DUP_SHIFTCODE_ERROR"));
                    this.rollbackTransaction();
                    return false;
            }
            // existing shifts are edited, new ones created
            if(shift.hashCode() != 0){
                edit(shift);
                msgout.append(LanguageLabels.getLabel("SHIFT_EDIT_SUCCESS"));
            }else{
                create(shift);
                msgout.append(LanguageLabels.getLabel("SHIFT_CREATE_SUCCESS"));
            }
            commitTransaction();
            return true;
        } catch (Exception ex) {
            System.out.println("Exception occurred while saving shift " + ex.toString());
            ex.printStackTrace();
            closeEntityManager();
            return false;
        } finally {
            System.out.println("Closing entity manager");
            closeEntityManager();
        }                
    }
    
    /**
     * Same duplicate checks that save uses, callable without saving.
     */
    public boolean isDuplicateName(Shift shift){
        HashMap<String, Object> params = new  HashMap<String,Object>();
        params.put("locationid", shift.getLocationid());
        params.put("name",shift.getName());
        return isDuplicate(shift, "Shift.findByLocationName", params);
    }

    public boolean isDuplicateShortName(Shift shift){
        HashMap<String, Object> params1 = new  HashMap<String,Object>();
        params1.put("locationid", shift.getLocationid());
        params1.put("shortname", shift.getShortname());
        return isDuplicate(shift, "Shift.findByLocationShortName", params1);
    }

    /**
     * Returns the first shift with that name, whatever its location, or null.
     */
    public Shift findByName(String name){
        HashMap<String, String> params = new  HashMap<String,String>();
        params.put("name", name);
        List<Shift> shiftlist = findByNamedQuery("Shift.findByName", params);
        if(shiftlist.isEmpty())
            return null;
        return shiftlist.get(0);
    }

    /**
     * Works like findByName; here the parameter called name holds a short name.
     */
    public Shift findByShortName(String name){
        HashMap<String, String> params = new  HashMap<String,String>();
        params.put("shortname", name);
        List<Shift> shiftlist = findByNamedQuery("Shift.findByShortname", params);
        if(shiftlist.isEmpty())
            return null;
        return shiftlist.get(0);
    }
    
    
    /**
     * Each candidate's virtual times are set for the record's attendance date before the swipe is
     * tested, so the entry check compares full date-times. The first shift in query order whose
     * entry check accepts the swipe wins. No match, or any exception, gives null.
     */
    public Shift findNearestShift(JDate swipedatetime,int locationid,Attendancerecord attrec){
        
        try{
        JDate attdate = new JDate(attrec.getAttdate().getTime());
        List<Shift> shiftList = findByLocation(locationid);
        for (Shift varshift : shiftList) {
                varshift.setVirtualComponentsForDate(attdate);
                if(varshift.checkForShiftEntry(swipedatetime))
                   return varshift;
        }
        return null;
        
        }catch(Exception ex){
            ex.printStackTrace();
            System.out.println("Exception in getting the nearest shift!");
            return null;
        }

    }

    /**
     * Other allocated types, and a missing allocation, go through findNearestShift. With no
     * allocation, the record's location is used instead of the employee's. If no window matches,
     * the crew of the employee's default-shift number supplies the shift, and crewDao is given
     * this facade's entity manager so both read from one context.
     */
    public Shift resolveShift(Attendancerecord attrec,Shift allocatedshift, JDate swipedatetime, Employee emp){
        Shift actualshift = null;
     if(allocatedshift != null ){
           System.out.println("Allocated shift type **** " +allocatedshift.getShifttypeid()); 
           if(allocatedshift.getShifttypeid() ==Constants.FIXED || allocatedshift.getShifttypeid() ==Constants.MULTI_ENTRY){
             actualshift = allocatedshift;
               }
          else{
                actualshift = findNearestShift(swipedatetime,emp.getLocationid(),attrec);  
                if(actualshift == null){
                   crewDao.setEntityManager(getEntityManager());
                   actualshift = find(crewDao.find(Integer.valueOf(emp.getDefaultshift().shortValue())).getShiftid());
                   }
                }
           }
           else{
                 actualshift = findNearestShift(swipedatetime,attrec.getLocationid().shortValue(),attrec);
                if(actualshift == null){
                   crewDao.setEntityManager(getEntityManager());
                   actualshift = find(crewDao.find(Integer.valueOf(emp.getDefaultshift().shortValue())).getShiftid());
                   }
                }
    // The chosen shift's id is written back onto the attendance record, narrowed to short.
    attrec.setShiftid(actualshift.getId().shortValue());
    return actualshift;
    }
    
    /**
     * Loads system parameters row 1, which the night-shift check needs. Fixed and rotating shifts
     * get their start and end times checked, multi-entry and fixed shifts their end of business
     * day, and then each type runs its own branch. The first failing check appends its message and
     * returns false. Some branches reset fields on the shift, so even a passing call can change
     * it.
     */
    public boolean validate(Shift shift, StringBuffer msgbuf){
        SystemParamsFacade sysparamsFacade = new SystemParamsFacade();
        Systemparams sysparams = sysparamsFacade.find(1);
        if (shift.getShifttypeid() == Constants.FIXED || shift.getShifttypeid() == Constants.ROTATING) {
            if (!shift.validateStartTime()) {
                msgbuf.append(LanguageLabels.getLabel("INCORRECT_INTIME_ERROR"));
                return false;
            }
            if (!shift.validateEndTime()) {
                msgbuf.append(LanguageLabels.getLabel("INCORRECT_OUTTIME_ERROR"));
                return false;
            }
        }

        if (shift.getShifttypeid() == Constants.MULTI_ENTRY || shift.getShifttypeid() == Constants.FIXED) {
            if (!shift.validateTime(shift.getEndofbusinessday())) {
                msgbuf.append(LanguageLabels.getLabel("INCORRECT_EOD_ERROR"));
                return false;
            }
            
        }

        // Weekly offs and half day are zeroed for rotating shifts. The four window boundaries,
        // laid on today's date, must satisfy in ≤ endin ≤ beginout ≤ out ≤ endout. For example, in
        // 06:00, endin 06:30, beginout 13:30, out 14:00 and endout 15:00 passes.
        if (shift.getShifttypeid() == Constants.ROTATING) {
            shift.setWeeklyoff1(0);
            shift.setWeeklyoff2(0);
            shift.setHalfday(0);
         if(!shift.validateTime(shift.getBeginningin())){
            msgbuf.append(LanguageLabels.getLabel("INCORRECT_BEGININ_ERROR"));
            return false;
         }
         if(!shift.validateTime(shift.getEndin())){
             msgbuf.append(LanguageLabels.getLabel("INCORRECT_ENDIN_ERROR"));
             return false;
         }
         if(!shift.validateTime(shift.getBeginningout())){
             msgbuf.append(LanguageLabels.getLabel("INCORRECT_BEGINOUT_ERROR"));
             return false;
         }
         if(!shift.validateTime(shift.getEndout())){
             msgbuf.append(LanguageLabels.getLabel("INCORRECT_ENDOUT_ERROR"));
             return false;
         }
         if (!shift.setVirtualComponentsForDate(new JDate().getDateComponent())) {
                    msgbuf.append(LanguageLabels.getLabel("TIME_FORMAT_ERROR"));
                    return false;
                }
         if(shift.getVirtualEndin().before(shift.getVirtualIn())){
            msgbuf.append(LanguageLabels.getLabel("ENDIN_BEFORE_IN_ERROR"));
            return false;
         }
         if(shift.getVirtualEndin().after(shift.getVirtualBeginout())){
            msgbuf.append(LanguageLabels.getLabel("BEGINOUT_BEFORE_ENDIN_ERROR"));
            return false;
         }
         if(shift.getVirtualBeginout().after(shift.getVirtualOut())){
            msgbuf.append(LanguageLabels.getLabel("BEGINOUT_AFTER_OUT_ERROR"));
            return false;
         }
         if(shift.getVirtualEndout().before(shift.getVirtualOut())){
            msgbuf.append(LanguageLabels.getLabel("ENDOUT_BEFORE_OUT_ERROR"));
            return false;
         }
            // Other rotating shifts at the location, told apart by hashCode, must not share entry
            // time: windows overlap when one begins before the other ends and ends after the other
            // begins. Existing 06:00–07:00 against new 06:30–08:00 overlaps, while 06:00–07:00
            // against 07:00–08:00 only touches and passes.
            List<Shift> currList = findAll();
            for (Shift loshift : currList) {
                if (loshift.hashCode() != shift.hashCode() && loshift.getLocationid() == shift.getLocationid() && loshift.getShifttypeid() ==Constants.ROTATING){
                    if(loshift.setVirtualComponentsForDate(new JDate())){
                      if(loshift.getVirtualBeginin().before(shift.getVirtualEndin()) && loshift.getVirtualEndin().after(shift.getVirtualBeginin())){
                      msgbuf.append(  LanguageLabels.getLabel("OVERLAPPING_SHIFT_ERROR"));
                      return false;
                      }
                    }
                }
            }

        } else if(shift.getShifttypeid() == Constants.MULTI_ENTRY){
            // Multi-entry shifts have half day and both tolerances zeroed.
            shift.setHalfday(0);
            shift.setEntrytolerance(0);
            shift.setExittolerance(0);
        } else {
        // Every other type, fixed included, is checked here: end of business day, then night shift
        // against system parameters, then the weekly-off and half-day rules.
        if(shift.isInvalidBusinessEnd()){
              msgbuf.append("Invalid end of business day. Must be atleast till end of day, i.e. 00:00");
              return false;
        }
        if(shift.isNightShift(sysparams)){
              msgbuf.append( LanguageLabels.getLabel("OUT_TIME_ERROR"));
              return false;
        }
        // A second weekly off is only accepted when a first one is set.
        if(shift.getWeeklyoff2() != 0 && shift.getWeeklyoff1() == 0){
               msgbuf.append(LanguageLabels.getLabel("WEEK_OFF2_ERROR"));
               return false;
        }
        // A half day must fall on neither weekly off, and its in time, out time and span must each
        // be valid.
        if (shift.getHalfday() != 0) {
                if(shift.getHalfday() == shift.getWeeklyoff1() || shift.getHalfday() == shift.getWeeklyoff2()){
                   msgbuf.append(LanguageLabels.getLabel("HALF_DAY_ERROR"));
                   return false;
                }
                if(!shift.validateHalfdayStarttime()){
                  msgbuf.append(LanguageLabels.getLabel("HALF_DAY_INTIME_ERROR"));
                  return false;
                }
                if(!shift.validateHalfdayEndtime()){
                   msgbuf.append(LanguageLabels.getLabel("HALF_DAY_OUTTIME_ERROR"));
                   return false;
                }
                if(!shift.validateHalfdaySpan()){
                   msgbuf.append(LanguageLabels.getLabel("HALF_DAY_OUTBEFORE_IN"));
                   return false;
                }
        }
        // A second weekly off must differ from the first and its bitmap must not be "00000".
        // Without a second weekly off, the bitmap is reset to "00000".
        if(shift.getWeeklyoff2() > 0) {
          if(shift.getWeeklyoff2() == shift.getWeeklyoff1()){
              msgbuf.append(LanguageLabels.getLabel("WEEK_OFF2_SAMEAS_1"));
              return false;
          }
          if(shift.getWeeklyoff2bitmap().equals("00000")){
                msgbuf.append("Select atleast one weekly off for weekly of 2 ");
                return false;
                }
            
        }else
           shift.setWeeklyoff2bitmap("00000");
        }
       return  true;
    }

    /**
     * Candidate list for findNearestShift: shifts with shifttypeid 2 at the location, with the int
     * id concatenated into the JPQL.
     */
    public List<Shift> findByLocation(int locationid){
    String strquery = "select s from Shift s where s.shifttypeid = 2 and s.locationid = " + locationid;
    Query query = getEntityManager().createQuery(strquery);
    return query.getResultList();
    }
    
    /**
     * Names are sorted alphabetically across all locations; an empty result is replaced by a new
     * ArrayList.
     */
    public List<String> getShiftNames(){
        System.out.println("Getting suggestions !"); 
        String strquery = "select s.name from Shift s order by s.name";
        Query query = getEntityManager().createQuery(strquery);
        List<String> retlist = query.getResultList();
        System.out.println(retlist.size());
        if(retlist.isEmpty())
            return new ArrayList<String>();
        else
            return retlist;
    }

}
