/*
 * Piecewise linear gain envelope defined by vertex times and amounts. The constructor scales the
 * times by the duration and trims near-duplicate end vertices, then getGainFactorAtPosition finds
 * the segment around a position and blends its two amounts.
 */
package com.melneria.metamorphabet.custom;

public class MultiFadeEnvelope extends Envelope {
    
    private final int frameCount;
    private final CustomArray<Object> _tables;
    private final FloatArray _vertexTimes;
    private final FloatArray _vertexAmounts;
    
    public MultiFadeEnvelope(Object descriptor, double dur, FloatArray vertexTimes, FloatArray vertexAmounts) {

        // Length in frames at the sample rate constant, rounded down.
        frameCount = Globals.floor(AudioUtils.RATE_44100 * dur);
        _tables = new CustomArray<>();
        _vertexTimes = new FloatArray();
        _vertexAmounts = new FloatArray();
        // Fills fresh arrays; times become absolute by multiplying by dur, so 0.5 with dur 2
        // becomes 1.
        for (int n = 0; n < vertexTimes.length; n++) {
            _vertexTimes.set(n, vertexTimes.get(n) * dur);
            _vertexAmounts.set(n, vertexAmounts.get(n));
        }
        
        // If the first two times are under 0.001 apart, the first vertex is dropped. This needs at
        // least two vertices.
        if (Math.abs(_vertexTimes.get(0) - _vertexTimes.get(1)) < 0.001) {
            _vertexTimes.remove(0);
            _vertexAmounts.remove(0);
        }
        
        int ll = _vertexTimes.length;
        // The same trim at the end: when the last two times nearly coincide, the last vertex is
        // popped.
        if (Math.abs(_vertexTimes.get(ll - 1) - _vertexTimes.get(ll - 2)) < 0.001) {
            _vertexTimes.pop();
            _vertexAmounts.pop();
        }
        
    }
    
    public void preRender() {
    }
    
    /**
     * Positions outside the vertex range return 0. A position exactly on an inner vertex matches
     * the earlier segment first because of the break. With times 0, 1, 2, pos 0.5 gives prog 0.5
     * in the first segment.
     */
    @Override
    public double getGainFactorAtPosition(double pos) {
        double blendFloats;
        blendFloats = 0;
        int numVertices = _vertexTimes.length;
        for (int n = 0; n < numVertices - 1; n++) {
            int nextIndex = n + 1;
            if ( (_vertexTimes.get(n) <= pos) && (_vertexTimes.get(nextIndex) >= pos) ) {
                double timeA = _vertexTimes.get(n);
                double timeB = _vertexTimes.get(nextIndex);
                double prog = (pos - timeA)/(timeB - timeA);
                blendFloats = Globals.blendFloats( _vertexAmounts.get(n), _vertexAmounts.get(nextIndex), prog );
                break;
            }
        }
        return blendFloats;
    }
    
    public FloatArray getVertexTimes() {
        return _vertexTimes;
    }
    public FloatArray getVertexAmps() {
        return _vertexAmounts;
    }
    
    public int numPoints() {
        return _vertexAmounts.length;
    }
}
