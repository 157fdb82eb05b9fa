package com.zensarix.recoder.av;

//一帧的相关信息
public class FrameInfo_t
{
	// 一帧数据的长度
	public int frame_len;
	// 是哪个通道
	public int frame_chn;
	// 帧类型
	public int frame_type;
	// 时间戳
	public long frame_pts;
}
