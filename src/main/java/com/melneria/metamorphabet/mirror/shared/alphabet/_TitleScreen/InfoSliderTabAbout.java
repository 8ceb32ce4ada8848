/*
 * Builds an arrow-shaped info tab that highlights on the first touch. buildForm stacks a
 * background arrow, the label and a hidden fill arrow inside slideShell. onTouch shows the fill
 * and reports a positive result to InfoSliderTab straight away.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen;

import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.InfoSliderTab;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class InfoSliderTabAbout extends InfoSliderTab {

    private Shape bg;
    private Shape fill;

    public InfoSliderTabAbout() {}

    public InfoSliderTabAbout(Invoker _onTouchCallback, int _xDir, double widthVal, Palette pal) {
        // The exact-class check means only a direct instance initializes here; a subclass must
        // call initializeInfoSliderTabAbout itself, or it stays uninitialized.
        if (getClass() == InfoSliderTabAbout.class) {
            initializeInfoSliderTabAbout(_onTouchCallback, _xDir, widthVal, pal);
        }
    }

    protected void initializeInfoSliderTabAbout(Invoker _onTouchCallback, int _xDir, double widthVal, Palette pal) {
        super.initializeInfoSliderTab(_onTouchCallback, _xDir, widthVal, pal);
    }
    @Override
    protected void buildForm() {
        slideShell = new Sprite();
        bg = new Shape();
        drawArrowToGraphics(bg.graphics, _palette.getColor("bg"));
        fill = new Shape();
        drawArrowToGraphics(fill.graphics, _palette.getColor("fill"), 0.9);

        addChild(slideShell);
        slideShell.addChild(bg);
        addLabel("info", _palette.getColor("label"));
        // The fill is added after the label, so when shown it covers the label; it starts hidden
        // until onTouch.
        slideShell.addChild(fill);
        fill.setVisible(false);
    }
    @Override
    protected void onTouch(TouchTracker _touch) {
        fill.setVisible(true);
        super.onTouchResult(true);
    }
}
