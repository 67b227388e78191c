/*
 * A date entry panel: a text field and a calendar button side by side, with text read and written
 * through one SimpleDateFormat whose pattern starts as yyyy-MM-dd. Every new value goes through
 * setValue, which formats the date into the field and notifies the ChangeListeners; setText, the
 * arrow-key rolls, the calendar popup and the today thread all end there. getDate and getDateN
 * parse the current text back. A document listener shows a blended prompt while the field is
 * empty. Pressing T starts a MoveToTodayThread that waits for a typed offset such as -3 and sets
 * today shifted by it.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;

/**
 * Acts as the thread-id holder for each MoveToTodayThread it starts; getCurrentThreadID answers
 * only for the showToday key.
 */
public class DateInputField extends JPanel implements ThreadIDHolder {

    private static final long serialVersionUID = 1L;

    /**
     * Background task started by the T key: it clears the field, records what the user types next,
     * waits until typing pauses, and turns that text into a day offset from today. The field text
     * is changed only through invokeLater.
     */
    public class MoveToTodayThread extends LThread {

        /**
         * Created once per thread, added at the start of runImpl and removed in its finally block,
         * so it stops copying text when the thread ends.
         */
        private DocumentListener mlistenerTextChange;
        /**
         * Written by the listener on the event thread and read by the polling loop on this thread;
         * StringBuffer's methods are synchronized, so both sides go through it.
         */
        private StringBuffer mstrExtra;

        public MoveToTodayThread(
                int iThreadID,
                DateInputField tf,
                String strThreadClass) {

            super(iThreadID, tf, strThreadClass, "Set todays date");
        }

