package edu.kit.iti.asa.inspectj;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per log record: level and message.
 */
public class MyFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		// %n ends each record with the platform line separator.
		return String.format("[%s] %s%n", record.getLevel(), formatMessage(record));
	}

}
