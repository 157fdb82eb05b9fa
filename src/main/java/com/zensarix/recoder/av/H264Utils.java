/*
 * Scans raw H.264 Annex B bytes in which a frame may end with a 28-byte trailer that begins with
 * eight 0x23 bytes. getH264Header finds the next 00 00 00 01 start code, and getOurDefineTail
 * finds the trailer marker. getOurDefineTailEx also decodes the trailer fields into a FrameInfo_t
 * and rejects values out of range. Each scan returns the offset of the first match, or -1.
 */
package com.zensarix.recoder.av;

public class H264Utils
{
	/**
	 * 8 marker bytes, an 8-byte pts and three 4-byte ints for type, channel and length: 8+8+4+4+4
	 * = 28.
	 */
	public static final int FRAMEHEADSIZE = 28;

	// 返回-1表示没有找到，
	//由于不管buff有多大直接返回找到的第一个；
	public static int getH264Header(byte[] buff, int start, int maxlength)
	{
		// 00 00 00 01 头:range:4
		// 我们自定义的帧尾#########，range：8
		// 还有我们自定义的帧内的信息，range:FRAMEHEADSIZE - 4 - 8
		int outoffset = -1;
		// Only the start index is held inside the window; the other three bytes may lie past it as
		// long as they are inside buff.
		for (int i = start; i < start + maxlength && i + 3 < buff.length; i++)
		{

			if (buff[i] == 0 && buff[i + 1] == 0 && buff[i + 2] == 0 && buff[i + 3] == 1)
			{
				outoffset = i;
				break;
			}
		}

		return outoffset;
	}

	// 返回-1表示没有找到，
	//由于不管buff有多大直接返回找到的第一个；
	public static int getOurDefineTail(byte[] buff, int start, int maxlength)
	{
		int outoffset = -1;
		for (int i = start; i < start + maxlength && i + 7 < buff.length; i++)
		{
			if (buff[i] == 0x23 && buff[i + 1] == 0x23 && buff[i + 2] == 0x23 && buff[i + 3] == 0x23
					&& buff[i + 4] == 0x23 && buff[i + 5] == 0x23 && buff[i + 6] == 0x23
					&& buff[i + 7] == 0x23)
			{
				outoffset = i;
				break;
			}
		}

		return outoffset;
	}

	// 专门用来从buff（需要包含我们自定义的尾巴）中提取信息，返回信息在哪里
	public static int getOurDefineTailEx(byte[] buff, int start, int maxlength, FrameInfo_t outinfo)
	{
		// 先检查长度是否可以
		if (maxlength < FRAMEHEADSIZE)
			return -1;
		// 帧尾:8，FRAMEHEADSIZE - 8---16，16 + 8---24 ，24 + 4---28.
		int outoffset = -1;
		// With outinfo given, a marker with fewer than 28 bytes left in the window is skipped and
		// the scan goes on.
		for (int i = start; i < start + maxlength && i + 7 < buff.length; i++)
		{
			if (buff[i] == 0x23 && buff[i + 1] == 0x23 && buff[i + 2] == 0x23 && buff[i + 3] == 0x23
					&& buff[i + 4] == 0x23 && buff[i + 5] == 0x23 && buff[i + 6] == 0x23
					&& buff[i + 7] == 0x23)
			{
				// 剩余数据不足一个完整的帧尾信息时继续往后找
				if (outinfo != null && start + maxlength - i < FRAMEHEADSIZE)
					continue;

				outoffset = i;

				if(outinfo != null){
					int ptsoffset = outoffset + 8;
					// 先解析出pts
					outinfo.frame_pts = 0L;
					// Fields are little-endian: reading from the top byte down and shifting left
					// puts buff[ptsoffset] in the low byte, so bytes 01 00 00 00 00 00 00 00 give
					// pts 1.
					for (int j = 7; j >= 0; j--)
					{
						outinfo.frame_pts <<= 8;
						outinfo.frame_pts |= (buff[ptsoffset+j] & 0xff);
					}
					
					int typeoffset = ptsoffset + 8;
	
					outinfo.frame_type = 0;
					for (int j = 3; j >= 0; j--)
					{
						outinfo.frame_type <<= 8;
						outinfo.frame_type |= (buff[typeoffset+j] & 0xff);
					}
	
					int chnoffset = typeoffset + 4;
					outinfo.frame_chn = 0;
					for (int j = 3; j >= 0; j--)
					{
						outinfo.frame_chn <<= 8;
						outinfo.frame_chn |= (buff[chnoffset+j] & 0xff);
					}
	
					int lenoffset = chnoffset + 4;
					outinfo.frame_len = 0;
					for (int j = 3; j >= 0; j--)
					{
						outinfo.frame_len <<= 8;
						outinfo.frame_len |= (buff[lenoffset+j] & 0xff);
					}
					//插一个简单的判断，有时候这个函数可能会出错,有时候传进来的数据并不是当前类定义的数据；
					//有时候传进来的数据是我们自定义尾巴数据，只是简单的_------------------_的排列；
					if( outinfo.frame_len==0||
							(outinfo.frame_chn < 0 || outinfo.frame_chn >= 16) ||
								(outinfo.frame_type < 0 || outinfo.frame_type >= 10)	)
					{
						// A zero length, a channel outside 0..15 or a type outside 0..9 turns the
						// match into -1.
						outoffset = -1;
					}
				}
				// The scan ends at the first marker that has a full trailer, whether or not its
				// fields passed the check.
				break;
			}
		}

		return outoffset;
	}

}
