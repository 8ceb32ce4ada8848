/*
 * Combines several depth sources into one depth. Each DepthObject is wrapped in a DepthHandler,
 * and getDepth reports the highest or lowest of their depths, as chosen at setup.
 */
package com.melneria.metamorphabet.custom;

public class MultiDepthHandler implements DepthObject {
    
    private CustomArray<DepthHandler> _objArr;
    private boolean _doMax;
    
    public MultiDepthHandler() { }
    
    /**
     * Initializes only when the object is exactly a MultiDepthHandler; subclasses must call
     * initializeMultiDepthHandler themselves, as must users of the no-argument constructor.
     */
    public MultiDepthHandler(CustomArray<DepthObject> objArr, boolean returnHighest) {
        if (getClass() == MultiDepthHandler.class) {
            this.initializeMultiDepthHandler(objArr, returnHighest);
        }
    }
    
    protected void initializeMultiDepthHandler(CustomArray<DepthObject> objArr, boolean returnHighest) {
        

        _objArr = new CustomArray<DepthHandler>();
        int ii;
        int ll = objArr.getLength();
        DepthObject obj;
        for (ii = 0; ii < ll; ii++) {
            obj = objArr.get(ii);
            _objArr.push(new DepthHandler(obj));
        }
        _doMax = returnHighest;
        

        
    }

    @Override
    public double getDepth() {
        // Needs at least one handler, because the first one seeds the result before the max or min
        // fold over the rest.
        double rslt = _objArr.get(0).getDepth();
        int n;
        int ll = _objArr.getLength();
        for (n = 1; n < ll; n++) {
            if (_doMax) {
                rslt = Globals.max(_objArr.get(n).getDepth(), rslt);

            } else {
                rslt = Globals.min(_objArr.get(n).getDepth(), rslt);
            }
        }
        return rslt;
    }
    
}
