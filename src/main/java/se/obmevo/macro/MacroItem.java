package se.obmevo.macro;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * ***************************************************************************
 * Class implementing the exchange core between an object in the text and its
 * editing parts.<br>
 * <br>
 * Functionality include:<br>
 * <li>synchronizing the text instance<br>
 * <li>transferring data between the two instances<br>
 * <li>handling text positioning
 */
@SuppressWarnings("nls")
public class MacroItem
{
   private IMacroTextDelegate mdelegateText;
   /**
    * internal storage of the macro definition which matches the item at the
    * occurrence point in the source text
    */
   private IMacro mmacro;
   /**
    * unique internal reference artifact used to compare references between
    * copies of instances.
    */
   private String mpropUID;

   /** list of macros available for post processing this macro item */
   private List<IMacro> mlstMacroAvailable;

   /** location of the macro definition occurrence in the text */
   private int miStartLocation;
   /** location of the macro definition occurrence in the text */
   private int miEndLocation;
   /**
    * currently set parameters in the same order as the parameter definitions of
    * the current macro
    */
   private List<String> mlstParameter;
   /** current variant, null == 0 */
   private Integer miVariant;
   /** {@link PropertyChangeSupport} instance for internal notifications */
   private transient PropertyChangeSupport mChangeSupport;
   /** property name of the parameter event */
   public static final String PROP_PARAMETER = "parameter";

   /**
    * *********************************************************************<br>
    * Create a new instance for the given data. The parameters reflect the
    * properties of this class which need to be preset on the create.<br>
    * <br>
    * The parameters are taken apart from the code or added otherwise. However,
    * the array needs to be pre allocated, if additional parameters are later on
    * to be added by type.<br>
    * <br>
    * If additional parameters after the macro region are required or supported,
    * they need to be applied by some other means.
    *
    * @param   macro
    *      {@link IMacro} reference
    * @param   iStartLocation
    *      start location of the item in the text
    * @param   iEndLocation
    *      end location of the item in the text
    * @param   lstParameter
    *      parameters taken from the macro text
    * @param   lstMacroAvailable
    *      list of available macros
    */
   public MacroItem(IMacro macro, int iStartLocation, int iEndLocation, List<String> lstParameter,
            List<IMacro> lstMacroAvailable)
   {
      mmacro = macro;
      miStartLocation = iStartLocation;
      miEndLocation = iEndLocation;
      mlstMacroAvailable = lstMacroAvailable;
      // Parameters are copied one at a time through addParameter instead of keeping the caller's
      // list, so later edits here never touch that list. With a null or empty list the item starts
      // with no parameters.
      if (lstParameter != null)
      {
         for (String strParam : lstParameter)
            addParameter(strParam);
      }
      // The variant is derived from the parameters just added, so it must come after the loop. A
      // negative result is taken as "no matching variant" and replaced by 0, which also converts
      // the parameters to variant 0. getVariant returns an Integer that is unboxed at once, so a
      // null result throws here.
      miVariant = getMacro().getVariant(getParametersRO());
      if (miVariant.intValue() < 0)
         setVariant(0);
   }

   // PUBLIC    PUBLIC    PUBLIC    PUBLIC    PUBLIC    PUBLIC    PUBLIC    
   // PUBLIC    PUBLIC    PUBLIC    PUBLIC    PUBLIC    PUBLIC    PUBLIC    
   public void addParameter(String str)
   {
      getParametersRO().add(str);
      // The event carries the new element's index as the old value and the added string as the new
      // value. For example, adding to a list of two parameters fires index 2. Listeners use the
      // same property for set and remove, told apart by the value: null means removed.
      firePropertyChange(PROP_PARAMETER, new Integer(getParametersRO().size() - 1), str);
   }

