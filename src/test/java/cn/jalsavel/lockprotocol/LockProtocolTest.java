/*
 * Exercises the lock protocol under Robolectric against StandInLock. The tests cover the byte
 * layout of commands, the split into Bluetooth packets, the battery and clock conversions, paged
 * log reading, and the link states that BleLockConnector reports. Each test gets a connector to
 * one lock, and the states it reports collect in states. StandInLock.reset in setUp and clearAll
 * in tearDown keep one test's locks and connectors out of the next.
 */
package cn.jalsavel.lockprotocol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.lock.StandInLock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The lock protocol's rules, spoken with the stand-in lock over the Bluetooth link. */
@RunWith(RobolectricTestRunner.class)
public class LockProtocolTest {

    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final List<String> states = new ArrayList<>();
    private BleLockConnector conn;

    @Before
    public void setUp() {
        StandInLock.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        conn = connector(MAC);
    }

    @After
    public void tearDown() {
        BleLockConnector.clearAll();
    }

    private BleLockConnector connector(String mac) {
        BleLockConnector c = BleLockConnector.create(RuntimeEnvironment.getApplication(), mac);
        c.setResultCallback(new BleLockConnector.IResultCallback() {
            @Override
            public void onConnectionState(String address, BleLockConnector.ConnectionStateEnum state, Exception error) {
                // A state reported with an error gets a trailing !, so Disconnected! marks a lost
                // or failed link and a plain Disconnected marks one closed on request.
                states.add(state + (error == null ? "" : "!"));
            }

            @Override
            public void onExecutionResult(String commandId, Exception error, LockCommResponse response) {
            }
        });
        return c;
    }

    private byte open() throws Exception {
        // Sends an open with the lock's own cipher and returns its result code; 0 means the lock
        // opened.
        return ((LockCommOpenResponse) conn.send(new LockCommOpen(StandInLock.lock(MAC).cipher))).getResultCode();
    }

