/*
 * Keeps one Gson instance for the whole app; gson() returns that same object each time.
 */
package com.vallatia.supernest.utils;

import com.google.gson.Gson;

public class Singleton {

    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
