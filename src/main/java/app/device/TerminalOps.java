/*
 * Drives attendance terminals of two kinds through one set of static operations. When the terminal
 * type id equals Constants.ZK_DEVICE, calls go through the TerminalClient stored on the Terminal.
 * Otherwise they go through static SBXPCProxy calls, addressed by the machine serial on TCP/IP or
 * by the P2P device id on other connections. connect must run first, because it stores the client
 * and the P2P device id that later calls read back from the Terminal. Downloads feed attendance
 * logs, users and enrollment data into the swipe, device user, user info and employee facades, and
 * uploads push stored users and enrollment data back. Outcomes reach the caller as return values,
 * Terminal fields and localized labels appended to a StringBuffer, and long loops report to a
 * TaskWithProgress.
 */
package app.device;

import app.attendance.DeviceUserDao;
import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.SwipeFacade;
import app.attendance.UserInfoFacade;

import evsalix.GeneralLogDetails;
import evsalix.DeviceStatus;
import evsalix.TerminalClient;
import evsalix.UserInfo;
import evsalix.UserTemplateEx;

import com.sats.JDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import model.Constants;
import model.Deviceuser;
import model.Employee;
import model.TaskWithProgress;
import model.Terminal;
import model.UserdownloadOptions;
import model.Userinfo;

import smack.comm.SBXPCProxy;
import smack.comm.input.DeviceInfoStatusInput;
import smack.comm.input.GetEnrollDataInput;
import smack.comm.input.SetEnrollDataInput;
import smack.comm.output.ConnectP2POutput;
import smack.comm.output.GeneralLogDataOutput;
import smack.comm.output.GetAllUserIDOutput;
import smack.comm.output.GetEnrollDataOutput;
import smack.comm.output.OneLongOutput;

/**
 * Stateless holder of static terminal operations; all per-device state (connection flag, client
 * object, P2P id, counts) lives on the Terminal passed in.
 */
public class TerminalOps {

    /**
     * Opens a session and records the outcome on the Terminal: returns true and sets isconnected
     * on success, or appends the CONNECTION_FAILED label to buf and returns false.
     */
    public static boolean connect(Terminal terminal, StringBuffer buf) {
        if (terminal.getTermtypeid() == Constants.ZK_DEVICE) {
            TerminalClient objLib = new TerminalClient();
            // The port is passed as a string and the comms password is narrowed to int, as this
            // client's connectNet takes them.
            boolean conn = objLib.connectNet(terminal.getDeviceipaddress(), "" + terminal.getPortno(), (int) terminal.getCommspassword());
            if (conn) {
                terminal.setIsconnected(true);
                // The client is kept on the Terminal because every later ZK call, including
                // getAttLogCount and refreshCounts, fetches it back with getObjLib instead of
                // reconnecting.
                terminal.setObjLib(objLib);
                boolean isTFT = objLib.isTftMachine("" + terminal.getMachineserial());
                if (isTFT) {
                    System.out.println("It is a TFT machine ");
                }
                // The TFT flag is stored because user and log calls pass terminal.isIsTFT() to the
                // client, so it must be set before them.
                terminal.setIsTFT(isTFT);
                return true;
            } else {
                terminal.setIsconnected(false);
                buf.append(LanguageLabels.getLabel("CONNECTION_FAILED")); 
                return false;
            }
        } else {
            boolean conn = false;
            // connect to device
            if (terminal.getConnectiontype() == Constants.TCP_IP) {
                // TCP/IP sessions are keyed by the machine serial, which is why later calls use
                // getMachineserial when the connection type is TCP_IP.
                conn = SBXPCProxy.ConnectTcpip(terminal.getMachineserial(), terminal.getDeviceipaddress(), terminal.getPortno().shortValue(), terminal.getCommspassword());
            } else {
                // The P2P connect takes the device serial in upper case, and on success returns a
                // device number that later calls must use instead of the machine serial.
                ConnectP2POutput out = SBXPCProxy.ConnectP2P(terminal.getDevserial().toUpperCase(), terminal.getDeviceipaddress(), terminal.getPortno().shortValue(), terminal.getCommspassword());
                if (out.success) {
                    conn = true;
                    // Stored so every other P2P call can address the device; without it they would
                    // send the id left over from an earlier connect.
                    terminal.setP2pdeviceid((int) out.devNo);
                } else {
                    // An unsuccessful P2P result with error 0 still counts as connected, but the
                    // device number is not stored on this path, so the previously stored P2P id
                    // stays in use.
                    if (out.error == 0) {
                        conn = true;
                    }
                    System.out.println("Error code " + out.error);
                }
            }
            if (conn) {
                terminal.setIsconnected(true);
                return true;
            } else {
                terminal.setIsconnected(false);
                buf.append(LanguageLabels.getLabel("CONNECTION_FAILED"));
                return false;
            }
        }
    }

