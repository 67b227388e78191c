/*
 * Base pane for editing forms: it reports edits as events and keeps a canSave flag that is worked
 * out from the compulsory fields. Field properties feed a GeneralInvalidationListener, which calls
 * fireChange; that stamps the latest change time and fires an InvalidatedEvent. Fields registered
 * through addCompulsoryField are watched by a CompulsoryListener, which calls
 * fireCompulsoryChange; that rechecks and decorates every field and updates canSaveProperty. A
 * nested AChangePane takes part through its own canSaveProperty, so its verdict reaches the
 * parent. A silent counter turns the invalidation listener off while above zero, and clear uses it
 * with the compulsory listener to empty the pane quietly through the subclass's clearImpl.
 */
package se.obmevo.fx;

import java.util.UUID;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.StackPane;

public abstract class AChangePane extends StackPane
{
	/**
	 * Public static aliases of the event types declared in the nested event classes, so handlers
	 * can register with AChangePane.INVALIDATED_TYPE and the like; all three types are direct
	 * subtypes of Event.ANY.
	 */
	public static EventType<InvalidatedEvent> INVALIDATED_TYPE = InvalidatedEvent.INVALIDATED_TYPE;
	public static EventType<EditingDoneEvent> EDITING_DONE_TYPE = EditingDoneEvent.EDITING_DONE_TYPE;
	public static EventType<EditingCancelEvent> EDITING_CANCEL_TYPE = EditingCancelEvent.EDITING_CANCEL_TYPE;
	
	public static class InvalidatedEvent extends Event
	{
		private static final long serialVersionUID = 1L;
		public static final EventType<InvalidatedEvent> INVALIDATED_TYPE = new EventType<InvalidatedEvent>(Event.ANY, "INVALIDATED");
	
		public InvalidatedEvent()
		{
			super(INVALIDATED_TYPE);
		}
	}
	
	public static class EditingDoneEvent extends Event
	{
		private static final long serialVersionUID = 1L;
		public static final EventType<EditingDoneEvent> EDITING_DONE_TYPE = new EventType<EditingDoneEvent>(Event.ANY, "EDITING DONE");
	
		public EditingDoneEvent()
		{
			super(EDITING_DONE_TYPE);
		}

	}
	
	public static class EditingCancelEvent extends Event
	{
		private static final long serialVersionUID = 1L;
		public static final EventType<EditingCancelEvent> EDITING_CANCEL_TYPE = new EventType<EditingCancelEvent>(Event.ANY, "EDITING CANCEL");
	
		public EditingCancelEvent()
		{
			super(EDITING_CANCEL_TYPE);
		}

	}
	
	/**
	 * Forwards any invalidation to the owning pane's fireChange. Its enabled state is a counter
	 * starting at 1, so disables and enables must be paired: from 1, two setEnabled(false) calls
	 * give -1, and one setEnabled(true) then gives 0, which is still off.
	 */
	public class GeneralInvalidationListener implements InvalidationListener
	{	
		private IntegerProperty mpropEnabled;
		private AChangePane mnode;
		
		public GeneralInvalidationListener(AChangePane node)
		{
			mnode = node;
		}
		
		public void setEnabled(boolean f)
		{
			enabledProperty().set(enabledProperty().get() + (f ? 1 : -1));
		}
		
		private IntegerProperty enabledProperty()
		{
			if (mpropEnabled == null)
			{
				mpropEnabled = new SimpleIntegerProperty(this, "enabled", 1);
			}
			return mpropEnabled;
		}
		
		public void fireChange()
		{
			if (isEnabled() && getNode() != null)
				getNode().fireChange();
		}
		
		public AChangePane getNode()
		{
			return mnode;
		}

		@Override
		public void invalidated(Observable observable)
		{
			fireChange();
		}
		
		public boolean isEnabled()
		{
			if (enabledProperty().get() > 0)
				return true;
			return false;
		}
		
		

	}
	
	/**
	 * Uses the same counting scheme as GeneralInvalidationListener but drives the canSave
	 * recomputation; it is attached to the deciding property of each compulsory field.
	 */
	protected class CompulsoryListener implements InvalidationListener
	{	
		private IntegerProperty mpropEnabled;
		private AChangePane mnode;
		
		public CompulsoryListener(AChangePane node)
		{
			mnode = node;
		}
		
		public void setEnabled(boolean f)
		{
			enabledProperty().set(enabledProperty().get() + (f ? 1 : -1));
		}
		
		private IntegerProperty enabledProperty()
		{
			if (mpropEnabled == null)
			{
				mpropEnabled = new SimpleIntegerProperty(this, "enabled", 1);
			}
			return mpropEnabled;
		}
		
