package com.melbevan.satelightmenu;

public class CustomDegreeProvider implements IDegreeProvider {

	/**
	 * Example: count 4, total 90 gives 22.5, 45, 67.5, 90; one item always gets 45.
	 */
	@Override
	public float[] getDegrees(int count, float total) {
		float[] result =null;
		if (count < 1) {
			result = new float[0];
			return result;
		}
		
		if (count == 1) {
			result = new float[] {45};
			return result;
		}
		// 按总角度平均分配，每项依次递增
		float every = total / count;
		result = new float[count];
		for (int i = 0; i < count; i++) {
			int element = i + 1;
			result[i] = element * every;
		}
		return result;

	}
}
