/*
 * Opens and manages the JPA connection to a Derby network database on port 1527, and starts, stops
 * and restores the local database server. connect reads the server address, starts a
 * DatabaseServerThread when the address is localhost and nothing answers, probes the port, then
 * builds the EntityManagerFactory that createEntityManager draws from. The static factory and the
 * settings map are shared state: closeFactory nulls the factory, and reopenFactory rebuilds it
 * from the URL the last connect stored. restoreDatabase calls stopDbServer, closeFactory, a
 * directory copy and startDbServer in that order.
 */
package app.attendance;

import java.io.File;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.commons.io.FileUtils;

import pellavex.AppUtils;
import pellavex.DatabaseServerThread;

public class DatabaseConnection {

    /**
     * Holds the JDBC URL written by connect, so reopenFactory can rebuild the factory without
     * repeating the address lookup.
     */
    private static Map<String, String> settings = new HashMap<String, String>();
    private static EntityManagerFactory entityManagerFactory;
    /**
     * Background thread running the local database server; startDbServer replaces it only when it
     * is null or has finished.
     */
    public static DatabaseServerThread serverInfo;
    static final String DRIVER_CLASS_NAME =  "org.apache.derby.jdbc.EmbeddedDriver";
    static final String DB_USER = "smartx7";
    static final String DB_PASSWORD = "CHANGE_ME";
    
    /**
     * Returns true once the factory exists. On any failure it appends a message to errorBuffer and
     * returns false, and the factory field is left as it was.
     */
    public static boolean connect(StringBuffer errorBuffer) {

        String ipaddress = "";
        
        try{
            ServerInfoStore.loadServerInfo();
            ipaddress = ServerInfoStore.getServerIP().trim();
            
            // Only a localhost address counts as the server machine. There the port is probed
            // three times, one second apart, so a server that is still starting is not started a
            // second time.
            if(ipaddress.equalsIgnoreCase("localhost")){
             System.out.println("We are on a server machine, start the server, if not already running !");
             int numiterations = 3; // Test up to three times... and then connect or show error
              boolean isServerUp = false;
              for(int i=0;i<numiterations;i++){
                  try{
                   new Socket(ipaddress, 1527);
                   isServerUp = true;
                   break;
                   }catch(Exception e){
                       try{
                       Thread.sleep(1000); 
                       }catch(Exception ee){}
                 }   
               }
              
              if(isServerUp == false){
              startDbServer();
                        // give the server two seconds to come up before connecting
           try {
                Thread.sleep(2000);
           }catch(Exception ex1){}
           }  
        }    
        else if(!AppUtils.isValidIp(ipaddress)){
           errorBuffer.append("Invalid IP address in ServerInfo.ini. Please provide IP address in correct format.");
           return false;
           }
        }catch(Exception ex) {
             errorBuffer.append("Error loading server information, please check if ServerInfo.ini is present");
             return false;
        }
        
        // A single probe first; if it fails, three more follow one second apart, and connect gives
        // up only after all of them fail.
        try{
            new Socket(ipaddress, 1527);

        }catch (Exception ex) {
           System.out.println("Server is not up, let us try and make it up, if we are on a server machine!");
           int numiterations = 3; // Test up to three times... and then connect or show error
           boolean wasConnected = false;
           for(int i=0;i<numiterations;i++){
               try{
                new Socket(ipaddress, 1527);
                wasConnected = true;
                break;
                }catch(Exception e){
                    try{
                    Thread.sleep(1000); 
                    }catch(Exception ee){}
              }   
           }
           if(!wasConnected){
               errorBuffer.append("Error connecting to the server, please ensure that the database server is running!");
               return false;
           }

        }
        try{
            Thread.sleep(1000);
        }catch(Exception ex){}
        Map<String, String> persistenceMap = new HashMap<String, String>();
        String url = "jdbc:derby://" + ipaddress  + ":1527/db/SX7DB;create=true";
        System.out.println("URL " + url);
        persistenceMap.put("javax.persistence.jdbc.url", url);
        settings.put("javax.persistence.jdbc.url", url);
        try {
            System.out.println("Creating EMF");

              // The URL in the map overrides the one in persistence unit SX7DesktopPU; other
              // properties come from the unit itself.
              entityManagerFactory = Persistence.createEntityManagerFactory("SX7DesktopPU", persistenceMap);
            System.out.println("EMF CREATED");
            return true;
        } catch (Exception ex) {
            errorBuffer.append("Error connecting to databasse, please start the database server");
            return false;
        }   
    }

    /**
     * Requires a factory from connect or reopenFactory; after closeFactory this fails until one of
     * them runs again.
     */
    public static EntityManager createEntityManager() {
        return entityManagerFactory.createEntityManager();
    }

    /**
     * Requires an existing factory. Nulling the field is what makes reopenFactory rebuild it
     * later.
     */
    public static void closeFactory() {

        System.out.println("Clearing and closing hte context");
          entityManagerFactory.getCache().evictAll();
          entityManagerFactory.close();
          entityManagerFactory = null;
    }

       /**
        * Does nothing while an open factory exists; otherwise it builds one from settings and
        * clears its shared cache, so entities are read fresh from the database.
        */
       public static void reopenFactory() {
        if(entityManagerFactory == null || !entityManagerFactory.isOpen()){
        System.out.println("Reopening EMFFFF");
        entityManagerFactory = Persistence.createEntityManagerFactory("SX7DesktopPU", settings);
            entityManagerFactory.getCache().evictAll();
            System.out.println("Cache Cleared");
        }
    }


 /**
  * Starts at most one server thread at a time. Any exception while starting is swallowed, so a
  * failure only shows up through a later connect.
  */
 public static void startDbServer()  {
                   
                    String batchfilepath = System.getProperty("user.dir")+"/startdbserver.bat";         
                    String[] processCommand = {"cmd", "/c",batchfilepath};
                    System.out.println("Command: " + processCommand);
                   try{
                    if (serverInfo == null || !serverInfo.isAlive()) { serverInfo = new DatabaseServerThread(); serverInfo.start(); }
                   } catch(Exception e){}

    }
    
    /**
     * Signals the server thread and waits for it to end, then shuts down the embedded Derby
     * engine. Derby reports a successful shutdown with an SQLException, which the catch absorbs
     * along with real errors.
     */
    public static void stopDbServer()  {
        String batchfilepath = System.getProperty("user.dir")+"/stopdbserver.bat";         
        String[] processCommand = {"cmd", "/c",batchfilepath};
        try{
        if (serverInfo != null) { serverInfo.signalStop(); serverInfo.join(); } java.sql.DriverManager.getConnection("jdbc:derby:;shutdown=true");
        }catch(Exception ex){}
        try{
                 Thread.sleep(2000);
            }catch(Exception ex){}
    }
    
    /**
     * The server and factory are closed before db/SX7DB under the working directory is overwritten
     * by the backup, and only then is the server restarted. The factory stays closed, so
     * reopenFactory or connect must run before createEntityManager is used again.
     */
    public static boolean restoreDatabase(String restorepath,StringBuffer msgout){
         try{
            stopDbServer();
            System.out.println("First shut down the server");
            closeFactory();
            String curdir = System.getProperty("user.dir")+"/db/SX7DB";
            FileUtils.copyDirectory(new File(restorepath), new File(curdir));
            System.out.println("Files copied ! Re initializing connection");
            startDbServer();
            
            return true;
              }catch(Exception ex){
                  msgout.append("Error while restore " + ex.toString());
                  return false;
              }
    }

}