		private void fireCompulsoryChange()
		{
			if (isEnabled() && getNode() != null)
				getNode().fireCompulsoryChange();
		}
		
		public AChangePane getNode()
		{
			return mnode;
		}

		@Override
		public void invalidated(Observable observable)
		{
			fireCompulsoryChange();
		}
		
		public boolean isEnabled()
		{
			if (enabledProperty().get() > 0)
				return true;
			return false;
		}
		
		

	}
	
	private transient GeneralInvalidationListener mlistenerInvalidated;
	protected transient CompulsoryListener mlistenerCompulsory;
	private transient InvalidatedEvent mevent;
	private transient EditingDoneEvent meventEditingDone;
	private transient EditingCancelEvent meventEditingCancel;
	private transient LongProperty mpropLatestChange;
	private transient ObservableList<Node> mlstCompulsory;
	
	private transient BooleanProperty mpropCanSave;
	
	/**
	 * Set to a random UUID by getPaneUID on its first call and kept for the life of the instance.
	 */
	private String mstrUID;
	/**
	 * Nesting counter for silent mode; the invalidation listener is off whenever it is above zero.
	 */
	private IntegerProperty mpropSilent;
	
	protected void addCompulsoryField(Node node)
	{
		if (node != null)
			getCompulsoryFields().add(node);
	}
	
	public final boolean canSave()
	{
		return canSaveProperty().get();
	}
	
	public BooleanProperty canSaveProperty()
	{
		if (mpropCanSave == null)
		{
			mpropCanSave = new SimpleBooleanProperty(this, "can save", true);
		}
		return mpropCanSave;
	}
	
	/**
	 * Decorates only nodes that checkCompulsory gives a verdict for. Returns true both for passing
	 * nodes and for node types that are not checked, and false only on a definite error.
	 */
	protected boolean checkAndDecorateCompulsory(Node node)
	{
		Boolean fError = checkCompulsory(node);
		if (fError != null)
			LFXUtil.decorateCompulsory(node, fError);
		if (fError == null || !fError)
			return true;
		return false;
	}
	
	public boolean checkCanSave()
	{
		boolean fCanSave = true;
		for (Node node : getCompulsoryFields())
		{
			// The check comes before && so every field is still checked and decorated after an
			// earlier one has failed.
			fCanSave = checkAndDecorateCompulsory(node) && fCanSave;
		}
		return fCanSave;
	}
	
	/**
	 * Null means "not checked": only TextInputControl, ComboBox and a nested AChangePane get a
	 * verdict. A nested AChangePane is judged by its own canSave state.
	 */
	protected Boolean checkCompulsory(Node node)
	{
		Boolean fError = null;
		if (node instanceof TextInputControl)
		{
			fError = !LFXUtil.checkCompulsory((TextInputControl) node);
		} else if (node instanceof ComboBox<?>)
		{
			fError = !LFXUtil.checkCompulsory((ComboBox<?>) node);
		} else if (node instanceof AChangePane)
		{
			fError = !((AChangePane) node).canSave();
		}
		return fError;
	}
	
	/**
	 * Empties the pane through clearImpl without firing invalidation events or per-field canSave
	 * rechecks, then works canSave out once. The finally block turns both back on even if
	 * clearImpl throws, which keeps the counters paired.
	 */
	public final void clear()
	{
		setSilent(true);
		if (mlistenerCompulsory != null)
			mlistenerCompulsory.setEnabled(false);
		try
		{
			clearImpl();
		} finally {
			if (mlistenerCompulsory != null)
			{
				mlistenerCompulsory.setEnabled(true);
				// The fields were emptied with the listener off, so canSave is worked out again.
				mlistenerCompulsory.fireCompulsoryChange();
			}
			setSilent(false);
		}
	}
	
	protected abstract void clearImpl();
	
	/**
	 * Stamps the latest change time before firing, so handlers read the new time; the same cached
	 * InvalidatedEvent object is fired on every call.
	 */
	public void fireChange()
	{
		updateLatestChange();
		fireEvent(getInvalidationEvent());
	}
	
	/**
	 * Recomputes canSave from every compulsory field and writes it only when it differs, so
	 * listeners on canSaveProperty, such as a parent pane's CompulsoryListener, are reached only
	 * when the verdict flips.
	 */
	public void fireCompulsoryChange()
	{
		boolean fCanSave = checkCanSave();
		if (canSave() != fCanSave)
			canSaveProperty().set(fCanSave);
	}
	
	public void fireEditingCancel()
	{
		fireEvent(getEditingCancelEvent());
	}
	
	public void fireEditingDone()
	{
		fireEvent(getEditingDoneEvent());
	}
	
