/*
 * Splits a byte stream of frames into frame bodies and copies them to two output streams. Each
 * frame starts with a 28-byte header made of eight '#' bytes and little-endian fields.
 * ParseTjsxFrameWriteData appends each incoming chunk to a reassembly buffer and calls
 * getTjsxDefineHeadEx to find and decode the next header into the shared pFrameInfo. For frame
 * types 0 to 2 it uses getH264Header to find an Annex B start code, then writes the body out.
 * Buffer contents, parse offset, state flag and frame progress are kept in fields, so a frame
 * split across chunks is finished on later calls; chunks must reach one instance in stream order.
 */
package com.danikula.videocache;

import android.util.Log;

import java.io.OutputStream;

public class tjsxFrameInfo {

    /**
     * Header layout: 8 '#' bytes, an 8-byte pts, then 4-byte type, channel and length, so
     * 8+8+4+4+4 = 28.
     */
    static final int FRAMEHEADSIZE = 28;
    /**
     * Reassembly buffer of 200 * 9216 = 1,843,200 bytes; a chunk larger than its free space is
     * copied in over several passes of the outer loop.
     */
    byte[] mh264Buffer = new byte[200 * 9216];
    /**
     * Count of valid bytes at the front of mh264Buffer, carried between calls.
     */
    int mTotalLen;
    /**
     * Parse offset within mh264Buffer; reset to 0 each time the leftover bytes are moved to the
     * front.
     */
    int mCurPos;
    int mCurFindFlag = 0; // 0查找帧头; 1 h264帧; 2 类型3帧; 10 跳过的帧
    /**
     * Body length of the open frame from its header, and how much of it has been written or
     * skipped so far; both survive between calls so a frame can end in a later chunk.
     */
    int mNeedWriteLen = 0;
    int mHaveWriteLen = 0;
    int mCurFrameType = 0;

    /**
     * Reused for every header decode; its head_pos also marks where an incomplete header starts.
     */
    oneFrameInfo pFrameInfo = new oneFrameInfo();

    /**
     * Returns the index of the first 00 00 00 01 that starts within [nPos, nPos + nTotalLen), or
     * -1; the scan also stops where fewer than four bytes remain in pData, so a match may end past
     * the window but never past the array.
     */
    public int getH264Header(byte[] pData, int nPos, int nTotalLen) // 查找 00 00 00 01 起始码
    {
        int nCurPos = nPos;
        for (nCurPos = nPos; nCurPos < nPos + nTotalLen && nCurPos + 3 < pData.length; nCurPos++) {
            if (pData[nCurPos] == 0
                    && pData[nCurPos + 1] == 0
                    && pData[nCurPos + 2] == 0
                    && pData[nCurPos + 3] == 1) {
                return nCurPos;
            }
        }

        return -1;
    }

