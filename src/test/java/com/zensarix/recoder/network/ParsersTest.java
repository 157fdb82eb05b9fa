/*
 * Feeds hand-built byte records to the two frame parsers, ClientCommand.VideoData and
 * tjsxFrameInfo.ParseTjsxFrameWriteData, and expects both to write the same video and audio bytes.
 * The input may be split into chunks at any point. record, nal and cat build the input, and parse
 * keeps one parser for all chunks so a record can span them. The last tests read a trailer with
 * H264Utils.getOurDefineTailEx and round-trip a BrowserItem through a Parcel.
 */
package com.zensarix.recoder.network;

import android.os.Parcel;

import com.danikula.videocache.tjsxFrameInfo;
import com.zensarix.recoder.av.FrameInfo_t;
import com.zensarix.recoder.av.H264Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Plain bytes through the frame parsers (the download's and the proxy's), H264Utils and the item parcel. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /** Header and body; pts -1 and channel 0 keep 00 00 00 01 out of the header. */
    static byte[] record(int type, byte[] body) {
        // The 28 bytes before the body are eight '#' marker bytes, pts as a long, and type,
        // channel and body length as ints, all little-endian. A 100-byte body therefore makes a
        // 128-byte record.
        return ByteBuffer.allocate(28 + body.length).order(ByteOrder.LITTLE_ENDIAN).put("########".getBytes())
                .putLong(-1).putInt(type).putInt(0).putInt(body.length).put(body).array();
    }

    /** A body of n bytes: start code, then n - 4 bytes of v. */
    static byte[] nal(int n, int v) {
        byte[] b = new byte[n];
        Arrays.fill(b, 4, n, (byte) v);
        // Bytes 0 to 2 keep the array's default zero, so with b[3] set to 1 the first four bytes
        // are 00 00 00 01.
        b[3] = 1;
        return b;
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /** Video and audio output of the download parser (device) or the proxy's parser, chunk by chunk. */
    static byte[][] parse(boolean device, byte[]... chunks) {
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        // One command and one proxy serve every chunk, so a record cut at a chunk edge is finished
        // by the next chunk.
        ClientCommand download = new ClientCommand("127.0.0.1", 5677);
        download.isPlaying = true;
        tjsxFrameInfo proxy = new tjsxFrameInfo();
        for (byte[] c : chunks) {
            if (device) {
                download.VideoData(c, c.length, video, audio);
            } else {
                proxy.ParseTjsxFrameWriteData(c, c.length, video, audio);
            }
        }
        return new byte[][] {video.toByteArray(), audio.toByteArray()};
    }

    @Test
    public void aChunkWithoutHeaderDoesNotStopTheParsing() {
        byte[] body = nal(100, 7);
        for (boolean device : new boolean[] {false, true}) {
            // The 60 zero bytes hold no marker, so the expected video is just the two 100-byte
            // bodies back to back, 200 bytes.
            assertArrayEquals(cat(body, body), parse(device, new byte[60], cat(record(1, body), record(1, body)))[0]);
        }
    }

    @Test
    public void aVideoBodyWithoutStartCodeIsSkippedAsOneFrame() {
        byte[] noStart = new byte[100];
        Arrays.fill(noStart, (byte) 0x55);
        byte[] audio = new byte[54];
        Arrays.fill(audio, (byte) 0x66);
        byte[] body = nal(100, 7);
        for (boolean device : new boolean[] {false, true}) {
            // after 10 stray bytes, so the header lies past the parse position
            byte[][] out = parse(device, cat(new byte[10], record(1, noStart), record(3, audio)), record(1, body));
            // The 100 bytes of 0x55 carry no start code, so that frame yields nothing and the next
            // video body is the whole video output.
            assertArrayEquals(body, out[0]);
            // The first four bytes of the 54-byte audio body are not written, which leaves 50
            // bytes of 0x66.
            assertArrayEquals(Arrays.copyOfRange(audio, 4, 54), out[1]);
        }
    }

    @Test
    public void bytesSkippedBeforeALateStartCodeCountAsBody() {
        // The body is 100 bytes: 28 zero bytes, then a start code and 68 bytes of 9. Only the part
        // from the start code is written, yet the next record is still found after the full 100
        // bytes.
        byte[] late = cat(new byte[28], nal(72, 9));
        byte[] body = nal(100, 7);
        for (boolean device : new boolean[] {false, true}) {
            assertArrayEquals(cat(nal(72, 9), body), parse(device, cat(record(1, late), record(1, body)))[0]);
        }
    }

    @Test
    public void theLastBytesOfAFrameAreWrittenWithoutWaitingForMore() {
        byte[] frame = record(1, nal(100, 7));
        for (boolean device : new boolean[] {false, true}) {
            // The 128-byte record arrives as 100 bytes and then 28, so the last 28 body bytes come
            // alone and must be written at once.
            assertArrayEquals(nal(100, 7), parse(device, Arrays.copyOf(frame, 100), Arrays.copyOfRange(frame, 100, 128))[0]);
        }
    }

    @Test
    public void h264UtilsTrailerEndingTheBufferIsRead() {
        FrameInfo_t info = new FrameInfo_t();
        byte[] trailer = record(2, new byte[0]);
        // Offset 24 is the low byte of the little-endian length field, so the length reads 44. The
        // expected result 0 is the offset where the marker starts.
        trailer[24] = 44;
        assertEquals(0, H264Utils.getOurDefineTailEx(trailer, 0, trailer.length, info));
        assertEquals(44, info.frame_len);
        assertEquals(2, info.frame_type);
        assertEquals(-1, info.frame_pts);
    }

    @Test
    public void h264UtilsMarkerBytesAtTheBufferEndFindNothing() {
        byte[] buf = new byte[40];
        // Only four marker bytes fit at the end, fewer than the eight that record writes, so the
        // search must return -1.
        Arrays.fill(buf, 36, 40, (byte) 0x23);
        assertEquals(-1, H264Utils.getOurDefineTailEx(buf, 0, buf.length, new FrameInfo_t()));
    }

    @Test
    public void browserItemKeepsItsTypeThroughAParcel() {
        BrowserItem item = new BrowserItem();
        item.setPath("/mnt/disk1/a.mp4");
        item.setType(2);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);
        BrowserItem copy = BrowserItem.CREATOR.createFromParcel(parcel);
        assertEquals(2, copy.getType());
        assertEquals("/mnt/disk1/a.mp4", copy.getPath());
        parcel.recycle();
    }
}
