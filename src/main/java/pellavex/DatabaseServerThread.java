/*
 * Runs a Derby network server on its own thread. run binds the server to all interfaces on port
 * 1527, logs to standard output, and then blocks on the thread's own monitor. Once signalStop
 * notifies that monitor, run shuts the server down. A failure at any step is printed instead of
 * thrown.
 */
package pellavex;

import java.io.PrintWriter;
import java.net.InetAddress;

import org.apache.derby.drda.NetworkServerControl;

public class DatabaseServerThread extends Thread{
    NetworkServerControl server;
    
    @Override
    public void run()
    {
      
      
        try
        {
            System.out.println("Starting DB server: ");
                        
            server =  new NetworkServerControl(InetAddress.getByName("0.0.0.0"),1527);
            server.start(new PrintWriter(System.out));    
            System.out.println("DB server started, now will wait till i am notified to stop: ");
            synchronized (this) {
                this.wait();
            }
           //Signal notified to stop
            System.out.println("Notified to stop, Shutting down!");
            server.shutdown();
            System.out.println("Server shut down");
            
        }
        catch (Exception ex)
        {
            System.err.println("DB server failed: " + ex);
            ex.printStackTrace();
        }
      
    }
    
    public void signalStop(){
     synchronized (this) {
                this.notify();
            }
           
    }
    
    
}
