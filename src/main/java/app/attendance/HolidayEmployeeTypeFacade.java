/*
 * Stores which employee types a holiday applies to, and lists those links for one holiday id.
 */
package app.attendance;

import java.util.HashMap;
import java.util.List;

import model.Holidayemployeetype;

public class HolidayEmployeeTypeFacade extends BaseFacade<Holidayemployeetype> {
    public HolidayEmployeeTypeFacade() {
        super(Holidayemployeetype.class);
    }

    public List<Holidayemployeetype> findByHolidayId(int holidayid) {
        HashMap<String,Object> params = new HashMap<String,Object>();
         params.put("holidayid" , holidayid);             
        return queryList("Holidayemployeetype.findByHolidayid", params);
    }
}
