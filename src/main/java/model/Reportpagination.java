package model;

/**
 * Paging state for a report. The three counts are stored exactly as given. No check ties
 * recordscurpage to numrows or keeps startindex non-negative.
 */
public class Reportpagination {

    private int startindex;
    private int numrows;
    private int recordscurpage;

    /**
     * @return the recordscurpage
     */
    public int getRecordscurpage() {
        return recordscurpage;
    }

    /**
     * @param recordscurpage the recordscurpage to set
     */
    public void setRecordscurpage(int recordscurpage) {
        this.recordscurpage = recordscurpage;
    }
       

    /**
     * @return the startindex
     */
    public int getStartindex() {
        return startindex;
    }

    /**
     * @param startindex the startindex to set
     */
    public void setStartindex(int startindex) {
        this.startindex = startindex;
    }

    /**
     * @return the numrows
     */
    public int getNumrows() {
        return numrows;
    }

    /**
     * @param numrows the numrows to set
     */
    public void setNumrows(int numrows) {
        this.numrows = numrows;
    }
    
    
}
