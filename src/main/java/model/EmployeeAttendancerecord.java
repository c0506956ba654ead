/*
 * Accumulates one employee's attendance for a month, with each day from 1 to 31 holding its own
 * list of Attendancerecord entries. setNewAllocation stores a day's list and, in the same call,
 * folds that list's statuses, late and early flags, work hours, penalty and overtime into running
 * counters. getCurrentAllocation reads a day back by number, while the getShiftonN and setShiftonN
 * pairs reach the same slots directly and leave every counter alone. getPayabledays and
 * getHoursworked derive report values from the counters on each call. Counters only ever grow, so
 * each day's list has to pass through setNewAllocation once for the totals to stay correct.
 */
package model;

import java.util.List;

/**
 * A new instance starts with every counter at zero and every day slot null; the employee object,
 * id, name and code are filled in separately by the caller.
 */
public class EmployeeAttendancerecord {
	private int employeeid;
	public Employee getEmp() {
	return emp;
}


public void setEmp(Employee emp) {
	this.emp = emp;
}
	public int getLateauth() {
		return lateauth;
	}


	public void setLateauth(int lateauth) {
		this.lateauth = lateauth;
	}


	public int getEarlyauth() {
		return earlyauth;
	}


	public void setEarlyauth(int earlyauth) {
		this.earlyauth = earlyauth;
	}
	private String employeename;
	private String employeecode;
	/**
	 * The day counters from here on are raised by setNewAllocation, one step per matching record.
	 * present counts status-1 records whose allocated shift is above zero, and workedonoff counts
	 * those whose shift is zero or below.
	 */
	private int present;
	/**
	 * Recomputed on every call from the counters, subtracting penalty as a fraction of a day and
	 * clamping at zero. For example, present 20, weeklyoff 4, holiday 1, workedonoff 1 and
	 * paidleave 2 give 28, and a penalty of 1.5 leaves 26.5. A penalty of 30 would give -2, which
	 * is returned as 0. Absent and unpaid leave days do not enter the sum.
	 */
	public float getPayabledays() {
		float payabledays = present+weeklyoff+holiday+workedonoff+paidleave-(float)penalty;
		if(payabledays<0)
			payabledays=0;
		return payabledays;
	}


	public void setPayabledays(float payabledays) {
		this.payabledays = payabledays;
	}

	/**
	 * absent and unpaidleave are counted by setNewAllocation but play no part in getPayabledays.
	 */
	private int absent;
	private int weeklyoff;
	private int holiday;
	private int paidleave;
	private int unpaidleave;
	private int workedonoff;
	private int lateauth;
	private int early;
	private int earlyauth;
	private int manualentry;
	/**
	 * The raw sum of each record's workspan. It is rounded only when read through getHoursworked,
	 * so fractional hours are kept while summing.
	 */
	private double hoursworked;
	private double othours;
	/**
	 * Summed from each record's getPenalty and taken off the payable day total.
	 */
	private double penalty;
	/**
	 * Set to true when a single setNewAllocation call meets a second status-1 record; only the
	 * first such record adds to present or workedonoff.
	 */
	private boolean  doublerowalloc = false;
	private Employee emp;
	
public int getPresent() {
		return present;
	}


	public void setPresent(int present) {
		this.present = present;
	}


	public int getAbsent() {
		return absent;
	}


	public void setAbsent(int absent) {
		this.absent = absent;
	}


	public int getWeeklyoff() {
		return weeklyoff;
	}


	public void setWeeklyoff(int weeklyoff) {
		this.weeklyoff = weeklyoff;
	}


	public int getHoliday() {
		return holiday;
	}


	public void setHoliday(int holiday) {
		this.holiday = holiday;
	}


	public int getPaidleave() {
		return paidleave;
	}


	public void setPaidleave(int paidleave) {
		this.paidleave = paidleave;
	}


	public int getUnpaidleave() {
		return unpaidleave;
	}


	public void setUnpaidleave(int unpaidleave) {
		this.unpaidleave = unpaidleave;
	}


	public int getWorkedonoff() {
		return workedonoff;
	}


	public void setWorkedonoff(int workedonoff) {
		this.workedonoff = workedonoff;
	}


