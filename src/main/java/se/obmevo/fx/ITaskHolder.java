/*
 * Declares one lookup: the current task ID, as an int, for a given name.
 */
package se.obmevo.fx;

public interface ITaskHolder
{
	int getCurrentTaskID(String strName);
}
