/*
 * Renders the messages of one answer's thread as ListView rows, each with sender name and title,
 * date, text and up to three image thumbnails. The owning adapter creates it with a message list
 * and calls setParticipants once for the names and avatars. On later binds it calls updateDialogs
 * to swap in a new list and new doctor details, which redraws the rows. getView picks doctor or
 * patient styling from each message's userReply, splits its comma-separated image URLs, and wires
 * each thumbnail tap to the photo viewer with the full URL list.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoViewActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.InquiryDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class DialogAdapter extends BaseAdapter {

    private Context context;

    /**
     * Backs getCount and getItem directly, so it must not be null; updateDialogs replaces it
     * wholesale.
     */
    private List<InquiryDetailInfo.SingleDialogInfo> dialogs;

    private ImageLoader imageLoader;

    /**
     * Shared by every row; the doctor fields come from setParticipants or updateDialogs, while the
     * patient fields are set only by setParticipants.
     */
    private String doctorName;
    private String doctorTitle;
    private String doctorAvatar;
    private String doctorId;
    private String patientName;
    private String patientAvatar;

    public DialogAdapter(Context context, List<InquiryDetailInfo.SingleDialogInfo> dialogs) {
        this.context = context;
        this.dialogs = dialogs;
        this.imageLoader = new ImageLoader(this.context);
    }

    // Opens the photo viewer on all images of the dialog, starting at the given position
    private void setImageClickListeners(View image_view, final int position, final List<String> list_urls) {
        image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the viewer a fresh ArrayList holding all of the message's URLs, including
                // any beyond the three thumbnails.
                ArrayList<String> temp = new ArrayList<String>();
                for (String url : list_urls) {
                    temp.add(url);
                }
                // The cast means the adapter must be built with an Activity context, or this tap
                // throws ClassCastException.
                PhotoViewActivity.start((Activity) context, temp, position);
            }
        });
    }


    /**
     * Does not notify the list, so it should run before the adapter is attached; until then, rows
     * render without names or avatars.
     */
    public void setParticipants(String patientName, String patientAvatar,String doctorName, String doctorTitle, String doctorAvatar, String doctorId) {
        this.patientName = patientName;
        this.patientAvatar = patientAvatar;
        this.doctorName = doctorName;
        this.doctorTitle = doctorTitle;
        this.doctorAvatar = doctorAvatar;
        this.doctorId = doctorId;
    }

    /**
     * Keeps the patient fields from setParticipants, then notifyDataSetChanged rebinds every
     * visible row with the new thread.
     */
    public void updateDialogs(List<InquiryDetailInfo.SingleDialogInfo> dialogs, String doctorName, String doctorTitle, String doctorAvatar, String doctorId) {
        this.dialogs = dialogs;
        this.doctorName = doctorName;
        this.doctorTitle = doctorTitle;
        this.doctorAvatar = doctorAvatar;
        this.doctorId = doctorId;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dialogs.size();
    }

    @Override
    public Object getItem(int i) {
        return dialogs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids are not stable across updateDialogs.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        InquiryDetailInfo.SingleDialogInfo info = dialogs.get(position);

        final DialogViewHolder holder;
        // Inflates only when no recycled row is offered and caches the looked-up views in the tag,
        // so later binds skip findViewById.
        if (view == null) {
            // With a null parent, the layout params on the item's root element are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_inquiry_detail_inner, null);//获取自定义布局的View
            holder = new DialogViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (DialogViewHolder) view.getTag();
        }

        // Hides the divider on the first row only, so dividers appear only between rows.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // A userReply of "0" gives the doctor's look; any other value, including null, gives the
        // patient's. INVISIBLE rather than GONE keeps the avatar's space so the text stays
        // aligned.
        if("0".equals(info.userReply)){
            holder.avatarImage.setVisibility(View.VISIBLE);
            imageLoader.load(holder.avatarImage, doctorAvatar, ImageLoader.ImageSize.SMALL, R.mipmap.ic_doctor_default, null);

        }else {
            holder.avatarImage.setVisibility(View.INVISIBLE);
        }

        holder.dateText.setText(info.date);
        holder.contentText.setText(info.content);

        // Both branches set the text, size and colour because a recycled row may last have shown
        // the other kind of message.
        if("0".equals(info.userReply)){
            holder.nameText.setText(doctorName);
            holder.titleText.setText(doctorTitle);
            holder.nameText.setTextSize(16);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.tc1));
        }else{
            holder.nameText.setText(patientName);
            holder.titleText.setText(String.format("",patientAvatar));
            holder.nameText.setTextSize(12);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.tc3));
        }

        UiUtils.setPressFeedback(holder.avatarImage);
        // The avatar opens the doctor detail screen with doctorId under "extra_doctor_id".
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(
                        new Intent(context, DoctorDetailActivity.class)
                                .putExtra("extra_doctor_id", doctorId)
                );
            }
        });

        // A null or empty contentImgs gives an empty list; "a.jpg,b.jpg" gives two entries, and
        // "a.jpg," gives one because split drops trailing empty strings.
        List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(info.contentImgs)) {
            String[] urls = info.contentImgs.split(",");
            for (String url : urls) {
                images.add(url);
            }
        }

        if (images == null || images.isEmpty()) {
            holder.imagesLayout.setVisibility(View.GONE);
        } else {
            holder.imagesLayout.setVisibility(View.VISIBLE);

            // Shows one, two or three thumbnails by count, hiding the rest. With five URLs, only
            // the first three appear, but the viewer still receives all five.
            if (images.size() == 1) {
                holder.topicImage0.setVisibility(View.VISIBLE);
                holder.topicImage1.setVisibility(View.GONE);
                holder.topicImage2.setVisibility(View.GONE);

                imageLoader.load(holder.topicImage0, images.get(0), ImageLoader.ImageSize.SMALL);
            } else if (images.size() == 2) {
                holder.topicImage0.setVisibility(View.VISIBLE);
                holder.topicImage1.setVisibility(View.VISIBLE);
                holder.topicImage2.setVisibility(View.GONE);

                imageLoader.load(holder.topicImage0, images.get(0), ImageLoader.ImageSize.SMALL);
                imageLoader.load(holder.topicImage1, images.get(1), ImageLoader.ImageSize.SMALL);
            } else {
                holder.topicImage0.setVisibility(View.VISIBLE);
                holder.topicImage1.setVisibility(View.VISIBLE);
                holder.topicImage2.setVisibility(View.VISIBLE);

                imageLoader.load(holder.topicImage0, images.get(0), ImageLoader.ImageSize.SMALL);
                imageLoader.load(holder.topicImage1, images.get(1), ImageLoader.ImageSize.SMALL);
                imageLoader.load(holder.topicImage2, images.get(2), ImageLoader.ImageSize.SMALL);
            }

            // Each index is the image the viewer opens on; thumbnails hidden as GONE take no taps,
            // so only indices present in the list are reached.
            setImageClickListeners(holder.topicImage0, 0, images);
            setImageClickListeners(holder.topicImage1, 1, images);
            setImageClickListeners(holder.topicImage2, 2, images);
        }

        return view;//返回自定义布局的View到ListView中
    }

    /**
     * Caches the row's views and fixes the thumbnail size once, when the row is inflated.
     */
    static class DialogViewHolder {
        TextView nameText;
        TextView titleText;
        TextView dateText;
        TextView contentText;
        ImageView avatarImage;
        View divider;

        CircleImageView topicImage0;
        CircleImageView topicImage1;
        CircleImageView topicImage2;
        LinearLayout imagesLayout;

        DialogViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_position1);
            titleText = (TextView) view.findViewById(R.id.tv_position2);
            dateText = (TextView) view.findViewById(R.id.tv_ago);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            avatarImage = (ImageView) view.findViewById(R.id.iv_head);
            divider = view.findViewById(R.id.divider);

            topicImage0 = (CircleImageView) view.findViewById(R.id.iv_topic_img0);
            topicImage1 = (CircleImageView) view.findViewById(R.id.iv_topic_img1);
            topicImage2 = (CircleImageView) view.findViewById(R.id.iv_topic_img2);
            imagesLayout = (LinearLayout) view.findViewById(R.id.ll_imgs_content);

            // Three square thumbnails share the remaining row width
            int photoSize = (ScreenUtils.getScreenWidth() - view.getResources().getDimensionPixelSize(R.dimen.XL) * 3 - UiUtils.dpToPx(45) - view.getResources().getDimensionPixelSize(R.dimen.L) * 2) / 3;
            LinearLayout.LayoutParams params_photo = new LinearLayout.LayoutParams(photoSize, photoSize);
            LinearLayout.LayoutParams params_photo_last = new LinearLayout.LayoutParams(photoSize, photoSize);
            // Only the first two thumbnails get a right margin of L, which matches the two L gaps
            // subtracted above; the last one uses params with no margin.
            params_photo.rightMargin = view.getResources().getDimensionPixelSize(R.dimen.L);

            topicImage0.setLayoutParams(params_photo);
            topicImage1.setLayoutParams(params_photo);
            topicImage2.setLayoutParams(params_photo_last);
        }
    }


}
