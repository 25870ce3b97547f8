/*
 * Thin fastjson wrappers that parse a JSON string into a given class and serialize objects back to
 * JSON.
 */
package com.yr.gamesdk.utils;

import com.alibaba.fastjson.JSON;

public class JSONUtil {

    public static Object jsonToObject(String jsonStr,Class<?> cls){
        return JSON.parseObject(jsonStr,cls);
    }

    public static String objectToJson(Object obj){
        return JSON.toJSONString(obj);
    }

}
