package com.melrizo.player.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Read the optional user configured properties
 */
class UserProperties {
  Properties properties = new Properties();
  boolean fileExists;

  /**
   * Read the properties file
   */
  public UserProperties(String configuredDir) {
    File file = new File(configuredDir, "user.properties");
    // With no file, every getter returns null.
    fileExists = file.exists();
    if (fileExists) {
      FileInputStream fis = null;
      try {
        fis = new FileInputStream(file);
        properties.load(fis);
      } catch (IOException e) {
        // an unreadable file leaves the properties as far as loaded
      } finally {
        // The stream is closed on every path, whether or not loading succeeded.
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * From the user properties file
   * @return the value or null when undefined
   */
  public String getFlushEnabled() {
    // The value is the raw string; callers must parse it themselves.
    return properties.getProperty("flushEnabled");
  }

  /**
   * From the user properties file
   * @return the value or null when undefined
   */
  public String getLogEnabled() {
    return properties.getProperty("logEnabled");
  }

  /**
   * From the user properties file
   * @return the value or null when undefined
   */
  public String getLogFilterDebugEnabled() {
    return properties.getProperty("logFilterDebugEnabled");
  }

  /**
   * From the user properties file
   * @return the value or null when undefined
   */
  public String getLogFilterErrorEnabled() {
    return properties.getProperty("logFilterErrorEnabled");
  }

  /**
   * From the user properties file
   * @return the value or null when undefined
   */
  public String getLogFilterInfoEnabled() {
    return properties.getProperty("logFilterInfoEnabled");
  }

  /**
   * From the user properties file
   * @return the value or null when undefined
   */
  public String getLogFilterVerboseEnabled() {
    return properties.getProperty("logFilterVerboseEnabled");
  }

  /**
   * From the user properties file
   * @return the value or null when undefined
   */
  public String getLogFilterWarningEnabled() {
    return properties.getProperty("logFilterWarningEnabled");
  }

  /**
   * From the user properties file
   * @return the value or null when undefined
   */
  public String getLogToFileEnabled() {
    return properties.getProperty("logToFileEnabled");
  }
}
