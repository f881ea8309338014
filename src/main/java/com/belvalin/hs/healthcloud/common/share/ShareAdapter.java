/*
 * Turns each platform name in the list into one row of the share grid: the four known ShareSDK
 * platforms get a fixed label and icon, and any other name is shown as its own text with no icon.
 * The adapter holds the list it was given and reads it on every bind and count, so the list's
 * order is the row order.
 */
package com.belvalin.hs.healthcloud.common.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.R;

import java.util.List;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Items of the share panel: one icon with its label per ShareSDK platform name.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<String> platforms;

    public ShareAdapter(Context context, List<String> platforms) {
        this.inflater = LayoutInflater.from(context);
        this.platforms = platforms;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so the row gets the grid's layout params, with attachToRoot
        // false because RecyclerView adds the view itself.
        return new ViewHolder(inflater.inflate(R.layout.item_share, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String platform = platforms.get(position);
        if (Wechat.NAME.equals(platform)) {
            holder.bind("微信", R.mipmap.ic_share_wechat);
        } else if (WechatMoments.NAME.equals(platform)) {
            holder.bind("朋友圈", R.mipmap.ic_share_moments);
        } else if (QQ.NAME.equals(platform)) {
            holder.bind("QQ", R.mipmap.ic_share_qq);
        } else if (SinaWeibo.NAME.equals(platform)) {
            holder.bind("微博", R.mipmap.ic_share_weibo);
        } else {
            // An unknown platform shows its raw name, and icon 0 clears any drawable left on a
            // recycled holder from an earlier row.
            holder.bind(platform, 0);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the same list object passed to the constructor, so a change to that list alters
        // the count the next time it is read.
        return platforms.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView shareText;

        ViewHolder(View itemView) {
            super(itemView);
            shareText = (TextView) itemView.findViewById(R.id.tv_share);
        }

        void bind(String label, int iconRes) {
            shareText.setText(label);
            // The icon sits above the text (second slot), and 0 sets no drawable, which matters
            // because holders are reused for other platforms.
            shareText.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
    }
}
