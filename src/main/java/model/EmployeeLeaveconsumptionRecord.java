/*
 * Holds the leave one employee took in each of twelve months beside a yearly allocation, and
 * derives consumed and remaining leave from those month values each time they are read.
 * setLeaveForMonth fills one month by number. getConsumedleave sums the twelve month fields, and
 * getBalanceleave subtracts that sum from the allocation.
 */
package model;

public class EmployeeLeaveconsumptionRecord {
	private int employeeid;
	private String employeename;
	private String employeecode;
	private int allocatedleave;
	private float consumedleave;
	private float balanceleave;
	private String employeedetails;
	private Employee emp;
	
	public int getAllocatedleave() {
		return allocatedleave;
	}
	public void setAllocatedleave(int allocatedleave) {
		this.allocatedleave = allocatedleave;
	}
	/**
	 * Sums the twelve month fields on every call, so 1.5 in month 1 and 2 in month 3, with the
	 * other months at zero, give 3.5.
	 */
	public float getConsumedleave() {
		return this.leavemonth1+this.leavemonth2+this.leavemonth3+this.leavemonth4+this.leavemonth5+
				this.leavemonth6+this.leavemonth7+this.leavemonth8+this.leavemonth9+this.leavemonth10+
				this.leavemonth11+this.leavemonth12; 
	}
	public void setConsumedleave(float consumedleave) {
		this.consumedleave = consumedleave;
	}
	/**
	 * The result can be negative. An allocation of 12 against 14.5 consumed returns -2.5.
	 */
	public float getBalanceleave() {
		return this.allocatedleave-this.getConsumedleave();
	}
	public void setBalanceleave(float balanceleave) {
		this.balanceleave = balanceleave;
	}
	/**
	 * Built from the attached Employee rather than from the employeename and employeecode fields,
	 * so setEmp has to be called before this. For example, the name "Asha" with the code "E7"
	 * reads as "Asha [E7]".
	 */
	public String getEmployeedetails() {
		return this.emp.getName()+" ["+this.emp.getCode()+"]";
	}
	public void setEmployeedetails(String employeedetails) {
		this.employeedetails = employeedetails;
	}
	public Employee getEmp() {
		return emp;
	}
	public void setEmp(Employee emp) {
		this.emp = emp;
	}
	/**
	 * Each month starts at 0, so a month that is never set adds nothing to the consumed total.
	 */
	private float leavemonth1=0f;
	private float leavemonth2=0f;
	private float leavemonth3=0f;
	private float leavemonth4=0f;
	private float leavemonth5=0f;
	private float leavemonth6=0f;
	private float leavemonth7=0f;
	private float leavemonth8=0f;
	private float leavemonth9=0f;
	private float leavemonth10=0f;
	private float leavemonth11=0f;
	private float leavemonth12=0f;
	
	public int getEmployeeid() {
		return employeeid;
	}
	public void setEmployeeid(int employeeid) {
		this.employeeid = employeeid;
	}
	public String getEmployeename() {
		return employeename;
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
	public float getLeavemonth1() {
		return leavemonth1;
	}
	public void setLeavemonth1(float leavemonth1) {
		this.leavemonth1 = leavemonth1;
	}
	public float getLeavemonth2() {
		return leavemonth2;
	}
	public void setLeavemonth2(float leavemonth2) {
		this.leavemonth2 = leavemonth2;
	}
	public float getLeavemonth3() {
		return leavemonth3;
	}
	public void setLeavemonth3(float leavemonth3) {
		this.leavemonth3 = leavemonth3;
	}
	public float getLeavemonth4() {
		return leavemonth4;
	}
	public void setLeavemonth4(float leavemonth4) {
		this.leavemonth4 = leavemonth4;
	}
	public float getLeavemonth5() {
		return leavemonth5;
	}
	public void setLeavemonth5(float leavemonth5) {
		this.leavemonth5 = leavemonth5;
	}
	public float getLeavemonth6() {
		return leavemonth6;
	}
	public void setLeavemonth6(float leavemonth6) {
		this.leavemonth6 = leavemonth6;
	}
	public float getLeavemonth7() {
		return leavemonth7;
	}
	public void setLeavemonth7(float leavemonth7) {
		this.leavemonth7 = leavemonth7;
	}
	public float getLeavemonth8() {
		return leavemonth8;
	}
	public void setLeavemonth8(float leavemonth8) {
		this.leavemonth8 = leavemonth8;
	}
	public float getLeavemonth9() {
		return leavemonth9;
	}
	public void setLeavemonth9(float leavemonth9) {
		this.leavemonth9 = leavemonth9;
	}
	public float getLeavemonth10() {
		return leavemonth10;
	}
	public void setLeavemonth10(float leavemonth10) {
		this.leavemonth10 = leavemonth10;
	}
	public float getLeavemonth11() {
		return leavemonth11;
	}
	public void setLeavemonth11(float leavemonth11) {
		this.leavemonth11 = leavemonth11;
	}
	public float getLeavemonth12() {
		return leavemonth12;
	}
	public void setLeavemonth12(float leavemonth12) {
		this.leavemonth12 = leavemonth12;
	}
	/**
	 * Overwrites the chosen month rather than adding to it. A month outside 1 to 12 changes
	 * nothing.
	 */
	public void setLeaveForMonth(int month,float leavevalue)
	{
		switch(month)
		{
		case 1:this.leavemonth1 = leavevalue;break;
		case 2:this.leavemonth2 = leavevalue;break;
		case 3:this.leavemonth3 = leavevalue;break;
		case 4:this.leavemonth4 = leavevalue;break;
		case 5:this.leavemonth5 = leavevalue;break;
		case 6:this.leavemonth6 = leavevalue;break;
		case 7:this.leavemonth7 = leavevalue;break;
		case 8:this.leavemonth8 = leavevalue;break;
		case 9:this.leavemonth9 = leavevalue;break;
		case 10:this.leavemonth10 = leavevalue;break;
		case 11:this.leavemonth11 = leavevalue;break;
		case 12:this.leavemonth12 = leavevalue;break;
		}
	}
}
