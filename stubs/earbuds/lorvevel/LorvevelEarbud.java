package lorvevel;

import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a RACE earbud pair (agent and partner) reached over SPP: it reads the frames the
 * app writes to its RFCOMM socket (ShadowBluetoothSocket streams, handed over by
 * ShadowLorvevelDevice), and answers each from its own state. Frames are
 * [05][type][len LE][race id LE][payload]; commands to the partner come wrapped in 0x0D01 and are
 * answered by the partner's state, wrapped back. It keeps per earbud: NV keys (0x0A00/01/0A/0C/0D,
 * serial number at 0xF402), app-common modules (0x2C82/83), hearing-aid configs (0x2C87), ANC
 * sub-commands (0x0E06), the 0x3031 custom items, battery (0x0CD6), firmware version (0x1C07) and
 * the FOTA image received (0x1C08/11/01/06/03); plus the chip handshake (0x0301), peer discovery
 * (0x0D00), role switch (0x0CD7), share mode (0x1101), DSP suspend (0x0E01/02), LE Audio BIS
 * (0x2210-16, scan reports 0x2200 of the sources it holds) and log dump (0x1E.., 0x0403, 0x0E0A).
 * It starts as a shipped pair: vendor and product ids (module 0x26), one running EQ preset, a voice
 * assistant index (NV 0xF2EA) and auto power-off (module 0x0001).
 */
public class LorvevelEarbud {
    private static final Map<String, LorvevelEarbud> sAttached = new ConcurrentHashMap<>();

    /** NV key of the serial number. */
    public static final int NV_SERIAL_NUMBER = 0xF402;
    /** NV key of the EQ table: [running index (1-based)][count][category, slot]... */
    public static final int NV_PEQ_TABLE = 0xF330;

    /** The state of one earbud. */
    public static class Side {
        public int battery;
        public String version;
        public final Map<Integer, byte[]> nv = new HashMap<>();
        public final Map<Integer, byte[]> modules = new HashMap<>();
        public final Map<Integer, byte[]> haConfigs = new HashMap<>();
        public final Map<Integer, byte[]> anc = new HashMap<>();
        public final Map<Integer, Integer> customItems = new HashMap<>();
        public boolean dspSuspended;
        public int bisState;
        public byte[] broadcastCode;
        /** How well the earbud seals the ear, as its leakage detection measures it. */
        public int sealing = 1;
        /** The broadcast source selected (0x2211) to play from. */
        public BroadcastSource selectedSource;
        /** Image received per FOTA recipient (1 agent or both, 2 the partner chip). */
        public final Map<Integer, ByteArrayOutputStream> fotaImages = new HashMap<>();
        boolean fotaStarted;
        /** FOTA state: 0xFFFF idle, 257 transferring, 529 single image ready, 785 TWS image ready. */
        public int fotaState = 0xFFFF;
        /** Size of the FOTA partition: erasing or writing beyond it fails. */
        public int flashSize = 1 << 20;
        public String rofsVersion = "ROFS_1.0";
        /** FOTA mode of the last start (0x1C08 [recipient, mode]): 0 foreground, 1 background, 2 adaptive. */
        public int fotaMode;

        Side(int battery, String version, boolean right) {
            this.battery = battery;
            this.version = version;
            modules.put(0x0021, new byte[]{(byte) (right ? 1 : 0)});
            // As shipped: vendor and product ids (app-common module 0x26), one EQ preset (category 1), running,
            // voice assistant index 0 (NV 0xF2EA), auto power-off on after 300 s (module 0x0001 [type LE, seconds LE]).
            modules.put(0x0026, new byte[]{(byte) 0x94, 0x00, (byte) 0x85, 0x15});
            modules.put(0x0001, new byte[]{1, 0, 0x2C, 0x01});
            nv.put(NV_PEQ_TABLE, new byte[]{1, 1, 1, 0});
            nv.put(0xF2EA, new byte[]{0});
            setSerialNumber(right ? "0000202612140001" : "0000202612140002");
        }

