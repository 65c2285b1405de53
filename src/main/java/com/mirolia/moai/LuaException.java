package com.mirolia.moai;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A crash in the game's Lua code. Its stack trace is the Lua traceback, so a crash report shows
 * where in the scripts it happened.
 */
public class LuaException extends Exception {

	// A traceback line such as "main.lua:12: in function 'update'".
	private static final Pattern FRAME = Pattern.compile("([^:]+):(\\d+):\\s*(.*)");

	public LuaException(String message) {
		super(message);
	}

	public void setStack(String traceback) {
		List<StackTraceElement> frames = new ArrayList<StackTraceElement>();
		for (String line : traceback.split("\n")) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			Matcher m = FRAME.matcher(line);
			frames.add(m.matches()
					? new StackTraceElement("lua", m.group(3), m.group(1), Integer.parseInt(m.group(2)))
					: new StackTraceElement("lua", line, null, -1));
		}
		setStackTrace(frames.toArray(new StackTraceElement[0]));
	}
}
