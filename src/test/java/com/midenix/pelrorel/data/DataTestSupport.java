package com.midenix.pelrorel.data;

import com.midenix.pelrorel.dao.PeanutOpenHelper;

import java.lang.reflect.Field;

/** Shared by the data tests. */
final class DataTestSupport {
    private DataTestSupport() {
    }

    /**
     * Forgets the process-wide PeanutOpenHelper, so the next getInstance opens the database of the
     * current test's application (each Robolectric test has its own files).
     */
    static void forgetOpenHelper() throws Exception {
        Field field = PeanutOpenHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        PeanutOpenHelper old = (PeanutOpenHelper) field.get(null);
        if (old != null) {
            old.close();
        }
        field.set(null, null);
    }
}
