// Stand-in for android.util.FloatMath, which the Android SDK dropped in API 23 (Robolectric's
// android-all 35 has no such class): float versions of java.lang.Math.
package android.util;

public final class FloatMath {

	private FloatMath() {
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