        /** The serial number, kept as ASCII in its NV key. */
        public final void setSerialNumber(String serial) {
            nv.put(NV_SERIAL_NUMBER, serial.getBytes(StandardCharsets.US_ASCII));
        }
    }

    public final String address;
    public String chipName = "AB1585";
    public int nvdmVersion = 2;
    public int deviceType = 0;
    public int role = 64;
    public boolean partnerPresent = true;
    public volatile Side agent = new Side(80, "1.2.3.4", true);
    public volatile Side partner = new Side(70, "1.2.3.4", false);
    /** The LE Audio broadcast sources in range. */
    public final List<BroadcastSource> broadcastSources = new ArrayList<>(Arrays.asList(
            new BroadcastSource(0, new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, 1, -40, "Hall"),
            new BroadcastSource(1, new byte[]{(byte) 0xC0, 0x01, 0x02, 0x03, 0x04, 0x05}, 2, -70, "Gate")));

    /** An LE Audio broadcast source: address (most significant byte first), type, advertising SID, RSSI, name. */
    public static class BroadcastSource {
        final int addrType;
        final byte[] addr;
        final int sid;
        final int rssi;
        final String name;

        public BroadcastSource(int addrType, byte[] addr, int sid, int rssi, String name) {
            this.addrType = addrType;
            this.addr = addr;
            this.sid = sid;
            this.rssi = rssi;
            this.name = name;
        }

        /** 0x2200: [status, address type, address (LSB first), SID, RSSI, data length, data: [len, 0x30, name]]. */
        byte[] scanReport() {
            byte[] lsbFirst = new byte[6];
            for (int i = 0; i < 6; i++) lsbFirst[i] = addr[5 - i];
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            return cat(new byte[]{0, (byte) addrType}, lsbFirst, new byte[]{(byte) sid, (byte) rssi, (byte) (n.length + 2), (byte) (n.length + 1), 0x30}, n);
        }

        /** Whether a select (0x2211 [address, address type, SID]) names this source. */
        boolean matches(byte[] select) {
            return select.length >= 8 && Arrays.equals(Arrays.copyOf(select, 6), addr) && select[6] == addrType && select[7] == sid;
        }
    }
    /** Race ids this earbud leaves unanswered (a lost answer). */
    public final java.util.Set<Integer> unanswered = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Every command frame received, in order. */
    public final List<byte[]> received = new ArrayList<>();
    private volatile OutputStream mToApp;
    private volatile boolean mRunning;

    public LorvevelEarbud(String address) {
        this.address = address;
    }

    public static LorvevelEarbud at(String address) {
        return sAttached.get(address);
    }

    /** Makes this earbud answer sockets opened to its address. */
    public final LorvevelEarbud attach() {
        sAttached.put(address, this);
        return this;
    }

    public final void detach() {
        sAttached.remove(address);
        disconnect();
    }

