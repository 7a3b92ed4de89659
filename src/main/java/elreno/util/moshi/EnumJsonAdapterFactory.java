package elreno.util.moshi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.adapters.EnumJsonAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * A Moshi factory for Enums that supports unknown value mapping. If the JSON contains a value that is not
 * recognized as a valid Enum value, null is returned instead of failing.
 */
public class EnumJsonAdapterFactory implements JsonAdapter.Factory {

    @Override
    public JsonAdapter<Enum> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        Class<?> rawType = Types.getRawType(type);
        // Returning null for non-enum types lets Moshi try other factories. Unknown enum strings
        // become null instead of failing, and JSON null passes through as null.
        return !rawType.isEnum() ? null : EnumJsonAdapter.create((Class) rawType).withUnknownFallback(null).nullSafe();
    }
}
