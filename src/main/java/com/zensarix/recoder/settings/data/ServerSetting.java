/*
 * Holds a list of server entries parsed from an XML reply and writes them back. Parsing opens a
 * new Server for each tag named server followed by a number, and passes the text of every other
 * tag to the most recently opened one through parseServer; the server field holds that current
 * entry. isChanged is true when any server or the base flag is marked changed, while addXmlBody
 * writes every server regardless of its flag.
 */
package com.zensarix.recoder.settings.data;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ServerSetting extends SettingBase
{
    public  List<Server>    mServers;

    public ServerSetting()
    {
        mSetType = "SERVER";
        mCmdType = PARAM_TYPE_SERVER;
        // The capacity of 4 is only an initial size; more servers can still be added.
        mServers = new ArrayList<>(4);
    }

    @Override
    public String toString() {
        String string = "";
        for(Server server:mServers)
        {
            string+="\n"+server.toString();
        }
        return "ServerSetting{" +
                "mServers=" + string +
                '}';
    }

    /**
     * No wrapper element is added here, and each server catches its own serializer errors.
     */
    @Override
    public void addXmlBody(XmlSerializer xmlser)
    {
        for(Server server:mServers)
            server.addXmlBody(xmlser);
    }

    /**
     * Checks the servers first and falls back to the base flag.
     */
    @Override
    public boolean isChanged()
    {
        for(Server server:mServers)
        {
            if(server.isChanged) return true;
        }
        return super.isChanged();
    }

    @Override
    public void onParseStartTag(XmlPullParser xmlParser) {

        try {
            String name = xmlParser.getName();
            // The length test skips a bare "server" tag, which has no index; "server3" gives index
            // 3 and becomes the current server. A non-numeric suffix throws, the exception is
            // caught below and printed, and no server is added.
            if(name.startsWith("server")&&name.length()>6) //以 server 开头
            {  
                int index = Integer.parseInt(name.substring(6,name.length()));  //从第6个字符开始
                server = new Server(index);
                mServers.add(server);
            }
            else
            {
                // Text tags before the first serverN tag are ignored because there is no current
                // server; nextText is only called when a current server exists.
                if(server!=null)server.parseServer(name,xmlParser.nextText());
            }
       } catch (Exception e) {
            // The broad catch also takes the NumberFormatException from parseServer, so a bad
            // number leaves that field unchanged and parsing continues.
            e.printStackTrace();
        }
    }

    /**---------用于解析xml--------*/
    Server  server=null;
    /**
     * Clears the list before a reply is parsed; the current server field is left as it is.
     */
    @Override
    public void beforeParseStart() {
        mServers.clear();
    }

    @Override
    public void onParseEndTag(XmlPullParser xmlParser) {

    }

    @Override
    public void afterParseEnd() {

    }


    /**
     * One server entry with main and backup addresses and ports, written as an element named by
     * mTAG.
     */
    public class Server
    {
        public int mIndex;
        public String   mTAG;

        public boolean  mEnable;
        public int      mConnType;
        public String   mMainIp;
        public int      mMainPort;
        public int      mMainUDPPort;
        public String   mBakIp;

        public int      mBakPort;
        public int      mBakUDPPort;

        public boolean isChanged = false;

        /**
         * mTAG is built once from the index, e.g. 2 gives "server2"; changing mIndex later does
         * not rename the element.
         */
        public Server(int index)
        {
            this.mIndex = index;
            this.mTAG = "server"+this.mIndex;
            isChanged = false;
        }
        /**
         * Matches the exact lower-case tag names and ignores any unknown name. enable is true only
         * for "1", and the numeric fields use Integer.parseInt, which throws on non-numeric text.
         */
        public void parseServer(String cmd,String arg)
        {
            if(cmd.equals("enable"))
            {
                mEnable = "1".equals(arg);
            }
            else if(cmd.equals("conntype"))
            {
                mConnType =  Integer.parseInt(arg);
            }
            else if(cmd.equals("mainip"))
            {
                mMainIp = arg;
            }
            else if(cmd.equals("mainport"))
            {
                mMainPort = Integer.parseInt(arg);
            }
            else if(cmd.equals("mainudpport"))
            {
                mMainUDPPort = Integer.parseInt(arg);
            }
            else if(cmd.equals("bakip"))
            {
                mBakIp = arg;
            }
            else if(cmd.equals("bakport"))
            {
               mBakPort = Integer.parseInt(arg);
            }
            else if(cmd.equals("bakudpport"))
            {
                 mBakUDPPort = Integer.parseInt(arg);
            }
        }

        /**
         * Always writes all eight fields in a fixed order, with booleans as "1" or "0"; an
         * exception is printed and ends writing for this server.
         */
        public void addXmlBody(XmlSerializer xmlser)
        {
            try{
                xmlser.startTag(null,mTAG);

                xmlser.startTag(null,"enable");
                xmlser.text(mEnable?"1":"0");
                xmlser.endTag(null,"enable");

                xmlser.startTag(null,"conntype");
                xmlser.text(String.valueOf(mConnType));
                xmlser.endTag(null,"conntype");

                xmlser.startTag(null,"mainip");
                xmlser.text(mMainIp);
                xmlser.endTag(null,"mainip");

                xmlser.startTag(null,"mainport");
                xmlser.text(String.valueOf(mMainPort));
                xmlser.endTag(null,"mainport");

                xmlser.startTag(null,"mainudpport");
                xmlser.text(String.valueOf(mMainUDPPort));
                xmlser.endTag(null,"mainudpport");

                xmlser.startTag(null,"bakip");
                xmlser.text(mBakIp);
                xmlser.endTag(null,"bakip");

                xmlser.startTag(null,"bakport");
                xmlser.text(String.valueOf(mBakPort));
                xmlser.endTag(null,"bakport");

                xmlser.startTag(null,"bakudpport");
                xmlser.text(String.valueOf(mBakUDPPort));
                xmlser.endTag(null,"bakudpport");

                xmlser.endTag(null,mTAG);
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        /**
         * Leaves out mTAG and isChanged.
         */
        @Override
        public String toString() {
            return "Server{" +
                    "mIndex=" + mIndex +
                    ", mEnable=" + mEnable +
                    ", mConnType=" + mConnType +
                    ", mMainIp='" + mMainIp + '\'' +
                    ", mMainPort=" + mMainPort +
                    ", mMainUDPPort=" + mMainUDPPort +
                    ", mBakIp='" + mBakIp + '\'' +
                    ", mBakPort=" + mBakPort +
                    ", mBakUDPPort=" + mBakUDPPort +
                    '}';
        }
    }

}
