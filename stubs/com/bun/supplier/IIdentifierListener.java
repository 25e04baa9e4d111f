/*
 * Stand-in for the MSA OAID SDK (com.bun.supplier): the callback that receives the supplier.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
