/*
 * Runs one peer-to-peer session to a camera through PPCS_APIs. A connect call opens the session
 * and logs in with an MD5 digest of "user:random:password". After that, commands are sent as
 * packed JSON or binary frames on P2P channel 0, video is read from channel 1, and audio or data
 * is read from channel 2. Background thread objects are built with a reference to this object, and
 * the package-private readCommandResponse, readVideoFrame and sendHeartbeat are not called inside
 * the class. Replies are parsed, reassembled if split, and handed to CommandCallback, either
 * directly or posted to a Handler when the connect ran on the main thread. The legacyProtocol
 * flag, chosen from the DID prefix, switches header sizes and packing throughout, and a set of
 * boolean flags shared with the threads decides when a new reader thread may be created.
 */
package com.xm.sdk.apis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.PacketCodec;
import com.p2p.pppp_api.st_PPCS_Session;
import com.xm.sdk.bean.CameraSceneInfo;
import com.xm.sdk.bean.ParamConnectDev;
import com.xm.sdk.bean.ParamConnectP2P;
import com.xm.sdk.bean.ParamInitDev;
import com.xm.sdk.callback.CommandCallback;
import com.xm.sdk.conversion.MD5Utils;
import com.xm.sdk.conversion.UTCDate;
import com.xm.sdk.interfaces.av.DataDispatcher;
import com.xm.sdk.interfaces.av.FrameAssembler;
import com.xm.sdk.interfaces.av.StreamListener;
import com.xm.sdk.interfaces.av.VideoDispatcher;
import com.xm.sdk.log.XMLog;
import com.xm.sdk.struct.CommandPacker;
import com.xm.sdk.struct.SdkConfig;
import com.xm.sdk.struct.stream.AVStreamHeader;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraConnection {
    /**
     * Holds -1 while no session is open. A failed connect stores the negative PPCS error code here
     * too, which is why every later check uses >= 0 or > 0 rather than != -1.
     */
    int sessionHandle = -1;
    /**
     * -------------------------------------流相关----------------------------------------
     */
    private StreamListener listener;//流相关监听对象
    /**
     * Created lazily by handlePhotoPacket and then reused, so joinPhoto can collect the parts of a
     * multi-packet photo across calls.
     */
    private PacketCodec packetCodec;
    StreamReadThread audioThread;
    VideoDispatcher videoDispatcher;
    private DataDispatcher dataDispatcher;
    FrameAssembler frameAssembler;
    VideoThread videoThread;
    KeepAliveThread heartbeatThread;
    /**
     * The five flags below gate thread creation. A new VideoThread starts only when videoThread is
     * null and none of videoRunning, thumbFetching or recordPlaying is set. A new StreamReadThread
     * starts only when audioThread is null and neither audioRunning nor recordAudioActive is set.
     */
    boolean videoRunning      = false;
    boolean audioRunning      = false;
    boolean recordPlaying     = false;
    boolean recordAudioActive = false;
    boolean thumbFetching     = false;
    /**
     * Set at each connect from the caller's thread name. When true, dispatchCallback posts to
     * messageHandler instead of calling CommandCallback directly.
     */
    private boolean                onMainThread = true;
    private CheckBufferThread sessionThread;
    CommandCallback   callbackHandler;
    /**
     * Set only by connectP2P. Until then it stays null, and buildChannelJson and the other JSON
     * builders then put a null "camera_sn", which org.json treats as removing the key.
     */
    private String    cameraSn;
    /**
     * -------------------------------------命令相关---------------------------------------
     */
    boolean connected;
    /**
     * This is the default channel for commands that build their payload from this.channel. The
     * connect methods set it, and setComDefaultChannel can replace it.
     */
    private int channel;
    int     retryCount = 0;
    private Handler messageHandler;
    /**
     * Counter for outgoing stream packets. It is reset to 0 on every connect and incremented once
     * per sendStreamCommand in the non-legacy path.
     */
    private int sequenceNum = 0;
    String connectDid;
    /**
     * Together with heartbeatStarted, this keeps startBackgroundThreads from starting its threads
     * twice. Both stop methods clear it again.
     */
    boolean connectThreadStarted = false;
    /**
     * True only when the DID starts with one of the prefixes in isLegacyDid. It selects the
     * 16-byte reply header and the legacy packers instead of the 24-byte header and current
     * packers.
     */
    boolean legacyProtocol;
    boolean heartbeatStarted     = false;

    public CameraConnection() {
    }

    //初始化的时候，设置流监听对象
    public CameraConnection(StreamListener listener) {
        // With a null listener no CommandCallback or dispatchers are built, so every later
        // dispatchCallback only logs and returns.
        if (listener != null) {
            this.listener = listener;
            callbackHandler = new CommandCallback(listener);
            if (videoDispatcher != null) {
                dataDispatcher.reset(0);
                videoDispatcher.reset(0);
                frameAssembler.reset(0);
            }
            // The three helpers are always created together here and in setStreamListener, which
            // is why the reset blocks test only videoDispatcher before resetting all three.
            videoDispatcher = new VideoDispatcher(listener);
            dataDispatcher = new DataDispatcher(listener);
            frameAssembler = new FrameAssembler();
        } else {
            this.listener = null;
        }
    }

    public String getConnectDID() {
        return connectDid;
    }

    public void setStreamListener(StreamListener listener) {
        // A non-null listener gets fresh dispatchers and a fresh assembler bound to it. Any
        // previous ones have reset(0) applied first. A null listener keeps the old helpers but
        // makes dispatchCallback a no-op.
        if (listener != null) {
            this.listener = listener;
            callbackHandler = new CommandCallback(listener);
            if (videoDispatcher != null) {
                videoDispatcher.reset(0);
                dataDispatcher.reset(0);
                frameAssembler.reset(0);
            }
            videoDispatcher = new VideoDispatcher(listener);
            dataDispatcher = new DataDispatcher(listener);
            frameAssembler = new FrameAssembler();
        } else {
            this.listener = null;
        }
    }

    public void isResetDev(int errorCode) {
        switch (errorCode) {
            case -5000:
            case -21:
            case -20:
            case -18:
            case -17:
            case -15:
            case -14:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1: {
                break;
            }
            case -19:
            case -16:
            case -13:
            case -12:
                return;
            default:
                break;
        }
    }

    protected void setComDefaultChannel(int channel) {
        // Only commands that read this.channel see the change. Overloads that take a channel
        // argument use their argument instead.
        this.channel = channel;
    }

    /**
     * Uses a fixed connect mode of 14. Threads and the login are started only when the handle is
     * strictly positive. A handle of 0 is still marked connected by connectByDid but gets neither
     * threads nor a login. The handle or negative error is returned either way.
     */
    protected int startConnectDevice(String did, int channel, String userName, String password) {
        byte connectMode = 14;
        if (connectByDid(did, channel, connectMode, userName, password) > 0) {
            startBackgroundThreads();
            sendLogin(userName, password, "");
        }
        return sessionHandle;
    }

    protected int startConnectDevice(String did, int channel, byte connectMode, String userName,
                                     String password) {
        if (connectByDid(did, channel, connectMode, userName, password) > 0) {
            startBackgroundThreads();
            sendLogin(userName, password, "");
        }
        return sessionHandle;
    }

    /**
     * Without ParamInitDev, the JSON login runs with the user id from paramConnectDev. With it,
     * the packed login runs, carrying the video, mic and resolution flags. The local video and
     * audio reader threads are then started for each flag equal to 1, so the device side and the
     * reading side agree.
     */
    protected int startConnectDevice(ParamConnectDev paramConnectDev, ParamConnectP2P paramConnectP2P, ParamInitDev paramInitDev) {
        if (connectP2P(paramConnectDev, paramConnectP2P) > 0) {
            startBackgroundThreads();
            if (paramInitDev == null) {
                sendLogin(paramConnectDev.getUserName(), paramConnectDev.getPassword(), paramConnectDev.getUserId());
            } else {
                sendLoginWithOptions(paramConnectDev.getUserName(), paramConnectDev.getPassword(), paramInitDev.getEnableVideo(), paramInitDev.getEnableMic(), paramInitDev.getRes());//输入默认参数--视频、麦克风、分辨率
                if (paramInitDev.getEnableVideo() == 1)
                    startVideoThread();//开启视频流
                if (paramInitDev.getEnableMic() == 1)
                    startAudioThread();//开启音频流
            }
        }
        return sessionHandle;
    }

    protected int startConnectDevice(ParamConnectDev paramConnectDev, ParamConnectP2P paramConnectP2P) {
        // Same as passing a null ParamInitDev, so the plain JSON login with the user id is used.
        return startConnectDevice(paramConnectDev, paramConnectP2P, null);
    }

    protected int startConnectDevice(String did, int channel, byte connectMode, String userName,
                                     String password, int enableVideo, int enableMic, int res) {
        if (connectByDid(did, channel, connectMode, userName, password) > 0) {
            startBackgroundThreads();
            sendLoginWithOptions(userName, password, enableVideo, enableMic, res);
            if (enableVideo == 1) {
                startVideoThread();
            }
            if (enableMic == 1) {
                startAudioThread();
            }
        }
        return sessionHandle;
    }

    protected final void handleAudioPacket(byte[] dataBuff) {
        // Parses an 8-byte header from dataBuff, so dataBuff must hold at least 8 bytes. The
        // layout is a 2-byte magic at 0, a 2-byte payload size at 2 and a 4-byte timestamp at 4.
        // Only the legacy stream magic is accepted. Any other magic, or a size of 0 or less, drops
        // the packet without reading.
        if (dataBuff == null) {
            return;
        }
        AVStreamHeader aVStreamHeader = new AVStreamHeader();
        AVStreamHeader streamHeader = null;
        byte[] magicBuff = new byte[]{dataBuff[0], dataBuff[1]};
        if (PacketCodec.bytesToShort(magicBuff) == CommandPacker.SIGN_LEGACY_STREAM) {
            byte[] sizeBuff = new byte[]{dataBuff[2], dataBuff[3]};
            short packetSize = PacketCodec.bytesToShort(sizeBuff);
            if (packetSize > 0) {
                aVStreamHeader.m_PacketDataSize = packetSize;
                byte[] stampBuff = new byte[]{dataBuff[4], dataBuff[5], dataBuff[6], dataBuff[7]};
                int timeStamp = PacketCodec.bytesToInt(stampBuff);
                aVStreamHeader.m_TimeStamp = timeStamp;
                streamHeader = aVStreamHeader;
            }
        }
        if (streamHeader == null) {
            return;
        }
        if (streamHeader.m_PacketDataSize <= 0) {
            return;
        }
        byte[] audioData = new byte[streamHeader.m_PacketDataSize];
        // Blocks up to 5000 ms for exactly the announced size on P2P channel 2. A failed read
        // drops the packet silently.
        if (PPCS_APIs.PPCS_Read(sessionHandle, (byte) 2, audioData, new int[]{audioData.length}, 5000) < 0) return;
        if (SdkConfig.audioType == 8) {
            audioData = clampAudioData(audioData);
        }
        // The size passed on comes from the header, not from the clamped array. For example, a
        // 640-byte header size with audioType 8 delivers a 320-byte array together with the value
        // 640.
        listener.onAudioData(audioData, streamHeader.m_PacketDataSize, streamHeader.m_TimeStamp);
    }

    /**
     * Non-legacy counterpart of handleAudioPacket. The header comes from
     * CommandPacker.parseStreamHeader, and the payload is handed to dataDispatcher with the packet
     * count and index, so multi-packet data can be rebuilt there.
     */
    protected final void handleStreamPacket(byte[] dataBuff, byte channelType) {
        AVStreamHeader streamHeader;
        if (dataBuff == null) {
            return;
        }
        streamHeader = CommandPacker.parseStreamHeader(dataBuff);
        if (streamHeader == null) {
            return;
        }
        if (streamHeader.m_PacketDataSize <= 0) {
            return;
        }
        byte[] receBuff = new byte[streamHeader.m_PacketDataSize];
        int[] receSize = new int[]{receBuff.length};
        int breakFlag = PPCS_APIs.PPCS_Read(sessionHandle, (byte) 2, receBuff, receSize, 5000);
        // The clamp runs before the read result is checked. The dispatch below still passes the
        // header size rather than receBuff.length.
        if (SdkConfig.audioType == 8) {
            receBuff = clampAudioData(receBuff);
        }
        // The payload is only delivered when the read succeeded and a listener exists. Otherwise
        // the bytes already read are discarded.
        if (breakFlag >= 0 && listener != null) {
            dataDispatcher.dispatch(receBuff, 0, streamHeader.m_PacketCnt, streamHeader.m_CurPacketNum, streamHeader.m_TimeStamp, streamHeader.m_PacketDataSize, streamHeader);
        }
    }

    /**
     * Keeps at most the first 320 bytes. A 640-byte array becomes a new 320-byte copy, while a
     * 200-byte array is returned as the same object.
     */
    private static byte[] clampAudioData(byte[] data) {
        if (data.length > 320) {
            byte[] trimmed = new byte[320];
            System.arraycopy(data, 0, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return data;
    }

    /**
     * Returns -1 for a null buffer and -2 for an unparsable header. It returns 0 for an
     * end-of-stream header or a video packet that was read and dispatched. Every other case
     * returns -999: photo packets, failed reads, the model 224 end signal and unknown models.
     */
    protected final int handleVideoPacket(byte[] buffer, byte channel) {
        if (buffer == null) {
            return -1;
        }
        AVStreamHeader streamHeader;
        int breakFlag;
        streamHeader = CommandPacker.parseStreamHeader(buffer);
        if (streamHeader == null) {
            return -2;
        }
        byte[] receBuff = new byte[streamHeader.m_PacketDataSize];
        int[] receSize = new int[]{receBuff.length};
        // Frame type 4 ends the stream. The record flags are cleared, notify 101 is raised, and
        // the listener gets an empty array with the header's frame type rewritten to 10. The
        // buffer allocated above is never read in this branch.
        if (streamHeader.m_FrameType == 4) {
            onStreamEnded();
            if (listener != null) {
                byte[] nullData = new byte[0];
                streamHeader.m_FrameType = 10;
                listener.onVideoDataAVStreamHeader(nullData, 0, streamHeader);
            }
            return 0;
        }
        // Model 7 goes to photo handling, whose own return value is ignored here. Model 1 is plain
        // video read from channel 1 with a 10000 ms timeout. Model 224 combined with command 10 is
        // treated as another end of stream.
        if (streamHeader.m_VideoFrameModel == 7) {
            handlePhotoPacket(streamHeader);
        } else if (streamHeader.m_VideoFrameModel == 1) {
            breakFlag = PPCS_APIs.PPCS_Read(sessionHandle, (byte) 1, receBuff, receSize, 10000);
            if (breakFlag >= 0) {
                videoDispatcher.dispatch(receBuff, 0, streamHeader.m_FrameType, streamHeader.m_AVFrameRate, streamHeader.m_VideoResolution[0], streamHeader.m_VideoResolution[1], streamHeader.m_PacketCnt, streamHeader.m_CurPacketNum, streamHeader.m_TimeStamp, streamHeader.m_PacketDataSize, streamHeader);
                return 0;
            }
        } else if (streamHeader.m_VideoFrameModel == 224 && streamHeader.m_Cmd == 10) {
            onStreamEnded();
        }
        return -999;
    }

    /**
     * Clears only the record-playback flags, leaving videoRunning and audioRunning as they are. It
     * then raises notify 101 with no payload, which the direct path turns into
     * onCommandNotify(101, empty JSON).
     */
    private void onStreamEnded() {
        resetStreamFlags();
        dispatchCallback(CommandPacker.SIGN_NOTIFY, (short) 101, null);
    }

    /**
     * Reads one whole photo packet from channel 1 with no timeout. The packet starts with a
     * 40-byte header: sign at 0, serial at 4, payload size at 8, page at 12, type at 16, a 9-byte
     * name at 20 and an 11-byte info string at 29. The payload follows from offset 40.
     */
    private int handlePhotoPacket(AVStreamHeader streamHeader) {
        byte[] packet = new byte[streamHeader.m_PacketDataSize];
        int[] packetLength = new int[]{packet.length};
        String fileName = null;
        String infoStr = null;
        int nError = PPCS_APIs.PPCS_Read(sessionHandle, (byte) 1, packet, packetLength, -1);
        // The check uses the allocated length from the stream header, not the count actually read.
        // A header size below 40 is rejected before any field is parsed.
        if (packet.length < 40) {
            return -1;
        }
        byte[] headData = new byte[40];
        System.arraycopy(packet, 0, headData, 0, headData.length);
        byte[] header = new byte[4];
        System.arraycopy(headData, 0, header, 0, header.length);
        int nCode = PacketCodec.bytesToInt(header);
        if (nCode != CommandPacker.SIGN_REPLY) {
            return -1;
        }
        header = new byte[4];
        System.arraycopy(headData, 4, header, 0, header.length);
        int nSerial = PacketCodec.bytesToInt(header);
        header = new byte[4];
        System.arraycopy(headData, 8, header, 0, header.length);
        int nSize = PacketCodec.bytesToInt(header);
        // Keeps the payload copy inside the packet. With a 1000-byte packet, nSize may be at most
        // 960.
        if (nSize < 0 || nSize > packet.length - 40) {
            return -1;
        }
        header = new byte[4];
        System.arraycopy(headData, 12, header, 0, header.length);
        int nPage = PacketCodec.bytesToInt(header);
        header = new byte[4];
        System.arraycopy(headData, 16, header, 0, header.length);
        int type = PacketCodec.bytesToInt(header);
        byte[] data = new byte[9];
        System.arraycopy(headData, 20, data, 0, data.length);
        try {
            fileName = (new String(data, "utf-8")).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        data = new byte[11];
        System.arraycopy(headData, 29, data, 0, data.length);
        try {
            infoStr = (new String(data, "utf-8")).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] stream = new byte[nSize];
        System.arraycopy(packet, 40, stream, 0, stream.length);
        if (packetCodec == null) {
            packetCodec = new PacketCodec();
        }
        // joinPhoto is given the stream header's command and packet position. A null result with a
        // non-zero type means no callback yet: the method returns 0 and thumbFetching stays set.
        stream = packetCodec.joinPhoto(stream, streamHeader.m_Cmd, streamHeader.m_PacketCnt, streamHeader.m_CurPacketNum);
        // Every branch that reports to the listener also clears thumbFetching and returns -999.
        // Only type 1 with a joined stream and a successful read delivers the image bytes, name
        // and info. All other cases report null data with empty strings.
        if (stream != null || type == 0) {
            if (type == 1) {
                if (stream == null) {
                    listener.onPhotoDataRet(nPage, nSerial, nSize, null, type, "", "");
                    thumbFetching = false;
                    return -999;
                }
                if (nError >= 0) {
                    listener.onPhotoDataRet(nPage, nSerial, nSize, stream, type, infoStr, fileName);
                } else {
                    listener.onPhotoDataRet(nPage, nSerial, nSize, null, type, "", "");
                }
                thumbFetching = false;
                return -999;
            } else {
                listener.onPhotoDataRet(nPage, nSerial, nSize, null, type, "", "");
                thumbFetching = false;
                return -999;
            }
        } else {
            return 0;
        }
    }

    /**
     * Creates the Handler on first use and then keeps it. It runs only on the connect paths that
     * found themselves on the main thread, so the Handler is created there.
     */
    private void ensureMessageHandler() {
        if (messageHandler != null) return;
        messageHandler = new ComMessageHandler(this);
    }

    /**
     * Routes a reply or notify either as a Bundle with the keys "valueType", "cmdCode" and
     * "DataBuff" to messageHandler, or straight to CommandCallback. The direct route decodes the
     * payload as UTF-8 JSON. Response types other than reply and notify are dropped on the direct
     * route.
     */
    private void dispatchCallback(int responseType, short commandId, byte[] payload) {
        if (listener == null) {
            XMLog.log("cat return mListener-->null");
        } else if (callbackHandler == null) {
            XMLog.log("cat return callback-->null");
        } else {
            if (onMainThread) {
                Message msg = messageHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("valueType", responseType);
                bundle.putInt("cmdCode", commandId);
                bundle.putByteArray("DataBuff", payload);
                msg.setData(bundle);
                msg.sendToTarget();
            } else {
                try {
                    // A reply with a null payload still produces onCommandResponse with an empty
                    // JSON object. A reply whose text is empty produces no callback at all.
                    if (responseType == CommandPacker.SIGN_REPLY) {
                        if (payload == null) {
                            callbackHandler.onCommandResponse(connectDid, commandId, new JSONObject());
                            return;
                        }

                        String responseText = new String(payload, "utf-8");
                        XMLog.log(responseText);
                        if (!responseText.equals("")) {
                            JSONObject json = new JSONObject(responseText);
                            callbackHandler.onCommandResponse(connectDid, commandId, json);
                        }
                    } else if (responseType == CommandPacker.SIGN_NOTIFY) {
                        if (payload == null) {
                            callbackHandler.onCommandNotify(commandId, new JSONObject());
                            return;
                        }

                        String responseText = new String(payload, "utf-8");
                        if (!responseText.equals("")) {
                            JSONObject json = new JSONObject(responseText);
                            callbackHandler.onCommandNotify(commandId, json);
                        } else {
                            JSONObject json = new JSONObject();
                            callbackHandler.onCommandNotify(commandId, json);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    XMLog.log(e);
                }
            }
        }
    }

    /**
     * Sends command 2 for the default channel and starts the reader thread only when the write
     * returned a non-negative result.
     */
    protected int startVideoStream() {
        int errorCode = sendCommand((byte) 0, 2, buildChannelJson(channel).toString().getBytes());
        if (errorCode >= 0) {
            startVideoThread();
        }
        return errorCode;
    }

    /**
     * Leaves videoRunning, audioRunning and thumbFetching untouched.
     */
    private void resetStreamFlags() {
        recordPlaying = false;
        recordAudioActive = false;
    }

    /**
     * Always writes the whole array to P2P channel 2, whatever channel value is passed in.
     */
    private int writeSessionData(int channel, byte[] data) {
        return PPCS_APIs.PPCS_Write(sessionHandle, (byte) 2, data, data.length);
    }

    /**
     * Frames outgoing stream data such as talkback audio. The legacy framing carries no sequence
     * number. The current framing passes sequenceNum + 1 to the packer and then advances
     * sequenceNum by one.
     */
    protected final int sendStreamCommand(byte[] payload, int serial) {
        if (legacyProtocol) {
            payload = CommandPacker.packLegacyStreamData(payload);
            return writeSessionData(2, payload);
        } else {
            if (SdkConfig.audioType == 8) {
                // With audioType 8, the sequence number from before the increment is also copied
                // as 4 bytes right after the 24-byte header and the payload. A 320-byte payload
                // lands it at offset 344, so the packer must leave that room.
                byte[] packet = CommandPacker.packStreamData(payload, serial, sequenceNum + 1);
                byte[] seqBytes = PacketCodec.intToBytes(sequenceNum);
                System.arraycopy(seqBytes, 0, packet, 24 + payload.length, seqBytes.length);
                ++sequenceNum;
                payload = packet;
            } else {
                payload = CommandPacker.packStreamData(payload, serial, sequenceNum + 1);
                ++sequenceNum;
            }

            return writeSessionData(2, payload);
        }
    }

    /**
     * When a thread already exists, or record playback or a thumbnail fetch owns the video path,
     * no new thread is created. videoRunning is still set so the existing reader carries on.
     */
    private void startVideoThread() {
        if (videoThread == null && !videoRunning && !thumbFetching && !recordPlaying) {
            videoRunning = true;
            videoThread = new VideoThread(this);
            videoThread.start();
        } else {
            videoRunning = true;
        }

    }

    /**
     * Clears the flag and drops the thread reference before sending command 3, so the next
     * startVideoThread creates a new VideoThread. The old thread is not joined here.
     */
    protected int stopVideoStream() {
        videoRunning = false;
        videoThread = null;
        return sendCommand((byte) 0, 3, buildChannelJson(channel).toString().getBytes());
    }

    /**
     * Mirrors startVideoThread for the audio reader, with record audio as the blocking case
     * instead of record video and thumbnails.
     */
    private void startAudioThread() {
        if (audioThread == null && !audioRunning && !recordAudioActive) {
            audioRunning = true;
            audioThread = new StreamReadThread(this);
            audioThread.start();
        } else {
            audioRunning = true;
        }

    }

    /**
     * Legacy devices take command 4 with the channel as raw short bytes. Current devices take
     * command 8 with the channel JSON. The audio reader starts only on a non-negative write.
     */
    protected int startAudioStream() {
        int startResult;
        if (legacyProtocol) {
            startResult = sendCommand((byte) 0, 4, PacketCodec.shortToBytes(channel));
        } else {
            startResult = sendCommand((byte) 0, 8, buildChannelJson(channel).toString().getBytes());
        }

        if (startResult >= 0) {
            startAudioThread();
        }

        return startResult;
    }

    /**
     * Unlike stopVideoStream, audioThread is kept. A later startAudioThread therefore only sets
     * audioRunning again rather than creating a new thread.
     */
    protected int stopAudioStream() {
        audioRunning = false;
        return legacyProtocol ? sendCommand((byte) 0, 5, PacketCodec.shortToBytes(channel)) : sendCommand((byte) 0, 9, buildChannelJson(channel).toString().getBytes());
    }

    protected int startTalkback() {
        // Talkback uses command 6 (legacy) or 10 (current). Outgoing audio itself goes through
        // sendStreamCommand.
        return legacyProtocol ? sendCommand((byte) 0, 6, PacketCodec.shortToBytes(channel)) : sendCommand((byte) 0, 10, buildChannelJson(channel).toString().getBytes());
    }

    protected int openCameraMic() {
        return sendCommand((byte) 0, 4, buildChannelJson(channel).toString().getBytes());
    }

    protected int closeCameraMic() {
        return sendCommand((byte) 0, 5, buildChannelJson(channel).toString().getBytes());
    }

    protected int openCameraSpeaker() {
        return sendCommand((byte) 0, 6, buildChannelJson(channel).toString().getBytes());
    }

    protected int closeCameraSpeaker() {
        return sendCommand((byte) 0, 7, buildChannelJson(channel).toString().getBytes());
    }

    protected int stopTalkback() {
        return legacyProtocol ? sendCommand((byte) 0, 7, PacketCodec.shortToBytes(channel)) : sendCommand((byte) 0, 11, buildChannelJson(channel).toString().getBytes());
    }

    public int setxMP2P_CMD_SET_OPT_CHANNEL(int channel) {
        return sendCommand((byte) 0, 12, buildChannelJson(channel).toString().getBytes());
    }

    public int setVideoResolution(int resolution, int channel) {
        // Unlike setResolution, this passes the channel given by the caller and has no legacy
        // variant.
        return sendCommand((byte) 0, 13, CommandPacker.buildVideoResolutionCmd(channel, resolution));
    }

    protected int searchRecordDateList() {
        return sendCommand((byte) 0, 116, CommandPacker.buildChannelCmd(channel));
    }

    protected int searchRecordFileList(int isAllDay, String date, int type) {
        return sendCommand((byte) 0, 117, CommandPacker.buildRecordFileListCmd(type, date, isAllDay));
    }

    /**
     * After a successful command 200, starts the video and audio readers if nothing else owns
     * them. It then marks both record flags, so onStreamEnded and playRecViewCtrl(ctrl 3) can
     * clear them later.
     */
    protected int playDeviceRecordVideo(String fileName, String date, int msgFd, int channel) {
        int result = sendCommand((byte) 0, 200, CommandPacker.buildPlayRecordCmd(channel, fileName, date, msgFd));
        if (result >= 0) {
            if (videoThread == null && !videoRunning && !thumbFetching && !recordPlaying) {
                recordPlaying = true;
                videoThread = new VideoThread(this);
                videoThread.start();
            } else {
                recordPlaying = true;
            }

            if (audioThread == null && !recordAudioActive && !audioRunning) {
                recordAudioActive = true;
                XMLog.log("playDeviceRecordVideo-->audio start");
                audioThread = new StreamReadThread(this);
                audioThread.start();
            } else {
                recordAudioActive = true;
            }
        }

        return result;
    }

    /**
     * ctrl 3 is handled locally. It only clears the record flags and returns 0 without sending
     * anything to the device.
     */
    protected int playRecViewCtrl(int channel, int ctrl, int offset) {
        if (ctrl == 3) {
            resetStreamFlags();
            return 0;
        }

        int result = sendCommand((byte) 0, 201, CommandPacker.buildPlayRecCtrlCmd(channel, ctrl, offset));
        // For ctrl 0, the readers are restarted as in playDeviceRecordVideo. When a video thread
        // already exists, only videoRunning is set here rather than recordPlaying.
        if (ctrl == 0 && result >= 0) {
            if (videoThread == null && !videoRunning && !thumbFetching && !recordPlaying) {
                recordPlaying = true;
                videoThread = new VideoThread(this);
                videoThread.start();
            } else {
                videoRunning = true;
            }

            if (audioThread == null && !recordAudioActive && !audioRunning) {
                recordAudioActive = true;
                audioThread = new StreamReadThread(this);
                audioThread.start();
            } else {
                recordAudioActive = true;
            }
        }

        return result;
    }

    protected int getDeviceInformation() {
        // The legacy and current protocols use different simple command ids for the same query.
        return legacyProtocol ? this.sendSimpleCommand(0, 10) : this.sendSimpleCommand(0, 100);
    }

    protected int getCameraBattery(int channel) {
        return sendCommand((byte) 0, 101, CommandPacker.buildChannelCmd(channel));
    }

    protected int getCameraSignal(int channel) {
        return sendCommand((byte) 0, 123, CommandPacker.buildChannelCmd(channel));
    }

    protected int getCameraLockStatus(int channel) {
        return sendCommand((byte) 0, 113, CommandPacker.buildChannelCmd(channel));
    }

    protected int lockCamera(int isLock, int channel) {
        return sendCommand((byte) 0, 400, CommandPacker.buildLockCameraCmd(channel, isLock));
    }

    protected int getRecordFileCfgLen() {
        return sendSimpleCommand(0, 104);
    }

    protected int setRecFileLengthByTime(int channel, int recTime, int overlap) {
        return sendCommand((byte) 0, 303, CommandPacker.buildRecFileLengthCmd(channel, recTime, overlap));
    }

    protected int deleteRecFileOfStorage(String fileName, String recordPath) {
        return sendCommand((byte) 0, 120, CommandPacker.buildDeleteRecFileCmd(fileName, recordPath));
    }

    protected int deleteRecFileOfStorage(String recordPath, List fileList) {
        return sendCommand((byte) 0, 120, CommandPacker.buildDeleteRecFilesCmd(recordPath, fileList));
    }

    protected int getMotionDetectParam(int channel) {
        return sendCommand((byte) 0, 105, CommandPacker.buildChannelCmd(channel));
    }

    protected int setMotionDetectParam(int channel, int sensitivity, int delay, int rate, int param4, int start1, int end1, int start2, int end2) {
        return sendCommand((byte) 0, 304, CommandPacker.buildMotionDetectCmd(end2, channel, sensitivity, delay, rate, param4, start1, end1, start2));
    }

    protected int setMotionDetectParam(int channel, int enable, int sensitivity, JSONArray areas) {
        return sendCommand((byte) 0, 304, CommandPacker.buildMotionDetectAreaCmd(channel, cameraSn, sensitivity, enable, areas));
    }

    protected int getMotionDetectStatus(int channel) {
        return sendCommand((byte) 0, 106, CommandPacker.buildChannelCmd(channel));
    }

    protected int getArmingInfo(int channel) {
        return sendCommand((byte) 0, 107, CommandPacker.buildChannelCmd(channel));
    }

    protected int setArmingInfo(int channel, JSONArray timePeriods, int enabled) {
        return sendCommand((byte) 0, 311, CommandPacker.buildArmingInfoCmd(enabled, channel, timePeriods));
    }

    protected int getArmStatus(int channel) {
        return sendCommand((byte) 0, 108, CommandPacker.buildChannelCmd(channel));
    }

    protected int getMirrorMode(int channel) {
        return sendCommand((byte) 0, 109, CommandPacker.buildChannelCmd(channel));
    }

    protected int setMirrorMode(int channel, int mode) {
        return sendCommand((byte) 0, 307, CommandPacker.buildMirrorModeCmd(mode, channel));
    }

    protected int getIRMode(int channel) {
        return sendCommand((byte) 0, 110, CommandPacker.buildChannelCmd(channel));
    }

    protected int setIRMode(int channel, int mode) {
        return sendCommand((byte) 0, 308, CommandPacker.buildIRModeCmd(mode, channel));
    }

    protected int setIRMode(int channel, int start1, int end1, int delay) {
        return sendCommand((byte) 0, 308, CommandPacker.buildIRScheduleCmd(start1, channel, end1, delay));
    }

    protected int getPIRSwitch(int channel) {
        return sendCommand((byte) 0, 111, CommandPacker.buildChannelCmd(channel));
    }

    protected int setPIRSwitch(int channel, int switchStatus) {
        return sendCommand((byte) 0, 309, CommandPacker.buildPIRSwitchCmd(switchStatus, channel));
    }

    protected int getPIRSensitivity(int channel) {
        return sendCommand((byte) 0, 112, CommandPacker.buildChannelCmd(channel));
    }

    protected int setPIRSensitivity(int channel, int sensitivity) {
        return sendCommand((byte) 0, 310, CommandPacker.buildPIRSensitivityCmd(sensitivity, channel));
    }

    protected int setResolution(int channel, int resType) {
        return legacyProtocol ? sendCommand((byte) 0, 305, PacketCodec.legacyResolution(resType, channel)) : sendCommand((byte) 0, 305, CommandPacker.buildResolutionCmd(resType, channel));
    }

    protected int setBitRate(int channel, int bitRate) {
        return legacyProtocol ? sendCommand((byte) 0, 306, PacketCodec.legacyBitRate(bitRate, channel)) : sendCommand((byte) 0, 306, CommandPacker.buildBitRateCmd(bitRate, channel));
    }

    /**
     * The nonce is six decimal digits, each from 0 to 9, for example "407215". The device receives
     * MD5("user:nonce:oldPassword") as proof of the old password, along with the new password for
     * command 301.
     */
    protected int changeDevicePassword(String userName, String oldPassword, String newPassword) {
        String random = "";

        for (int i = 0; i < 6; ++i) {
            random = random + (int) (Math.random() * 10.0D);
        }

        String auth = MD5Utils.getMD5Value(userName + ":" + random + ":" + oldPassword);
        return sendCommand((byte) 0, 301, CommandPacker.buildChangePasswordCmd(userName, random, auth, newPassword));
    }

    protected int configWIFI(String ssid, String password) {
        // Uses a fixed type value of 3 and the default channel. The overload below lets the caller
        // choose the type.
        return sendCommand((byte) 0, 312, CommandPacker.buildWifiConfigCmd(ssid, password, 3, channel));
    }

    protected int configWIFI(String ssid, String password, int type) {
        return sendCommand((byte) 0, 312, CommandPacker.buildWifiConfigCmd(ssid, password, type, channel));
    }

    protected int getSDCardInformation() {
        return sendSimpleCommand(0, 102);
    }

    protected int formatSDCard() {
        // Legacy devices format through simple command 42 and current ones through simple command
        // 302.
        return legacyProtocol ? sendSimpleCommand(0, 42) : sendSimpleCommand(0, 302);
    }

    protected int optionSDCard(int option) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("option", option);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Builds {"option":n} inline instead of using CommandPacker and sends it as command 23.
        return sendCommand((byte) 0, 23, obj.toString().getBytes());
    }

    protected int syncDevicetime() {
        // Takes the current UTC time string, zone and DST flag from UTCDate together with the
        // fixed value 500. The two overloads below take the time from the caller.
        return sendCommand((byte) 0, 313, CommandPacker.buildSyncTimeCmd(UTCDate.getUTCTimeStr(), 500, UTCDate.getZone(), UTCDate.getDst()));
    }

    protected final int syncDeviceTimeMillis(long time, int isLocal, int timeZone) {
        return sendCommand((byte) 0, 313, CommandPacker.buildSyncTimeCmd(time, 500, isLocal, timeZone));
    }

    protected int syncDeviceTime(long time, int isLocal, String timeZone, int timeZoneArea) {
        return sendCommand((byte) 0, 313, CommandPacker.buildSyncTimeCmd(time, isLocal, timeZone, timeZoneArea));
    }

    protected int syncDeviceInfo() {
        // Legacy devices get the default channel as raw short bytes. Current devices get it as a
        // channel command.
        return legacyProtocol ? sendCommand((byte) 0, 41, PacketCodec.shortToBytes(channel)) : sendCommand((byte) 0, 41, CommandPacker.buildChannelCmd(channel));
    }

    protected int rebootDevice() {
        return sendSimpleCommand(0, 314);
    }

    protected int ctrlRecord(int channel, int param) {
        return sendCommand((byte) 0, 316, CommandPacker.buildRecordCtrlCmd(channel, param));
    }

    protected int xMP2P_CMD_SET_PLANRECORDINFO(int channel) {
        return sendCommand((byte) 0, 317, CommandPacker.buildPlanRecordCmd(channel));
    }

    protected int xMP2P_CMD_GET_PLANRECORDINFO(int channel) {
        return sendCommand((byte) 0, 318, CommandPacker.buildChannelCmd(channel));
    }

    protected int setCameraVideoMode(int mode, int channel) {
        return sendCommand((byte) 0, 319, CommandPacker.buildVideoModeCmd(channel, mode));
    }

    protected int getCameraVideoMode(int channel) {
        return sendCommand((byte) 0, 320, CommandPacker.buildChannelCmd(channel));
    }

    protected int setVideoQuality(int channel, int quality) {
        return sendCommand((byte) 0, 321, CommandPacker.buildVideoQualityCmd(quality, channel));
    }

    protected final int queryChannelStatus(int deviceType) {
        return sendCommand((byte) 0, 322, CommandPacker.buildChannelStatusCmd(deviceType));
    }

    protected int xMP2P_CMD_SET_VIDEOAREAPTZ(int channel, int areaId, int ptzLeft, int ptzUp, int ptzLength, int ptzWidth) {
        return sendCommand((byte) 0, 323, CommandPacker.buildVideoAreaPtzCmd(channel, areaId, ptzLeft, ptzUp, ptzLength, ptzWidth));
    }

    protected int xMP2P_CMD_GET_VIDEOAREAPTZ(int deviceType, int channel) {
        return sendCommand((byte) 0, 324, CommandPacker.buildGetVideoAreaPtzCmd(deviceType, channel));
    }

    protected int factoryDevice() {
        return sendSimpleCommand(0, 1000);
    }

    protected int manualSnapshot(int channel, int quality, int count, long interval, int delayMs, int index) {
        // Packs all snapshot parameters into command 900. The snapshots' results are not handled
        // in this class.
        return sendCommand((byte) 0, 900, CommandPacker.buildSnapshotCmd(channel, quality, count, interval, delayMs, index));
    }

    protected int manualRecordVideo(int enable, int channel) {
        return sendCommand((byte) 0, 901, CommandPacker.buildManualRecordCmd(channel, enable));
    }

    /**
     * Requests a recording thumbnail with command 118. If no video reader is running,
     * thumbFetching marks that the new VideoThread serves the fetch. handlePhotoPacket clears the
     * flag once the photo result is reported.
     */
    protected int startFetchRecThumb(String fileName, String recordPath, int deviceType) {
        int result = sendCommand((byte) 0, 118, CommandPacker.buildRecThumbCmd(deviceType, fileName, recordPath));
        if (result >= 0) {
            if (videoThread == null && !videoRunning && !thumbFetching && !recordPlaying) {
                thumbFetching = true;
                videoThread = new VideoThread(this);
                videoThread.start();
            } else {
                videoRunning = true;
            }
        }

        return result;
    }

    protected int stopFetchRecThumb() {
        return sendSimpleCommand(0, 119);
    }

    protected int clearCameraMatchInfo(int channel, int deviceType) {
        return sendCommand((byte) 0, 1001, CommandPacker.buildClearMatchCmd(channel, deviceType));
    }

    protected int setToneLanguage(int langCode) {
        return sendCommand((byte) 0, 300, CommandPacker.buildToneLanguageCmd(langCode));
    }

    protected int getUpdateStatus() {
        return sendSimpleCommand(0, 115);
    }

    protected int notifyGateWayNewVersion(String version, int channel, int deviceType) {
        return sendCommand((byte) 0, 1002, CommandPacker.buildGatewayVersionCmd(version, channel, deviceType));
    }

    protected int notifyGateWayNewVersion() {
        // Legacy devices use command 40 with short channel bytes and current devices command 1004.
        // The overload below differs only by taking the channel as an argument.
        return legacyProtocol ? sendCommand((byte) 0, 40, PacketCodec.shortToBytes(channel)) : sendCommand((byte) 0, 1004, CommandPacker.buildChannelCmd(channel));
    }

    protected int notifyGateWayNewVersion(int channel) {
        return legacyProtocol ? sendCommand((byte) 0, 40, PacketCodec.shortToBytes(channel)) : sendCommand((byte) 0, 1004, CommandPacker.buildChannelCmd(channel));
    }

    protected int xMP2P_CMD_GET_DOMAN() {
        return sendSimpleCommand(0, 5001);
    }

    protected int xMP2P_CMD_SET_DOMAN(String domainName) {
        return sendCommand((byte) 0, 5002, CommandPacker.buildDomainCmd(domainName));
    }

    protected int getCameraInfo(int channel) {
        return sendCommand((byte) 0, 103, CommandPacker.buildChannelCmd(channel));
    }

    /**
     * Shared path for most commands. A null payload returns -100 without writing. The payload is
     * framed by the matching packer and written to P2P channel 0, whatever the channel argument
     * says. The PPCS_Write result is returned, and callers treat any value >= 0 as sent.
     */
    private int sendCommand(byte channel, int commandId, byte[] jsonData) {
        if (jsonData == null) {
            return -100;
        }
        // Login, password change and Wi-Fi set-up carry secrets: only their length is logged.
        XMLog.log(commandId + "----->" + (commandId == 1 || commandId == 301 || commandId == 312 ? jsonData.length + " bytes" : new String(jsonData)));
        byte[] finalPayload;
        if (legacyProtocol) {
            finalPayload = CommandPacker.packLegacyCommand((short) commandId, jsonData);
            return PPCS_APIs.PPCS_Write(sessionHandle, (byte) 0, finalPayload, finalPayload.length);
        } else {
            finalPayload = CommandPacker.packCommand((short) commandId, jsonData);
            return PPCS_APIs.PPCS_Write(sessionHandle, (byte) 0, finalPayload, finalPayload.length);
        }
    }

    /**
     * Sends a command that has no body, using the P2P channel given. Every caller in this class
     * passes 0.
     */
    private int sendSimpleCommand(int channel, int commandId) {
        byte[] finalPayload;
        if (legacyProtocol) {
            finalPayload = CommandPacker.packLegacySimpleCommand((short) commandId);
            return PPCS_APIs.PPCS_Write(sessionHandle, (byte) channel, finalPayload, finalPayload.length);
        } else {
            finalPayload = CommandPacker.packSimpleCommand((short) commandId);
            return PPCS_APIs.PPCS_Write(sessionHandle, (byte) channel, finalPayload, finalPayload.length);
        }
    }

    protected int xMP2P_CMD_GET_SESSION_NUM(int channel) {
        return sendCommand((byte) 0, 122, CommandPacker.buildChannelCmd(channel));
    }

    protected int getWiFiListInfo(int channel, boolean networkMode) {
        return sendCommand((byte) 0, 14, CommandPacker.buildWifiListCmd(channel, networkMode));
    }

    protected int getLightSwitch(int channel) {
        return sendCommand((byte) 0, 328, CommandPacker.buildChannelCmd(channel));
    }

    protected int setLightSwitch(int channel, int switchStatus) {
        return sendCommand((byte) 0, 329, CommandPacker.buildLightSwitchCmd(channel, switchStatus));
    }

    protected int setCameraTamperAlarm(int channel, int enabled) {
        return sendCommand((byte) 0, 360, CommandPacker.buildTamperAlarmCmd(channel, enabled));
    }

    protected int getCameraTamperAlarm(int channel) {
        return sendCommand((byte) 0, 359, CommandPacker.buildGetTamperAlarmCmd(channel));
    }

    protected int getAlarmTime(int channel) {
        return sendCommand((byte) 0, 330, CommandPacker.buildChannelCmd(channel));
    }

    protected int setAlarmTime(int mode, int duration) {
        return sendCommand((byte) 0, 331, CommandPacker.buildAlarmTimeCmd(mode, duration));
    }

    public int setAlarmReTriggerTime(int duration) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("channel", channel);
            obj.put("re_trigger", duration);
            obj.put("camera_sn", cameraSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses command 331 like setAlarmTime, but with a JSON body built here that carries
        // re_trigger and the default channel.
        return sendCommand((byte) 0, 331, obj.toString().getBytes());
    }

    public int setCameraWorkMode(int mode, int duration, int reTrigger) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("channel", this.channel);
            obj.put("work_mode", mode);
            obj.put("clip_length", duration);
            obj.put("re_trigger", reTrigger);
            obj.put("camera_sn", cameraSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Builds the body inline with the default channel, mode, clip length, re_trigger and
        // camera_sn.
        return sendCommand((byte) 0, 25, obj.toString().getBytes());
    }

    protected int getAudioRecCalFlag(int channel) {
        return sendCommand((byte) 0, 332, CommandPacker.buildChannelCmd(channel));
    }

    protected int setAudioRecCalFlag(int channel, int flag) {
        return sendCommand((byte) 0, 333, CommandPacker.buildAudioRecCalCmd(channel, flag));
    }

    protected int getSDCardRecycleFlag(int channel) {
        return sendCommand((byte) 0, 334, CommandPacker.buildChannelCmd(channel));
    }

    protected int setSDCardRecycleFlag(int channel, int flag) {
        return sendCommand((byte) 0, 335, CommandPacker.buildSDCardRecycleCmd(channel, flag));
    }

    protected int getMotionDetectionLevel(int channel) {
        return sendCommand((byte) 0, 336, CommandPacker.buildChannelCmd(channel));
    }

    protected int setMotionDetectionLevel(int channel, int level) {
        return sendCommand((byte) 0, 337, CommandPacker.buildMotionLevelCmd(channel, level));
    }

    protected int getRecFileTime(int channel) {
        return sendCommand((byte) 0, 338, CommandPacker.buildChannelCmd(channel));
    }

    protected int setRecFileTime(int channel, int fileTime) {
        return sendCommand((byte) 0, 339, CommandPacker.buildRecFileTimeCmd(channel, fileTime));
    }

    protected int getVideoSCATTR(int channel) {
        return sendCommand((byte) 0, 340, CommandPacker.buildChannelCmd(channel));
    }

    protected int setVideoSCATTR(int channel, int brightness, int contrast, int hue, int saturation) {
        return sendCommand((byte) 0, 341, CommandPacker.buildVideoAttrCmd(channel, brightness, contrast, hue, saturation));
    }

    protected int getRecMode(int channel) {
        return sendCommand((byte) 0, 342, CommandPacker.buildChannelCmd(channel));
    }

    protected int setRecMode(int channel, int recMode) {
        return sendCommand((byte) 0, 343, CommandPacker.buildRecModeCmd(channel, recMode));
    }

    protected int setRecMode(int channel, int recMode, int startHour, int endHour) {
        return sendCommand((byte) 0, 343, CommandPacker.buildRecModeScheduleCmd(channel, recMode, startHour, endHour));
    }

    protected int getPlanAlarmSwitch(int channel) {
        return sendCommand((byte) 0, 344, CommandPacker.buildChannelCmd(channel));
    }

    protected int setPlanAlarmSwitch(int planId, int startHour, int endHour, int enable) {
        return sendCommand((byte) 0, 345, CommandPacker.buildPlanAlarmCmd(planId, startHour, endHour, enable));
    }

    protected int getOSDDisplay(int channel) {
        return sendCommand((byte) 0, 346, CommandPacker.buildChannelCmd(channel));
    }

    protected int setOSDDisplay(int display, int channel) {
        return sendCommand((byte) 0, 347, CommandPacker.buildOSDDisplayCmd(display, channel));
    }

    protected int setCameraSwitch(int channel, int cameraOn) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("channel", channel);
            obj.put("camera_on", cameraOn);
            obj.put("camera_sn", cameraSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Builds the body inline with the channel argument rather than the default channel.
        return sendCommand((byte) 0, 17, obj.toString().getBytes());
    }

    /**
     * The raw list is cast to CameraSceneInfo elements, so any other element type throws
     * ClassCastException during the loop. A null list sends an empty camera_scene array.
     */
    protected int setDeviceSceneMode(int sceneMode, List modeList) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("scene_mode", sceneMode);

            JSONArray array = new JSONArray();
            if (modeList != null) {
                for (CameraSceneInfo scene : (List<CameraSceneInfo>) modeList) {
                    JSONObject cameraObj = new JSONObject();
                    cameraObj.put("camera_sn", scene.getCameraSn());
                    cameraObj.put("record_state", scene.isRecordState());
                    cameraObj.put("push_state", scene.isPushState());
                    cameraObj.put("camera_alarm_state", scene.isCameraAlarmState());
                    cameraObj.put("base_alarm_state", scene.isBaseAlarmState());
                    array.put(cameraObj);
                }
            }
            obj.put("camera_scene", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 16, obj.toString().getBytes());
    }

    protected int getCorridorLightsMode(int channel) {
        return sendCommand((byte) 0, 348, CommandPacker.buildChannelCmd(channel));
    }

    protected int setCorridorLightsMode(int channel, int mode, int workTime) {
        return sendCommand((byte) 0, 349, CommandPacker.buildCorridorLightsModeCmd(channel, mode, workTime));
    }

    protected int setCorridorLightsSwitch(int channel, int switchStatus) {
        return sendCommand((byte) 0, 350, CommandPacker.buildCorridorLightsSwitchCmd(channel, switchStatus));
    }

    protected int getCorridorLightsSwitch(int channel) {
        return sendCommand((byte) 0, 351, CommandPacker.buildChannelCmd(channel));
    }

    protected int getAlarmSoundStatus(int channel) {
        return sendCommand((byte) 0, 352, CommandPacker.buildChannelCmd(channel));
    }

    protected int setAlarmSoundStatus(int channel, int status, int volumeLevel) {
        return sendCommand((byte) 0, 353, CommandPacker.buildAlarmSoundCmd(channel, status, volumeLevel));
    }

    protected int setAlarmSoundStatus(int channel, int status, int sound, int volume) {
        return sendCommand((byte) 0, 353, CommandPacker.buildAlarmSoundVolumeCmd(channel, status, sound, volume));
    }

    protected int setCameraBackgroundMode(int channel, int enable, int bgFlag) {
        // Only legacy devices support this. Current devices get -999999 back and nothing is sent.
        return legacyProtocol ? sendCommand((byte) 0, 401, PacketCodec.legacyBackgroundMode(channel, enable, bgFlag)) : -999999;
    }

    protected int getDeviceConnectedSessionNum() {
        return sendCommand((byte) 0, 121, CommandPacker.buildEmptyCmd());
    }

    protected int getAllTimeRecordParam(int channel) {
        return sendCommand((byte) 0, 122, CommandPacker.buildChannelCmd(channel));
    }

    protected int getDeviceTime() {
        return sendCommand((byte) 0, 315, CommandPacker.buildEmptyCmd());
    }

    protected int setDeviceAudioVol(int channel, int volume) {
        return sendCommand((byte) 0, 325, CommandPacker.buildVolumeCmd(channel, volume));
    }

    protected int setCameraAlarmVolume(int channel, int volume) {
        return sendCommand((byte) 0, 21, CommandPacker.buildVolumeCmd(channel, volume));
    }

    protected int getDeviceAudioVol(int channel) {
        return sendCommand((byte) 0, 326, CommandPacker.buildChannelCmd(channel));
    }

    protected int setPresButtonLed(int channel, int onEnabled, int blinkEnabled) {
        return sendCommand((byte) 0, 358, CommandPacker.buildButtonLedCmd(channel, onEnabled, blinkEnabled));
    }

    protected int getPresButtonLed(int channel, int ledType) {
        return sendCommand((byte) 0, 357, CommandPacker.buildGetButtonLedCmd(channel, ledType));
    }

    protected int resetCameraParamWithChannel(int channel) {
        return sendCommand((byte) 0, 1003, CommandPacker.buildChannelCmd(channel));
    }

    protected int playRecOffsetCtrl(int channel, int offset) {
        // Passes both the stored default channel and the caller's channel to the packer.
        return sendCommand((byte) 0, 202, CommandPacker.buildPlayRecOffsetCmd(this.channel, channel, offset));
    }

    protected int getVideoFrameRate(int channel) {
        return sendCommand((byte) 0, 356, CommandPacker.buildFrameRateCmd(channel));
    }

    protected int gatewayRegister(int channel) {
        return sendCommand((byte) 0, 1005, CommandPacker.buildGatewayRegisterCmd(channel));
    }

    protected int setCameraScreenBrightness(int brightness) {
        return sendCommand((byte) 0, 43, CommandPacker.buildScreenBrightnessCmd(brightness));
    }

    protected int setCameraVolume(int cameraId, int volume) {
        return sendCommand((byte) 0, 367, CommandPacker.buildCameraVolumeCmd(cameraId, volume));
    }

    protected int getCameraVolume(int cameraId) {
        return sendCommand((byte) 0, 368, CommandPacker.buildChannelCmd(cameraId));
    }

    protected int setCameraAutoAnswer(int status) {
        return sendCommand((byte) 0, 363, CommandPacker.buildAutoAnswerCmd(status));
    }

    protected int getCameraAutoAnswer(int channel) {
        return sendCommand((byte) 0, 364, CommandPacker.buildGetAutoAnswerCmd(channel));
    }

    protected int getCameraUSBStatus(int cameraId) {
        return sendCommand((byte) 0, 124, CommandPacker.buildUSBStatusCmd(cameraId));
    }

    protected int setCameraTone(int cameraId, int tone) {
        return sendCommand((byte) 0, 366, CommandPacker.buildCameraToneCmd(cameraId, tone));
    }

    protected int getCameraTone(int cameraId) {
        return sendCommand((byte) 0, 365, CommandPacker.buildGetCameraToneCmd(cameraId));
    }

    protected int setBaseStationTone(int tone) {
        return sendCommand((byte) 0, 362, CommandPacker.buildBaseStationToneCmd(channel, tone));
    }

    protected int getBaseStationTone() {
        return sendCommand((byte) 0, 361, CommandPacker.buildGetBaseStationToneCmd(channel));
    }

    protected int uploadDeviceLog(int channel) {
        return sendCommand((byte) 0, 2000, CommandPacker.buildChannelCmd(channel));
    }

    protected int addCamera() {
        JSONObject obj = new JSONObject();
        return sendCommand((byte) 0, 26, obj.toString().getBytes());
    }

    protected int debugMode(int channel, int enabled) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("camera_sn", cameraSn);
            obj.put("channel", channel);
            obj.put("debug", enabled);
            obj.put("type", "DSP");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendCommand((byte) 0, 2002, obj.toString().getBytes());
    }

    protected int setSpotlight(int ctrl, int brightness) {
        // A brightness of -1 leaves spotlight_bri out of the body. This two-argument form sends
        // command 28, while the single-argument form below sends 27.
        JSONObject obj = buildChannelJson(channel);
        try {
            obj.put("ctrl", ctrl);
            if (brightness != -1) {
                obj.put("spotlight_bri", brightness);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 28, obj.toString().getBytes());
    }

    protected int mqttCtrl(int ctrl) {
        JSONObject obj = buildChannelJson(channel);
        try {
            obj.put("ctrl", ctrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendCommand((byte) 0, 29, obj.toString().getBytes());
    }

    protected int setSpotlight(int ctrl) {
        JSONObject obj = buildChannelJson(channel);
        try {
            obj.put("ctrl", ctrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendCommand((byte) 0, 27, obj.toString().getBytes());
    }

    /**
     * Base JSON used by many commands. Callers can add more keys to the returned object before
     * sending it.
     */
    private JSONObject buildChannelJson(int channel) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("channel", channel);
            obj.put("camera_sn", cameraSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Hex-encodes each byte as two uppercase digits. For example, {0x0A, 0xFF} gives "0AFF" and an
     * empty array gives "". A null array throws IllegalArgumentException.
     */
    public static final String byte2hex(byte[] b) {
        if (b == null) {
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }

        String hs = "";
        String stmp = "";

        for (int n = 0; n < b.length; ++n) {
            stmp = Integer.toHexString(b[n] & 255);
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else hs = hs + stmp;
        }

        return hs.toUpperCase();
    }


    /**
     * Throws NullPointerException for a null DID. Both callers check connectDid for null first.
     */
    private static boolean isLegacyDid(String did) {
        return did.startsWith("ZTZF") || did.startsWith("DDMPP") || did.startsWith("DMS");
    }

    /**
     * Records the DID, serial and channel and resets the stream sequence. It detects whether it
     * runs on the main thread and picks the protocol from the DID prefix. It then opens the
     * session, through the server string when one is given and otherwise by DID with the given UDP
     * port.
     */
    private int connectP2P(ParamConnectDev dev, ParamConnectP2P paramConnectP2P) {
        CommandPacker.initDid(dev.getDid());
        XMLog.loginStartTime = System.currentTimeMillis();
        XMLog.customLog(1, dev.getDid() + "," + dev.getChannel() + "-->" + paramConnectP2P.getConnectMode());
        CommandPacker.setDid(dev.getDid());
        sequenceNum = 0;
        // Thread names containing "main" select the Handler route for callbacks. Every other
        // thread gets callbacks on whichever thread reads the replies.
        if (Thread.currentThread().getName().contains("main")) {
            onMainThread = true;
            ensureMessageHandler();
        } else {
            onMainThread = false;
        }

        // The handle is cleared first, so the test below is always true and a new connection
        // attempt is always made.
        sessionHandle = -1;
        connectDid = dev.getDid();
        cameraSn = dev.getSn();
        CommandPacker.setCameraSn(cameraSn);
        legacyProtocol = connectDid != null && isLegacyDid(dev.getDid());

        channel = dev.getChannel();
        if (sessionHandle < 0) {
            if ((paramConnectP2P.getServiceString() != null) && (!paramConnectP2P.getServiceString().isEmpty())) {
                sessionHandle = PPCS_APIs.PPCS_ConnectByServer(dev.getDid(), paramConnectP2P.getConnectMode(), paramConnectP2P.getUdpPort(), paramConnectP2P.getServiceString());
            } else {
                sessionHandle = PPCS_APIs.PPCS_Connect(dev.getDid(), paramConnectP2P.getConnectMode(), paramConnectP2P.getUdpPort());
            }
            XMLog.customLog(2, "连接耗时:" + (System.currentTimeMillis() - XMLog.loginStartTime) + "ms," + sessionHandle);
            // On failure the listener is told before the negative code is returned. connected is
            // left as it was.
            if (sessionHandle < 0) {
                notifyConnectFailed(sessionHandle);
                return sessionHandle;
            }

            connected = true;
        }

        return sessionHandle;
    }

    /**
     * Same flow as connectP2P, but it always uses PPCS_Connect with UDP port 0 and leaves cameraSn
     * unchanged. The user name and password are used only later by the login.
     */
    private int connectByDid(String did, int channel, byte connectMode, String userName, String password) {
        CommandPacker.initDid(did);
        XMLog.loginStartTime = System.currentTimeMillis();
        XMLog.customLog(1, did + "," + channel + "-->" + connectMode);
        CommandPacker.setDid(did);
        sequenceNum = 0;
        if (Thread.currentThread().getName().contains("main")) {
            onMainThread = true;
            ensureMessageHandler();
        } else {
            onMainThread = false;
        }

        sessionHandle = -1;
        connectDid = did;
        legacyProtocol = connectDid != null && isLegacyDid(did);

        this.channel = channel;
        if (sessionHandle < 0) {
            sessionHandle = PPCS_APIs.PPCS_Connect(did, connectMode, 0);
            XMLog.customLog(2, "连接耗时:" + (System.currentTimeMillis() - XMLog.loginStartTime) + "ms," + sessionHandle);
            if (sessionHandle < 0) {
                notifyConnectFailed(sessionHandle);
                return sessionHandle;
            }

            connected = true;
        }

        return sessionHandle;
    }

    /**
     * Starts the CheckBufferThread once per start/stop cycle, creating frameAssembler first
     * because handleResponse needs it. A KeepAliveThread runs only for non-legacy devices.
     * heartbeatThread is never set back to null here, so at most one KeepAliveThread is created
     * per object.
     */
    private void startBackgroundThreads() {
        if (!connectThreadStarted) {
            if (frameAssembler == null) {
                frameAssembler = new FrameAssembler();
            }

            connectThreadStarted = true;
            sessionThread = new CheckBufferThread(this);
            sessionThread.start();
        }

        if (!legacyProtocol && !heartbeatStarted) {
            heartbeatStarted = true;
            if (heartbeatThread == null) {
                heartbeatThread = new KeepAliveThread(this);
                XMLog.log(2, "Heartbeat--->");
                heartbeatThread.start();
            }
        }
    }

    /**
     * Sends the JSON login as command 1. auth is MD5("user:nonce:password") with a six-digit
     * nonce, and the body asks the device not to start video or mic. The log line for command 1
     * shows only the payload length.
     */
    private int sendLogin(String userName, String password, String userId) {
        JSONObject obj = new JSONObject();

        String random = "";

        for (int i = 0; i < 6; ++i) {
            random = random + (int) (Math.random() * 10.0D);
        }
        String hashStr = userName + ":" + random + ":" + password;
        String auth = MD5Utils.getMD5Value(hashStr);

        try {
            obj.put("username", userName);
            obj.put("timestamp", System.currentTimeMillis());
            obj.put("random", random);
            obj.put("user_id", userId);
            obj.put("auth", auth);
            obj.put("video", 0);//是否主动开启视频流
            obj.put("mic", 0);//是否主动开启音频流
            obj.put("res", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 1, obj.toString().getBytes());
    }

    /**
     * The packed login carries the same MD5 proof but no timestamp or user id. Its video, mic and
     * resolution values come from the caller.
     */
    private int sendLoginWithOptions(String userName, String password, int video, int mic, int res) {
        String random = "";

        for (int i = 0; i < 6; ++i) {
            random = random + (int) (Math.random() * 10.0D);
        }

        String hash = userName + ":" + random + ":" + password;
        String auth = MD5Utils.getMD5Value(hash);
        byte[] cmd = PacketCodec.loginWithOptions(userName, random, auth, video, mic, res);
        return sendCommand((byte) 0, 1, cmd);
    }

    void notifyConnectFailed(int err) {
        if (listener != null) {
            listener.onConnectfailed(err);
        }
    }

    /**
     * Resets the dispatchers and every stream and thread flag, which lets startBackgroundThreads
     * start a new session reader. The session stays open and audioThread is kept.
     */
    protected void stopStreamComCtrlBuffer() {
        if (videoDispatcher != null) {
            videoDispatcher.reset(0);
            dataDispatcher.reset(0);
            frameAssembler.reset(0);
        }

        videoRunning = false;
        audioRunning = false;
        recordPlaying = false;
        recordAudioActive = false;
        thumbFetching = false;
        connectThreadStarted = false;
        videoThread = null;
        heartbeatStarted = false;
    }

    protected int PPCS_Connect_Break() {
        return PPCS_APIs.PPCS_Connect_Break();
    }

    /**
     * Clears the same state as stopStreamComCtrlBuffer and marks the object disconnected. An open
     * session is force-closed, and the handle is cleared only when the close succeeded. With no
     * session, any connect still in progress is interrupted through PPCS_Connect_Break.
     */
    protected int stopConnectDevice() {
        if (videoDispatcher != null) {
            videoDispatcher.reset(0);
            dataDispatcher.reset(0);
            if (frameAssembler != null){
                frameAssembler.reset(0);
            }
        }

        connectThreadStarted = false;
        videoRunning = false;
        audioRunning = false;
        recordPlaying = false;
        recordAudioActive = false;
        thumbFetching = false;
        videoThread = null;
        heartbeatStarted = false;
        connected = false;
        if (sessionHandle >= 0) {
            int closeResult = PPCS_APIs.PPCS_ForceClose(sessionHandle);
            XMLog.log("ForceClose--------->m_handleSession=" + sessionHandle + ", close=" + closeResult);
            if (closeResult >= 0) {
                sessionHandle = -1;
            }

            return closeResult;
        } else {
            return PPCS_APIs.PPCS_Connect_Break();
        }
    }

    /**
     * Adopts a session handle opened elsewhere if PPCS_Check reports 0 for it. It then sets the
     * callback route, marks the object connected and starts the background threads. connectDid,
     * cameraSn and legacyProtocol keep their values from any earlier connect.
     */
    public boolean isConnected(int sessionHandle) {
        st_PPCS_Session stPPCSSession = new st_PPCS_Session();
        XMLog.loginStartTime = System.currentTimeMillis();
        int checkResult = PPCS_APIs.PPCS_Check(sessionHandle, stPPCSSession);
        if (checkResult == 0) {
            XMLog.customLog(2, "连接耗时:" + (System.currentTimeMillis() - XMLog.loginStartTime) + "ms," + this.sessionHandle);
            this.sessionHandle = sessionHandle;
            if (Thread.currentThread().getName().contains("main")) {
                onMainThread = true;
                ensureMessageHandler();
            } else {
                onMainThread = false;
            }

            connected = true;
            startBackgroundThreads();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when PPCS_Check is non-zero for the current handle, and otherwise the session
     * details it filled in.
     */
    public st_PPCS_Session getSeesionInfo() {
        Log.e("m_handleSession", "m_handleSession---->" + sessionHandle);
        st_PPCS_Session stPPCSSession = new st_PPCS_Session();
        int checkResult = PPCS_APIs.PPCS_Check(sessionHandle, stPPCSSession);
        return checkResult == 0 ? stPPCSSession : null;
    }

    // SDK 自定义版本号
    public String getVersion() {
        // Fixed string, not read from the device.
        return "v1.2.8-20191106";
    }

    /**
     * Variant of the video path that parses the header with parseFrameHeader and accepts only
     * model 1. It reads from channel 1 with a 16777215 ms timeout. It returns -1, -2, 0 or -999
     * with the same meaning as handleVideoPacket.
     */
    int readVideoFrame(byte[] buffer, byte channel) {
        if (buffer == null) {
            return -1;
        }
        AVStreamHeader streamHeader = CommandPacker.parseFrameHeader(buffer);
        if (streamHeader == null) {
            return -2;
        }
        byte[] receBuff = new byte[streamHeader.m_PacketDataSize];
        int[] receSize = new int[]{streamHeader.m_PacketDataSize};
        if (streamHeader.m_VideoFrameModel == 1
                && PPCS_APIs.PPCS_Read(sessionHandle, (byte) 1, receBuff, receSize, 16777215) >= 0) {
            videoDispatcher.dispatch(receBuff, 0, streamHeader.m_FrameType, streamHeader.m_AVFrameRate, streamHeader.m_VideoResolution[0], streamHeader.m_VideoResolution[1], streamHeader.m_PacketCnt, streamHeader.m_CurPacketNum, streamHeader.m_TimeStamp, streamHeader.m_PacketDataSize, streamHeader);
            return 0;
        }
        return -999;
    }

    int sendHeartbeat(int channel, int timeout) {
        // Sends simple command 2001 on P2P channel 0. Its arguments are not used.
        return sendSimpleCommand(0, 2001);
    }

    // 读取命令通道的应答头，数据不足时稍作等待
    void readCommandResponse(int available, int status) {
        // The header is 16 bytes for legacy devices and 24 for current ones, and receSize is set
        // to match below. The read happens only when at least that many bytes are waiting and
        // status is non-negative. For example, 20 waiting bytes are enough for a legacy header but
        // not for a current one, so the current path just sleeps 50 ms.
        int[] receSize = new int[]{24};
        byte[] headBuff;
        if (legacyProtocol) {
            headBuff = new byte[16];
        } else {
            headBuff = new byte[24];
        }
        receSize[0] = headBuff.length;
        if (available >= receSize[0] && status >= 0) {
            // The read blocks with no timeout. Because of the check above, enough bytes are
            // already buffered.
            if (PPCS_APIs.PPCS_Read(sessionHandle, (byte) 0, headBuff, receSize, -1) >= 0) {
                if (legacyProtocol) {
                    handleLegacyResponse(headBuff);
                } else {
                    handleResponse(headBuff);
                }
            }
            return;
        }
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Legacy reply header layout: a 4-byte sign at 0, a 2-byte command id at 4 and a 4-byte field
     * at 12 that is decoded with bytesToShort as the body size. Headers whose sign is neither
     * notify nor reply are ignored.
     */
    private void handleLegacyResponse(byte[] headBuff) {
        if (headBuff == null) {
            XMLog.log(5, "get info error-->Null");
            return;
        }
        byte[] signBuff = new byte[4];
        System.arraycopy(headBuff, 0, signBuff, 0, signBuff.length);
        int sign = PacketCodec.bytesToInt(signBuff);
        if (sign != CommandPacker.SIGN_NOTIFY && sign != CommandPacker.SIGN_REPLY) {
            return;
        }
        byte[] cmdBuff = new byte[2];
        System.arraycopy(headBuff, 4, cmdBuff, 0, cmdBuff.length);
        short commandId = PacketCodec.bytesToShort(cmdBuff);
        byte[] sizeBuff = new byte[4];
        System.arraycopy(headBuff, 12, sizeBuff, 0, sizeBuff.length);
        short dataSize = PacketCodec.bytesToShort(sizeBuff);
        // A positive size reads that many body bytes from channel 0 and dispatches them, and
        // nothing is dispatched if that read fails. A size of 0 or less is dispatched with a null
        // payload.
        if (dataSize > 0) {
            byte[] receBuff = new byte[dataSize];
            int[] receSize = new int[]{dataSize};
            if (PPCS_APIs.PPCS_Read(sessionHandle, (byte) 0, receBuff, receSize, -1) >= 0) {
                dispatchCallback(sign, commandId, receBuff);
            }
            return;
        }
        dispatchCallback(sign, commandId, null);
    }

    /**
     * Current protocol: a body may be split across several packets. Each part goes to
     * frameAssembler, and the callback fires only when assemble returns the complete payload. A
     * header with no body is dispatched at once with a null payload.
     */
    private void handleResponse(byte[] headBuff) {
        AVStreamHeader streamHeader;
        if (headBuff == null || (streamHeader = CommandPacker.parseStreamHeader(headBuff)) == null) {
            return;
        }
        if (streamHeader.m_PacketDataSize > 0) {
            byte[] receBuff = new byte[streamHeader.m_PacketDataSize];
            int[] receSize = new int[]{streamHeader.m_PacketDataSize};
            byte[] payload;
            if (PPCS_APIs.PPCS_Read(sessionHandle, (byte) 0, receBuff, receSize, -1) >= 0
                    && (payload = frameAssembler.assemble(receBuff, 0, streamHeader.m_PacketCnt, streamHeader.m_CurPacketNum, streamHeader.m_TimeStamp, streamHeader.m_PacketDataSize)) != null) {
                dispatchCallback(streamHeader.m_Sign, (short) streamHeader.m_Cmd, payload);
            }
        } else {
            dispatchCallback(streamHeader.m_Sign, (short) streamHeader.m_Cmd, null);
        }
    }
}
