/**
 * Stand-in for the Java Communications API's exception for a port that another owner holds.
 */

package javax.comm;

public class PortInUseException extends Exception {
}
