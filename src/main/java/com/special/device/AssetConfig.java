/*
 * Lazily parses the asset file "cfg" into a ConfigStore and serves section/key lookups from it
 * through a synchronized singleton. loadConfig keeps the parsed store behind a SoftReference, so
 * the store is reused until the garbage collector clears it and is then read again from assets on
 * the next call. Both getValue and dump go through loadConfig. dump lists every section with its
 * keys and always ends with a [lib] section whose msver entry is empty.
 */
package com.special.device;

import android.content.res.AssetManager;

import com.special.base.application.BaseApplication;
import com.special.common.config.ConfigStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;

/**
 * 从assets中的config中读取纯文本配置数据。
 */
public class AssetConfig {
   /**
    * Either a null reference or a cleared referent makes loadConfig reload from assets.
    */
   private SoftReference<ConfigStore> configRef;
   private static AssetConfig instance;

   public synchronized static AssetConfig getInstance() {
      if (instance == null) {
         instance = new AssetConfig();
      }

      return instance;
   }

   private AssetConfig() {
      configRef = null;
   }

   /**
    * 输出全部配置信息。
    */
   public synchronized String dump() {
      StringBuffer sb = new StringBuffer();
      // Each getValue call in the loop re-enters synchronized code on the same instance, which
      // works because Java monitors are reentrant. It also calls loadConfig again for each key.
      ConfigStore config = loadConfig();
      if (config != null) {
         for (String section : config.getSectionNames()) {
            sb.append("[" + section + "]" + "\r\n");
            for (String key : config.getKeys(section)) {
               sb.append(key + "=" + getValue(section, key) + "\r\n");
            }
         }
      }

      sb.append("[lib]" + "\r\n");
      sb.append("msver=" + "" + "\r\n");

      return sb.toString();
   }

   /**
    * 获取配置项的值。
    *
    * @param section 段落名
    * @param key     关键字
    * @return 找到返回有效字符串，找不到返回null
    */
   public synchronized String getValue(String section, String key) {
      ConfigStore config = loadConfig();
      if (config == null) {
         return null;
      }

      return config.getValue(section, key);
   }

   /**
    * 载入配置项。
    *
    * @return ConfigStore，载入失败返回null。
    */
   private ConfigStore loadConfig() {
      if (configRef != null) {
         ConfigStore store = configRef.get();
         if (store != null) {
            return store;
         }
      }

      AssetManager am = BaseApplication.getAppContext().getAssets();
      // Nothing is cached on this path, so the next call retries.
      if (am == null) {
         return null;
      }

      ConfigStore configStore = new ConfigStore();
      InputStream is = null;
      InputStreamReader isr = null;
      try {
         is = am.open("cfg");
         isr = new InputStreamReader(is, "utf-8");
         // A failed parse returns null without caching anything, so the next call reads the file
         // again.
         if (!configStore.load(isr)) {
            return null; // 载入失败返回null。
         }
      } catch (Exception e) {
         // 读取异常时仍缓存并返回当前的配置对象
         e.printStackTrace();
      } finally {
         // Each close has its own try, so a failure closing the reader still lets the stream
         // close.
         if (isr != null) {
            try {
               isr.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         if (is != null) {
            try {
               is.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      configRef = new SoftReference<ConfigStore>(configStore);
      return configStore;
   }
}