    /**
     * Here nTotalLen is the end index of valid data, not a count from nPos. Returns the header
     * index; -1 when there are fewer than 28 bytes, no header is found, or the first header found
     * has out-of-range fields; -2 when a header starts fewer than 28 bytes before the end, with
     * its index left in head_pos.
     */
    public int getTjsxDefineHeadEx(byte[] pData, int nPos, int nTotalLen, oneFrameInfo pFrameInfo) {
        int nHeadPos;
        int nCurPos;

        if (nTotalLen < FRAMEHEADSIZE) { // 一帧的头信息大小28字节
            return -1;
        }

        pFrameInfo.head_pos = 0;

        // 帧头以8个'#'开始
        for (nHeadPos = nPos; nHeadPos < nTotalLen - 8; nHeadPos++)
        {
            if (pData[nHeadPos] == '#'
                    && pData[nHeadPos + 1] == '#'
                    && pData[nHeadPos + 2] == '#'
                    && pData[nHeadPos + 3] == '#'
                    && pData[nHeadPos + 4] == '#'
                    && pData[nHeadPos + 5] == '#'
                    && pData[nHeadPos + 6] == '#'
                    && pData[nHeadPos + 7] == '#')
            {
                if (pFrameInfo != null) {
                    if (nTotalLen - nHeadPos >= FRAMEHEADSIZE) {
                        nCurPos = nHeadPos + 8;
                        pFrameInfo.frame_pts = 0;
                        // Little-endian: bytes are shifted in from the highest index down, so 01
                        // 00 00 00 gives 1.
                        for (int i = 7; i >= 0; i--) {
                            pFrameInfo.frame_pts <<= 8;
                            pFrameInfo.frame_pts |= (pData[nCurPos + i] & 0xff);
                        }

                        nCurPos += 8;
                        pFrameInfo.frame_type = 0;
                        for (int i = 3; i >= 0; i--) {
                            pFrameInfo.frame_type <<= 8;
                            pFrameInfo.frame_type |= (pData[nCurPos + i] & 0xff);
                        }

                        nCurPos += 4;
                        pFrameInfo.frame_chn = 0;
                        for (int i = 3; i >= 0; i--) {
                            pFrameInfo.frame_chn <<= 8;
                            pFrameInfo.frame_chn |= (pData[nCurPos + i] & 0xff);
                        }

                        nCurPos += 4;
                        pFrameInfo.frame_len = 0;
                        for (int i = 3; i >= 0; i--) {
                            pFrameInfo.frame_len <<= 8;
                            pFrameInfo.frame_len |= (pData[nCurPos + i] & 0xff);

                        }

                        // Accepted: length above 0 (at least 4 for type 3, whose body begins with
                        // 4 bytes that are skipped), channel 0 to 15, type 0 to 9. The first bad
                        // header ends the search; the scan does not resume after it.
                        if (pFrameInfo.frame_len <= 0
                                || (pFrameInfo.frame_type == 3 && pFrameInfo.frame_len < 4)
                                || pFrameInfo.frame_chn < 0
                                || pFrameInfo.frame_chn >= 16
                                || pFrameInfo.frame_type < 0
                                || pFrameInfo.frame_type >= 10
                                ) {
                            return -1;
                        }
                        pFrameInfo.head_pos = nHeadPos;
                        break;
                    } else {
                        // 头已找到，但是头后的数据还不够完整
                        pFrameInfo.head_pos = nHeadPos;
                        return -2;
                    }
                } else {
                    pFrameInfo.head_pos = nHeadPos;
                    break;
                }
            }
        }

        // True only when the loop ran out without a break.
        if (nHeadPos >= nTotalLen - 8) {
            return -1;
        }

        return nHeadPos;
    }

