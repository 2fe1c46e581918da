package de.dalvorio.mQuest.base.businesslogic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.dalvorio.mQuest.media.MediaControl;

import org.junit.Test;

/**
 * The media file names the app writes (MediaControl, the dynamic chapter variable of ResponseValueBL, the grid camera's
 * row and column) read back by MediaFileNameResolver, which the sync's renaming and the grid camera rely on.
 */
public class MediaFileNameResolverTest {

	/**
	 * Start with the cases where the unusual parts are split off the variable name, then the name
	 * with no result id.
	 */
	@Test
	public void resolvesTheNamesTheAppWrites() {
		// single photo (13), not yet synchronised: "!" marks the client result id
		assertParts(MediaControl.getMediaResponseFilename("Media", "q1", 7, 13, 0, 0L), "Media", "q1", 7, null, "jpg");
		// multi-photo (30): the index is the capture time
		assertParts(MediaControl.getMediaResponseFilename("Media", "q2", 7, 30, 0, 1700000000123L), "Media", "q2", 7,
				1700000000123L, "jpg");
		// renamed by the sync to the server's result id; a hyphen in the questionnaire name
		assertParts(MediaControl.getSyncedMediaResponseFilename("City-Survey", "q_2", 4711, 12, 0, 3L), "City-Survey", "q_2",
				4711, 3L, "3gp");
		// no extension
		assertParts("Media-q1-7!", "Media", "q1", 7, null, null);
		// Without the result id part the name does not resolve at all: null, not a half-filled
		// resolver.
		assertNull(MediaFileNameResolver.resolve("Media-q1.jpg"));
	}

	@Test
	public void resolvesDynamicChapterIterationsAndGridCells() {
		// ResponseValueBL: <chapter>_[P]<iteration>_<question>
		MediaFileNameResolver preset = MediaFileNameResolver.resolve("Media-loop_P2_q3-7!+5.jpg");
		// The dynamic chapter part "loop_P2_" is split off the variable: chapter "loop", "P" marks
		// a preset iteration, 2 is the iteration, and the variable left is "q3".
		assertEquals("loop", preset.getDynChapterName());
		assertEquals(Boolean.TRUE, preset.getIsPresetIteration());
		assertEquals(Long.valueOf(2), preset.getIterationIndex());
		assertParts(preset, "Media", "q3", 7, 5L, "jpg");
		MediaFileNameResolver iteration = MediaFileNameResolver.resolve("Media-loop_12_q3-7!.png");
		assertEquals(Boolean.FALSE, iteration.getIsPresetIteration());
		assertEquals(Long.valueOf(12), iteration.getIterationIndex());

		// grid camera cell (type 103, the sync keeps the suffix when it renames)
		MediaFileNameResolver cell = MediaFileNameResolver.resolve("Media-q4-7!+_1_12.jpg");
		// After "+", "_row_col" is read as the cell rather than as a multi-photo offset, and it
		// sets the type.
		assertEquals(MediaFileNameResolver.TYPE_WITH_ROW_AND_COL, cell.getType());
		assertEquals("_1_12", cell.getRowAndColumn());
		assertEquals("jpg", cell.getExtension());
	}

	@Test
	public void writesTheNamesItResolves() {
		for (String name : new String[] { "Media-q2-7+1700000000123.jpg", "Media-loop_P2_q3-7+5.jpg", "Media-loop_12_q3-7.png",
				"Media-q4-7+_1_12.jpg" }) {
			// Each name has to come back unchanged, so every part resolve keeps, from the preset
			// marker to the cell, must be written again.
			assertEquals(name, MediaFileNameResolver.resolve(name).toString());
		}
	}

	private static void assertParts(String name, String questionnaire, String variable, long resultId, Long index,
			String extension) {
		assertParts(MediaFileNameResolver.resolve(name), questionnaire, variable, resultId, index, extension);
	}

	private static void assertParts(MediaFileNameResolver resolved, String questionnaire, String variable, long resultId,
			Long index, String extension) {
		assertEquals(questionnaire, resolved.getQnnaireName());
		assertEquals(variable, resolved.getQuestionVarName());
		assertEquals(resultId, resolved.getResultId());
		assertEquals(index, resolved.getMultiPhotoOffset());
		assertEquals(extension, resolved.getExtension());
	}
}
