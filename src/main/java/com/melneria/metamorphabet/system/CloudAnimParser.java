/*
 * Loads animation frame data for four animal sets from raw resources and turns each file into a
 * nested array of 0/1 values. parseData stores the application context in a static field and then
 * calls each set's own parseData in turn, logging the total elapsed time in seconds.
 * loadAndParseResource reads a whole raw resource through that stored context, so parseData must
 * run first. parseFile walks the text one character at a time, tracking brace depth to decide
 * where each digit goes.
 */
package com.melneria.metamorphabet.system;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.baboonAnimData;
import com.melneria.metamorphabet.custom.camelAnimData;
import com.melneria.metamorphabet.custom.horseAnimData;
import com.melneria.metamorphabet.custom.ostrichAnimData;

import java.io.InputStream;
import java.util.Date;

public class CloudAnimParser {
    private static int _resid;
    private static Context _context;

    public static void parseData (Context appContext) {
        CloudAnimParser._context = appContext;
        // Date.getTime is in milliseconds; dividing the difference by 1000.0 below logs seconds.
        double initTime = new Date().getTime();
        baboonAnimData.parseData();
        camelAnimData.parseData();
        horseAnimData.parseData();
        ostrichAnimData.parseData();
        Log.i("CLOUD PARSING TIME", String.valueOf((new Date().getTime() - initTime) / 1000.0));
    }

    /**
     * Returns null instead of throwing when anything fails, including a null _context, because
     * every exception is swallowed; the stream is still closed in finally.
     */
    public static CustomArray<CustomArray<IntArray>> loadAndParseResource (int resid) {
        CustomArray<CustomArray<IntArray>> rtn = null;
        CloudAnimParser._resid = resid;
        InputStream inputStream = null;
        try {
            Resources res = _context.getResources();
            inputStream = res.openRawResource(resid);
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            rtn = CloudAnimParser.parseFile(new String(b));
        } catch (Exception e) {
        } finally {
            if (inputStream != null) try { inputStream.close(); } catch (Exception e) {}
        }
        return rtn;
    }

    // Parses nested braces of 0/1 digits: level 1 groups hold level 2 int arrays.
    private static CustomArray<CustomArray<IntArray>> parseFile (String txtData) {
        // Example: "{{{10}{1}}}" yields one group holding [1,0] and [1]. The outermost brace is
        // level 0 and creates nothing.
        CustomArray<CustomArray<IntArray>> rtnData = new CustomArray<CustomArray<IntArray>>();
        // indices[0] counts closed level-1 groups, so each new level-2 array is pushed into the
        // group just opened; it advances when a level-1 group closes.
        int[] indices = new int[] {0, 0, 0};
        int lvl = -1;
        int ll = txtData.length();
        char[] chars = txtData.toCharArray();
        IntArray currIntArr = null;
        for (int n = 0; n < ll; n++) {
            char c = chars[n];
            if (c == '{') {
                lvl++;
                if (lvl == 1) {
                    rtnData.push(new CustomArray<IntArray>());
                } else if (lvl == 2) {
                    currIntArr = new IntArray();
                    rtnData.get(indices[0]).push(currIntArr);
                }
            } else if (c == '}') {
                // Resetting the closing level's counter before stepping up means the next sibling
                // group starts counting from zero.
                indices[lvl] = 0;
                lvl--;
                if (lvl > -1) indices[lvl]++;
            } else if (c == '1') {
                currIntArr.push(1);
                indices[lvl]++;
            } else if (c == '0') {
                currIntArr.push(0);
                indices[lvl]++;
            }
        }
        return rtnData;
    }
}
