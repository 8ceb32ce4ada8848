/*
 * Builds a rounded-rectangle button with a scaled label and an optional offset shadow, and can
 * slide it onto the screen. InfoButtonParent supplies touch handling, which calls updateState to
 * repaint and, on release, this class's callback. For the slide-in, call initFade and setPosition
 * first. Then stepFade is called once per frame: a delay counter runs before a fade counter, and
 * setFade offsets the button from its recorded position by an amount that shrinks as the eased
 * progress grows.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class InfoButton extends InfoButtonParent {

    private Invoker _callback;
    private Shape _bgLayer;
    private DisplayObject _label;

    private int _pressColor;
    private int _fillColor;
    private int _shadowColor;
    private int _textColor;

    private double _scl;
    private double _yExt;
    private double _cornerRad;

    private int _xDir;
    private int _yDir;
    private CGPoint _initCoords;
    private boolean _hasShadow;
    private ProgCounter _fadeInCounter;
    private ProgCounter _fadeDelayCounter;

    public InfoButton() {}

    /**
     * These overloads fill in defaults: scale 1, no extra height, corner radius 10, no shadow and
     * shadow colour 0.
     */
    public InfoButton(String lbl, Palette pal, Invoker callback) {
        this(lbl, pal, callback, 1, 0, 10, false);
    }
    public InfoButton(String lbl, Palette pal, Invoker callback, double scl) {
        this(lbl, pal, callback, scl, 0, 10, false);
    }
    public InfoButton(String lbl, Palette pal, Invoker callback, double scl, double yExt) {
        this(lbl, pal, callback, scl, yExt, 10, false);
    }
    public InfoButton(String lbl, Palette pal, Invoker callback, double scl, double yExt, double cornerRad) {
        this(lbl, pal, callback, scl, yExt, cornerRad, false);
    }
    public InfoButton(String lbl, Palette pal, Invoker callback, double scl, double yExt, double cornerRad, boolean hasShadow) {
        this(lbl, pal, callback, scl, yExt, cornerRad, hasShadow, 0);
    }
    public InfoButton(String lbl, Palette pal, Invoker callback, double scl, double yExt, double cornerRad, boolean hasShadow, int shadowColr) {
        // Only an exact InfoButton initializes here; subclasses call initializeInfoButton
        // themselves.
        if (getClass() == InfoButton.class) {
            initializeInfoButton(lbl, pal, callback, scl, yExt, cornerRad, hasShadow, shadowColr);
        }
    }
    protected void initializeInfoButton(String lbl, Palette pal, Invoker callback) {
        initializeInfoButton(lbl, pal, callback, 1, 0, 10, false);
    }
    protected void initializeInfoButton(String lbl, Palette pal, Invoker callback, double scl) {
        initializeInfoButton(lbl, pal, callback, scl, 0, 10, false);
    }
    protected void initializeInfoButton(String lbl, Palette pal, Invoker callback, double scl, double yExt) {
        initializeInfoButton(lbl, pal, callback, scl, yExt, 10, false);
    }
    protected void initializeInfoButton(String lbl, Palette pal, Invoker callback, double scl, double yExt, double cornerRad) {
        initializeInfoButton(lbl, pal, callback, scl, yExt, cornerRad, false);
    }
    protected void initializeInfoButton(String lbl, Palette pal, Invoker callback, double scl, double yExt, double cornerRad, boolean hasShadow) {
        initializeInfoButton(lbl, pal, callback, scl, yExt, cornerRad, hasShadow, 0);
    }
    protected void initializeInfoButton(String lbl, Palette pal, Invoker callback, double scl, double yExt, double cornerRad, boolean hasShadow, int shadowColr) {
        // Every field is set before the parent initializer runs, because that initializer calls
        // build and setBounds, which read _textColor and _scl.
        _fillColor = pal.getColor("fill");
        _pressColor = pal.getColor("press");
        _textColor = pal.getColor("text");
        _shadowColor = shadowColr;
        _callback = callback;
        _scl = scl;
        _yExt = yExt;
        _cornerRad = cornerRad;
        _hasShadow = hasShadow;
        super.initializeInfoButtonParent(lbl, pal);
        // Called only after the parent has filled _bounds, because updateState draws from it.
        updateState(false);
    }

    @Override
    protected void setBounds() {
        // The bounds are centred on the origin, with a 12-unit margin scaled by _scl and 1.5 extra
        // on the right. For example, a 100x20 label at scale 1 gives x from -62 to 63.5 and y from
        // -22 to 22.
        double hMargin = 12 * _scl, vMargin = 12 * _scl;
        double w, h;
        w = _label.getWidth(); h = _label.getHeight();
        _bounds.xMin = -w / 2 - hMargin;
        _bounds.yMin = -h / 2 - vMargin;
        _bounds.xMax = w / 2 + hMargin + 1.5;
        _bounds.yMax = h / 2 + vMargin;
    }
    @Override
    protected void build(String lbl, Palette pal) {
        _bgLayer = new Shape();
        addChild(_bgLayer);
        _label = Globals.makeSymbolSprite(lbl);
        addChild(_label);
        Globals.setObjectColor(_label, _textColor);
        _label.setScaleX(_scl);
        _label.setScaleY(_scl);
    }
    @Override
    protected void updateState(boolean _isPressed) {
        // Each call adds shapes to the layer's existing graphics, painting the new colour over
        // what is already there.
        int color = _isPressed ? _pressColor : _fillColor;
        if (_hasShadow) {
            double xOff = 3;
            double yOff = 0;
            _bgLayer.graphics.beginFill(_shadowColor);
            // The shadow is the same rounded rectangle shifted 3 units right and drawn first, so
            // the button face covers all of it except a strip on the right. _yExt lengthens both
            // shapes downward.
            _bgLayer.graphics.drawRoundRect(_bounds.xMin + xOff, _bounds.yMin + yOff, _bounds.getWidth(), _bounds.getHeight() + _yExt, _cornerRad, _cornerRad);
        }
        _bgLayer.graphics.beginFill(color);
        _bgLayer.graphics.drawRoundRect(_bounds.xMin, _bounds.yMin, _bounds.getWidth(), _bounds.getHeight() + _yExt, _cornerRad, _cornerRad);
    }
    @Override
    protected void onRelease(TouchTracker _touch) {
        super.onRelease(_touch);
        // The callback runs after super has played the release sound and redrawn the unpressed
        // state.
        _callback.invokeAndClear();
    }
    /**
     * Only the label sprite is swapped; _bounds and the drawn background keep the size computed
     * for the previous label.
     */
    public void replaceLabel(String _newLabel) {
        removeChild(_label);
        _label = Globals.makeSymbolSprite(_newLabel);
        _label.setScaleX(_scl);
        _label.setScaleY(_scl);
        addChild(_label);
        Globals.setObjectColor(_label, _textColor);
    }
    /**
     * This must run before stepFade, setFade, isFullyActive or reset, since those read the
     * counters and directions set here.
     */
    public void initFade(double _fadeLength, double _fadeDelayLength, int _xDir, int _yDir) {
        _fadeInCounter = new ProgCounter(_fadeLength);
        _fadeDelayCounter = new ProgCounter(_fadeDelayLength);
        this._xDir = _xDir; this._yDir = _yDir;
    }
    public void stepFade() {
        // The delay counter advances on every call, but the fade counter moves only once the delay
        // has completed, so the button holds its offset position for the delay length.
        _fadeDelayCounter.step(1);
        if (_fadeDelayCounter.getIsComplete()) {
            _fadeInCounter.step(1);
        }
        setFade(_fadeInCounter.getProg());
    }
    public void setFade(double _prog) {
        // The offset is a full FrameBounds.width along _xDir and 150 along _yDir, each scaled by 1
        // - easeOut(prog). For example, with _xDir = -1, _yDir = 0 and an eased value of 0.75, x =
        // initX - 0.25 * FrameBounds.width and y = initY.
        setX(_initCoords.x + FrameBounds.width * (1 - Curves.easeOut(_prog)) * _xDir);
        setY(_initCoords.y + (150) * (1 - Curves.easeOut(_prog)) * _yDir);
    }
    public void setPosition(double _x, double _y) {
        // This records the resting position used by setFade; it does not move the sprite itself.
        _initCoords = Point2d.match(_initCoords, Point2d.getTempPoint(_x, _y));
    }
    public boolean isFullyActive() {
        return _fadeInCounter.getIsComplete();
    }
    public void reset() {
        // Both counters restart and the button returns to its fully offset starting position.
        _fadeDelayCounter.reset();
        _fadeInCounter.reset();
        setFade(0);
    }
}
