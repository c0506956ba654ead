/*
 * Binds the generic BaseFacade persistence operations to Lcegauthorization entities and adds
 * nothing else.
 */
package app.attendance;

import model.Lcegauthorization;

public class CegAuthorizationFacade extends BaseFacade<Lcegauthorization> {

    public CegAuthorizationFacade() {
        super(Lcegauthorization.class);
    }
}
