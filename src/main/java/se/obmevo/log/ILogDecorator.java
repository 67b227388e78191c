/*
 * Marker type with no members, passed to ILoggerExtension.log.
 */
package se.obmevo.log;

public interface ILogDecorator {
	
}
