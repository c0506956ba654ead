/*
 * Gives the system parameters entity the shared facade's lookups and writes.
 */
package app.attendance;

import model.Systemparams;

public class SystemParamsFacade extends BaseFacade<Systemparams> {

    public SystemParamsFacade() {
        super(Systemparams.class);
    }
}
