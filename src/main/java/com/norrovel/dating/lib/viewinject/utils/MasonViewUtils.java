/*
 * Binding walks the target's class chain upward from its own class, stopping at the first android.
 * or java. class, and for each class handles the declared fields, then the declared methods. Each
 * name goes through getIdentifier against the app package, and a view is looked up under the root
 * only for a nonzero id. Each getInstance call makes a new instance holding only the context.
 */
package com.norrovel.dating.lib.viewinject.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.norrovel.dating.lib.viewinject.annotation.BindRes;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the annotated fields and click methods of a target, its superclasses included, from the
 * views under a root. Names are resolved in the app's resources; a missing id or view is skipped.
 */
public class MasonViewUtils {
    private final Context mContext;

    private MasonViewUtils(Context context) {
        this.mContext = context;
    }

    public static MasonViewUtils getInstance(Context context) {
        return new MasonViewUtils(context);
    }

    public int getIdentifier(String name, String type) {
        Resources res = mContext.getResources();
        // Returns 0 when no resource of that name and type exists in the context's package;
        // callers treat 0 as missing.
        return res.getIdentifier(name, type, mContext.getPackageName());
    }

    public void inject(Object target, View root) {
        // Stopping at framework classes keeps reflection out of their fields and methods; a null
        // root still lets @BindRes fields be filled.
        for (Class<?> c = target.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                injectField(target, root, field);
            }
            for (Method method : c.getDeclaredMethods()) {
                OnClickEvent event = method.getAnnotation(OnClickEvent.class);
                if (event != null && root != null) {
                    bindClick(target, root, method, event.ids());
                }
            }
        }
    }

    private void injectField(Object target, View root, Field field) {
        try {
            BindViewById bindView = field.getAnnotation(BindViewById.class);
            if (bindView != null && root != null) {
                // An empty id means the field name itself is the id name, so a field titleText
                // looks up the id named titleText.
                String name = TextUtils.isEmpty(bindView.id()) ? field.getName() : bindView.id();
                int id = getIdentifier(name, "id");
                // A missing view leaves the field's current value untouched rather than writing
                // null.
                View view = id == 0 ? null : root.findViewById(id);
                if (view != null) {
                    field.setAccessible(true);
                    field.set(target, view);
                }
            }
            BindRes bindRes = field.getAnnotation(BindRes.class);
            if (bindRes != null) {
                field.setAccessible(true);
                // Unlike views, a missing resource is still written, so the field becomes 0.
                field.setInt(target, getIdentifier(bindRes.name(), bindRes.type()));
            }
        } catch (IllegalAccessException e) {
            // Wrapped unchecked so inject needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private void bindClick(final Object target, View root, final Method method, String[] ids) {
        method.setAccessible(true);
        for (String name : ids) {
            int id = getIdentifier(name, "id");
            View view = id == 0 ? null : root.findViewById(id);
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The clicked view is passed as the one argument; a method with another
                        // signature fails here at click time, not at binding.
                        method.invoke(target, v);
                    } catch (InvocationTargetException e) {
                        // Unwraps the method's own exception so a RuntimeException it throws
                        // surfaces as itself; checked ones are wrapped.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        throw new IllegalStateException(cause);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
