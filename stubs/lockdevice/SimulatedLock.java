package lockdevice;

import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the NFC door lock (a device): a plain simulated lock, placed under its tag's UID,
 * that answers the app's frames from its own state. A frame is a command byte, the lock id (for
 * session commands) and data; a reply is data and the status word 90 00, or 69 82 for a key the
 * lock rejects. Its lock id and user count go out as their shortest big-endian bytes, as the
 * lock holds them.
 */
public final class SimulatedLock {
    private static final Map<String, SimulatedLock> placed = new ConcurrentHashMap<>();

    public final byte[] uid;
    public final BigInteger lockId;
    public String supervisorKey;
    public byte[] lockKey;
    public int userCount;
    public boolean sessionOpen;
    public boolean locked = true;

    private SimulatedLock(byte[] uid, BigInteger lockId, String supervisorKey) {
        this.uid = uid;
        this.lockId = lockId;
        this.supervisorKey = supervisorKey;
    }

    /** Places a factory-new lock (no lock key, no users) under the UID. */
    public static SimulatedLock place(byte[] uid, BigInteger lockId, String supervisorKey) {
        SimulatedLock lock = new SimulatedLock(uid, lockId, supervisorKey);
        placed.put(Arrays.toString(uid), lock);
        return lock;
    }

    public static SimulatedLock find(byte[] uid) {
        return placed.get(Arrays.toString(uid));
    }

    /** Takes the lock away, as when its tag leaves the field. */
    public static void remove(byte[] uid) {
        placed.remove(Arrays.toString(uid));
    }

    /** The lock's tag, as Android hands it to reader mode: NFC-A with ISO-DEP. */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x20);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x44, 0x00});
        return Tag.createMockTag(uid, new int[] {TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                new Bundle[] {nfcA, new Bundle()}, lockId.longValue());
    }

    public synchronized byte[] answer(byte[] frame) {
        switch (frame[0]) {
            case 1: // lock id
                return ok(lockId.toByteArray());
            case 2: // user count
                return ok(BigInteger.valueOf(userCount).toByteArray());
            case 7: // app function: function byte, then its data
                return appFunction(frame[1], Arrays.copyOfRange(frame, 2, frame.length));
            default:
                break;
        }
        if (frame.length < 9 || ByteBuffer.wrap(frame, 1, 8).getLong() != lockId.longValue()) {
            return status(0x6A88);
        }
        byte[] data = Arrays.copyOfRange(frame, 9, frame.length);
        switch (frame[0]) {
            case 3: // open a session: key, then user data
                sessionOpen = holdsKey(data, 0);
                return sessionOpen ? ok(new byte[0]) : status(0x6982);
            case 4: // lock or unlock in an open session: action, key
                if (!sessionOpen || !holdsKey(data, 1)) {
                    return status(0x6982);
                }
                locked = data[0] == 1;
                sessionOpen = false;
                return ok(new byte[0]);
            case 5: // set the lock key: supervisor key, new key, user data
                byte[] supervisor = supervisorKey.getBytes(StandardCharsets.UTF_8);
                if (!Arrays.equals(supervisor, Arrays.copyOf(data, supervisor.length))) {
                    return status(0x6982);
                }
                lockKey = Arrays.copyOfRange(data, supervisor.length, supervisor.length + 16);
                userCount = 1;
                return ok(new byte[0]);
            case 6: // check a key
                return holdsKey(data, 0) ? ok(new byte[0]) : status(0x6982);
            default:
                return status(0x6D00);
        }
    }

    /** Function 14 changes the supervisor key (old key, new key); a wrong old key gets no data back. */
    private byte[] appFunction(byte function, byte[] data) {
        if (function != 14) {
            return status(0x6D00);
        }
        String keys = new String(data, StandardCharsets.UTF_8);
        if (keys.length() != 32 || !keys.startsWith(supervisorKey)) {
            return ok(new byte[0]);
        }
        supervisorKey = keys.substring(16);
        return ok(new byte[] {1});
    }

    private boolean holdsKey(byte[] data, int offset) {
        return lockKey != null && data.length >= offset + 16
                && Arrays.equals(lockKey, Arrays.copyOfRange(data, offset, offset + 16));
    }

    private static byte[] ok(byte[] data) {
        byte[] reply = Arrays.copyOf(data, data.length + 2);
        reply[data.length] = (byte) 0x90;
        return reply;
    }

    private static byte[] status(int word) {
        return new byte[] {(byte) (word >> 8), (byte) word};
    }
}
