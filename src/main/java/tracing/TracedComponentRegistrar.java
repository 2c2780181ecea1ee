package tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ComponentRegistrarProcessor} that wraps the factory of every named component so that creating the component
 * runs inside a trace section.
 */
public class TracedComponentRegistrar implements ComponentRegistrarProcessor {

  /**
   * The section is ended in finally, so it closes even when the factory call throws; begin and end
   * always pair up.
   */
  private static Object traceComponent(String componentName, Component<?> component, ComponentContainer container) {
    try {
      FirebaseTrace.pushTrace(componentName);
      return component.getFactory().create(container);
    } finally {
      FirebaseTrace.popTrace();
    }
  }

  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> wrapped = new ArrayList<>();

    for (Component<?> component : registrar.getComponents()) {
      String componentName = component.getName();
      // Components without a name are passed through unwrapped.
      if (componentName != null) {
        Component<?> original = component;
        // The lambda captures original because component is reassigned here, and Java only lets
        // lambdas capture effectively final locals.
        component = component.withFactory(container -> traceComponent(componentName, original, container));
      }
      // Output keeps the registrar's order, with exactly one entry per input component.
      wrapped.add(component);
    }
    return wrapped;
  }
}
