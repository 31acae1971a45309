/*
 * Runs one Bluetooth LE link per lock MAC and sends one command at a time over it. send connects
 * on demand, fetches a session token when the command needs one, writes the encoded message as
 * numbered packets, and waits for the reply with the same command number. The reply is built as
 * the response class registered for that number. GattCallback runs on the Bluetooth callback
 * threads. It advances the shared stage field and wakes awaitStage, feeds write acknowledgements
 * through writeAcks, and puts reassembled replies on the messages queue, which exchange reads.
 * Replacing current on each connect makes callbacks from an earlier GATT object ignored.
 */
package cn.jalsavel.lockprotocol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 一把门锁的蓝牙连接：send时按需连接，发出命令并等待同一命令号的应答。
 *
 * 协议中命令和应答类没有给出的部分，在这里统一约定：
 * - 消息：命令号2字节，后接KLV项；每项为类型1字节、长度1字节、值。多字节数值一律大端，字符串为UTF-8。
 *   应答的命令号与请求相同，按命令号生成对应的应答类。
 * - 链路：GATT服务 SERVICE_UUID，App写特征 WRITE_UUID，门锁以特征 NOTIFY_UUID 的通知应答。
 *   一条消息拆成不超过20字节的包：包头1字节（低7位为包序号，从0起；最后一包置最高位），后接最多19字节。
 *   收到的包序号不连续即为丢包，该消息作废。
 * - 会话令牌：每次连接后，第一条 needSessionToken() 的命令之前先发命令0x01（无参数项），
 *   门锁在项1中给出令牌；此后这类命令都以类型0的项带上令牌。令牌无效时门锁回结果0x0D。
 * - 电量0x0e：请求无参数项；应答项1电量百分比，项3电平采样值（uint16）。
 * - 校时0x04：请求无参数项时只读锁的时钟；带项1当前日期（BriefDate）和项2服务端下发的命令体时设置时钟，
 *   此时需要令牌。应答项3结果，项4应答命令体（设置成功时），项5锁的时钟（BriefDate）。
 * - 日志0x0f：请求项1起始序号（uint32，0xFFFFFFFF为最新一条），项2条数（uint16），项3方向（0往更早，1往更新）；
 *   日志从1起编号，从起始序号（或该方向上最近的一条）读起。应答项1下一条的序号（uint32，0为已读完），
 *   每条日志一个类型2的项，内容由门锁决定。每条命令最多读 LockCommGetLogList.PageSize 条。
 * - BriefDate：6字节，年-2000、月(1~12)、日、时、分、秒，本地时间。
 * - 每一步等待最多 TIMEOUT_MS，超时或连接断开时 send 抛出异常。
 */
public class BleLockConnector
{
    static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final short TOKEN_CMD_ID = 0x01;
    static final int TIMEOUT_MS = 5000;
    /**
     * One header byte plus up to 19 payload bytes per write.
     */
    private static final int PACKET_SIZE = 20;

    /**
     * awaitStage compares with "<", so the ready stages must keep rising values. STAGE_DROPPED is
     * negative and is checked separately.
     */
    private static final int STAGE_NONE = 0;
    private static final int STAGE_CONNECTED = 1;
    private static final int STAGE_DISCOVERED = 2;
    private static final int STAGE_READY = 3;
    private static final int STAGE_DROPPED = -1;

    /**
     * DROPPED and LOST are separate empty arrays that exchange recognises by reference. A
     * reassembled reply is always a new array, so it can never be mistaken for either.
     */
    private static final byte[] DROPPED = new byte[0];
    private static final byte[] LOST = new byte[0];

    /**
     * One connector per MAC string, shared by every caller of create, until clearAll empties the
     * map.
     */
    private static final Map<String, BleLockConnector> connectors = new HashMap<String, BleLockConnector>();
    /**
     * send looks up the reply class here by the request's command number. A command whose number
     * is not registered cannot be sent successfully.
     */
    private static final Map<Short, Class<? extends LockCommResponse>> responses = new HashMap<Short, Class<? extends LockCommResponse>>();

