/*
 * Checks the byte layout of BaseCommand frames: a request built with setters and toByteArray, a
 * reply read back with BaseCommand(byte[]) and its body parsed by CommonCommand. The session code
 * set through one BaseCommand shows up in the frames of other command objects, so it is shared
 * state, and clearSession resets it after each test to keep the tests independent.
 */
package com.selritia.oa_school.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selritia.oa_school.command.common.CommonCommand;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The wire framing every job rests on: 16-byte header, 80-byte session block, UTF-16LE strings. */
@RunWith(RobolectricTestRunner.class)
public class CommandFramingTest {

	@After
	public void clearSession() {
		new BaseCommand().setStateCode(null);
	}

	@Test
	public void requestCarriesHeaderSessionBlockAndFields() throws Exception {
		new BaseCommand().setStateCode("S1");
		CommonCommand cmd = new CommonCommand();
		cmd.setCommand(CommonCommand.CMD_COMMON_GET_OA_SYSTEM_DATA);
		cmd.setFlag(7);
		// The frame is read little-endian below.
		byte[] data = cmd.toByteArray();

		ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		// Header: total frame length, a zero int, the command, then the request type.
		assertEquals(data.length, bb.getInt());
		assertEquals(0, bb.getInt());
		assertEquals(255, bb.getInt());
		assertEquals(BaseCommand.COMMAND_TYPE_REQUEST, bb.getInt());
		// 16 header bytes, 80 session bytes and 4 for the flag int, so this command adds no other
		// field.
		assertEquals(16 + 80 + 4, data.length);
		// session block: string "S1" as int byte length + UTF-16LE, zero-padded to 80 bytes
		assertEquals(4, bb.getInt());
		byte[] code = new byte[4];
		bb.get(code);
		assertArrayEquals("S1".getBytes(StandardCharsets.UTF_16LE), code);
		// Bytes 24 to 95 are padding: 16 header + 4 length + 4 characters ends at 24, and the
		// block ends at 16 + 80 = 96.
		for (int i = 24; i < 96; i++)
			assertEquals(0, data[i]);
		bb.position(96);
		assertEquals(7, bb.getInt());

		BaseCommand back = new BaseCommand(data);
		assertEquals(255, back.getCommand());
		// The body is everything after the 16-byte header, session block included.
		assertArrayEquals(Arrays.copyOfRange(data, 16, data.length), back.getBody());
	}

	@Test
	public void withoutSessionTheBlockStartsWithIntZero() {
		byte[] block = new BaseCommand().getStockCodeByte();
		assertEquals(80, block.length);
		assertEquals(0, new StreamReader(block).readInt());
	}

	@Test
	public void replyIsParsedFieldByFieldAfterTheResultCode() throws Exception {
		// Reply body: result code 1, then three lists, each an int count and its records: one {3,
		// string}, none, and two, {5, string} and {6, ""}.
		StreamWriter body = new StreamWriter();
		body.writeInt(1);
		body.writeInt(1);
		body.writeInt(3);
		body.writeString("汉族");
		body.writeInt(0);
		body.writeInt(2);
		body.writeInt(5);
		body.writeString("党员");
		body.writeInt(6);
		// An empty string still takes a field, so it is read back as "" rather than skipped.
		body.writeString("");
		BaseCommand reply = new BaseCommand();
		reply.setCommand(255);
		reply.setCommandType(BaseCommand.COMMAND_TYPE_RESPONSE);
		reply.setBody(body.toByteArray());

		BaseCommand received = new BaseCommand(reply.toByteArray());
		assertEquals(1, received.getResponeCode());
		List<List<Map<String, Object>>> lists = new CommonCommand(received).getOASystemData(7);
		assertEquals(3, lists.get(0).get(0).get("nationId"));
		assertEquals("汉族", lists.get(0).get(0).get("nationName"));
		assertEquals(0, lists.get(1).size());
		assertEquals("党员", lists.get(2).get(0).get("partyName"));
		assertEquals("", lists.get(2).get(1).get("partyName"));
	}

	@Test
	public void bodyIsClampedToTheBytesReceived() throws Exception {
		BaseCommand reply = new BaseCommand();
		reply.setCommandType(BaseCommand.COMMAND_TYPE_RESPONSE);
		reply.setBody(new byte[] { 1, 0, 0, 0, 9, 9 });
		byte[] data = reply.toByteArray();
		// Dropping 2 bytes leaves the header claiming 6 body bytes while only 4 arrive; the body
		// is cut to 4, and the result code is still read from them.
		BaseCommand cut = new BaseCommand(Arrays.copyOf(data, data.length - 2));
		assertEquals(4, cut.getBody().length);
		assertEquals(1, cut.getResponeCode());
	}
}
