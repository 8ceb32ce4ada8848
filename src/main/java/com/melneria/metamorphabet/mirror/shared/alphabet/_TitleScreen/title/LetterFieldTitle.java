/*
 * Sets up the thirteen-letter title on LetterField and fixes all of its timing at construction:
 * shapes and stretches, shadow chaining, colors, toss order, blowaway order and a staggered hop.
 * After that, stepHopToInfo lays the hop over whatever pose each letter last received.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.title;

import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class LetterFieldTitle extends LetterField
{

	
	public LetterFieldTitle()
	{

	}

	public LetterFieldTitle(Palette pal, String looseLayoutName, String togetherLayoutName, String blowawayLayoutName, double scl, double initY, double hopY)
	{
        if (getClass() == LetterFieldTitle.class)
        {
            initializeLetterFieldTitle(pal, looseLayoutName, togetherLayoutName, blowawayLayoutName, scl, initY, hopY);
        }
	}

    protected void initializeLetterFieldTitle(Palette pal, String looseLayoutName, String togetherLayoutName, String blowawayLayoutName, double scl, double initY, double hopY)
    {
        super.initializeLetterField(pal, looseLayoutName, togetherLayoutName, blowawayLayoutName, scl);

        // A suffixed key reuses one letter shape at its own position, and "title" selects an
        // alternate form.
        addLetter("M_0", "title", 1.0, 1.03);
        addLetter("E_0", null, 1.0, 1.01);
        addLetter("T_0", "title");
        addLetter("A_0");
        addLetter("M_1");
        addLetter("O", null, 1.03, 1.03);
        addLetter("R");
        addLetter("P", null, 1.1);
        addLetter("H");
        addLetter("A_1", null, 1, 1);
        addLetter("B");
        addLetter("E_1", null, 1, 1.01);
        addLetter("T_1", "title");

        int ll = _letterHash.getLength();
        // Each letter casts its overlap shadow onto the next letter, so "T_1" is left with a null
        // target and is measured against a float of 0.
        for (int n = 0; n < ll - 1; n++)
        {
            _letterHash.getObjectAtIndex(n).setShadowTargetLetter(_letterHash.getObjectAtIndex(n + 1));
        }

        zoomField.updateDepths();

        setLetterColor("M_0", "red");
        setLetterColor("E_0", "violet");
        setLetterColor("T_0", "blue");
        setLetterColor("A_0", "green");
        setLetterColor("M_1", "yellow");
        setLetterColor("O", "orange");
        setLetterColor("R", "red");
        setLetterColor("P", "violet");
        setLetterColor("H", "blue");
        setLetterColor("A_1", "green");
        setLetterColor("B", "yellow");
        setLetterColor("E_1", "orange");
        setLetterColor("T_1", "red");

        // Toss values drop by 0.08 per letter, so "T_1" launches first at 0.028 and "M_0" launches
        // last at 0.7.
        initToss("M_0", 1.0);
        initToss("E_0", 0.92);
        initToss("T_0", 0.84);
        initToss("A_0", 0.76);
        initToss("M_1", 0.6799999999999999);
        initToss("O", 0.6);
        initToss("R", 0.52);
        initToss("P", 0.43999999999999995);
        initToss("H", 0.36);
        initToss("A_1", 0.28);
        initToss("B", 0.19999999999999996);
        initToss("E_1", 0.12);
        initToss("T_1", 0.040000000000000036);


        // The blowaway runs the other way: "T_1" starts at 0 and drifts through the whole range,
        // "M_0" starts at 0.6, and all letters finish together.
        initBlowaway("M_0", 1.0);
        initBlowaway("E_0", 0.85);
        initBlowaway("T_0", 0.77);
        initBlowaway("A_0", 0.71);
        initBlowaway("M_1", 0.60);
        initBlowaway("O", 0.53);
        initBlowaway("R", 0.50);
        initBlowaway("P", 0.38);
        initBlowaway("H", 0.28);
        initBlowaway("A_1", 0.22);
        initBlowaway("B", 0.13);
        initBlowaway("E_1", 0.10);
        initBlowaway("T_1", 0.0);

        int i = 0;
        double hopLength = 0.45;
        int count = _letterHash.getLength();
        for (int k = 0; k < count; k++)
        {
            TitleLetter letter = _letterHash.get(k);
            // Each hop lasts 0.45 and starts at i/(ll-1) of the remaining 0.55, so with 13 letters
            // the first hop covers 0 to 0.45 and the last covers 0.55 to 1.0.
            letter.initHop((double)i / (ll - 1) * (1 - hopLength), hopLength, initY, hopY);
            i++;

        }


    }

	public void stepHopToInfo(double prog) {
		int count = _letterHash.getLength();
		for (int i = 0; i < count; i++)
		{
			TitleLetter letter = _letterHash.get(i);
			letter.overlayHop(prog);
		}
	}
	
}
