/*
 * Lays out a header pane of tab components at the top and, in the centre, a content pane showing
 * the selected tab's content. insertTab and removeTabAt keep the tab list, the header and each
 * tab's index in step and shift the selected index so that, where possible, the same tab stays
 * selected. setSelectedTabIndex deselects the old tab, selects the new one, queues the content
 * swap on the event queue and notifies every TabBarListener. Tabs call back through three shared
 * listeners: a press selects, an enabled change may clear or restore the selection, and a tab's
 * own selection change goes to updateTabSelection.
 */
package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class LTabbedBarPane
  extends LPanel {
  
  public LTabbedBarPane() {
    super();
    setBorder(null);
    setTransferBackground(false);
    initUI();
  }
  
  public void addTabBarListener( TabBarListener listener) {
    getListenerList().add(TabBarListener.class, listener);
  }

  protected void clearContent() {
    getTabContentPane().removeAll();
  }
  
  /**
   * Subclasses can override this to supply another ITab; the result must also be a Component,
   * since insertTab casts it.
   */
  protected ITab createTab( String strTitle, Icon icon, Object objTab, String strToolTip) {
    return new LTabDefault(this, strTitle, icon, objTab, strToolTip);
  }
  
  protected void fireTabSelectionChange() {
    Object[] rglistener = getListenerList().getListenerList();
    int iSelectedIndex = getSelectedTab();
    // The array is read as pairs, listener type at an even index and the listener after it;
    // stopping before length - 1 keeps i + 1 in range, and null counts as empty.
    for (int i = 0; i < (rglistener == null ? 0 : (rglistener.length - 1));  i+=2) {
      if (rglistener[i] == TabBarListener.class) {
        ((TabBarListener) rglistener[i + 1]).tabSelectionChange(this, iSelectedIndex);
      }
    }
    
    rglistener = null;
  }
  
  public int getLatestSelectedTabIndex() {
    return miLatestSelectedTab;
  }
  
  private TabListener getListenerTab() {
    if (mlistenerTab == null) {
      mlistenerTab = new TabListener() {
        
        /**
         * (inheritDoc)
         * 
         * @see se.obmevo.ui.TabListener#tabSelectionChange(se.obmevo.ui.ITab,
         * boolean)
         */
        @Override
        public void tabSelectionChange( ITab tab, boolean fSelected) {
          updateTabSelection(tab, fSelected);
        }
      };
    }
    
    return mlistenerTab;
  }
  
  private PropertyChangeListener getListenerTabEnabled() {
    if (mlistenerTabEnabled == null) {
      mlistenerTabEnabled = new PropertyChangeListener() {

        /**
         * (inheritDoc)
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        @Override
        public void propertyChange( PropertyChangeEvent evt) {
          ITab tab = (ITab) evt.getSource();
          tabEnabledChanged(tab);
        }
      };
    }

    return mlistenerTabEnabled;
  }
  
  private MouseListener getListenerTabSelection() {
    if (mlistenerTabMouse == null) {
      mlistenerTabMouse = new MouseAdapter() {
        
        /**
         * (inheritDoc)
         * 
         * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed( MouseEvent evt) {
          ITab tab = (ITab) evt.getSource();
          // Presses on disabled tabs are ignored; a popup-trigger press goes to the tab rather
          // than changing the selection.
          if (tab.isTabEnabled()) {
            if (evt.isPopupTrigger()) {
              tab.popupTriggered(evt);
            } else {
              setSelectedTab(tab);
            }
          }
        }
      };
    }
    
    return mlistenerTabMouse;
  }
  
  public int getSelectedTab() {
    return miSelectedTab;
  }
  
  public ITab getTabAt( int iIndex) {
    return (iIndex >= 0) && (iIndex < getTabCount()) ? getTabs().get(iIndex) : null;
  }
  
  protected LPanel getTabContentPane() {
    if (mpnlContent == null) {
      mpnlContent = new LPanel();
      mpnlContent.setLayout(new BorderLayout());
    }
    
    return mpnlContent;
  }
  
  public int getTabCount() {
    return getTabs().size();
  }
  
  protected ITabHeader getTabHeaderPane() {
    if (mpnlHeader == null) {
      mpnlHeader = new LTabHeaderPane();
    }
    
    return mpnlHeader;
  }
  
  public List<ITab> getTabs() {
    if (mlstTab == null) {
      mlstTab = new ArrayList<ITab>();
    }
    
    return mlstTab;
  }
  
  protected void initUI() {
    setBackground(((Component) getTabHeaderPane()).getBackground());
    setLayout(new BorderLayout(0, 0));
    add((Component) getTabHeaderPane(), BorderLayout.NORTH);
    add(getTabContentPane(), BorderLayout.CENTER);
  }

  public void insertTab( String strTitle, Icon icon, Object objTab, String strToolTip, int iIndex) {
    synchronized (this) {
      ITab tab = createTab(strTitle, icon, objTab, strToolTip);
      // Read before the insert, so it still holds the selected tab's old position.
      int iSelected = getSelectedTab();
      ((Component) tab).addMouseListener(getListenerTabSelection());
      ((Component) tab).addPropertyChangeListener("enabled", getListenerTabEnabled());
      tab.addTabListener(getListenerTab());
      getTabHeaderPane().insertTabAt(tab, iIndex);
      getTabs().add(iIndex, tab);
      justifyTabs(iIndex);
      // Selected 2 with an insert at 1 or 2 becomes 3, the same tab; an insert at 3 leaves it at
      // 2, and -1 stays -1.
      if (iSelected >= iIndex) {
        setSelectedTabIndex(iSelected+1);
      }
    }
  }
  
  /**
   * Renumbers the tabs from the given index to the end.
   */
  public void justifyTabs( int iIndex) {
    for (int i = iIndex, iM = getTabCount(); i < iM; i++) {
      getTabAt(i).setTabIndex(i);
    }
  }
  
  public void removeTabAt( int iIndex) {
    synchronized (this) {
      if ((iIndex < 0) || (iIndex >= getTabCount())) {
        return;
      }
      // Selected 3 with tab 1 removed becomes 2; removing the selected tab 2 gives 1, the tab
      // before it.
      int iNewSelection = getSelectedTab() >= iIndex ? getSelectedTab() - 1 : getSelectedTab();
      ITab tab = getTabs().remove(iIndex);
      if (tab != null) {
        ((Component) tab).removeMouseListener(getListenerTabSelection());
        ((Component) tab).removePropertyChangeListener("enabled", getListenerTabEnabled());
        tab.removeTabListener(getListenerTab());
        getTabHeaderPane().removeTab(tab);
        justifyTabs(iIndex);
      }
      
      // Removing selected tab 0 yields -1 above; since something was selected, 0 is used, which is
      // the tab that followed. When nothing was selected, -1 stays.
      iNewSelection = (iNewSelection < 0) && (getSelectedTab() != -1) ? 0 : iNewSelection;
      // Clamped to the last tab; with no tabs left this gives -1.
      iNewSelection = iNewSelection >= getTabCount() ? getTabCount() - 1 : iNewSelection;
      setSelectedTabIndex(iNewSelection);
    }
  }
  
  public void removeTabBarListener( TabBarListener listener) {
    getListenerList().remove(TabBarListener.class, listener);
  }

  public void setSelectedTab( ITab tab) {
    for (int i = 0, iM = getTabCount(); i < iM; i++) {
      // Matched with equals; a tab not in the list leaves the selection unchanged.
      if (getTabAt(i).equals(tab)) {
        setSelectedTabIndex(i);
        break;
      }
    }
  }
  
  public void setSelectedTabIndex( int iTabIndex) {
    synchronized (this) {
      // The tab listener is detached while the selected flag changes, so any notification the tab
      // sends for this change does not reach updateTabSelection and pick another tab.
      if ((getSelectedTab() != -1) && (getTabAt(getSelectedTab()) != null)) {
        getTabAt(getSelectedTab()).removeTabListener(getListenerTab());
        getTabAt(getSelectedTab()).setTabSelected(false);
        getTabAt(getSelectedTab()).addTabListener(getListenerTab());
      }
      
      clearContent();
      // Any out-of-range index means no selection; miLatestSelectedTab keeps its last real value.
      miSelectedTab = (iTabIndex >= 0) && (iTabIndex < getTabCount()) ? iTabIndex : -1;
      if (getSelectedTab() != -1) {
        miLatestSelectedTab = getSelectedTab(); 
        getTabAt(getSelectedTab()).removeTabListener(getListenerTab());
        getTabAt(getSelectedTab()).setTabSelected(true);
        getTabAt(getSelectedTab()).addTabListener(getListenerTab());
        updateContent();
      } else {
        // With no selection the content pane, already emptied, is handed to a RepaintThread.
        new RepaintThread(getTabContentPane()).start();
      }
    }
    
    // Listeners are notified outside the lock and on every call, even when the index did not
    // change.
    fireTabSelectionChange();
  }
  
  public void setTabEnabled( int iTabIndex, boolean fEnabled) {
    if ((iTabIndex < 0) || (iTabIndex >= getTabCount())) {
      return;
    }

    getTabs().get(iTabIndex).setTabEnabled(fEnabled);
  }

  protected void tabEnabledChanged( ITab tab) {
    // Disabling the selected tab clears the selection; re-enabling the tab that was last selected
    // restores it, because miLatestSelectedTab survived the clear.
    if (!tab.isTabEnabled() && tab.isTabSelected()) {
      setSelectedTabIndex(-1);
    } else if (tab.isTabEnabled() && (getLatestSelectedTabIndex() == tab.getTabIndex())){
      setSelectedTabIndex(tab.getTabIndex());
    }
  }
  
  protected void updateContent() {
    // The swap runs later on the event queue and reads the selection at that time, so it shows the
    // content of whichever tab is selected when it runs.
    SwingUtilities.invokeLater( () -> {
      synchronized (this) {
        ITab tab = getTabAt(getSelectedTab());
        Object objContent = (tab == null ? null : tab.getTabContent());
        getTabContentPane().removeAll();
        if (objContent != null) {
          try {
            getTabContentPane().add((Component) objContent, BorderLayout.CENTER);
          } catch (Exception e) {
            // content that cannot be added is left out
          }
        }
        new RepaintThread(getTabContentPane()).start();
      }
    });
  }

  /**
   * When a tab is deselected, selects the nearest enabled tab before it, or
   * failing that the last enabled tab after it; none if no other is enabled.
   */
  protected void updateTabSelection( ITab tab, boolean fSelected) {
    if (fSelected) {
      setSelectedTabIndex(tab.getTabIndex());
    } else {
      int iTabIndex;
      
      // With five tabs, deselecting tab 2 while tab 1 is disabled selects tab 0; if tabs 0 and 1
      // are both disabled the search starts at tab 4 and moves down toward tab 3.
      iTabIndex = tab.getTabIndex() - 1;
      while ((iTabIndex >= 0) && !getTabAt(iTabIndex).isTabEnabled()) {
        iTabIndex--;
      }
      
      if (iTabIndex < 0) {
        iTabIndex = getTabCount() - 1;
        while ((iTabIndex > tab.getTabIndex()) && !getTabAt(iTabIndex).isTabEnabled()) {
          iTabIndex--;
        }
      }

      // Reaching the tab's own index means no other enabled tab was found, so the selection is
      // cleared.
      iTabIndex = (iTabIndex == tab.getTabIndex() ? -1 : iTabIndex);
      setSelectedTabIndex(iTabIndex);
    }
  }
  
  private static final long serialVersionUID = 1L;

  private int miSelectedTab = -1;
  
  /**
   * Last index that was actually selected, used to restore the selection when that tab is
   * re-enabled.
   */
  private int miLatestSelectedTab = -1;
  
  private List<ITab> mlstTab;

  private TabListener mlistenerTab;

  private PropertyChangeListener mlistenerTabEnabled;
  
  private MouseListener mlistenerTabMouse;
  
  private LTabHeaderPane mpnlHeader;
  
  private LPanel mpnlContent;
}
