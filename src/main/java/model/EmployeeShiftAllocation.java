/*
 * Holds one employee's shift allocation row: an integer id, a name, a code and sixty-two string
 * slots named shifton1 to shifton62. Each slot has its own getter and setter and can also be
 * reached by a number through getCurrentAllocation and setNewAllocation. Those two methods use a
 * switch to turn a number from 1 to 62 into the matching field, so a caller can loop over day
 * numbers without naming every field. The named accessors and the indexed methods read and write
 * the same fields, so a value written one way is seen the other way. No call order is needed, and
 * every field starts at its Java default.
 */
package model;

/**
 * A plain mutable holder with only the implicit no-argument constructor, so a new instance has
 * employeeid 0 and every String field null until a setter runs. It declares no equals or hashCode,
 * so two instances with the same content are still distinct, for example as map keys.
 */
public class EmployeeShiftAllocation {

    /**
     * A primitive int, so an instance that was never set reads 0 rather than null. A caller cannot
     * tell "unset" from a real id of 0.
     */
    private int employeeid;

    /**
     * Name and code are independent of the slots and of employeeid; nothing here checks that they
     * agree with each other.
     */
    private String employeename;
    private String employeecode;

    /**
     * Slot N is the field that getCurrentAllocation(N) returns and setNewAllocation(N, v) writes,
     * counting from 1 with no slot 0. Slots stay null until assigned. Because of that, an unset
     * slot reads null, while an index outside 1 to 62 reads "" from getCurrentAllocation.
     */
    private String shifton1;
    private String shifton2;
    private String shifton3;
    private String shifton4;
    private String shifton5;
    private String shifton6;
    private String shifton7;
    private String shifton8;
    private String shifton9;
    private String shifton10;
    private String shifton11;
    private String shifton12;
    private String shifton13;
    private String shifton14;
    private String shifton15;
    private String shifton16;
    private String shifton17;
    private String shifton18;
    private String shifton19;
    private String shifton20;
    private String shifton21;
    private String shifton22;
    private String shifton23;
    private String shifton24;
    private String shifton25;
    private String shifton26;
    private String shifton27;
    private String shifton28;
    private String shifton29;
    private String shifton30;
    private String shifton31;
    private String shifton32;
    private String shifton33;
    private String shifton34;
    private String shifton35;
    private String shifton36;
    private String shifton37;
    private String shifton38;
    private String shifton39;
    private String shifton40;
    private String shifton41;
    private String shifton42;
    private String shifton43;
    private String shifton44;
    private String shifton45;
    private String shifton46;
    private String shifton47;
    private String shifton48;
    private String shifton49;
    private String shifton50;
    private String shifton51;
    private String shifton52;
    private String shifton53;
    private String shifton54;
    private String shifton55;
    private String shifton56;
    private String shifton57;
    private String shifton58;
    private String shifton59;
    private String shifton60;
    private String shifton61;
    /**
     * The highest slot. Adding a slot means adding a field, a getter and setter pair, and a case
     * in both switch statements below; missing any one of these leaves the new index unreachable
     * by that path.
     */
    private String shifton62;

    /**
     * The accessors for slots 32 to 62 are declared before those for 1 to 31. Declaration order
     * has no effect on behaviour. getShifton32 returns the same value as getCurrentAllocation(32).
     */
    public String getShifton32() {
        return shifton32;
    }

    /**
     * Writes the same field as setNewAllocation(32, value) but prints nothing. Code that relies on
     * the console trace from setNewAllocation will not see writes made through these per-slot
     * setters.
     */
    public void setShifton32(String shifton32) {
        this.shifton32 = shifton32;
    }

    public String getShifton33() {
        return shifton33;
    }

    public void setShifton33(String shifton33) {
        this.shifton33 = shifton33;
    }

    public String getShifton34() {
        return shifton34;
    }

    public void setShifton34(String shifton34) {
        this.shifton34 = shifton34;
    }

    public String getShifton35() {
        return shifton35;
    }

    public void setShifton35(String shifton35) {
        this.shifton35 = shifton35;
    }

    public String getShifton36() {
        return shifton36;
    }

    public void setShifton36(String shifton36) {
        this.shifton36 = shifton36;
    }

    public String getShifton37() {
        return shifton37;
    }

    public void setShifton37(String shifton37) {
        this.shifton37 = shifton37;
    }

