/*
 * A checked exception for failed socket reads that carries the cause's toString text in its
 * message; the cause itself is not attached.
 */
package app.attendance;

public class SocketReadException extends Exception{
    public SocketReadException(Exception e){
        super("Socket read failed with error: "+ e.toString());
    }
    
}
