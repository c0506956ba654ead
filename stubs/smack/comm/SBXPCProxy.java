/*
 * Stand-in for smack.comm.SBXPCProxy of the SBXPC Java SDK, which is not served here: only the static
 * methods app.device.TerminalOps calls. They answer from emulated terminals (smack.emulator.EmulatedTerminal),
 * bound by ConnectTcpip (to the IP) or ConnectP2P (to the device UID) under a machine number that later calls pass.
 * Enrolment data is kept per (user, backup number): 0-9 fingerprint templates, 10 password, 11 card.
 */
package smack.comm;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import smack.comm.input.DeviceInfoStatusInput;
import smack.comm.input.GetEnrollDataInput;
import smack.comm.input.SetEnrollDataInput;
import smack.comm.output.ConnectP2POutput;
import smack.comm.output.GeneralLogDataOutput;
import smack.comm.output.GetAllUserIDOutput;
import smack.comm.output.GetEnrollDataOutput;
import smack.comm.output.OneLongOutput;
import smack.emulator.EmulatedTerminal;

/**
 * Emulates the SDK's static device calls against in-memory EmulatedTerminal objects, with no
 * network traffic: the port and password arguments and readMark are ignored, unlike the real SDK,
 * which must reach the device. A connect call binds a machine number to a terminal in the shared
 * SESSIONS map, and every later call looks that number up; when none is bound, it returns false or
 * an output with success left unset. Reading takes two steps: ReadGeneralLogData or ReadAllUserID
 * snapshots logs or enrolment rows into the session, then each GetGeneralLogData or GetAllUserID
 * call takes one row until success comes back false.
 */
public class SBXPCProxy {

    private static class Session {
        final EmulatedTerminal terminal;
        Deque<EmulatedTerminal.Log> logs = new ArrayDeque<>();
        Deque<long[]> enrolments = new ArrayDeque<>();

        Session(EmulatedTerminal terminal) {
            this.terminal = terminal;
        }
    }

    private static final Map<Long, Session> SESSIONS = new HashMap<>();
    private static final Map<String, Long> P2P_NUMBERS = new HashMap<>();

    public static synchronized boolean ConnectTcpip(long machineNumber, String ip, long port, long password) {
        EmulatedTerminal t = EmulatedTerminal.open(ip);
        if (t == null) {
            return false;
        }
        SESSIONS.put(machineNumber, new Session(t));
        return true;
    }

    public static synchronized ConnectP2POutput ConnectP2P(String deviceUid, String ip, long port, long password) {
        ConnectP2POutput out = new ConnectP2POutput();
        EmulatedTerminal t = EmulatedTerminal.open(deviceUid);
        if (t == null) {
            out.error = 2; // device not found
            return out;
        }
        out.devNo = P2P_NUMBERS.computeIfAbsent(deviceUid, k -> 10001L + P2P_NUMBERS.size());
        SESSIONS.put(out.devNo, new Session(t));
        out.success = true;
        return out;
    }

    public static synchronized boolean Disconnect(long machineNumber) {
        return SESSIONS.remove(machineNumber) != null;
    }

    public static synchronized OneLongOutput GetDeviceStatus(DeviceInfoStatusInput input) {
        OneLongOutput out = new OneLongOutput();
        Session s = SESSIONS.get(input.dwMachineNumber);
        if (s != null) {
            out.dwValue = s.terminal.count((int) input.dwInfoStatusIndex);
            out.success = true;
        }
        return out;
    }

    public static synchronized boolean SetDeviceTime(long machineNumber) {
        Session s = SESSIONS.get(machineNumber);
        if (s == null) {
            return false;
        }
        s.terminal.setTime(new Date());
        return true;
    }

    public static synchronized boolean EmptyGeneralLogData(long machineNumber) {
        Session s = SESSIONS.get(machineNumber);
        if (s == null) {
            return false;
        }
        s.terminal.clearLogs();
        return true;
    }

    public static synchronized boolean ReadGeneralLogData(long machineNumber, boolean readMark) {
        Session s = SESSIONS.get(machineNumber);
        if (s == null) {
            return false;
        }
        s.logs = new ArrayDeque<>(s.terminal.logs());
        return true;
    }

