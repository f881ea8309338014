/*
 * Handles an ad card click by telling the router about the portal's jumpUrl, then opening that URL
 * with the card's context. Both portal and card must be set before a click.
 */
package com.belvalin.hs.healthcloud.patient.module.home.cards;

import android.view.View;

import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloud.patient.module.router.HomeRouter;

class HomeAdCardClickListener implements View.OnClickListener {
    HomeEntity.ModulePortalEntity portal;
    HomeAdCard card;

    @Override
    public void onClick(View v) {
        HomeRouter.openUrlModule(portal.jumpUrl);
        IntentUtils.openUrl(card.context, portal.jumpUrl);
    }
}
