/*
 * Gives Holidaylocation link rows the BaseFacade operations, adding nothing.
 */
package app.attendance;

import model.Holidaylocation;

public class HolidayLocationFacade extends BaseFacade<Holidaylocation> {
    public HolidayLocationFacade() {
        super(Holidaylocation.class);
    }
    
}
