package com.garlator.dyrz.utils;

import android.content.Context;

/**
 * Looks up a resource id by its type ("id", "layout", "string", "mipmap", "anim" ...) and name in
 * the app's package; 0 when there is none.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
