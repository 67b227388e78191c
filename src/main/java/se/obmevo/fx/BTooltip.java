/*
 * Shows tooltips for JavaFX nodes through its own show and hide state machine in place of the
 * standard Tooltip handling. A TooltipBehavior attaches mouse move, exit and press handlers to a
 * node and stores the tooltip in the node's properties map. A move restarts an activation delay;
 * when it ends, the tooltip fades in near the pointer, stays for a set time, then fades out. Two
 * static behaviors, a delayed one and an immediate one, each keep one hovered node, one pending
 * tooltip and one visible tooltip, shared by every node installed on them.
 */
package se.obmevo.fx;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.Styleable;
import javafx.event.EventHandler;
import javafx.geometry.NodeOrientation;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;
import javafx.util.Duration;

import se.obmevo.fx.skin.LTooltipSkin;

public class BTooltip extends Tooltip
{
    /**
     * Key under which install stores a node's tooltip in the node's properties map, so one shared
     * MOVE_HANDLER can find the right tooltip for whichever node fired.
     */
    private static String TOOLTIP_PROP_KEY = "javafx.scene.control.Tooltip"; // PRIVATE IN JAVAFX
    /**
     * Pixel offsets added to the pointer's screen position when a tooltip is shown, so it appears
     * below and to the right of the pointer.
     */
    private static int TOOLTIP_XOFFSET = 10;
    private static int TOOLTIP_YOFFSET = 7;
    /**
     * Constructor arguments in order: open delay, fade-in, visible time, close delay, fade-out,
     * hide-on-exit. A tooltip here opens 500 ms after the pointer stops moving, fades in over 10
     * ms, stays 5000 ms and fades out over 200 ms.
     */
    private static TooltipBehavior BEHAVIOR = new TooltipBehavior(
        new Duration(500),
        new Duration(10),
        new Duration(5000),
        new Duration(100),
        new Duration(200),
        true
    ); // PRIVATE IN JAVAFX

    /**
     * Zero open delay and zero close delay, so a tooltip starts to fade in as soon as the pointer
     * moves over the node; only controls registered with fImmediate set to true use this behavior.
     */
    private static TooltipBehavior IMMEDIATE_BEHAVIOR = new TooltipBehavior(
        new Duration(0),
        new Duration(50),
        new Duration(5000),
        new Duration(0),
        new Duration(50),
        true
    ); // PRIVATE IN JAVAFX

    /**
     * The public install and uninstall always use the delayed behavior.
     */
    public static void install(Node node, Tooltip t) { install(node, t, BEHAVIOR); }
    private static void install(Node node, Tooltip t, TooltipBehavior behavior) { behavior.install(node, t); }
    public static void uninstall(Node node, Tooltip t) { uninstall(node, t, BEHAVIOR); }
    /**
     * The tooltip argument is ignored; the behavior removes whatever tooltip is stored on the
     * node.
     */
    private static void uninstall(Node node, Tooltip t, TooltipBehavior behavior) { behavior.uninstall(node); }

    public BTooltip()
    {
        this(null);
    }

    public BTooltip(String text)
    {
        super(text);
    }

    /**
     * Separate from the inherited text property read by getText(). When set to a non-null value
     * that differs from getText() while the tooltip is showing, it moves the anchor to the last
     * pointer position seen by the delayed behavior, with no offsets added.
     */
    private final StringProperty text = new SimpleStringProperty(this, "text", "")
    {
        @Override protected void invalidated()
        {
            super.invalidated();
            String value = get();
            if (isShowing() && ((value != null) && !value.equals(getText())))
            {
                setAnchorX(BEHAVIOR.lastMouseX);
                setAnchorY(BEHAVIOR.lastMouseY);
            }
        }
    };

    // PRIVATE IN JAVAFX
    final private ReadOnlyBooleanWrapper activated2 = new ReadOnlyBooleanWrapper(this, "activated");
    /**
     * Writable only from this package; outside code can only read or observe the flag.
     */
    final void setActivated2(boolean value) { activated2.set(value); }
    public final boolean isActivated2() { return activated2.get(); }
    public final ReadOnlyBooleanProperty activatedProperty2() { return activated2.getReadOnlyProperty(); }

