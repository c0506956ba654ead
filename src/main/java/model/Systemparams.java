/*
 * Maps the SYSTEMPARAMS table as a JPA entity that holds attendance, overtime, penalty and export
 * settings, read and written through its accessors and the named queries declared on the class.
 * Most accessors only pass a field through. A few derive values: the last weekday from the first,
 * a yyyyMM payroll key, and the night-shift cutoff as a date-time or as fractional hours. Several
 * flag accessors reuse numeric columns, so a write through either the named setter or the flag
 * setter changes the same stored value. Equality and hashing depend only on id.
 */
package model;

import com.sats.JDate;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XmlRootElement lets JAXB marshal an instance as a root XML element, on top of the JPA mapping
 * below.
 */
@Entity
@Table(name = "SYSTEMPARAMS")
@XmlRootElement
@NamedQueries({
    // Each query matches one entity attribute by equality against a parameter of the same name.
    // JPQL refers to attribute names, so renaming one of these fields means editing its query
    // string too. minotmins, firstdayofweek, authcode and the penalty and export fields have no
    // finder here.
    @NamedQuery(name = "Systemparams.findAll", query = "SELECT s FROM Systemparams s"),
    @NamedQuery(name = "Systemparams.findById", query = "SELECT s FROM Systemparams s WHERE s.id = :id"),
    @NamedQuery(name = "Systemparams.findByMaxworkhours", query = "SELECT s FROM Systemparams s WHERE s.maxworkhours = :maxworkhours"),
    @NamedQuery(name = "Systemparams.findByNightshiftcutoff", query = "SELECT s FROM Systemparams s WHERE s.nightshiftcutoff = :nightshiftcutoff"),
    @NamedQuery(name = "Systemparams.findByOtapplicable", query = "SELECT s FROM Systemparams s WHERE s.otapplicable = :otapplicable"),
    @NamedQuery(name = "Systemparams.findByUseridmatchedwith", query = "SELECT s FROM Systemparams s WHERE s.useridmatchedwith = :useridmatchedwith"),
    @NamedQuery(name = "Systemparams.findByMaxhalfdayhours", query = "SELECT s FROM Systemparams s WHERE s.maxhalfdayhours = :maxhalfdayhours"),
    @NamedQuery(name = "Systemparams.findByMaxshifthours", query = "SELECT s FROM Systemparams s WHERE s.maxshifthours = :maxshifthours"),
    @NamedQuery(name = "Systemparams.findByMinshifthours", query = "SELECT s FROM Systemparams s WHERE s.minshifthours = :minshifthours"),
    @NamedQuery(name = "Systemparams.findByMinhalfdayhours", query = "SELECT s FROM Systemparams s WHERE s.minhalfdayhours = :minhalfdayhours"),
    @NamedQuery(name = "Systemparams.findByEntrycontinuationhours", query = "SELECT s FROM Systemparams s WHERE s.entrycontinuationhours = :entrycontinuationhours"),
    @NamedQuery(name = "Systemparams.findByExitcontinuationhours", query = "SELECT s FROM Systemparams s WHERE s.exitcontinuationhours = :exitcontinuationhours"),
    @NamedQuery(name = "Systemparams.findByLasteoddate", query = "SELECT s FROM Systemparams s WHERE s.lasteoddate = :lasteoddate"),
    @NamedQuery(name = "Systemparams.findByOtapplafterlate", query = "SELECT s FROM Systemparams s WHERE s.otapplafterlate = :otapplafterlate"),
    @NamedQuery(name = "Systemparams.findByOtcalculatedon", query = "SELECT s FROM Systemparams s WHERE s.otcalculatedon = :otcalculatedon"),
    @NamedQuery(name = "Systemparams.findByOtroundedto", query = "SELECT s FROM Systemparams s WHERE s.otroundedto = :otroundedto")})
