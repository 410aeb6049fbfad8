/*
 * Stand-in for a keyless box (hardware vendor SELRALIN): the device in a vehicle that the app
 * reaches over Bluetooth LE. The box is a central: it finds the phone advertising the box's
 * service, connects to the phone's GATT server, subscribes to the notify characteristic and writes
 * its answers to the write characteristic. It answers the framed protocol (sync 55, handshake,
 * data frames 88 in and 24 out, status frames 22) and the DeviceCommand in each data frame: the
 * CRCs, the tenant's signature of the reservation token and the command's signature by the key of
 * a reservation it knows; a command failing any of them is rejected, any other is carried out
 * (lock and unlock move the doors, which the vehicle reports through doorsReported with the
 * reservation's keyless token) and answered 81 00. It also issues the reservations' keyless tokens
 * (Base64 protobuf), as the box operator's backend would.
 *
 * Robolectric's Bluetooth shadows are the radio; the two shadows below add what they lack:
 * advertising that starts (and that the box sees), notifications that reach the box, and a
 * disconnect the phone asks for.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.zip.CRC32;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

public final class KeylessBox {

    /** The characteristics every box has: the phone notifies on the first, the box writes the second. */
    public static final UUID NOTIFY = UUID.fromString("430F2EA3-C765-4051-9134-A341254CFD00");
    public static final UUID WRITE = UUID.fromString("906EE7E0-D8DB-44F3-AF54-6B0DFCECDF1C");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int KEY_BITS = 2048;
    private static final int SIGNATURE_SIZE = KEY_BITS / 8;

    /** The box on the air, if any. */
    private static KeylessBox current;

    /** Where the vehicle reports its doors' moves: the keyless token of the command, and whether they are locked. */
    public static BiConsumer<String, Boolean> doorsReported;

    private final UUID service = UUID.randomUUID();
    private final KeyPair tenant = rsaKeyPair();
    private final Map<String, PublicKey> reservations = new HashMap<>();
    private final Map<String, String> keylessTokens = new HashMap<>();
    private final Handler air = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("0A:0B:0C:0D:0E:0F");
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGattServer phone;
    private int requestId;
    private boolean doorsLocked = true;

    /** Puts a new box on the air, in place of any earlier one. */
    public static KeylessBox install() {
        current = new KeylessBox();
        return current;
    }

    public boolean doorsLocked() {
        return doorsLocked;
    }

    /** A keyless token for a new reservation of this box. */
    public String issueToken() {
        KeyPair reservation = rsaKeyPair();
        byte[] token = new byte[35];
        new SecureRandom().nextBytes(token);
        token[0] = 0x01;
        token[1] = 0x01;
        token[2] = 0x00;
        reservations.put(Base64.getEncoder().encodeToString(token), reservation.getPublic());
        ByteArrayOutputStream proto = new ByteArrayOutputStream();
        field(proto, 1, service.toString().getBytes());
        field(proto, 2, Base64.getEncoder().encode(reservation.getPrivate().getEncoded()));
        field(proto, 3, modulusHash(reservation.getPublic()));
        field(proto, 4, modulusHash(tenant.getPublic()));
        field(proto, 5, token);
        field(proto, 6, sign(tenant.getPrivate(), token));
        String keylessToken = Base64.getEncoder().encodeToString(proto.toByteArray());
        keylessTokens.put(Base64.getEncoder().encodeToString(token), keylessToken);
        return keylessToken;
    }

    /** The operator withdraws the reservation of this token: its commands are rejected from now on. */
    public void revoke(String keylessToken) {
        reservations.values().remove(reservationKeyOf(keylessToken));
    }

    // The radio: the phone's GATT server and advertising, and what the box does on the air.

    private void advertised(AdvertiseData data) {
        if (phone == null || !data.getServiceUuids().contains(new ParcelUuid(service))) return;
        BluetoothGattServerCallback callback = Shadow.<ShadowBluetoothGattServer>extract(phone).getGattServerCallback();
        BluetoothGattDescriptor cccd = phone.getService(service).getCharacteristic(NOTIFY).getDescriptor(CCCD);
        incoming.reset();
        air.post(() -> callback.onConnectionStateChange(device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        air.post(() -> callback.onDescriptorWriteRequest(device, ++requestId, cccd, false, true, 0,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
    }

    private void notified(BluetoothGattServer server, byte[] value) {
        BluetoothGattServerCallback callback = Shadow.<ShadowBluetoothGattServer>extract(server).getGattServerCallback();
        air.post(() -> received(value));
        air.post(() -> callback.onNotificationSent(device, BluetoothGatt.GATT_SUCCESS));
    }

    private void disconnected(BluetoothGattServer server) {
        BluetoothGattServerCallback callback = Shadow.<ShadowBluetoothGattServer>extract(server).getGattServerCallback();
        air.post(() -> callback.onConnectionStateChange(device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
    }

    /** Writes to the phone's write characteristic, 20 bytes at a time (the MTU of 23 less 3). */
    private void write(byte[] bytes) {
        BluetoothGattServer server = phone;
        BluetoothGattServerCallback callback = Shadow.<ShadowBluetoothGattServer>extract(server).getGattServerCallback();
        BluetoothGattCharacteristic characteristic = server.getService(service).getCharacteristic(WRITE);
        for (int i = 0; i < bytes.length; i += 20) {
            byte[] chunk = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20));
            air.post(() -> callback.onCharacteristicWriteRequest(device, ++requestId, characteristic, false, true, 0, chunk));
        }
    }

    // The framed protocol.

    private void received(byte[] value) {
        incoming.write(value, 0, value.length);
        byte[] buffer = incoming.toByteArray();
        if (buffer.length == 1 && buffer[0] == 0x55) {
            incoming.reset();
            write(new byte[] {0x02, 0x01, 0x00, 0x03, 0x08, 0x03});
            return;
        }
        if (buffer[0] != 0x02) {
            incoming.reset();
            return;
        }
        if (buffer.length < 4) return;
        boolean data = buffer[1] == (byte) 0x88;
        int length = data ? 7 + (buffer[2] & 0xff) + ((buffer[3] & 0xff) << 8) : 6 + (buffer[2] & 0xff);
        if (buffer.length < length) return;
        incoming.reset();
        byte[] frame = Arrays.copyOf(buffer, length);
        int bodyStart = data ? 4 : 3;
        byte[] sums = checksum(Arrays.copyOf(frame, length - 3));
        if (frame[length - 1] != 0x03 || frame[length - 3] != sums[0] || frame[length - 2] != sums[1]) return;
        byte[] body = Arrays.copyOfRange(frame, bodyStart, length - 3);
        if (frame[1] == (byte) 0x81 && Arrays.equals(body, new byte[] {0x5F, 0x10, 0x01, 0x00})) {
            write(new byte[] {0x02, 0x02, 0x00, 0x04, 0x0A, 0x03});
        } else if (data) {
            byte[] answer = command(body);
            write(answer == null ? frame((byte) 0x22, new byte[] {0x01, 0x00, 0x00, 0x00}, false) : frame((byte) 0x24, answer, true));
        }
    }

    /** The answer to a DeviceCommand, or null to reject it. */
    private byte[] command(byte[] payload) {
        try {
            ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
            byte[] header = take(in, 2);
            byte[] tenantHash = take(in, 4);
            byte[] tokenSignature = take(in, SIGNATURE_SIZE);
            int tokenSize = in.getShort() & 0xffff;
            int tokenCrc = in.order(ByteOrder.BIG_ENDIAN).getInt();
            byte[] token = take(in, tokenSize);
            byte[] version = take(in, 2);
            byte[] reservationHash = take(in, 4);
            byte[] commandSignature = take(in, SIGNATURE_SIZE);
            int commandSize = in.order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
            int commandCrc = in.order(ByteOrder.BIG_ENDIAN).getInt();
            byte[] command = take(in, commandSize);
            PublicKey reservation = reservations.get(Base64.getEncoder().encodeToString(token));
            boolean valid = !in.hasRemaining() && Arrays.equals(header, new byte[] {0x01, 0x00})
                    && Arrays.equals(version, new byte[] {0x01, 0x00})
                    && Arrays.equals(tenantHash, Arrays.copyOf(modulusHash(tenant.getPublic()), 4))
                    && tokenCrc == crc(tokenSignature, token) && commandCrc == crc(commandSignature, command)
                    && verify(tenant.getPublic(), token, tokenSignature) && reservation != null
                    && Arrays.equals(reservationHash, Arrays.copyOf(modulusHash(reservation), 4))
                    && verify(reservation, command, commandSignature);
            if (!valid) return null;
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            answer.write(0x81);
            answer.write(0x00);
            ByteBuffer operations = ByteBuffer.wrap(command).order(ByteOrder.LITTLE_ENDIAN);
            while (operations.hasRemaining()) {
                int code = operations.getShort() & 0xffff;
                if (code == 3348) doorsLocked = true;
                if (code == 3350) doorsLocked = false;
                if ((code == 3348 || code == 3350) && doorsReported != null) {
                    doorsReported.accept(keylessTokens.get(Base64.getEncoder().encodeToString(token)), doorsLocked);
                }
            }
            return answer.toByteArray();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] frame(byte type, byte[] body, boolean twoByteLength) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02);
        out.write(type);
        out.write(body.length & 0xff);
        if (twoByteLength) out.write(body.length >> 8 & 0xff);
        out.write(body, 0, body.length);
        byte[] sums = checksum(out.toByteArray());
        out.write(sums, 0, 2);
        out.write(0x03);
        return out.toByteArray();
    }

    /** The two running sums, mod 256, of every frame. */
    private static byte[] checksum(byte[] bytes) {
        int sum1 = 0;
        int sum2 = 0;
        for (byte b : bytes) {
            sum1 = (sum1 + b) & 0xff;
            sum2 = (sum2 + sum1) & 0xff;
        }
        return new byte[] {(byte) sum1, (byte) sum2};
    }

    // Keys and encodings.

    private PublicKey reservationKeyOf(String keylessToken) {
        byte[] proto = Base64.getDecoder().decode(keylessToken);
        int i = 0;
        while (i < proto.length) {
            int field = proto[i++] >> 3;
            int length = 0;
            for (int shift = 0; ; shift += 7) {
                byte b = proto[i++];
                length |= (b & 0x7f) << shift;
                if (b >= 0) break;
            }
            if (field == 5) return reservations.get(Base64.getEncoder().encodeToString(Arrays.copyOfRange(proto, i, i + length)));
            i += length;
        }
        return null;
    }

    /** A length-delimited protobuf field. */
    private static void field(ByteArrayOutputStream out, int number, byte[] value) {
        out.write(number << 3 | 2);
        int length = value.length;
        while (length >= 0x80) {
            out.write(length & 0x7f | 0x80);
            length >>>= 7;
        }
        out.write(length);
        out.write(value, 0, value.length);
    }

    private static byte[] take(ByteBuffer in, int size) {
        byte[] bytes = new byte[size];
        in.get(bytes);
        return bytes;
    }

    private static int crc(byte[] first, byte[] second) {
        CRC32 crc = new CRC32();
        crc.update(first);
        crc.update(second);
        return (int) crc.getValue();
    }

    private static byte[] modulusHash(PublicKey key) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(((RSAPublicKey) key).getModulus().toByteArray());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sign(PrivateKey key, byte[] data) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean verify(PublicKey key, byte[] data, byte[] signed) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(signed);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static KeyPair rsaKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(KEY_BITS);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Advertising starts at once, and the box on the air sees it. */
    @Implements(BluetoothLeAdvertiser.class)
    public static class Radio extends ShadowBluetoothLeAdvertiser {
        @Implementation
        @Override
        protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
            super.startAdvertising(settings, data, callback);
            new Handler(Looper.getMainLooper()).post(() -> callback.onStartSuccess(settings));
            if (current != null) current.advertised(data);
        }
    }

    /** The phone's GATT server as the box meets it: its service, its notifications, its disconnects. */
    @Implements(BluetoothGattServer.class)
    public static class Gatt extends ShadowBluetoothGattServer {
        @RealObject private BluetoothGattServer server;

        @Implementation
        @Override
        protected boolean addService(BluetoothGattService service) {
            if (current != null && service.getUuid().equals(current.service)) current.phone = server;
            return super.addService(service);
        }

        @Implementation
        public boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
            if (current == null || current.phone != server || !device.equals(current.device)) return false;
            current.notified(server, characteristic.getValue().clone());
            return true;
        }

        @Implementation
        @Override
        protected void cancelConnection(BluetoothDevice device) {
            super.cancelConnection(device);
            if (current != null && current.phone == server && device.equals(current.device)) current.disconnected(server);
        }
    }
}
