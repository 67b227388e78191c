package se.obmevo;

import java.io.BufferedReader;

public class ProcessReader extends LThread {

    private StringBuffer mstr;

    private BufferedReader mreader;

    public ProcessReader(String strName, BufferedReader reader) {
        super(strName);
        // Already set by LThread; kept explicit.
        setDaemon(true);
        mreader = reader;
    }

    /**
     * Get the result buffer, created on first use
     * 
     * @return the buffer holding the lines read so far
     */
    public StringBuffer getResult() {
        if (mstr == null)
            mstr = new StringBuffer();

        return mstr;
    }

    /**
     * Get the result string
     * 
     * @return the lines read so far, or an empty string
     */
    public String getString() {
        return mstr == null ? "" : mstr.toString();
    }

    public boolean isFinished() {
        return mfFinished;
    }

    /**
     * Implementation of runnable interface, to read a BufferedReader
     */
    public void runImpl() {
        String strLine = null;
        boolean fFirst = true;

        try {
            while ((strLine = mreader.readLine()) != null) {
                // Lines are joined with "\n" and no trailing newline, so an empty reader leaves
                // the result null and getString() returns "".
                getResult().append(fFirst ? "" : "\n").append(strLine);
                fFirst = false;
            }
        } catch (Exception e) {
        } finally {
            try {
                mreader.close();
            } catch (Exception e) {
            }
        }

        // Set after the reader is closed, even when reading failed. Other threads should treat
        // getString() as complete only once this is true.
        mfFinished = true;
    }

    private boolean mfFinished = false;
}