    public String getShifton38() {
        return shifton38;
    }

    public void setShifton38(String shifton38) {
        this.shifton38 = shifton38;
    }

    public String getShifton39() {
        return shifton39;
    }

    public void setShifton39(String shifton39) {
        this.shifton39 = shifton39;
    }

    public String getShifton40() {
        return shifton40;
    }

    public void setShifton40(String shifton40) {
        this.shifton40 = shifton40;
    }

    public String getShifton41() {
        return shifton41;
    }

    public void setShifton41(String shifton41) {
        this.shifton41 = shifton41;
    }

    public String getShifton42() {
        return shifton42;
    }

    public void setShifton42(String shifton42) {
        this.shifton42 = shifton42;
    }

    public String getShifton43() {
        return shifton43;
    }

    public void setShifton43(String shifton43) {
        this.shifton43 = shifton43;
    }

    public String getShifton44() {
        return shifton44;
    }

    public void setShifton44(String shifton44) {
        this.shifton44 = shifton44;
    }

    public String getShifton45() {
        return shifton45;
    }

    public void setShifton45(String shifton45) {
        this.shifton45 = shifton45;
    }

    public String getShifton46() {
        return shifton46;
    }

    public void setShifton46(String shifton46) {
        this.shifton46 = shifton46;
    }

    public String getShifton47() {
        return shifton47;
    }

    public void setShifton47(String shifton47) {
        this.shifton47 = shifton47;
    }

    public String getShifton48() {
        return shifton48;
    }

    public void setShifton48(String shifton48) {
        this.shifton48 = shifton48;
    }

    public String getShifton49() {
        return shifton49;
    }

    public void setShifton49(String shifton49) {
        this.shifton49 = shifton49;
    }

    public String getShifton50() {
        return shifton50;
    }

    public void setShifton50(String shifton50) {
        this.shifton50 = shifton50;
    }

    public String getShifton51() {
        return shifton51;
    }

    public void setShifton51(String shifton51) {
        this.shifton51 = shifton51;
    }

    public String getShifton52() {
        return shifton52;
    }

    public void setShifton52(String shifton52) {
        this.shifton52 = shifton52;
    }

    public String getShifton53() {
        return shifton53;
    }

    public void setShifton53(String shifton53) {
        this.shifton53 = shifton53;
    }

    public String getShifton54() {
        return shifton54;
    }

    public void setShifton54(String shifton54) {
        this.shifton54 = shifton54;
    }

    public String getShifton55() {
        return shifton55;
    }

    public void setShifton55(String shifton55) {
        this.shifton55 = shifton55;
    }

    public String getShifton56() {
        return shifton56;
    }

    public void setShifton56(String shifton56) {
        this.shifton56 = shifton56;
    }

    public String getShifton57() {
        return shifton57;
    }

    public void setShifton57(String shifton57) {
        this.shifton57 = shifton57;
    }

    public String getShifton58() {
        return shifton58;
    }

    public void setShifton58(String shifton58) {
        this.shifton58 = shifton58;
    }

    public String getShifton59() {
        return shifton59;
    }

    public void setShifton59(String shifton59) {
        this.shifton59 = shifton59;
    }

    public String getShifton60() {
        return shifton60;
    }

    public void setShifton60(String shifton60) {
        this.shifton60 = shifton60;
    }

    public String getShifton61() {
        return shifton61;
    }

    public void setShifton61(String shifton61) {
        this.shifton61 = shifton61;
    }

    /**
     * The last named slot accessor, matching the final case (62) of both switch statements.
     */
    public String getShifton62() {
        return shifton62;
    }

    public void setShifton62(String shifton62) {
        this.shifton62 = shifton62;
    }

    /**
     * Returns 0 when setEmployeeid was never called, because the field is a primitive int.
     */
    public int getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(int employeeid) {
        this.employeeid = employeeid;
    }

    /**
     * Same value as getCurrentAllocation(1). A null result means slot 1 was never set or was set
     * to null.
     */
    public String getShifton1() {
        return shifton1;
    }

    /**
     * Stores the reference as given, with no trimming or validation. Null is accepted and clears
     * the slot.
     */
    public void setShifton1(String shifton1) {
        this.shifton1 = shifton1;
    }

    public String getShifton2() {
        return shifton2;
    }

    public void setShifton2(String shifton2) {
        this.shifton2 = shifton2;
    }

