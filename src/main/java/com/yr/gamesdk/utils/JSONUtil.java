package com.yr.gamesdk.utils;

import com.alibaba.fastjson.JSON;

public class JSONUtil {

    public static Object jsonToObject(String jsonStr,Class<?> cls){
        Object obj = JSON.parseObject(jsonStr,cls);
        return obj;
    }

    public static String objectToJson(Object obj){
        String jsonStr = JSON.toJSONString(obj);
        return jsonStr;
    }

}
