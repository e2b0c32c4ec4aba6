/*
 * Starts the Prizor and Iris early-registration flows by calling same-named static methods on an
 * integrator class found by name at run time. Both take the caller's context and parameter map,
 * and any lookup or invocation failure reaches the caller as a checked reflection exception.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class IntegradorAntecipado {
    public static void iniciarPrizor(Context context, Map<String, Object> params)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // The integrator class is looked up by name and its static method invoked by reflection
        Class c = Class.forName("br.com.ralratro.mobitsplaza.integradorantecipado.Integrador");
        Method m = c.getMethod("iniciarPrizor", Context.class, Map.class);
        // The Class object is passed as the target, but for a static method Method.invoke ignores
        // that argument.
        m.invoke(c, context, params);
    }

    public static void iniciarIris(Context context, Map<String, Object> params)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class c = Class.forName("br.com.ralratro.mobitsplaza.integradorantecipado.Integrador");
        Method m = c.getMethod("iniciarIris", Context.class, Map.class);
        m.invoke(c, context, params);
    }
}
