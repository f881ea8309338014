/*
 * Shows a list of articles in a fit-height list view with a "more" link. bindArticles stores the
 * list. On the first call it builds the adapter and item-click listener, and later lists go to the
 * adapter. Then it wires the more link to open the article screen. Item clicks read the stored
 * field, so they follow the latest bound list.
 */
package com.belvalin.hs.healthcloud.patient.module.home.cards;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.ArticleItem;
import com.belvalin.hs.healthcloud.patient.module.home.summary.HomeCardItem;
import com.belvalin.hs.healthcloud.patient.module.home.component.adapter.ArticleAdapter;
import com.belvalin.hs.healthcloud.patient.module.router.HomeRouter;
import com.belvalin.hs.healthcloud.patient.module.service.ArticleActivity;
import com.belvalin.hs.healthcloud.common.view.FitHeightListView;

import java.util.List;

public class HotTopicCard extends BaseHomeComponent implements HomeCardItem.FunctionCardView {

    /**
     * Latest list from bindArticles. The click listener reads it at click time, not the list the
     * adapter was built with.
     */
    private List<ArticleItem> articles;
    private ArticleAdapter adapter;

    HotTopicCard(Context context) {
        super(context);
    }

    private void setupList() {
        // The adapter and listener attach only once, and later binds go through setItems.
        if (adapter == null) {
            adapter = new ArticleAdapter(context, articles);
            ((HotTopicViewHolder) holder).listView.setAdapter(adapter);
            ((HotTopicViewHolder) holder).listView.setOnItemClickListener(new FitHeightListView.OnItemClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View view, int position) {
                    ArticleItem article = articles.get(position);
                    // A null article at the position does nothing. Otherwise the router gets the
                    // id, an analytics event is logged and the article URL opens.
                    if (article != null) {
                        HomeRouter.openArticle(article.id);
                        StatService.trackCustomKVEvent(context, "JkyHomeHotTopic", null);
                        IntentUtils.openUrl(context, article.url);
                    }
                }
            });
        }
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * The more link gets a new listener on every call, and it replaces the earlier one.
     */
    public void bindArticles(final List<ArticleItem> articles) {
        this.articles = articles;
        if (adapter != null) {
            adapter.setItems(this.articles);
        } else {
            setupList();
        }
        ((HotTopicViewHolder) holder).more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeRouter.openServiceCenter();
                context.startActivity(new Intent(context, ArticleActivity.class));
            }
        });
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Unlike the other cards here, which return null, this defers to the base component's
        // layout params.
        return super.getLayoutParams();
    }

    static class HotTopicViewHolder extends TitleViewHolder {
        FitHeightListView listView;
        View more;

        private HotTopicViewHolder(View view) {
            super(view);
            listView = (FitHeightListView) view.findViewById(R.id.home_article_recycler_view);
            more = view.findViewById(R.id.more);
        }
    }

    HotTopicViewHolder createHotTopicHolder() {
        return new HotTopicViewHolder(view);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.home_article_item;
    }

    @Override
    TitleViewHolder createHolder() {
        // The casts of holder to HotTopicViewHolder rely on this subtype being returned.
        return createHotTopicHolder();
    }

    @Override
    public String getTitle() {
        // Returns a fixed title string instead of the base component's title.
        return "健康资讯";
    }

}