	public int getLate() {
		return late;
	}


	public void setLate(int late) {
		this.late = late;
	}


	public int getEarly() {
		return early;
	}


	public void setEarly(int early) {
		this.early = early;
	}


	/**
	 * Math.round gives the nearest whole number with halves going up, so a stored 7.5 is read as
	 * 8.0 and 7.4 as 7.0. The stored sum itself keeps its fraction.
	 */
	public double getHoursworked() {
		return Math.round(hoursworked);
	}


	public void setHoursworked(double hoursworked) {
		this.hoursworked = hoursworked;
	}


	private int late;
	private float payabledays;
	/**
	 * Day-of-month slots, attrecordon1 for day 1 through attrecordon31 for day 31. Each stays null
	 * until set, and the setters keep a reference to the list that was passed in.
	 */
	private List<Attendancerecord> attrecordon1;
	private List<Attendancerecord> attrecordon2;
	private List<Attendancerecord> attrecordon3;
	private List<Attendancerecord> attrecordon4;
	private List<Attendancerecord> attrecordon5;
	private List<Attendancerecord> attrecordon6;
	private List<Attendancerecord> attrecordon7;
	private List<Attendancerecord> attrecordon8;
	private List<Attendancerecord> attrecordon9;
	private List<Attendancerecord> attrecordon10;
	private List<Attendancerecord> attrecordon11;
	private List<Attendancerecord> attrecordon12;
	private List<Attendancerecord> attrecordon13;
	private List<Attendancerecord> attrecordon14;
	private List<Attendancerecord> attrecordon15;
	private List<Attendancerecord> attrecordon16;
	private List<Attendancerecord> attrecordon17;
	private List<Attendancerecord> attrecordon18;
	private List<Attendancerecord> attrecordon19;
	private List<Attendancerecord> attrecordon20;
	private List<Attendancerecord> attrecordon21;
	private List<Attendancerecord> attrecordon22;
	private List<Attendancerecord> attrecordon23;
	private List<Attendancerecord> attrecordon24;
	private List<Attendancerecord> attrecordon25;
	private List<Attendancerecord> attrecordon26;
	private List<Attendancerecord> attrecordon27;
	private List<Attendancerecord> attrecordon28;
	private List<Attendancerecord> attrecordon29;
	private List<Attendancerecord> attrecordon30;
	private List<Attendancerecord> attrecordon31;
	
