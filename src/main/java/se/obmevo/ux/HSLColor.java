package se.obmevo.ux;

/**
 * A colour held as hue, saturation and luminance. L19ComboBox keeps a field of this type and
 * calls none of its members, so it has none yet.
 */
public class HSLColor {
}