    public String getShifton3() {
        return shifton3;
    }

    public void setShifton3(String shifton3) {
        this.shifton3 = shifton3;
    }

    public String getShifton4() {
        return shifton4;
    }

    public void setShifton4(String shifton4) {
        this.shifton4 = shifton4;
    }

    public String getShifton5() {
        return shifton5;
    }

    public void setShifton5(String shifton5) {
        this.shifton5 = shifton5;
    }

    public String getShifton6() {
        return shifton6;
    }

    public void setShifton6(String shifton6) {
        this.shifton6 = shifton6;
    }

    public String getShifton7() {
        return shifton7;
    }

    public void setShifton7(String shifton7) {
        this.shifton7 = shifton7;
    }

    public String getShifton8() {
        return shifton8;
    }

    public void setShifton8(String shifton8) {
        this.shifton8 = shifton8;
    }

    public String getShifton9() {
        return shifton9;
    }

    public void setShifton9(String shifton9) {
        this.shifton9 = shifton9;
    }

    public String getShifton10() {
        return shifton10;
    }

    public void setShifton10(String shifton10) {
        this.shifton10 = shifton10;
    }

    public String getShifton11() {
        return shifton11;
    }

    public void setShifton11(String shifton11) {
        this.shifton11 = shifton11;
    }

    public String getShifton12() {
        return shifton12;
    }

    public void setShifton12(String shifton12) {
        this.shifton12 = shifton12;
    }

    public String getShifton13() {
        return shifton13;
    }

    public void setShifton13(String shifton13) {
        this.shifton13 = shifton13;
    }

    public String getShifton14() {
        return shifton14;
    }

    public void setShifton14(String shifton14) {
        this.shifton14 = shifton14;
    }

    public String getShifton15() {
        return shifton15;
    }

    public void setShifton15(String shifton15) {
        this.shifton15 = shifton15;
    }

    public String getShifton16() {
        return shifton16;
    }

    public void setShifton16(String shifton16) {
        this.shifton16 = shifton16;
    }

    public String getShifton17() {
        return shifton17;
    }

    public void setShifton17(String shifton17) {
        this.shifton17 = shifton17;
    }

    public String getShifton18() {
        return shifton18;
    }

    public void setShifton18(String shifton18) {
        this.shifton18 = shifton18;
    }

    public String getShifton19() {
        return shifton19;
    }

    public void setShifton19(String shifton19) {
        this.shifton19 = shifton19;
    }

    public String getShifton20() {
        return shifton20;
    }

    public void setShifton20(String shifton20) {
        this.shifton20 = shifton20;
    }

    public String getShifton21() {
        return shifton21;
    }

    public void setShifton21(String shifton21) {
        this.shifton21 = shifton21;
    }

    public String getShifton22() {
        return shifton22;
    }

    public void setShifton22(String shifton22) {
        this.shifton22 = shifton22;
    }

    public String getShifton23() {
        return shifton23;
    }

    public void setShifton23(String shifton23) {
        this.shifton23 = shifton23;
    }

    public String getShifton24() {
        return shifton24;
    }

    public void setShifton24(String shifton24) {
        this.shifton24 = shifton24;
    }

    public String getShifton25() {
        return shifton25;
    }

    public void setShifton25(String shifton25) {
        this.shifton25 = shifton25;
    }

    public String getShifton26() {
        return shifton26;
    }

    public void setShifton26(String shifton26) {
        this.shifton26 = shifton26;
    }

    public String getShifton27() {
        return shifton27;
    }

    public void setShifton27(String shifton27) {
        this.shifton27 = shifton27;
    }

    public String getShifton28() {
        return shifton28;
    }

    public void setShifton28(String shifton28) {
        this.shifton28 = shifton28;
    }

    public String getShifton29() {
        return shifton29;
    }

    public void setShifton29(String shifton29) {
        this.shifton29 = shifton29;
    }

    public String getShifton30() {
        return shifton30;
    }

    public void setShifton30(String shifton30) {
        this.shifton30 = shifton30;
    }

    public String getShifton31() {
        return shifton31;
    }

    /**
     * Slot 31 is an ordinary slot here. Nothing in this class ties slot numbers to a month length,
     * so slots 29 to 62 are always readable and writable.
     */
    public void setShifton31(String shifton31) {
        this.shifton31 = shifton31;
    }

