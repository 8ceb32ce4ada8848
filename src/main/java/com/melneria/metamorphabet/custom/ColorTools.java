/*
 * Colour arithmetic on packed 0xAARRGGBB ints: per-channel linear blends, additive mixing, and
 * blends through HSB space, plus pass-throughs that tint a DisplayObject. blendSpectrum and
 * blendSpectrumHSB pick two neighbouring colours from an array for a progress value and hand them
 * to blend or blendHSB. RGBtoHSB and HSBtoRGB convert between 0–255 channels and hue in degrees
 * with saturation and brightness in percent. They work through the shared static HSBObj and RGBObj
 * fields, so a result must be read before the next call overwrites it.
 */
package com.melneria.metamorphabet.custom;

public class ColorTools {
	/**
	 * HSBtoRGB fills and returns this one object on every call.
	 */
	static RGBObj rgb = new RGBObj();
	/**
	 * Scratch objects that blendHSB passes to RGBtoHSB for its two endpoint colours.
	 */
	static HSBObj fromHSB = new HSBObj();
	static HSBObj toHSB = new HSBObj();
	public static void setColor(DisplayObject clip, int rgb) {
		clip.setTint(rgb, 1);
	}
	public static void setTint(DisplayObject clip, int rgb, double frac) {
		clip.setTint(rgb, frac);
	}
	public static void clearTint(DisplayObject clip) {
		clip.clearTint();
	}

