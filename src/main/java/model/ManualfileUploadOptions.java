package model;

/**
 * Mutable holder for the options of a manual file upload. Nothing is checked when a value is set,
 * so the three int fields read 0 and the two strings read null until a caller sets them.
 */
public class ManualfileUploadOptions {
    private int termtype,deviceid,entryexittype;
    private String filepath;
    /**
     * Kept as a raw pattern string. It is not parsed or validated here.
     */
    private String dateFormat;
    /**
     * @return the entryexittype
     */
    public int getEntryexittype() {
        return entryexittype;
    }

    /**
     * @param entryexittype the entryexittype to set
     */
    public void setEntryexittype(int entryexittype) {
        this.entryexittype = entryexittype;
    }
     public int getDeviceid() {
        return deviceid;
    }

    /**
     * @param deviceid the deviceid to set
     */
    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    /**
     * @return the termtype
     */
    public int getTermtype() {
        return termtype;
    }

    /**
     * @param termtype the termtype to set
     */
    public void setTermtype(int termtype) {
        this.termtype = termtype;
    }

    /**
     * @return the filepath
     */
    public String getFilepath() {
        return filepath;
    }

    /**
     * @param filepath the filepath to set
     */
    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    /**
     * @return the dateFormat
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * @param dateFormat the dateFormat to set
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