    /**
     * Returns null until setEmployeename is called. No default name is substituted.
     */
    public String getEmployeename() {
        return employeename;
    }

    public void setEmployeename(String employeename) {
        this.employeename = employeename;
    }

    /**
     * Returns null until setEmployeecode is called. This value is separate from employeeid, and
     * neither one is derived from the other.
     */
    public String getEmployeecode() {
        return employeecode;
    }

    public void setEmployeecode(String employeecode) {
        this.employeecode = employeecode;
    }

    /**
     * Reads slot idate by switching on the number and returning that field directly. For example,
     * idate 5 returns shifton5 and idate 62 returns shifton62. An idate of 0, a negative number or
     * 63 and above matches no case and ends with "". Callers must therefore handle two empty
     * forms: null for a valid but unset slot, and "" for an index outside 1 to 62.
     */
    public String getCurrentAllocation(int idate) {
        // The switch has no default branch. Unmatched values leave it and reach the return ""
        // after it, instead of throwing.
        switch (idate) {
            case 1:
                // Each case returns straight away, so no break is needed and no later case can
                // run.
                return shifton1;
            case 2:
                return shifton2;
            case 3:
                return shifton3;
            case 4:
                return shifton4;
            case 5:
                return shifton5;
            case 6:
                return shifton6;
            case 7:
                return shifton7;
            case 8:
                return shifton8;
            case 9:
                return shifton9;
            case 10:
                return shifton10;
            case 11:
                return shifton11;
            case 12:
                return shifton12;
            case 13:
                return shifton13;
            case 14:
                return shifton14;
            case 15:
                return shifton15;
            case 16:
                return shifton16;
            case 17:
                return shifton17;
            case 18:
                return shifton18;
            case 19:
                return shifton19;
            case 20:
                return shifton20;
            case 21:
                return shifton21;
            case 22:
                return shifton22;
            case 23:
                return shifton23;
            case 24:
                return shifton24;
            case 25:
                return shifton25;
            case 26:
                return shifton26;
            case 27:
                return shifton27;
            case 28:
                return shifton28;
            case 29:
                return shifton29;
            case 30:
                return shifton30;
            case 31:
                return shifton31;
            case 32:
                return shifton32;
            case 33:
                return shifton33;
            case 34:
                return shifton34;
            case 35:
                return shifton35;
            case 36:
                return shifton36;
            case 37:
                return shifton37;
            case 38:
                return shifton38;
            case 39:
                return shifton39;
            case 40:
                return shifton40;
            case 41:
                return shifton41;
            case 42:
                return shifton42;
            case 43:
                return shifton43;
            case 44:
                return shifton44;
            case 45:
                return shifton45;
            case 46:
                return shifton46;
            case 47:
                return shifton47;
            case 48:
                return shifton48;
            case 49:
                return shifton49;
            case 50:
                return shifton50;
            case 51:
                return shifton51;
            case 52:
                return shifton52;
            case 53:
                return shifton53;
            case 54:
                return shifton54;
            case 55:
                return shifton55;
            case 56:
                return shifton56;
            case 57:
                return shifton57;
            case 58:
                return shifton58;
            case 59:
                return shifton59;
            case 60:
                return shifton60;
            case 61:
                return shifton61;
            case 62:
                // The last matched case. Any idate past this point falls through to the
                // empty-string return.
                return shifton62;

        }
        // Reached only when idate is outside 1 to 62, because every matched case has already
        // returned. An empty string here is never the content of a real slot unless a caller
        // stored "" there.
        return "";
    }

