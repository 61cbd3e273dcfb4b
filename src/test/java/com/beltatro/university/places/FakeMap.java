/*
 * Builds a real GoogleMap whose delegate is a dynamic proxy, so map code runs without Play
 * services. Added markers are recorded in markers. The info window adapter and click listener the
 * app sets are pulled out of their wrappers, so a test can call them directly. The constructor
 * also hands proxies to the camera and bitmap descriptor factories. stub answers any interface
 * call, falling back to a wrapped argument or a zero value, and field extracts a typed value from
 * a holder by reflection.
 */
package com.beltatro.university.places;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google Maps host, which Play services would give: a map that keeps its markers and listeners. */
final class FakeMap {
    final GoogleMap map;
    final List<Marker> markers = new ArrayList<>();
    GoogleMap.InfoWindowAdapter adapter;
    GoogleMap.OnInfoWindowClickListener click;

    FakeMap() {
        // These proxies have no answer, so every call on them yields a default.
        CameraUpdateFactory.zza(stub(ICameraUpdateFactoryDelegate.class, null));
        BitmapDescriptorFactory.zza(stub(zze.class, null));
        map = new GoogleMap(stub(IGoogleMapDelegate.class, (m, a) -> {
            if (m.getName().equals("addMarker")) {
                MarkerOptions o = (MarkerOptions) a[0];
                // One-slot holder the marker proxy writes to, keeping the last wrapped value set
                // on the marker.
                Object[] tag = new Object[1];
                Marker marker = new Marker(stub(zzt.class, (mm, aa) -> {
                    // Position and title come straight from the options passed to addMarker.
                    if (mm.getName().equals("getPosition")) return o.getPosition();
                    if (mm.getName().equals("getTitle")) return o.getTitle();
                    // A one-argument call with an IObjectWrapper is treated as a setter and its
                    // argument is kept. Methods returning IObjectWrapper then give it back, or a
                    // wrap of null before anything was set.
                    if (aa != null && aa.length == 1 && aa[0] instanceof IObjectWrapper) tag[0] = aa[0];
                    return mm.getReturnType() == IObjectWrapper.class ? (tag[0] != null ? tag[0] : ObjectWrapper.wrap(null)) : null;
                }));
                markers.add(marker);
                // addMarker must return the zzt that the Marker holds, found by field type.
                return field(marker, zzt.class);
            }
            // The listeners arrive wrapped, and field finds the app's object inside the wrapper.
            if (m.getName().equals("setInfoWindowAdapter")) adapter = field(a[0], GoogleMap.InfoWindowAdapter.class);
            if (m.getName().equals("setOnInfoWindowClickListener")) click = field(a[0], GoogleMap.OnInfoWindowClickListener.class);
            return null;
        }));
    }

    interface Answer {
        Object answer(Method m, Object[] args) throws Exception;
    }

    /** An interface whose calls go to {@code answer}; what it leaves unanswered gets a plain default. */
    private static <T> T stub(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new java.lang.Class<?>[]{type}, (p, m, a) -> {
            // A non-null answer wins. Otherwise an IObjectWrapper return wraps the first argument,
            // or a new Object when there are no arguments. Primitive returns get false or zero,
            // and every other type gets null.
            Object r = answer == null ? null : answer.answer(m, a);
            if (r != null) return r;
            if (m.getReturnType() == IObjectWrapper.class) return ObjectWrapper.wrap(a == null ? new Object() : a[0]);
            java.lang.Class<?> t = m.getReturnType();
            return t == boolean.class ? (Object) false : t == float.class ? (Object) 0f : t == int.class ? (Object) 0
                    : t == long.class ? (Object) 0L : t == double.class ? (Object) 0d : null;
        }));
    }

    /**
     * Returns the first declared field whose type fits, in getDeclaredFields order, which Java
     * does not fix; superclass fields are not searched.
     */
    private static <T> T field(Object holder, java.lang.Class<T> type) {
        for (Field f : holder.getClass().getDeclaredFields())
            if (type.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                try {
                    return type.cast(f.get(holder));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        // Reached when no field of the holder's own class can hold the requested type.
        throw new IllegalStateException("no " + type + " in " + holder.getClass());
    }
}