        @SuppressWarnings("hiding")
        private DocumentListener getListenerTextChange() {
            if (mlistenerTextChange == null) {
                mlistenerTextChange = new DocumentListener() {
                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        updateText();
                    }
                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        updateText();
                    }
                    @Override
                    public void changedUpdate(DocumentEvent e) {
                        updateText();
                    }
                };
            }
            return mlistenerTextChange;
        }

        private StringBuffer getExtraText() {
            if (mstrExtra == null) {
                mstrExtra = new StringBuffer();
            }
            return mstrExtra;
        }

        @Override
        public DateInputField getThreadIDHolder() {
            // The cast holds because startShowToday passes this panel as the holder to the
            // constructor.
            return (DateInputField) super.getThreadIDHolder();
        }

        @Override
        public void runImpl() throws InterruptedException {
            try {
                String strText = getExtraText().toString();
                // The field is only touched on the event thread.
                SwingUtilities.invokeLater(() -> DateInputField.this.setText(""));
                // From here on every edit of the field text refreshes mstrExtra, so the typed
                // offset can be read below.
                getThreadIDHolder().getTextField().getDocument().addDocumentListener(getListenerTextChange());
                // Wait until the typed day offset has stopped changing
                do {
                    strText = getExtraText().toString();
                    // Each pass takes a snapshot, sleeps 650 ms and compares; any keystroke in
                    // that window forces another pass, so the loop ends 650 ms after the last edit
                    // with strText holding the final text.
                    sleepAndCheck(650L);
                } while (!strText.equals(getExtraText().toString()));
                sleepAndCheck(10L);
                int iNumber = 0;

                // Only a leading sign gives an offset: -3 gives -1 * 3 = -3 and +2 gives 1 * 2 =
                // 2, while plain digits such as 5 keep iNumber at 0 and yield today. If the rest
                // after the sign does not parse, the sign alone stays, so a lone - gives -1 and a
                // lone + gives 1; empty text throws in substring and stays 0.
                if (strText.startsWith("-")) {
                    iNumber = -1;
                    try { iNumber *= Integer.parseInt(strText.substring(1)); } 
                    catch (Exception e) {}
                }
                else {
                    if (strText.startsWith("+")) {
                        iNumber = 1;
                    }
                    try { iNumber *= Integer.parseInt(strText.substring(1)); } 
                    catch (Exception e) {}
                }
                Calendar cal = Calendar.getInstance();
                // Whole calendar days, so with iNumber = -1 the date moves back one day.
                cal.add(Calendar.DAY_OF_MONTH, iNumber);
                final Date dateNew = cal.getTime();
                // The new date replaces the typed offset in the field and fires the change event.
                SwingUtilities.invokeLater(() -> DateInputField.this.setValue(dateNew));
                strText = null;
                cal = null;
                
            } finally {
                // Runs even when a sleep ends in an InterruptedException, so the listener is
                // always detached.
                getThreadIDHolder().getTextField().getDocument().removeDocumentListener(getListenerTextChange());
            }
        }
        /**
         * Replaces rather than appends, so mstrExtra mirrors the whole current text after each
         * insert, removal or attribute change.
         */
        private void updateText() {
            getExtraText().setLength(0);
            getExtraText().append(DateInputField.this.getText());
        }
    }

    /**
     * The text field takes all spare width (horizontal fill, weightx 1.0); the button keeps its
     * own size 2 pixels to its right. The panel is focusable so processFocusEvent can pass focus
     * on to the field. No column count is set until applyPattern runs.
     */
    public DateInputField() {
        setFocusable(true);
        setOpaque(false);
        setLayout(new GridBagLayout());
        LGUtil.addComp(getTextField(), this, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(getButtonShowCalendar(), this, 1, 0, 1, 1, GridBagConstraints.NONE, 0, 0, new Insets(0, 2, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
    }

    public DateInputField(String strDateFormat) {
        this();
        applyPattern(strDateFormat);
    }

    /**
     * Kept in JComponent's listenerList and called by fireStateChanged on every setValue.
     */
    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    /**
     * The width follows the length of today's date in the new pattern: yyyy-MM-dd gives 10
     * characters, so 10 columns, and the minimum size is pinned to that preferred size. The
     * pattern goes into the shared format, so all later parsing and formatting use it.
     */
    public void applyPattern(String strPattern) {
        getDateFormat().applyPattern(strPattern);
        getTextField().setColumns(getDateFormat().format(Calendar.getInstance().getTime()).length());
        getTextField().setMinimumSize(getTextField().getPreferredSize());
    }

    /**
     * EventListenerList holds a flat array of class and listener pairs, so the loop steps by two,
     * checks the class slot and calls the listener in the next slot. One ChangeEvent with this
     * panel as source is created lazily and reused.
     */
    protected void fireStateChanged() {
        Object[] rglistener = listenerList.getListenerList();
        
        if (meventChange == null) {
            meventChange = new ChangeEvent(this);
        }
        
        for (int i=0; i<rglistener.length-1; i+=2) {
            if ( rglistener[i]==ChangeListener.class ) {
                ((ChangeListener)rglistener[i+1]).stateChanged(meventChange);
            }
        }
        rglistener = null;
    }

    /**
     * Built once; a click runs mactionShowCalendar, which opens the popup to the right of the
     * button. It never takes keyboard focus.
     */
    public LIconButton getButtonShowCalendar() {
        if (mbtnShowCalendar == null) {
            mbtnShowCalendar = new LIconButton(LGUtil.getIcon("App.icon.calendar"), "only");
            mbtnShowCalendar.setRolloverIcon(LGUtil.getIcon("App.icon.calendar.hover"));
            mbtnShowCalendar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            mbtnShowCalendar.setOpaque(false);
            mbtnShowCalendar.addActionListener(mactionShowCalendar);
            mbtnShowCalendar.setFocusable(false);
        }
        return mbtnShowCalendar;
    }

    @SuppressWarnings("hiding")
    private CalendarListener getCalendarListener() {
        if (mlistenerCalendar == null) {
            mlistenerCalendar = new CalendarListener() {
                @Override
                public void calendarDateChanged(CalendarPane cmp, Date dateNew) {
                    DateInputField.this.setValue(dateNew);
                }
                @Override
                public void calendarDateDoubleClicked(CalendarPane cmp) {}
            };
        }
        return mlistenerCalendar;
    }

    @Override
    public int getCurrentThreadID(String strThreadClass) {
        if (THREAD_ID_SHOW_TODAY_KEY.equals(strThreadClass)) {
            return THREAD_ID_SHOW_TODAY;
        }
        return 0;
    }

    /**
     * Empty text gives null; other text is parsed with the current pattern, and a ParseException
     * is thrown when no date can be read from its start.
     */
    public Date getDate() throws ParseException {
        Date date = null;
        date = getTextField().getText().isEmpty() ? null : getDateFormat().parse(getTextField().getText());
        return date;
    }

    /**
     * Every exception from getDate is swallowed, so empty and unparseable text both give null;
     * rollDate falls back to the current time on that null.
     */
    public Date getDateN() {
        Date date = null;
        try {
            date = getDate();
        } catch (Exception e) {}
        return date;
    }

    /**
     * One instance, created on first use, shared by parsing, formatting and applyPattern.
     */
    private SimpleDateFormat getDateFormat() {
        if (mdf == null) {
            mdf = new SimpleDateFormat("yyyy-MM-dd");
        }
        return mdf;
    }

    @SuppressWarnings("hiding")
    private DocumentListener getListenerInput() {
        if (mlistenerInput == null) {
            mlistenerInput = new DocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent evt) {}

                @Override
                public void insertUpdate(DocumentEvent evt) {
                    updatePrompt();
                }

                @Override
                public void removeUpdate(DocumentEvent evt) {
                    updatePrompt();
                }
            };
        }
        return mlistenerInput;
    }

    public String getPromptText() {
        return mstrPrompt;
    }

    @SuppressWarnings("hiding")
    private MoveToTodayThread getShowTodayThread() {
        return mthrShowToday;
    }

    /**
     * Returns empty text before the field exists instead of creating it.
     */
    public String getText() {
        return mtf==null ? "" : mtf.getText();
    }

    /**
     * Built once: a field that paints the prompt and tracks its document, a double-click handler,
     * and key bindings that map Delete, Tab, T and the arrow keys to named actions in its action
     * map.
     */
    public JTextField getTextField() {
        if (mtf == null) {
            mtf = new LFormattedTextField() {
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);

                    if (isPromptVisible()) {
                        Color clr = g.getColor();
                        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                        Insets ins = getInsets();
                        FontMetrics fm = g.getFontMetrics();
                        // Prompt colour is the average of background and foreground
                        int bgRgb = getBackground().getRGB();
                        int fgRgb = getForeground().getRGB();
                        // Clearing the lowest bit of each byte lets both halves be added without
                        // carrying into the next channel; white 0xFFFFFFFF with black 0xFF000000
                        // gives 0x7F7F7F7F + 0x7F000000 = 0xFE7F7F7F, a mid grey with averaged
                        // alpha.
                        int rgbMask = 0xfefefefe;
                        int blendRgb = ((bgRgb & rgbMask) >>> 1) + ((fgRgb & rgbMask) >>> 1);
                        // Baseline is the top inset plus half the inset difference plus the
                        // ascent; with top 2 and bottom 2 that is 2 + 0 + ascent.
                        int iY = ins.top + (ins.bottom + 1 - ins.top) / 2 + fm.getAscent();
                        g.setColor(new java.awt.Color(blendRgb, true));
                        g.drawString(getPromptText(), ins.left + 2, iY);
                        // Restoring the saved colour keeps later painting on this Graphics
                        // untinted.
                        g.setColor(clr);

                        clr = null;
                        ins = null;
                        fm = null;
                    }
                }

                @Override
                public void setDocument(Document document) {
                    if (getDocument() != null) {
                        getDocument().removeDocumentListener(getListenerInput());
                    }
                    super.setDocument(document);
                    if (getDocument() != null) {
                        getDocument().addDocumentListener(getListenerInput());
                    }
                    updatePrompt();
                }
            };
            mtf.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    // Only a plain double click on an enabled, editable field opens the calendar;
                    // the click point is saved so the popup opens at the pointer.
                    if (isEnabled() && !evt.isPopupTrigger() && getTextField().isEditable() && evt.getClickCount() == 2) {
                        mpntPress = evt.getPoint();
                        mactionShowCalendar.actionPerformed(new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, ""));
                    }
                }
            });

            // These bindings sit in the WHEN_FOCUSED map, so they act only while the text field
            // itself has focus.
            mtf.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "clear");
            mtf.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "nextFocus");
            mtf.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK), "prevFocus");
            // A plain T starts the "today" thread instead of typing the letter; the typed t is
            // swallowed so it does not end up in the day offset.
            mtf.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_T, 0), "rollToday");
            mtf.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke('t'), "swallow");
            // Up and Down roll by one day, with Alt by a week; these actions and rollToday do
            // nothing on a read-only field.
            mtf.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "rollUp");
            mtf.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "rollDown");
            mtf.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK), "rollUp7");
            mtf.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK), "rollDown7");

            mtf.getActionMap().put("rollToday", new AbstractAction("") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent evt) {
                    if (isEditable()) {
                        startShowToday();
                    }
                }
            });

            mtf.getActionMap().put("swallow", new AbstractAction("") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent evt) {}
            });

            mtf.getActionMap().put("rollUp", new AbstractAction("") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent evt) {
                    if (isEditable()) {
                        rollDate(1);
                    }
                }
            });

            mtf.getActionMap().put("rollDown", new AbstractAction("") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent evt) {
                    if (isEditable()) {
                        rollDate(-1);
                    }
                }
            });

            mtf.getActionMap().put("rollUp7", new AbstractAction("") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent evt) {
                    if (isEditable()) {
                        rollDate(7);
                    }
                }
            });

            mtf.getActionMap().put("rollDown7", new AbstractAction("") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent evt) {
                    if (isEditable()) {
                        rollDate(-7);
                    }
                }
            });
            // Only plain Tab and Shift+Tab remain focus traversal keys for the field.
            mtf.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                new HashSet<KeyStroke>(Arrays.asList(KeyStroke.getKeyStroke("pressed TAB"))));
            mtf.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                new HashSet<KeyStroke>(Arrays.asList(KeyStroke.getKeyStroke("shift pressed TAB"))));
            // Focus moves relative to the whole panel, so the component after or before the date
            // input gets it.
            mtf.getActionMap().put("nextFocus", new AbstractAction("") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent evt) {
                    DateInputField.this.transferFocus();
                }
            });
            mtf.getActionMap().put("prevFocus", new AbstractAction("") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent evt) {
                    DateInputField.this.transferFocusBackward();
                }
            });
            mtf.getActionMap().put("clear", new AbstractAction("") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Goes through setText to setValue(null), which clears the field and still
                    // fires a change event.
                    setText("");
                }
            });
        }
        return mtf;
    }

    /**
     * Created once with this panel as owner and reused for every popup.
     */
    public CalendarWindow getWindowCalendar() {
        if (mwndCalendar == null) {
            mwndCalendar = new CalendarWindow(this);
        }
        return mwndCalendar;
    }

    public boolean isEditable() {
        return getTextField().isEditable();
    }

    /**
     * True only while the last text change left the field empty and a non-empty prompt is set;
     * mfShowPrompt starts false.
     */
    private boolean isPromptVisible() {
        if (mfShowPrompt && getPromptText() != null && getPromptText().length() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void processFocusEvent(FocusEvent evt) {
        if (evt.getID() == FocusEvent.FOCUS_GAINED) {
            getTextField().requestFocus();
        }
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /**
     * Adds iCount calendar days to the shown date, or to the current time when the field is empty
     * or unparseable, and writes the result through setValue; from the last day of a month,
     * rolling by 1 gives the first of the next. Any exception leaves the field as it was.
     */
    protected void rollDate(int iCount) {

        Date date = null;

        try {
            date = getDateN();
            if (date == null) {
                date = new Date();
            }
            // Whole calendar days, so a 23 or 25 hour day at a summer time change is one day too.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_MONTH, iCount);
            setValue(cal.getTime());
        } catch (Exception e) {}
        date = null;
    }

    public void setColumns(int columns) {
        getTextField().setColumns(columns);
    }

    public void setDisabledTextColor(Color color) {
        getTextField().setDisabledTextColor(color);
    }

    /**
     * Returns early when nothing changes; otherwise the enabled state of field and button is
     * synced again.
     */
    public void setEditable(boolean editable) {
        if (editable == isEditable()) {
            return;
        }

        getTextField().setEditable(editable);
        updateState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateState();
    }

    public void setPromptText(String strPrompt) {
        mstrPrompt = strPrompt;
        repaint();
    }

    /**
     * Repainting the panel also repaints the field, so the prompt appears or vanishes at once.
     */
    private void setShowPrompt(boolean fShowPrompt) {
        mfShowPrompt = fShowPrompt;
        repaint();
    }
    /**
     * Empty text clears the field. Other text that does not parse with the current pattern is
     * ignored, and the field keeps its old value.
     */
    public void setText(String text) {
        Date dateValue = null;
        try {
            // A null text throws here and is swallowed like a parse failure, so nothing changes.
            dateValue = text.isEmpty() ? null : getDateFormat().parse(text);
            setValue(dateValue);
        }
        catch (Exception e) {}
        dateValue = null;
    }
    /**
     * Null clears the field, any other date is formatted with the current pattern, and listeners
     * are notified every time, even when the text stays the same.
     */
    public void setValue(Date date) {
        if (date == null) {
            getTextField().setText("");
        }
        else {
            getTextField().setText(getDateFormat().format(date));
        }

        fireStateChanged();
    }

    /**
     * Runs on the event thread from the T binding; each press starts a new thread with the next id
     * and replaces the reference to the previous one.
     */
    private void startShowToday() {
        mthrShowToday = new MoveToTodayThread(++THREAD_ID_SHOW_TODAY, this, THREAD_ID_SHOW_TODAY_KEY);

        mthrShowToday.start();
    }

    /**
     * Runs after every insert or removal and after a document swap.
     */
    private void updatePrompt() {
        setShowPrompt(getText().length() == 0);
    }

    /**
     * Both children follow the panel's enabled flag, not editability; the calendar action refuses
     * separately when the field is read-only.
     */
    private void updateState() {
        getTextField().setEnabled(isEnabled());
        getButtonShowCalendar().setEnabled(isEnabled());
    }

    /**
     * Places the popup next to whichever component fired: for the text field at the saved
     * double-click point, for the button at its right edge and top. A button at screen x 300 with
     * width 20 puts the popup at x 320.
     */
    private class ShowCalendarAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ShowCalendarAction() {

        }

        @Override
        public void actionPerformed(ActionEvent evt) {

            if (!getTextField().isEditable()) {
                return;
            }
            Object objSource = evt.getSource();
            Point pnt = objSource.equals(getTextField()) ? getTextField().getLocationOnScreen() : getButtonShowCalendar().getLocationOnScreen();
            Rectangle rect = objSource.equals(getTextField()) ? getTextField().getBounds() : getButtonShowCalendar().getBounds();
            int iX = objSource.equals(getTextField()) ? pnt.x + mpntPress.x : pnt.x + rect.width;
            int iY = objSource.equals(getTextField()) ? pnt.y + mpntPress.y : pnt.y;

            getWindowCalendar().setInvoker((JComponent) objSource);
            getWindowCalendar().setLocation(iX, iY);
            // Removing before adding keeps exactly one registration however often the popup opens.
            getWindowCalendar().removeCalendarListener(getCalendarListener());
            getWindowCalendar().setSelectedDate(getDateN());
            getWindowCalendar().addCalendarListener(getCalendarListener());
            getWindowCalendar().setVisible(true);

            objSource = null;
            pnt = null;
            rect = null;
        }

    }

    /**
     * Per-panel counter raised by startShowToday and reported by getCurrentThreadID.
     */
    private int THREAD_ID_SHOW_TODAY = 0;
    private String THREAD_ID_SHOW_TODAY_KEY = "showToday";
    private MoveToTodayThread mthrShowToday;
    protected transient ChangeEvent meventChange;
    private transient DocumentListener mlistenerInput;
    /**
     * Field initialisers run before the constructor body, so getButtonShowCalendar already sees
     * this action.
     */
    private ShowCalendarAction mactionShowCalendar = new ShowCalendarAction();
    private LFormattedTextField mtf;
    private SimpleDateFormat mdf;
    private JPanel mpnlExtra;
    private transient LIconButton mbtnShowCalendar;
    private CalendarWindow mwndCalendar;
    /**
     * Last double-click point in field coordinates; read only when the text field is the action
     * source.
     */
    private Point mpntPress;
    private String mstrPrompt;
    /**
     * Set only through updatePrompt: true while the field text is empty.
     */
    private boolean mfShowPrompt;
    private CalendarListener mlistenerCalendar;
}