	/**
	 * Created on first use. Its listener wires each added field to the CompulsoryListener through
	 * the property that decides it: text for text inputs, value for combo boxes, canSave for
	 * nested panes. Other node types stay in the list unwatched and always pass.
	 */
	protected ObservableList<Node> getCompulsoryFields()
	{
		if (mlstCompulsory == null)
		{
			mlstCompulsory = FXCollections.observableArrayList();
			mlstCompulsory.addListener(new ListChangeListener<Node>()
			{
				@Override
				public void onChanged(Change<? extends Node> c)
				{
					while (c.next())
					{
						for (Node child : c.getAddedSubList())
						{
							if (child instanceof TextInputControl)
							{
								((TextInputControl) child).textProperty().addListener(getCompulsoryListener());
							} else if (child instanceof ComboBox<?>)
							{
								((ComboBox<?>) child).valueProperty().addListener(getCompulsoryListener());
							} else if (child instanceof AChangePane)
							{
								((AChangePane) child).canSaveProperty().addListener(getCompulsoryListener());
							}
							// Decorates the new field at once, so its state shows before any edit.
							checkAndDecorateCompulsory(child);
						}
						
						// Removal works because getCompulsoryListener always returns the one
						// cached instance that was attached.
						for (Node child : c.getRemoved())
						{
							if (child instanceof TextInputControl)
							{
								((TextInputControl) child).textProperty().removeListener(getCompulsoryListener());
							} else if (child instanceof ComboBox<?>)
							{
								((ComboBox<?>) child).valueProperty().removeListener(getCompulsoryListener());
							} else if (child instanceof AChangePane)
							{
								((AChangePane) child).canSaveProperty().removeListener(getCompulsoryListener());
							}
						}
					}
					// The set of fields changed, so canSave is worked out again.
					getCompulsoryListener().fireCompulsoryChange();
				}
			});
		}
		return mlstCompulsory;
	}
	
	protected CompulsoryListener getCompulsoryListener()
	{
		if (mlistenerCompulsory == null)
			mlistenerCompulsory = new CompulsoryListener(this);
		return mlistenerCompulsory;
	}
	
	public EditingCancelEvent getEditingCancelEvent()
	{
		if (meventEditingCancel == null)
		{
			meventEditingCancel = new EditingCancelEvent();
		}
		return meventEditingCancel;
	}
	
	public EditingDoneEvent getEditingDoneEvent()
	{
		if (meventEditingDone == null)
		{
			meventEditingDone = new EditingDoneEvent();
		}
		return meventEditingDone;
	}
	
	public InvalidatedEvent getInvalidationEvent()
	{
		if (mevent == null)
			mevent = new InvalidatedEvent();
		return mevent;
	}

	protected GeneralInvalidationListener getInvalidationListener()
	{
		if (mlistenerInvalidated == null)
			mlistenerInvalidated = new GeneralInvalidationListener(this);
		return mlistenerInvalidated;
	}

	public String getPaneUID()
	{
		if (mstrUID == null)
			mstrUID = UUID.randomUUID().toString();
		return mstrUID;
	}

	
	public boolean isSilent()
	{
		if (silentProperty().get() > 0)
			return true;
		return false;
	}
	
	public LongProperty latestChangeTimeProperty()
	{
		if (mpropLatestChange == null)
		{
			mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis());
		}
		return mpropLatestChange;
	}
	
	/**
	 * Counts nested silent requests; a false call at zero is ignored, so the counter never goes
	 * below zero. Two setSilent(true) calls followed by one setSilent(false) leave it at 1, still
	 * silent.
	 */
	public final void setSilent(boolean fSilent)
	{
		int iSilent = silentProperty().get();
		if (fSilent)
			silentProperty().set(iSilent + 1);
		else if (iSilent > 0)
			silentProperty().set(iSilent - 1);
	}
	
	private IntegerProperty silentProperty()
	{
		if (mpropSilent == null)
		{
			mpropSilent = new SimpleIntegerProperty(this, "silent", 0);
			// Only the steps away from 0 and back to 0 toggle the invalidation listener, so there
			// is one disable per silent span: 0→1 disables, 2→1 does nothing, and 1→0 re-enables.
			mpropSilent.addListener((ChangeListener<Number>) (o, oldV, newV) ->
			{
				if (oldV.intValue() == 0)
					getInvalidationListener().setEnabled(false);
				if (newV.intValue() == 0)
					getInvalidationListener().setEnabled(true);
			});
		}
		return mpropSilent;
	}
	
	public void updateLatestChange()
	{
		latestChangeTimeProperty().set(System.currentTimeMillis());
		latestChangeTimeProperty().get();
	}
}
