/*
 * A plain holder of three flags for downloading users: downloadNew and overwriteDB start false,
 * createemployeeforNew starts true.
 */
package model;

public class UserdownloadOptions {

    public boolean isDownloadNew() {
        return downloadNew;
    }

    public void setDownloadNew(boolean dwnNew) {
       downloadNew = dwnNew;
    }

    public boolean isOverwriteDB() {
        return overwriteDB;
    }

    public void setOverwriteDB(boolean overWriteDB) {
        overwriteDB = overWriteDB;
    }
    private boolean downloadNew = false;
    private boolean overwriteDB = false;
    
    public boolean isCreateemployeeforNew() {
        return createemployeeforNew;
    }

    public void setCreateemployeeforNew(boolean createemployee) {
        createemployeeforNew = createemployee;
    }
    /**
     * The only flag that is true by default.
     */
    private boolean createemployeeforNew = true;
}
