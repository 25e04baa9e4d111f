/*
 * Stand-in for the MSA OAID SDK (com.bun.supplier): what the SDK hands to the listener.
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
