/*
 * Unchecked exception that carries only a message and no cause.
 */
package org.zenlatec.ads;

public class AdException extends RuntimeException {
    public AdException(String message) {
        super(message);
    }
}
