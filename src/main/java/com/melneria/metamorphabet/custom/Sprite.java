/*
 * Acts as a display container that keeps an ordered child list and passes parent, root, matrix,
 * update-flag, bounds and hit-test work down the tree. A child sits in at most one container:
 * adding it removes it from its previous parent first, and removing it releases its parent.
 * Children's roots are refreshed whenever this sprite's parent or root changes, and cleared on
 * release.
 */
package com.melneria.metamorphabet.custom;

import android.graphics.Matrix;
import android.util.Log;

import java.util.ArrayList;

public class Sprite extends DisplayObject {

	private ArrayList<DisplayObject> _children;

	public Sprite() {
		// Only a plain Sprite initializes here; subclasses must call initializeSprite themselves,
		// as TestStage does.
		if (this.getClass() == Sprite.class) initializeSprite();
	}

	protected void initializeSprite() {
		super.initializeDisplayObject();
		_children = new ArrayList<DisplayObject>();
	}
	
	public void setAsRoot() {
		setRoot(this);
	}
	public void setParent(Sprite obj) {
		super.setParent(obj);
		DisplayObject child;
		int n;
		int ll = _children.size();
		for (n = 0; n < ll; n++) {
			child = _children.get(n);
			// Children take this sprite's root as it stands after the base setParent call.
			child.setRoot(getRoot());
		}
	}
	/**
	 * Recurses through container children, so one call re-roots the whole subtree.
	 */
	public void setRoot(Sprite obj) {
		_root = obj;
		for (DisplayObject child : _children) {
			child.setRoot(_root);
		}
	}
	public void releaseParent() {
		super.releaseParent();
		int n;
		int ll = _children.size();
		DisplayObject child;
		for (n = 0; n < ll; n++) {
			child = _children.get(n);
			// A detached subtree has no root, so hitTestPoint returns false for its sprites.
			child.setRoot(null);
		}
	}

	public boolean isContainer() { return true; }
	public int getNumChildren() {
		return _children.size();
	}

	public DisplayObject addChild(DisplayObject obj) {
		// Adding an existing child does nothing and does not move it; setChildIndex does the
		// reordering.
		if (!_children.contains(obj)) {
			if (obj.getParent() != null) obj.getParent().removeChild(obj);
			_children.add(obj);
			obj.setParent(this);
		}
		return obj;
	}
	public DisplayObject addChildAt(DisplayObject obj, int indx) {
		if (!_children.contains(obj)) {
			if (obj.getParent() != null) obj.getParent().removeChild(obj);
			// Later children shift up one index, and an index past the size throws
			// IndexOutOfBoundsException.
			_children.add(indx, obj);
			obj.setParent(this);
		}
		return obj;
	}
	public DisplayObject getChildAt(int indx) {
		return _children.get(indx);
	}


	public DisplayObject removeChild(DisplayObject obj) {
		if (_children.contains(obj)) {
			obj.releaseParent();
			_children.remove(obj);
		}
		return obj;
	}
	public DisplayObject removeChildAt(int indx) {
		// An out-of-range index throws from the ArrayList before anything is removed.
		DisplayObject obj = _children.get(indx);
		_children.remove(obj);
		obj.releaseParent();
		return obj;
	}

	public void setChildIndex(DisplayObject obj, int indx) {
		int currIndx = _children.indexOf(obj);
		if (currIndx == Globals.NOT_FOUND) {
			Log.e("OBJECT IS NOT A CHILD", "OBJECT IS NOT A CHILD");
		} else if (currIndx != indx) {
			if (currIndx == Globals.NOT_FOUND && obj.getParent() != null) obj.getParent().removeChild(obj);
			// Removes, then inserts: moving a from 0 to 2 in [a, b, c] gives [b, c, a].
			_children.remove(currIndx);
			_children.add(indx, obj);
		}
	}
	public int getChildIndex(DisplayObject obj) {
		return _children.indexOf(obj);
	}
	public boolean contains(DisplayObject obj) {
		return _children.contains(obj);
	}



	/**
	 * Returns the live list, so edits made by callers bypass the parent and root bookkeeping.
	 */
	public ArrayList<DisplayObject> getChildren() { return _children; }
	public boolean anyChildrenUpdated() {
		int n;
		int ll = _children.size();
		DisplayObject child;
		for (n = 0; n < ll; n++) {
			child = _children.get(n);
			// Stops at the first updated child; this sprite's own graphics is checked last.
			if (child.anyChildrenUpdated()) return true;
		}
		return graphics.isUpdated();
	}
	public void clearUpdated() {
		int n;
		int ll = _children.size();
		DisplayObject child;
		for (n = 0; n < ll; n++) {
			child = _children.get(n);
			child.clearUpdated();
		}
		graphics.clearUpdated();
	}

	public void forceUpdateMatrix(Matrix parentMatrix, boolean propagateToChildren) {
		super.forceUpdateMatrix(parentMatrix, propagateToChildren);
		if (propagateToChildren){
			int n;
			int ll = _children.size();
			DisplayObject child;
			for (n = 0; n < ll; n++) {
				child = _children.get(n);
				// Invisible children and their subtrees keep their old matrices; visible children
				// receive this sprite's concatenated matrix, computed after the super call, as
				// their parent matrix.
				if (child.getVisible()) child.forceUpdateMatrix(_cocatenatedMatrix, true);
			}
		}
	}
	public void generateGlobalBounds() {
		// Bounds are rebuilt from scratch: visible children are merged first, then this sprite's
		// own graphics.
		Rectangle.clearRectangle(_globalBounds);
		for (DisplayObject child : _children) {
			if (child.getVisible()) {
				Rectangle childBnds = child.getGlobalBounds();
				_globalBounds = Rectangle.integrateRectangles(childBnds, _globalBounds);
			}
		}
		if (graphics != null) {
			_globalBounds = Rectangle.integrateRectangles(getGlobalBoundsFromGraphics(), _globalBounds);
		}
	}
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		if (_root != null) {
			int n;
			int ll = _children.size();
			DisplayObject child;
			for (n = 0; n < ll; n++) {
				child = _children.get(n);
				// Children are tested before this sprite's own graphics, which is tested in local
				// coordinates.
				if (child.hitTestPoint(tx, ty, shapeFlag)) return true;
			}
			CGPoint localCoords = translateScreenCoordsToLocalCoords(tx, ty);
			return graphics.hitTestPoint(localCoords.x, localCoords.y, shapeFlag);
		} else {
			return false;
		}
	}


}