    /** Drops the link from the earbud's side. */
    public final void disconnect() {
        mRunning = false;
        OutputStream out = mToApp;
        mToApp = null;
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    final void serve(BluetoothSocket socket, UUID uuid) {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
    }

    /** Serves a link: RACE frames read from fromApp, answers written to toApp. */
    final void serve(InputStream fromApp, OutputStream toApp) {
        mToApp = toApp;
        mRunning = true;
        Thread t = new Thread(() -> run(fromApp), "LorvevelEarbud-" + address);
        t.setDaemon(true);
        t.start();
    }

    private void run(InputStream fromApp) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        try {
            while (mRunning) {
                if (fromApp.available() == 0) {
                    // Keeps this thread writing to the app alive-looking for the piped streams.
                    Thread.sleep(2);
                    continue;
                }
                int n = fromApp.read(chunk);
                if (n < 0) break;
                // A piped stream's writer waiting for room is woken only by this (else it waits 1 s).
                synchronized (fromApp) {
                    fromApp.notifyAll();
                }
                buf.write(chunk, 0, n);
                byte[] data = buf.toByteArray();
                int pos = 0;
                while (data.length - pos >= 4) {
                    int len = (data[pos + 2] & 0xFF) | ((data[pos + 3] & 0xFF) << 8);
                    if (data.length - pos < 4 + len) break;
                    byte[] frame = Arrays.copyOfRange(data, pos, pos + 4 + len);
                    pos += 4 + len;
                    synchronized (received) {
                        received.add(frame);
                    }
                    if (unanswered.contains(u16(frame, 4))) continue;
                    // All answers to one command go out in one write, as a stream would carry them.
                    send(cat(answer(agent, frame).toArray(new byte[0][])));
                }
                buf.reset();
                buf.write(data, pos, data.length - pos);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /** Sends a frame to the app, e.g. a notification. */
    public final void send(byte[] frame) throws IOException {
        OutputStream out = mToApp;
        if (out == null) throw new IOException("not connected");
        synchronized (this) {
            out.write(frame);
            out.flush();
        }
    }

    public static byte[] frame(int type, int raceId, byte... payload) {
        byte[] f = new byte[6 + payload.length];
        f[0] = 0x05;
        f[1] = (byte) type;
        f[2] = (byte) (payload.length + 2);
        f[3] = (byte) ((payload.length + 2) >> 8);
        f[4] = (byte) raceId;
        f[5] = (byte) (raceId >> 8);
        System.arraycopy(payload, 0, f, 6, payload.length);
        return f;
    }

    public static byte[] frame(int type, int raceId, int... payload) {
        byte[] b = new byte[payload.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) payload[i];
        return frame(type, raceId, b);
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
    }

    static byte[] le16(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** The answer frames of one earbud to one command frame. */
    List<byte[]> answer(Side s, byte[] f) {
        List<byte[]> out = new ArrayList<>();
        int id = u16(f, 4);
        byte[] p = Arrays.copyOfRange(f, 6, f.length);
        switch (id) {
            case 0x0D01: {
                byte[] inner = Arrays.copyOfRange(p, 2, p.length);
                if (!partnerPresent) break;
                for (byte[] a : answer(partner, inner)) out.add(frame(0x5D, 0x0D01, cat(new byte[]{p[0], p[1]}, a)));
                break;
            }
            case 0x0D00:
                out.add(frame(0x5B, id, partnerPresent ? new byte[]{5, 1} : new byte[]{0}));
                break;
            case 0x0CD7:
                // Role switch: the partner takes over as agent, which needs a partner.
                if (partnerPresent) {
                    Side old = agent;
                    agent = partner;
                    partner = old;
                }
                out.add(frame(0x5D, id, partnerPresent ? 0 : 1));
                break;
            case 0x0301:
                out.add(frame(0x5B, id, cat(new byte[]{0, p[0]}, chipInfo(p[0]))));
                break;
            case 0x0A00: {
                byte[] v = s.nv.getOrDefault(u16(p, 0), new byte[0]);
                v = Arrays.copyOf(v, Math.min(v.length, u16(p, 2)));
                out.add(frame(0x5B, id, cat(le16(v.length), v)));
                break;
            }
            case 0x0A01:
            case 0x0A0D:
                s.nv.put(u16(p, 0), Arrays.copyOfRange(p, 2, p.length));
                out.add(frame(0x5B, id, id == 0x0A01 ? new byte[]{0} : new byte[]{0, p[0], p[1]}));
                break;
            case 0x0A0C: {
                byte[] v = s.nv.getOrDefault(u16(p, 0), new byte[0]);
                out.add(frame(0x5B, id, cat(new byte[]{0, p[0], p[1]}, le16(v.length), v)));
                break;
            }
            case 0x0A0A:
                s.nv.put(0xF2E7, p);
                out.add(frame(0x5B, id, 0));
                break;
            case 0x0A09:
            case 0x0A03:
            case 0x0E01:
            case 0x0E02:
                if (id == 0x0E01 || id == 0x0E02) s.dspSuspended = id == 0x0E01;
                out.add(frame(0x5B, id, 0));
                break;
            case 0x0CD6:
                out.add(frame(0x5B, id, 0));
                out.add(frame(0x5D, id, 0, p[0], (byte) (p[0] == 0 ? s.battery : partner.battery)));
                break;
            case 0x1C07: {
                String v = p.length > 0 && p[0] == 1 ? partner.version : s.version;
                byte[] ascii = v.getBytes(StandardCharsets.US_ASCII);
                out.add(frame(0x5D, id, cat(new byte[]{0, p.length > 0 ? p[0] : 0, (byte) ascii.length}, ascii)));
                break;
            }
            case 0x2C83: {
                int mod = u16(p, 0);
                out.add(frame(0x5B, id, cat(new byte[]{0, p[0], p[1]}, s.modules.getOrDefault(mod, new byte[]{0}))));
                break;
            }
            case 0x2C82:
                s.modules.put(u16(p, 0), Arrays.copyOfRange(p, 2, p.length));
                // Leakage detection started: its result [status 0, 1 = measured, agent, partner sealing].
                if (u16(p, 0) == 0x25 && p[2] == 1) s.modules.put(0x25, new byte[]{0, 1, (byte) agent.sealing, (byte) partner.sealing});
                out.add(frame(0x5B, id, 0, p[0], p[1]));
                break;
            case 0x2C87: {
                int cfg = u16(p, 1);
                if (p[0] == 1) {
                    byte[] v = Arrays.copyOfRange(p, 3, p.length);
                    s.haConfigs.put(cfg, v);
                    out.add(frame(0x5B, id, 0, p[0], p[1], p[2]));
                } else {
                    out.add(frame(0x5B, id, cat(new byte[]{0, p[0], p[1], p[2]}, haConfig(s, cfg, p))));
                }
                break;
            }
            case 0x1101: {
                // MMI keys 0xB5/0xB6 toggle share mode as leader (1) / follower (2): app-common module 0x0B.
                int mode = p[0] == (byte) 0xB6 ? 2 : p[0] == (byte) 0xB5 ? 1 : 0;
                if (mode != 0) s.modules.put(0x0B, new byte[]{(byte) (s.modules.getOrDefault(0x0B, new byte[]{0})[0] == mode ? 0 : mode)});
                out.add(frame(0x5B, id, mode != 0 ? 0 : 0xFF));
                break;
            }
            case 0x2210:
                // A BIS scan reports each broadcast source in range.
                out.add(frame(0x5B, id, 0));
                for (BroadcastSource b : broadcastSources) out.add(frame(0x5D, 0x2200, b.scanReport()));
                break;
            case 0x2211:
                s.selectedSource = null;
                for (BroadcastSource b : broadcastSources) if (b.matches(p)) s.selectedSource = b;
                out.add(frame(0x5B, id, s.selectedSource != null ? 0 : 1));
                break;
            case 0x2212:
                if (s.selectedSource != null) s.bisState = 2;
                out.add(frame(0x5B, id, s.selectedSource != null ? 0 : 1));
                break;
            case 0x3031:
                if (p.length >= 3 && p[1] == 0) {
                    s.customItems.put((int) p[0], (int) p[2]);
                    out.add(frame(0x5B, id, p[0], 0, 0));
                } else {
                    out.add(frame(0x5B, id, p[0], 1, (byte) (int) s.customItems.getOrDefault((int) p[0], 0)));
                }
                break;
            case 0x0E06:
                out.addAll(anc(s, p));
                break;
            case 0x0E0A:
                out.addAll(dump(s, id, p));
                break;
            case 0x1D02:
                out.add(frame(0x5B, id, cat(new byte[]{0}, s.rofsVersion.getBytes(StandardCharsets.US_ASCII), new byte[]{0})));
                break;
            default:
                if (id >= 0x2210 && id <= 0x2216) {
                    if (id == 0x2213 || id == 0x2214) s.bisState = 0;
                    if (id == 0x2216) s.broadcastCode = p;
                    out.add(id == 0x2215 ? frame(0x5B, id, 0, (byte) s.bisState) : frame(0x5B, id, 0));
                } else if (id >= 0x1C00 && id <= 0x1CFF) {
                    out.addAll(fota(s, id, p));
                } else if ((id >= 0x1E00 && id <= 0x1EFF) || id == 0x0403 || id == 0x0E0B) {
                    out.addAll(dump(s, id, p));
                } else if (f[1] == 0x5A) {
                    out.add(frame(0x5B, id, (byte) 0xFF));
                }
        }
        return out;
    }

    private byte[] chipInfo(byte item) {
        switch (item) {
            case 0:
                return chipName.getBytes(StandardCharsets.US_ASCII);
            case 1:
                return new byte[]{(byte) nvdmVersion};
            case 2:
                return new byte[]{(byte) deviceType};
            default:
                return new byte[]{(byte) role};
        }
    }

    /** A get of the mode table returns that mode's row; others the stored value (zeros before any set). */
    private static byte[] haConfig(Side s, int cfg, byte[] p) {
        if (cfg == 0x08) {
            return s.haConfigs.getOrDefault(0x0800 | (p.length > 3 ? p[3] : 0), new byte[]{0, 0, 0, 0});
        }
        byte[] v = s.haConfigs.get(cfg);
        return v != null ? v : new byte[cfg == 0x0F ? 102 : cfg == 0x10 ? 20 : 9];
    }

    /** ANC sub-commands: odd subs 0x11..0x41 store what the even get before them returns. */
    private List<byte[]> anc(Side s, byte[] p) {
        List<byte[]> out = new ArrayList<>();
        int sub = p[0] & 0xFF;
        byte[] data = Arrays.copyOfRange(p, 1, p.length);
        byte[] value;
        if (sub == 0x01) {
            s.anc.put(sub, data);
            value = data;
        } else if (sub == 0x11 || sub == 0x21 || sub == 0x31 || sub == 0x35 || sub == 0x37 || sub == 0x41) {
            s.anc.put(sub - 1, sub == 0x41 ? Arrays.copyOfRange(data, 2, data.length) : data);
            value = new byte[0];
        } else if (sub == 0x62 || sub == 0x63) {
            // User-trigger ANC coefficients: written (0x62), or dropped for the factory ones (0x63).
            if (sub == 0x62) s.anc.put(sub, data);
            else s.anc.remove(0x62);
            value = new byte[0];
        } else if (sub == 0x42) {
            out.add(frame(0x5B, 0x0E06, cat(new byte[]{0, (byte) sub}, new byte[7 + 4 * 103])));
            out.add(frame(0x5D, 0x0E06, cat(new byte[]{1, (byte) sub}, new byte[4 + 640])));
            out.add(frame(0x5D, 0x0E06, cat(new byte[]{2, (byte) sub}, new byte[4 + 640])));
            return out;
        } else {
            value = s.anc.getOrDefault(sub, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        out.add(frame(0x5B, 0x0E06, cat(new byte[]{0, (byte) sub}, value)));
        return out;
    }

    private List<byte[]> fota(Side s, int id, byte[] p) {
        List<byte[]> out = new ArrayList<>();
        // The 155x chips have no start command (an erase at address 0 begins the image), check
        // the image with 0x1C01 [storage] and answer integrity with 0x5B. Only the 1562 answers
        // cancel with 0x5D.
        boolean ab155x = chipName.startsWith("AB155");
        if (ab155x && id == 0x1C12 && p.length >= 5 && u16(p, 1) == 0 && u16(p, 3) == 0) {
            s.fotaImages.remove((int) p[0]);
            s.fotaStarted = true;
            s.fotaState = 257;
        }
        switch (id) {
            case 0x1C1B:
                out.add(frame(0x5D, id, 0, p.length > 1 ? p[1] : 0));
                break;
            case 0x1C19:
                out.add(frame(0x5D, id, 0, p[0]));
                break;
            case 0x1C08:
                s.fotaMode = p.length > 1 ? p[1] : 0;
                s.fotaImages.clear();
                s.fotaStarted = true;
                s.fotaState = 257;
                out.add(frame(0x5D, id, 0));
                break;
            case 0x1C02:
                // The 155x agent answers for the side asked (1 the partner); others are relayed.
                out.add(frame(0x5D, id, cat(new byte[]{0, p[0]}, le16((ab155x && p[0] == 1 ? partner : s).fotaState))));
                break;
            case 0x1C12:
                boolean inFlash = (u16(p, 1) | (u16(p, 3) << 16)) < s.flashSize;
                out.add(frame(0x5D, id, cat(new byte[]{(byte) (s.fotaStarted && inFlash ? 0 : 1)}, Arrays.copyOfRange(p, 1, 5))));
                break;
            case 0x1C13:
                out.add(frame(0x5D, id, 0));
                break;
            case 0x1C05:
                s.fotaState = 0xFFFF;
                s.fotaStarted = false;
                out.add(frame(0x5B, id, 0));
                break;
            case 0x1C11: {
                ByteArrayOutputStream image = s.fotaImages.computeIfAbsent((int) p[0], k -> new ByteArrayOutputStream());
                int off = u16(p, 1) | (u16(p, 3) << 16);
                boolean inOrder = s.fotaStarted && off == image.size() && off + u16(p, 5) <= s.flashSize;
                if (inOrder) image.write(p, 7, u16(p, 5));
                out.add(frame(0x5D, id, cat(new byte[]{(byte) (inOrder ? 0 : 1)}, le32(off))));
                break;
            }
            case 0x1C01: {
                boolean ok = s.fotaStarted && !s.fotaImages.isEmpty();
                if (p.length < 3) {
                    // With a partner image (recipient 2) both sides wait for a TWS commit.
                    if (ok && s.fotaImages.containsKey(2)) s.fotaState = partner.fotaState = 785;
                    else if (ok) s.fotaState = 529;
                    out.add(frame(0x5B, id, (byte) (ok ? 0 : 1), p.length > 0 ? p[0] : 0));
                    break;
                }
                if (ok) s.fotaState = p[1] == 1 ? 529 : 785;
                out.add(frame(0x5D, id, (byte) (ok ? 0 : 1), 1, p[1], p[2]));
                break;
            }
            case 0x1C06: {
                ByteArrayOutputStream image = s.fotaImages.get(p[0] == 2 ? 2 : (s.fotaImages.containsKey(3) ? 3 : 1));
                String v = imageVersion(image == null ? new byte[0] : image.toByteArray());
                if (v != null) {
                    s.version = v;
                    // The partner's image: held by the agent for it (recipient 2) or sent to it relayed.
                    ByteArrayOutputStream other = s.fotaImages.containsKey(2) ? s.fotaImages.get(2) : partner.fotaImages.get(1);
                    if (p[0] == 3) {
                        partner.version = other == null ? v : imageVersion(other.toByteArray());
                        partner.fotaState = 0xFFFF;
                    }
                }
                s.fotaStarted = false;
                s.fotaState = 0xFFFF;
                out.add(frame(0x5D, id, (byte) (v != null ? 0 : 1)));
                break;
            }
            case 0x1C03:
                s.fotaStarted = false;
                s.fotaState = 0xFFFF;
                s.fotaImages.clear();
                out.add(!chipName.contains("AB1562") ? frame(0x5B, id, 0) : frame(0x5D, id, 0, p.length > 1 ? p[1] : 0));
                break;
            default:
                out.add(frame(0x5D, id, (byte) 0xFF));
        }
        return out;
    }

    /** The version an image carries: ASCII digits and dots at its start, ended by 0. */
    static String imageVersion(byte[] image) {
        int end = 0;
        while (end < image.length && end < 32 && image[end] != 0) end++;
        String v = new String(image, 0, end, StandardCharsets.US_ASCII);
        return v.matches("\\d+(\\.\\d+)+") ? v : null;
    }

    /** Log dump state: the memory the minidump covers (at dumpAddress), the offline-log switch, the boot reason. */
    public final int dumpAddress = 0x08100000;
    public byte[] dumpMemory = "LOG: boot ok\nLOG: link up\nLOG: assert at 0x1234\n".getBytes(StandardCharsets.US_ASCII);
    public int offlineLog = 0;
    public int bootReason = 0;
    /** Start and end address of the stored logs it keeps, by kind (1 exception log, 2 offline log). */
    public final Map<Integer, int[]> dumpRegions = new HashMap<>(Map.of(1, new int[]{0x08200000, 0x08200400}, 2, new int[]{0x08300000, 0x08340000}));
    /** Samples of its two mics, streamed by the two-mic and the ANC dump. */
    public short[] micSamples = {12, -40, 300, -7, 1024, -2048, 5, 0, 77, -77, 123, -321, 8, 16, 32, 64, 128, 256,
            -1, 2, -3, 4, -5, 6, -7, 8, -9, 10, -11, 12, -13, 14, -15, 16, -17, 18};

    private List<byte[]> dump(Side s, int id, byte[] p) {
        List<byte[]> out = new ArrayList<>();
        int pages = (dumpMemory.length + 255) / 256;
        switch (id) {
            case 0x1E14:
                out.add(frame(0x5B, id, 0, offlineLog));
                break;
            case 0x1E15:
                offlineLog = p[0];
                out.add(frame(0x5B, id, 0));
                break;
            case 0x1E02:
                out.add(frame(0x5B, id, cat(new byte[]{0}, le32(dumpAddress), Arrays.copyOf(le32(pages * 256), 3))));
                break;
            case 0x1E07:
                out.add(frame(0x5B, id, 0, bootReason));
                break;
            case 0x1E01:
                bootReason = 3;
                out.add(frame(0x5B, id, 0));
                break;
            case 0x1E04:
            case 0x1E05:
            case 0x1E06: {
                // Region [type] gives start and end; log address [type][index] (one log a kind) and exception log give start and length.
                int[] r = dumpRegions.get(id == 0x1E06 ? 1 : (int) p[0]);
                if (r == null) {
                    out.add(frame(0x5B, id, 0));
                } else if (id == 0x1E04) {
                    out.add(frame(0x5B, id, cat(new byte[]{0, p[0]}, le32(r[0]), le32(r[1]))));
                } else {
                    byte[] type = id == 0x1E05 ? new byte[]{0, p[0]} : new byte[]{0};
                    out.add(frame(0x5B, id, cat(type, le32(r[0]), Arrays.copyOf(le32(r[1] - r[0]), 3))));
                }
                break;
            }
            case 0x1E09:
                // Online log on: its log text, line by line, as text records (10-byte header, then ASCII).
                out.add(frame(0x5B, id, 0));
                if (p[0] == 1) {
                    for (String line : new String(dumpMemory, StandardCharsets.US_ASCII).split("\n")) {
                        out.add(frame(0x5D, 0x0F10, cat(new byte[10], line.getBytes(StandardCharsets.US_ASCII))));
                    }
                }
                break;
            case 0x0E0A:
            case 0x0E0B:
                // Two-mic [on] or ANC dump [0x0A, on, option] on: the mic samples, 18 (int16 LE) a record.
                out.add(frame(0x5B, id, 0));
                if (p[id == 0x0E0A ? 1 : 0] == 1) {
                    for (int i = 0; i + 18 <= micSamples.length; i += 18) {
                        byte[] r = new byte[36];
                        for (int j = 0; j < 18; j++) System.arraycopy(le16(micSamples[i + j]), 0, r, 2 * j, 2);
                        out.add(frame(0x5D, id, r));
                    }
                }
                break;
            case 0x0403: {
                int addr = u16(p, 2) | (u16(p, 4) << 16);
                int off = addr - dumpAddress;
                boolean inside = off >= 0 && off < pages * 256 && off % 256 == 0;
                byte[] page = inside ? Arrays.copyOfRange(dumpMemory, off, off + 256) : new byte[0];
                out.add(frame(0x5B, id, cat(new byte[]{(byte) (inside ? 0 : 1), 0, 1, 0}, le32(addr), page)));
                break;
            }
            default:
                out.add(frame(0x5B, id, 0));
        }
        return out;
    }
}
