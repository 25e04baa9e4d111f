/*
 * Empty type with no fields, so an instance carries no data.
 */
package com.ad.adcaffe.Model;

class Ext {
}
