/*
 * Keeps app-wide state in static fields shared by all callers: the account, the color scheme and
 * the license type, read and written through INSTANCE.
 */
package app.network;

import jp.co.valraro.redminepm.dto.AccountDTO;

/**
 * Application global variables
 */
public final class Session {
   public static AccountDTO account;
   public static ColorScheme settings;
   public static LicenseType licenseType;
   public static final Session INSTANCE;

   /**
    * Settings and license type refuse null, while setAccount accepts it.
    */
   public final void setSettings(ColorScheme value) {
      if (value == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("<set-?>");
         throw null;
      }
      Session.settings = value;
   }

   public final void setLicenseType(LicenseType value) {
      if (value == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("<set-?>");
         throw null;
      }
      Session.licenseType = value;
   }

   public final AccountDTO getAccount() {
      return account;
   }

   public final void setAccount(AccountDTO value) {
      Session.account = value;
   }

   public final ColorScheme getSettings() {
      return settings;
   }

   public final LicenseType getLicenseType() {
      return licenseType;
   }

   static {
      INSTANCE = new Session();
      // The scheme is read once, when the class loads, and licenseType starts as FREE.
      settings = ColorSchemes.INSTANCE.getCurrentScheme();
      licenseType = LicenseType.FREE;
   }
}
