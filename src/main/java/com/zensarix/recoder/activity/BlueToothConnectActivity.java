/*
 * Asks the recorder, over its command socket, to pair by Bluetooth and shows progress in one text
 * view. On create, an AsyncTask opens a CooCMDTransport to Config.HOST and Config.PORT, writes an
 * XML request with head id 1012 and an empty body, then pull-parses the reply for result elements.
 * Every status reaches the screen through mUiHandler, and its message codes double as the task's
 * return value, so onPostExecute posts the final code directly.
 */
package com.zensarix.recoder.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.R;
import com.zensarix.recoder.network.CooCMDTransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class BlueToothConnectActivity extends Activity {
    TextView mMsg;
    private static final int MSG_CONNECT_ERROR = 100;
    private static final int MSG_CONNECT_PREPARE = 101;
    private static final int MSG_CONNECT_START = 102;
    private static final int MSG_CONNECT_FINISH = 103;

    /**
     * This handler is created on the main thread with the activity, so messages posted from the
     * background parser are handled there and may safely touch mMsg; codes not listed are ignored.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_ERROR:
                    mMsg.setText(R.string.bluetooth_connect_error);
                    break;
                case MSG_CONNECT_FINISH:
                    mMsg.setText(R.string.bluetooth_connect_finish);
                    break;
                case MSG_CONNECT_PREPARE:
                    mMsg.setText(R.string.bluetooth_connect_prepare);
                    break;
                case MSG_CONNECT_START:
                    mMsg.setText(R.string.bluetooth_connect_start);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetoothconnect);
        mMsg = (TextView) findViewById(R.id.connect_msg);
        new ConnectTask().execute();

    }


    class ConnectTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            mUiHandler.sendEmptyMessage(MSG_CONNECT_PREPARE);
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            // errorCode is always MSG_CONNECT_FINISH or MSG_CONNECT_ERROR, so it matches a handler
            // case; a success is shown twice, once from the parser and again here.
            mUiHandler.sendEmptyMessage(errorCode);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Runs off the UI thread; any exception that escapes opening, writing or reading turns
            // into MSG_CONNECT_ERROR, and finally closes the transport on both paths.
            CooCMDTransport transport = new CooCMDTransport();
            transport.setHost(Config.HOST);
            transport.setPort(Config.PORT);

            try {
                int timeout = 350000000;
                transport.open(timeout);
                sendBlueToothPareCMD(transport.getOutputStream());
                return xmlPullParserBlueToothConnectRet(transport.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
                return MSG_CONNECT_ERROR;
            } finally {
                transport.close();
            }
        }
    }

    /**
     * Writes one UTF-8 XML message with a head holding version and id 1012 and an empty body;
     * errors are printed and swallowed, so the caller still goes on to read a reply.
     */
    private void sendBlueToothPareCMD(OutputStream outS) {
        try {

            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance()
                    .newSerializer();

            PrintWriter outfile = new PrintWriter(outS);

            xmlSerializer.setOutput(outfile);

            xmlSerializer.startDocument("utf-8", false);

            xmlSerializer.startTag(null, "message");

            // add head
            xmlSerializer.startTag(null, "head");
            xmlSerializer.startTag(null, "version");
            xmlSerializer.text("1.1.1.1");
            xmlSerializer.endTag(null, "version");
            xmlSerializer.startTag(null, "id");
            xmlSerializer.text("1012");
            xmlSerializer.endTag(null, "id");
            xmlSerializer.endTag(null, "head");

            // add body
            xmlSerializer.startTag(null, "body");
            xmlSerializer.endTag(null, "body");
            xmlSerializer.endTag(null, "message");
            xmlSerializer.endDocument();

            // Both flushes are needed: the serializer flush pushes text into the PrintWriter,
            // which buffers until its own flush hands the bytes to the socket stream.
            xmlSerializer.flush();

            outfile.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads events until end of document and acts only on result elements, posting each status at
     * once. The return keeps the last 0 or 1 seen and stays MSG_CONNECT_ERROR if only 2, no
     * result, or a parse error occurs.
     */
    private int xmlPullParserBlueToothConnectRet(InputStream inputStream) {

        int ret = MSG_CONNECT_ERROR;
        try {
            Log.d("TAG", "start xmlPullParserBlueToothConnectRet");

            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();

            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

            xmlPullParser.setInput(inputStream, "utf-8");

            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String current_tag_name = xmlPullParser.getName();

                        if (current_tag_name.equals("result")) {
                            String resultRet = xmlPullParser.nextText();
                            Log.d("TAG", "blue tooth connect return result: " + resultRet);
                            // Non-numeric text throws NumberFormatException, which is not caught
                            // here and reaches doInBackground as an error. Example: results 2 then
                            // 0 post START, then FINISH, and return FINISH.
                            int result = Integer.valueOf(resultRet);
                            // 0: success, 1: failure, 2: still in progress
                            if (result == 0) {
                                mUiHandler.sendEmptyMessage(MSG_CONNECT_FINISH);
                                ret = MSG_CONNECT_FINISH;
                            } else if (result == 1) {
                                mUiHandler.sendEmptyMessage(MSG_CONNECT_ERROR);

                                ret = MSG_CONNECT_ERROR;
                            } else if (result == 2) {
                                mUiHandler.sendEmptyMessage(MSG_CONNECT_START);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("TAG", "parse end");

        return ret;
    }
}
