/*
 * Keeps one static sprite that hit-test clips are added to and removed from, and measures form
 * bounds in that sprite's coordinate space. initHitClip must run before any other method.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.core;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.Bounds;

public class HitTestUtil
{
	//shared clip that hit-test clips are added to and form bounds are measured against

	private static Sprite hitClip;

	public HitTestUtil()
	{
		if (getClass() == HitTestUtil.class)
		{
			this.initializeHitTestUtil();
		}
	}

	protected void initializeHitTestUtil()
	{

	}

	public static void initHitClip(Sprite parent)
	{
		hitClip = new Sprite();
		parent.addChild(hitClip);
	}

	public static Bounds getFormHitBounds(DisplayObject formClip)
	{
		return Bounds.fromRect(formClip.getBounds(hitClip));
	}

	public static void addHitTestClip(DisplayObject hitTestClip)
	{
		hitClip.addChild(hitTestClip);
	}

	public static void reset()
	{
		// Removes the child at index 0 repeatedly until the clip has no children left.
		while (hitClip.getNumChildren() > 0)
		{
			hitClip.removeChildAt(0);
		}
	}

	public static void removeHitTestClip(DisplayObject hitTestClip)
	{
		hitClip.removeChild(hitTestClip);
	}
}
