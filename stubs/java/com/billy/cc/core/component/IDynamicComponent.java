// Stand-in for the CC component bus library (com.billy.cc.core.component), written for this app.
package com.billy.cc.core.component;

/**
 * A component registered at run time with {@link CC#registerComponent(IDynamicComponent)}.
 * Dynamic components are looked up before static ones with the same name.
 */
public interface IDynamicComponent extends IComponent {
}
