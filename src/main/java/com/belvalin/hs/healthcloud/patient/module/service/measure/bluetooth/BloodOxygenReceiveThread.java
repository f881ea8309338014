/*
 * Runs one blood-oxygen transfer over an already connected Bluetooth socket on its own thread.
 * run() sends a date packet, then a time packet on reply 0xB2 and an interval packet on 0xB1. On
 * 0x18 it turns the parser's collected readings into at most one DetectionEntity through
 * parseBloodOxygenList and parseBloodOxygenData, posts it to the Handler and sends a delete
 * packet. Each outgoing command is paired with a CommandRetryTask scheduled 3 s later, and every
 * read cancels the pending timer. The loop ends on 0x23 or 0xAE, after which the address leaves
 * BluetoothService.connectedAddresses and the streams and socket are closed.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oximeter.sdk.protocol.OximeterCommand;
import com.oximeter.sdk.protocol.OximeterPackParser;
import com.belvalin.hs.healthcloud.patient.entity.DetectionEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class BloodOxygenReceiveThread extends Thread {
    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;

    private Handler handler;
    private final String deviceAddress;
    private Timer timer;
    /**
     * Shared by parseBloodOxygenData and the sort comparator, so stored detection times are
     * produced and parsed back with one pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public BloodOxygenReceiveThread(Handler handler, String address, BluetoothAdapter bluetoothAdapter, BluetoothSocket socket) {
        this.handler = handler;
        this.deviceAddress = address;
        this.bluetoothAdapter = bluetoothAdapter;
        this.socket = socket;
    }

    /**
     * 单条数据解析
     */
    private DetectionEntity parseBloodOxygenData(byte[] dataGet) {
        // Reads bytes 0 to 7 as year within the century, month, day, hour, minute, second, oxygen
        // and pulse rate, and returns null when the built time string cannot be parsed.
        DetectionEntity entity = new DetectionEntity();
        // Fields join as plain decimals, so a month byte of 3 yields "-3-". dateFormat still
        // parses that, and the format call below rewrites it as "-03-", giving stored times a
        // fixed width.
        String detectionTime = "20"+dataGet[0]+"-"+dataGet[1]+"-"+dataGet[2]
                +" "+dataGet[3]+":"+dataGet[4]+":"+dataGet[5];
        Date date;
        try {
            date = dateFormat.parse(detectionTime);
            // 血氧值数据
            byte oxygen = dataGet[6];
            //转换为无符号整型
            int pulseRate = dataGet[7] & 0xff; // 脉率值
            //储存本次收到的数据
            entity.setDetectionTime(dateFormat.format(date));
            entity.setDetectionType(2);
            entity.setOxygenValue(oxygen + "");
            // Masking with 0xff keeps pulse rates above 127 positive, so a raw byte of -56 becomes
            // 200, while the oxygen byte is stored signed as text.
            entity.setOxyPulseRate(pulseRate);
            Log.e("BluetoothService", "本次接收血氧时间："+detectionTime+"; 血氧值： "+dataGet[6]+"; 脉率值："+dataGet[7]);
        } catch (ParseException e) {
            Log.e("BluetoothService", "血氧：parseBloodOxygen() 报错！");
            e.printStackTrace();
            // A bad timestamp drops the whole record instead of storing a partial entity.
            return null;
        }
        return entity;
    }

    /**
     * 数据列表解析
     */
    public DetectionEntity parseBloodOxygenList(ArrayList<byte[]> list){
        // A single record is returned as parsed, possibly null. Otherwise unparseable records are
        // skipped, the rest are sorted newest first and the head is returned, so an empty list, or
        // one where every record fails, yields null.
        DetectionEntity entity = new DetectionEntity();
        if(list.size() == 1){
            entity = parseBloodOxygenData(list.get(0));
        }else{
            List<DetectionEntity> detectionEntities = new ArrayList<>();
            for(int i = 0; i < list.size(); i++){
                DetectionEntity parsed = parseBloodOxygenData(list.get(i));
                if (parsed != null) {
                    detectionEntities.add(parsed);
                }
            }
            Collections.sort(detectionEntities, new Comparator() {
                public int compareByDetectionTime(DetectionEntity o1, DetectionEntity o2) {
                    Long t1 = 0L;
                    Long t2 = 0L;
                    try {
                        t1 = dateFormat.parse(o1.getDetectionTime()).getTime();
                        t2 = dateFormat.parse(o2.getDetectionTime()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Descending order: for times of 10:00 and 10:05, t1 < t2 returns 1, so the
                    // 10:05 reading sorts first. A parse failure leaves the affected values at 0.
                    return t1 > t2 ? -1 : t1 < t2 ? 1 : 0;
                }
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByDetectionTime((DetectionEntity) o1, (DetectionEntity) o2);
                }
            });
            entity = detectionEntities.isEmpty() ? null : detectionEntities.get(0);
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
            // Created once outside the loop; the 0x18 branch reads the readings it has gathered
            // from packetList.dataList.
            OximeterPackParser parser = new OximeterPackParser();
            byte[] buffer = new byte[1024];
            byte[] bytesSetTime = OximeterCommand.buildDatePacket();
            // Only the date and time packets get their high bits packed; the interval packet below
            // is written as built.
            OximeterPackParser.packHighBits(bytesSetTime);
            out.write(bytesSetTime);
            Log.e("BluetoothService", "设置血氧日期;");
            timer = new Timer();
            // Scheduled 3 s out; the next read cancels the timer, so the task runs only if no
            // reply arrives within that time.
            timer.schedule(new CommandRetryTask(out, bytesSetTime, timer, "BO"), 3*1000);

            while (true) {
                // Blocks until the device sends bytes. A new Timer follows each command because a
                // cancelled Timer rejects new tasks.
                int length = in.read(buffer);
                if(timer != null){
                    timer.cancel();
                }
                byte result = parser.parseStream(buffer, length);
                Log.e("BluetoothService", "血氧返回结果："+result);
                // The cast matters: result is a byte, and 0xB2 as an int is 178, which no byte
                // equals, while (byte) 0xB2 is -78. 0x18 needs no cast because 24 fits in a byte.
                if ((byte) 0xB2 == result) {
                    Log.e("BluetoothService", "设置血氧日期成功，开始设置时间");
                    bytesSetTime = OximeterCommand.buildTimePacket();
                    OximeterPackParser.packHighBits(bytesSetTime);
                    out.write(bytesSetTime);
                    timer = new Timer();
                    timer.schedule(new CommandRetryTask(out, bytesSetTime, timer, "BO"), 3*1000);
                }
                if ((byte) 0xB1 == result) {
                    Log.e("BluetoothService", "设置血氧时间成功，开始接收数据");
                    out.write(OximeterCommand.buildIntervalPacket(0, false));
                    timer = new Timer();
                    timer.schedule(new CommandRetryTask(out, bytesSetTime, timer, "BO"), 3*1000);
                }
                if (0x18 == result) {
                    ArrayList<byte[]> readings = parser.packetList.dataList;
                    DetectionEntity notifyData = parseBloodOxygenList(readings);
                    // When no reading parses, no message is posted, but the delete command is
                    // still sent.
                    if (notifyData != null) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 0;
                        msg.obj = notifyData;
                        handler.sendMessage(msg);
                    }
                    Log.e("BluetoothService", "血氧数据接收成功，本次获得数据条数："+readings.size());
                    byte[] bytesDelete = OximeterCommand.buildSettingPacket(0, true);
                    out.write(bytesDelete);
                    Log.e("BluetoothService", "发送删除血氧数据命令");
                    timer = new Timer();
                    timer.schedule(new CommandRetryTask(out, bytesDelete, timer, "BO"), 3*1000);
                }
                if ((byte) 0x23 == result) {
                    Log.e("BluetoothService", "请求数据命令得到的反馈代码为：0x23失败。");
                    // Ends the session without sending a delete command.
                    break;
                }
                if ((byte) 0xAE == result) {
                    Log.e("BluetoothService", "删除血氧数据成功");
                    break;
                }
            }
            // Reached only after a 0x23 or 0xAE reply; the catch block repeats this removal, so
            // the address is dropped on both paths.
            BluetoothService.connectedAddresses.remove(deviceAddress);
            in.close();
            out.close();
            socket.close();
            Log.e("BluetoothService", "socket关闭，本次血氧传输完成；");
        } catch (IOException | RuntimeException e) {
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