    /**
     * Removes one user's enrollment from the device and returns the library's success flag; the ZK
     * branch needs the client and TFT flag set by connect.
     */
    public static boolean deleteEnrollData(Terminal terminal, int userid) {
        if(terminal.getTermtypeid() == Constants.ZK_DEVICE){
            return terminal.getObjLib().deleteEnrollData(terminal.getMachineserial(), userid, (terminal.isIsTFT()));
        }else{
            GetEnrollDataInput gdinput = new GetEnrollDataInput();
            gdinput.dwEnrollNumber = userid;
            // The same P2P or TCP/IP number goes into both machine-number fields, as in the other
            // GetEnrollDataInput uses here.
            gdinput.dwBackupNumber = 12;

            if (terminal.getConnectiontype() == Constants.TCP_IP) {
                gdinput.dwEMachineNumber = terminal.getMachineserial();
                gdinput.dwMachineNumber = terminal.getMachineserial();
            } else {
                gdinput.dwEMachineNumber = terminal.getP2pdeviceid();
                gdinput.dwMachineNumber = terminal.getP2pdeviceid();
            }
            return SBXPCProxy.DeleteEnrollData(gdinput);
        }
    }

    /**
     * Returns whatever getFingerprintVersion reports for the machine serial, through the client
     * stored by connect; it reads no other counter.
     */
    public static int getRecordCount(Terminal terminal) {
        return terminal.getObjLib().getFingerprintVersion(terminal.getMachineserial());
    }

    /**
     * Only the SBXPC branch clears isconnected; the ZK branch just appends a message and leaves
     * the connection flag and client untouched.
     */
    public static void disconnect(Terminal terminal, StringBuffer buf) {
        if (terminal.getTermtypeid() == Constants.ZK_DEVICE) {
            buf.append("Type B devices not yet supported!"); // disconnection is to be checked for Type B devices
        } else {
            System.out.println("Disconnecting Device: ");
            // On P2P connections no Disconnect call is made, yet the Terminal is still marked
            // disconnected below.
            if (terminal.getConnectiontype() == Constants.TCP_IP) {
                SBXPCProxy.Disconnect(terminal.getMachineserial());
            }
            terminal.setIsconnected(false);
        }
    }

    /**
     * Reports reachability by reading one status value inside the terminal lock, which is released
     * on both branches before returning.
     */
    public static boolean pollDevice(Terminal terminal) { // check if the device is free
        System.out.println("polling device ++");

        // When another caller holds the lock the terminal is reported as reachable without
        // contacting it, so polling never blocks on or interferes with a running operation.
        if (!terminal.acquireTermlock()) {
            return true;
        }

        if (terminal.getTermtypeid() == Constants.ZK_DEVICE) {
            // invoke getAdmin Count
            // If that works it is connected other wise not.
            DeviceStatus out = terminal.getObjLib().getDeviceStatus("" + terminal.getMachineserial(), "1");
            terminal.releaseTermlock();
            System.out.println("polling device --");
            return out.success;
        } else {
            DeviceInfoStatusInput disi = new DeviceInfoStatusInput();

            if (terminal.getConnectiontype() == Constants.TCP_IP) {
                disi.dwMachineNumber = terminal.getMachineserial();
            } else {
                disi.dwMachineNumber = terminal.getP2pdeviceid();
            }

            disi.dwInfoStatusIndex = 1;

            // Index 1 again, the admin count in refreshCounts; dwValue is logged but the result is
            // just the success flag.
            OneLongOutput out = SBXPCProxy.GetDeviceStatus(disi);
            terminal.releaseTermlock();
            System.out.println("polling device -- " + out.dwValue);
            return out.success;
        }
    }

    /**
     * Sets the device clock through the active library and appends TIME_SYNC_DONE or
     * TIME_SYNC_ERROR to buf depending on the library's boolean.
     */
    public static void syncTime(Terminal terminal, StringBuffer buf) {
        if (terminal.getTermtypeid() == Constants.ZK_DEVICE) {
            if (terminal.getObjLib().setDeviceTime("" + terminal.getMachineserial())) {
                buf.append(LanguageLabels.getLabel("TIME_SYNC_DONE"));
            } else {
                buf.append(LanguageLabels.getLabel("TIME_SYNC_ERROR"));
            }
        } else {
            // The proxy call takes only a device number, chosen by connection type as in every
            // SBXPC call in this class.
            int machineserial = 0;
            if (terminal.getConnectiontype() == Constants.TCP_IP) {
                machineserial = terminal.getMachineserial();
            } else {
                machineserial = terminal.getP2pdeviceid();
            }

            if (SBXPCProxy.SetDeviceTime(machineserial)) {
                buf.append(LanguageLabels.getLabel("TIME_SYNC_DONE"));
            } else {
                buf.append(LanguageLabels.getLabel("TIME_SYNC_ERROR"));
            }
        }
    }

    /**
     * Erases the device's attendance log and appends ATT_LOG_CLEARED or LOG_CLEAR_ERROR; nothing
     * is downloaded first, so callers wanting the records must run downloadAttLog before this.
     */
    public static void clearAttLog(Terminal terminal, StringBuffer buf) {
        if (terminal.getTermtypeid() == Constants.ZK_DEVICE) {
            if (terminal.getObjLib().clearGLog("" + terminal.getMachineserial())) {
                buf.append(LanguageLabels.getLabel("ATT_LOG_CLEARED"));
            } else {
                buf.append(LanguageLabels.getLabel("LOG_CLEAR_ERROR"));
            }
        } else {
            int machineserial = 0;
            if (terminal.getConnectiontype() == Constants.TCP_IP) {
                machineserial = terminal.getMachineserial();
            } else {
                machineserial = terminal.getP2pdeviceid();
            }

            if (SBXPCProxy.EmptyGeneralLogData(machineserial)) {
                buf.append(LanguageLabels.getLabel("ATT_LOG_CLEARED"));
            } else {
                buf.append(LanguageLabels.getLabel("LOG_CLEAR_ERROR"));
            }
        }
    }

