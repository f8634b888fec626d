/*
 * Hands out one shared BqModel per fully qualified class name, creating it by reflection through
 * its no-argument constructor on the first request that has instantiate set.
 */
package com.alribex.bquick;

import com.alribex.bquick.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class ModelFactory {

    private static Map<String, BqModel> models = new HashMap<>();

    public static BqModel getModel(String name, boolean instantiate) {
        if (DensityUtil.isEmpty(name)) return null;

        BqModel model = models.get(name);
        if (model == null && instantiate) {
            try {
                Class clz = Class.forName(name);
                Object instance = clz.newInstance();
                // A class that isn't a BqModel, or any reflection failure, yields null and caches
                // nothing, so a later call tries again.
                if (instance instanceof BqModel) model = (BqModel) instance;

                if (model != null) models.put(name, model);
            } catch (ClassNotFoundException | InstantiationException |
					IllegalAccessException ignored) {

            }
        }

        return model;
    }
}