public class Systemparams implements Serializable
{
	private static final long serialVersionUID = 1L;
	// IDENTITY generation leaves id null on a new instance until the database assigns it on
	// insert, which matters for equals, hashCode and toString below.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@Column(name = "MAXWORKHOURS")
	private Short maxworkhours;
	// Expected as hours and minutes separated by a colon, such as "06:30". getNightShiftCutoffTime
	// splits it on ':' and getNightshiftCutoffForDate appends the text to a date string.
	@Column(name = "NIGHTSHIFTCUTOFF")
	private String nightshiftcutoff;
	@Column(name = "OTAPPLICABLE")
	private Boolean otapplicable;
	@Column(name = "USERIDMATCHEDWITH")
	private Short useridmatchedwith;
	@Column(name = "MAXHALFDAYHOURS")
	private Short maxhalfdayhours;
	@Column(name = "MAXSHIFTHOURS")
	private Short maxshifthours;
	@Column(name = "MINSHIFTHOURS")
	private Short minshifthours;
	@Column(name = "MINHALFDAYHOURS")
	private Short minhalfdayhours;
	@Column(name = "ENTRYCONTINUATIONHOURS")
	private Short entrycontinuationhours;
	// Also written by setShowOTAs and read by getShowOTAs, so this column has two meanings.
	@Column(name = "EXITCONTINUATIONHOURS")
	private Short exitcontinuationhours;
	// TemporalType.DATE keeps only the calendar date, so any time of day set on this value is not
	// stored.
	@Column(name = "LASTEODDATE")
	@Temporal(TemporalType.DATE)
	private Date lasteoddate;
	// Primitive, unlike most numeric settings here, so a new instance holds 0 rather than null.
	@Column(name = "MINOTMINS")
	private int minotmins;
	@Column(name = "OTAPPLAFTERLATE")
	private Boolean otapplafterlate;
	@Column(name = "OTCALCULATEDON")
	private Short otcalculatedon;
	@Column(name = "OTROUNDEDTO")
	private Short otroundedto;
	@Column(name = "FIRSTDAYOFWEEK")
	private Short firstdayofweek;
	@Column(name = "AUTHCODE")
	private String authcode;

	@Column(name = "PENALTYAPPLICABLE")
	private boolean penaltyapplicable;
	@Column(name = "NUMLCEGALLOWED")
	private Short numlcegallowed;
	@Column(name = "PENALTYON")
	private Short penaltyon;	
	@Column(name = "LCEGPENALTYVALUE")
	private Double lcegpenaltyvalue;
	@Column(name = "PENALTYONEG")
	private boolean penaltyoneg;
	@Column(name = "MINHOURSOFWORK")
	private Double minhoursofwork;
	@Column(name = "MINHOURSOFWORK2")
	private Double minhoursofwork2;
	@Column(name = "ABSENTPENALTYAPPLICABLE")
	private boolean absentpenaltyapplicable;
	@Column(name = "MINHOURSPENALTYVALUE")
	private Double minhourspenaltyvalue;
	// Besides its penalty meaning, this column is the marker read by getInitialized and written by
	// setInitialized.
	@Column(name = "MINHOURS2PENALTYVALUE")
	private Double minhour2spenaltyvalue;
	// The getter and setter names follow this field's spelling, not the column name.
	@Column(name = "ABSENTPENALTYVALUE")
	private Double absentpenatlyvalue;
	//end penalties
	
	private String summaryexportfiletype;
	// Like summaryexportfiletype above, these export settings carry no @Column, so JPA's default
	// mapping persists each one under a column named after the field.
	private String detailexportfiletype;
	private String swipeexportfiletype;
	private String summarysourcefields;
	private String summarytargetfields;
	private String detailsourcefields;
	private String detailtargetfields;
	private String swipesourcefields;
	private String swipetargetfields;
	private boolean includeserialsummary;
	private boolean includeheadersummary;
	private boolean includeserialdetail;
	private boolean includeheaderdetail;
	private boolean includeserialswipe;
	private boolean includeheaderswipe;
	private String dateformat;
	private String entryflagformat;
	private String exitflagformat;
	private String delimiterfortxtfile;
		
