package com.bun.miitmdid.supplier;

/**
 * Stand-in for the MSA OAID SDK, which no registry here serves: the device's advertising ids.
 */
public interface IdSupplier {
    String getOAID();

    void shutDown();
}