    // Intentionally does nothing
    public static void doNothing(Terminal terminal, StringBuffer buf) {
    }

    /**
     * Streams attendance records off the device one at a time, saving each as a swipe for this
     * terminal and device type, then appends a summary with the number of records read.
     */
    public static void downloadAttLog(Terminal terminal, StringBuffer buf, TaskWithProgress task) {
        SwipeFacade swipeFacade = new SwipeFacade();
        if (terminal.getTermtypeid() == Constants.ZK_DEVICE) {
            // getAttLogCount returns -1 when the status query fails and 0 when the log is empty,
            // and the else branch below maps those to ERROR_IN_DOWNLOAD and NO_DATA_TO_DOWNLOAD.
            int numlogs = getAttLogCount(terminal);
            if (numlogs > 0) {
                // readGeneralLogData loads the log on the device side; the loop then pulls records
                // until getGeneralLogDetails reports no more.
                if (terminal.getObjLib().readGeneralLogData("" + terminal.getMachineserial())) {
                    boolean doiContinue = true;
                    int i = 0;
                    while (doiContinue) {
                        long enrollnumber = 0;
                        String strDateTime = "";
                        GeneralLogDetails out = null;
                        try {
                            out = terminal.getObjLib().getGeneralLogDetails("" + terminal.getMachineserial(), terminal.isIsTFT());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (out.success) {
                            i++;

                            // numlogs, the count read before the loop, is the progress
                            // denominator, so i of numlogs tracks completion.
                            task.setProgressIndicateor(i, numlogs);

                            // The timestamp is built to minute precision from the record fields
                            // without zero padding, for example month 3 and day 5 give "-3-5".
                            String strDate = out.year + "-" + out.month + "-" + out.day;
                            String strTime = out.hour + ":" + out.minute;
                            strDateTime = strDate + " " + strTime;

                            enrollnumber = out.enrollNumber;

                        } else {
                            doiContinue = false;
                        }

                        // Exceptions from saving are swallowed, so one record that cannot be
                        // parsed or stored does not stop the loop.
                        try {
                            swipeFacade.saveSwipe((int) enrollnumber, new JDate(strDateTime, "yyyy-MM-dd HH:mm"), terminal.getId(), terminal.getDevicetype());
                        } catch (Exception e) {
                        }

                    }

                    // i counts only successful reads, so with 42 records the label gets "42" in
                    // place of <RECCOUNT>.
                    buf.append(LanguageLabels.getLabel("REC_DOWNLOAD_MSG").replaceAll("<RECCOUNT>", "" + i));
                } else {
                    buf.append(LanguageLabels.getLabel("ERROR_IN_DOWNLOAD"));
                }
            } else {
                if (numlogs == 0) {
                    buf.append(LanguageLabels.getLabel("NO_DATA_TO_DOWNLOAD"));
                } else {
                    buf.append(LanguageLabels.getLabel("ERROR_IN_DOWNLOAD"));
                }
            }
        } else {
            DeviceInfoStatusInput disi = new DeviceInfoStatusInput();
            int machineserial = 0;
            if (terminal.getConnectiontype() == Constants.TCP_IP) {
                machineserial = terminal.getMachineserial();
            } else {
                machineserial = terminal.getP2pdeviceid();
            }
            disi.dwMachineNumber = machineserial;

            // Index 6 is the value refreshCounts stores as the attendance log count; it decides
            // whether to read and serves as the progress total.
            disi.dwInfoStatusIndex = 6;

            OneLongOutput output = SBXPCProxy.GetDeviceStatus(disi);
            if (output.success) {
                if (output.dwValue > 0) {
                    // Prepares the device's log for sequential reading by GetGeneralLogData; its
                    // return value is not checked, so a failure shows up as the first read failing
                    // and zero records.
                    SBXPCProxy.ReadGeneralLogData(machineserial, false);

                    boolean doiContinue = true;
                    int i = 0;
                    while (doiContinue) {
                        GeneralLogDataOutput out = SBXPCProxy.GetGeneralLogData(machineserial);
                        if (out.success) {
                            i++;

                            task.setProgressIndicateor(i, output.dwValue);

                            String strDate = out.dwYear + "-" + out.dwMonth + "-" + out.dwDay;
                            // Unlike the ZK branch, this time string includes seconds.
                            String strTime = out.dwHour + ":" + out.dwMinute + ":" + out.dwSecond;
                            String strDateTime = strDate + " " + strTime;

                            // As in the ZK branch, a failed save is swallowed so the remaining
                            // records are still read.
                            try {
                                swipeFacade.saveSwipe((int) out.dwEnrollNumber, new JDate(strDateTime, "yyyy-MM-dd HH:mm"), terminal.getId(), terminal.getDevicetype());
                            } catch (Exception e) {
                            }

                        } else {
                            doiContinue = false;
                        }
                    }

                    buf.append(LanguageLabels.getLabel("REC_DOWNLOAD_MSG").replaceAll("<RECCOUNT>", "" + i));
                } else {
                    buf.append(LanguageLabels.getLabel("NO_DATA_TO_DOWNLOAD"));
                }
            } else {
                // COMMS_ERROR is used only when the count query itself fails; a successful query
                // returning 0 gives NO_DATA_TO_DOWNLOAD instead.
                buf.append(LanguageLabels.getLabel("COMMS_ERROR"));
            }
        }
    }

    /**
     * Builds an in-memory list of the device's users without saving anything; the ZK branch fills
     * id, name, password and privilege, while the SBXPC branch fills id, privilege and password
     * only.
     */
    public static ArrayList<Deviceuser> readUsers(Terminal terminal, StringBuffer buf, boolean getTemplates) {
        DeviceUserDao duf = new DeviceUserDao();
        ArrayList<Deviceuser> retlist = new ArrayList<Deviceuser>();
        if (terminal.getTermtypeid() == Constants.ZK_DEVICE) {
            if (terminal.getObjLib().readAllUserId("" + terminal.getMachineserial())) {
                if(getTemplates){
                    System.out.println("Getting all templates!");
                    // When templates are requested and the bulk template read fails, the method
                    // returns the still-empty list before reading any user.
                    if (!terminal.getObjLib().readAllTemplate("" + terminal.getMachineserial())) {
                        return retlist;
                    }
                }
                boolean doiContinue = true;
                int i = 0;
                while (doiContinue) {
                    // Each call returns the next user until success is false, which ends the loop.
                    UserInfo out = terminal.getObjLib().getAllUserInfo("" + terminal.getMachineserial(), terminal.isIsTFT());
                    if (out.success) {
                        Deviceuser du = new Deviceuser();
                        du.setUserid((int) out.enrollNumber);
                        du.setUsername(out.name);
                        du.setPassword(out.password);
                        du.setMachineprivilege((short) out.privilege);
                        du.setTerminalid(terminal.getId().shortValue());

                        System.out.println(" User Data :" + out.enrollNumber + "," + out.name + "," + out.privilege);

                        du.setCarddata("");
                        ++i;
                        // Sr is a 1-based running number in read order, for example "1", "2", "3"
                        // for three users.
                        du.setSr("" + i);
                        retlist.add(du);
                    } else {
                        doiContinue = false;
                    }
                }
            }
        } else {
            // GetAllUserID is read here as one row per enrollment record, so the same enroll
            // number can come back several times; this set keeps just the first row of each user.
            HashSet<String> useridset = new HashSet<String>();
            int machineserial = 0;
            if (terminal.getConnectiontype() == Constants.TCP_IP) {
                machineserial = terminal.getMachineserial();
            } else {
                machineserial = terminal.getP2pdeviceid();
            }
            if (SBXPCProxy.ReadAllUserID(machineserial)) {
                boolean doiContinue = true;
                int i = 0;
                while (doiContinue) {
                    GetAllUserIDOutput out = SBXPCProxy.GetAllUserID(machineserial);
                    if (out.success) {
                        String str = "" + out.dwEnrollNumber;
                        if (!useridset.contains(str)) {
                            System.out.println("Working on user " + str);
                            useridset.add(str);

                            Deviceuser du = new Deviceuser();
                            du.setUserid((int) out.dwEnrollNumber);
                            short priv = (short) out.dwMachinePrivilege;
                            // Any positive device privilege is stored as 3 and zero stays 0;
                            // uploadUser maps 3 back to 1, so a privilege of 1 survives a download
                            // and upload round trip.
                            if (priv > 0) {
                                priv = 3;
                            }
                            du.setMachineprivilege(priv);
                            System.out.println("Privilege " + out.dwMachinePrivilege);

                            GetEnrollDataInput input = new GetEnrollDataInput();
                            // Backup number 10 is the slot downloadUsers treats as the password,
                            // so this fetch only fills in the password; a failed fetch leaves it
                            // unset.
                            input.dwBackupNumber = 10;
                            input.dwEMachineNumber = machineserial;
                            input.dwMachineNumber = machineserial;
                            input.dwEnrollNumber = out.dwEnrollNumber;

                            GetEnrollDataOutput enroutput = SBXPCProxy.GetEnrollData(input);
                            if (enroutput.success) {
                                du.setPassword("" + enroutput.dwPassword);
                                System.out.println("Password found");
                            }

                            System.out.println("Finding name now ");

                            retlist.add(du);
                        }
                    } else {
                        doiContinue = false;
                    }
                }
            }
        }
        return retlist;
    }

    /**
     * Copies users from the device into the local stores, optionally creating an Employee per
     * unknown device user, and appends a summary of counts to buf.
     */
    public static void downloadUsers(Terminal terminal, StringBuffer buf, TaskWithProgress task, UserdownloadOptions udo) {
        UserInfoFacade uf = new UserInfoFacade();
        DeviceUserDao duf = new DeviceUserDao();
        EmployeeFacade ef = new EmployeeFacade();

        if (terminal.getTermtypeid() == Constants.ZK_DEVICE) {
            int numfp = 0;
            int numusers = 0;
            int numemployees = 0;
            //First read all users from device with all info
            List<Deviceuser> devuserList = readUsers(terminal, buf, !udo.isDownloadNew());
            int totalusers = devuserList.size();
            for (Deviceuser du : devuserList) {
                ++numusers;
                task.setProgressIndicateor(numusers, totalusers);
                boolean isnewuser = false;
                // For the ZK branch, newness is judged per user by the device user table.
                if (!duf.existsByUserid(du.getUserid())) {
                    isnewuser = true;
                }

                // Employee creation runs before the skip check below, so even a user skipped as
                // existing still gets an Employee when none is linked to its device id.
                if (udo.isCreateemployeeforNew()) {
                    // Create Employee only if he is not existing
                    if (ef.findByDeviceUserId(du.getUserid()) == null) {
                        Employee emp = new Employee();
                        emp.setDeviceuserid(du.getUserid());
                        // The new employee's code is the device user id as text, for example user
                        // 105 gets code "105".
                        emp.setCode("" + du.getUserid());
                        StringBuffer empbuf = new StringBuffer();
                        ef.saveEmployee(emp, empbuf, false);
                        ++numemployees;
                    }
                }

                // Skip existing users when only new ones are to be downloaded
                if (udo.isDownloadNew() && !isnewuser) {
                    // skipping
                } else {
                    // The third argument is passed as true; the save reports through buf, so its
                    // messages come before the summary.
                    duf.saveDeviceUser(du, buf, true);

                    // Template slots 0 to 9 are tried in order and the loop stops at the first
                    // missing one, so a user enrolled in slots 0, 1 and 3 gets only 0 and 1
                    // stored.
                    for (int backupNo = 0; backupNo <= 9; backupNo++) {
                        // getUserTemplateEx
                        UserTemplateEx templateout = terminal.getObjLib().getUserTemplateEx("" + terminal.getMachineserial(), "" + du.getUserid(), ""+backupNo, terminal.getAlgoversion());
                        if (templateout.success) {
                            Userinfo info = new Userinfo();
                            info.setBackupnumber((short) backupNo);
                            info.setUserid(du.getUserid());
                            info.setTerminalid(terminal.getId().shortValue());
                            info.setUserdata(templateout.templateData);

                            System.out.println("Length " + templateout.templateData.length());
                            StringBuffer buf1 = new StringBuffer();
                            // The save writes its messages to buf; buf1 is not passed to it.
                            uf.save(info, buf);
                            ++numfp;
                        } else {
                            break;
                        }
                    }
                }
            }

            // numusers counts every device user listed, including skipped ones, while numfp counts
            // only templates fetched and saved.
            String statusmsg = LanguageLabels.getLabel("DOWNLOAD_SUMMARY").replaceAll("<NUMUSERS>", "" + numusers).replaceAll("<NUMFP>", "" + numfp).replaceAll("<NUMEMP>", "" + numemployees);
            buf.append(statusmsg);

        } else {
            int numfp = 0;
            int numcards = 0;
            int numpasswords = 0;
            int numemployees = 0;
            int totalusers = 0;
            int machineserial = 0;
            if (terminal.getConnectiontype() == Constants.TCP_IP) {
                machineserial = terminal.getMachineserial();
            } else {
                machineserial = terminal.getP2pdeviceid();
            }

            DeviceInfoStatusInput disi = new DeviceInfoStatusInput();
            disi.dwMachineNumber = machineserial;
            // Status indexes 3, 4 and 7 are what refreshCounts stores as fingerprint, password and
            // card counts; their sum is the expected number of enrollment records and the progress
            // total.
            disi.dwInfoStatusIndex = 3;

            OneLongOutput lout = SBXPCProxy.GetDeviceStatus(disi);
            // A failed query adds nothing, so the total can fall short and progress can pass 100
            // percent.
            if (lout.success) {
                totalusers += lout.dwValue;
            }

            disi.dwInfoStatusIndex = 4;
            lout = SBXPCProxy.GetDeviceStatus(disi);
            if (lout.success) {
                totalusers += lout.dwValue;
            }

            disi.dwInfoStatusIndex = 7;
            lout = SBXPCProxy.GetDeviceStatus(disi);
            if (lout.success) {
                totalusers += lout.dwValue;
            }

            System.out.println("total users " + totalusers);

            if (SBXPCProxy.ReadAllUserID(machineserial)) {
                boolean doiContinue = true;
                int i = 0;

                while (doiContinue) {

                    // Each successful call yields one enrollment record (enroll number, backup
                    // number, privilege) until success is false.
                    GetAllUserIDOutput out = SBXPCProxy.GetAllUserID(machineserial);
                    if (out.success) {

                        //--------------- Begin - Create Employees for new users

                        if (udo.isCreateemployeeforNew()) {
                            // Create Employee only if he is not existing
                            if (ef.findByDeviceUserId((int) (out.dwEnrollNumber)) == null) {
                                Employee emp = new Employee();
                                emp.setDeviceuserid((int) (out.dwEnrollNumber));
                                emp.setCode("" + (int) (out.dwEnrollNumber));
                                emp.setName("");
                                StringBuffer empbuf = new StringBuffer();
                                ef.saveEmployee(emp, empbuf, false);
                                ++numemployees;
                                System.out.println("Num employees " + numemployees);
                            }
                        }

                        //--------------- End - Create Employees for new users
                        boolean isnewuser = false;

                        // Here newness is judged per user and backup number in the user info
                        // table, so a new finger on an existing user is still downloaded with
                        // isDownloadNew set.
                        if (!uf.exists((int) out.dwEnrollNumber, (int) out.dwBackupNumber)) {
                            isnewuser = true;
                        }

                        if (udo.isDownloadNew() && !isnewuser) {
                            // skipping 
                        } else {
                            GetEnrollDataInput input = new GetEnrollDataInput();
                            input.dwBackupNumber = out.dwBackupNumber;
                            input.dwEMachineNumber = machineserial;
                            input.dwMachineNumber = machineserial;
                            input.dwEnrollNumber = out.dwEnrollNumber;

                            System.out.println("Getting data for Enrollment number " + out.dwEnrollNumber + " backup number " + out.dwBackupNumber);

                            // Only backup numbers up to 11 are fetched; the branches below count
                            // under 10 as fingerprints, 10 as passwords and 11 as cards.
                            if (out.dwBackupNumber <= 11) {
                                GetEnrollDataOutput enroutput = SBXPCProxy.GetEnrollData(input);
                                if (enroutput.success) {
                                    int[] fpdata = enroutput.dwEnrollData;
                                    // Enrollment data is stored in Arrays.toString form, for
                                    // example "[12, 34, 56]", the bracketed form uploadUsers
                                    // strips and splits.
                                    String str = Arrays.toString(fpdata);
                                    if (input.dwBackupNumber < 10) {
                                        ++numfp;
                                    } else if (input.dwBackupNumber == 10) {
                                        ++numpasswords;
                                        // Password records store just the password in brackets,
                                        // for example 1234 becomes "[1234]", which uploadUsers
                                        // parses back with Integer.parseInt.
                                        str = "[" + enroutput.dwPassword + "]";
                                    } else if (input.dwBackupNumber == 11) {
                                        ++numcards;
                                    }

                                    Userinfo info = new Userinfo();
                                    info.setBackupnumber((short) out.dwBackupNumber);
                                    info.setUserid((int) out.dwEnrollNumber);
                                    info.setMachineprivilege((short) out.dwMachinePrivilege);
                                    info.setTerminalid(terminal.getId().shortValue());
                                    info.setUserdata(str);

                                    System.out.println("Length " + str.length());
                                    StringBuffer buf1 = new StringBuffer();
                                    // The save reports through buf, not buf1.
                                    uf.save(info, buf);

                                }
                            }

                        }
                        // i advances for every record read, including skipped or unfetched ones,
                        // so it matches the summed total from the status queries.
                        ++i;
                        task.setProgressIndicateor(i, totalusers);

                        System.out.println("total users " + totalusers + " Completed " + i);

                    } else {
                        doiContinue = false;
                    }
                }

                // The user count is not part of this summary; only fingerprints, cards, passwords
                // and employees created are reported.
                String statusmsg = LanguageLabels.getLabel("DOWNLOAD_SUMMARY_1").replaceAll("<NUMFP>", "" + numfp).replaceAll("<NUMCARDS>", "" + numcards).replaceAll("<NUMPASS>", "" + numpasswords).replaceAll("<NUMEMP>", "" + numemployees);
                buf.append(statusmsg);
            } else {
                buf.append(LanguageLabels.getLabel("ERROR_IN_DOWNLOAD"));
            }
        }
    }

    /**
     * Pushes one user's basic record to the device and returns the library's result; fingerprint
     * templates are not sent.
     */
    public static boolean uploadUser(Terminal terminal, Deviceuser user) {
        if (terminal.getTermtypeid() == Constants.ZK_DEVICE) {
            return terminal.getObjLib().setUserInfo(terminal.getMachineserial(), user.getUserid(), user.getUsername(), user.getPassword(), user.getMachineprivilege().shortValue(), true, terminal.isIsTFT());
        } else {
            int machineserial = 0;
            if (terminal.getConnectiontype() == Constants.TCP_IP) {
                machineserial = terminal.getMachineserial();
            } else {
                machineserial = terminal.getP2pdeviceid();
            }
            int priv = 0;
            // Inverts readUsers' mapping: stored privilege 3 goes to the device as 1 and any other
            // value as 0.
            if (user.getMachineprivilege() == 3) {
                priv = 1;
            }

            // Set Backup Number = 10. 
            // if a password is given then set password value
            SetEnrollDataInput sin = new SetEnrollDataInput();
            sin.dwBackupNumber = 10;
            sin.dwMachineNumber = machineserial;
            sin.dwEnrollNumber = user.getUserid();
            sin.dwMachinePrivilege = priv;
            // A null or empty password is sent as 0; any other value must be numeric, or
            // Integer.parseInt throws and the exception reaches the caller.
            if (user.getPassword() != null && user.getPassword().length() > 0) {
                sin.dwPassword = Integer.parseInt(user.getPassword());
            } else {
                sin.dwPassword = 0;
            }

            System.out.println("Setting enroll data: ");
            boolean ret = SBXPCProxy.SetEnrollData(sin);
            System.out.println("Status " + ret);
            return ret;
        }
    }

    /**
     * Sends each stored user whose id, as a decimal string, is in usersForUpload, along with its
     * stored enrollment data, then appends a summary; any exception stops the upload and appends
     * its text to buf.
     */
    public static void uploadUsers(Terminal terminal, StringBuffer buf, HashSet<String> usersForUpload, TaskWithProgress task) {
        try {
            UserInfoFacade uf = new UserInfoFacade();
            DeviceUserDao duf = new DeviceUserDao();
            int totalusersforupload = usersForUpload.size();

            if (terminal.getTermtypeid() == Constants.ZK_DEVICE) {
                int numusers = 0;
                int numfp = 0;

                // Iterates every stored device user and filters by the set, so ids in the set with
                // no stored user are silently ignored.
                List<Deviceuser> dulist = duf.findAll();
                for (Deviceuser du : dulist) {
                    String strUser = "" + du.getUserid();
                    if (usersForUpload.contains(strUser)) {
                        System.out.println("Creting user :" + du.getUserid() + " name " + du.getUsername());
                        // Templates are sent only after setUserInfo succeeds; a user the device
                        // rejects gets no templates and no progress step.
                        if (terminal.getObjLib().setUserInfo(terminal.getMachineserial(), du.getUserid(), du.getUsername(), du.getPassword(), du.getMachineprivilege(), true, terminal.isIsTFT())) {
                            System.out.println("User careated :" + du.getUserid());
                            ++numusers;

                            // Each stored Userinfo row for the user is sent as a template with its
                            // own backup number.
                            List<Userinfo> userinfoList = new UserInfoFacade().findByUserid(du.getUserid());

                            for (Userinfo info : userinfoList) {
                                System.out.println("Creating FP: " + info.getUserid() + " Backup no  " + info.getBackupnumber() + "\nData : " + info.getUserdata());

                                if (terminal.getObjLib().setUserTemplateEx("" + terminal.getMachineserial(), "" + info.getUserid(), "" + info.getBackupnumber(), true, info.getUserdata(), terminal.getAlgoversion())) {
                                    System.out.println("FP Created: " + info.getUserid() + " Backup no  " + info.getBackupnumber());
                                    ++numfp;
                                }
                            }

                            task.setProgressIndicateor(numusers, totalusersforupload);
                        }

                    }
                }

                System.out.println("Now refreshing data:");
                // refreshData runs once after all users and templates are written; its result is
                // only logged, not reported in buf.
                boolean ret = terminal.getObjLib().refreshData(terminal.getMachineserial());
                System.out.println("Refresh data status :  " + ret);

                // The placeholder spelled <NUMUSES> must match the label text exactly, or the user
                // count is left out of the message.
                String statusmsg = LanguageLabels.getLabel("UPLOAD_SUMMARY").replaceAll("<NUMUSES>", "" + numusers).replaceAll("<NUMFP>", "" + numfp);
                buf.append(statusmsg);

            } else {
                int numfp = 0;
                int numcards = 0;
                int numpasswords = 0;
                int numusers = 0;

                int machineserial = 0;
                if (terminal.getConnectiontype() == Constants.TCP_IP) {
                    machineserial = terminal.getMachineserial();
                } else {
                    machineserial = terminal.getP2pdeviceid();
                }
                // Userinfo holds several rows per user, so this set makes numusers and the
                // progress count each user once.
                HashSet<String> usersuploadedset = new HashSet<String>();

                List<Userinfo> userinfoList = new UserInfoFacade().findAll();
                for (Userinfo info : userinfoList) {

                    String strUserid = "" + info.getUserid();
                    if (usersForUpload.contains(strUserid)) {

                        if (!usersuploadedset.contains(strUserid)) {
                            usersuploadedset.add(strUserid);
                            ++numusers;
                            task.setProgressIndicateor(numusers, totalusersforupload);
                        }

                        // stored user data is wrapped in brackets
                        String userdata = info.getUserdata();
                        // Strips the first and last characters, undoing the brackets added on
                        // download, for example "[12, 34]" becomes "12, 34"; a value shorter than
                        // two characters makes substring throw, which the outer catch turns into
                        // the error message.
                        userdata = userdata.substring(1, userdata.length() - 1);
                        {
                            System.out.println("Creating user : " + info.getUserid() + " Back up " + info.getBackupnumber());
                            String[] arrfp = null;
                            int fpdata[] = null;
                            int password = 0;
                            // Backup 10 holds a single password number; every other backup, cards
                            // included, is parsed as a comma-separated int array.
                            if (info.getBackupnumber() == 10) {
                                password = Integer.parseInt(userdata);
                            } else {
                                arrfp = userdata.split(",");

                                fpdata = new int[arrfp.length];
                                for (int i = 0; i < arrfp.length; i++) {
                                    // Parts are trimmed because Arrays.toString puts a space after
                                    // each comma, so "12, 34" yields 12 and 34.
                                    fpdata[i] = Integer.parseInt(arrfp[i].trim());
                                }
                            }

                            System.out.println("Creating object for upload");
                            SetEnrollDataInput sin = new SetEnrollDataInput();
                            sin.dwBackupNumber = info.getBackupnumber();
                            // Only dwMachineNumber is set here, as in uploadUser; the download
                            // inputs also set dwEMachineNumber.
                            sin.dwMachineNumber = machineserial;
                            sin.dwEnrollNumber = info.getUserid();
                            sin.dwMachinePrivilege = info.getMachineprivilege().shortValue();
                            if (info.getBackupnumber() == 10) {
                                sin.dwPassword = password;
                            } else {
                                sin.dwEnrollData = fpdata;
                            }
                            boolean status = SBXPCProxy.SetEnrollData(sin);
                            // Counters follow the same backup-number split as downloadUsers, and
                            // failed writes are not counted or reported.
                            if (status) {
                                if (info.getBackupnumber() < 10) {
                                    ++numfp;
                                } else if (info.getBackupnumber() == 10) {
                                    ++numpasswords;
                                } else if (info.getBackupnumber() == 11) {
                                    ++numcards;
                                }
                            }

                        }
                    }
                }

                String statusmsg = LanguageLabels.getLabel("UPLOAD_SUMMARY_1");
                statusmsg = statusmsg.replaceAll("<NUMFP>", "" + numfp).replaceAll("<NUMCARDS>", "" + numcards).replaceAll("<NUMPASS>", "" + numpasswords);

                buf.append(statusmsg);
                System.out.println("Returning : " + buf.toString());
            }

        } catch (Exception ex) {
            buf.append("Error during upload, please re-connect and try again ! " + ex.toString());
        }
    }

    /**
     * Returns the device's attendance log count, index 6 as in refreshCounts, or -1 when the query
     * fails; it always uses the ZK client, while the device number follows the connection type.
     */
    public static int getAttLogCount(Terminal terminal) {
        int machineserial = 0;
        if (terminal.getConnectiontype() == Constants.TCP_IP) {
            machineserial = terminal.getMachineserial();
        } else {
            machineserial = terminal.getP2pdeviceid();
        }

        DeviceStatus out = terminal.getObjLib().getDeviceStatus("" + machineserial, "6");
        if (out.success) {
            return (int) out.value;
        }
        return -1;
    }

    /**
     * Refreshes the count fields cached on the Terminal; a failed query leaves the previous value
     * in place instead of clearing it.
     */
    public static void refreshCounts(Terminal terminal, StringBuffer buf) {
        if (terminal.getTermtypeid() == Constants.ZK_DEVICE) {
            // The ZK branch refreshes admin, user, fingerprint, password and attendance log
            // counts, and does not touch the card count.
            DeviceStatus out = terminal.getObjLib().getDeviceStatus("" + terminal.getMachineserial(), "1");
            if (out.success) {
                terminal.setlAdminCount(out.value);
            }

            out = terminal.getObjLib().getDeviceStatus("" + terminal.getMachineserial(), "2");
            if (out.success) {
                terminal.setlUserCount(out.value);
            }

            out = terminal.getObjLib().getDeviceStatus("" + terminal.getMachineserial(), "3");
            if (out.success) {
                terminal.setlFPCount(out.value);
            }

            out = terminal.getObjLib().getDeviceStatus("" + terminal.getMachineserial(), "4");
            if (out.success) {
                terminal.setlPasswordCount(out.value);
            }

            out = terminal.getObjLib().getDeviceStatus("" + terminal.getMachineserial(), "6");
            if (out.success) {
                terminal.setlAttLogCount(out.value);
            }

            System.out.println("FP Count " + terminal.getlFPCount());

        } else {
            int machineserial = 0;
            if (terminal.getConnectiontype() == Constants.TCP_IP) {
                machineserial = terminal.getMachineserial();
            } else {
                machineserial = terminal.getP2pdeviceid();
            }

            DeviceInfoStatusInput disi = new DeviceInfoStatusInput();
            disi.dwMachineNumber = machineserial;
            disi.dwInfoStatusIndex = 1;

            OneLongOutput out = SBXPCProxy.GetDeviceStatus(disi);
            if (out.success) {
                terminal.setlAdminCount(out.dwValue);
            }

            // Logged even when the query failed, so the printed value need not match what was
            // stored.
            System.out.println("Count Admin " + out.dwValue);

            disi.dwInfoStatusIndex = 2;
            out = SBXPCProxy.GetDeviceStatus(disi);
            if (out.success) {
                terminal.setlUserCount(out.dwValue);
            }

            System.out.println("Count User " + out.dwValue);

            disi.dwInfoStatusIndex = 3;
            out = SBXPCProxy.GetDeviceStatus(disi);
            if (out.success) {
                terminal.setlFPCount(out.dwValue);
            }

            disi.dwInfoStatusIndex = 4;
            out = SBXPCProxy.GetDeviceStatus(disi);
            if (out.success) {
                terminal.setlPasswordCount(out.dwValue);
            }

            disi.dwInfoStatusIndex = 6;
            out = SBXPCProxy.GetDeviceStatus(disi);
            if (out.success) {
                terminal.setlAttLogCount(out.dwValue);
            }

            // Only the SBXPC branch refreshes the card count, from index 7.
            disi.dwInfoStatusIndex = 7;
            out = SBXPCProxy.GetDeviceStatus(disi);
            if (out.success) {
                terminal.setlCardCount(out.dwValue);
            }
        }

    }
}