	public String getAuthcode() 
	{
		return authcode;
	}

	public void setAuthcode(String authcode) 
	{
		this.authcode = authcode;
	}
	
	public Short getFirstdayofweek() 
	{    	
    	return firstdayofweek;
	}

	// Returns the weekday just before firstdayofweek and wraps 1 around to 7: a first day of 2
	// gives 1, and a first day of 1 gives 7. firstdayofweek must be non-null, because comparing it
	// with 1 unboxes it.
	public short getLastdayofweek() 
	{
        if(firstdayofweek==1) return 7;    	
    	return (short) (firstdayofweek - 1);
	}

	public void setFirstdayofweek(Short firstdayofweek) 
	{
		this.firstdayofweek = firstdayofweek;
	}
	
	public int getMinotmins() 
	{
		return minotmins;
	}

	public void setMinotmins(int minotmins) 
	{
		this.minotmins = minotmins;
	}
	
	public boolean isPenaltyapplicable() 
	{
		return penaltyapplicable;
	}

	public void setPenaltyapplicable(boolean penaltyapplicable) 
	{
		this.penaltyapplicable = penaltyapplicable;
	}

	public Short getNumlcegallowed() 
	{
		return numlcegallowed;
	}

	public void setNumlcegallowed(Short numlcegallowed) 
	{
		this.numlcegallowed = numlcegallowed;
	}

	public Short getPenaltyon() 
	{
		return penaltyon;
	}

	public void setPenaltyon(Short penaltyon) 
	{
		this.penaltyon = penaltyon;
	}

	public Double getLcegpenaltyvalue() 
	{
		return lcegpenaltyvalue;
	}

	public void setLcegpenaltyvalue(Double lcegpenaltyvalue) 
	{
		this.lcegpenaltyvalue = lcegpenaltyvalue;
	}
	
	public boolean isPenaltyoneg() 
	{
		return penaltyoneg;
	}
	
	public void setPenaltyoneg(boolean penaltyoneg) 
	{
		this.penaltyoneg = penaltyoneg;
	}

	public Double getMinhoursofwork() 
	{
		return minhoursofwork;
	}

	public void setMinhoursofwork(Double minhoursofwork) 
	{
		this.minhoursofwork = minhoursofwork;
	}
	
	// language flag is stored in the MINHOURSOFWORK column
	public int getLanguage()
	{
		// intValue truncates, so 1.0 or 1.9 both give language 1. Any value outside the range from
		// 1.0 up to but not including 2.0, such as 0.5 or 2.0, gives 0. minhoursofwork must be
		// non-null, since it is unboxed without a check.
		int i = this.minhoursofwork.intValue();
		if (i == 1)
			return 1;
		else 
			return 0;
	}
	
	public Double getMinhoursofwork2() 
	{
		return minhoursofwork2;
	}
	
	// business day setting for night shifts is stored in the MINHOURSOFWORK2 column
	public int getBusinessdayForNight()
	{
		// Uses the same truncation rule as getLanguage: only values from 1.0 up to but not
		// including 2.0 give 1. A null minhoursofwork2 makes intValue throw.
		int i = this.minhoursofwork2.intValue();
		if (i == 1)
			return 1;
		else 
			return 0;
	}
	
	public void setInitialized()
	{
		// Overwrites the penalty value held in minhour2spenaltyvalue with 1.0, so this method and
		// setMinhour2spenaltyvalue change the same field.
		minhour2spenaltyvalue = 1.0;
	}
	
	public boolean getInitialized()
	{
		// Unlike getLanguage, a null value is handled here and reported as not initialized.
		if (minhour2spenaltyvalue == null)
			return false;
		// Truncation applies again, so 1.0 and values up to but not including 2.0 count as
		// initialized, while 0.0 or 2.0 do not.
		int i = minhour2spenaltyvalue.intValue();
		if (i == 1)
			return true;
		else 
			return false;
	}
	