    protected Skin<?> createDefaultSkin()
    {
        return new LTooltipSkin(this);
    }

    /**
     * Reads only the delayed behavior's hovered node. That node is still set when the activation
     * timer calls show, so CSS lookup can resolve against it there; it is cleared right after
     * showing, on exit and on press.
     */
    @Override public Styleable getStyleableParent()
    {
        // return the hovered node (if one exists), and if not then returns the style parent as defined by the superclass
        if (BEHAVIOR.hoveredNode == null)
            return super.getStyleableParent();
        else
            return BEHAVIOR.hoveredNode;
    }

    /**
     * Created on first use and then reused, so every control registered without the immediate flag
     * gets the same instance and unregister can remove it by identity.
     */
    private static ChangeListener<? super Tooltip> mlistenerTooltip;
    private static ChangeListener<? super Tooltip> getListenerTooltipChange()
    {
        if (mlistenerTooltip == null)
        {
            mlistenerTooltip = new ChangeListener<Tooltip>()
            {
                @Override public void changed(ObservableValue<? extends Tooltip> observable, Tooltip oldValue, Tooltip newValue)
                {
                    // Since the tooltip of the control has changed, update mapping to the new tooltip.
                    // The tooltip's owner node is null here, so the control is the property's bean.
                    Node ctrl = (Node) ((ReadOnlyProperty<?>) observable).getBean();
                    // Assumes the observable is the control's tooltip property, whose bean is the
                    // control itself.
                    if (oldValue != null)
                        uninstall(ctrl, oldValue, BEHAVIOR);
                    if (newValue != null)
                    {
                        // By the time change listeners run, the control's own property handling
                        // has already installed the new tooltip the standard way; removing it
                        // first keeps the standard handling and this behavior from both showing
                        // it.
                        Tooltip.uninstall(ctrl, newValue);
                        install(ctrl, newValue, BEHAVIOR);
                    }
                }
            };
        }
        return mlistenerTooltip;
    }

    /**
     * Same lazy shared-instance scheme as the listener above, but it installs on
     * IMMEDIATE_BEHAVIOR.
     */
    private static ChangeListener<? super Tooltip> mlistenerTooltipImmediate;
    private static ChangeListener<? super Tooltip> getListenerTooltipChangeImmediate()
    {
        if (mlistenerTooltipImmediate == null)
        {
            mlistenerTooltipImmediate = new ChangeListener<Tooltip>()
            {
                @Override public void changed(ObservableValue<? extends Tooltip> observable, Tooltip oldValue, Tooltip newValue)
                {
                    // Since the tooltip of the control has changed, update mapping to the new tooltip.
                    // The tooltip's owner node is null here, so the control is the property's bean.
                    Node ctrl = (Node) ((ReadOnlyProperty<?>) observable).getBean();
                    if (oldValue != null)
                        uninstall(ctrl, oldValue, IMMEDIATE_BEHAVIOR);
                    if (newValue != null)
                    {
                        Tooltip.uninstall(ctrl, newValue);
                        install(ctrl, newValue, IMMEDIATE_BEHAVIOR);
                    }
                }
            };
        }
        return mlistenerTooltipImmediate;
    }

    public static final void register(Control ctrl) { register(ctrl, false); }
    /**
     * Reacts only to later changes of the tooltip property; a tooltip already set when this is
     * called stays with the standard handling.
     */
    public static final void register(Control ctrl, boolean fImmediate)
    {
        // The assert runs only with assertions enabled; without them a null control fails with a
        // NullPointerException on tooltipProperty.
        assert (ctrl != null);
        ctrl.tooltipProperty().addListener(fImmediate ? getListenerTooltipChangeImmediate() : getListenerTooltipChange());
    }

