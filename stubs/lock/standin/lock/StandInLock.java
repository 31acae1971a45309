// Stands in for the tenant's Bluetooth door lock, which can't be had here: a shadow of
// android.bluetooth.BluetoothGatt (registered in src/test/resources/robolectric.properties) that
// answers on the GATT link under Robolectric the way the lock protocol (cn.jalsavel.lockprotocol,
// see BleLockConnector) says. The locks, their ciphers, battery and clock offset come from the
// "locks" of stubs/data/standin-data.json, the stand-in server's data set; each lock keeps its clock,
// battery level and log records while the test runs. It opens only for its own cipher.
package standin.lock;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

@Implements(BluetoothGatt.class)
public class StandInLock extends ShadowBluetoothGatt {

    private static final String DATA = "stubs/data/standin-data.json";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int EVENT_OPEN = 1;
    private static final int EVENT_SET_TIME = 2;

    private static Map<String, Lock> locks;

    /** What one lock holds between connections. */
    public static class Lock {
        public final byte[] cipher;
        public final byte[] timeCipher;
        public int battery;
        public long clockOffsetMillis;
        public final List<byte[]> log = new ArrayList<>();

        Lock(JsonObject o) {
            cipher = Base64.decode(o.get("cipher").getAsString(), Base64.DEFAULT);
            timeCipher = Base64.decode(o.get("timeCipher").getAsString(), Base64.DEFAULT);
            battery = o.get("battery").getAsInt();
            clockOffsetMillis = o.get("clockOffsetSeconds").getAsLong() * 1000;
        }

        long clockMillis() {
            return System.currentTimeMillis() + clockOffsetMillis;
        }
    }

    @RealObject private BluetoothGatt gatt;
    private Lock lock;
    private BluetoothGattCharacteristic notifyChar;
    private byte[] token;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private int nextPacket;

