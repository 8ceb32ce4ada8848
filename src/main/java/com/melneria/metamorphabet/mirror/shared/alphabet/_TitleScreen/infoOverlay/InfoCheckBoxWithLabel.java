/*
 * Builds a labelled checkbox that toggles when pressed rather than on release. build draws the
 * label, an outlined square and a filled inner square. updateState stores the selection and shows
 * or hides that inner square. Bounds are measured from everything build added, so the parent's hit
 * test covers the label as well as the box.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class InfoCheckBoxWithLabel extends InfoButtonParent {

    private boolean _selected;

    private Shape innerBox;

    public InfoCheckBoxWithLabel() {}

    public InfoCheckBoxWithLabel(String lbl, Palette pal, boolean initVal) {
        if (getClass() == InfoCheckBoxWithLabel.class) {
            initializeInfoCheckBoxWithLabel(lbl, pal, initVal);
        }
    }
    protected void initializeInfoCheckBoxWithLabel(String lbl, Palette pal, boolean initVal) {
        super.initializeInfoButtonParent(lbl, pal);
        // The initial value is applied after the parent initializer, because innerBox exists only
        // once build has run.
        updateState(initVal);
    }
    @Override
    protected void build(String lbl, Palette pal) {
        DisplayObject lbl2 = Globals.makeSymbolSprite(lbl);
        Globals.setObjectColor(lbl2, pal.getColor("text"));
        addChild(lbl2);
        double spacing = 5;
        double boxSize = 20;
        Shape outerBox = new Shape();
        addChild(outerBox);
        outerBox.graphics.lineStyle(2, pal.getColor("text"));
        // The outline is a 20x20 square from x=5 to 25, sitting just above y=0 (y from -20 to 0).
        outerBox.graphics.drawRect(spacing, -boxSize, boxSize, boxSize);
        innerBox = new Shape();
        addChild(innerBox);
        innerBox.graphics.beginFill(pal.getColor("text"));
        // The inner square is inset by 3 on each side: 14x14, from x=8 and y=-17.
        innerBox.graphics.drawRect(spacing + 3, -(boxSize - 3), boxSize - 6, boxSize - 6);
    }
    @Override
    protected void setBounds() {
        // Measured in this sprite's own space, after build has added the label and both boxes.
        _bounds.matchRect(getBounds(this));
    }
    @Override
    protected void onTouch(TouchTracker _t) {
        Globals.fireSound("checkbox.tick");
        // The selection flips on press and plays its own sound in place of the parent's press
        // sound.
        updateState(!_selected);
    }
    @Override
    protected void onRelease(TouchTracker _t) {}
    @Override
    protected void updateState(boolean _val) {
        _selected = _val;
        innerBox.setVisible(_val);
    }
    public boolean isSelected() {
        return _selected;
    }
}