	/**
	 * Each channel is mixed as from*(1-progress) + to*progress and then truncated. Halfway between
	 * channel values 0 and 255 gives 127, not 128.
	 */
	public static int blend(int fromColor, int toColor, double progress) {
		double q = 1 - progress;
		double p = progress;
		int fromA = (fromColor >> 24) & 0xFF;
		int fromR = (fromColor >> 16) & 0xFF;
		int fromG = (fromColor >> 8) & 0xFF;
		int fromB =  (fromColor & 0xFF);
		int toA = (toColor >> 24) & 0xFF;
		int toR = (toColor >> 16) & 0xFF;
		int toG = (toColor >> 8) & 0xFF;
		int toB =  (toColor & 0xFF);
		int resultA = (int)(fromA * q + toA * p);
		int resultR = (int)(fromR * q + toR * p);
		int resultG = (int)(fromG * q + toG * p);
		int resultB = (int)(fromB * q + toB * p);
		return resultA << 24 | resultR << 16 | resultG << 8 | resultB;
	}
    public static int blendSpectrum(IntArray colrArr, double progress) {
        int numColrs = colrArr.length;
        // Scales progress onto the gaps between colours. With three colours and progress 0.75 the
        // position is 1.5, so colours 1 and 2 are blended at 0.5. At progress 1, i would point at
        // the last colour, so it is pulled back one step with subProg 1. The array needs at least
        // two colours.
        int i = Globals.floor((numColrs - 1) * progress);
        double subProg;
        if (i >= numColrs - 1) {
            i = numColrs - 2;
            subProg = 1;
        } else {
            subProg = (numColrs - 1) * progress - i;
        }
        return blend(colrArr.get(i), colrArr.get(i + 1), subProg);
    }
    /**
     * Chooses the colour pair exactly as blendSpectrum does, but blends through HSB, so the result
     * carries no alpha.
     */
    public static int blendSpectrumHSB(IntArray colrArr, double progress) {
        int numColrs = colrArr.length;
        int i = Globals.floor((numColrs - 1) * progress);
        double subProg;
        if (i >= numColrs - 1) {
            i = numColrs - 2;
            subProg = 1;
        } else {
            subProg = (numColrs - 1) * progress - i;
        }
        return blendHSB(colrArr.get(i), colrArr.get(i + 1), subProg);
    }
	/**
	 * Unlike blend, fromColor keeps its full weight and only toColor is scaled by p. The channel
	 * sums are not clamped.
	 */
	public static int add(int fromColor, int toColor, double p) {
		int fromA = (fromColor >> 24) & 0xFF;
		int fromR = (fromColor >> 16) & 0xFF;
		int fromG = (fromColor >> 8) & 0xFF;
		int fromB =  (fromColor & 0xFF);
		int toA = (toColor >> 24) & 0xFF;
		int toR = (toColor >> 16) & 0xFF;
		int toG = (toColor >> 8) & 0xFF;
		int toB =  (toColor & 0xFF);
		int resultA = (int)(fromA + toA * p);
		int resultR = (int)(fromR + toR * p);
		int resultG = (int)(fromG + toG * p);
		int resultB = (int)(fromB + toB * p);
		return resultA << 24 | resultR << 16 | resultG << 8 | resultB;
	}
	/**
	 * Alpha is ignored, and RGBtoHEX packs only three channels, so the returned colour has an
	 * alpha of 0.
	 */
	public static int blendHSB(int fromColor, int toColor, double progress) {
		double q = 1 - progress;
		double p = progress;
		int fromR = (fromColor >> 16) & 0xFF;
		int fromG = (fromColor >> 8) & 0xFF;
		int fromB =  (fromColor & 0xFF);
		int toR = (toColor >> 16) & 0xFF;
		int toG = (toColor >> 8) & 0xFF;
		int toB =  (toColor & 0xFF);

		RGBtoHSB(fromR, fromG, fromB, fromHSB);
		RGBtoHSB(toR, toG, toB, toHSB);

		// take the shorter way around the hue circle
		double hDiff = toHSB.h - fromHSB.h;
		if (hDiff > 180) {hDiff -= 360;}
		if (hDiff < -180) {hDiff += 360;}
		// From hue 350 to hue 10, hDiff becomes -340 + 360 = 20. At p = 0.5 this gives (350 + 10 +
		// 360) % 360 = 0, so the hue passes through red rather than going the long way round.
		double h = (fromHSB.h + hDiff * p + 360) % 360;
		double s = q * fromHSB.s + p * toHSB.s;
		double b = q * fromHSB.b + p * toHSB.b;

		RGBObj rgb = HSBtoRGB(h, s, b);
		return RGBtoHEX(rgb.r, rgb.g, rgb.b);
	}
	public static HSBObj RGBtoHSB(int r, int g, int b, HSBObj hsb) {
		double s,v,h;
		double low = Math.min(r, Math.min(g, b));
		double high = Math.max(r, Math.max(g, b));
		// Brightness is the largest channel as an unrounded percentage, while saturation and hue
		// below are rounded.
		v = 100 * high / 255;
		double diff = high - low;
		if (diff != 0) {
			s = Math.round(100 * (diff / high));
			if (r == high) {
				// The largest channel picks the hue sector. For r=255, g=128, b=0 the hue is
				// round(128/255 * 60) = 30 and the saturation is 100. A grey (diff 0) gets hue and
				// saturation 0.
				h = Math.round((g-b)/diff * 60);
			} else if (g == high) {
				h = Math.round((2 + (b-r)/diff) * 60);
			} else {
				h = Math.round((4 + (r-g)/diff) * 60);
			}
			if (h > 360) {
				h -= 360;
			} else if (h < 0) {
				h += 360;
			}
		} else {
			s = 0;
			h = 0;
		}
		hsb.b = v;
		hsb.s = s;
		hsb.h = h;
		return hsb;
	}
	public static RGBObj HSBtoRGB(double h, double s, double b) {
		// max is the brightest channel and min the dimmest, scaled down by saturation. Each
		// 60-degree sector ramps one channel between them.
		int max = (int)(.01 * b * 255);
		int min =(int)(max * (1.0 - .01 * s));

		// 360 is the same hue as 0, so it is folded into sector 0.
		if (h == 360) {h = 0;}

		if (s == 0) {
			rgb.r = (int)(.01 * 255 * b);
			rgb.g = (int)(.01 * 255 * b);
			rgb.b = (int)(.01 * 255 * b);
		} else {
			int _h = (int)Math.floor(h/60);
			switch (_h) {
				case 0:
					rgb.r = max;
					// For h=30, s=100, b=100: max=255 and min=0, so g = 255*30/60 = 127, giving
					// (255, 127, 0).
					rgb.g = (int)((max - min) * h / 60) + min;
					rgb.b = min;
					break;
				case 1:
					rgb.r = max - (int)((max - min) * (h-60) / (60));
					rgb.g = max;
					rgb.b = min;
					break;
				case 2:
					rgb.r = min;
					rgb.g = max;
					rgb.b = min + (int)((max - min) * (h-120) / (60));
					break;
				case 3:
					rgb.r = min;
					rgb.g = max - (int)((max - min) * (h-180) / (60));
					rgb.b = max;
					break;
				case 4:
					rgb.r = min + (int)((max - min) * (h-240) / (60));
					rgb.g = min;
					rgb.b = max;
					break;
				case 5:
					rgb.r = max;
					rgb.g = min;
					rgb.b = max - (int)((max - min) * (h-300) / (60));
					break;
				case 6:
					rgb.r = max;
					rgb.g = min + (int)((max - min) * h / 60);
					rgb.b = min;
					break;
			}
			// Clamps each channel to 0–255 before it is packed.
			rgb.r = Math.min(255, Math.max(0, Math.round(rgb.r)));
			rgb.g = Math.min(255, Math.max(0, Math.round(rgb.g)));
			rgb.b = Math.min(255, Math.max(0, Math.round(rgb.b)));
		}
		return rgb;
	}
	static int RGBtoHEX(int r, int g, int b) {
		// Packs the channels with no alpha; each must already be within 0–255.
		return (r << 16) | (g << 8) | b;
	}
}