	public void setMinhoursofwork2(Double minhoursofwork2) 
	{
		this.minhoursofwork2 = minhoursofwork2;
	}

	public boolean isAbsentpenaltyapplicable() 
	{
		return absentpenaltyapplicable;
	}

	public void setAbsentpenaltyapplicable(boolean absentpenaltyapplicable) 
	{
		this.absentpenaltyapplicable = absentpenaltyapplicable;
	}

	public Double getMinhourspenaltyvalue() 
	{
		return minhourspenaltyvalue;
	}

	public void setMinhourspenaltyvalue(Double minhourspenaltyvalue) 
	{
		this.minhourspenaltyvalue = minhourspenaltyvalue;
	}

	public Double getMinhour2spenaltyvalue() 
	{
		return minhour2spenaltyvalue;
	}

	public void setMinhour2spenaltyvalue(Double minhour2spenaltyvalue) 
	{
		this.minhour2spenaltyvalue = minhour2spenaltyvalue;
	}

	public Double getAbsentpenatlyvalue() 
	{
		return absentpenatlyvalue;
	}

	public void setAbsentpenatlyvalue(Double absentpenatlyvalue) 
	{
		this.absentpenatlyvalue = absentpenatlyvalue;
	}
//export params
	
	public String getSummaryexportfiletype()
	{
		  return summaryexportfiletype;
	}
	
	public void setSummaryexportfiletype(String summaryexportfiletype)
	{
		  this.summaryexportfiletype = summaryexportfiletype;
	}
	
	public String getDetailexportfiletype()
	{
		  return detailexportfiletype;
	}
	
	public void setDetailexportfiletype(String detailexportfiletype)
	{
		  this.detailexportfiletype = detailexportfiletype;
	}

	public String getSwipeexportfiletype()
	{
		  return swipeexportfiletype;
	}
	
	public void setSwipeexportfiletype(String swipeexportfiletype)
	{
		  this.swipeexportfiletype = swipeexportfiletype;
	}
	
	public String getSummarysourcefields()
	{
		  return summarysourcefields;
	}
	
	public void setSummarysourcefields(String summarysourcefields)
	{
		  this.summarysourcefields = summarysourcefields;
	}
	
	public String getSummarytargetfields()
	{
		  return summarytargetfields;
	}
	
	public void setSummarytargetfields(String summarytargetfields)
	{
		  this.summarytargetfields = summarytargetfields;
	}
	
	public String getDetailsourcefields()
	{
		  return detailsourcefields;
	}
	
	public void setDetailsourcefields(String detailsourcefields)
	{
		  this.detailsourcefields = detailsourcefields;
	}
	
	public String getDetailtargetfields()
	{
		  return detailtargetfields;
	}
	
	public void setDetailtargetfields(String detailtargetfields)
	{
		  this.detailtargetfields = detailtargetfields;
	}
	
	public String getSwipesourcefields()
	{
		  return swipesourcefields;
	}
	
	public void setSwipesourcefields(String swipesourcefields)
	{
		  this.swipesourcefields = swipesourcefields;
	}
	
	public String getSwipetargetfields()
	{
		  return swipetargetfields;
	}
	
	public void setSwipetargetfields(String swipetargetfields)
	{
		  this.swipetargetfields = swipetargetfields;
	}
	
	public boolean isIncludeserialsummary()
	{
		return includeserialsummary;
	}
	public void setIncludeserialsummary(boolean includeserialsummary)
	{
		this.includeserialsummary = includeserialsummary;
	}
	
	public boolean isIncludeheadersummary()
	{
		return includeheadersummary;
	}
	public void setIncludeheadersummary(boolean includeheadersummary)
	{
		this.includeheadersummary = includeheadersummary;
	}
	
	public boolean isIncludeserialdetail()
	{
		return includeserialdetail;
	}
	public void setIncludeserialdetail(boolean includeserialdetail)
	{
		this.includeserialdetail = includeserialdetail;
	}
	
