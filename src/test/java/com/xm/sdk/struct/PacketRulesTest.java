/*
 * Tests check CommandPacker's packing and parsing against fixed byte counts, and FrameAssembler's
 * joining of packet parts into frames. SdkConfig.audioType is the one static a test changes, so
 * resetAudioType puts it back to 0 after each test and no test sees another's value.
 */
package com.xm.sdk.struct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xm.sdk.interfaces.av.FrameAssembler;
import com.xm.sdk.struct.stream.AVStreamHeader;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

/** The rules the sessions rest on: headers read back as written, packets joined in order. */
public class PacketRulesTest {
	@After
	public void resetAudioType() {
		SdkConfig.audioType = 0;
	}

	@Test
	public void headersReadBackAsWritten() {
		byte[] packet = CommandPacker.packCommand((short) 5002, "{\"a\":1}".getBytes());
		// Only the first 24 bytes go to the parser, so the header is read alone and the 7-byte
		// JSON body is expected right after it, at offset 24.
		AVStreamHeader header = CommandPacker.parseStreamHeader(Arrays.copyOf(packet, 24));
		assertEquals(CommandPacker.SIGN_REPLY, header.m_Sign);
		assertEquals(5002, header.m_Cmd);
		assertEquals(7, header.m_PacketDataSize);
		assertEquals(1, header.m_PacketCnt);
		assertEquals("{\"a\":1}", new String(packet, 24, 7));

		SdkConfig.audioType = 8;
		// With audioType 8, a 10-byte payload is expected to give 38 bytes: a 24-byte header plus
		// 14 data bytes, 4 more than were passed in.
		byte[] talk = CommandPacker.packStreamData(new byte[10], 18, 3);
		assertEquals(38, talk.length);
		assertEquals(14, CommandPacker.parseStreamHeader(talk).m_PacketDataSize);

		byte[] legacy = CommandPacker.packLegacyCommand((short) 10, new byte[5]);
		// Legacy packing is expected to give a 16-byte header plus the 5-byte body, with the
		// command at byte 4 and the length at byte 12.
		assertEquals(21, legacy.length);
		assertEquals(10, legacy[4]);
		assertEquals(5, legacy[12]);
	}

	@Test
	public void foreignOrShortHeadersAreRefused() {
		byte[] packet = CommandPacker.packSimpleCommand((short) 1);
		// Zeroing the first byte breaks the sign, so the parser must return null instead of a
		// header.
		packet[0] = 0;
		assertNull(CommandPacker.parseStreamHeader(packet));
		assertNull(CommandPacker.parseStreamHeader(new byte[12]));
		assertNull(CommandPacker.parseFrameHeader(new byte[16]));
		byte[] frame = {(byte) 0xA5, 0x5A, 1, 3, 9, 0, 0, 0, 0, 0, 0, 0, 25, 0, 0, 0};
		// The size field at offset 4 reads as 9, and the code 3 in byte 3 is expected to map to
		// 720x576.
		AVStreamHeader legacy = CommandPacker.parseFrameHeader(frame);
		assertArrayEquals(new int[]{720, 576}, legacy.m_VideoResolution);
		assertEquals(9, legacy.m_PacketDataSize);
	}

	@Test
	public void assemblerJoinsPacketsInOrderOnly() {
		FrameAssembler assembler = new FrameAssembler();
		// Parts of one frame share count 3 and timestamp 40; the first two give null, and the
		// third returns all four bytes joined in index order.
		assertNull(assembler.assemble(new byte[]{1, 2}, 0, 3, 0, 40, 2));
		assertNull(assembler.assemble(new byte[]{3}, 0, 3, 1, 40, 1));
		assertArrayEquals(new byte[]{1, 2, 3, 4}, assembler.assemble(new byte[]{4}, 0, 3, 2, 40, 1));

		assembler.assemble(new byte[]{1}, 0, 3, 0, 80, 1);
		// Index 2 arrives before index 1, so the frame is dropped; the late index 1 does not
		// complete it either.
		assertNull(assembler.assemble(new byte[]{3}, 0, 3, 2, 80, 1));
		assertNull(assembler.assemble(new byte[]{2}, 0, 3, 1, 80, 1));

		assembler.assemble(new byte[]{1}, 0, 2, 0, 120, 1);
		// A part with a new timestamp (160) does not complete the frame begun at 120.
		assertNull(assembler.assemble(new byte[]{2}, 0, 2, 1, 160, 1));

		assembler.assemble(new byte[]{1}, 0, 2, 0, 200, 1);
		// reset drops the frame started at 200, so its second part alone gives null.
		assembler.reset(0);
		assertNull(assembler.assemble(new byte[]{2}, 0, 2, 1, 200, 1));
	}
}
