/*
 * Holds one static helper that builds JSON text from a result map; the private constructor
 * prevents instances.
 */
package com.games.helper.game;

import org.json.JSONObject;

import java.util.Map;

/**
 * Small helpers for GGHelper's answers to Unity.
 */
public class GameHelper {
    private GameHelper(){
    }

    /**
     * JSON text of the map, e.g. {"error":0,"acc":"g123"}.
     */
    public static String convertMap2Json(Map<String,Object> map){
        return new JSONObject(map).toString();
    }
}
