/*
 * Container model that owns an ordered list of child layout models and passes selection and hover
 * up the tree. Children added through addLayoutChild get this container as parent and a pair of
 * listeners. For a leaf child these follow its selected and hover flags; for a nested container
 * they follow its current selection and current hover. Both update this container's own current
 * values, which fire events that its own parent listens to in turn. Each container keeps one
 * current selection, clearing the old one's flag when it changes, and a hover stack that supplies
 * the previously hovered component when hover is cleared. Removal goes through
 * layoutChildrenRemoved, which drops the parent link and the listeners kept in four maps keyed by
 * child.
 */
package se.obmevo.core.layout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

public abstract class ALayoutContainerModel extends ALayoutComponentModel
	implements ILayoutContainerModel
{
	private static final long						serialVersionUID		= 1L;

	public static final String						P_TEMP_CURRENT_HOVER	= "currentHover";
	public static final String						P_TEMP_CURRENT_SELECTION = "currentSelection";

	public static final String						P_TEMP_CHILDREN_ADDED	= "childrenAdded";

	public static final String						P_TEMP_CHILDREN_REMOVED	= "childrenRemoved";

	/**
	 * Listener maps split by child kind and event, kept so the exact instance added in
	 * layoutChildrenAdded can be removed later; lookups rely on the children's equals and
	 * hashCode.
	 */
	private transient Map<ILayoutComponentModel, PropertyChangeListener>	mmapChildHoverListener;
	private transient Map<ILayoutComponentModel, PropertyChangeListener>	mmapChildContainerHoverListener;
	private transient Map<ILayoutComponentModel, PropertyChangeListener>	mmapChildSelectedListener;
	private transient Map<ILayoutComponentModel, PropertyChangeListener>	mmapChildContainerSelectedListener;

	private transient List<ILayoutComponentModel>	mchildren;
	/**
	 * Hover history with the most recent entry at the end; a component hovered again is moved to
	 * the end, not stored twice.
	 */
	private transient List<ILayoutComponentModel>	mstackHover;
	private transient ILayoutComponentModel			mpropCurrentSelection;
	private transient ILayoutComponentModel			mpropCurrentHover;

	public void addLayoutChild(final ILayoutComponentModel mod)
	{
		// The child is appended before layoutChildrenAdded runs, so listeners of the
		// children-added event already find it in the list.
		getLayoutChildren().add(mod);

		layoutChildrenAdded(Arrays.asList(mod));
	}

	@Override
	public void clearLayout()
	{
		synchronized (getLayoutChildren())
		{
			// A copy is taken before clearing so the removed children can still be unhooked and
			// reported.
			List<ILayoutComponentModel>							lst										= new ArrayList<>(getLayoutChildren());

			getLayoutChildren().clear();

			layoutChildrenRemoved(lst);
		}
	}

	/**
	 * The properties copied by APropertyModel hold no children, so the copy is rebuilt from the
	 * layout XML, which carries the cells and their children.
	 */
	@Override
	public ALayoutContainerModel createCopy()
		throws InstantiationException, IllegalAccessException, IOException, IllegalArgumentException,
		InvocationTargetException, NoSuchMethodException, SecurityException
	{
		ALayoutContainerModel								mod										= (ALayoutContainerModel) super.createCopy();

		// Cleared before the XML is applied so the copy holds no children left from
		// super.createCopy.
		mod.clearLayout();
		try
		{
			mod.setLayoutXML(getLayoutXML());
		}
		catch (XPathExpressionException e)
		{
			// Wrapped to fit the exceptions createCopy declares.
			throw new IOException(e);
		}

		return mod;
	}

	@Override
	public ILayoutComponentModel currentHoverProperty()
	{
		return getCurrentHover();
	}

	@Override
	public ILayoutComponentModel currentSelectionProperty()
	{
		return getCurrentSelection();
	}

	private Map<ILayoutComponentModel, PropertyChangeListener> getChildContainerHoverListeners()
	{
		if	(mmapChildContainerHoverListener == null)
		{
			mmapChildContainerHoverListener = new HashMap<ILayoutComponentModel, PropertyChangeListener>();
		}

		return mmapChildContainerHoverListener;
	}

	private Map<ILayoutComponentModel, PropertyChangeListener> getChildContainerSelectedListeners()
	{
		if	(mmapChildContainerSelectedListener == null)
		{
			mmapChildContainerSelectedListener = new HashMap<ILayoutComponentModel, PropertyChangeListener>();
		}

		return mmapChildContainerSelectedListener;
	}

	private Map<ILayoutComponentModel, PropertyChangeListener> getChildHoverListeners()
	{
		if	(mmapChildHoverListener == null)
		{
			mmapChildHoverListener = new HashMap<ILayoutComponentModel, PropertyChangeListener>();
		}

		return mmapChildHoverListener;
	}

	private Map<ILayoutComponentModel, PropertyChangeListener> getChildSelectedListeners()
	{
		if	(mmapChildSelectedListener == null)
		{
			mmapChildSelectedListener = new HashMap<ILayoutComponentModel, PropertyChangeListener>();
		}

		return mmapChildSelectedListener;
	}

	@Override
	public ILayoutComponentModel getCurrentHover()
	{
		return mpropCurrentHover;
	}

	@Override
	public ILayoutComponentModel getCurrentSelection()
	{
		return mpropCurrentSelection;
	}

	@Override
	public List<ILayoutComponentModel> getLayoutChildren()
	{
		if	(mchildren == null)
		{
			mchildren = new ArrayList<ILayoutComponentModel>();
		}

		return mchildren;
	}

	protected String getLogSpace()
	{
		String												str										= "";

		if	(getLayoutParent() != null)
		{
			str += "    ";
			// Adds four spaces per ancestor level, e.g. eight for a container two levels below the
			// root; every parent must be an ALayoutContainerModel for the cast to succeed.
			str += ((ALayoutContainerModel) getLayoutParent()).getLogSpace();
		}

		return str;
	}

	@Override
	public boolean hasContent()
	{
		// Becomes true as soon as a leaf child is found or a nested container reports content; an
		// empty container, or one holding only empty containers, gives false.
		boolean											fComponentPresent						= false;

		for (Object cmp : getLayoutChildren())
		{
			if	(cmp instanceof ILayoutContainerModel)
			{
				fComponentPresent |= ((ILayoutContainerModel) cmp).hasContent();
			}
			else
			{
				fComponentPresent = true;
			}

			if	(fComponentPresent)
			{
				break;
			}
		}

		return fComponentPresent;
	}

	@Override
	public boolean hasStaticContent()
	{
		return false;
	}

	private void hoverAdded(List<? extends ILayoutComponentModel> lstData)
	{
	}

	private void hoverRemoved(List<? extends ILayoutComponentModel> lstData)
	{
	}

	@Override
	public List<ILayoutComponentModel> hoverStack()
	{
		if	(mstackHover == null)
		{
			mstackHover = new ArrayList<>();
		}

		return mstackHover;
	}

	protected void layoutChildrenAdded(List<? extends ILayoutComponentModel> lstData)
	{
		if	(lstData == null || lstData.isEmpty())
		{
			return;
		}

		for (ILayoutComponentModel mod : lstData)
		{
			// The parent is set first, which also copies this container's edit state to the child.
			mod.setLayoutParent(this);

			if	(mod instanceof ILayoutContainerModel)
			{
				// A nested container tracks its own current selection, so this listens to that
				// value rather than to the child's own selected flag.
				PropertyChangeListener						listenerSelection						= new PropertyChangeListener()
				{
					@Override
					public void propertyChange(PropertyChangeEvent evt)
					{
						ILayoutComponentModel							newValue								= (ILayoutComponentModel) evt.getNewValue();

						if( newValue != null )
						{
							setCurrentSelection(newValue);
						}
						else if ( newValue == null && (mod.equals(getCurrentSelection())
							|| (evt.getOldValue() != null && evt.getOldValue().equals(getCurrentSelection()))) )
						{
							// The null is passed up only when this child or its cleared selection is
							// the current selection, so that clearing another branch does not drop it.
							setCurrentSelection(null);
						}
					}
				};

				getChildContainerSelectedListeners().put(mod, listenerSelection);
				mod.addPropertyChangeListener(P_TEMP_CURRENT_SELECTION, listenerSelection);

				PropertyChangeListener						listenerHover							= new PropertyChangeListener()
				{
					@Override
					public void propertyChange(PropertyChangeEvent evt)
					{
						ILayoutComponentModel							newValue								= (ILayoutComponentModel) evt.getNewValue();

						setCurrentHover(newValue);
					}
				};

				getChildContainerHoverListeners().put(mod, listenerHover);
				mod.addPropertyChangeListener(P_TEMP_CURRENT_HOVER, listenerHover);
			}
			else
			{
				PropertyChangeListener						listenerSelection						= new PropertyChangeListener()
				{
					@Override
					public void propertyChange(PropertyChangeEvent evt)
					{
						// The leaf's selected state arrives as the string "true" or "false"
						// written by setSelectedState.
						boolean															fNew									= "true".equals(evt.getNewValue().toString());

						if	(fNew)
						{
							setCurrentSelection(mod);
						}
						else if (!(fNew) && mod.equals(getCurrentSelection()))
						{
							setCurrentSelection(null);
						}
					}
				};

				getChildSelectedListeners().put(mod, listenerSelection);
				mod.addPropertyChangeListener(P_TEMP_SELECTED_STATE, listenerSelection);

				PropertyChangeListener						listenerHover							= new PropertyChangeListener()
				{
					@Override
					public void propertyChange(PropertyChangeEvent evt)
					{
						// Only gaining hover is handled here; losing hover is settled in
						// setCurrentHover through the hover stack.
						if ("true".equals(evt.getNewValue().toString() ))
						{
							setCurrentHover(mod);
						}
					}
				};

				getChildHoverListeners().put(mod, listenerHover);
				mod.addPropertyChangeListener(P_TEMP_HOVER_STATE, listenerHover);
			}
		}

		// One event covers the whole batch of added children.
		firePropertyChange(P_TEMP_CHILDREN_ADDED, null, lstData);
	}

	protected void layoutChildrenRemoved(List<? extends ILayoutComponentModel> lstData)
	{
		if	(lstData == null || lstData.isEmpty())
		{
			return;
		}

		for (ILayoutComponentModel mod : lstData)
		{
			// removeLayoutParent clears the link only if this container is still the child's
			// parent.
			mod.removeLayoutParent(this);

			PropertyChangeListener						listener								= null;

			// The child's kind picks the pair of maps holding its listeners, matching the branch
			// taken when it was added.
			if	(mod instanceof ILayoutContainerModel)
			{
				listener = getChildContainerSelectedListeners().remove(mod);
				mod.removePropertyChangeListener(P_TEMP_CURRENT_SELECTION, listener);

				listener = getChildContainerHoverListeners().remove(mod);
				mod.removePropertyChangeListener(P_TEMP_CURRENT_HOVER, listener);
			}
			else
			{
				listener = getChildSelectedListeners().remove(mod);
				mod.removePropertyChangeListener(P_TEMP_SELECTED_STATE, listener);

				listener = getChildHoverListeners().remove(mod);
				mod.removePropertyChangeListener(P_TEMP_HOVER_STATE, listener);
			}
		}

		firePropertyChange(P_TEMP_CHILDREN_REMOVED, null, lstData);
	}

	@Override
	public void removeComponentWithID(String strComponentID)
	{
		List<ILayoutComponentModel>					lstRemove								= new ArrayList<>();

		synchronized (getLayoutChildren())
		{
			for (ILayoutComponentModel cmp : getLayoutChildren())
			{
				// Nested containers are searched recursively and remove their matches themselves,
				// so a container is never removed by its own ID here; a null ID throws
				// NullPointerException once a leaf child is compared.
				if	(cmp instanceof ILayoutContainerModel)
				{
					((ILayoutContainerModel) cmp).removeComponentWithID(strComponentID);
				}
				else
				{
					if( strComponentID.equals(cmp.getComponentID()) )
					{
						lstRemove.add(cmp);
					}
				}
			}

			// Matches are collected first and removed after the loop, since removing while
			// iterating the list would throw ConcurrentModificationException.
			getLayoutChildren().removeAll(lstRemove);

			layoutChildrenRemoved(lstRemove);
		}

		lstRemove = null;
	}

	@Override
	public void removeLayoutChild(final ILayoutComponentModel mod)
	{
		List<ILayoutComponentModel>					lstRemove								= new ArrayList<>();

		synchronized (getLayoutChildren())
		{
			// Wrapping the child in a list lets removeAll drop every occurrence of it and lets
			// layoutChildrenRemoved be reused.
			lstRemove.add(mod);

			getLayoutChildren().removeAll(lstRemove);

			layoutChildrenRemoved(lstRemove);
		}
	}

	@Override
	public void setCurrentHover(ILayoutComponentModel cmp)
	{
		ILayoutComponentModel										old										= mpropCurrentHover;

		// Setting the same value again does nothing, which ends the loop between a child's hover
		// flag and this container.
		if( (old == null && cmp == null) || (old != null && old.equals(cmp)) )
		{
			return;
		}

		if	(old != null)
		{
			old.setHoverState(false);

			// The old entry leaves the stack only if its view is no longer hovered, so a component
			// still under the pointer stays available as a fallback.
			if( (old.getLayoutComponent() == null || !(old.getLayoutComponent().isHover())) && hoverStack().remove(old) )
			{
				hoverRemoved(Arrays.asList(old));
			}
		}

		mpropCurrentHover = cmp;

		firePropertyChange(P_TEMP_CURRENT_HOVER, old, mpropCurrentHover);

		// e.g. with stack [A, B] and hover B cleared, B drops off if its view is not hovered, then
		// A is popped and pushed back by the recursive call, ending as current hover with stack
		// [A].
		if	(cmp != null)
		{
			// Detach the child's own hover listener while setting its state so the change is not echoed back here
			cmp.removePropertyChangeListener(P_TEMP_CURRENT_HOVER, getChildContainerHoverListeners().get(cmp));
			cmp.setHoverState(true);
			cmp.addPropertyChangeListener(P_TEMP_CURRENT_HOVER, getChildContainerHoverListeners().get(cmp));

			// Removing before adding moves cmp to the end of the stack instead of storing it
			// twice.
			if	(hoverStack().remove(cmp))
			{
				hoverRemoved(Arrays.asList(old));
			}

			hoverStack().add(cmp);
			hoverAdded(Arrays.asList(cmp));
		}
		else if( !(hoverStack().isEmpty()) )
		{
			// Fall back to the most recently hovered component still on the stack
			setCurrentHover(hoverStack().remove(hoverStack().size()-1));
		}
	}

	@Override
	public void setCurrentSelection(ILayoutComponentModel cmp)
	{
		ILayoutComponentModel										old										= mpropCurrentSelection;

		if( (old == null && cmp == null) || (old != null && old.equals(cmp)) )
		{
			return;
		}

		if	(old != null)
		{
			// The old component's flag is cleared before the field changes, so its listeners react
			// while it is still the stored selection.
			old.setSelectedState(false);
		}

		mpropCurrentSelection = cmp;

		firePropertyChange(P_TEMP_CURRENT_SELECTION, old, mpropCurrentSelection);

		if	(cmp != null)
		{
			// The new component's flag is set last, after listeners have seen the new current
			// selection.
			cmp.setSelectedState(true);
		}
	}

	@Override
	public ALayoutComponentModel setHoverState(boolean fHover)
	{
		// Comparing with the previous state means only a real change moves this container into or
		// out of its own current hover.
		boolean fOld = getHoverState();
		ALayoutComponentModel mod = super.setHoverState(fHover);

		if( fOld != fHover )
		{
			if( fHover )
			{
				setCurrentHover(this);
			}
			else if( !fHover && this.equals(getCurrentHover()) )
			{
				setCurrentHover(null);
			}
		}

		return mod;
	}

	@Override
	public ALayoutComponentModel setSelectedState(boolean fSelected)
	{
		// A container that becomes selected makes itself its own current selection, which its
		// parent's container listener then adopts.
		boolean fOld = getSelectedState();
		ALayoutComponentModel mod = super.setSelectedState(fSelected);

		if( fOld != fSelected )
		{
			if( fSelected )
			{
				setCurrentSelection(this);
			}
			else if( !fSelected && this.equals(getCurrentSelection()) )
			{
				setCurrentSelection(null);
			}
		}

		return mod;
	}
}
