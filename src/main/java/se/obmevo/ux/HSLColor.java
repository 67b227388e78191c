package se.obmevo.ux;

import java.awt.Color;

/**
 * A colour held as hue (0-360), saturation and luminance (0-100), with its alpha.
 */
public class HSLColor {
	private final float[] mrgfHSL;
	private final float mfAlpha;

	public HSLColor(Color clr) {
		mrgfHSL = toHSL(clr);
		mfAlpha = clr.getAlpha() / 255f;
	}

	public float[] getHSL() {
		return mrgfHSL.clone();
	}

	public Color getRGB() {
		return toRGB(mrgfHSL[0], mrgfHSL[1], mrgfHSL[2], mfAlpha);
	}

	private static float[] toHSL(Color clr) {
		float[] rgb = clr.getRGBColorComponents(null);
		float fMin = Math.min(rgb[0], Math.min(rgb[1], rgb[2]));
		float fMax = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
		float h = 0;
		if (fMax == fMin)
			h = 0;
		else if (fMax == rgb[0])
			h = ((60 * (rgb[1] - rgb[2]) / (fMax - fMin)) + 360) % 360;
		else if (fMax == rgb[1])
			h = (60 * (rgb[2] - rgb[0]) / (fMax - fMin)) + 120;
		else
			h = (60 * (rgb[0] - rgb[1]) / (fMax - fMin)) + 240;
		float l = (fMax + fMin) / 2;
		float s = fMax == fMin ? 0 : l <= .5f ? (fMax - fMin) / (fMax + fMin) : (fMax - fMin) / (2 - fMax - fMin);
		return new float[] { h, s * 100, l * 100 };
	}

	private static Color toRGB(float h, float s, float l, float fAlpha) {
		h = (h % 360f) / 360f;
		s /= 100f;
		l /= 100f;
		float q = l < 0.5 ? l * (1 + s) : (l + s) - (s * l);
		float p = 2 * l - q;
		return new Color(Math.min(1f, Math.max(0f, hueToRGB(p, q, h + 1f / 3f))),
			Math.min(1f, Math.max(0f, hueToRGB(p, q, h))),
			Math.min(1f, Math.max(0f, hueToRGB(p, q, h - 1f / 3f))), fAlpha);
	}

	private static float hueToRGB(float p, float q, float h) {
		if (h < 0) h += 1;
		if (h > 1) h -= 1;
		if (6 * h < 1) return p + ((q - p) * 6 * h);
		if (2 * h < 1) return q;
		if (3 * h < 2) return p + ((q - p) * 6 * ((2f / 3f) - h));
		return p;
	}
}