    static
    {
        responses.put(LockCommOpenResponse.CMD_ID, LockCommOpenResponse.class);
        responses.put(LockCommSyncTimeResponse.CMD_ID, LockCommSyncTimeResponse.class);
        responses.put(LockCommSyncPINsResponse.CMD_ID, LockCommSyncPINsResponse.class);
        responses.put(LockCommSyncPwdResponse.CMD_ID, LockCommSyncPwdResponse.class);
        responses.put(LockCommGetPowerResponse.CMD_ID, LockCommGetPowerResponse.class);
        responses.put(LockCommGetLogResponse.CMD_ID, LockCommGetLogResponse.class);
        responses.put(LockCommSyncFPResponse.CMD_ID, LockCommSyncFPResponse.class);
        responses.put(LockCommSetProfileForWifiResponse.CMD_ID, LockCommSetProfileForWifiResponse.class);
        responses.put(LockCommSetProfileForIotResponse.CMD_ID, LockCommSetProfileForIotResponse.class);
    }

    public enum ConnectionStateEnum
    {
        Connecting,
        Connected,
        Disconnected
    }

    public interface IResultCallback
    {
        void onConnectionState(String address, BleLockConnector.ConnectionStateEnum state, Exception error);

        void onExecutionResult(String commandId, Exception error, LockCommResponse response);
    }

    private final Context context;
    private final String mac;
    private IResultCallback resultCallback;
    private final Object sendLock = new Object();

    private BluetoothGatt gatt;
    private GattCallback current;
    private BluetoothGattCharacteristic writeChar;
    private byte[] sessionToken;
    /**
     * Volatile so isConnected sees stage changes from the Bluetooth callback thread without taking
     * the lock.
     */
    private volatile int stage = STAGE_NONE;
    private final LinkedBlockingQueue<byte[]> messages = new LinkedBlockingQueue<byte[]>();
    private final Semaphore writeAcks = new Semaphore(0);

    private BleLockConnector(Context context, String mac)
    {
        // Holding the application context rather than the caller's context keeps the cached
        // connector from retaining an activity.
        this.context = context.getApplicationContext();
        this.mac = mac;
    }

    /**
     * @return 该MAC的连接器，没有则新建
     */
    public static synchronized BleLockConnector create(Context context, String mac)
    {
        BleLockConnector conn = connectors.get(mac);
        if (conn == null)
        {
            conn = new BleLockConnector(context, mac);
            connectors.put(mac, conn);
        }
        return conn;
    }

    /**
     * 断开并清除所有连接器
     */
    public static synchronized void clearAll()
    {
        for (BleLockConnector conn : connectors.values())
        {
            conn.disconnect();
        }
        connectors.clear();
    }

    public boolean isConnected()
    {
        return stage == STAGE_READY;
    }

    public void setResultCallback(IResultCallback callback)
    {
        this.resultCallback = callback;
    }

    /**
     * 发送命令并返回门锁的应答（应答类按命令号）；未连接时先连接
     */
    public LockCommResponse send(LockCommBase cmd) throws Exception
    {
        // sendLock serialises whole exchanges, so replies and write acknowledgements on the shared
        // queue and semaphore belong to exactly one command.
        synchronized (sendLock)
        {
            try
            {
                if (!isConnected())
                {
                    connect();
                }
                byte[] token = null;
                if (cmd.needSessionToken())
                {
                    // The token lives for one connection: connect clears it, so the first command
                    // that needs a token after each connect first sends command 0x01.
                    if (sessionToken == null)
                    {
                        // The two bytes are command number 0x0001 in big-endian order, with no KLV
                        // items.
                        byte[] answer = exchange(TOKEN_CMD_ID, new byte[]{0, TOKEN_CMD_ID});
                        sessionToken = KlvList.parse(answer, 2).get(1).getValue();
                    }
                    token = sessionToken;
                }
                byte[] answer = exchange(cmd.getCmdId(), cmd.toBytes(token));
                // Items start at offset 2, after the two-byte command number that exchange has
                // already matched.
                LockCommResponse response = responses.get(cmd.getCmdId()).newInstance();
                response.mKLVList = KlvList.parse(answer, 2);
                if (resultCallback != null)
                {
                    resultCallback.onExecutionResult(String.valueOf(cmd.getCmdId()), null, response);
                }
                return response;
            }
            catch (Exception e)
            {
                // Failures are reported to the callback with a null response and then rethrown, so
                // the caller sees each error both ways.
                if (resultCallback != null)
                {
                    resultCallback.onExecutionResult(String.valueOf(cmd.getCmdId()), e, null);
                }
                throw e;
            }
        }
    }

