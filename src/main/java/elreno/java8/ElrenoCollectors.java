/*
 * Provides stream Collectors that gather Map.Entry elements into a HashMap, or map elements to
 * key/value pairs in an Android Bundle. In a parallel stream, each partial result is merged into
 * the left one, so the right side wins on duplicate keys.
 */
package elreno.java8;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collector;

public class ElrenoCollectors {
	public static <T extends Map.Entry<K, U>, K, U> Collector<T, ?, Map<K,U>> entriesToMap() {
		// When keys are duplicated, put keeps the last entry accumulated.
		return Collector.of(/* new collection */ HashMap::new,
				/* accumulate an entry into collection*/   (map, entry) ->  map.put(entry.getKey(), entry.getValue()),
				/* combine   */  (map1, map2) ->  mapBinaryOperator(map1, map2)
		);
	}

	private static <K, U> Map<K, U> mapBinaryOperator(Map<K, U> map1, Map<K, U> map2) {
		map1.putAll(map2);
		return map1;
	}

	public static <T, K extends Serializable> Collector<T, ?, Bundle> ofBundle(
			Function<T, String> keyMapper, Function<T, K> valueMapper) {
		// IDENTITY_FINISH lets the stream return the Bundle container without a finishing step.
		return Collector.of(Bundle::new, accumulate(keyMapper, valueMapper),
				(left, right) -> {
					left.putAll(right);
					return left;
				},
				Collector.Characteristics.IDENTITY_FINISH);
	}

	private static <T, K extends Serializable> BiConsumer<Bundle, T> accumulate(
			Function<T, String> keyMapper, Function<T, K> valueMapper) {
		return (bundle, element) -> {
			String key = keyMapper.apply(element);
			K value = valueMapper.apply(element);
			// A String value reads as true only when it is "true" in any case, and then it is
			// stored as a boolean. Any other string, including "false", is stored as a String. A
			// null value is neither, so it goes to putSerializable.
			if (value instanceof String) {
				if (Boolean.valueOf((String) value)) {
					bundle.putBoolean(key, true);
				} else {
					bundle.putString(key, (String) value);
				}
			} else {
				bundle.putSerializable(key, value);
			}
		};
	}
}
