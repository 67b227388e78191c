package se.obmevo;

/**
 * The result of a finished external process: its exit code and what it wrote to standard output
 * and standard error.
 */
public class ProcessResponse {

	/**
	 * The exit code as Process.waitFor gives it; the two texts are what the reader threads
	 * collected.
	 */
	private int miProcessResult;
	private String mstrOutput;
	private String mstrError;

	public ProcessResponse(int iProcessResult, String strOutput, String strError) {
		miProcessResult = iProcessResult;
		mstrOutput = strOutput;
		mstrError = strError;
	}

	public String getError() {
		return mstrError;
	}

	public String getOutput() {
		return mstrOutput;
	}

	public int getProcessResult() {
		return miProcessResult;
	}
}
