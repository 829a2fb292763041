/*
 * Inflates every generated binding class's layout into a themed FrameLayout through that class's
 * own static inflate method. The class names come from listing the binding sources on disk, so the
 * test depends on running from the module root. Failures are collected per class and reported
 * together in a single assertion at the end, so one broken layout does not hide the others.
 */
package com.milevia.callcenter;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Issue 3: every binding class inflates its layout through its own inflate(), finding every view it binds. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A relative path: from any other working directory, list() returns null and the loop
        // below throws before checking anything.
        String[] files = new File("src/main/java/com/milevia/callcenter/databinding").list();
        List<String> failed = new ArrayList<>();
        for (String file : files) {
            Class<?> type = Class.forName("com.milevia.callcenter.databinding." + file.replace(".java", ""));
            Method inflate = null;
            for (Method m : type.getMethods()) {
                // the form that takes a parent: (inflater, parent, attach) or, for <merge> layouts, (inflater, parent)
                if (m.getName().equals("inflate") && (inflate == null || m.getParameterCount() > inflate.getParameterCount())) {
                    inflate = m;
                }
            }
            ViewGroup parent = new FrameLayout(context);
            try {
                // With three parameters, attach is passed as false, so the parent only supplies
                // layout params. The two-parameter <merge> form always attaches to the parent it
                // is given.
                Object binding = inflate.getParameterCount() == 3
                        ? inflate.invoke(null, inflater, parent, false)
                        : inflate.invoke(null, inflater, parent);
                assertTrue(type.getSimpleName(), binding != null);
            } catch (InvocationTargetException e) {
                // InvocationTargetException wraps whatever inflate threw, such as a view id
                // missing from the layout. Its cause is recorded and the loop moves on to the next
                // class.
                failed.add(type.getSimpleName() + ": " + e.getCause());
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
