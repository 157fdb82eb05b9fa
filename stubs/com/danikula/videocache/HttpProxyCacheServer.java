// Stand-in for the videocache library's HttpProxyCacheServer: a small HTTP proxy on 127.0.0.1. It opens
// the recorder's URL, strips the frame headers with tjsxFrameInfo, serves the H.264 to the player and
// caches it as video-cache/MD5(url).avi, renamed to .mp4 when the source ends.
package com.danikula.videocache;

import android.content.Context;
import android.util.Log;

import com.danikula.videocache.file.DiskUsage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";

    private final File mCacheDir;
    private final ServerSocket mServerSocket;

    private HttpProxyCacheServer(File cacheDir) throws IOException {
        mCacheDir = cacheDir;
        mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "proxy-accept");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Always returns a proxy URL here, whereas the library's getProxyUrl returns a file URI once
     * the URL is fully cached.
     */
    public String getProxyUrl(String url) {
        try {
            return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/" + URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (true) {
            try {
                final Socket client = mServerSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "proxy-client").start();
            } catch (IOException e) {
                Log.e(TAG, "accept failed", e);
                return;
            }
        }
    }

    /** One player request: fetch the original URL and pass its H.264 on, until either side ends. */
    private void serve(Socket client) {
        Socket source = null;
        try {
            // request line: GET /<URL-encoded original url> HTTP/1.1
            String request = readHead(new BufferedInputStream(client.getInputStream()));
            String url = URLDecoder.decode(request.split(" ")[1].substring(1), "utf-8");

            URL u = new URL(url);
            String file = u.getFile();
            if (!file.startsWith("/")) {
                file = "/" + file;
            }
            int port = u.getPort() == -1 ? 80 : u.getPort();
            source = new Socket(u.getHost(), port);
            OutputStream sout = source.getOutputStream();
            sout.write(("GET " + file + " HTTP/1.1\r\nHost: " + u.getHost() + ":" + port
                    + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            sout.flush();
            InputStream sin = new BufferedInputStream(source.getInputStream());
            readHead(sin);

            OutputStream cout = client.getOutputStream();
            cout.write("HTTP/1.1 200 OK\r\nContent-Type: video/avc\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            cout.flush();

            mCacheDir.mkdirs();
            String name = ProxyCacheUtils.computeMD5(url);
            // The library names a cache file by the MD5 of the URL plus the URL's own extension.
            // Here the file is always .avi while it is written and is renamed to .mp4 afterwards.
            File part = new File(mCacheDir, name + ".avi");
            FileOutputStream fileOut = new FileOutputStream(part);
            try {
                tjsxFrameInfo parser = new tjsxFrameInfo();
                ByteArrayOutputStream h264 = new ByteArrayOutputStream();
                byte[] buf = new byte[64 * 1024];
                int n;
                // The library passes the source bytes through unchanged and honours Range
                // requests. Here every answer is a fresh 200 with the frame headers stripped by
                // tjsxFrameInfo, and a cached file is never served back.
                while ((n = sin.read(buf)) > 0) {
                    parser.ParseTjsxFrameWriteData(buf, n, h264, null);
                    h264.writeTo(fileOut);
                    h264.writeTo(cout);
                    cout.flush();
                    h264.reset();
                }
                // The parser writes a frame's body as it arrives and holds back only a header it
                // cannot read yet, so normally nothing of the current frame is left here.
                if (parser.mCurFindFlag == 1) {
                    int rest = Math.min(parser.mTotalLen, parser.mNeedWriteLen - parser.mHaveWriteLen);
                    fileOut.write(parser.mh264Buffer, 0, rest);
                    cout.write(parser.mh264Buffer, 0, rest);
                }
            } finally {
                fileOut.close();
            }
            if (part.length() > 0) {
                part.renameTo(new File(mCacheDir, name + ".mp4"));
            } else {
                part.delete();
            }
        } catch (Exception e) {
            // a player that goes away ends here too
            Log.d(TAG, "proxy request ended: " + e);
        } finally {
            close(source);
            close(client);
        }
    }

    /** Reads up to and including the blank line that ends an HTTP head. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            sb.append((char) c);
            if (sb.length() >= 4 && sb.substring(sb.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return sb.toString();
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static final class Builder {
        private final Context mContext;
        private DiskUsage mDiskUsage;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The policy is stored but never used, unlike in the library, where it decides which cache
         * files are evicted.
         */
        public Builder diskUsage(DiskUsage diskUsage) {
            mDiskUsage = diskUsage;
            return this;
        }

        public HttpProxyCacheServer build() {
            try {
                return new HttpProxyCacheServer(new File(mContext.getExternalCacheDir(), "video-cache"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