	public boolean isIncludeheaderdetail()
	{
		return includeheaderdetail;
	}
	public void setIncludeheaderdetail(boolean includeheaderdetail)
	{
		this.includeheaderdetail = includeheaderdetail;
	}
	
	public boolean isIncludeserialswipe()
	{
		return includeserialswipe;
	}
	public void setIncludeserialswipe(boolean includeserialswipe)
	{
		this.includeserialswipe = includeserialswipe;
	}
	
	public boolean isIncludeheaderswipe()
	{
		return includeheaderswipe;
	}
	public void setIncludeheaderswipe(boolean includeheaderswipe)
	{
		this.includeheaderswipe = includeheaderswipe;
	}
	
	public String getDelimiterfortxtfile()
	{
		return delimiterfortxtfile;
	}
	public void setDelimiterfortxtfile(String delimiterfortxtfile)
	{
		this.delimiterfortxtfile = delimiterfortxtfile;
	}
	
	public String getDateformat()
	{
		return dateformat;
	}
	
	public void setDateformat(String dateformat)
	{
		this.dateformat = dateformat;
	}
	
	public String getEntryflagformat()
	{
		return entryflagformat;
	}
	public void setEntryflagformat(String entryflagformat)
	{
		this.entryflagformat = entryflagformat;
	}
	
	public String getExitflagformat()
	{
		return exitflagformat;
	}
	public void setExitflagformat(String exitflagformat)
	{
		this.exitflagformat = exitflagformat;
	}
	
//end export params	
	public Systemparams()
    {
    }

    public Systemparams(Integer id) 
    {
        // Sets only id; every other field keeps its default, which is null for wrappers and false
        // or 0 for primitives.
        this.id = id;
    }

    public Integer getId() 
    {
        return id;
    }

    // returns yyyyMM for the given date
    public int getPayrollmonthfordate(JDate attdate) 
    {
    	// Field 2 is incremented and padded to two digits, then appended to the digits of field 1.
    	// For example, field 1 = Y and field 2 = 8 give strmonth "9", which is padded to "09", so
    	// the parsed result is Y*100+9.
    	String strmonth = (attdate.get(2)+1)+"";
    	if(strmonth.length() == 1) strmonth = "0"+strmonth;
    	return Integer.parseInt(attdate.get(1)+""+strmonth);
    }

    public void setId(Integer id) 
    {
        this.id = id;
    }

    public Short getMaxworkhours() 
    {
        return maxworkhours;
    }

    public void setMaxworkhours(Short maxworkhours) 
    {
        this.maxworkhours = maxworkhours;
    }

    public Date getNightshiftCutoffForDate(JDate attdate)
    {
        // Any exception from rollup, string building or the JDate string constructor is caught and
        // turned into a null return, so callers must check for null.
        try
        {
            // The JDate returned by rollup(5) supplies the date component string. nightshiftcutoff
            // is joined to it after a space, and the combined text is parsed back into a JDate.
            JDate nextday = attdate.rollup(5);
            String strCutoffTime  = nextday.getDateComponentAsString() + " " + nightshiftcutoff;
            return new JDate(strCutoffTime);
        }
        catch(Exception ex){return null;}
    }
    
    public float getNightShiftCutoffTime()
    {
        // Splits the "HH:mm" text into hours plus minutes as a fraction of an hour: "05:45" gives
        // 5 + 45/60 = 5.75. A null cutoff throws, as do a missing colon and non-numeric parts;
        // none of these falls back to a default.
        int hours = Integer.parseInt(nightshiftcutoff.split(":")[0]);
        int mins = Integer.parseInt(nightshiftcutoff.split(":")[1]);
        // Dividing by 60f keeps the fraction of an hour; integer division by 60 would turn 45
        // minutes into 0.
        return hours+(mins/60f);
    }
    
    public String getNightshiftcutoff() 
    {
        return nightshiftcutoff;
    }

    public void setNightshiftcutoff(String nightshiftcutoff) 
    {
        this.nightshiftcutoff = nightshiftcutoff;
    }

