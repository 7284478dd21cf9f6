/*
 * Collects device identity strings from system properties and caches each one in a static field
 * after the first lookup: the platform name, a device id built from it, the vendor, the series and
 * an IMEI. Vendor detection falls back to probing for vendor-specific classes, and the IMEI falls
 * back to a generated id kept in a record store. formatTime is a separate helper that renders a
 * timestamp for display.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public final class DeviceInfo {
   private static String cachedImei = null;
   private static String cachedDeviceId = null;
   public static String platform = null;
   private static String cachedVendor = null;
   private static String cachedSeries = null;

   //返回机型
   public static String getPlatform() {
      try {
         if(platform == null) {
            // Runs only while nothing is cached; a missing property makes the calls below throw,
            // the catch returns null, and the next call tries again.
            platform = System.getProperty("microedition.platform");
            int slash;
            // For a value containing the marker checked here, in any case, everything from the
            // first slash on is dropped, so a name followed by /version keeps just the name.
            if(platform.toLowerCase().indexOf("nokia") != -1 &&
                  (slash = platform.indexOf("/")) != -1) {
               platform = platform.substring(0, slash);
            }
            // Underscores become '*', so the platform holds no '_', the separator getDeviceId
            // joins its parts with.
            if(platform.indexOf("_") != -1) {
               platform = platform.replace('_', '*');
            }
         }

         return platform;
      } catch (Throwable e) {
         return platform;
      }
   }
   //返回设备id
   public static String getDeviceId() {
      // Built once as profile_platform_versionCode; if getPlatform returned null, the text null is
      // appended in its place.
      if(cachedDeviceId == null) {
         cachedDeviceId = new StringBuffer(String.valueOf(AppConfig.deviceProfile)).append("_").
            append(getPlatform()).append("_").append(AppConfig.versionCode).toString();
      }

      return cachedDeviceId;
   }

   public static String getVendor() {
      if(cachedVendor != null) {
         return cachedVendor;
      } else {
         cachedVendor = detectVendor();
         return cachedVendor;
      }
   }
   //按平台属性和厂商特有的类判断手机厂商
   private static String detectVendor() {
      // Checks the platform property first; if it is missing, the exception is swallowed and the
      // class probes below run.
      try {
         String property = System.getProperty("microedition.platform");
         if(property.indexOf("Nokia") != -1) {
            return "nokia";
         } else {
            if(property.indexOf("SonyEricsson") != -1) {
               return "SonyEricsson";
            }
         }
      } catch (Throwable e) {
      }

      // Each probe succeeds only if the named class loads, so the first loadable class in this
      // order decides the vendor; with none, the result is j2me.
      try {
         Class.forName("com.samsung.util.Vibration");
         return "samsung";
      } catch (Throwable e) {
         try {
            Class.forName("com.motorola.multimedia.Vibrator");
            return "motorola";
         } catch (Throwable e1) {
            try {
               Class.forName("com.motorola.graphics.j3d.Effect3D");
               return "motorola";
            } catch (Throwable e2) {
               try {
                  Class.forName("com.motorola.multimedia.Lighting");
                  return "motorola";
               } catch (Throwable e3) {
                  try {
                     Class.forName("com.motorola.multimedia.FunLight");
                     return "motorola";
                  } catch (Throwable e4) {
                     try {
                        Class.forName("com.siemens.mp.io.File");
                        return "siemens";
                     } catch (Throwable e5) {
                        try {
                           Class.forName("mmpp.media.MediaPlayer");
                           return "lg";
                        } catch (Throwable e6) {
                           try {
                              Class.forName("mmpp.phone.Phone");
                              return "lg";
                           } catch (Throwable e7) {
                              try {
                                 Class.forName("mmpp.lang.MathFP");
                                 return "lg";
                              } catch (Throwable e8) {
                                 try {
                                    Class.forName("mmpp.media.BackLight");
                                    return "lg";
                                 } catch (Throwable e9) {
                                    return "j2me";

                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }
	//返回系列
   public static String getSeries() {
      if(cachedSeries != null) {
         return cachedSeries;
      } else {
         // The series is the text between the vendor marker and the first slash, so the marker
         // followed by AB/1.0 gives AB.
         String property;
         int slash;
         if((property = System.getProperty("microedition.platform")) != null && property.indexOf("Nokia") != -1 &&
              (slash = property.indexOf("/")) != -1) {
            cachedSeries = property.substring("Nokia".length(), slash);
         }

         // Without a parsed series, the logged-in user's mobile type name is returned but not
         // cached, so each call re-reads the property; when logged out, the result is null.
         if(cachedSeries == null && UserSession.isLoggedIn()) {
            return UserSession.getMobileTypeName();
         } else {
            return cachedSeries;
         }
      }
   }
	//返回手机imei 厂商不一样 属性就不一样 所以轮流试
   public static String getImei() {
      if(cachedImei != null) {
         return cachedImei;
      } else {
         String[] keys = new String[]{
            "phone.imei",
            "phone.IMEI",
            "com.nokia.mid.imei",//NOKIA
            "com.nokia.mid.IMEI", //NOKIA
            "com.nokia.imei",//NOKIA
            "com.nokia.IMEI",//NOKIA
            "com.siemens.IMEI",//西门子
            "com.siemens.imei",//西门子
            "com.samsung.imei",//三星
            "com.sonyericsson.imei",//索尼爱立信
            "com.sonyericsson.IMEI",//索尼爱立信
            "com.motorola.imei",//摩托罗拉
            "com.motorola.IMEI",//摩托罗拉
            "imei",
            "IMEI"
         };

         String property = null;

         // Keys are tried in order and the first non-empty value wins, stored with an IMEI:
         // prefix, whereas the fallback starts with DAID:.
         for(int i = 0; i < keys.length; ++i) {
            if((property = System.getProperty(keys[i])) != null && property.length() > 0) {
               cachedImei = new StringBuffer("IMEI:").append(property).toString();
               return cachedImei;
            }
         }

         // When no key yields a value, the generated DAID is cached in its place, so later calls
         // return the same string.
         cachedImei = generateDaid();
         return cachedImei;
      }
   }
	//把毫秒数转换成 yyyy/m/d h:m:s
   public static String formatTime(long millis) {
      // Uses the calendar's default time zone, and fields are not zero-padded: 5 minutes past 9
      // prints as 9:5.
      Date date = new Date(millis);
      Calendar calendar;
      (calendar = Calendar.getInstance()).setTime(date);
      StringBuffer text;
      (text = new StringBuffer()).append(calendar.get(Calendar.YEAR));
      text.append("/");
      // Calendar months start at 0, so January prints as 1.
      text.append(calendar.get(Calendar.MONTH) + 1);
      text.append("/");
      text.append(calendar.get(Calendar.DAY_OF_MONTH));
      text.append(" ");
      text.append(calendar.get(Calendar.HOUR_OF_DAY));
      text.append(":");
      text.append(calendar.get(Calendar.MINUTE));
      text.append(":");
      text.append(calendar.get(Calendar.SECOND));
      return text.toString();
   }
	//返回daid
   private static String generateDaid() {
      String daid;
      // A DAID returned by loadDaid is reused instead of making a new one.
      if((daid = loadDaid()) != null) {
         return daid;
      } else {
         daid = new StringBuffer("DAID:").append(Long.toString(System.currentTimeMillis(), 16)).toString();
         Random random = new Random();
         String suffix;
         // Appends a random number below 1000 in hex, left-padded with zeros to 4 digits; 255, for
         // example, gives ff, then 00ff.
         int length = (suffix = Integer.toString(random.nextInt(1000), 16)).length();
         if(suffix.length() < 4) {
            for(int i = 0; i < 4 - length; ++i) {
               suffix = new StringBuffer("0").append(suffix).toString();
            }
         }

         String upper;
         saveDaid(upper = new StringBuffer(String.valueOf(daid)).append(suffix).toString().toUpperCase());//转换成大写
         return upper;
      }
   }
	//保存daid
   private static void saveDaid(String daid) {
      AppUtils.saveRecords("aouu.daid", new String[]{daid});
   }
	//查询daid
   private static String loadDaid() {
      String[] records;
      // Only the first stored record is read; an empty or missing store gives null.
      if((records = AppUtils.loadRecords("aouu.daid")) != null && records.length > 0) {
         return records[0];
      } else {
         return null;
      }
   }
}