    public static synchronized GeneralLogDataOutput GetGeneralLogData(long machineNumber) {
        GeneralLogDataOutput out = new GeneralLogDataOutput();
        Session s = SESSIONS.get(machineNumber);
        EmulatedTerminal.Log log = s == null ? null : s.logs.poll();
        if (log != null) {
            out.dwEnrollNumber = log.userId;
            out.dwYear = log.time.getYear();
            out.dwMonth = log.time.getMonthValue();
            out.dwDay = log.time.getDayOfMonth();
            out.dwHour = log.time.getHour();
            out.dwMinute = log.time.getMinute();
            out.dwSecond = log.time.getSecond();
            out.success = true;
        }
        return out;
    }

    public static synchronized boolean ReadAllUserID(long machineNumber) {
        Session s = SESSIONS.get(machineNumber);
        if (s == null) {
            return false;
        }
        s.enrolments.clear();
        synchronized (s.terminal) {
            for (EmulatedTerminal.User u : s.terminal.users()) {
                for (int finger : u.templates.keySet()) {
                    s.enrolments.add(new long[]{u.id, finger, u.privilege});
                }
                if (!u.password.isEmpty()) {
                    s.enrolments.add(new long[]{u.id, 10, u.privilege});
                }
                if (u.card != 0) {
                    s.enrolments.add(new long[]{u.id, 11, u.privilege});
                }
            }
        }
        return true;
    }

    public static synchronized GetAllUserIDOutput GetAllUserID(long machineNumber) {
        GetAllUserIDOutput out = new GetAllUserIDOutput();
        Session s = SESSIONS.get(machineNumber);
        long[] row = s == null ? null : s.enrolments.poll();
        if (row != null) {
            out.dwEnrollNumber = row[0];
            out.dwBackupNumber = row[1];
            out.dwMachinePrivilege = row[2];
            out.success = true;
        }
        return out;
    }

    public static synchronized GetEnrollDataOutput GetEnrollData(GetEnrollDataInput input) {
        GetEnrollDataOutput out = new GetEnrollDataOutput();
        Session s = SESSIONS.get(input.dwMachineNumber);
        if (s == null) {
            return out;
        }
        synchronized (s.terminal) {
            EmulatedTerminal.User u = s.terminal.user(input.dwEnrollNumber);
            if (u == null) {
                return out;
            }
            if (input.dwBackupNumber < 10 && u.templates.containsKey((int) input.dwBackupNumber)) {
                out.dwEnrollData = u.templates.get((int) input.dwBackupNumber).chars().toArray();
                out.success = true;
            } else if (input.dwBackupNumber == 10 && !u.password.isEmpty()) {
                out.dwPassword = Long.parseLong(u.password);
                out.success = true;
            } else if (input.dwBackupNumber == 11 && u.card != 0) {
                out.dwPassword = u.card;
                out.dwEnrollData = new int[]{(int) u.card};
                out.success = true;
            }
        }
        return out;
    }

    public static synchronized boolean SetEnrollData(SetEnrollDataInput input) {
        Session s = SESSIONS.get(input.dwMachineNumber);
        if (s == null || input.dwBackupNumber > 11) {
            return false;
        }
        synchronized (s.terminal) {
            EmulatedTerminal.User u = s.terminal.enroll(input.dwEnrollNumber);
            u.privilege = input.dwMachinePrivilege;
            if (input.dwBackupNumber < 10) {
                StringBuilder template = new StringBuilder();
                for (int c : input.dwEnrollData) {
                    template.append((char) c);
                }
                u.templates.put((int) input.dwBackupNumber, template.toString());
            } else if (input.dwBackupNumber == 10) {
                u.password = input.dwPassword == 0 ? "" : "" + input.dwPassword;
            } else {
                u.card = input.dwEnrollData != null && input.dwEnrollData.length > 0 ? input.dwEnrollData[0] : input.dwPassword;
            }
        }
        return true;
    }

    public static synchronized boolean DeleteEnrollData(GetEnrollDataInput input) {
        Session s = SESSIONS.get(input.dwMachineNumber);
        return s != null && input.dwBackupNumber == 12 && s.terminal.remove(input.dwEnrollNumber);
    }
}
