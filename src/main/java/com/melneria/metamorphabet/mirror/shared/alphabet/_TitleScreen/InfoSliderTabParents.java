/*
 * Builds a press-and-hold info tab. The touch callback does nothing; instead step() reads whether
 * the touch handler is engaged and moves a fill counter up while held and down when released.
 * updateRender turns that progress into the width of a translucent bar, clipped to the arrow
 * outline. Once the counter completes, each step reports a positive result while the tab is
 * active.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen;

import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.SymbolSprite;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.InfoSliderTab;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class InfoSliderTabParents extends InfoSliderTab {

    private static final boolean DO_PRESS_LABEL = false;

    ProgCounter _inflateCounter;
    private ProgCounter _fillCounter;

    private Shape bgBar;
    private Shape fillBar;
    private Shape fillMask;
    private SymbolSprite pressLabel;

    public InfoSliderTabParents() {}

    public InfoSliderTabParents(Invoker _onTouchCallback, int _xDir, double widthVal, Palette pal) {
        if (getClass() == InfoSliderTabParents.class) {
            initializeInfoSliderTabParents(_onTouchCallback, _xDir, widthVal, pal);
        }
    }

    protected void initializeInfoSliderTabParents(Invoker _onTouchCallback, int _xDir, double widthVal, Palette pal) {
        super.initializeInfoSliderTab(_onTouchCallback, _xDir, widthVal, pal);
        // The fill counter's length of 180 sets how many engaged steps it takes to reach full.
        _fillCounter = new ProgCounter(180);
        _inflateCounter = new ProgCounter(10);
    }
    @Override
    protected void onTouch(TouchTracker _touch) {}
    @Override
    protected void buildForm() {
        slideShell = new Sprite();

        fillMask = new Shape();
        drawArrowToGraphics(fillMask.graphics, 0);
        bgBar = new Shape();
        drawArrowToGraphics(bgBar.graphics, _palette.getColor("bg"));
        fillBar = new Shape();
        fillBar.graphics.beginFill(_palette.getColor("fill"), 0.5);
        // The rectangle is 70 tall, centred on y=0, and drawn from its own origin back toward the
        // tab's origin. With xDir=1 and _totalWidth=200, it spans local x from 0 to -200 and is
        // then placed at x=200, so it covers 0..200. Scaling x to 0.5 leaves 100..200, so the bar
        // grows from the far end inward.
        fillBar.graphics.drawRect(0, -35, -_totalWidth * _xDir, 70);
        fillBar.setX(_totalWidth * _xDir);

        addChild(slideShell);
        slideShell.addChild(bgBar);
        addLabel("info", _palette.getColor("label"));
        slideShell.addChild(fillBar);
        slideShell.addChild(fillMask);
        // The fill bar is masked by the arrow drawn into fillMask, so only the part inside the
        // arrow outline shows.
        MaskBridge.setTextureMask(fillBar, fillMask);
    }
    @Override
    public void step() {
        super.step();
        // After completion the counters stop stepping, so the bar stays full; onTouchResult(true)
        // is then called on every step while _isActive holds.
        if (_fillCounter.getIsComplete()) {
            if (_isActive) {
                onTouchResult(true);
            }
        } else {
            _inflateCounter.step(_touchHandler.isEngaged() ? 1.0 : -1);
            // While engaged, progress rises by 1 per step; otherwise it falls by 2, so a release
            // undoes progress twice as fast as holding built it. For example, 90 held steps are
            // undone in 45.
            _fillCounter.step(_touchHandler.isEngaged() ? 1 : -2);
        }
    }
    @Override
    protected void updateRender() {
        super.updateRender();
        fillBar.setScaleX(_fillCounter.getProg());
    }
}
