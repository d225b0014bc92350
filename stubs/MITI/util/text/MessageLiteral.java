/*
 * Stand-in for the host SDK: a message with an id, a text with {n} placeholders and a level, which
 * it formats and logs.
 */
package MITI.util.text;

import MITI.util.log.MIRLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageLiteral {
	public enum MessageLevel {
		DEBUG, INFO, STATUS, WARNING, ERROR, FATAL
	}

	private final String imvId;
	private final TextLiteralCollection.TextLiteral imvLiteral;
	private final MessageLevel imvLevel;

	public MessageLiteral(String pId, TextLiteralCollection.TextLiteral pLiteral, MessageLevel pLevel) {
		imvId = pId;
		imvLiteral = pLiteral;
		imvLevel = pLevel;
	}

	/** The text with each {n} replaced by argument n; quotes are ordinary characters. */
	public String getMessage(Object... pArguments) {
		Matcher placeholder = Pattern.compile("\\{(\\d+)\\}").matcher(imvLiteral.getText());
		StringBuilder text = new StringBuilder();
		while (placeholder.find()) {
			int index = Integer.parseInt(placeholder.group(1));
			String value = index < pArguments.length ? String.valueOf(pArguments[index]) : placeholder.group();
			placeholder.appendReplacement(text, Matcher.quoteReplacement(value));
		}
		return placeholder.appendTail(text).toString();
	}

	public void log(MIRLogger pLogger, Object... pArguments) {
		pLogger.log(imvLevel.name(), imvId, getMessage(pArguments), null);
	}

	public void log(Object... pArguments) {
		log(MIRLogger.getDefaultLogger(), pArguments);
	}

	public void log(Throwable pException, Object... pArguments) {
		MIRLogger.getDefaultLogger().log(imvLevel.name(), imvId, getMessage(pArguments), pException);
	}
}
