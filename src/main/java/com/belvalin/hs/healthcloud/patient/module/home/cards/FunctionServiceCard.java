/*
 * Shows a grid of function icons, four columns wide, in a recycler view held by the card's holder.
 * bindFunctions stores the list. On the first call it builds the adapter and grid. Later calls
 * hand the new list to the existing adapter.
 */
package com.belvalin.hs.healthcloud.patient.module.home.cards;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloud.patient.module.home.summary.HomeCardItem;
import com.belvalin.hs.healthcloud.patient.module.home.component.adapter.ServiceAdapter2;

import java.util.List;

public class FunctionServiceCard extends BaseHomeComponent implements HomeCardItem.FrontPageCardView {
    /**
     * Latest list from bindFunctions. setupGrid reads it when it creates the adapter.
     */
    private List<HomeEntity.FunctionIconsEntity> functions;
    private ServiceAdapter2 adapter;

    FunctionServiceCard(Context context) {
        super(context);
    }

    private void setupGrid() {
        // The null check makes the adapter and layout manager attach only once, so repeated calls
        // cannot replace them.
        if (adapter == null) {
            adapter = new ServiceAdapter2(context, functions);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            ((FunctionServiceViewHolder) holder).recyclerView.setLayoutManager(layoutManager);
            ((FunctionServiceViewHolder) holder).recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * The first call goes through setupGrid, which passes the list to the adapter's constructor.
     * setData is used only from the second call on.
     */
    public void bindFunctions(final List<HomeEntity.FunctionIconsEntity> functions) {
        this.functions = functions;
        if (adapter != null) {
            adapter.setData(this.functions);
        } else {
            setupGrid();
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    static class FunctionServiceViewHolder extends TitleViewHolder {

        BaseRecyclerView recyclerView;

        private FunctionServiceViewHolder(View view) {
            super(view);
            recyclerView = (BaseRecyclerView) view.findViewById(R.id.home_function_service_recyclerView);
        }
    }

    FunctionServiceViewHolder createFunctionHolder() {
        return new FunctionServiceViewHolder(view);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.home_function_service_layout;
    }

    @Override
    TitleViewHolder createHolder() {
        // The casts of holder to FunctionServiceViewHolder rely on this subtype being returned.
        return createFunctionHolder();
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

}
