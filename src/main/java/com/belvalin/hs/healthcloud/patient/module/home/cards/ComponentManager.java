/*
 * Creates, caches and removes home cards by section, keeping one card per section keyed by the
 * enum constant's name. Each addition or removal is reported to the listener so the caller can
 * place or drop the card's view. getOrCreateComponent is the main entry point: it builds missing
 * cards and also tears down ones that should no longer show.
 */
package com.belvalin.hs.healthcloud.patient.module.home.cards;

import android.content.Context;

import com.belvalin.hs.healthcloud.patient.module.home.summary.HomeCardItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ComponentManager {

    public interface ComponentListener {
        void onComponentAdded(int index, HomeCardItem homeComponent);

        void onComponentRemoved(HomeCardItem homeComponent);
    }

    private ComponentListener listener;
    private Context context;
    /**
     * Keyed by HomeSectionType.name(), so there is at most one card per section.
     */
    private Map<String, HomeCardItem> components;

    public ComponentManager(Context context, ComponentListener listener) {
        this.listener = listener;
        this.context = context;
        components = new HashMap<String, HomeCardItem>();
    }


    public HomeCardItem getComponent(HomeSectionType section) {
        return components.containsKey(section.name()) ? components.get(section.name()) : null;
    }

    /**
     * Returns the cached or new card when shouldShow is true. When it is false, any existing card
     * is removed and null is returned. The listener hears onComponentAdded only the first time a
     * section's card is built, not on cache hits.
     */
    public HomeCardItem getOrCreateComponent(HomeSectionType section, boolean shouldShow) {
        HomeCardItem component = null;
        if (shouldShow) {
            if (components.containsKey(section.name())) {
                component = components.get(section.name());
            } else {
                component = createComponent(section);
                if (component != null) {
                    components.put(section.name(), component);
                    // Tags the card's view with the section name and passes section.getValue() to
                    // the listener as the insertion index.
                    component.getView().setTag(section.name());
                    listener.onComponentAdded(section.getValue(), component);
                }
            }
        } else if (components.containsKey(section.name())) {
            removeComponent(section);
        }
        return component;
    }

    public void clear() {
        Iterator<String> iterator = components.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            components.put(key, null);
        }
        components.clear();

    }

    /**
     * The listener is told before the entry is dropped, so it still receives the card instance.
     */
    public void removeComponent(HomeSectionType section) {
        if (components.containsKey(section.name())) {
            listener.onComponentRemoved(components.get(section.name()));
            components.remove(section.name());
        }
    }

    private HomeCardItem createComponent(HomeSectionType section) {
        BaseHomeComponent component = null;
        // Sections without a case give null, which getOrCreateComponent neither caches nor
        // reports.
        switch (section) {
            case ADPositionId:
                component = new HomeAdCard(context);
                break;
            case Banner:
                component = new HomeBannerCard(context);
                break;
            case Function:
                component = new FunctionServiceCard(context);
                break;
            case FrontPage:
                component = new FrontPageCard(context);
                break;
            case HealthManager:
                component = new HealthManagerCard(context);
                break;
            case HotTopic:
                component = new HotTopicCard(context);
                break;
            default:
                break;
        }
        return component;
    }

}
