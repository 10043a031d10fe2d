/*
 * Converts archive DPObjects and BasicModels into plain HashMaps by serialising the model to JSON
 * and parsing it back with Gson, which yields nested maps and lists with numbers as Double.
 */
package com.dianping.picassomodule.utils;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.model.BasicModel;
import com.google.gson.Gson;

import java.util.HashMap;

public class PMWhiteBoardUtils {


    public static HashMap dpObjectToHashMap(DPObject dpObject, DecodingFactory<? extends BasicModel> creator) {
        String json;
        HashMap<String, Object> data = null;
        // An ArchiveException while decoding is printed and the method returns null.
        try {
            BasicModel model = dpObject.decodeToObject(creator);
            json = model.toJson();
            Gson g = new Gson();
            data = g.fromJson(json, HashMap.class);
        } catch (ArchiveException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap modelToHashMap(BasicModel model) {
        // There is no exception handling here, so Gson parse errors reach the caller.
        String json = model.toJson();
        Gson g = new Gson();
        return g.fromJson(json, HashMap.class);
    }

}