    public Boolean getOtapplicable()
    {
        return otapplicable;
    }

    public void setOtapplicable(Boolean otapplicable) 
    {
        this.otapplicable = otapplicable;
    }

    public Short getUseridmatchedwith() 
    {
        return useridmatchedwith;
    }

    public void setUseridmatchedwith(Short useridmatchedwith) 
    {
        this.useridmatchedwith = useridmatchedwith;
    }

    public Short getMaxhalfdayhours() 
    {
        return maxhalfdayhours;
    }

    public void setMaxhalfdayhours(Short maxhalfdayhours) 
    {
        this.maxhalfdayhours = maxhalfdayhours;
    }

    public Short getMaxshifthours() 
    {
        return maxshifthours;
    }

    public void setMaxshifthours(Short maxshifthours) 
    {
        this.maxshifthours = maxshifthours;
    }

    public Short getMinshifthours() 
    {
        return minshifthours;
    }

    public void setMinshifthours(Short minshifthours) 
    {
        this.minshifthours = minshifthours;
    }

    public Short getMinhalfdayhours() 
    {
        return minhalfdayhours;
    }

    public void setMinhalfdayhours(Short minhalfdayhours) 
    {
        this.minhalfdayhours = minhalfdayhours;
    }

    public Short getEntrycontinuationhours() 
    {
        return entrycontinuationhours;
    }

    public void setEntrycontinuationhours(Short entrycontinuationhours) 
    {
        this.entrycontinuationhours = entrycontinuationhours;
    }

    public Short getExitcontinuationhours() 
    {
        return exitcontinuationhours;
    }

    public void setExitcontinuationhours(Short exitcontinuationhours) 
    {
        this.exitcontinuationhours = exitcontinuationhours;
    }

    public Date getLasteoddate() 
    {
        return lasteoddate;
    }

    public void setLasteoddate(Date lasteoddate) 
    {
        this.lasteoddate = lasteoddate;
    }
    
    public Boolean getOtapplafterlate() 
    {
        return otapplafterlate;
    }

    public void setOtapplafterlate(Boolean otapplafterlate) 
    {
        this.otapplafterlate = otapplafterlate;
    }
    
    public Short getOtcalculatedon() 
    {
        return otcalculatedon;
    }

    public void setOtcalculatedon(Short otcalculatedon) 
    {
        this.otcalculatedon = otcalculatedon;
    }
    
    public Short getOtroundedto() 
    {
        return otroundedto;
    }

    public void setOtroundedto(Short otroundedto) 
    {
        this.otroundedto = otroundedto;
    }
    
    // the OT display setting is stored in the EXITCONTINUATIONHOURS column
    public Short getShowOTAs()
    {
        // Only a stored value of exactly 1 maps to 1, and every other value maps to 0. A null
        // exitcontinuationhours throws when it is unboxed for the comparison.
        if(exitcontinuationhours == 1) return (short)1;
        else return (short)0;
    }
    
    public void setShowOTAs(Short showotas)
    {
        // Writes straight into exitcontinuationhours, so this setter and setExitcontinuationhours
        // overwrite each other. A value other than 1 reads back as 0 from getShowOTAs but
        // unchanged from getExitcontinuationhours.
        exitcontinuationhours = showotas;
    }

    @Override
    public int hashCode() 
    {
        int hash = 0;
        // Uses only id, matching equals. An unsaved entity with a null id hashes to 0, and its
        // hash changes once the database assigns an id, so a new instance kept in a hash-based set
        // across a persist can no longer be found there.
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) 
    {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Systemparams)) 
        {
            return false;
        }
        Systemparams other = (Systemparams) object;
        // Two instances that both have null ids compare equal. Because of the instanceof test, a
        // subclass instance with the same id also counts as equal.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) 
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString() 
    {
        // Requires a non-null id; an instance that has not been persisted throws
        // NullPointerException here.
        return id.toString();
    }
}
