/*
 * Finds other hosts on the phone's Wi-Fi network in three steps: getIPAddressStr gives the phone's
 * address, initAreaIp sends a datagram to every host of its /24 so the kernel resolves them, and
 * getAllCacheMac reads the complete entries back from the neighbour table. The table only lists
 * hosts the kernel has resolved, so without priming the list may hold little more than the
 * gateway. Everything is static; the only shared state is sArpPath.
 */
package com.zensarix.recoder.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zensarix.recoder.model.AreaDeviceBean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * LAN helpers for the device scan: the phone's Wi-Fi address, priming of the neighbour table and
 * reading it back.
 */
public class AllUitls {

	// The kernel's neighbour table; package-visible so tests can point it at another file.
	static String sArpPath = "/proc/net/arp";

	/**
	 * The phone's Wi-Fi IPv4 address, or null without connection info. WifiInfo keeps the first
	 * octet in the lowest byte, so 0x6401A8C0 gives 192.168.1.100.
	 */
	public static String getIPAddressStr(Context context) {
		WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifimanage.getConnectionInfo();
		if (info == null) {
			return null;
		}
		int ip = info.getIpAddress();
		// The shift is signed, so each octet is masked with 0xFF; without the mask the top octet
		// of an address above 127.x would come out negative.
		return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	/**
	 * Sends one small UDP datagram to every other address x.y.z.1-254 of the phone's /24, so the
	 * kernel resolves them and the ARP cache fills. Replies are not awaited. Nothing is sent
	 * without a Wi-Fi address.
	 */
	public static void initAreaIp(Context context) {
		String ip = getIPAddressStr(context);
		if (ip == null || ip.equals("0.0.0.0")) {
			return;
		}
		String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);
		// Only the send matters, not the payload.
		byte[] data = new byte[1];
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// 1 to 254 leaves out the network address .0 and the broadcast .255.
			for (int i = 1; i < 255; i++) {
				String target = prefix + i;
				// The phone's own address is skipped.
				if (target.equals(ip)) {
					continue;
				}
				try {
					// Port 9 is the discard service; only the address resolution matters.
					socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(target), 9));
				} catch (Exception e) {
					// an address that cannot be sent to is skipped
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/**
	 * Never null. The gateway comes first, always (on the recorder's own access point the recorder
	 * is the gateway), then each complete ARP entry (flag 0x2, non-zero MAC) in the /24 of ip, without
	 * ip itself and without repeats. An unreadable ARP table gives only the gateway.
	 */
	public static List<AreaDeviceBean> getAllCacheMac(String ip, String gateway) {
		// list and ips grow together; ips is only used to find repeats.
		List<AreaDeviceBean> list = new ArrayList<AreaDeviceBean>();
		List<String> ips = new ArrayList<String>();
		if (gateway != null) {
			list.add(new AreaDeviceBean(gateway));
			ips.add(gateway);
		}
		// Without a usable ip there is no prefix to filter by, so only the gateway is returned.
		if (ip == null || ip.lastIndexOf('.') < 0) {
			return list;
		}
		String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(sArpPath));
			// Columns: IP address, HW type, Flags, HW address, Mask, Device. The first line is the
			// header.
			String line = reader.readLine();
			// A line with fewer than four fields is skipped.
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length < 4) {
					continue;
				}
				String addr = fields[0];
				// The prefix is matched as text, so with "10.0.0." only 10.0.0.x entries pass; the
				// gateway is in ips and is not added twice.
				if (!addr.startsWith(prefix) || addr.equals(ip) || ips.contains(addr)) {
					continue;
				}
				// Integer.decode reads the "0x.." flags as hex. A flags field it cannot parse
				// throws, ends the reading and keeps the entries found so far.
				if ((Integer.decode(fields[2]) & 0x2) == 0 || "00:00:00:00:00:00".equals(fields[3])) {
					continue;
				}
				list.add(new AreaDeviceBean(addr));
				ips.add(addr);
			}
		} catch (Exception e) {
			// The list built so far is still returned.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
