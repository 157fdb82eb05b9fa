/*
 * Stand-in for the MDVR recorder device: frame records of its media streams. Each record is a
 * 28-byte header ("########", pts u64, type u32, chn u32, len u32, all little-endian) and len
 * payload bytes. Video (type 0 key frame, 1 other) carries one H.264 access unit starting with
 * 00 00 00 01; audio (type 3) carries a 4-byte header and G.726 bytes.
 */
package device;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Frames {

    static final int VIDEO_KEY = 0, VIDEO = 1, AUDIO = 3;
    /** 10 fps, pts in microseconds. */
    static final int FRAME_MS = 100;
    /** G.726 bytes per audio record (40 ms at 16 kbit/s). */
    static final int AUDIO_CHUNK = 80;

    private Frames() {
    }

    /** Splits an Annex-B stream (4-byte start codes) into access units: SPS/PPS join the next slice. */
    static List<byte[]> accessUnits(byte[] d) {
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i + 4 < d.length; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 0 && d[i + 3] == 1) {
                starts.add(i);
            }
        }
        starts.add(d.length);
        List<byte[]> units = new ArrayList<>();
        int from = starts.get(0);
        for (int k = 0; k + 1 < starts.size(); k++) {
            int nalType = d[starts.get(k) + 4] & 0x1f;
            int end = starts.get(k + 1);
            if (nalType == 1 || nalType == 5 || end == d.length) {
                units.add(Arrays.copyOfRange(d, from, end));
                from = end;
            }
        }
        return units;
    }

    static boolean isKey(byte[] unit) {
        int nalType = unit[4] & 0x1f;
        return nalType == 7 || nalType == 5;
    }

    static void record(OutputStream out, long pts, int type, int chn, byte[] payload) throws IOException {
        ByteBuffer head = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
        head.put("########".getBytes(StandardCharsets.US_ASCII)).putLong(pts).putInt(type).putInt(chn)
                .putInt(payload.length);
        out.write(head.array());
        out.write(payload);
    }

    /** Loops the clip, paced at 10 fps, until writing fails (the client closed). */
    static void live(OutputStream out, List<byte[]> units, int chn) throws IOException, InterruptedException {
        long pts = 0;
        while (true) {
            for (byte[] unit : units) {
                record(out, pts, isKey(unit) ? VIDEO_KEY : VIDEO, chn, unit);
                out.flush();
                pts += FRAME_MS * 1000L;
                Thread.sleep(FRAME_MS);
            }
        }
    }

    /** Sends the clip once, with the G.726 bytes (may be null) spread over it as audio records. */
    static void recording(OutputStream out, List<byte[]> units, byte[] g726, int chn) throws IOException {
        int chunks = g726 == null ? 0 : (g726.length + AUDIO_CHUNK - 1) / AUDIO_CHUNK;
        int sent = 0;
        long pts = 0;
        for (int i = 0; i < units.size(); i++) {
            byte[] unit = units.get(i);
            record(out, pts, isKey(unit) ? VIDEO_KEY : VIDEO, chn, unit);
            for (int upTo = chunks * (i + 1) / units.size(); sent < upTo; sent++) {
                int off = sent * AUDIO_CHUNK;
                int n = Math.min(AUDIO_CHUNK, g726.length - off);
                byte[] payload = new byte[4 + n];
                // HiSilicon-style audio header: 00 01, payload length in 16-bit words, 00
                payload[1] = 1;
                payload[2] = (byte) (n / 2);
                System.arraycopy(g726, off, payload, 4, n);
                record(out, pts, AUDIO, chn, payload);
            }
            pts += FRAME_MS * 1000L;
        }
        out.flush();
    }
}
