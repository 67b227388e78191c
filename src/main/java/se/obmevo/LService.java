package se.obmevo;

/**
 * A simple interface that can be used to handle services in an application.
 * The main method that would need to be implemented is serviceCommand(int, boolean).
 *
 */
public interface LService {

	/**
	 * Values passed as the iCommand argument of serviceCommand.
	 */
	public final int START = 1;
	public final int STOP = 0;
	public final int RESTART = 10;
	
	public void serviceCommand(int iCommand, boolean fForce);
	
}