    /**
     * Returns the number of H.264 body bytes handled in this call, counted even when outStreamH264
     * is null, or -1 if writing to it throws. Type 3 bodies go to outStreamPS, whose write errors
     * are only printed; all other types are consumed without being written.
     */
    public int ParseTjsxFrameWriteData(byte[] pFrameData, int nDataLen, OutputStream outStreamH264, OutputStream outStreamPS) {
        int iReadPos = 0;
        int nWriteLen = 0;

        int iFrameLenTmp;
        int iMoveLenTmp;

        int nTjsxHeadPos = 0;

        //处理临时数据
        while (nDataLen > 0) {
            // 拷贝数据到缓存中
            iFrameLenTmp = 0;
            // Copies only what fits; the rest of the chunk is taken on the next outer pass, after
            // compaction has freed space.
            if (nDataLen > (mh264Buffer.length - mTotalLen)) {
                iFrameLenTmp = mh264Buffer.length - mTotalLen;// 缓存剩余空间
            } else {
                iFrameLenTmp = nDataLen;
            }
            //拷贝到缓存
            System.arraycopy(pFrameData, iReadPos, mh264Buffer, mTotalLen, iFrameLenTmp);
            iReadPos += iFrameLenTmp;
            mTotalLen += iFrameLenTmp;
            nDataLen -= iFrameLenTmp;
            // Restarts at the buffer front because the previous pass moved the leftover bytes
            // there.
            mCurPos = 0;
            //分析数据，提取视频帧; a frame's body is written as far as it is buffered
            while (mTotalLen - mCurPos >= FRAMEHEADSIZE * 2 || mCurFindFlag > 0 && mTotalLen > mCurPos) {
                if (mCurFindFlag == 0 && mTotalLen - mCurPos >= FRAMEHEADSIZE * 2) {
                    nTjsxHeadPos = getTjsxDefineHeadEx(mh264Buffer, mCurPos, mTotalLen, pFrameInfo);
                    if (nTjsxHeadPos < 0) {
                        // Keeps a header cut at the end (-2), else the last 28 bytes, for the next chunk.
                        mCurPos = nTjsxHeadPos == -2 ? pFrameInfo.head_pos : mTotalLen - FRAMEHEADSIZE;
                        // After this move fewer than 56 bytes remain (under 28 for -2, exactly 28
                        // for -1), so the pass ends and those bytes are kept.
                        continue;
                    }
                    mCurPos = nTjsxHeadPos;
                    // A new frame starts here; mCurPos then moves past the 28-byte header to the
                    // body.
                    mNeedWriteLen = pFrameInfo.frame_len;
                    mHaveWriteLen = 0;
                    mCurFrameType = pFrameInfo.frame_type;
                    mCurPos += FRAMEHEADSIZE;
                    if (pFrameInfo.frame_type == 3) {
                        mCurFindFlag = 2;
                        // 跳过帧头后的4字节
                        mCurPos += 4;
                        // The 4 skipped bytes are part of frame_len; the header check already
                        // guarantees frame_len >= 4 here.
                        mNeedWriteLen -= 4;
                    } else if (pFrameInfo.frame_type <= 2) {
                        mCurFindFlag = 1;
                        int iDataInfoLenTmp = mTotalLen - mCurPos;
                        // Searches the whole rest of the buffer, so the start code found may lie
                        // beyond this frame's body.
                        int nStartCodePos = getH264Header(mh264Buffer, mCurPos, iDataInfoLenTmp);

                        //判断数据，移动数据
                        if (nStartCodePos < 0) {
                            // No start code: the frame is passed over like a skipped one.
                            mCurFindFlag = 10;
                            continue;
                        } else if (nStartCodePos - nTjsxHeadPos > FRAMEHEADSIZE) {
                            // The skipped bytes count towards frame_len.
                            mHaveWriteLen = Math.min(FRAMEHEADSIZE, Math.min(mNeedWriteLen, iDataInfoLenTmp));
                            mCurPos += mHaveWriteLen;
                            continue;
                        }
                        // Here the start code sits right after the header, at mCurPos, so the
                        // position does not actually change.
                        mCurPos = nStartCodePos;
                    } else {
                        // Types 4 to 9 are logged, and their frame_len bytes are consumed below
                        // without being written.
                        Log.d("TAG_INFO", pFrameInfo.frame_type + ", " + pFrameInfo.frame_chn + ", "
                                + pFrameInfo.frame_len + ";");
                        mCurFindFlag = 10;// 其他帧类型，跳过不写
                    }
                }

                if (mCurFindFlag > 0) {
                    if (mCurFindFlag == 1 || mCurFindFlag == 2 || mCurFindFlag == 10) {
                        iMoveLenTmp = 0;
                        // Moves the smaller of the bytes buffered and the bytes the frame still
                        // needs; a longer frame continues in later chunks.
                        if (mTotalLen - mCurPos > mNeedWriteLen - mHaveWriteLen) {
                            iMoveLenTmp = mNeedWriteLen - mHaveWriteLen;
                        } else {
                            iMoveLenTmp = mTotalLen - mCurPos;
                        }
                        if (mCurFindFlag == 1) {
                            //写入H264
                            if (outStreamH264 != null) {
                                try {
                                    outStreamH264.write(mh264Buffer, mCurPos, iMoveLenTmp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return -1;
                                }
                            }
                            nWriteLen += iMoveLenTmp;
                        } else if (mCurFindFlag == 2) {
                            if (outStreamPS != null) {
                                try {
                                    outStreamPS.write(mh264Buffer, mCurPos, iMoveLenTmp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mCurPos += iMoveLenTmp;
                        mHaveWriteLen += iMoveLenTmp;
                        // The frame is complete, so the next pass searches for a header again.
                        if (mHaveWriteLen >= mNeedWriteLen) {
                            mNeedWriteLen = 0;
                            mCurFindFlag = 0;
                        }
                    }
                }
            }
            // Compaction: the unparsed tail moves to the front, which frees space for the rest of
            // the chunk and for the next call.
            mTotalLen = mTotalLen - mCurPos;
            if (mTotalLen > 0) {
                System.arraycopy(mh264Buffer, mCurPos, mh264Buffer, 0, mTotalLen);
            }
            mCurPos = 0;
        }
        return nWriteLen;
    }
}
