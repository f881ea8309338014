/*
 * Runs one weight-scale transfer over an already connected Bluetooth socket on its own thread.
 * run() sends a verify-time command, and DevicePackManager.arrangeMessage decodes each reply into
 * a map whose "result" entry drives the loop. The first 3 sends a data request using the reported
 * version. A 2 turns the collected records into the newest DetectionEntity through parseWeightList
 * and parseWeightData, posts it to the Handler and sends a delete command, and a 6 or 5 ends the
 * session. Every command is followed by a CommandRetryTask timer that the next read cancels. On
 * exit the address leaves BluetoothService.connectedAddresses and the socket is closed.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.valberia.jar.wt100.DeviceCommand;
import cn.com.valberia.jar.wt100.DevicePackManager;
import cn.com.valberia.jar.wt100.WTDeviceDataJar;

import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.DetectionEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class BmiReceiveThread extends Thread {
    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;

    private Handler handler;
    private final String deviceAddress;
    private Timer timer;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public BmiReceiveThread(Handler handler, String address, BluetoothAdapter bluetoothAdapter, BluetoothSocket socket) {
        this.handler = handler;
        this.deviceAddress = address;
        this.bluetoothAdapter = bluetoothAdapter;
        this.socket = socket;
    }

    /**
     * 单条数据解析
     */
    private DetectionEntity parseWeightData(WTDeviceDataJar deviceData) {
        // A ParseException here still returns the entity, only without time, weight or height.
        DetectionEntity entity = new DetectionEntity();
        // The fields are cast to int so they join as numbers. A day of 5 gives "-5", and the
        // format call below rewrites it as "-05".
        String detectionTime = "20"+(int) deviceData.m_iYear+"-"+(int) deviceData.m_iMonth+"-"+(int) deviceData.m_iDay
                +" "+(int) deviceData.m_iHour+":"+(int) deviceData.m_iMinute+":"+(int) deviceData.m_iSecond;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(detectionTime);
            detectionTime = sdf.format(date);

            // Weight is a signed 16-bit little-endian value in hundredths: a low byte of 0x4C and
            // a high byte of 0x1B give 0x1B4C = 6988, which is 69.88. A high byte of 0x80 or more
            // makes the short negative.
            ByteBuffer b = ByteBuffer.wrap(new byte[]{deviceData.mResult_L, deviceData.mResult_H});
            b.order(ByteOrder.LITTLE_ENDIAN);
            short s = b.getShort();
            Double weightValue = s / 100.0; // 体重数值

            entity.setDetectionTime(detectionTime);
            entity.setWeightValue(weightValue + "");
            // Height comes from the logged-in user's profile when present; otherwise it stays
            // unset.
            if(UserManager.getInstance().getCurrentUser() != null && !TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().height)){
                entity.setHeightValue(UserManager.getInstance().getCurrentUser().height);
            }
        } catch (ParseException e) {
            Log.e("BluetoothService", "BMI："+"parseBodyMassIndex() 报错！");
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 数据列表解析
     */
    private DetectionEntity parseWeightList(ArrayList<WTDeviceDataJar> list){
        // Expects at least one record, since both branches read list.get(0). With several records
        // the list is sorted in place, newest first, which also reorders
        // packManager.m_DeviceDatas, and only the head is parsed.
        DetectionEntity entity = new DetectionEntity();
        if(list.size() == 1) {
            entity = parseWeightData(list.get(0));
        }else{
            // 根据时间排序，获取最新的一条数据
            Collections.sort(list, new Comparator() {
                public int compareByMeasureTime(WTDeviceDataJar o1, WTDeviceDataJar o2) {
                    Long t1 = 0L;
                    Long t2 = 0L;
                    try {
                        String date1 = "20"+(int) o1.m_iYear+"-"+(int) o1.m_iMonth+"-"+(int) o1.m_iDay
                                +" "+(int) o1.m_iHour+":"+(int) o1.m_iMinute+":"+(int) o1.m_iSecond;
                        String date2 = "20"+(int) o2.m_iYear+"-"+(int) o2.m_iMonth+"-"+(int) o2.m_iDay
                                +" "+(int) o2.m_iHour+":"+(int) o2.m_iMinute+":"+(int) o2.m_iSecond;
                        t1 = dateFormat.parse(date1).getTime();
                        t2 = dateFormat.parse(date2).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Descending by time: for 10:00 and 10:05 this returns 1 and puts 10:05 first.
                    // A parse failure leaves the affected values at 0.
                    return t1 > t2 ? -1 : t1 < t2 ? 1 : 0;
                }
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByMeasureTime((WTDeviceDataJar) o1, (WTDeviceDataJar) o2);
                }
            });
            entity = parseWeightData(list.get(0));
        }

        return entity;
    }

    @Override
    public void run() {
        InputStream in;
        OutputStream out;
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
            byte[] buffer = new byte[1024];
            Map<String, String> resultMap = new HashMap<>();
            DevicePackManager packManager = new DevicePackManager();
            byte[] bytesAdjustTime = DeviceCommand.command_VerifyTime();
            out.write(bytesAdjustTime);
            timer = new Timer();
            // The retry task gets a freshly built verify-time command rather than the array just
            // written; the later commands follow the same pattern.
            timer.schedule(new CommandRetryTask(out, DeviceCommand.command_VerifyTime(), timer, "BMI"), 3*1000);
            String commandStr = "";
            // Logs the command as signed decimal bytes separated by spaces, so 0xA5 shows as -91.
            for(byte b : bytesAdjustTime){
                commandStr += " "+b;
            }
            Log.e("BluetoothService", "发送校验体重时间命令, 命令内容为:"+commandStr);
            // Makes only the first result of 3 send a data request; later replies of 3 pass
            // through without sending a command.
            boolean adjustTime = true;
            while (true) {
                int i = in.read(buffer);
                if(timer != null){
                    timer.cancel();
                }
                resultMap = packManager.arrangeMessage(buffer, i);
                // Integer.valueOf throws NumberFormatException when the "result" entry is missing
                // or not numeric.
                int result = Integer.valueOf(resultMap.get("result"));
                Log.e("BluetoothService", "体重返回结果："+result);
                if (3 == result && adjustTime) {
                    adjustTime = false;
                    Log.e("BluetoothService", "设置体重时间成功。");
                    String version = resultMap.get("version");
                    // The version taken from this same reply is passed into the data request.
                    out.write(DeviceCommand.command_requestData(version));
                    // A fresh Timer is needed because the previous one was cancelled, and a
                    // cancelled Timer rejects new tasks.
                    timer = new Timer();
                    timer.schedule(new CommandRetryTask(out, DeviceCommand.command_requestData(version), timer, "BMI"), 3*1000);
                    Log.e("BluetoothService", "发送数据接收命令。");
                }
                if (2 == result) {
                    // records aliases m_DeviceDatas. The entry count is logged before the clear,
                    // which keeps later rounds from resending the same records.
                    ArrayList<WTDeviceDataJar> records = packManager.m_DeviceDatas;
                    DetectionEntity notifyData = parseWeightList(records);
                    // parseWeightData never returns null, so a message is posted on every reply of
                    // 2, even one holding a partial entity.
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 0;
                    msg.obj = notifyData;
                    handler.sendMessage(msg);
                    Log.e("BluetoothService", "体重数据接收成功,本次获得数据条数："+records.size());
                    packManager.m_DeviceDatas.clear();
                    out.write(DeviceCommand.command_delData());
                    timer = new Timer();
                    timer.schedule(new CommandRetryTask(out, DeviceCommand.command_delData(), timer, "BMI"), 3*1000);
                    Log.e("BluetoothService", "发送删除体重数据命令。");
                }
                // Ends the session without sending a delete command.
                if (6 == result) {
                    Log.e("BluetoothService", "请求体重数据命令成功返回，本次接收无新数据。");
                    break;
                }
                if (5 == result) {
                    Log.e("BluetoothService", "删除体重数据成功；");
                    break;
                }
            }
            // Reached only after a 6 or 5 reply; the catch block repeats this removal, so the
            // address is dropped on both paths.
            BluetoothService.connectedAddresses.remove(deviceAddress);
            in.close();
            out.close();
            socket.close();
            Log.e("BluetoothService", "socket关闭，本次体重传输完成；");
        } catch (IOException e) {
            BluetoothService.connectedAddresses.remove(deviceAddress);
            if(timer != null){
                timer.cancel();
            }
            if(socket != null){
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }
}
