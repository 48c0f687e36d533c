/*
 * Loads fonts by file name from the app's assets/fonts folder and keeps each one in a static
 * Hashtable, whose methods are synchronized, so later requests for the same name reuse the same
 * Typeface.
 */
package com.special.wifi.antivirus.compat;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.Hashtable;

public class TypefaceCache {
  
    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();    
    
    public static Typeface getTypeface(Context context,String typeface){
        
    // typeface is the file name of a font under assets/fonts/
     
     if (TextUtils.isEmpty(typeface))
         return Typeface.DEFAULT;
  
     // Null or empty names have already returned Typeface.DEFAULT, so only real names reach the
     // cache.
     Typeface t = typefaceCache.get(typeface);
     if(t==null){
         
         try{
             t = Typeface.createFromAsset(context.getAssets(), "fonts/"+typeface);            
         }catch(Exception e){
             // A load failure returns null rather than DEFAULT and caches nothing, so the next
             // call tries the asset again.
             return null;
         }         
         
         if(t!=null){
             typefaceCache.put(typeface, t);
         }
     }
     
     return t==null?Typeface.DEFAULT:t;
  }
}
