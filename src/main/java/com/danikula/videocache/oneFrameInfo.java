/*
 * Holds the fields that getTjsxDefineHeadEx decodes from one 28-byte frame header.
 */
package com.danikula.videocache;

class oneFrameInfo
{
    public int head_pos;

    public int frame_type;
    public int frame_chn;
    public int frame_len;

    public long frame_pts;
};