    /** The lock with this MAC, as the data file has it until the test changes it. */
    public static synchronized Lock lock(String mac) {
        if (locks == null) {
            locks = new HashMap<>();
            // The data set is read once from a path relative to the working directory, so lookups
            // fail unless the run starts in the project root.
            try (Reader in = new InputStreamReader(new FileInputStream(DATA), StandardCharsets.UTF_8)) {
                for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("locks")) {
                    locks.put(e.getAsJsonObject().get("mac").getAsString(), new Lock(e.getAsJsonObject()));
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + DATA, e);
            }
        }
        return locks.get(mac);
    }

    /** Back to the data file (tests call it before each test). */
    public static synchronized void reset() {
        locks = null;
    }

    /** Set by connectGatt: a lock in range with this MAC accepts the link, any other MAC fails it. */
    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        lock = lock(gatt.getDevice().getAddress());
        if (lock == null) {
            // An unknown MAC fails straight away, with status 133 and STATE_DISCONNECTED, from
            // inside connectGatt itself; on a phone this state change arrives later, on another
            // thread.
            callback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyChar = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyChar);
        addDiscoverableService(service);
        allowCharacteristicNotification(notifyChar);
        token = new byte[4];
        new Random().nextBytes(token);
        connect();
    }

    @Override
    public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written = super.writeIncomingCharacteristic(characteristic);
        if (written && WRITE.equals(characteristic.getUuid())) {
            byte[] packet = characteristic.getValue();
            if ((packet[0] & 0x7f) != nextPacket) {
                // Packet loss: the message is dropped and not answered.
                incoming.reset();
                nextPacket = 0;
                return written;
            }
            incoming.write(packet, 1, packet.length - 1);
            nextPacket++;
            if ((packet[0] & 0x80) != 0) {
                byte[] message = incoming.toByteArray();
                incoming.reset();
                nextPacket = 0;
                answer(handle(message));
            }
        }
        return written;
    }

    private byte[] handle(byte[] message) {
        int cmd = ((message[0] & 0xff) << 8) | (message[1] & 0xff);
        Map<Integer, List<byte[]>> items = new HashMap<>();
        for (int i = 2; i < message.length; i += 2 + (message[i + 1] & 0xff)) {
            items.computeIfAbsent(message[i] & 0xff, k -> new ArrayList<>())
                    .add(Arrays.copyOfRange(message, i + 2, i + 2 + (message[i + 1] & 0xff)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cmd >> 8);
        out.write(cmd);
        synchronized (lock) {
            boolean tokenOk = items.containsKey(0) && Arrays.equals(items.get(0).get(0), token);
            switch (cmd) {
                case 0x01: // session token
                    item(out, 1, token);
                    break;
                case 0x03: { // open
                    int result = !tokenOk ? 0x0D : Arrays.equals(first(items, 2), lock.cipher) ? 0 : 1;
                    addLog(EVENT_OPEN, result);
                    item(out, 3, new byte[]{(byte) result});
                    item(out, 4, new byte[]{(byte) 0xFF});
                    break;
                }
                case 0x04: { // sync time: read the clock, or set it with the time cipher
                    if (items.containsKey(2)) {
                        int result = !tokenOk ? 0x0D : Arrays.equals(first(items, 2), lock.timeCipher) ? 0 : 1;
                        item(out, 3, new byte[]{(byte) result});
                        if (result == 0) {
                            // The answer cipher: the set-time cipher it carried out, for the server's sheet.
                            lock.clockOffsetMillis = dateMillis(first(items, 1)) - System.currentTimeMillis();
                            item(out, 4, lock.timeCipher);
                        }
                        addLog(EVENT_SET_TIME, result);
                    } else {
                        item(out, 3, new byte[]{0});
                    }
                    item(out, 5, date(lock.clockMillis()));
                    break;
                }
                case 0x0e: { // power: the percentage and the ADC level it comes from (430..670)
                    int level = 430 + (lock.battery * 240 + 99) / 100;
                    item(out, 1, new byte[]{(byte) lock.battery});
                    item(out, 3, new byte[]{(byte) (level >> 8), (byte) level});
                    break;
                }
                case 0x0f: { // log list, records numbered from 1
                    long start = uint(first(items, 1));
                    int count = (int) uint(first(items, 2));
                    boolean toNewer = first(items, 3)[0] == 1;
                    int idx = toNewer ? (int) Math.max(start, 1) : (int) Math.min(start, lock.log.size());
                    ByteArrayOutputStream records = new ByteArrayOutputStream();
                    for (; count > 0 && idx >= 1 && idx <= lock.log.size(); count--, idx += toNewer ? 1 : -1) {
                        item(records, 2, lock.log.get(idx - 1));
                    }
                    long next = idx >= 1 && idx <= lock.log.size() ? idx : 0;
                    item(out, 1, new byte[]{(byte) (next >> 24), (byte) (next >> 16), (byte) (next >> 8), (byte) next});
                    out.write(records.toByteArray(), 0, records.size());
                    break;
                }
                default: // unknown protocol
                    item(out, 1, new byte[]{0x0F});
            }
        }
        return out.toByteArray();
    }

    /** Record: index (4 bytes), lock clock (6 bytes), event, result. */
    private void addLog(int event, int result) {
        int idx = lock.log.size() + 1;
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.write(new byte[]{(byte) (idx >> 24), (byte) (idx >> 16), (byte) (idx >> 8), (byte) idx}, 0, 4);
        r.write(date(lock.clockMillis()), 0, 6);
        r.write(event);
        r.write(result);
        lock.log.add(r.toByteArray());
    }

    private void answer(byte[] message) {
        for (int offset = 0, idx = 0; offset < message.length; offset += 19, idx++) {
            int len = Math.min(19, message.length - offset);
            byte[] packet = new byte[len + 1];
            packet[0] = (byte) (idx | (offset + len == message.length ? 0x80 : 0));
            System.arraycopy(message, offset, packet, 1, len);
            notifyChar.setValue(packet);
            // Each reply packet reaches the app's callback synchronously, inside the write that
            // completed the message, whereas Android delivers notifications later, on a binder
            // thread.
            getGattCallback().onCharacteristicChanged(gatt, notifyChar, packet);
        }
    }

    private static void item(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(type);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] first(Map<Integer, List<byte[]>> items, int type) {
        return items.containsKey(type) ? items.get(type).get(0) : new byte[0];
    }

    private static long uint(byte[] b) {
        long v = 0;
        for (byte x : b) {
            v = (v << 8) | (x & 0xff);
        }
        return v;
    }

    /** The lock's date: year-2000, month, day, hour, minute, second, local time. */
    private static byte[] date(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    private static long dateMillis(byte[] d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000 + d[0], d[1] - 1, d[2], d[3], d[4], d[5]);
        return c.getTimeInMillis();
    }
}
