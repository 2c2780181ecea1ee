package tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import t6.c_2;
import t6.d_2;
import t6.i_2;

/**
 * {@link i_2} that wraps the factory of every named component so that creating the component
 * runs inside a trace section.
 */
public class TracedComponentRegistrar implements i_2 {

  /**
   * The section is ended in finally, so it closes even when the factory call throws; begin and end
   * always pair up.
   */
  private static Object traceComponent(String componentName, c_2 component, d_2 container) {
    try {
      TraceSection.begin(componentName);
      return component.h().a(container);
    } finally {
      TraceSection.end();
    }
  }

  @Override
  public List<c_2<?>> a(ComponentRegistrar registrar) {
    List<c_2<?>> wrapped = new ArrayList<>();

    for (c_2<?> component : registrar.getComponents()) {
      String componentName = component.i();
      // Components without a name are passed through unwrapped.
      if (componentName != null) {
        c_2<?> original = component;
        // The lambda captures original because component is reassigned here, and Java only lets
        // lambdas capture effectively final locals.
        component = component.t(container -> traceComponent(componentName, original, container));
      }
      // Output keeps the registrar's order, with exactly one entry per input component.
      wrapped.add(component);
    }
    return wrapped;
  }
}
