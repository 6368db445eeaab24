/*
 * Compares two version strings made only of integers separated by a regex, and returns a signed
 * score whose sign gives the order. Each part is parsed to an int, then every position adds or
 * subtracts a power of two that shrinks with position, so the first differing part decides the
 * sign.
 */
package qrom.component.statistic.basic.util;

import qrom.component.statistic.basic.log.StatLog;

/**
 * 比较器只是用来比较性质完全一样的字符串。
 * 
 * 比较规则:
 * 整个比较的思想是,按顺序比较每一项的值，权重依次减小，看前面的项是否相同，相同则比较后一项，不同则根据前一项的大小关系决定大小。
 * 假如有字符串为:3.1.2.3 和 2.2.1.3,按照权重，3、2的权重比较大，而第一项中3>2,所以A>B。
 */
public final class SpecialStringComparator {
	/**
	 * 比较两个版本号的大小
	 * 
	 * @return <ul>
	 *         <li>if v1 < v2, return < 0</li>
	 *         <li>if v1 == v2, return 0</li>
	 *         <li>if v1 > v2, return > 0</li>
	 *         </ul>
	 */
	public static double compareVersions(String v1, String v2, String spliteValue) {
		// 首先解析出每一个的数值
		int[] value1;
		int[] value2;
		value1 = parseVersionParts(v1, spliteValue);
		value2 = parseVersionParts(v2, spliteValue);
		// 两组值按照权重比较一次。
		double result = weightedScore(value1, value2);

		return result;
	}

	/**
	 * 将字符串解析成一个进行分割的数值，解析失败时返回null
	 */
	private static int[] parseVersionParts(String param, String spliteValue) {
		// split takes a regular expression, so callers pass "\\." to split on literal dots, and
		// String.split drops trailing empty parts.
		String[] strPram = param.split(spliteValue);
		int[] result = new int[strPram.length];
		try {
			for (int i = 0; i < strPram.length; i++) {
				result[i] = Integer.parseInt(strPram[i]);
			}
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 权重比较
	 */
	private static double weightedScore(int[] arrayA, int[] arrayB) {
		double result = 0.0d;
		try {
			if (arrayA == null || arrayB == null) {
				StatLog.logError("CompareSpecialString", "error:one of array is null");
				
			}
			if (arrayA.length != arrayB.length) {
				StatLog.logError("CompareSpecialString", "the size of tow array is not equal");
			}
			final int size = arrayA.length;
			int curVal = 0;
			for (int i = 0; i < arrayA.length; i++) {
				curVal = compareInts(arrayA[i], arrayB[i]);
				result += weight(curVal, i + 1, size);
			}
		} catch (Exception e) {
			StatLog.logWarn("CompareSpecialString", e.getMessage());
		}

		return result;
	}

	// 权重
	private static double weight(int curVal, int curIndex, int arraySize) {
		int weight = arraySize - curIndex;
		if (curVal > 0) {
			return Math.pow(2, weight);
		} else if (curVal == 0) {
			return 0;
		} else {
			return -Math.pow(2, weight);
		}
	}

	private static int compareInts(int value1, int value2) {
		if (value1 > value2) {
			return 1;
		} else if (value1 == value2) {
			return 0;
		} else {
			return -1;
		}
	}

}
