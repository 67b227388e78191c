package se.obmevo.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import se.obmevo.util.LogUtil;

/**
 * Writes log records as HTML: one div a record, classed by its level, with the time, the message
 * (already HTML) and the exception, if any.
 */
public class LLogFileFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		StringBuilder str = new StringBuilder();
		// A new SimpleDateFormat for each record, as one instance must not be shared by threads
		// that log at once. The message is appended as it stands.
		str.append("<div class=\"record ").append(LogUtil.getLogLevelClass(record.getLevel())).append("\">")
				.append("<span class=\"time\">")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())))
				.append("</span> <span class=\"level\">").append(record.getLevel().getName()).append("</span> ")
				.append(record.getMessage());
		if (record.getThrown() != null) {
			str.append("<div class=\"exception\">").append(LogUtil.createExceptionString(record.getThrown()))
					.append("</div>");
		}
		// This closes the record div, so the exception div sits inside its record.
		return str.append("</div>\n").toString();
	}

	@Override
	public String getHead(java.util.logging.Handler h) {
		// The handler writes the head once when it opens a file and the tail when it closes it;
		// records form the body between.
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Log</title></head><body>\n";
	}

	@Override
	public String getTail(java.util.logging.Handler h) {
		return "</body></html>\n";
	}
}
