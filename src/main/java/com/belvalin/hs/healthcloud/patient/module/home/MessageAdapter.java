package com.belvalin.hs.healthcloud.patient.module.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MessageData;

import java.util.List;

/**
 * One adapter instance shows one kind of list. The layout and the holder class are both picked
 * from messageType, which is fixed in the constructor, and every row uses the same holder.
 */
public class MessageAdapter extends
		BaseRecyclerAdapter<MessageData.MessageInfo, RecyclerView.ViewHolder> {

    private ImageLoader imageLoader;
	private String messageType;
	
	

	public MessageAdapter(Context context, List<MessageData.MessageInfo> datas,String messageType) {
		super(context, datas);
		imageLoader = new ImageLoader(context);
		this.messageType = messageType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast only holds because onCreateViewHolder branches on the same messageType with
        // the same comparisons. Any change to the type checks must be made in both methods.
        if (MyConsultActivity.TYPE_CONSULT.equals(messageType)) {
            MyConsultHolder myConsultHolder = (MyConsultHolder) holder;
            if (list != null) {
                MessageData.MessageInfo info = list
                        .get(position);
                myConsultHolder.titleText.setText(info.title);

                myConsultHolder.contentText.setText(info.content);

                // The date is written only when time is non-empty, so a null time never reaches
                // the concatenation below.
                if (!TextUtils.isEmpty(info.time)) {
                    myConsultHolder.dateText.setText(""
                            + info.time);
                }
                myConsultHolder.askTypeText.setVisibility(View.VISIBLE);
                imageLoader.load(myConsultHolder.icon,
                        info.icon,
                        R.mipmap.ic_doctor_default);

                // Both branches set the visibility. A recycled row therefore never keeps the red
                // dot of the item it showed before.
                if (info.is_read) {
                    myConsultHolder.redPoint.setVisibility(View.GONE);
                } else {
                    myConsultHolder.redPoint.setVisibility(View.VISIBLE);
                }
            }

        }else if (MyConsultActivity.TYPE_SYSTEM.equals(messageType)){
			NotifyHolder notifyHolder = (NotifyHolder)holder;
			if (list != null) {
				MessageData.MessageInfo info = list.get(position);
				if (!TextUtils.isEmpty(info.time)) {
					notifyHolder.timeText.setText(""+info.time);
				}
				notifyHolder.titleText.setText(""+info.title);
                notifyHolder.contentText.setText(""+info.content);

                // Unread notifications are marked by fake-bold content text instead of a dot.
                // Setting it both ways resets recycled rows.
                if (info.is_read) {
                    notifyHolder.contentText.getPaint().setFakeBoldText(false);
                }else {
                    notifyHolder.contentText.getPaint().setFakeBoldText(true);
                }
			}
		}else if ("TYPE_MESSAGE".equals(messageType)||MyConsultActivity.TYPE_ACTIVITY.equals(messageType)||MyConsultActivity.TYPE_NOTICE.equals(messageType)){
			MessageHolder messageHolder = (MessageHolder)holder;
			if (list != null)
            {
                MessageData.MessageInfo info = list
                        .get(position);
                messageHolder.titleText.setText(info.title);
                messageHolder.contentText.setText(info.content);
                if (!TextUtils.isEmpty(info.time))
                {
                	messageHolder.dateText.setText(""
                            + info.time);
                }
                // In the combined message list, each item's own type chooses the icon. Consult
                // items and notify items each have a plain icon and a red unread variant.
                if ("TYPE_MESSAGE".equals(messageType)) {
                	if (MyConsultActivity.TYPE_CONSULT.equals(info.type)) {
						if (info.is_read) {
							messageHolder.icon
									.setImageResource(R.mipmap.icon_message_wenzhen);
						}else {
							messageHolder.icon.setImageResource(R.mipmap.icon_consult_msg_red);
						}
					}else if (MyConsultActivity.TYPE_SYSTEM.equals(info.type)) {
						if (info.is_read) {
							messageHolder.icon.setImageResource(R.mipmap.icon_system_msg);
						}else {
							messageHolder.icon.setImageResource(R.mipmap.icon_system_msg_red);
						}
					}
				}else if (MyConsultActivity.TYPE_ACTIVITY.equals(messageType)||MyConsultActivity.TYPE_NOTICE.equals(messageType)) {
                    if (info.is_read) {
                        messageHolder.icon.setImageResource(R.mipmap.ic_inform_xiaoxi);
                    }else {
                        messageHolder.icon.setImageResource(R.mipmap.ic_inform_xiaoxi_red);
                    }
				}
            }
		}

	}

	/**
	 * viewType is ignored because one adapter has only one layout. If messageType matches no
	 * branch, this returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (MyConsultActivity.TYPE_CONSULT.equals(messageType)) {
            // With a null root, the layout_* attributes of the item's root view are not applied.
            View view = inflater.inflate(R.layout.item_myconsult,
                    null);
            holder = new MyConsultHolder(view);
        }else if (MyConsultActivity.TYPE_SYSTEM.equals(messageType)){
        	View view = inflater.inflate(R.layout.item_notify, null);
        	holder = new NotifyHolder(view);
		}else if ("TYPE_MESSAGE".equals(messageType)||MyConsultActivity.TYPE_ACTIVITY.equals(messageType)||MyConsultActivity.TYPE_NOTICE.equals(messageType)) {
            View view = inflater.inflate(R.layout.item_message_center, null);
            holder = new MessageHolder(view);
		}

		return holder;
	}

    class MyConsultHolder extends RecyclerView.ViewHolder {

        private CircleImageView icon;
        private View redPoint;
        private TextView titleText;
        private TextView contentText;
        private TextView dateText;
        private TextView askTypeText;

        public MyConsultHolder(View itemView) {
            super(itemView);
            icon = (CircleImageView) itemView.findViewById(R.id.civ_icon);
            redPoint = itemView.findViewById(R.id.redPoint);
            titleText = (TextView) itemView.findViewById(R.id.tv_myconsult);
            contentText = (TextView) itemView.findViewById(R.id.tv_consult_content);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            askTypeText = (TextView) itemView.findViewById(R.id.tv_askType);
        }
    }

	class NotifyHolder extends RecyclerView.ViewHolder{
		
		private TextView timeText;
		private TextView titleText;
		private TextView contentText;

		public NotifyHolder(View itemView) {
			super(itemView);
			contentText = (TextView) itemView.findViewById(R.id.tv_des);
			timeText = (TextView) itemView.findViewById(R.id.tv_time);
			titleText = (TextView) itemView.findViewById(R.id.tv_title);
		}
		
	}
	/**
	 * Uses the same view ids as MyConsultHolder, but these ids belong to item_message_center,
	 * where the icon is a plain ImageView.
	 */
	class MessageHolder extends RecyclerView.ViewHolder{
		
		private ImageView icon;
		private TextView titleText;
		private TextView contentText;
		private TextView dateText;

		public MessageHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.civ_icon);
			titleText = (TextView) itemView.findViewById(R.id.tv_myconsult);
			contentText = (TextView) itemView.findViewById(R.id.tv_consult_content);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
		}
		
	}
}
