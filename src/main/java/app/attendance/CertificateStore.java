package app.attendance;

import model.Systemparams;

public class CertificateStore {

    // the licence key is kept as the authcode of the system parameters
    public static String getCertificate() {
        SystemParamsFacade facade = new SystemParamsFacade();
        try {
            Systemparams sysparams = facade.find(1);
            if (sysparams == null) {
                return null;
            }
            return sysparams.getAuthcode();
        } finally {
            facade.closeEntityManager();
        }
    }
}
