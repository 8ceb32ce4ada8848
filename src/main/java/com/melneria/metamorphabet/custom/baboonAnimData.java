/*
 * Holds fixed per-frame tables for a two-part animation, fore and aft, plus frame data that
 * parseData loads from two raw resources through CloudAnimParser. The bounds tables are ready once
 * the class loads. The frame data stays null until parseData runs, so parseData must be called
 * before those fields are read.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.R;
import com.melneria.metamorphabet.system.CloudAnimParser;

public class baboonAnimData {

	/**
	 * Set only by parseData; both are null before that call and are reassigned on each later call.
	 */
	public static CustomArray<CustomArray<IntArray>> frameDataFore, frameDataAft;
	/**
	 * Matches the row count of each bounds table below, which have 68 rows apiece; these are
	 * non-final statics, so any change must keep that count in step.
	 */
	public static int totalFrames = 68;
	/**
	 * Lies inside the 0 to 67 frame range.
	 */
	public static int loopFrame = 17;
	public static double aftOffsetX = 2;
	public static double aftOffsetY = 5.5;
	/**
	 * One row of four ints per frame, indexed by frame number; in every row the third value
	 * exceeds the first and the fourth exceeds the second.
	 */
	public static int[][] frameBoundsFore = new int[][] {
			{24, 8, 66, 36},
			{24, 8, 65, 36},
			{23, 8, 65, 36},
			{22, 8, 64, 37},
			{21, 7, 63, 37},
			{19, 6, 63, 38},
			{17, 5, 63, 39},
			{14, 4, 63, 39},
			{11, 2, 64, 40},
			{9, 3, 64, 42},
			{8, 4, 66, 44},
			{7, 4, 68, 45},
			{7, 3, 70, 47},
			{6, 3, 72, 48},
			{5, 3, 73, 49},
			{5, 3, 74, 49},
			{5, 3, 74, 49},
			{5, 3, 74, 49},
			{4, 4, 73, 49},
			{4, 4, 74, 49},
			{3, 4, 74, 49},
			{3, 5, 74, 49},
			{4, 5, 75, 49},
			{4, 6, 75, 49},
			{5, 6, 75, 49},
			{5, 6, 76, 49},
			{5, 5, 76, 49},
			{6, 5, 76, 49},
			{6, 5, 76, 49},
			{6, 5, 76, 49},
			{6, 4, 76, 49},
			{6, 4, 76, 49},
			{7, 4, 76, 49},
			{6, 3, 76, 49},
			{6, 3, 75, 48},
			{5, 3, 74, 48},
			{5, 3, 76, 47},
			{5, 2, 77, 47},
			{5, 2, 79, 47},
			{5, 2, 80, 46},
			{5, 2, 81, 46},
			{5, 2, 80, 46},
			{5, 2, 79, 47},
			{5, 2, 79, 48},
			{5, 2, 79, 48},
			{5, 3, 77, 48},
			{4, 4, 76, 48},
			{4, 4, 75, 48},
			{3, 5, 74, 48},
			{3, 5, 74, 48},
			{4, 6, 74, 48},
			{4, 6, 75, 48},
			{5, 6, 75, 48},
			{5, 6, 76, 48},
			{5, 5, 76, 48},
			{6, 5, 76, 48},
			{6, 5, 76, 48},
			{6, 5, 76, 48},
			{6, 4, 76, 48},
			{6, 4, 76, 48},
			{7, 4, 76, 48},
			{6, 3, 76, 48},
			{6, 3, 75, 48},
			{5, 3, 74, 48},
			{5, 3, 74, 48},
			{5, 3, 74, 49},
			{5, 3, 74, 49},
			{5, 3, 74, 49},
	};
	/**
	 * Same layout and ordering rule as the fore table, with one row for each of the same 68
	 * frames.
	 */
	public static int[][] frameBoundsAft = new int[][] {
			{34, 5, 37, 8},
			{24, 1, 53, 17},
			{23, 2, 54, 18},
			{22, 3, 56, 19},
			{20, 4, 57, 20},
			{19, 4, 59, 21},
			{18, 4, 60, 22},
			{17, 4, 62, 23},
			{16, 4, 63, 24},
			{14, 5, 65, 26},
			{13, 5, 66, 27},
			{12, 5, 68, 29},
			{11, 5, 69, 30},
			{10, 5, 71, 31},
			{9, 5, 72, 33},
			{8, 5, 74, 34},
			{7, 5, 75, 36},
			{8, 5, 75, 37},
			{9, 6, 75, 37},
			{10, 6, 73, 37},
			{11, 6, 72, 37},
			{12, 6, 71, 37},
			{13, 6, 70, 37},
			{14, 6, 68, 37},
			{15, 6, 67, 37},
			{16, 6, 65, 37},
			{16, 6, 64, 37},
			{16, 6, 62, 37},
			{18, 6, 60, 37},
			{20, 6, 58, 37},
			{21, 6, 58, 37},
			{22, 7, 56, 37},
			{22, 8, 54, 37},
			{22, 8, 53, 37},
			{22, 9, 51, 37},
			{22, 9, 50, 37},
			{22, 9, 50, 37},
			{21, 9, 50, 37},
			{21, 9, 50, 37},
			{21, 9, 50, 37},
			{19, 9, 51, 38},
			{18, 8, 52, 38},
			{16, 7, 53, 38},
			{15, 7, 53, 38},
			{15, 7, 53, 38},
			{15, 7, 53, 38},
			{15, 7, 53, 38},
			{15, 7, 53, 38},
			{15, 7, 53, 38},
			{15, 7, 54, 38},
			{15, 7, 54, 38},
			{15, 7, 54, 38},
			{14, 7, 55, 38},
			{13, 7, 56, 38},
			{12, 7, 57, 38},
			{10, 6, 58, 38},
			{9, 6, 58, 38},
			{8, 6, 59, 38},
			{8, 6, 61, 38},
			{6, 5, 63, 38},
			{5, 5, 65, 38},
			{5, 5, 68, 38},
			{4, 4, 70, 37},
			{3, 4, 72, 37},
			{1, 4, 73, 36},
			{2, 4, 75, 36},
			{3, 4, 76, 36},
			{4, 4, 77, 35},
	};

	public static void parseData()
	{
		// Fore is loaded before aft, so if the first load throws, the aft field is left as it was.
		frameDataFore = CloudAnimParser.loadAndParseResource(R.raw.baboon_fore);
		frameDataAft = CloudAnimParser.loadAndParseResource(R.raw.baboon_aft);
	}
}
