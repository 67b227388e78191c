/*
 * Interface with no methods, so it adds no behaviour of its own.
 */
package se.obmevo.core.layout;

public interface ILayoutComponentSetupPane {
}
