package se.obmevo.xmp;

/**
 * An XMP metadata model handled by an {@link IXMPManager}.
 */
public interface IXMPModel {
}
