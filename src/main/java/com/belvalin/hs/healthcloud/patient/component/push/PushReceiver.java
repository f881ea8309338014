/*
 * Handles push SDK broadcasts by switching on the int "action" extra. On a new client id, it
 * starts alias binding through PushHelper. On a pass-through message, it decodes the payload into
 * a PushModel and shows a notification that opens the model's url. It also logs the model's params
 * and posts a NewMessageEvent on the default EventBus when the model has an id.
 */
package com.belvalin.hs.healthcloud.patient.component.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.PushModel;
import com.belvalin.hs.healthcloud.patient.entity.event.NewMessageEvent;

public class PushReceiver extends BroadcastReceiver {

    private void showNotification(Context context, PushModel model) {
        // The request code is model.hashCode(). With FLAG_UPDATE_CURRENT, a PendingIntent matching
        // an existing one takes the new intent's extras instead of keeping the old ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, model.hashCode(),
                IntentUtils.getUrlIntent(context, model.url), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(model.title)
                .setContentText(model.content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .build();
        // The id is the current millisecond time cast to int, which keeps only its low 32 bits.
        // Each call usually gets a new id, so notifications stack instead of replacing one
        // another.
        NotificationManagerCompat.from(context).notify((int) System.currentTimeMillis(), notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        //noinspection SwitchIntDef
        switch (bundle.getInt("action")) {
            // 获取ClientID(CID)
            // 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
            case 10002:
                // This cid is only logged. bindWithClientId reads the id from the SDK again, using
                // the application instance instead of the receiver's context.
                String cid = bundle.getString("clientid");
                Log.d("GetuiSdkDemo", "GET_CLIENTID = " + cid);
                PushHelper.bindWithClientId(BaseApp.getInstance());
                break;

            // 第三方应用需要处理的透传消息
            case 10001:
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // The bytes are decoded with the platform default charset, which is UTF-8 on
                    // Android.
                    String data = new String(payload);
                    LogUtils.log(data);
                    PushModel model = PushHelper.parseModel(data);
                    // A payload that does not parse as PushModel JSON is dropped with no
                    // notification.
                    if (model != null) {
                        showNotification(context, model);
                        PushHelper.logPayload(model.params);
                        // Only a model with a non-empty id tells subscribers about a new message.
                        // A model without an id still gets a notification.
                        if (!TextUtils.isEmpty(model.id)) {
                            EventBus.getDefault().post(new NewMessageEvent());
                        }
                    }
                }
                break;

            case 10007:
                // The online state is only logged, and nothing else reacts to it.
                boolean online = bundle.getBoolean("onlineState");
                Log.d("GetuiSdkDemo", "online = " + online);
                break;

            // Any other action is ignored.
            default:
                break;
        }
    }
}