    public static final void unregister(Control ctrl) { unregister(ctrl, false); }
    public static final void unregister(Control ctrl, boolean fImmediate)
    {
        assert (ctrl != null);
        ctrl.tooltipProperty().removeListener(fImmediate ? getListenerTooltipChangeImmediate() : getListenerTooltipChange());
        // Uninstalls from both behaviors whatever the flag, so fImmediate only selects which
        // listener is removed.
        if (ctrl.getTooltip() != null)
        {
            uninstall(ctrl, ctrl.getTooltip(), BEHAVIOR);
            uninstall(ctrl, ctrl.getTooltip(), IMMEDIATE_BEHAVIOR);
        }
    }

    /**
     * One instance serves many nodes at once; hovered node, pending tooltip and visible tooltip
     * are single fields, so each behavior handles one tooltip cycle at a time. Keyframes that
     * carry only a duration act as delays, and each onFinished starts the next step.
     */
    private static class TooltipBehavior
    {
        private Timeline activationTimer = new Timeline();
        private Timeline fadeInTimer = new Timeline();
        private Timeline hideTimer = new Timeline();
        private Timeline fadeOutTimer = new Timeline();
        private Timeline leftTimer = new Timeline();
        private Node hoveredNode;
        private Tooltip activatedTooltip;
        private Tooltip visibleTooltip;
        /**
         * Screen coordinates from the latest move over any installed node, updated before any
         * other check; the activation step places the tooltip with them.
         */
        private double lastMouseX;
        private double lastMouseY;
        /**
         * When true, leaving the node hides the tooltip at once; when false, the left timer fades
         * it out after the close delay.
         */
        private boolean hideOnExit;

        private EventHandler<MouseEvent> MOVE_HANDLER = new EventHandler<MouseEvent>()
        {
            @Override public void handle(MouseEvent event)
            {
                lastMouseX = event.getScreenX();
                lastMouseY = event.getScreenY();
                // If there is a running tooltip, don't create any new ones; just keep showing the existing one
                // i.e. the hideTimer is running
                if (hideTimer.getStatus() == Animation.Status.RUNNING)
                    return;

                // The event source is the node the handler was added to, not the child under the
                // pointer, so the properties lookup finds the installed tooltip.
                hoveredNode = (Node) event.getSource();
                // A node whose key was removed, for example by uninstall, yields null and the move
                // is ignored apart from the stored coordinates.
                Tooltip t = (Tooltip) hoveredNode.getProperties().get(TOOLTIP_PROP_KEY);
                if (t != null)
                {
                    Window owner = getWindow(hoveredNode);
                    boolean treeVisible = isWindowHierarchyVisible(hoveredNode);
                    if (owner != null && treeVisible)
                    {
                        // A running left timer means the pointer just left a node whose tooltip
                        // was showing. The new tooltip then shows at once and starts its hide
                        // timer, skipping the open delay and fade-in.
                        if (leftTimer.getStatus() == Animation.Status.RUNNING)
                        {
                            // showing the tooltip without a delay only if it is moved to a different node
                            if (visibleTooltip != null)
                            {
                                visibleTooltip.hide();
                            }
                            visibleTooltip = t;
                            t.show(owner, event.getScreenX()+TOOLTIP_XOFFSET, event.getScreenY()+TOOLTIP_YOFFSET);
                            leftTimer.stop();
                            hideTimer.playFromStart();
                        }
                        else
                        {
                            // start the normal activator timer
                            activatedTooltip = t;
                            // Restarting on every move means the open delay counts from the last
                            // move: with 500 ms, a pointer moving steadily never opens the tooltip
                            // until it rests.
                            activationTimer.stop();
                            activationTimer.playFromStart();
                        }
                    }
                }
            }
        };

        /**
         * Three cases: a pending activation is cancelled; a showing tooltip stops its hide timer,
         * is hidden if hideOnExit is set and starts the left timer; otherwise only the references
         * are cleared.
         */
        private EventHandler<MouseEvent> LEAVING_HANDLER = new EventHandler<MouseEvent>()
        {
            @Override public void handle(MouseEvent event)
            {
                if (activationTimer.getStatus() == Animation.Status.RUNNING)
                {
                    activationTimer.stop();
                }
                else if (hideTimer.getStatus() == Animation.Status.RUNNING)
                {
                    assert visibleTooltip != null;
                    hideTimer.stop();
                    if (hideOnExit)
                    {
                        visibleTooltip.hide();
                    }
                    leftTimer.playFromStart();
                }
                hoveredNode = null;
                activatedTooltip = null;
                if (hideOnExit)
                {
                    // With hideOnExit false, visibleTooltip is kept so the left timer can still
                    // fade it out.
                    visibleTooltip = null;
                }
            }
        };

