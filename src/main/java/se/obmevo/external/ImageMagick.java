/*
 * Wraps the ImageMagick command-line tool. getFormat writes a short script for the current
 * platform: a batch file on Windows, a tcsh script on macOS and a bash script elsewhere. The
 * script runs identify on the item's local file and prints its width, height and x and y
 * resolution. The script is run, then deleted, and the printed numbers become a map of pixel size,
 * resolution and size in millimetres. getIdentifyPath finds identify next to the configured
 * executable, and the version hooks run "-version" and keep the word after "ImageMagick ".
 */
package se.obmevo.external;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import se.obmevo.IFileItem;
import se.obmevo.ProcessResponse;
import se.obmevo.core.LUtil;

public abstract class ImageMagick extends AbstractExternalTool {
    private static final long   serialVersionUID    = 1L;
    /**
     * Value that getExternalToolID returns for this tool.
     */
    public static final transient String EXTERNAL_TOOL_ID = "imagemagick";

    @Override
    public String getExecutableName() {
        return "magick";
    }

    @Override
    public String getExternalToolID() {
        return EXTERNAL_TOOL_ID;
    }

    @Override
    public String getExternalToolName() {
        return "ImageMagick";
    }

    /**
     * Runs ImageMagick's identify through a temporary script and returns the image's
     * pixel size, resolution and size in millimetres (resolution defaults to 72 if missing).
     */
    public Map<String, Float> getFormat(
        IFileItem    file) {
        // The map stays empty if the script never runs or its output cannot be parsed, so callers
        // must check for the keys rather than assume them.
        Map<String, Float> result = new HashMap<String, Float>();
        File fileProcess = null;
        String content = null;
        ProcessResponse response = null;
        float[] sizeMm = null;
        StringTokenizer tokenizer = null;
        float widthPx, heightPx, resX, resY;

        // Each platform branch follows the same order: create the temp script, write it as UTF-8,
        // run it, and delete it in the finally block. Only the quoting and the interpreter differ.
        if (LUtil.WIN) {
            try {
                fileProcess = LUtil.createTempFile("FTImage", ".bat");
                // '%' must be doubled inside a batch file
                content =
                    new StringBuilder("\"")
                        .append(getIdentifyPath())
                        .append("\" ")
                        .append("-units PixelsPerInch -format \"%%w %%h %%x %%y\\n\" ")
                        .append(" \"")
                        .append(file.getLocalFile().getPath().replace("%", "%%"))
                        .append("\"")
                        .toString();
                LUtil.writeFileBytes(fileProcess, content.getBytes("UTF-8"), false);
                // The script runs only if the file was actually written. Otherwise response stays
                // null and the warning branch further down logs it.
                if (fileProcess.exists()) {
                    response = LUtil.runCommand(this, fileProcess.getPath());
                }
            }
            catch (Exception e) {
                if (isLogging(Level.SEVERE)) {
                    log(Level.SEVERE, "Could not identify image", e);
                }
            }
            finally {
                try {
                    // Deleting in finally removes the script even when writing or running it
                    // threw. A failed delete is only printed to stderr, so getFormat still
                    // returns.
                    LUtil.delete(fileProcess, this);
                }
                catch (IOException e) {
                    System.err.println(new StringBuilder("Could not delete ImageMagick process file ")
                        .append(fileProcess)
                        .toString());
                    e.printStackTrace();
                }
            }
        }
        else if (LUtil.OSX) {
            try {
                fileProcess = LUtil.createTempFile("FTImage", ".sh");
                // The shell variants use a single % in the format string because no batch-file
                // doubling applies.
                content = "#!/bin/tcsh\n\n";
                content =
                    new StringBuilder(content)
                        .append("\"")
                        .append(getIdentifyPath())
                        .append("\" ")
                        .append("-units PixelsPerInch -format \"%w %h %x %y\\n\" ")
                        .append(" ")
                        .append(quoteForTcsh(file.getLocalFile().getPath()))
                        .append("\n")
                        .toString();
                LUtil.writeFileBytes(fileProcess, content.getBytes("UTF-8"), false);
                if (fileProcess.exists()) {
                    // The script is made executable for its owner only, because it is then run
                    // directly by path rather than through an interpreter.
                    LUtil.runCommand(null, "chmod", "700", fileProcess.getPath().replaceAll(" ", "\\ "));
                    response = LUtil.runCommand(this, fileProcess.getPath());
                }
            }
            catch (Throwable e) {
                // retry once before giving up
                try {
                    // The retry rebuilds the same content and writes it to the same temp file. A
                    // failure here is the only one logged on this branch.
                    content = "#!/bin/tcsh\n\n";
                    content =
                        new StringBuilder(content)
                            .append("\"")
                            .append(getIdentifyPath())
                            .append("\" ")
                            .append("-units PixelsPerInch -format \"%w %h %x %y\\n\" ")
                            .append(" ")
                            .append(quoteForTcsh(file.getLocalFile().getPath()))
                            .append("\n")
                            .toString();
                    LUtil.writeFileBytes(fileProcess, content.getBytes("UTF-8"), false);
                    if (fileProcess.exists()) {
                        LUtil.runCommand(null, "chmod", "700", fileProcess.getPath().replaceAll(" ", "\\ "));
                        response = LUtil.runCommand(this, fileProcess.getPath());
                    }
                }
                catch (Throwable e2) {
                    if (isLogging(Level.SEVERE)) {
                        log(Level.SEVERE, "Could not identify image", e2);
                    }
                }
            }
            finally {
                try {
                    LUtil.delete(fileProcess, this);
                }
                catch (IOException e) {
                    System.err.println(new StringBuilder("Could not delete ImageMagick process file ")
                        .append(fileProcess)
                        .toString());
                    e.printStackTrace();
                }
            }
        }
        else {
            try {
                fileProcess = LUtil.createTempFile("FTImage", ".sh");
                // On other platforms the script uses bash, and the path is quoted with POSIX
                // single-quote rules rather than tcsh rules.
                content = "#!/bin/bash\n\n";
                content =
                    new StringBuilder(content)
                        .append("\"")
                        .append(getIdentifyPath())
                        .append("\" ")
                        .append("-units PixelsPerInch -format \"%w %h %x %y\\n\" ")
                        .append(" ")
                        .append(quoteForShell(file.getLocalFile().getPath()))
                        .append("\n")
                        .toString();
                LUtil.writeFileBytes(fileProcess, content.getBytes("UTF-8"), false);
                if (fileProcess.exists()) {
                    LUtil.runCommand(null, "chmod", "700", fileProcess.getPath().replaceAll(" ", "\\ "));
                    response = LUtil.runCommand(this, fileProcess.getPath());
                }
            }
            catch (Exception e) {
                if (isLogging(Level.SEVERE)) {
                    log(Level.SEVERE, "Could not identify image", e);
                }
            }
            finally {
                try {
                    LUtil.delete(fileProcess, this);
                }
                catch (IOException e) {
                    System.err.println(new StringBuilder("Could not delete ImageMagick process file ")
                        .append(fileProcess)
                        .toString());
                    e.printStackTrace();
                }
            }
        }

        // response is null when the script was never written or an exception occurred before
        // runCommand returned.
        if (response != null) {
            if (isLogging(Level.FINER)) {
                // The FINER log entry is an HTML table, with placeholders shown in place of empty
                // output or error text.
                log(Level.FINER,
                        new StringBuilder("Response in identifying image ")
                            .append(file)
                            .append("<table class=\"table table-sm\"><tr><td>Process result</td><td>")
                            .append(response.getProcessResult())
                            .append("</td></tr>")
                            .append("<tr><td>Output</td><td>")
                            .append(
                                (response.getOutput() != null && response.getOutput().length() > 0)
                                    ? response.getOutput()
                                    : "- no output -")
                            .append("</td></tr>")
                            .append("<tr><td>Error</td><td>")
                            .append(
                                (response.getError() != null && response.getError().length() > 0)
                                    ? response.getError()
                                    : "- no error -")
                            .append("</td></tr>")
                            .append("</table>")
                            .toString());
            }

            // Every value is parsed before any put, so a RuntimeException from a missing token, a
            // bad number or a bad substring leaves the map empty rather than half filled.
            try {
            // on Windows the output echoes the command line, so skip past the file path
            tokenizer =
                new StringTokenizer(
                    LUtil.WIN
                        ? response.getOutput()
                            .substring(
                                response.getOutput()
                                    .indexOf(
                                        new StringBuilder(" \"")
                                            .append(file.getLocalFile().getPath())
                                            .append("\"")
                                            .toString())
                                    + new StringBuilder(" \"")
                                        .append(file.getLocalFile().getPath())
                                        .append("\"")
                                        .toString()
                                        .length())
                            .trim()
                        : response.getOutput());

            // Tokens are split on whitespace, and the first two must be numbers. If either is
            // missing or not a number, the whole result is dropped.
            widthPx = Float.parseFloat(tokenizer.nextToken());
            heightPx = Float.parseFloat(tokenizer.nextToken());
            // If the x resolution is missing or not a number, both resolutions become 72. That
            // also happens if both candidate y tokens fail, which overwrites an x value already
            // parsed.
            try {
                resX = Float.parseFloat(tokenizer.nextToken());
                try {
                    resY = Float.parseFloat(tokenizer.nextToken());
                }
                catch (Exception e) {
                    // When the fourth token is not a number, the token after it is tried as the y
                    // resolution instead.
                    resY = Float.parseFloat(tokenizer.nextToken());
                }
            }
            catch (Exception e) {
                resX = 72.0f;
                resY = 72.0f;
            }
            sizeMm = new float[2];
            // Millimetres are pixels divided by dots per inch, times 25.4. For example, 600 px at
            // 300 dpi gives 2 inches, or 50.8 mm. A resolution of 0 gives Infinity or NaN, because
            // float division does not throw.
            sizeMm[0] = (widthPx / resX) * 25.4f;
            sizeMm[1] = (heightPx / resY) * 25.4f;

            // Keys are "resolution.x", "resolution.y", "width.px", "height.px", "width.mm" and
            // "height.mm", and every value is a Float.
            result.put("resolution.x", Float.valueOf(resX));
            result.put("resolution.y", Float.valueOf(resY));
            result.put("width.px", Float.valueOf(widthPx));
            result.put("height.px", Float.valueOf(heightPx));
            result.put("width.mm", Float.valueOf(sizeMm[0]));
            result.put("height.mm", Float.valueOf(sizeMm[1]));
            }
            catch (RuntimeException e) {
                if (isLogging(Level.SEVERE)) {
                    log(Level.SEVERE, "Could not identify image", e);
                }
            }
        }
        else {
            if (isLogging(Level.WARNING)) {
                log(Level.WARNING, new StringBuilder("No response in identifying image ").append(file).toString());
            }
        }
        fileProcess = null;
        content = null;
        response = null;
        tokenizer = null;
        sizeMm = null;
        return result;
    }