	public EmployeeAttendancerecord()
	{
		present=0;
		absent=0;
		weeklyoff=0;
		holiday=0;
		workedonoff=0;
		paidleave=0;
		unpaidleave=0;
		hoursworked=0;
		late=0;
		early=0;
	}
	public int getEmployeeid() {
		return employeeid;
	}
	public void setEmployeeid(int employeeid) {
		this.employeeid = employeeid;
	}
	/**
	 * These getShifton and setShifton pairs read and replace a day slot directly. Unlike
	 * setNewAllocation they change no counter, so replacing a day here neither adds its records
	 * nor removes what was already counted for it.
	 */
	public List<Attendancerecord> getShifton1() {
		return attrecordon1;
	}
	public void setShifton1(List<Attendancerecord> attrecordon1) {
		this.attrecordon1 = attrecordon1;
	}
	public List<Attendancerecord> getShifton2() {
		return attrecordon2;
	}
	public void setShifton2(List<Attendancerecord> attrecordon2) {
		this.attrecordon2 = attrecordon2;
	}
	public List<Attendancerecord> getShifton3() {
		return attrecordon3;
	}
	public void setShifton3(List<Attendancerecord> attrecordon3) {
		this.attrecordon3 = attrecordon3;
	}
	public List<Attendancerecord> getShifton4() {
		return attrecordon4;
	}
	public void setShifton4(List<Attendancerecord> attrecordon4) {
		this.attrecordon4 = attrecordon4;
	}
	public List<Attendancerecord> getShifton5() {
		return attrecordon5;
	}
	public void setShifton5(List<Attendancerecord> attrecordon5) {
		this.attrecordon5 = attrecordon5;
	}
	public List<Attendancerecord> getShifton6() {
		return attrecordon6;
	}
	public void setShifton6(List<Attendancerecord> attrecordon6) {
		this.attrecordon6 = attrecordon6;
	}
	public List<Attendancerecord> getShifton7() {
		return attrecordon7;
	}
	public void setShifton7(List<Attendancerecord> attrecordon7) {
		this.attrecordon7 = attrecordon7;
	}
	public List<Attendancerecord> getShifton8() {
		return attrecordon8;
	}
	public void setShifton8(List<Attendancerecord> attrecordon8) {
		this.attrecordon8 = attrecordon8;
	}
	public List<Attendancerecord> getShifton9() {
		return attrecordon9;
	}
	public void setShifton9(List<Attendancerecord> attrecordon9) {
		this.attrecordon9 = attrecordon9;
	}
	public List<Attendancerecord> getShifton10() {
		return attrecordon10;
	}
	public void setShifton10(List<Attendancerecord> attrecordon10) {
		this.attrecordon10 = attrecordon10;
	}
	public List<Attendancerecord> getShifton11() {
		return attrecordon11;
	}
	public void setShifton11(List<Attendancerecord> attrecordon11) {
		this.attrecordon11 = attrecordon11;
	}
	public List<Attendancerecord> getShifton12() {
		return attrecordon12;
	}
	public void setShifton12(List<Attendancerecord> attrecordon12) {
		this.attrecordon12 = attrecordon12;
	}
	public List<Attendancerecord> getShifton13() {
		return attrecordon13;
	}
	public void setShifton13(List<Attendancerecord> attrecordon13) {
		this.attrecordon13 = attrecordon13;
	}
	public List<Attendancerecord> getShifton14() {
		return attrecordon14;
	}
	public void setShifton14(List<Attendancerecord> attrecordon14) {
		this.attrecordon14 = attrecordon14;
	}
	public List<Attendancerecord> getShifton15() {
		return attrecordon15;
	}
	public void setShifton15(List<Attendancerecord> attrecordon15) {
		this.attrecordon15 = attrecordon15;
	}
	public List<Attendancerecord> getShifton16() {
		return attrecordon16;
	}
	public void setShifton16(List<Attendancerecord> attrecordon16) {
		this.attrecordon16 = attrecordon16;
	}
	public List<Attendancerecord> getShifton17() {
		return attrecordon17;
	}
	public void setShifton17(List<Attendancerecord> attrecordon17) {
		this.attrecordon17 = attrecordon17;
	}
	public List<Attendancerecord> getShifton18() {
		return attrecordon18;
	}
	public void setShifton18(List<Attendancerecord> attrecordon18) {
		this.attrecordon18 = attrecordon18;
	}
	public List<Attendancerecord> getShifton19() {
		return attrecordon19;
	}
	public void setShifton19(List<Attendancerecord> attrecordon19) {
		this.attrecordon19 = attrecordon19;
	}
	public List<Attendancerecord> getShifton20() {
		return attrecordon20;
	}
	public void setShifton20(List<Attendancerecord> attrecordon20) {
		this.attrecordon20 = attrecordon20;
	}
	public List<Attendancerecord> getShifton21() {
		return attrecordon21;
	}
	public void setShifton21(List<Attendancerecord> attrecordon21) {
		this.attrecordon21 = attrecordon21;
	}
	public List<Attendancerecord> getShifton22() {
		return attrecordon22;
	}
	public void setShifton22(List<Attendancerecord> attrecordon22) {
		this.attrecordon22 = attrecordon22;
	}
	public List<Attendancerecord> getShifton23() {
		return attrecordon23;
	}
	public void setShifton23(List<Attendancerecord> attrecordon23) {
		this.attrecordon23 = attrecordon23;
	}
	public List<Attendancerecord> getShifton24() {
		return attrecordon24;
	}
	public void setShifton24(List<Attendancerecord> attrecordon24) {
		this.attrecordon24 = attrecordon24;
	}
	public List<Attendancerecord> getShifton25() {
		return attrecordon25;
	}
	public void setShifton25(List<Attendancerecord> attrecordon25) {
		this.attrecordon25 = attrecordon25;
	}
	public List<Attendancerecord> getShifton26() {
		return attrecordon26;
	}
	public void setShifton26(List<Attendancerecord> attrecordon26) {
		this.attrecordon26 = attrecordon26;
	}
	public List<Attendancerecord> getShifton27() {
		return attrecordon27;
	}
	public void setShifton27(List<Attendancerecord> attrecordon27) {
		this.attrecordon27 = attrecordon27;
	}
	public List<Attendancerecord> getShifton28() {
		return attrecordon28;
	}
	public void setShifton28(List<Attendancerecord> attrecordon28) {
		this.attrecordon28 = attrecordon28;
	}
	public int getManualentry() {
		return manualentry;
	}
	public void setManualentry(int manualentry) {
		this.manualentry = manualentry;
	}
	public double getOthours() {
		return othours;
	}
	public void setOthours(double othours) {
		this.othours = othours;
	}
	public double getPenalty() {
		return penalty;
	}
	public void setPenalty(double penalty) {
		this.penalty = penalty;
	}
	public List<Attendancerecord> getShifton29() {
		return attrecordon29;
	}
	public void setShifton29(List<Attendancerecord> attrecordon29) {
		this.attrecordon29 = attrecordon29;
	}
	public List<Attendancerecord> getShifton30() {
		return attrecordon30;
	}
	public void setShifton30(List<Attendancerecord> attrecordon30) {
		this.attrecordon30 = attrecordon30;
	}
	public List<Attendancerecord> getShifton31() {
		return attrecordon31;
	}
	public void setShifton31(List<Attendancerecord> attrecordon31) {
		this.attrecordon31 = attrecordon31;
	}
	/**
	 * Joins the name and the code in brackets, so the name "Ravi" with the code "E12" reads as
	 * "Ravi (E12)".
	 */
	public String getEmployeename() {
		return this.employeename+" ("+this.employeecode+")";
	}
	public void setEmployeename(String employeename) {
		this.employeename = employeename;
	}
	public String getEmployeecode() {
		return employeecode;
	}
	public void setEmployeecode(String employeecode) {
		this.employeecode = employeecode;
	}
	