    public void disconnect()
    {
        if (closeGatt())
        {
            report(ConnectionStateEnum.Disconnected, null);
        }
    }

    /**
     * @return 是否有连接被关闭
     */
    private boolean closeGatt()
    {
        BluetoothGatt g;
        // Clearing current under the lock makes setStage ignore any later events from the closed
        // GATT object.
        synchronized (this)
        {
            g = gatt;
            gatt = null;
            current = null;
            stage = STAGE_NONE;
        }
        if (g != null)
        {
            g.disconnect();
            g.close();
        }
        // The return value lets disconnect report Disconnected only when a link actually existed.
        return g != null;
    }

    private void connect() throws Exception
    {
        closeGatt();
        // Leftover replies, acknowledgements and the token from an earlier link are dropped before
        // a new link starts.
        messages.clear();
        writeAcks.drainPermits();
        sessionToken = null;
        report(ConnectionStateEnum.Connecting, null);
        try
        {
            GattCallback callback = new GattCallback();
            // current is set before connectGatt so the first callback from the new object already
            // passes the check in setStage.
            synchronized (this)
            {
                current = callback;
            }
            BluetoothGatt g = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(context, false, callback);
            synchronized (this)
            {
                gatt = g;
            }
            // The order is fixed: the link must be up before discovery, and services must be
            // discovered before getService can find the lock service.
            awaitStage(STAGE_CONNECTED, "连接门锁超时");
            g.discoverServices();
            awaitStage(STAGE_DISCOVERED, "查找门锁服务超时");
            BluetoothGattService service = g.getService(SERVICE_UUID);
            if (service == null)
            {
                throw new IOException("没有门锁服务：" + mac);
            }
            writeChar = service.getCharacteristic(WRITE_UUID);
            BluetoothGattCharacteristic notifyChar = service.getCharacteristic(NOTIFY_UUID);
            g.setCharacteristicNotification(notifyChar, true);
            BluetoothGattDescriptor ccc = notifyChar.getDescriptor(CCC_UUID);
            ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The descriptor write completes in onDescriptorWrite, which moves the stage to READY.
            // Only after that can the lock's notifications arrive.
            g.writeDescriptor(ccc);
            awaitStage(STAGE_READY, "打开门锁通知超时");
        }
        catch (Exception e)
        {
            // Any failure while connecting closes the half-open link and reports Disconnected with
            // the cause before rethrowing.
            closeGatt();
            report(ConnectionStateEnum.Disconnected, e);
            throw e;
        }
        report(ConnectionStateEnum.Connected, null);
    }

    /**
     * 分包写出一条消息，返回门锁对同一命令号的应答消息
     */
    private byte[] exchange(short cmdId, byte[] message) throws Exception
    {
        // Clearing the queue first drops a late reply to an earlier command before the new one is
        // written.
        messages.clear();
        for (byte[] packet : toPackets(message))
        {
            writeChar.setValue(packet);
            // Each packet waits for its write acknowledgement before the next is written. A
            // rejected write, or no acknowledgement within TIMEOUT_MS, aborts the whole message.
            if (!gatt.writeCharacteristic(writeChar) || !writeAcks.tryAcquire(TIMEOUT_MS, TimeUnit.MILLISECONDS))
            {
                throw new IOException("写入门锁失败");
            }
        }
        while (true)
        {
            byte[] answer = messages.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (answer == null)
            {
                throw new IOException("门锁应答超时");
            }
            if (answer == DROPPED)
            {
                throw new IOException("门锁连接已断开");
            }
            if (answer == LOST)
            {
                throw new IOException("丢包");
            }
            // A message with another command number is skipped and the wait starts again, so an
            // unrelated notification does not end the exchange.
            if (answer.length >= 2 && (short) BitConverter.toUInt16(answer, 0) == cmdId)
            {
                return answer;
            }
        }
    }

