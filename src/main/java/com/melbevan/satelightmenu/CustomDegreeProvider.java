/*
 * Returns count angles at i*total/count for i from 1 to count, so 3 items over 90 give 30, 60 and
 * 90. A single item always gets 45.
 */
package com.melbevan.satelightmenu;

public class CustomDegreeProvider implements IDegreeProvider {

	@Override
	public float[] getDegrees(int count, float total) {
		if (count < 1) {
			return new float[0];
		}
		
		if (count == 1) {
			return new float[] {45};
		}
		// 按总角度平均分配，每项依次递增
		float every = total / count;
		float[] result = new float[count];
		for (int i = 0; i < count; i++) {
			result[i] = (i + 1) * every;
		}
		return result;

	}
}
