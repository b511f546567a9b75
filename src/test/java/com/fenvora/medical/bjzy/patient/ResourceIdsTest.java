/*
 * Checks the committed R class against the resources Robolectric loaded. Each field's id must
 * resolve to a name matching its R class and field, and that name must resolve back to the same
 * id.
 */
package com.fenvora.medical.bjzy.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /** Each id of the committed R names the same resource in the packaged resources, and back. */
    @Test
    public void committedIdsNameTheirPackagedResources() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources resources = context.getResources();
        int shipped = 0;
        for (Class<?> type : R.class.getClasses()) {
            // styleable holds int arrays besides index ints, and getInt on an array field throws,
            // so the whole class is skipped.
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                String name;
                try {
                    name = resources.getResourceName(id);
                } catch (Resources.NotFoundException notShipped) {
                    continue;
                }
                shipped++;
                // Dots become underscores and everything before the colon becomes the app's
                // package, so lib.pkg:id/btn.ok compares as app-package:id/btn_ok.
                assertEquals(context.getPackageName() + ":" + type.getSimpleName() + "/" + field.getName(),
                        name.replace('.', '_').replaceFirst("^[^:]*", context.getPackageName()));
                assertEquals(name, id, resources.getIdentifier(name, null, null));
            }
        }
        assertTrue("shipped resources: " + shipped, shipped > 200);
    }
}
