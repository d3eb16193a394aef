/*
 * Stand-in for the P2P vendor's native library (PPCS_APIs). A session is a TCP connection on this
 * machine: the init string (or PPCS_ConnectByServer's server string) is the "host:port" to
 * reach; connect sends the DID and the far end accepts only its own. Each frame carries its
 * channel (one byte) and length (four bytes, big-endian); a reader thread per session sorts them
 * into per-channel buffers. Error codes are negative and this stand-in's own.
 */
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PPCS_APIs {
	public static final int ERROR_PPCS_SUCCESSFUL = 0;
	public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
	public static final int ERROR_PPCS_TIME_OUT = -3;
	public static final int ERROR_PPCS_INVALID_PARAMETER = -5;
	public static final int ERROR_PPCS_INVALID_ID = -6;
	public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -8;
	public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
	public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
	public static final int ERROR_PPCS_USER_CONNECT_BREAK = -13;

	private static final int CHANNELS = 8;
	private static volatile String server;
	private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
	private static final Set<Socket> connecting = new HashSet<>();
	/** Handles start at 1: the SDK takes a handle above 0 as connected. */
	private static final AtomicInteger nextHandle = new AtomicInteger(1);

	public static int PPCS_Initialize(byte[] initString) {
		String address = new String(initString);
		if (parse(address) == null) {
			return ERROR_PPCS_INVALID_PARAMETER;
		}
		server = address;
		return ERROR_PPCS_SUCCESSFUL;
	}

	public static int PPCS_DeInitialize() {
		for (Integer handle : sessions.keySet()) {
			PPCS_ForceClose(handle);
		}
		server = null;
		return ERROR_PPCS_SUCCESSFUL;
	}

	public static int PPCS_Connect(String did, byte mode, int udpPort) {
		return PPCS_ConnectByServer(did, mode, udpPort, server);
	}

	public static int PPCS_ConnectByServer(String did, byte mode, int udpPort, String serverString) {
		if (server == null) {
			return ERROR_PPCS_NOT_INITIALIZED;
		}
		InetSocketAddress address = parse(serverString);
		if (did == null || address == null) {
			return ERROR_PPCS_INVALID_PARAMETER;
		}
		Socket socket = new Socket();
		synchronized (connecting) {
			connecting.add(socket);
		}
		try {
			socket.connect(address, 5000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(did);
			out.flush();
			if (socket.getInputStream().read() != 1) {
				socket.close();
				return ERROR_PPCS_INVALID_ID;
			}
			int handle = nextHandle.getAndIncrement();
			Session session = new Session(socket, out, did, mode);
			sessions.put(handle, session);
			session.start();
			return handle;
		} catch (IOException e) {
			return socket.isClosed() ? ERROR_PPCS_USER_CONNECT_BREAK : ERROR_PPCS_DEVICE_NOT_ONLINE;
		} finally {
			synchronized (connecting) {
				connecting.remove(socket);
			}
		}
	}

	/** Ends every connect still in progress. */
	public static int PPCS_Connect_Break() {
		synchronized (connecting) {
			for (Socket socket : connecting) {
				try {
					socket.close();
				} catch (IOException ignored) {
					// closing is all that is asked
				}
			}
		}
		return ERROR_PPCS_SUCCESSFUL;
	}

	public static int PPCS_Check(int handle, st_PPCS_Session info) {
		Session session = sessions.get(handle);
		if (session == null) {
			return ERROR_PPCS_INVALID_SESSION_HANDLE;
		}
		if (session.closed) {
			return ERROR_PPCS_SESSION_CLOSED_REMOTE;
		}
		info.DID = session.did;
		info.Mode = session.mode;
		info.RemoteIP = session.socket.getInetAddress().getHostAddress();
		info.RemotePort = session.socket.getPort();
		return ERROR_PPCS_SUCCESSFUL;
	}

	/** Reports in readSize what waits on the channel; writes go out at once, so writeSize is 0. */
	public static int PPCS_Check_Buffer(int handle, byte channel, int[] writeSize, int[] readSize) {
		Session session = sessions.get(handle);
		if (session == null) {
			return ERROR_PPCS_INVALID_SESSION_HANDLE;
		}
		if (session.closed) {
			return ERROR_PPCS_SESSION_CLOSED_REMOTE;
		}
		synchronized (session) {
			writeSize[0] = 0;
			readSize[0] = session.sizes[channel];
		}
		return ERROR_PPCS_SUCCESSFUL;
	}

	/**
	 * Reads exactly size[0] bytes of the channel, waiting up to timeoutMs (negative: no limit). On
	 * a time-out nothing is taken and size[0] is 0.
	 */
	public static int PPCS_Read(int handle, byte channel, byte[] buff, int[] size, int timeoutMs) {
		Session session = sessions.get(handle);
		if (session == null) {
			return ERROR_PPCS_INVALID_SESSION_HANDLE;
		}
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (session) {
			while (session.sizes[channel] < size[0]) {
				if (session.closed) {
					size[0] = 0;
					return ERROR_PPCS_SESSION_CLOSED_REMOTE;
				}
				long wait = timeoutMs < 0 ? 0 : end - System.currentTimeMillis();
				if (timeoutMs >= 0 && wait <= 0) {
					size[0] = 0;
					return ERROR_PPCS_TIME_OUT;
				}
				try {
					session.wait(wait);
				} catch (InterruptedException e) {
					size[0] = 0;
					return ERROR_PPCS_TIME_OUT;
				}
			}
			byte[] data = session.buffers[channel];
			System.arraycopy(data, 0, buff, 0, size[0]);
			System.arraycopy(data, size[0], data, 0, session.sizes[channel] - size[0]);
			session.sizes[channel] -= size[0];
		}
		return ERROR_PPCS_SUCCESSFUL;
	}

	public static int PPCS_Write(int handle, byte channel, byte[] data, int length) {
		Session session = sessions.get(handle);
		if (session == null) {
			return ERROR_PPCS_INVALID_SESSION_HANDLE;
		}
		try {
			synchronized (session.out) {
				session.out.writeByte(channel);
				session.out.writeInt(length);
				session.out.write(data, 0, length);
				session.out.flush();
			}
			return length;
		} catch (IOException e) {
			return ERROR_PPCS_SESSION_CLOSED_REMOTE;
		}
	}

	public static int PPCS_ForceClose(int handle) {
		Session session = sessions.remove(handle);
		if (session == null) {
			return ERROR_PPCS_INVALID_SESSION_HANDLE;
		}
		try {
			session.socket.close();
		} catch (IOException ignored) {
			// the reader thread marks the session closed either way
		}
		return ERROR_PPCS_SUCCESSFUL;
	}

	private static InetSocketAddress parse(String address) {
		int colon = address == null ? -1 : address.lastIndexOf(':');
		try {
			return colon < 0 ? null : new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** One connection and the reader that sorts its frames into channel buffers. */
	private static final class Session extends Thread {
		final Socket socket;
		final DataOutputStream out;
		final String did;
		final byte mode;
		final byte[][] buffers = new byte[CHANNELS][4096];
		final int[] sizes = new int[CHANNELS];
		volatile boolean closed;

		Session(Socket socket, DataOutputStream out, String did, byte mode) {
			this.socket = socket;
			this.out = out;
			this.did = did;
			this.mode = mode;
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int channel = in.readByte();
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					synchronized (this) {
						if (sizes[channel] + frame.length > buffers[channel].length) {
							byte[] grown = new byte[Math.max(buffers[channel].length * 2, sizes[channel] + frame.length)];
							System.arraycopy(buffers[channel], 0, grown, 0, sizes[channel]);
							buffers[channel] = grown;
						}
						System.arraycopy(frame, 0, buffers[channel], sizes[channel], frame.length);
						sizes[channel] += frame.length;
						notifyAll();
					}
				}
			} catch (IOException e) {
				synchronized (this) {
					closed = true;
					notifyAll();
				}
			}
		}
	}
}
