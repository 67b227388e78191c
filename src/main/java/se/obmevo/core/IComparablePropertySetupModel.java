package se.obmevo.core;

/**
 * @param <T>
 *            the type returned by {@link IComparableSetupModel#createEditableCopy()}.
 */
public interface IComparablePropertySetupModel<T> extends IComparableSetupModel<T>, IPropertyModel {

}
