/*
 * Runs one blood-pressure transfer on its own thread, over a Bluetooth socket passed in by the
 * caller. run() sends a probe, then loops: it reads a reply, passes it to the protocol parser
 * together with commandType, and picks the next command from the parser's result code. The counter
 * i decides which command follows each code-72 reply. Commands sent after codes 72 and 48 arm a
 * Timer with a CommandRetryTask, which the next read cancels. A code-70 reply is reduced by
 * getLatestEntity to its newest reading, which is posted to the Handler; code 80 or an IOException
 * ends the session, closes the socket and drops deviceAddress from
 * BluetoothService.connectedAddresses.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valberia.protocol.CommandBytes;
import com.valberia.protocol.ValberiaBpParser;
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
import java.util.List;
import java.util.Timer;

public class BloodPressureThread extends Thread {

    private final BluetoothAdapter adapter;
    private BluetoothSocket socket;
    private final String deviceAddress;
    private Handler handler;
    /**
     * Retry timer of the most recent command; each read cancels it, so a reply within 3000 ms
     * stops the scheduled resend.
     */
    private Timer timer;

    public BloodPressureThread(Handler handler, String address, BluetoothAdapter adapter, BluetoothSocket socket) {
        this.handler = handler;
        this.deviceAddress = address;
        this.adapter = adapter;
        this.socket = socket;
    }

    /**
     * Only the sort comparator uses this formatter; parseBloodPressure builds its own with the
     * same pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Reads one record: bytes 0 and 1 give the systolic value with byte 0 as the high byte, byte 2
     * the diastolic value, byte 3 the pulse rate, and bytes 5 to 10 the year after 2000, month,
     * day, hour, minute and second. If the date text fails to parse, no setter runs and the entity
     * comes back empty.
     */
    private DetectionEntity parseBloodPressure(byte[] data) {

        DetectionEntity detectionEntity = new DetectionEntity();

        // Masking reads the byte unsigned, so 0xB4 gives 180 instead of -76.
        int diastolicValue = 0xff&data[2];
        int pulseRate = 0xff&data[3];
        String timeStr = "20" + data[5] + "-" + data[6] + "-" + data[7] + " "+ data[8] + ":" + data[9] + ":" + data[10];
        Log.e("BluetoothService", "本次接收血压时间：" + timeStr + "; 低压值： " + diastolicValue+ " ; 脉率值：" + pulseRate);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Parsing and then formatting pads the unpadded fields, e.g. "2024-5-3 8:7:9" becomes
            // "2024-05-03 08:07:09", so every stored time has the same layout.
            String time = sdf.format(sdf.parse(timeStr));

            // The bytes are read little-endian in the order data[1], data[0]: data[0]=0x00 and
            // data[1]=0x78 give 120.
            ByteBuffer bb = ByteBuffer.wrap(new byte[] { data[1], data[0] });
            bb.order(ByteOrder.LITTLE_ENDIAN);
            short systolicValue = bb.getShort();

            detectionEntity.setDetectionTime(time);
            detectionEntity.setDetectionType(3);
            detectionEntity.setSystolicValue(systolicValue + "");
            detectionEntity.setDiastolicValue(diastolicValue + "");
            detectionEntity.setPulseRate(pulseRate);

        } catch (ParseException e) {
            Log.e("BluetoothService", "血压：parseBloodPressure() 报错！");
            e.printStackTrace();
        }

        return detectionEntity;
    }

    /**
     * Returns the record with the latest detection time; a single record skips sorting. Records
     * whose date fails to parse are left out, and if none remain an entity with no fields is returned.
     */
    public DetectionEntity getLatestEntity(ArrayList<byte[]> bloodPressureResult) {
        DetectionEntity latest = new DetectionEntity();
        if (bloodPressureResult.size() == 1) {
            latest = parseBloodPressure(bloodPressureResult.get(0));
        }
        else {
            List<DetectionEntity> list = new ArrayList<>();
            for (int i = 0; i < bloodPressureResult.size(); i++) {
                DetectionEntity entity = parseBloodPressure(bloodPressureResult.get(i));
                if (entity.getDetectionTime() != null) {
                    list.add(entity);
                }
            }
            // newest first
            Collections.sort(list, new Comparator() {
                public int compareByTime(DetectionEntity obj1, DetectionEntity obj2){
                    Long start = 0L;
                    Long end = 0L;
                    try {
                        // These times were written with the same pattern in parseBloodPressure, so
                        // they parse back.
                        start = dateFormat.parse(obj1.getDetectionTime()).getTime();
                        end = dateFormat.parse(obj2.getDetectionTime()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The later time sorts first, so list.get(0) below is the newest reading.
                    if(start>end){
                        return -1;
                    }else if(start<end){
                        return 1;
                    }else{
                        return 0;
                    }
                }

                @Override
                public int compare(Object object, Object other) {
                    return compareByTime((DetectionEntity) object, (DetectionEntity) other);
                }
            });
            if (!list.isEmpty()) {
                latest = list.get(0);
            }
        }

        return latest;
    }

    @Override
    public void run() {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            ValberiaBpParser valberiaBpParser = new ValberiaBpParser();
            byte[] readedBytes = new byte[1024];
            // i counts code-72 replies; commandType tells the parser which command its next reply
            // answers.
            int responeResult = -1;
            int i = 0;
            int commandType = 0;

            //发送探测指令
            outputStream.write(CommandBytes.buildProbe());
            while (true) {

                // Blocks until the device answers; the reply cancels the pending retry before it
                // is parsed.
                int count = inputStream.read(readedBytes);// 读取
                if (timer != null)
                    timer.cancel();

                responeResult = valberiaBpParser.parse(readedBytes, count, commandType);//分析返回指令所代表的意思

                Log.e("BluetoothService", "血压返回值：" + responeResult);

                // Normal order: probe; 72 (i=1) sends the header; 48 sends the current time; 64
                // probes again; 72 (i=2) requests data; 70 posts the reading and probes; 72 (i=3)
                // sends the query packet; 80 ends. Any further 72 replies only log.
                if (responeResult==72){  // 0x48   72
                    i++;
                    Log.e("BluetoothService", "第" + i + "次握手成功！");
                    switch (i) {
                        case 1: {
                            Log.e("BluetoothService", "发送血压时间确认命令。");
                            outputStream.write(CommandBytes.headerBytes);
                            commandType=3;

                            // Hands the same bytes to a CommandRetryTask that runs once after 3000
                            // ms, unless the next read cancels the timer first.
                            timer = new Timer();
                            CommandRetryTask commandRetryTask = new CommandRetryTask(outputStream,CommandBytes.headerBytes,timer,"BP");
                            timer.schedule(commandRetryTask, 3000);
                            break;
                        }

                        case 2: {
                            Log.e("BluetoothService", "发送请求血压数据命令。");
                            outputStream.write(CommandBytes.buildInitPacket());
                            commandType = 1;

                            timer = new Timer();
                            CommandRetryTask commandRetryTask = new CommandRetryTask(outputStream,CommandBytes.buildInitPacket(),timer,"BP");
                            timer.schedule(commandRetryTask, 3000);
                            break;
                        }
                        case 3: {
                            Log.e("BluetoothService", "发送删除血压数据命令。");
                            outputStream.write(CommandBytes.buildQueryPacket());
                            commandType = 5;

                            timer = new Timer();
                            CommandRetryTask commandRetryTask = new CommandRetryTask(outputStream,CommandBytes.buildQueryPacket(),timer,"BP");
                            timer.schedule(commandRetryTask, 3000);
                            break;
                        }
                        default:
                            break;
                    }
                }

                // 血压时间确认
                if (responeResult==0x30 ){//0x30   48
                    // Code 48 keeps commandType 3 and arms the same 3000 ms retry for the time
                    // packet.
                    Log.e("BluetoothService", "血压时间确认成功，发送校正血压时间命令");
                    outputStream.write(CommandBytes.buildCurrentTimePacket());
                    commandType=3;

                    timer = new Timer();
                    CommandRetryTask commandRetryTask = new CommandRetryTask(outputStream,CommandBytes.buildCurrentTimePacket(),timer,"BP");
                    timer.schedule(commandRetryTask, 3000);
                }

                // Code 64 goes back to a probe with commandType 0 and no retry, so the next
                // code-72 reply moves i to case 2.
                if (responeResult==0x40){  //0x40   64   校时返回
                    Log.e("BluetoothService", "校正血压时间成功");
                    outputStream.write(CommandBytes.buildProbe());
                    commandType=0;
                }

                //获取血压数据。
                if (responeResult==0x46) {  //0x46   70
                    // The records are read from the parser's state, which the parse call just made
                    // has filled.
                    ArrayList<byte[]> bloodPressureResult = valberiaBpParser.data.records;
                    Log.e("BluetoothService", "本次获取数据条数："+bloodPressureResult.size());
                    if (bloodPressureResult != null && bloodPressureResult.size() > 0) {
                        //收到目前最新的血压数据。
                        DetectionEntity newestResult = getLatestEntity(bloodPressureResult);

                        // Only a reading with a parsed time is posted, with arg1 set to 0.
                        if (newestResult.getDetectionTime() != null) {
                            Message msg = handler.obtainMessage();
                            msg.arg1 = 0;
                            msg.obj = newestResult;
                            handler.sendMessage(msg);
                        }
                    }
                    outputStream.write(CommandBytes.buildProbe());
                    commandType=0;
                }
                if(responeResult==0x50){//0x50   80
                    Log.e("BluetoothService", "删除血压成功！");
                    Log.e("BluetoothService", "发送血压测量结束命令REPLAY_VALBERIA08A()");

                    outputStream.write(CommandBytes.buildHandshake());
                    // The address is removed on this normal exit as well as in the catch; the
                    // streams and socket are closed after the loop.
                    BluetoothService.connectedAddresses.remove(deviceAddress);
                    break;
                }
            }

            inputStream.close();
            outputStream.close();
            socket.close();

            Log.e("BluetoothService", "socket关闭，本次血压传输完成；");
        } catch (IOException e) {
            // Any IO failure ends the session: the address is removed, the pending retry is
            // cancelled and the socket is closed.
            BluetoothService.connectedAddresses.remove(deviceAddress);
            if(timer!=null){
                timer.cancel();
            }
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
