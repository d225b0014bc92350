/*
 * Stand-in for the host SDK: a logger that keeps each message it is given (level, id and text)
 * and prints it as one line on stderr.
 */
package MITI.util.log;

import java.util.ArrayList;
import java.util.List;

public class MIRLogger {
	private static final MIRLogger DEFAULT_LOGGER = new MIRLogger();
	private final List<String> imvMessages = new ArrayList<String>();

	/** The logger that messages logged without one go to. */
	public static MIRLogger getDefaultLogger() {
		return DEFAULT_LOGGER;
	}

	/** Keeps and prints one message as "[LEVEL] ID: text", the text on one line. */
	public synchronized void log(String pLevel, String pId, String pText, Throwable pException) {
		String line = "[" + pLevel + "] " + pId + ": " + pText.replace('\n', ' ')
				+ (pException == null ? "" : " (" + pException + ")");
		imvMessages.add(line);
		System.err.println(line);
	}

	public synchronized List<String> getMessages() {
		return new ArrayList<String>(imvMessages);
	}
}