    @Test
    public void itemsAreTypeLengthValueAfterABigEndianCommandId() {
        // The command ID comes first as two big-endian bytes (0x0031). Each item follows as type,
        // length, value: type 1 holds ssid, type 2 holds pw, and type 3 holds the single byte 3. A
        // null token adds no item.
        byte[] wire = new LockCommSetProfileForWifi("ssid", "pw", (byte) 3).toBytes(null);
        assertArrayEquals(new byte[]{0, 0x31, 1, 4, 's', 's', 'i', 'd', 2, 2, 'p', 'w', 3, 1, 3}, wire);
        // A token passed to toBytes becomes item type 0, placed right after the command ID and
        // ahead of the command's own items.
        assertArrayEquals(new byte[]{0, 0x14, 0, 2, 9, 9, 1, 1, 7}, new LockCommSyncFP(new byte[]{7}).toBytes(new byte[]{9, 9}));

        // Parsing starts at offset 2, past the command ID. getInt reads a two-byte value
        // big-endian, so 0x01,0x02 gives 0x0102, and a type that is absent gives null.
        KlvList items = KlvList.parse(new byte[]{0, 0x14, 1, 1, (byte) 0x81, 4, 2, 0x01, 0x02}, 2);
        assertEquals((byte) 0x81, items.getByte(1));
        assertEquals(0x0102, items.getInt(4));
        assertNull(items.get(3));
        try {
            // Type 3 claims 5 bytes where only 1 is left.
            KlvList.parse(new byte[]{0, 3, 3, 5, 0}, 2);
            fail("an item cut short is refused");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // 256 bytes cannot be stated in a one-byte length, which tops out at 255.
            new LockCommSyncPwd(new byte[256]);
            fail("an item longer than its length byte is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void messagesGoInPacketsOfTwentyBytesNumberedWithTheLastMarked() {
        byte[] message = new byte[45];
        for (int i = 0; i < message.length; i++) {
            message[i] = (byte) i;
        }
        // Each packet is one header byte plus up to 19 message bytes, so 45 = 19 + 19 + 7 gives
        // packets of 20, 20 and 8 bytes. The header holds the packet's number, with 0x80 added on
        // the last one: the third is 0x82 and a lone packet is 0x80. The second packet therefore
        // starts with message byte 19.
        List<byte[]> packets = BleLockConnector.toPackets(message);
        assertEquals(3, packets.size());
        assertEquals(Arrays.asList(20, 20, 8), Arrays.asList(packets.get(0).length, packets.get(1).length, packets.get(2).length));
        assertEquals(Arrays.asList(0x00, 0x01, 0x82), Arrays.asList(packets.get(0)[0] & 0xff, packets.get(1)[0] & 0xff, packets.get(2)[0] & 0xff));
        assertEquals(19, packets.get(1)[1]);
        assertEquals((byte) 0x80, BleLockConnector.toPackets(new byte[19]).get(0)[0]);
        assertEquals("0AFF", BitConverter.toHexString(new byte[]{0x0A, (byte) 0xFF}, ""));
        // Hex output is upper case with the given separator between bytes; toUInt16 reads
        // big-endian from the given offset.
        assertEquals(0x1AFF, BitConverter.toUInt16(new byte[]{9, 0x1A, (byte) 0xFF}, 1));
    }

    @Test
    public void powerIsTheLevelScaledOver430To670AndWarnsAtOrBelow441() throws Exception {
        // Inside the range, 550 gives (550 - 430) x 100 / 240 = 50; 429 and 671, just outside it,
        // give 0 and 100.
        assertEquals(0, LockCommGetPowerResponse.getPower(429));
        assertEquals(50, LockCommGetPowerResponse.getPower(550));
        assertEquals(100, LockCommGetPowerResponse.getPower(671));

        LockCommGetPowerResponse power = (LockCommGetPowerResponse) conn.send(new LockCommGetPower());
        assertEquals(85, power.getPower());
        assertFalse(power.isPowerWarn());
        // The lock now reports a low charge, which comes back as 4 with the warning set.
        StandInLock.lock(MAC).battery = 4;
        power = (LockCommGetPowerResponse) conn.send(new LockCommGetPower());
        assertEquals(4, power.getPower());
        assertTrue(power.isPowerWarn());
    }

    @Test
    public void theTimeDifferenceIsTheLockClockLessThePhoneInSeconds() throws Exception {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, 6, 7, 8, 9);
        // Six bytes: the year within the century, the month counted from 1 although Calendar
        // counts from 0, then day, hour, minute and second. fromBytes must give back the same
        // instant.
        assertArrayEquals(new byte[]{24, 5, 6, 7, 8, 9}, BriefDate.fromNature(c.getTime()).toBytes());
        assertEquals(c.getTime(), BriefDate.fromBytes(new byte[]{24, 5, 6, 7, 8, 9}).toNature());

        StandInLock.lock(MAC).clockOffsetMillis = -75000;
        int diff = ((LockCommSyncTimeResponse) conn.send(new LockCommSyncTime())).getDifferenceToLocal();
        // The lock runs 75 s behind, so lock time minus phone time is -75 s. One second either
        // side allows for rounding and the time the exchange takes.
        assertTrue("diff " + diff, diff >= -76 && diff <= -74);
    }

    @Test
    public void theLogIsReadInPagesFromTheNewestUntilTheCallbackStops() throws Exception {
        for (int i = 0; i < 3; i++) {
            assertEquals(0, open());
        }
        int pageSize = LockCommGetLogList.PageSize;
        try {
            // PageSize is static, so it is shrunk to 2 only inside try and restored in finally for
            // the other tests.
            LockCommGetLogList.PageSize = 2;
            List<List<Integer>> pages = new ArrayList<>();
            // Three opens left records 1 to 3, and pages come newest first: two records, then one.
            // The true that add returns asks for the next page.
            LockCommGetLogList.readLogs(conn, -1, 16, false, logs -> pages.add(indices(logs)));
            assertEquals(Arrays.asList(Arrays.asList(3, 2), Arrays.asList(1)), pages);

            pages.clear();
            LockCommGetLogList.readLogs(conn, -1, 16, false, logs -> !pages.add(indices(logs)));
            assertEquals("false stops after a page", Arrays.asList(Arrays.asList(3, 2)), pages);
        } finally {
            LockCommGetLogList.PageSize = pageSize;
        }
    }

    /**
     * A record's number is its first four bytes, read big-endian.
     */
    private static List<Integer> indices(LockCommGetLogResponse logs) {
        List<Integer> indices = new ArrayList<>();
        for (LockCommGetLogResponse.LogRecord record : logs.getLogRecord()) {
            byte[] b = record.getLogBytes();
            indices.add(((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff));
        }
        return indices;
    }

    @Test
    public void aLockOutOfReachFailsTheSendAndReportsTheState() {
        BleLockConnector far = connector("AA:BB:CC:DD:EE:99");
        try {
            // No lock answers at this address, so the send throws an IOException and the state
            // goes from Connecting to Disconnected with an error.
            far.send(new LockCommGetPower());
            fail("no lock answers");
        } catch (Exception expected) {
            assertTrue(expected instanceof IOException);
        }
        assertFalse(far.isConnected());
        assertEquals(Arrays.asList("Connecting", "Disconnected!"), states);
    }

    @Test
    public void aDroppedLinkIsReportedAndTheNextSendConnectsWithAFreshToken() throws Exception {
        assertEquals(0, open());
        assertTrue(conn.isConnected());
        // The shadow of the first GATT link opened to the lock's device is a StandInLock, which
        // can drop the link as if from the lock's side.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        ((StandInLock) Shadow.extract(gatt)).notifyDisconnection(MAC);

        assertFalse(conn.isConnected());
        assertEquals(Arrays.asList("Connecting", "Connected", "Disconnected!"), states);
        // The next send connects again and fetches a new token, so the open still succeeds.
        assertEquals("the new link's token is fetched again", 0, open());
        assertEquals(Arrays.asList("Connecting", "Connected", "Disconnected!", "Connecting", "Connected"), states);
        conn.disconnect();
        // A second disconnect on a closed link reports nothing, which leaves six states in all,
        // the last a plain Disconnected.
        conn.disconnect();
        assertEquals("Disconnected", states.get(states.size() - 1));
        assertEquals(6, states.size());
    }
}
