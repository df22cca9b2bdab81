/*
 * Two license levels; Session starts at FREE until setLicenseType changes it.
 */
package app.network;

public enum LicenseType {
   PRO,
   FREE;
}