    /**
     * Writes newallocationvalue into slot idate, the mirror of getCurrentAllocation. For example,
     * setNewAllocation(3, "N") prints "DATE 3 | NEW VAL N" and then sets shifton3 to "N". An idate
     * outside 1 to 62 matches no case, so nothing is stored and no exception is raised. The caller
     * gets no signal that the write was dropped. Passing null clears the slot.
     */
    public void setNewAllocation(int idate, String newallocationvalue) {
        // The trace line is printed before the switch, so it appears even for indices that are
        // then ignored. Every call writes one line to standard output.
        System.out.println("DATE " + idate + " | NEW VAL " + newallocationvalue);
        // There is no default branch. Unmatched idate values leave all fields unchanged.
        switch (idate) {
            case 1:
                // Only the matched slot is assigned; the other sixty-one fields keep their values.
                shifton1 = newallocationvalue;
                // Each break is required. Without it, control would fall into the following cases
                // and overwrite every higher slot up to shifton62 with the same value.
                break;
            case 2:
                shifton2 = newallocationvalue;
                break;
            case 3:
                shifton3 = newallocationvalue;
                break;
            case 4:
                shifton4 = newallocationvalue;
                break;
            case 5:
                shifton5 = newallocationvalue;
                break;
            case 6:
                shifton6 = newallocationvalue;
                break;
            case 7:
                shifton7 = newallocationvalue;
                break;
            case 8:
                shifton8 = newallocationvalue;
                break;
            case 9:
                shifton9 = newallocationvalue;
                break;
            case 10:
                shifton10 = newallocationvalue;
                break;
            case 11:
                shifton11 = newallocationvalue;
                break;
            case 12:
                shifton12 = newallocationvalue;
                break;
            case 13:
                shifton13 = newallocationvalue;
                break;
            case 14:
                shifton14 = newallocationvalue;
                break;
            case 15:
                shifton15 = newallocationvalue;
                break;
            case 16:
                shifton16 = newallocationvalue;
                break;
            case 17:
                shifton17 = newallocationvalue;
                break;
            case 18:
                shifton18 = newallocationvalue;
                break;
            case 19:
                shifton19 = newallocationvalue;
                break;
            case 20:
                shifton20 = newallocationvalue;
                break;
            case 21:
                shifton21 = newallocationvalue;
                break;
            case 22:
                shifton22 = newallocationvalue;
                break;
            case 23:
                shifton23 = newallocationvalue;
                break;
            case 24:
                shifton24 = newallocationvalue;
                break;
            case 25:
                shifton25 = newallocationvalue;
                break;
            case 26:
                shifton26 = newallocationvalue;
                break;
            case 27:
                shifton27 = newallocationvalue;
                break;
            case 28:
                shifton28 = newallocationvalue;
                break;
            case 29:
                shifton29 = newallocationvalue;
                break;
            case 30:
                shifton30 = newallocationvalue;
                break;
            case 31:
                shifton31 = newallocationvalue;
                break;
            case 32:
                shifton32 = newallocationvalue;
                break;
            case 33:
                shifton33 = newallocationvalue;
                break;
            case 34:
                shifton34 = newallocationvalue;
                break;
            case 35:
                shifton35 = newallocationvalue;
                break;
            case 36:
                shifton36 = newallocationvalue;
                break;
            case 37:
                shifton37 = newallocationvalue;
                break;
            case 38:
                shifton38 = newallocationvalue;
                break;
            case 39:
                shifton39 = newallocationvalue;
                break;
            case 40:
                shifton40 = newallocationvalue;
                break;
            case 41:
                shifton41 = newallocationvalue;
                break;
            case 42:
                shifton42 = newallocationvalue;
                break;
            case 43:
                shifton43 = newallocationvalue;
                break;
            case 44:
                shifton44 = newallocationvalue;
                break;
            case 45:
                shifton45 = newallocationvalue;
                break;
            case 46:
                shifton46 = newallocationvalue;
                break;
            case 47:
                shifton47 = newallocationvalue;
                break;
            case 48:
                shifton48 = newallocationvalue;
                break;
            case 49:
                shifton49 = newallocationvalue;
                break;
            case 50:
                shifton50 = newallocationvalue;
                break;
            case 51:
                shifton51 = newallocationvalue;
                break;
            case 52:
                shifton52 = newallocationvalue;
                break;
            case 53:
                shifton53 = newallocationvalue;
                break;
            case 54:
                shifton54 = newallocationvalue;
                break;
            case 55:
                shifton55 = newallocationvalue;
                break;
            case 56:
                shifton56 = newallocationvalue;
                break;
            case 57:
                shifton57 = newallocationvalue;
                break;
            case 58:
                shifton58 = newallocationvalue;
                break;
            case 59:
                shifton59 = newallocationvalue;
                break;
            case 60:
                shifton60 = newallocationvalue;
                break;
            case 61:
                shifton61 = newallocationvalue;
                break;
            case 62:
                // The final slot assignment. A value written here is visible through getShifton62
                // and through getCurrentAllocation(62).
                shifton62 = newallocationvalue;
                // This last break only leaves the switch, which would end here anyway. It is kept
                // so a case added below does not inherit the assignment.
                break;

        }
    }

}
