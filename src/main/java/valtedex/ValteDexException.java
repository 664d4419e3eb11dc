/*
 * Checked exception that carries a message and, optionally, its underlying cause.
 */
package valtedex;

public class ValteDexException extends Exception {
  public ValteDexException(String message){
    super(message);
  }

  public ValteDexException(String message, Throwable cause){
    super(message, cause);
  }
}
