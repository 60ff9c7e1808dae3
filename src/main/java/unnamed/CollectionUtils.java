/*
 * Null-tolerant helpers for collections, maps, arrays and list conversion.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

	/** True for null or no elements. */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static <T> boolean contains(T[] array, T value) {
		if (array == null) return false;
		for (T item : array) {
			// Null-safe equality, so contains(array, null) is true when the array holds a null
			// element.
			if (item == null ? value == null : item.equals(value)) return true;
		}
		return false;
	}

	public static int[] toIntArray(List<Integer> list) {
		// A null list gives an empty array.
		int[] result = new int[list == null ? 0 : list.size()];
		for (int i = 0; i < result.length; i++) {
			// Unboxing throws NullPointerException if the list holds a null.
			result[i] = list.get(i);
		}
		return result;
	}

	/** "名称:值," for each entry, the form the cart and the orders write SKU text in. */
	public static String mapToString(Map<String, String> map) {
		StringBuilder builder = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// Example: {color=red, size=L} gives "color:red,size:L," with the trailing comma,
				// in the map's iteration order.
				builder.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
			}
		}
		return builder.toString();
	}
}