    /**
     * Quotes a value as a single literal word for a POSIX shell script.
     */
    private static String quoteForShell(
        String    value) {
        // Each embedded single quote becomes '\'' inside single quotes. For example, it's becomes
        // 'it'\''s', so the shell sees one literal word.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Quotes a value as a single literal word for a tcsh script.
     */
    private static String quoteForTcsh(
        String    value) {
        // Besides the POSIX quote escaping, tcsh needs ! escaped against history substitution and
        // a newline escaped with a backslash even inside single quotes.
        return "'" + value.replace("'", "'\\''").replace("!", "\\!").replace("\n", "\\\n") + "'";
    }

    /**
     * Derives the path of the identify tool from the configured executable path.
     */
    public final String getIdentifyPath()
        throws FileNotFoundException {
        // For example, "/opt/im/magick" becomes "/opt/im/identify". Everything after the last
        // match is replaced, so "C:\im\magick.exe" becomes "C:\im\identify" without the extension.
        String str = getExecutablePath();
        int i = str.lastIndexOf(getExecutableName());
        if (i != -1) {
            str = new StringBuilder(str.substring(0, i)).append("identify").toString();
        }
        else {
            // If the executable name is not in the path, the last "convert" is replaced instead.
            // If neither is found, the configured path is returned unchanged.
            i = str.lastIndexOf("convert");
            if (i != -1) {
                str = new StringBuilder(str.substring(0, i)).append("identify").toString();
            }
        }
        return str;
    }

    @Override
    protected String parseVersionString(
        String    strVersionOutput) {
        // The superclass result is cut to the word after "ImageMagick ". For example, "Version:
        // ImageMagick A.B-C Q16" becomes "A.B-C". Text without the prefix is returned as the
        // superclass gave it.
        String result = super.parseVersionString(strVersionOutput);
        String prefix = "ImageMagick ";
        if (result != null) {
            int i = result.indexOf(prefix);
            if (i != -1) {
                result = result.substring(i + prefix.length());
                i = result.indexOf(" ");
                if (i != -1) {
                    result = result.substring(0, i);
                }
            }
        }
        prefix = null;
        return result;
    }

    @Override
    protected Collection<String> getVersionCommands()
        throws FileNotFoundException {
        // No version command is offered when the executable path is empty. Otherwise the command
        // is the path followed by "-version".
        return
            getExecutablePath().isEmpty()
                ? null
                : Arrays.asList(new String[] {
                    getExecutablePath(),
                    "-version"
                });
    }
}
