/*
 * Toggle switch whose default skin is an LToggleSwitchSkin. getToggleSkin casts the current skin,
 * which is null until a skin is created.
 */
package se.obmevo.fx;

import org.controlsfx.control.ToggleSwitch;

import se.obmevo.fx.skin.LToggleSwitchSkin;

public class BToggleSwitch extends ToggleSwitch {

    @Override
    protected LToggleSwitchSkin createDefaultSkin() {
        return new LToggleSwitchSkin(this);
    }

    public LToggleSwitchSkin getToggleSkin() {
        return (LToggleSwitchSkin) super.getSkin();
    }

}
