/*
 * Keeps a fixed, ordered list of area entries and the user's area choices behind one lazily
 * created instance. The list is filled once, when the class loads. getAllAreas hands out copies of
 * it, and getQuickAreaOptions filters such a copy against the recent areas that saveQuickArea
 * stores in preferences. The current area id is held in memory; when it is empty, getCurrentAreaId
 * falls back to the home area that saveHomeArea persists.
 */
package com.belvalin.hs.healthcloud.patient.api;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.entity.AreaEntity;

import java.util.ArrayList;
import java.util.List;

public class AreaManager {
    private static volatile AreaManager instance;
    /**
     * Static, so all code sees one list. Its first entry is dropped by getQuickAreaOptions, and
     * its id is the default that getAreaIdByName returns.
     */
    private static List<AreaEntity> areas = new ArrayList<>();
    /**
     * Held in memory only; setCurrentAreaId writes nothing to preferences, while saveHomeArea and
     * clearHomeArea also change the stored home area.
     */
    private String currentAreaId;

    private AreaManager() {
        instance = this;
    }

    public static AreaManager getInstance() {
        if (instance == null) {
            synchronized (AreaManager.class) {
                if (instance == null) {
                    instance = new AreaManager();
                }
            }
        }
        return instance;
    }

    static {
        areas.clear();
        areas.add(new AreaEntity("310100", "上海市"));
        areas.add(new AreaEntity("310101", "黄浦区"));
        areas.add(new AreaEntity("310104", "徐汇区"));
        areas.add(new AreaEntity("310105", "长宁区"));
        areas.add(new AreaEntity("310106", "静安区"));
        areas.add(new AreaEntity("310107", "普陀区"));

        areas.add(new AreaEntity("310109", "虹口区"));
        areas.add(new AreaEntity("310110", "杨浦区"));

        areas.add(new AreaEntity("310112", "闵行区"));
        areas.add(new AreaEntity("310113", "宝山区"));
        areas.add(new AreaEntity("310114", "嘉定区"));
        areas.add(new AreaEntity("310115", "浦东新区"));
        areas.add(new AreaEntity("310116", "金山区"));
        areas.add(new AreaEntity("310117", "松江区"));
        areas.add(new AreaEntity("310118", "青浦区"));
        areas.add(new AreaEntity("310120", "奉贤区"));
        areas.add(new AreaEntity("310230", "崇明区"));
    }

    public List<AreaEntity> getQuickAreas(Context context) {

        return PreferenceUtils.getList(context, "quick_area_select", AreaEntity.class);
    }

    /**
     * Keeps at most three recent areas, newest first, matched on both id and name. Saving C into
     * [B, C, D] gives [C, B, D]; saving a new E gives [E, B, C, D], which is trimmed to [E, B, C].
     * A null area, or one with an empty id or name, is ignored.
     */
    public void saveQuickArea(Context context, AreaEntity area) {
        if (null == area || TextUtils.isEmpty(area.area_id) || TextUtils.isEmpty(area.name)) {
            return;
        }

        List<AreaEntity> list = getQuickAreas(context);
        if (null == list) {
            list = new ArrayList<>();
        }

        // 是否已经存在
        int index = -1;

        for (int i = 0; i < list.size(); i++) {
            if (area.area_id.equals(list.get(i).area_id) && area.name.equals(list.get(i).name)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            list.remove(index);
        }

        // 添加到前面
        list.add(0, area);

        // 超过3个则移除最后一个
        if (list.size() > 3) {
            list.remove(list.size() - 1);
        }

        PreferenceUtils.putList(context, "quick_area_select", list);

    }

    public void saveHomeArea(AreaEntity areaEntity) {
        currentAreaId = areaEntity.area_id;
        PreferenceUtils.putObject(BaseApp.getInstance(), "key_home_local", areaEntity);
    }

    public void setCurrentAreaId(String currentAreaId) {
        this.currentAreaId = currentAreaId;
    }

    public String getCurrentAreaId() {
        if (TextUtils.isEmpty(currentAreaId)) {
            AreaEntity homeArea = getHomeArea();
            if (homeArea != null) {
                currentAreaId = homeArea.area_id;
            }
        }
        return currentAreaId;
    }

    /**
     * Returns the matching entry's id, or else the first entry's id. The else branch is checked on
     * every item, so it returns early for either literal it names. A null or unknown name yields
     * 310100.
     */
    public String getAreaIdByName(String name) {
        String area_id = "310100";

        for (AreaEntity item : areas) {
            if (item.name.equals(name)) {
                area_id = item.area_id;
                return area_id;
            } else if ("上海".equals(name) || "上海市".equals(name)) {
                area_id = "310100";
                return area_id;
            }
        }

        return area_id;
    }

    /**
     * With no saved quick areas, returns all entries except the first. Otherwise it returns the
     * entries that match no quick area by id and name, minus the first entry.
     */
    public List<AreaEntity> getQuickAreaOptions(Context context) {
        List<AreaEntity> all = getAllAreas();

        List<AreaEntity> options = new ArrayList<>();
        List<AreaEntity> quicks = getQuickAreas(context);
        if (quicks == null || quicks.isEmpty()) {
            all.remove(0);
            return all;
        }

        for (AreaEntity item : all) {
            boolean isQuick = false;
            for (AreaEntity quick : quicks) {
                if (item.area_id.equals(quick.area_id) && item.name.equals(quick.name)) {
                    isQuick = true;
                    break;
                }
            }

            if (!isQuick) {
                options.add(item);
            }
        }

        // 过滤掉'上海市'
        if (options.contains(areas.get(0))) {
            // all holds the same objects as areas, so this finds the first entry whenever the
            // filter kept it.
            options.remove(areas.get(0));
        }

        return options;
    }

    /**
     * The empty id makes the next getCurrentAreaId read the stored home area again.
     */
    public void clearHomeArea() {
        currentAreaId = "";
        PreferenceUtils.remove(BaseApp.getInstance(), "key_home_local");
    }

    public AreaEntity getHomeArea() {
        return PreferenceUtils.getObject(BaseApp.getInstance(), "key_home_local", AreaEntity.class);
    }

    /**
     * Returns a new list on each call, so callers can remove items without touching areas; the
     * entities themselves are shared.
     */
    public List<AreaEntity> getAllAreas() {
        List<AreaEntity> copies = new ArrayList<>();
        copies.addAll(areas);
        return copies;
    }
}
