package se.obmevo.ui;

/**
 * The owner of an LDynamicPane, handed to every row it creates (DynamicRowPane.getHolder), so a
 * row can reach what it belongs to.
 */
public interface IDynamicHolder {
}