        private EventHandler<MouseEvent> KILL_HANDLER = new EventHandler<MouseEvent>()
        {
            @Override public void handle(MouseEvent event)
            {
                // Wipe out any activation, visibility or left timers and hides any visible tooltip.
                activationTimer.stop();
                hideTimer.stop();
                leftTimer.stop();
                // The event argument is never read, which lets uninstall call this handler with
                // null.
                if (visibleTooltip != null)
                    visibleTooltip.hide();
                hoveredNode = null;
                activatedTooltip = null;
                visibleTooltip = null;
            }
        };

        TooltipBehavior(Duration openDelay, Duration fadeInDuration, Duration visibleDuration, Duration closeDelay, Duration fadeOutDuration, boolean hideOnExit)
        {
            this.hideOnExit = hideOnExit;
            // If it is time to activate the tool tip, show the tool tip and start a timer to hide the tooltip
            activationTimer.getKeyFrames().add(new KeyFrame(openDelay));
            activationTimer.setOnFinished(event ->
            {
                assert activatedTooltip != null;
                // Opacity goes to 0 before the fade keyframe animates it to 1. The fade timeline
                // is rebuilt on each activation because it targets that tooltip's own scene root.
                activatedTooltip.getScene().getRoot().setOpacity(0.0);
                fadeInTimer.getKeyFrames().setAll(
                    new KeyFrame(fadeInDuration, new KeyValue(activatedTooltip.getScene().getRoot().opacityProperty(), 1))
                );

                Window owner = getWindow(hoveredNode);
                boolean treeVisible = isWindowHierarchyVisible(hoveredNode);
                // If the owner window is gone or hidden, or an ancestor is invisible, nothing is
                // shown and visibleTooltip is left unchanged.
                if (owner != null && owner.isShowing() && treeVisible)
                {
                    double x = lastMouseX;
                    double y = lastMouseY;
                    NodeOrientation nodeOrientation = hoveredNode.getEffectiveNodeOrientation();
                    activatedTooltip.getScene().setNodeOrientation(nodeOrientation);

                    // In right-to-left layout the tooltip is moved left by its width. Example:
                    // pointer x 500, width 120, shown at 500 - 120 + 10 = 390.
                    if (nodeOrientation == NodeOrientation.RIGHT_TO_LEFT)
                        x -= activatedTooltip.getWidth();

                    activatedTooltip.show(owner, x+TOOLTIP_XOFFSET, y+TOOLTIP_YOFFSET);
                    if (y+TOOLTIP_YOFFSET > activatedTooltip.getAnchorY())
                    {
                        // The tooltip was pushed up by the screen edge; show it above the mouse instead.
                        activatedTooltip.hide();
                        // Example: pointer y 1000, height 40, so the tooltip is shown again at y
                        // 960 with its bottom at the pointer and no vertical offset.
                        y -= activatedTooltip.getHeight();
                        activatedTooltip.show(owner, x+TOOLTIP_XOFFSET, y);
                    }
                    visibleTooltip = activatedTooltip;
                    // Clearing the hovered node here makes getStyleableParent fall back to the
                    // superclass while the tooltip is on screen.
                    hoveredNode = null;

                    // The hide timer starts only once the fade-in ends, so the visible span is
                    // fade-in plus visible time, 10 + 5000 ms for the delayed behavior.
                    fadeInTimer.setOnFinished(event2 -> hideTimer.playFromStart());
                }
                activatedTooltip = null;
                fadeInTimer.playFromStart();
            });
            hideTimer.getKeyFrames().add(new KeyFrame(visibleDuration));
            hideTimer.setOnFinished(event ->
            {
                assert visibleTooltip != null;
                fadeOutTimer.getKeyFrames().setAll(
                    new KeyFrame(fadeOutDuration, new KeyValue(visibleTooltip.getScene().getRoot().opacityProperty(), 0))
                );
                // Captures the tooltip being faded, so if another one becomes visible during the
                // fade, only this one is hidden and visibleTooltip is cleared only while it still
                // points to this one.
                final Tooltip fading = visibleTooltip;
                fadeOutTimer.setOnFinished(event2 ->
                {
                    fading.hide();
                    if (visibleTooltip == fading)
                        visibleTooltip = null;
                });
                hoveredNode = null;
                fadeOutTimer.playFromStart();
            });
            // This forces the tooltip to stay around for a short time after the mouse moves off of the node that
            // activated the tooltip
            leftTimer.getKeyFrames().add(new KeyFrame(closeDelay));
            // With hideOnExit true the tooltip was already hidden on exit, so finishing the close
            // delay does nothing.
            leftTimer.setOnFinished(event ->
            {
                if (!hideOnExit)
                {
                    assert visibleTooltip != null;
                    fadeOutTimer.getKeyFrames().setAll(
                        new KeyFrame(fadeOutDuration, new KeyValue(visibleTooltip.getScene().getRoot().opacityProperty(), 0))
                    );
                    final Tooltip fading = visibleTooltip;
                    fadeOutTimer.setOnFinished(event2 ->
                    {
                        fading.hide();
                        if (visibleTooltip == fading)
                            visibleTooltip = null;
                    });
                    hoveredNode = null;
                    fadeOutTimer.playFromStart();
                }
            });
        }

