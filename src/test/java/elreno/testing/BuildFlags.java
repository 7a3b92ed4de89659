package elreno.testing;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Test support: sets a field of the host app's BuildConfig (which ElrenoConfig reads by reflection), as another build
 * of the app would have it. Returns the old value, to be put back when the test ends.
 */
public final class BuildFlags {

    private BuildFlags() {
    }

    @SuppressWarnings("deprecation")
    public static String set(String name, String value) {
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            Field field = Class.forName("com.melrera.app.BuildConfig", true, BuildFlags.class.getClassLoader()).getField(name);
            String old = (String) field.get(null);
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
            return old;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
