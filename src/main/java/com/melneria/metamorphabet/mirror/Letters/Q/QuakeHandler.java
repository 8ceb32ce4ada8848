/*
 * Builds a 3D part from a sliced letter. Each labelled path becomes a QuakeChunk placed at its
 * grid cell, and each chunk gets a destination from scatterPositions looked up by that same label.
 * step, customRender, setThickness and breakApart apply the call to every chunk in creation order.
 * A touch handler bound to this part reports touches through onTouch once setTouchActive enables
 * it.
 */
package com.melneria.metamorphabet.mirror.Letters.Q;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Q.quake.QuakeChunk;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;

public class QuakeHandler extends ThreeDeePart {

  private TouchHandler _touchHandler;
  private CustomArray<QuakeChunk> chunks;
  private boolean _breakingApart;

  public QuakeHandler() {
  }

  public QuakeHandler(ThreeDeePoint aPt, Invoker onTouch, BezierGroup slicedLetterGroup, ObjPosSet scatterPositions, double thickness, int bgColr, int faceColr, int sideColr) {
    // Only the exact class initializes here, so a subclass must call initializeQuakeHandler itself
    // before any other method touches chunks or the touch handler.
    if (getClass() == QuakeHandler.class) {
      initializeQuakeHandler(aPt, onTouch, slicedLetterGroup, scatterPositions, thickness, bgColr, faceColr, sideColr);
    }
  }

  protected void initializeQuakeHandler(ThreeDeePoint aPt, Invoker onTouch, BezierGroup slicedLetterGroup, ObjPosSet scatterPositions, double thickness, int bgColr, int faceColr, int sideColr) {
    super.initializeThreeDeePart(aPt);

    chunks = new CustomArray<QuakeChunk>();
    CGPoint unitPos;
    Sorter<QuakeChunk> releaseSorter = new Sorter<QuakeChunk>();

    // Each grid cell is this many units square, and the cell arithmetic below is built on it.
    double pieceUnitSize = 100.0;

    int col;
    int row;
    BezierPath path;
    QuakeChunk chunk;
    PointSet pts;
    ObjPosData destPos;
    String lbl;
    CGPoint chunkShift;
    CustomArray<BezierPath> paths = slicedLetterGroup.getPaths();
    int i, n;
    n = paths.getLength();
    for (i = 0; i < n; i++) {
      path = paths.get(i);
      lbl = path.label;
      // path labels encode the grid cell as column digit then row digit
      col = Globals.stringToInt(Globals.getSubstr(lbl, 0, 1));
      row = Globals.stringToInt(Globals.getSubstr(lbl, 1, 1));
      // This is the cell center on a 4-column by 8-row grid centered on the origin: x = -200 +
      // col*100 + 50 and y = -400 + row*100 + 50. For example, label "00" gives (-150, -350) and
      // "37" gives (150, 350).
      unitPos = Point2d.getTempPoint(-pieceUnitSize * (4 * (1 / 2.0)) + col * pieceUnitSize + pieceUnitSize / 2, -pieceUnitSize * (8 * (1 / 2.0)) + row * pieceUnitSize + pieceUnitSize / 2);

      // The path is moved so its points sit around the cell center. setInitPos then puts the chunk
      // back at unitPos, which keeps the letter's layout.
      path.shiftPoints(-unitPos.x, -unitPos.y);
      pts = PointSet.make(path.getPointDistroHandler().numPoints);

      PointSet.setPointSetFromBezierPath(pts, path, true);

      chunk = new QuakeChunk(anchorPoint, pts, thickness);
      // Letter y is mapped onto the negative z axis, with y fixed at 0.
      chunk.setInitPos(unitPos.x, 0, -unitPos.y);
      chunk.setColors(faceColr, sideColr);
      addPart(chunk);
      chunks.push(chunk);
      // scatterPositions must hold an entry for every path label, because its fields are read
      // directly.
      destPos = scatterPositions.getObject(path.label);
      // The destination rotation is negated and shifted by a quarter turn.
      chunk.setDestPos(destPos.x, destPos.y, -destPos.rote - Math.PI / 2);


      releaseSorter.addObject(chunk, unitPos.y);


    }
    releaseSorter.sort();
    // The touch handler is created last, after every chunk has been added as a child part.
    _touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), onTouch, null);

  }

  public void setTouchActive(boolean boo) {
    _touchHandler.setActive(boo);
  }

  public void step() {
    int chunkCount = chunks.getLength();
    QuakeChunk chunk;
    int i;
    for (i = 0; i < chunkCount; i++) {
      chunk = chunks.get(i);
      chunk.step();
    }
  }

  /**
   * This returns true when every chunk is complete, and it also returns true when there are no
   * chunks.
   */
  public boolean isComplete() {
    int chunkCount = chunks.getLength();
    QuakeChunk chunk;
    int i;
    for (i = 0; i < chunkCount; i++) {
      chunk = chunks.get(i);
      if (!chunk.isComplete()) {
        return false;
      }
    }
    return true;
  }

  public void customRender(ThreeDeeTransform trans) {
    int chunkCount = chunks.getLength();
    QuakeChunk chunk;
    int i;
    for (i = 0; i < chunkCount; i++) {
      chunk = chunks.get(i);
      // Each chunk is located with this frame's transform before it renders. updateDepths runs
      // only after all chunks are done.
      chunk.customLocate(trans);
      chunk.customRender(trans);
    }
    updateDepths();
  }

  public void setThickness(double val) {
    int chunkCount = chunks.getLength();
    QuakeChunk chunk;
    int i;
    for (i = 0; i < chunkCount; i++) {
      chunk = chunks.get(i);
      chunk.setThickness(val);
    }
  }

  public void breakApart() {
    // Nothing in this class clears this flag, so isBreakingApart stays true once this has been
    // called.
    _breakingApart = true;
    int chunkCount = chunks.getLength();
    QuakeChunk chunk;
    int i;
    for (i = 0; i < chunkCount; i++) {
      chunk = chunks.get(i);
      chunk.breakApart();
    }
  }

  public boolean isBreakingApart() {
    return _breakingApart;
  }
}
