/*
 * Custom LinearLayout that renders a topic body from a list of content blocks. Each block adds a
 * TextView for non-empty text, then one RatioImageView per image URL. An image's size is read from
 * "w" and "h" path segments after the URL's "?" and scaled by a density factor. Every image opens
 * PhotoViewActivity over the full list of images, starting at its own index. setContents clears
 * the layout and rebuilds it, so it can be called again with new data.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoViewActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.TopicDetail;
import com.belvalin.hs.healthcloud.patient.view.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class TopicContentLayout extends LinearLayout {

    private ImageLoader imageLoader;
    /**
     * The density is clamped to at least 2, halved, then clamped to at least 1. Density 3 gives
     * 1.5, while densities 1.5 and 2 both give 1.
     */
    private float scale;

    public TopicContentLayout(Context context) {
        super(context);
        init(context);
    }

    public TopicContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        imageLoader = new ImageLoader(context);
        setGravity(Gravity.CENTER_HORIZONTAL);

        scale = getResources().getDisplayMetrics().density;
        scale = scale < 2 ? 2 : scale;
        scale = scale / 2;
        scale = scale < 1 ? 1 : scale;
    }

    /**
     * Looks only at the part from "?" onward, split on "/", and takes the token after "w" as the
     * width and after "h" as the height, each times scale. For "a.jpg?x/w/600/h/400" with scale
     * 1.5, it returns {900, 600}. A URL with no "?" gives {0, 0}. A non-numeric value or a
     * trailing "w"/"h" ends the loop through the catch, and values parsed before it are kept.
     */
    private int[] parseImageSize(String url) {
        int[] imageSize = new int[]{0, 0};

        int index = url.indexOf("?");
        if (index < 0) {
            return imageSize;
        } else {
            url = url.substring(index);
        }

        String[] contents = url.split("/");
        if (contents != null && contents.length > 0) {
            try {
                int length = contents.length;
                for (int i = 0; i < length; i++) {
                    String content = contents[i];
                    if ("w".equals(content)) {
                        imageSize[0] = (int) (Integer.parseInt(contents[i + 1]) * scale);
                    } else if ("h".equals(content)) {
                        imageSize[1] = (int) (Integer.parseInt(contents[i + 1]) * scale);
                    }
                }
            } catch (Exception e) {
            }
        }
        return imageSize;
    }

    public void setContents(List<TopicDetail.TopicContent> contentList) {
        // Clearing first stops repeated calls from appending duplicate views.
        removeAllViews();
        if (contentList == null || contentList.isEmpty()) {
            return;
        }

        // Collects every URL in the same order as the build loop below, so the running image index
        // matches a position in this list.
        final List<String> allImages = new ArrayList<>();
        for (TopicDetail.TopicContent content : contentList) {
            if (content.imgs != null && !content.imgs.isEmpty()) {
                allImages.addAll(content.imgs);
            }
        }

        // Screen width minus the XL dimension on each side; an image is only given an explicit
        // width when it is narrower than this.
        final int maxWidth = ScreenUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.XL) * 2;
        int index = 0;
        for (TopicDetail.TopicContent content : contentList) {
            if (!TextUtils.isEmpty(content.content)) {
                // Inflated without a parent, so the layout params of the XML root are dropped and
                // addView applies default ones.
                TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_topic_content_text, null);
                view.setText(content.content);
                addView(view);
            }

            LayoutParams params;
            if (content.imgs != null) {
                for (int i = 0; i < content.imgs.size(); i++) {
                    RatioImageView imageView = new RatioImageView(getContext());
                    UiUtils.setPressFeedback(imageView);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.L);
                    params.gravity = Gravity.CENTER_HORIZONTAL;

                    String url = content.imgs.get(i);
                    int[] imageSize = parseImageSize(url);
                    // When both dimensions are known, the ratio is width over height, for example
                    // 900/600 = 1.5. The width stays MATCH_PARENT unless the scaled width is below
                    // maxWidth.
                    if (imageSize[0] != 0 && imageSize[1] != 0) {
                        imageView.setRatio((float) imageSize[0] / (float) imageSize[1]);
                        if (imageSize[0] < maxWidth) {
                            params.width = imageSize[0];
                        }
                    } else {
                        params.width = LayoutParams.WRAP_CONTENT;
                        imageView.setRatio(0);
                    }
                    imageLoader.load(imageView, url, ImageLoader.ImageSize.LARGE);
                    addView(imageView, params);

                    // index keeps counting across all content blocks, so it is copied into a final
                    // local that each click listener keeps.
                    final int finalIndex = index;
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view's context must be an Activity, or this cast fails on tap.
                            PhotoViewActivity.start((Activity) getContext(), allImages, finalIndex);
                        }
                    });
                    index++;
                }
            }
        }
    }

}