    /**
     * A 45-byte message becomes three packets: header 0x00 with 19 bytes, header 0x01 with 19
     * bytes, and header 0x82 with 7 bytes, where 0x80 marks the last one. An empty message gives
     * no packets.
     */
    static List<byte[]> toPackets(byte[] message)
    {
        List<byte[]> packets = new ArrayList<byte[]>();
        int payload = PACKET_SIZE - 1;
        for (int offset = 0, idx = 0; offset < message.length; offset += payload, idx++)
        {
            int len = Math.min(payload, message.length - offset);
            byte[] packet = new byte[len + 1];
            packet[0] = (byte) (idx | (offset + len == message.length ? 0x80 : 0));
            System.arraycopy(message, offset, packet, 1, len);
            packets.add(packet);
        }
        return packets;
    }

    private void awaitStage(int wanted, String timeoutMsg) throws Exception
    {
        // The deadline is fixed once, so repeated wakeups from notifyAll do not extend the total
        // wait beyond TIMEOUT_MS.
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        synchronized (this)
        {
            while (stage < wanted && stage != STAGE_DROPPED)
            {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                {
                    throw new IOException(timeoutMsg);
                }
                // wait releases the monitor, which lets setStage on the callback thread change
                // stage and call notifyAll.
                wait(left);
            }
            if (stage == STAGE_DROPPED)
            {
                throw new IOException("门锁连接失败：" + mac);
            }
        }
    }

    private void report(ConnectionStateEnum state, Exception error)
    {
        if (resultCallback != null)
        {
            resultCallback.onConnectionState(mac, state, error);
        }
    }

    private class GattCallback extends BluetoothGattCallback
    {
        private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
        private int nextPacket = 0;

        /**
         * Returns whether the link was READY before this change, and changes nothing for a
         * callback that is no longer current.
         */
        private boolean setStage(int newStage)
        {
            synchronized (BleLockConnector.this)
            {
                if (current != this)
                {
                    return false;
                }
                boolean wasReady = stage == STAGE_READY;
                stage = newStage;
                BleLockConnector.this.notifyAll();
                return wasReady;
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState)
        {
            // A CONNECTED state with a failure status matches neither branch. In that case the
            // connect step simply times out.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED)
            {
                setStage(STAGE_CONNECTED);
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // Only the current link's drop is queued, so an old link closing cannot fail an
                // exchange on a newer one.
                if (current == this)
                {
                    messages.offer(DROPPED);
                }
                // Disconnected is reported here only for a drop after the link was ready. A drop
                // during connect makes awaitStage throw, and connect reports it.
                if (setStage(STAGE_DROPPED))
                {
                    report(ConnectionStateEnum.Disconnected, new IOException("门锁连接已断开"));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status)
        {
            setStage(status == BluetoothGatt.GATT_SUCCESS ? STAGE_DISCOVERED : STAGE_DROPPED);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status)
        {
            setStage(status == BluetoothGatt.GATT_SUCCESS ? STAGE_READY : STAGE_DROPPED);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status)
        {
            // A failed write releases no permit, so exchange fails on its timeout.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                writeAcks.release();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic)
        {
            byte[] packet = characteristic.getValue();
            // A packet out of sequence discards the partial message and queues LOST, which makes
            // the waiting exchange fail. Because the counter restarts, the next message must begin
            // at packet 0.
            if ((packet[0] & 0x7f) != nextPacket)
            {
                incoming.reset();
                nextPacket = 0;
                messages.offer(LOST);
                return;
            }
            incoming.write(packet, 1, packet.length - 1);
            nextPacket++;
            // On the final packet the bytes collected so far become one message, without the
            // headers.
            if ((packet[0] & 0x80) != 0)
            {
                messages.offer(incoming.toByteArray());
                incoming.reset();
                nextPacket = 0;
            }
        }
    }
}
