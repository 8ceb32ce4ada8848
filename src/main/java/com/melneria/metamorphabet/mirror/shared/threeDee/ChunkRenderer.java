/*
 * Fills a strip outline given as a point list whose first half runs along one edge and whose
 * second half runs back along the other. Points n and n+1 together with the mirrored point maxIndx
 * - n form a triangle, and the sign of its area gives that step's facing; wherever the facing
 * flips, a new chunk begins. Chunk starts, facings and depth keys are held in three members that
 * are reused and cleared at the start of each render call. The sorter orders the chunks by depth
 * key, and they are filled in that order; renderShape2d picks a color by facing, while
 * renderShape3d also picks the back or front Graphics.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.IndexSorter;

public class ChunkRenderer {
	//			•••••• Vrbls ••••••
	//======= private ========
	private IntArray _chunkFacings;
	/**
	 * Start index of each chunk along the first edge, plus a final end index; chunk k spans
	 * entries k and k+1, so it always holds one more entry than _chunkFacings.
	 */
	private IntArray _chunkSeperatorIndices;
    /**
     * One depth key per chunk, kept in step with _chunkFacings; after sort, getIndex(n) is used as
     * the chunk index of the n-th sorted key.
     */
    private IndexSorter _liteSorter;
	//			•••••• Constructors & Initializers ••••••
	public ChunkRenderer() {
		super();
		if (getClass() == ChunkRenderer.class) {
			initializeChunkRenderer();
			}
		}
	protected void initializeChunkRenderer() {
		_chunkSeperatorIndices = new IntArray();
		_chunkFacings = new IntArray();
        _liteSorter = new IndexSorter();
		}
	//			•••••• Methods ••••••
	public void renderShape2d(Graphics g, PointArray ptArr, int depthDir, int windingDir, int darkColr, int lightColr, double lw) {
		_chunkSeperatorIndices.length = 0;
		_chunkSeperatorIndices.push(0);
		_chunkFacings.length = 0;

		int maxIndx = ptArr.length - 1;
		int ll = ptArr.length / 2;
		int lastWd = 0;
        _liteSorter.clear();
		for (int n = 0; n < ll; n++) {
			CGPoint ptA = ptArr.get(n);
			CGPoint ptB = ptArr.get(n + 1);
			CGPoint ptC = ptArr.get(maxIndx - n);
			// Shoelace sum, twice the signed area of triangle A, B, C; for A(0,0), B(1,0), C(0,1)
			// it is -1, giving 1, and windingDir then flips which orientation counts as -1.
			int wd = (((ptA.x + ptB.x) * (ptA.y - ptB.y) + (ptB.x + ptC.x) * (ptB.y - ptC.y) + (ptC.x + ptA.x) * (ptC.y - ptA.y)) > 0 ? -1 : 1) * windingDir;
			// lastWd starts at 0, so the first triangle never causes a split; the facing pushed
			// belongs to the chunk that just ended.
			if (wd * lastWd < 0) {
				_chunkSeperatorIndices.push(n);
				_chunkFacings.push(lastWd);
                // Multiplying by depthDir lets a caller reverse the draw order along the strip.
                _liteSorter.addValue(n * depthDir);
				}
			lastWd = wd;
			}
		// Closes the last chunk at ll - 1 unless a split already landed exactly there, which keeps
		// the separator and facing counts in step.
		if (_chunkSeperatorIndices.get(_chunkSeperatorIndices.length - 1) != ll - 1) {
			_chunkFacings.push(lastWd);
            _liteSorter.addValue(ll * depthDir);
			_chunkSeperatorIndices.push(ll - 1);
			}
		int numChunks = _chunkSeperatorIndices.length - 1;
        _liteSorter.sort();
		for (int n = 0; n < numChunks; n++) {
            int indx = _liteSorter.getIndex(n);
			int iA = _chunkSeperatorIndices.get(indx);
			int iB = _chunkSeperatorIndices.get(indx + 1);

			// A facing of -1 gets darkColr; any other value gets lightColr.
			int colr = _chunkFacings.get(indx) == -1 ? darkColr : lightColr;
            // With lw of 0 or less there is no lineStyle call, so g keeps whatever line style it
            // already had.
            if (lw > 0) {
                g.lineStyle(lw, colr);
            }
			g.beginFill(colr);
			// Each chunk is traced as a closed band, forward along the first edge and back along
			// the mirrored points; with 10 points, chunk 0 to 2 visits 0, 1, 2, then 7, 8, 9.
			for (int i = iA; i <= iB; i++) {
				CGPoint pt = ptArr.get(i);
				if (i == iA) g.moveTo(pt.x, pt.y);
				else g.lineTo(pt.x, pt.y);
				}
			for (int i = iB; i >= iA; i--) {
				CGPoint pt = ptArr.get(maxIndx - i);
				g.lineTo(pt.x, pt.y);
				}
			}
		}
	public void renderShape3d(Graphics bg, Graphics fg, CustomArray<ThreeDeePoint> pts, int innerColr, int outerColr) {
		renderShape3d(bg, fg, pts, innerColr, outerColr, false);
		}
	public void renderShape3d(Graphics bg, Graphics fg, CustomArray<ThreeDeePoint> pts, int innerColr, int outerColr, boolean complexDepth) {
		_chunkSeperatorIndices.length = 0;
		_chunkSeperatorIndices.push(0);
		_chunkFacings.length = 0;

		int maxIndx = pts.getLength() - 1;
		int ll = (int)(pts.getLength() / 2.0);
		int lastWd = 0;
		int wd;
		CustomArray<ThreeDeePoint> ptArr = pts;
		ThreeDeePoint ptA, ptB, ptC;
		ptB = null;
		_liteSorter.clear();
        double depthVal = 0;
		for (int n = 0; n < ll; n++) {
			ptA = ptArr.get(n);
			ptB = ptArr.get(n + 1);
			ptC = ptArr.get(maxIndx - n);
			// Same area test as in renderShape2d, but on projected vx and vy and with no winding
			// flip.
			wd = (((ptA.vx + ptB.vx) * (ptA.vy - ptB.vy) + (ptB.vx + ptC.vx) * (ptB.vy - ptC.vy) + (ptC.vx + ptA.vx) * (ptC.vy - ptA.vy)) > 0 ? -1 : 1);
			// With complexDepth, the key is a running sum of the average depth of the two edges up
			// to this step; otherwise it is ptB.depth at the split.
			if (complexDepth) {	depthVal += (ptA.depth + ptC.depth) / 2;	}
			if (wd * lastWd < 0) {
				_chunkSeperatorIndices.push(n);
				_chunkFacings.push(lastWd);
                _liteSorter.addValue(complexDepth ? depthVal : ptB.depth);
				}
			lastWd = wd;
			}
		// Here the last chunk is always closed at ll - 1, with no check for a split at that index.
		_chunkFacings.push(lastWd);
        _liteSorter.addValue(complexDepth ? depthVal : ptB.depth);
		_chunkSeperatorIndices.push(ll - 1);
		int numChunks = _chunkSeperatorIndices.length - 1;
        _liteSorter.sort();
		Graphics g;
		for (int n = 0; n < numChunks; n++) {
            int indx = _liteSorter.getIndex(n);
			int iA = _chunkSeperatorIndices.get(indx);
			int iB = _chunkSeperatorIndices.get(indx + 1);
			// A facing of -1 draws on bg with innerColr, and any other on fg with outerColr, so
			// the two sides land on separate Graphics.
			if (_chunkFacings.get(indx) == -1 ) g = bg;
			else g = fg;
			g.beginFill(_chunkFacings.get(indx) == -1 ? innerColr : outerColr);
			ThreeDeePoint pt;
			for (int i = iA; i <= iB; i++) {
				pt = ptArr.get(i);
				if (i == iA) g.moveTo(pt.vx, pt.vy);
				else g.lineTo(pt.vx, pt.vy);
				}
			for (int i = iB; i >= iA; i--) {
				pt = ptArr.get(maxIndx - i);
				g.lineTo(pt.vx, pt.vy);
				}
			}
		}
	}
