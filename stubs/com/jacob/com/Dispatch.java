/*
 * Stand-in for com.jacob.com.Dispatch of JACOB. Only Dispatch.call(target, name, args...) is used
 * (by evsalix.TerminalClient); it answers the zkemkeeper COM methods that client calls, from an emulated
 * terminal (smack.emulator.EmulatedTerminal) bound by Connect_Net. Results are Variants reading "true"/"false";
 * out values are written into the by-ref Variant arguments. The machine-number arguments are ignored.
 * Read cursors (logs, users) belong to the component; the terminal's data is shared.
 */
package com.jacob.com;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;

import smack.emulator.EmulatedTerminal;

public class Dispatch {

    private EmulatedTerminal terminal;
    private Deque<EmulatedTerminal.Log> logCursor = new ArrayDeque<>();
    private Deque<EmulatedTerminal.User> userCursor = new ArrayDeque<>();

    /**
     * The program id is ignored and no COM object is created here, whereas JACOB's Dispatch
     * creates the COM object for that id.
     */
    protected Dispatch(String programId) {
    }

    public static Variant call(Dispatch target, String name, Object... args) {
        return new Variant(target.invoke(name, args));
    }

    private synchronized boolean invoke(String name, Object[] a) {
        if (name.equals("Connect_Net")) {
            terminal = EmulatedTerminal.open(text(a[0]));
            return terminal != null;
        }
        if (name.equals("SetCommPassword")) {
            return true;
        }
        EmulatedTerminal t = terminal;
        if (t == null) {
            return false;
        }
        boolean ssr = name.startsWith("SSR_");
        switch (name) {
            case "Disconnect":
                terminal = null;
                return true;
            case "IsTFTMachine":
            case "RefreshData":
            case "ReadAllTemplate":
                return true;
            case "GetDeviceStatus":
                out(a, 2, (int) t.count(Integer.parseInt(text(a[1]))));
                return true;
            case "GetSysOption":
                out(a, 2, "10");
                return true;
            case "SetDeviceTime":
                t.setTime(new Date());
                return true;
            case "ClearGLog":
                t.clearLogs();
                return true;
            case "ReadGeneralLogData":
                logCursor = new ArrayDeque<>(t.logs());
                return !logCursor.isEmpty();
            case "SSR_GetGeneralLogData":
            case "GetGeneralLogData": {
                EmulatedTerminal.Log log = logCursor.poll();
                if (log == null) {
                    return false;
                }
                int p = ssr ? 2 : 4;
                out(a, ssr ? 1 : 2, ssr ? (Object) ("" + log.userId) : (Object) (int) log.userId);
                out(a, p, log.verify);
                out(a, p + 1, log.inOut);
                out(a, p + 2, log.time.getYear());
                out(a, p + 3, log.time.getMonthValue());
                out(a, p + 4, log.time.getDayOfMonth());
                out(a, p + 5, log.time.getHour());
                out(a, p + 6, log.time.getMinute());
                if (ssr) {
                    out(a, 9, log.time.getSecond());
                    out(a, 10, log.workCode);
                }
                return true;
            }
            case "ReadAllUserID":
                userCursor = new ArrayDeque<>(t.users());
                return true;
            case "SSR_GetAllUserInfo":
            case "GetAllUserInfo": {
                EmulatedTerminal.User u = userCursor.poll();
                if (u == null) {
                    return false;
                }
                synchronized (t) {
                    out(a, 1, ssr ? (Object) ("" + u.id) : (Object) (int) u.id);
                    out(a, 2, u.name);
                    out(a, 3, u.password);
                    out(a, 4, (int) u.privilege);
                }
                return true;
            }
            case "GetUserTmpExStr":
            case "GetUserTmpStr": {
                EmulatedTerminal.User u = t.user(Long.parseLong(text(a[1])));
                String template;
                synchronized (t) {
                    template = u == null ? null : u.templates.get(Integer.parseInt(text(a[2])));
                }
                if (template == null) {
                    return false;
                }
                int p = name.equals("GetUserTmpExStr") ? 4 : 3;
                if (p == 4) {
                    out(a, 3, 0);
                }
                out(a, p, template);
                out(a, p + 1, template.length());
                return true;
            }
            case "SSR_SetUserInfo":
            case "SetUserInfo":
                synchronized (t) {
                    EmulatedTerminal.User u = t.enroll(Long.parseLong(text(a[1])));
                    u.name = text(a[2]);
                    u.password = text(a[3]);
                    u.privilege = Long.parseLong(text(a[4]));
                }
                return true;
            case "SetUserTmpExStr":
            case "SetUserTmpStr":
                synchronized (t) {
                    EmulatedTerminal.User u = t.user(Long.parseLong(text(a[1])));
                    if (u == null) {
                        return false;
                    }
                    u.templates.put(Integer.parseInt(text(a[2])), text(a[a.length - 1]));
                }
                return true;
            case "SSR_DeleteEnrollDataExt":
            case "DeleteEnrollData":
                return Integer.parseInt(text(a[a.length - 1])) == 12 && t.remove(Long.parseLong(text(a[1])));
            // An unknown method name just returns false in this stub, whereas JACOB raises an
            // exception when the COM object cannot map the name.
            default:
                return false;
        }
    }

    private static String text(Object arg) {
        return arg == null ? "" : arg.toString();
    }

    private static void out(Object[] args, int i, Object value) {
        ((Variant) args[i]).putValue(value);
    }
}
