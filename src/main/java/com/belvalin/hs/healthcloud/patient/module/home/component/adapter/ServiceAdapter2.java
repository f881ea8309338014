/*
 * Shows home-page service shortcuts in a RecyclerView. Each cell is a quarter of the screen wide
 * with an icon, a title and an optional recommend label, and taps lead to the more-services screen
 * or the entry's hoplink. Hoplink taps pass two gates first: needPhone entries require a bound
 * mobile number, and certified entries require real-name verification. Each gate offers a dialog
 * leading to the matching screen. Every tap is also reported through HomeRouter before any
 * navigation.
 */
package com.belvalin.hs.healthcloud.patient.module.home.component.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloud.patient.module.router.AppointmentRouter;
import com.belvalin.hs.healthcloud.patient.module.router.HomeRouter;
import com.belvalin.hs.healthcloud.patient.module.home.myservice.MoreServiceActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.BindMobileActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;

import java.util.List;

public class ServiceAdapter2 extends BaseRecyclerAdapter {
    private ImageLoader imageLoader;

    /**
     * Items are an untyped list. bindServiceHolder casts each one to
     * HomeEntity.FunctionIconsEntity, so the list must hold only that type.
     */
    public ServiceAdapter2(Context context, List items) {
        super(context, items);
        imageLoader = new ImageLoader(context);
    }

    public ServiceViewHolder createServiceHolder(ViewGroup parent, int viewType) {
        return new ServiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_service_item, parent, false), imageLoader);
    }

    public void bindServiceHolder(ServiceViewHolder holder, int position) {
        final HomeEntity.FunctionIconsEntity item = (HomeEntity.FunctionIconsEntity) getItem(position);
        holder.bind(item);
        // A new listener is set on every bind, replacing the one left from the cell's previous
        // item.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal hoplink "more" marks the more-services entry rather than a URL. bind
                // shows a local icon for the same value.
                if ("more".equals(item.hoplink)) {
                    HomeRouter.openFollowUp();
                    context.startActivity(new Intent(context, MoreServiceActivity.class));//跳转到更多界面展示
                } else {
                    // 此处打开hoplink
                    HomeRouter.openUrlModule(item.hoplink);

                    // The phone check comes first, so an entry with needPhone 1 and certified 1
                    // asks for a phone number before checking verification. Only a value of
                    // exactly 1 turns either gate on.
                    if (1 == item.needPhone && UserManager.getInstance().hasNoMobile()) {
                        showBindPhoneDialog();
                    } else if (1 == item.certified) {
                        if (UserManager.getInstance().isVerified()) {
                            IntentUtils.openUrl(context, item.hoplink);
                        } else {
                            // Unverified users get a confirm dialog naming the entry's mainTitle,
                            // whose button opens AuthChooseActivity. The URL is not opened in this
                            // case.
                            UiUtils.showConfirmDialog(context, "未实名认证", "您好，查看" + item.mainTitle + ",需要您先实名认证！", "去实名", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AuthChooseActivity.class));
                                }
                            });
                        }
                    } else {
                        IntentUtils.openUrl(context, item.hoplink);
                    }
                }
            }
        });

    }

    /**
     * Reports through AppointmentRouter when the dialog is shown and on each button. Confirming
     * opens BindMobileActivity, while cancelling only reports.
     */
    private void showBindPhoneDialog() {
        AppointmentRouter.openBindPhonePopup();
        UiUtils.showConfirmDialogWithCancel(context, "温馨提示", "您好，欲享受本服务，请先绑定手机号！", "去绑定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentRouter.clickBindPhoneQbd();
                context.startActivity(new Intent(context, BindMobileActivity.class));
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentRouter.clickBindPhoneQx();
            }
        });
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindServiceHolder((ServiceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every cell uses home_service_item.
        return createServiceHolder(parent, viewType);
    }


    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Computed per holder from the screen width with truncating division. For example, 1080
         * pixels gives 270 per cell.
         */
        int itemWidth = ScreenUtils.getScreenWidth() / 4;
        LinearLayout container;
        ImageView iconView;
        TextView titleView;
        TextView recommendView;
        ImageLoader imageLoader;
        int margin;
        RelativeLayout.LayoutParams params;

        ServiceViewHolder(View view, ImageLoader imageLoader) {
            super(view);
            this.imageLoader = imageLoader;
            container = (LinearLayout) view.findViewById(R.id.home_service_func);
            titleView = (TextView) view.findViewById(R.id.home_service_func_title);
            recommendView = (TextView) view.findViewById(R.id.txt_recommendtitle);
            iconView = (ImageView) view.findViewById(R.id.home_service_func_img);
            margin = (int) container.getResources().getDimension(R.dimen.M);
            // params is the container's own layout params object, so setting its width here and
            // its margins in bind changes the container directly. The cast requires the
            // container's parent in home_service_item to be a RelativeLayout.
            params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            params.width = itemWidth;
        }

        protected void bind(HomeEntity.FunctionIconsEntity entity) {
            titleView.setText(entity.mainTitle);
            if (TextUtils.isEmpty(entity.recommendTitle)) {
                recommendView.setVisibility(View.GONE);
            } else {
                recommendView.setVisibility(View.VISIBLE);
                recommendView.setText(entity.recommendTitle);
            }
            if ("more".equals(entity.hoplink)) {
                iconView.setImageResource(R.mipmap.ic_service_more);
            } else {
                imageLoader.load(iconView, entity.imgUrl);
            }

            // Margins are reset on every bind to the R.dimen.M size, which getDimension returns in
            // pixels and is truncated to an int.
            params.rightMargin = margin;
            params.leftMargin = margin;
        }
    }

}
