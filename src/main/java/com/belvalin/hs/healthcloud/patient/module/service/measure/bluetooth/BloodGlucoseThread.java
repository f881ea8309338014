/*
 * Runs on its own thread to talk to a blood glucose meter over a BluetoothSocket that is already
 * open. run drives a request and reply loop: it writes a command, arms a 3000 ms CommandRetryTask,
 * then blocks on read. Each reply goes to DevicePackManager.arrangeMessage, and the code it
 * returns picks the next command. On code 1 the collected entries are reduced to the newest one by
 * parseGlucoseList and parseGlucoseData and posted to the handler. Code 5 ends the loop and closes
 * the streams and socket.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.valberia.jar.cmssxt.CmssxtDataJar;
import cn.com.valberia.jar.cmssxt.DeviceCommand;
import cn.com.valberia.jar.cmssxt.DevicePackManager;

import com.belvalin.hs.healthcloud.patient.entity.DetectionEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.BloodSugarTiming;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;

public class BloodGlucoseThread extends Thread {

    private final String deviceAddress;
    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;
    private Handler handler;
    /**
     * Parses each entry's m_saveDate, both for sorting and for the result, and formats the parsed
     * time back into the same pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * A new Timer is made for every command sent, because a cancelled java.util.Timer cannot take
     * new tasks. It is cancelled on every read and in the failure path.
     */
    private Timer timeoutTimer;

    public BloodGlucoseThread(Handler handler, String deviceAddress, BluetoothAdapter bluetoothAdapter, BluetoothSocket socket) {
        this.handler = handler;
        this.deviceAddress =deviceAddress;
        this.bluetoothAdapter=bluetoothAdapter;
        this.socket = socket;
    }


    /**
     * Converts one device entry into a DetectionEntity: the time is parsed and formatted back with
     * the same pattern, the value is stored as a string, detection type is fixed at 1 and test
     * period at BloodSugarTiming.SJ's code. If m_saveDate doesn't match the pattern, the
     * ParseException is logged and an entity with none of these fields set is returned, not null.
     */
    private DetectionEntity parseGlucoseData(CmssxtDataJar dataJar){
        DetectionEntity dataSs = new DetectionEntity();
        try {
            Date tmpTime = dateFormat.parse(dataJar.m_saveDate);
            Log.e("BluetoothService", "血糖测量时间：" + "原始时间：" + dataJar.m_saveDate+";值：" + dataJar.m_data+"; " );
            double bloodValue = dataJar.m_data;
            String date = dateFormat.format(tmpTime) ;
            dataSs.setDetectionTime(date);
            dataSs.setDetectionType(1);
            dataSs.setGlucoseValue("" + bloodValue);
            dataSs.setTestperiod("" +  BloodSugarTiming.SJ.getCode());
        } catch (ParseException e) {
            Log.e("BluetoothService", "血糖：parseBloodGlucose() 报错！");
            e.printStackTrace();
        }

        return dataSs;
    }
    /**
     * Picks the newest entry. A single entry is used directly; otherwise the list is sorted in
     * place, newest first, and element 0 is taken, so the caller's list (the manager's
     * m_DeviceDatas) is reordered. An empty list takes the sort branch, where get(0) throws
     * IndexOutOfBoundsException, and run's catch block handles it.
     */
    private DetectionEntity parseGlucoseList(ArrayList<CmssxtDataJar> dataJars) {
        DetectionEntity dataSs = new DetectionEntity();
        if (dataJars.size() == 1) {
            dataSs=parseGlucoseData(dataJars.get(0));
        } else { //按时间排序，取最新
            Comparator comp = new Comparator() {
                public int compare(Object p1, Object p2) {
                    return compareByTime((CmssxtDataJar) p1, (CmssxtDataJar) p2);
                }
                // Sorts in descending order: if p1's time is later it returns -1, so p1 comes
                // first. A date that fails to parse leaves its time at 0. If p1 fails, time2 is
                // never parsed, so the pair compares equal.
                public int compareByTime(CmssxtDataJar p1, CmssxtDataJar p2) {
                    Long time1 = 0L;
                    Long time2 = 0L;
                    try {
                        time1 = dateFormat.parse(p1.m_saveDate).getTime();
                        time2 = dateFormat.parse(p2.m_saveDate).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return (time1 > time2 ? -1 : (time1 < time2 ? 1 : 0));
                }
            };
            Collections.sort(dataJars, comp);
            dataSs=parseGlucoseData(dataJars.get(0));
        }
        return dataSs;
    }

    @Override
    public void run() {
        try {
            InputStream mm_InStream = socket.getInputStream();
            OutputStream mm_OutStream = socket.getOutputStream();
            DevicePackManager pManager = new DevicePackManager();
            byte[] buffer = new byte[1024];
            //发送读取ID命令
            mm_OutStream.write(DeviceCommand.command_ReadID());
            Log.e("BluetoothService", "发送血糖ReadID命令");
            timeoutTimer = new Timer();
            // The timer is armed after the write. The task fires 3000 ms later unless a reply
            // arrives first, in which case the return from read cancels it.
            timeoutTimer.schedule(new CommandRetryTask(mm_OutStream,DeviceCommand.command_ReadID(), timeoutTimer,"BG"), 3000);
            while (true) {
                int result = -1;
                //如果没有收到消息，下面就会一直等待。
                int numBytes = mm_InStream.read(buffer);
                // Any return from read, even a partial packet, cancels the pending task. The
                // buffer is reused on every pass, so numBytes is passed along with it.
                timeoutTimer.cancel();
                result = pManager.arrangeMessage(buffer, numBytes);
                Log.e("BluetoothService", "血糖返回结果：" + result);
                // Codes 8 and 9 differ only in which time command is sent (command_VerifyTime or
                // command_VerifyTimeSS). The command bytes are logged as signed decimals separated
                // by spaces.
                if (8 == result) {
                    // 校验时间
                    byte[] command = DeviceCommand.command_VerifyTime();
                    mm_OutStream.write(command);
                    String commandStr = "";
                    for (byte temp : command) {
                        commandStr += " " + temp;
                    }
                    Log.e("BluetoothService", "发送校验血糖时间命令, 命令内容为:" + commandStr);
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new CommandRetryTask(mm_OutStream, command, timeoutTimer,"BG"), 3000);
                }
                if (9 == result) {
                    // 校验时间
                    byte[] command = DeviceCommand.command_VerifyTimeSS();
                    mm_OutStream.write(command);
                    String commandStr = "";
                    for (byte temp : command) {
                        commandStr += " " + temp;
                    }
                    Log.e("BluetoothService", "发送校验血糖时间命令, 命令内容为:" + commandStr);
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new CommandRetryTask(mm_OutStream, command, timeoutTimer,"BG"), 3000);
                }
                if (3 == result) {
                    // 时间设置成功，请求数据
                    Log.e("BluetoothService", "血糖时间设置成功，开始接收数据");
                    mm_OutStream.write(DeviceCommand.command_requestData());
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new CommandRetryTask(mm_OutStream,DeviceCommand.command_requestData(), timeoutTimer,"BG"), 3000);
                }
                if (1 == result) {
                    // 数据接收完成，发送删除命令
                    ArrayList<CmssxtDataJar> dataJars = pManager.m_DeviceDatas;
                    DetectionEntity dataSs = parseGlucoseList(dataJars);
                    // The result reaches the handler's thread with arg1 set to 0 and the entity in
                    // obj.
                    final Message msgS = handler.obtainMessage();
                    msgS.arg1 = 0;
                    msgS.obj = dataSs;
                    handler.sendMessage(msgS);
                    Log.e("BluetoothService", "血糖数据接收成功,本次获得数据条数：" + dataJars.size());
                    pManager.m_DeviceDatas.clear();
                    mm_OutStream.write(DeviceCommand.command_delData());
                    Log.e("BluetoothService","发送删除血糖数据命令。");
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new CommandRetryTask(mm_OutStream, DeviceCommand.command_delData(), timeoutTimer,"BG"), 3000);
                }
                if (5 == result) {
                    // 数据删除成功
                    Log.e("BluetoothService", "血糖数据删除成功。");
                    break;
                }
            }
            // Reached only after code 5. The address is also removed from
            // BluetoothService.connectedAddresses in the catch block, so either ending removes it.
            BluetoothService.connectedAddresses.remove(deviceAddress);
            mm_InStream.close();
            mm_OutStream.close();
            socket.close();
            Log.e("BluetoothService", "socket关闭，本次血糖传输完成；");
        } catch (Exception e) {
            BluetoothService.connectedAddresses.remove(deviceAddress);
            if (timeoutTimer != null)
                timeoutTimer.cancel();
            if (socket != null) {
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
