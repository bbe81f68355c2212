/*
 * Wraps each named Firebase component so its creation runs inside a trace named after it:
 * processRegistrar gives each such component a factory calling runTraced, which pushes the trace,
 * runs the original factory, then pops it.
 */
package app.firebase.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {

    @Override
    public List processRegistrar(ComponentRegistrar registrar) {
        List wrapped = new ArrayList<Component>();

        for (Object compo : registrar.getComponents()) {
            String compoName = ((Component)compo).getName();
            // Components with a null name keep their factory and are not traced.
            Component wrapCompo = compoName != null
                    ? ((Component)compo).withFactory(container -> TracingComponentRegistrar.runTraced(compoName, (Component)compo, container))
                    : (Component)compo;
            wrapped.add(wrapCompo);
        }
        return wrapped;
    }

    private static Object runTraced(String name, Component original, ComponentContainer container) {
        try {
            FirebaseTrace.pushTrace(name);
            return original.getFactory().create(container);
        } finally {
            // The pop sits in finally, so a throwing factory still leaves the trace stack
            // balanced.
            FirebaseTrace.popTrace();
        }
    }


}
