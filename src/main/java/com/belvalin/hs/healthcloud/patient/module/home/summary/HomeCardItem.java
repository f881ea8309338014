/*
 * Contract for cards placed in the home container: each supplies its view and optional layout
 * params, sub-interfaces mark card kinds, and the health card also accepts step counts.
 */
package com.belvalin.hs.healthcloud.patient.module.home.summary;

import android.view.View;
import android.view.ViewGroup;

public interface HomeCardItem {

    interface FrontPageCardView extends HomeCardItem {
    }

    interface ExtraCardView extends HomeCardItem {
    }

    interface BannerCardView extends HomeCardItem {
    }

    interface FunctionCardView extends HomeCardItem {
    }

    interface HealthCardView extends HomeCardItem {
        void setStepCount(String stepCount);
    }

    interface HotTopicCardView extends HomeCardItem {
    }

    View getView();

    ViewGroup.LayoutParams getLayoutParams();
}
