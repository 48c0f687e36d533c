/*
 * Wraps a mutable string map. getValues returns the live map, so callers edit it in place.
 */
package com.special.news.config;

import java.util.HashMap;
import java.util.Map;

public class ExtraParams {

    private Map<String,String> values = new HashMap<String ,String >();

    public Map<String ,String> getValues(){
        return values;
    }

}
