/*
 * Holds a single int field, coppa, which the constructor sets to 0.
 */
package com.ad.adcaffe.Model;

class Regs {
    public int coppa;

    Regs() {
        coppa = 0;
    }
}