   /**
    * *********************************************************************<br>
    * Adds a {@link PropertyChangeListener} to the listener list.
    *
    * @param   listener
    *      The {@link PropertyChangeListener} to be added
    */
   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      // Null listeners are ignored silently rather than passed on to PropertyChangeSupport.
      if (listener == null)
         return;
      getChangeSupport().addPropertyChangeListener(listener);
   }

   /**
    * *********************************************************************<br>
    * Adds a {@link PropertyChangeListener} for a specific property to the
    * listener list.
    *
    * @param   strPropertyName
    *      class property name
    * @param   listener
    *      {@link PropertyChangeListener} to be added
    */
   public void addPropertyChangeListener(String strPropertyName, PropertyChangeListener listener)
   {
      if (listener == null)
         return;
      getChangeSupport().addPropertyChangeListener(strPropertyName, listener);
   }

   @Override
   /**
    * *********************************************************************<br>
    * base equality implementation which identifies an instance as equal to
    * another, when both are of class {@link MacroItem} and the internal UID
    * matches for both instances.
    *
    * @see   java.lang.Object#equals(java.lang.Object)
    *
    * @param   obj
    *      other instance to compare to
    * @return   true if equal
    */
   public boolean equals(Object obj)
   {
      // Equality rests only on the lazily created UID, not on macro, location or parameters. Two
      // separately built items with the same data are never equal, while an item is equal to
      // itself. hashCode is not overridden to match.
      if (obj != null)
         if (obj instanceof MacroItem)
            if (((MacroItem)obj).getUID().equals(getUID()))
               return true;
      return false;
   }

   /**
    * *********************************************************************<br>
    * Send notification for a property value change
    *
    * @param   strPropertyName
    *      name of the property to notify to
    * @param   objOld
    *      old value
    * @param   objNew
    *      new value
    */
   protected void firePropertyChange(String strPropertyName, Object objOld, Object objNew)
   {
      // getChangeSupport creates the support object on demand, so this check always passes and the
      // event is always fired. It is only delivered when a listener is registered.
      if (getChangeSupport() != null)
         getChangeSupport().firePropertyChange(strPropertyName, objOld, objNew);
   }

   /**
    * *********************************************************************<br>
    * Flush the internal macro state to the text
    */
   public void flushToSource()
   {
      // Without a delegate, flushing does nothing; the item's state stays only in memory. After
      // the replacement the end location is moved so it matches the new text length.
      if (getTextDelegate() != null)
      {
         String strText = getText();
         getTextDelegate().replaceText(getStartLocation(), getEndLocation(), strText);
         miEndLocation = getStartLocation() + strText.length();
      }
   }

   /**
    * *********************************************************************<br>
    * Retrieve the current list of available macros
    *
    * @return   list of macros, events without one assigned
    */
   public List<IMacro> getAvailableMacros()
   {
      return mlstMacroAvailable;
   }

   /**
    * *********************************************************************<br>
    * Return the internal {@link PropertyChangeSupport} reference
    *
    * @return   internal {@link PropertyChangeSupport} reference
    */
   private PropertyChangeSupport getChangeSupport()
   {
      // Created lazily because the field is transient; after deserialization it is null and gets
      // rebuilt here with no listeners.
      if (mChangeSupport == null)
         mChangeSupport = new PropertyChangeSupport(this);
      return mChangeSupport;
   }

   /**
    * *********************************************************************<br>
    * Retrieve the end location value
    *
    * @return   end location value
    */
   public int getEndLocation()
   {
      return miEndLocation;
   }

   /**
    * *********************************************************************<br>
    * Return the internal reference to the macro definition
    *
    * @return   reference to the macro definition
    */
   public IMacro getMacro()
   {
      return mmacro;
   }

   /**
    * *********************************************************************<br>
    * Return the parameter info for the given parameter of the active variant
    * 
    * @param iParameter
    *           parameter index
    * @return parameter info text
    */
   public String getParameterInfoDescription(int iParameter)
   {
      return getMacro().getVariantParameterInfoDescription(getVariant(), iParameter);
   }

   /**
    * *********************************************************************<br>
    * Return the parameter info for the given parameter
    * 
    * @param iParameter
    *           parameter index
    * @return parameter info text
    */
   public String getParameterInfoTitle(int iParameter)
   {
      return getMacro().getVariantParameterInfoTitle(getVariant(), iParameter);
   }

   /**
    * *********************************************************************<br>
    * Return the parameter name for the give parameter of the active variant
    * 
    * @param iParameter
    *           parameter index
    * @return parameter name
    */
   public String getParameterName(int iParameter)
   {
      return getMacro().getVariantParameterName(getVariant(), iParameter);
   }

   /**
    * *********************************************************************<br>
    * Retrieve direct access to the parameter storage<br>
    * Do not keep references to this instance!
    *
    * @return   parameter list direct reference
    */
   public List<String> getParametersRO()
   {
      // This returns the live list, not a copy. Changes made through it bypass the property change
      // events that addParameter, setParameter and removeParameter fire.
      if (mlstParameter == null)
         mlstParameter = new ArrayList<String>();
      return mlstParameter;
   }

   /**
    * *********************************************************************<br>
    * Return a list of all listeners to forward events to.
    *
    * @return   list of all property change listeners
    */
   protected PropertyChangeListener[] getPropertyChangeListeners()
   {
      // Unlike the overload taking a name, this one does not create the support object, and
      // returns an empty array when no listener was ever added.
      if (mChangeSupport == null)
         return new PropertyChangeListener[0];
      return mChangeSupport.getPropertyChangeListeners();
   }

   /**
    * *********************************************************************<br>
    * Return a list of all listeners to forward events to for the given property
    *
    * @param   strPropertyName
    *      name of the property to get the listeners for
    * @return   array of listeners
    */
   protected PropertyChangeListener[] getPropertyChangeListeners(String strPropertyName)
   {
      return getChangeSupport().getPropertyChangeListeners(strPropertyName);
   }

   /**
    * *********************************************************************<br>
    * Retrieve the start location value
    *
    * @return   start location value
    */
   public int getStartLocation()
   {
      return miStartLocation;
   }

   /**
    * *********************************************************************<br>
    * Return the current macro definition instantiated with the internal store
    * of parameters
    *
    * @return   valid macro text
    */
   public String getText()
   {
      // The text is rebuilt from the macro definition on every call using the current parameter
      // list, so it reflects any set, add or remove made so far.
      return getMacro().getMacroText(getParametersRO());
   }

   public IMacroTextDelegate getTextDelegate()
   {
      return mdelegateText;
   }

   /**
    * Retrieve unique reference
    *
    * @return   unique reference
    */
   public String getUID()
   {
      return uidProperty();
   }

   /**
    * *********************************************************************<br>
    * Return the active variant of the macro definition
    *
    * @return   active macro variant
    */
   public int getVariant()
   {
      // A null variant is read as 0, matching the field's documented convention.
      return miVariant == null ? 0 : miVariant.intValue();
   }

   /**
    * *********************************************************************<br>
    * Return the count of supported variants
    * 
    * @return variant count
    */
   public int getVariantCount()
   {
      return getMacro().getVariantCount();
   }

   /**
    * *********************************************************************<br>
    * Return the display name for the variant
    *
    * @param iVariant
    *           variant index
    * @return display name for the variant
    */
   public String getVariantName(int iVariant)
   {
      return getMacro().getVariantName(iVariant);
   }

   /**
    * *********************************************************************<br>
    * Return the count of parameters for the given variant
    *
    * @param   iVariant
    *           variant index
    * @return   parameter count
    */
   public int getVariantParameterCount(int iVariant)
   {
      return getMacro().getVariantParameterCount(iVariant);
   }

   /**
    * *********************************************************************<br>
    * Return the visual parameter index for the given parameter
    * 
    * @param iParameter
    *           real parameter index
    * @return visual parameter index with hidden, internal parameters removed
    */
   public int getVisualParameterIndex(int iParameter)
   {
      return getMacro().getVisualParameterIndex(getVariant(), iParameter);
   }

   /**
    * *********************************************************************<br>
    * Remove the parameter from the storage
    *
    * @param   iIndex
    *      index of the parameter in the storage
    */
   public void removeParameter(int iIndex)
   {
      // Out-of-range indices are ignored without an exception and without an event.
      if (iIndex >= 0 && iIndex < getParametersRO().size())
      {
         getParametersRO().remove(iIndex);
         firePropertyChange(PROP_PARAMETER, new Integer(iIndex), null);
      }
   }

   /**
    * *********************************************************************<br>
    * Removes a {@link PropertyChangeListener} from the listener list.
    *
    * @param   listener
    *      The PropertyChangeListener to be removed
    */
   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      if (listener == null)
         return;
      getChangeSupport().removePropertyChangeListener(listener);
   }

   /**
    * *********************************************************************<br>
    * Removes a {@link PropertyChangeListener} for a specific property from the
    * listener list.
    *
    * @param   strPropertyName
    *      name of the property to remove
    * @param   listener
    *      {@link PropertyChangeListener} to be removed
    */
   public void removePropertyChangeListener(String strPropertyName, PropertyChangeListener listener)
   {
      if (listener == null)
         return;
      getChangeSupport().removePropertyChangeListener(strPropertyName, listener);
   }

   /**
    * *********************************************************************<br>
    * Set a parameter in storage
    *
    * @param   iParameterIndex
    *      index of the parameter in the storage
    * @param   strParameter
    *      parameter
    */
   public void setParameter(int iParameterIndex, String strParameter)
   {
      // Only existing slots can be set; an index equal to the size does not append, so new
      // parameters must go through addParameter.
      if (iParameterIndex >= 0 && iParameterIndex < getParametersRO().size())
      {
         getParametersRO().set(iParameterIndex, strParameter);
         firePropertyChange(PROP_PARAMETER, new Integer(iParameterIndex), strParameter);
      }
   }

   /**
    * *********************************************************************<br>
    * Set an {@link IMacroTextDelegate} instance when using the {@link MacroItem}
    * to automatically update the macro text
    *
    * @param   delegate
    *      valid {@link IMacroTextDelegate} instance
    */
   public void setTextDelegate(IMacroTextDelegate delegate)
   {
      mdelegateText = delegate;
   }

   /**
    * *********************************************************************<br>
    * Set the variant to the value. This converts the parameters from the source
    * variant to the new targeted one.
    * 
    * @param iVariant
    *           variant to set
    */
   public void setVariant(int iVariant)
   {
      // Returns early only when a variant is already stored and equals the request, so the
      // constructor's setVariant(0) after a negative lookup always converts, because miVariant
      // holds that negative value rather than 0.
      if ((miVariant != null) && (miVariant.intValue() == iVariant))
         return;
      // The conversion must run before miVariant is updated, because getVariant() here has to
      // report the source variant the current parameters were built for.
      List<String> lstNewParam = getMacro().convertVariant(getVariant(), getParametersRO(), iVariant);
      miVariant = iVariant;
      // Parameters are removed one by one from the front so that every removal fires its own
      // PROP_PARAMETER event with index 0 and a null new value; listeners see the list emptied
      // before the converted values arrive.
      while (getParametersRO().size() > 0)
         removeParameter(0);
      // A null result from convertVariant leaves the item with no parameters at all under the new
      // variant.
      if (lstNewParam != null)
         for (String strParam : lstNewParam)
            addParameter(strParam);
   }

   @Override
   /**
    * *********************************************************************<br>
    * Create a string representing the macro item
    *
    * @see   java.lang.Object#toString()
    *
    * @return   string representation of the instance
    */
   public String toString()
   {
      return new StringBuilder("Macro[").append(getMacro().getMacroTagName())
               .append(", location: ").append(getStartLocation()).append("-")
               .append(getEndLocation()).append("]").toString();
   }

   // PRIVATE    PRIVATE    PRIVATE    PRIVATE    PRIVATE    PRIVATE    
   // PRIVATE    PRIVATE    PRIVATE    PRIVATE    PRIVATE    PRIVATE    
   private String uidProperty()
   {
      // The UID is created on first request from a random UUID and then kept for the life of the
      // instance, so it stays stable across repeated equals calls.
      if (mpropUID == null)
         mpropUID = new String(UUID.randomUUID().toString());
      return mpropUID;
   }
}