	/**
	 * Maps day numbers 1 to 31 onto their slots. Any other number returns null, and so does a day
	 * that was never set, so callers must handle null in both cases.
	 */
	public List<Attendancerecord> getCurrentAllocation(int idate){
		switch(idate)
		{
		case 1: return this.attrecordon1;
		case 2: return this.attrecordon2;
		case 3: return this.attrecordon3;
		case 4: return this.attrecordon4;
		case 5: return this.attrecordon5;
		case 6: return this.attrecordon6;
		case 7: return this.attrecordon7;
		case 8: return this.attrecordon8;
		case 9: return this.attrecordon9;
		case 10: return this.attrecordon10;
		case 11: return this.attrecordon11;
		case 12: return this.attrecordon12;
		case 13: return this.attrecordon13;
		case 14: return this.attrecordon14;
		case 15: return this.attrecordon15;
		case 16: return this.attrecordon16;
		case 17: return this.attrecordon17;
		case 18: return this.attrecordon18;
		case 19: return this.attrecordon19;
		case 20: return this.attrecordon20;
		case 21: return this.attrecordon21;
		case 22: return this.attrecordon22;
		case 23: return this.attrecordon23;
		case 24: return this.attrecordon24;
		case 25: return this.attrecordon25;
		case 26: return this.attrecordon26;
		case 27: return this.attrecordon27;
		case 28: return this.attrecordon28;
		case 29: return this.attrecordon29;
		case 30: return this.attrecordon30;
		case 31: return this.attrecordon31;
		}
		return null;
	}
	/**
	 * Counts the day's records into the counters first and only then stores the list in the slot
	 * for idate. The list must not be null, since the loop dereferences it. Because counters are
	 * only added to, passing the same day twice counts its records twice.
	 */
	public void setNewAllocation(int idate,List<Attendancerecord> newallocationvalue, Systemparams sysparams)
	{
		// Reset on every call, so the at-most-one present count applies within a single day's list
		// and not across days.
		boolean presentcounted=false;
		for(Attendancerecord attrecord : newallocationvalue)
		{
			// A null record, or one with no status, is skipped entirely, including its hours,
			// flags and penalty.
			if(attrecord==null || attrecord.getAttstatus()==null)
				continue;
			// Status 5 and any value outside 1, 2, 3, 4, 6 and 7 adds to no day counter, but the
			// record still reaches the hours and flags block below.
			switch(attrecord.getAttstatus())
			{
			case 1 : if(!presentcounted){
				// The allocated shift decides between a normal present day and a day worked on an
				// off day. shortValue throws if that shift is null, and that exception is not
				// caught here.
				if(attrecord.getAllocatedshift().shortValue()>0)
					this.present++;
				else
					this.workedonoff++;
				presentcounted=true;
			}
			  else
				  this.doublerowalloc=true;
			   break;
			case 2: this.absent++;break;
			case 3: this.weeklyoff++;break;
			case 4 : this.holiday++;break;
			case 6 : this.paidleave++;break;
			case 7 : this.unpaidleave++;break;
			}
			// The steps run in order, and any exception stops the rest of them for that record
			// while keeping what was already added. If getLateentry returns null, for example, the
			// workspan has already been counted, but late, early, manual entry, penalty and
			// overtime are skipped.
			try
			{
				this.hoursworked+=attrecord.getWorkspan();
				if(attrecord.getLateentry().shortValue()==1)
					this.late++;
				if(attrecord.getLateentry().shortValue()==2)
					this.lateauth++;
				// A status-1 record with no exit time is counted as an early exit even when its
				// early-exit flag is not 1.
				if(attrecord.getEarlyexit().shortValue()==1 || (attrecord.getAttstatus().shortValue()==1 && attrecord.getExittime()==null))
					this.early++;
				if(attrecord.getEarlyexit().shortValue()==2 )
					this.earlyauth++;
				if(attrecord.getManualentry().shortValue()==1)
					this.manualentry++;
				this.penalty+=attrecord.getPenalty();
				// Overtime is worked out by the record itself against the system parameters passed
				// in, so those parameters must be the ones in force for this calculation.
				this.othours+=attrecord.getOvertimehours(sysparams);
			}
			catch(Exception e){}
		}
		// Stores the list for days 1 to 31. For any other idate the counters above have already
		// been changed, but no slot keeps the list.
		switch(idate)
		{
		case 1: this.attrecordon1=newallocationvalue;break;
		case 2: this.attrecordon2=newallocationvalue;break;
		case 3: this.attrecordon3=newallocationvalue;break;
		case 4: this.attrecordon4=newallocationvalue;break;
		case 5: this.attrecordon5=newallocationvalue;break;
		case 6: this.attrecordon6=newallocationvalue;break;
		case 7: this.attrecordon7=newallocationvalue;break;
		case 8: this.attrecordon8=newallocationvalue;break;
		case 9: this.attrecordon9=newallocationvalue;break;
		case 10: this.attrecordon10=newallocationvalue;break;
		case 11: this.attrecordon11=newallocationvalue;break;
		case 12: this.attrecordon12=newallocationvalue;break;
		case 13: this.attrecordon13=newallocationvalue;break;
		case 14: this.attrecordon14=newallocationvalue;break;
		case 15: this.attrecordon15=newallocationvalue;break;
		case 16: this.attrecordon16=newallocationvalue;break;
		case 17: this.attrecordon17=newallocationvalue;break;
		case 18: this.attrecordon18=newallocationvalue;break;
		case 19: this.attrecordon19=newallocationvalue;break;
		case 20: this.attrecordon20=newallocationvalue;break;
		case 21: this.attrecordon21=newallocationvalue;break;
		case 22: this.attrecordon22=newallocationvalue;break;
		case 23: this.attrecordon23=newallocationvalue;break;
		case 24: this.attrecordon24=newallocationvalue;break;
		case 25: this.attrecordon25=newallocationvalue;break;
		case 26: this.attrecordon26=newallocationvalue;break;
		case 27: this.attrecordon27=newallocationvalue;break;
		case 28: this.attrecordon28=newallocationvalue;break;
		case 29: this.attrecordon29=newallocationvalue;break;
		case 30: this.attrecordon30=newallocationvalue;break;
		case 31: this.attrecordon31=newallocationvalue;break;
		}
	}
	
}
