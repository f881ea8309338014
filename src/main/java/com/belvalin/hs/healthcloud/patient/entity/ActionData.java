/*
 * Holds a list of recorded user actions, starting empty. Each Action carries a time string, uid,
 * event, module, page and a string map of extra details.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActionData implements Serializable{

    public List<Action> action = new ArrayList<>();

    public static class Action{
        public String actionTime;
        public String uid;
        public String event;
        public String module;
        public String page;
        public Map<String,String> additional;
    }
}
