package se.obmevo.core.ftp;

/**
 * Directory listing parser for "Forma" servers, whose rows the Unix format cannot read (such as
 * folder rows "d folder ..."). {@link GotaFolderFileParser} holds the logic: Unix rows first, then
 * the Forma row layout, then the NT format for whole listings.
 */
public class FormaFtpFileParser extends GotaFolderFileParser {
}
