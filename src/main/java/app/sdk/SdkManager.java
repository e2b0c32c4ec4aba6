package app.sdk;

import android.content.Context;

import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Resolves the screen (activity or fragment) class to use for a base class. A flavour of the app
 * may replace a base screen with a subclass of the same simple name in its own package, e.g.
 * br.com.ralratro.mobitsplaza.ancar.DestaquesActivity for br.com.ralratro.mobitsplaza.DestaquesActivity.
 * The flavour packages are the app's package and its parent packages, deepest first.
 * Callers use the class of the returned instance as the Intent target, or add the returned
 * fragment.
 */
public class SdkManager {

    public final Context context;

    /** Package of the base application class; an application of that same package has no flavour. */
    public final String basePackage;

    private final HashMap<Class<?>, Class<?>> resolved = new HashMap<>();

    public SdkManager(Context context, String basePackage) {
        this.context = context;
        this.basePackage = basePackage;
    }

    /**
     * @return a new instance of the flavour subclass of {@code type}, or of {@code type} itself
     * when the flavour does not replace it.
     */
    public <T> T resolve(Class<T> type) {
        Class<? extends T> target = resolveType(type);
        try {
            return target.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Nao foi possivel instanciar " + target.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> Class<? extends T> resolveType(Class<T> type) {
        Class<?> target = resolved.get(type);
        if (target == null) {
            target = findFlavourClass(type);
            resolved.put(type, target);
        }
        return (Class<? extends T>) target;
    }

    private Class<?> findFlavourClass(Class<?> type) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Package appClassPackage = app.getClass().getPackage();
        if (appClassPackage != null && appClassPackage.getName().equals(basePackage)) {
            return type;
        }

        String typeName = type.getName();
        int dot = typeName.lastIndexOf('.');
        String typePackage = dot < 0 ? "" : typeName.substring(0, dot);
        String simpleName = typeName.substring(dot + 1);
        ClassLoader loader = type.getClassLoader();

        String pkg = app.getPackageName();
        while (pkg != null && !pkg.isEmpty() && !pkg.equals(typePackage)) {
            try {
                Class<?> candidate = Class.forName(pkg + "." + simpleName, false, loader);
                if (candidate != type && type.isAssignableFrom(candidate)
                        && !Modifier.isAbstract(candidate.getModifiers())) {
                    return candidate;
                }
            } catch (ClassNotFoundException e) {
                // nenhum substituto neste pacote
            }
            int last = pkg.lastIndexOf('.');
            pkg = last < 0 ? null : pkg.substring(0, last);
        }
        return type;
    }
}
