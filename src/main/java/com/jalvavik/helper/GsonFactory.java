/*
 * Builds Gson instances for vote, order and template payloads, whose exclusion strategies pick
 * fields by simple name whatever class declares them; a plain shared Gson serves other cases. The
 * vote variant drops a few named fields, while the order and template variants keep only an
 * allow-list of names. setExclusionStrategies applies to both serialization and deserialization,
 * and the name test also runs inside nested objects. Fields of nested types are therefore kept or
 * dropped by the same list, and each factory call builds a new Gson.
 */
package com.jalvavik.helper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Json 工厂
 */
public class GsonFactory {

    /**
     * Shared default instance with no exclusions; it is public and not final, so any caller can
     * reassign it.
     */
    public static Gson gson = new Gson();

    /**
     * 投票 Json
     */
    public static Gson newVoteGson(){
        final Gson mGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Skips any field named isSelected, voteId or id in every class converted.
                if(f.getName().equals("isSelected") || f.getName().equals("voteId")
                        || f.getName().equals("voteId") || f.getName().equals("id")){
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

        }).create();

        return mGson;
    }


    /**
     * 订单 Json
     */
    public static Gson newOrderGson(){
        final Gson mGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Inverted test: a field is skipped unless its name is one of the eight listed, so
                // objects nested under options or customOptions also lose every field not carrying
                // one of these names.
                if(!f.getName().equals("options") && !f.getName().equals("customOptions")
                        && !f.getName().equals("type")&& !f.getName().equals("theme")&& !f.getName().equals("userId")
                        && !f.getName().equals("custom")
                        && !f.getName().equals("orderNumber")
                        && !f.getName().equals("id")
                        ){
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

        }).create();

        return mGson;
    }


    /**
     * 模板 Json
     */
    public static Gson newTemplateGson(){
        final Gson mGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Keeps only fields named id, updateTime, templates or advertisingMaps; objects
                // held in templates or advertisingMaps lose every field not so named.
                if(!f.getName().equals("id")&& !f.getName().equals("updateTime")
                        && !f.getName().equals("templates")
                        && !f.getName().equals("advertisingMaps")
                        ){
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();

        return mGson;
    }

}
