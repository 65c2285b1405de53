/*
 * Checks MoaiFabric through the lines it leaves in Android's log: the kits started on create, each
 * key as it is set, and a Lua crash that is logged and then thrown as a LuaException whose stack
 * trace is built from the Lua traceback.
 */
package com.mirolia.moai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoaiFabricTest {

	/**
	 * A header line, a C frame with no line number and a main.lua frame, so each kind of traceback
	 * line is tested.
	 */
	private static final String TRACEBACK = "stack traceback:\n\t[C]: in function 'error'\n\tmain.lua:12: in function 'update'";

	@Before
	public void start() {
		MoaiFabric.onCreate(Host.activity());
	}

	@Test
	public void startsCrashlyticsAndItsNdkKit() {
		assertEquals(Arrays.asList("Started Crashlytics", "Started CrashlyticsNdk"), Host.log("Fabric"));
	}

	@Test
	public void keepsAKeyForTheReport() {
		MoaiFabric.setKey("level", "3");
		assertEquals(Arrays.asList("level = 3"), Host.log("Crashlytics"));
	}

	@Test
	public void luaCrashIsLoggedThenThrownWithTheLuaStack() {
		try {
			MoaiFabric.crash("attempt to index a nil value", "build 7", TRACEBACK);
			fail();
		} catch (LuaException e) {
			assertEquals("attempt to index a nil value", e.getMessage());
			StackTraceElement[] stack = e.getStackTrace();
			assertEquals(3, stack.length);
			// Lines that don't match file:line:text, such as the header and the [C] frame, keep
			// their whole text as the method name and get line -1.
			assertEquals("stack traceback:", stack[0].getMethodName());
			assertEquals("[C]: in function 'error'", stack[1].getMethodName());
			assertEquals(-1, stack[1].getLineNumber());
			assertEquals("main.lua", stack[2].getFileName());
			assertEquals(12, stack[2].getLineNumber());
			assertEquals("in function 'update'", stack[2].getMethodName());
		}
		// Both the build string and the whole traceback are logged, in that order.
		assertEquals(Arrays.asList("build 7", TRACEBACK), Host.log("Crashlytics"));
	}
}
