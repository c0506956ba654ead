/*
 * Stores terminal swipes and looks them up for attendance processing, all through the entity
 * manager that BaseFacade provides. saveSwipe is the way in. It skips a swipe that matches a
 * stored one and otherwise creates a row marked as under process. findUnprocessed then hands those
 * rows over oldest first, and resolveEmployee ties each one to an employee. findLastSwipe finds
 * the previous swipe of the same attendance date. resolveEmployee runs its EmployeeFacade on this
 * facade's entity manager, so employee lookups and swipe changes share one persistence context.
 */
package app.attendance;

import com.sats.JDate;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TemporalType;

import model.Constants;
import model.Employee;
import model.Swipe;
import model.Systemparams;

public class SwipeFacade extends BaseFacade<Swipe> {

    public SwipeFacade() {
        super(Swipe.class);
    }

    // a swipe read from a terminal; the terminal sends all its logs each time, so a stored swipe is skipped
    public void saveSwipe(int cardid, Date swipedatetime, int terminalid, int entryexittype) {
        // A swipe counts as already stored when its card, exact timestamp and terminal match. Type
        // and status are not compared, so a re-read swipe is skipped whatever its entry/exit type.
        Query query = getEntityManager().createQuery("select count(s.id) from Swipe s where s.cardid = :cardid and s.swipedatetime = :swipedatetime and s.terminalid = :terminalid");
        query.setParameter("cardid", cardid);
        query.setParameter("swipedatetime", swipedatetime, TemporalType.TIMESTAMP);
        // The terminal id is bound as a short, the same narrowing setTerminalid applies when the
        // row is created below.
        query.setParameter("terminalid", (short) terminalid);
        Number count = (Number) query.getSingleResult();
        if (count != null && count.intValue() > 0) {
            return;
        }
        Swipe swipe = new Swipe();
        swipe.setCardid(cardid);
        swipe.setSwipedatetime(swipedatetime);
        // swipedate keeps only the day part of swipedatetime, so 09:20 and 16:30 of one day get
        // the same swipedate.
        swipe.setSwipedate(new JDate(swipedatetime.getTime()).getDateComponent());
        swipe.setTerminalid((short) terminalid);
        swipe.setTypeid((short) entryexittype);
        // The under-process status is what lets findUnprocessed, which takes every status other
        // than 0, return the new row.
        swipe.setProcessingstatus((short) Constants.SWIPE_UNDER_PROCESS);
        create(swipe);
    }

    // swipes not yet made into attendance (status 0 = processed), oldest first
    public List<Swipe> findUnprocessed() {
        Query query = getEntityManager().createQuery("select s from Swipe s where s.processingstatus <> 0 order by s.swipedatetime");
        return query.getResultList();
    }

    /**
     * Matches the card number as the device user id when useridmatchedwith is 2. Otherwise it
     * matches the card number, written as a string, against the employee code, so card 930002
     * finds code "930002". On a match the employee id is set on the swipe in memory only, and the
     * caller must save the swipe to store it. With no match it returns null and leaves empid
     * unchanged.
     */
    public Employee resolveEmployee(Swipe swipe, Systemparams sysparams) {
        EmployeeFacade employeeFacade = new EmployeeFacade();
        employeeFacade.setEntityManager(getEntityManager());
        Employee employee;
        // The setting is a wrapper, so it is null-checked first. A null setting, like any value
        // other than 2, falls to the code match.
        if (sysparams.getUseridmatchedwith() != null && sysparams.getUseridmatchedwith() == 2) {
            employee = employeeFacade.findByDeviceUserId(swipe.getCardid());
        } else {
            employee = employeeFacade.findByCode("" + swipe.getCardid());
        }
        if (employee != null) {
            swipe.setEmpid(employee.getId());
        }
        return employee;
    }

    /**
     * JPQL between includes both ends, so swipes at exactly fromdate or todate are returned, in
     * time order.
     */
    public List<Swipe> findByDateRange(Date fromdate, Date todate) {
        Query query = getEntityManager().createQuery("select s from Swipe s where s.swipedatetime between :fromdate and :todate order by s.swipedatetime");
        query.setParameter("fromdate", fromdate, TemporalType.TIMESTAMP);
        query.setParameter("todate", todate, TemporalType.TIMESTAMP);
        return query.getResultList();
    }

    // the employee's latest swipe of that attendance date before the given time
    public Swipe findLastSwipe(Employee employee, Date attdate, Date before) {
        // Filters on attdate, set during processing, rather than on swipedate. The strict < leaves
        // out a swipe at exactly the given time, and newest-first with one result gives the latest
        // earlier swipe.
        Query query = getEntityManager().createQuery("select s from Swipe s where s.empid = :empid and s.attdate = :attdate and s.swipedatetime < :before order by s.swipedatetime desc");
        query.setParameter("empid", employee.getId());
        query.setParameter("attdate", attdate);
        query.setParameter("before", before, TemporalType.TIMESTAMP);
        query.setMaxResults(1);
        List<Swipe> swipes = query.getResultList();
        if (swipes.isEmpty()) {
            return null;
        }
        return swipes.get(0);
    }

    /**
     * terminalid must not be null, since it is unboxed by shortValue. Returns true as soon as at
     * least one swipe row carries that terminal.
     */
    public boolean hasSwipesForTerminal(Integer terminalid) {
        Query query = getEntityManager().createQuery("select count(s.id) from Swipe s where s.terminalid = :terminalid");
        query.setParameter("terminalid", terminalid.shortValue());
        Number ret = (Number) query.getSingleResult();
        if (ret != null && ret.intValue() > 0) {
            return true;
        }
        return false;
    }
}
