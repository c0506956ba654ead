/*
 * Makes JavaFX Task's protected updateProgress public; call() does no work and returns true.
 */
package model;

import javafx.concurrent.Task;

public class TaskWithProgress extends Task
{
    protected Object call() throws Exception
    {
        return true;
    }
    
    public void setProgressIndicateor(double workDone, double max)
    {
        updateProgress(workDone, max);
    }

}