        /**
         * Installing a second tooltip on the same node replaces its properties entry, so the
         * node's handlers then serve the new one.
         */
        private void install(final Node node, final Tooltip t)
        {
            // A null node is a no-op.
            if (node == null) return;
            node.addEventHandler(MouseEvent.MOUSE_MOVED, MOVE_HANDLER);
            node.addEventHandler(MouseEvent.MOUSE_EXITED, LEAVING_HANDLER);
            node.addEventHandler(MouseEvent.MOUSE_PRESSED, KILL_HANDLER);
            node.getProperties().put(TOOLTIP_PROP_KEY, t);
        }

        private void uninstall(final Node node)
        {
            if (node == null) return;
            node.removeEventHandler(MouseEvent.MOUSE_MOVED, MOVE_HANDLER);
            node.removeEventHandler(MouseEvent.MOUSE_EXITED, LEAVING_HANDLER);
            node.removeEventHandler(MouseEvent.MOUSE_PRESSED, KILL_HANDLER);
            // The stored tooltip is looked up before removal so that an active tooltip cycle
            // belonging to it can be torn down.
            Tooltip t = (Tooltip) node.getProperties().get(TOOLTIP_PROP_KEY);
            if (t != null)
            {
                node.getProperties().remove(TOOLTIP_PROP_KEY);
                // If the tooltip is currently activated or visible, remove these references.
                if (t.equals(visibleTooltip) || t.equals(activatedTooltip))
                {
                    // Stops all timers except the fades and hides the visible tooltip, so a node
                    // removed mid-cycle leaves no stale references.
                    KILL_HANDLER.handle(null);
                }
            }
        }

        private Window getWindow(Node node)
        {
            // Null for a null node or for a node not attached to a scene or window.
            Scene scene = node == null ? null : node.getScene();
            return scene == null ? null : scene.getWindow();
        }

        /**
         * Starts at the parent, so the node's own visible flag is not checked. Returns false for a
         * null node or when any ancestor is invisible, for example a node inside a hidden VBox.
         */
        private boolean isWindowHierarchyVisible(Node node)
        {
            boolean treeVisible = node != null;
            Parent parent = node == null ? null : node.getParent();
            while (parent != null && treeVisible)
            {
                treeVisible = parent.isVisible();
                parent = parent.getParent();
            }
            return treeVisible;
        }
    }
}
