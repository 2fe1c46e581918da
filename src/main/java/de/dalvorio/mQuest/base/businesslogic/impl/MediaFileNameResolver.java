package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.CompatibilityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class can create and/or parse media file names to a JavaObject and vice versa.
 * <br>
 * A typical media file name consists of at least the questionnaire name and the
 * absolute variable name (with all indices and preset markers) of the corresponding question
 * as well as the id of the result (respective record). A media file is always bound to
 * one QUESTION of one QUESTIONNAIRE and one RECORD of one SURVEY at that time. Moreover multiple media
 * files of the same question are supported by just adding the corresponding file index to
 * the name (e.g. 'idMustermann-P2_4-4+3.jpg').
 * <br>
 * <br>
 * A typical example of a media file:
 * <pre>
 * <ul>
 * <li> (simple)
 *  "idMustermann-P2_4-4.jpg" </li>
 * <li> (complex)
 *  "idMustermann-chapter1_P2_P2_4-4+3(.jpg)" </li>
 * </ul>
 * </pre>
 * Optional parts are enclosed by parenthesis.
 * Hyphens ("-") delimit the parts of the media file name and the individual files are numbered by appending a
 * plus sign followed by a number.
 * Typically the latter might mean: "File number 3 for question 'P2_4' in record 4."
 * <br>
 * The second example is typical of a question in an iterated chapter that allows
 * multiple file or bar code uploads.
 * <br>
 * <br>
 * Basically all variables that are directly bound to the media file are recognizable in the file name.
 * Internal parameters like a timestamp or the IMEI of the device are <b>NOT</b> included. If you need a
 * media file with a file name that contains such additional variables, create your own logic in the business
 * logic component.
 * <br>
 * <br>
 * This class enables you to:
 * <ul>
 * <li> provide information to the media file base name including: questionnaire name, absolute variable name,
 * extension, result/record id, index of the file within the corresponding question, dynamic chapter info</li>
 * <li> resolve information from a media file name respectively resolve the contained information as a MediaFileNameResolver object</li>
 * </ul>
 * <br>
 *
 */
public class MediaFileNameResolver {

	/**
	 * These types define the kinds of media file names that can be created from information stored
	 * within an instance of this class.
	 * Hyphens ("-") delimit the parts of the media file name and the individual files are numbered by appending a
	 * plus sign followed by a number to it.
	 * Basically all types are the same except for the last hyphen allocation. In order to ensure that different file
	 * types result in different file names to avoid collisions the last hyphen allocation differs slightly:
	 * <ul>
	 * <li> DEFAULT (default) - "qnnName-variable-resultId(.jpg)"
	 * <br> The last hyphen allocation is unique within this type.
	 * <br> Example: "idMustermann-P2_4-4.jpg" </li>
	 * <li> WITH_INDEX - "qnnName-variable-resultId+index(.jpg)"
	 * <br> The last hyphen allocation is unique within this type.
	 * <br> Example: "idMustermann-P2_4-4+3.jpg" </li>
	 * <li> WITH_ROW_AND_COL - "qnnName-variable-resultId+row_col(.jpg)"
	 * <br> The last hyphen allocation is unique within this type.
	 * <br> Example: "idMustermann-P2_4-4+_1_2.jpg" </li>
	 * </ul>
	 * Optional parts are enclosed by parenthesis.
	 */
	public final static int TYPE_DEFAULT = 101;
	public final static int TYPE_WITH_INDEX = 102;
	public final static int TYPE_WITH_ROW_AND_COL = 103;

	private final static Pattern BASE_MEDIA_FILE_PATTERN;
	private static final Pattern DN_GRID_PHOTO_FILE_PATTERN;
	private static final Pattern DYNAMIC_CHAPTER_VAR_PATTERN;

	/**
	 * Only the constructors and setType write this field. toString, equals and hashCode never read
	 * it.
	 */
	private int type;
	private String qnnaireName;
	private String questionVarName;
	private String dynChapterName;
	private String extension;
	private String rowAndColumn;
	/**
	 * A null fileIndex means no "+index" suffix is written.
	 */
	private Long fileIndex;
	private long resultId;
	/**
	 * A null iterationIndex while dynChapterName is set is appended as the text "null".
	 */
	private Long iterationIndex;
	/**
	 * A null value is treated like false, so no "P" marker is written.
	 */
	private Boolean isPresetIteration;

	static {
		// Matches "qnnName-variable-resultId[!][+index][.ext]" against the whole name. Group 1 is
		// greedy, so when more than two hyphens come before the id, all but the last stay in the
		// questionnaire name. For example "a-b-c-4.jpg" gives questionnaire "a-b", variable "c"
		// and id 4. An optional "!" after the id is accepted but not kept.
		BASE_MEDIA_FILE_PATTERN = Pattern.compile("^(.+)-(.+)-(\\d+)!?(?:\\+(\\d+))?(?:\\.(.+))?$");
		// Only reached when the base pattern fails. A "+" followed by "_" can never satisfy the
		// base pattern's "+digits" part. Unlike the base pattern, this one requires both the
		// "_row_col" suffix and an extension, e.g. "q-P2_4-4+_1_2.jpg".
		DN_GRID_PHOTO_FILE_PATTERN = Pattern.compile("^(.+)-(.+)-(\\d+)!?\\+(_\\d+_\\d+)\\.(.+)$");
		// The chapter group is lazy, so the name is split at the first "_[P]digits_" segment.
		// "chapter1_P2_P2_4" gives chapter "chapter1", preset, iteration 2 and question "P2_4".
		// Any variable with such a segment is read as chapter info, e.g. "Q1_2_3" gives chapter
		// "Q1", iteration 2 and question "3".
		DYNAMIC_CHAPTER_VAR_PATTERN = Pattern.compile("^([a-zA-Z0-9_]+?)_(P)?(\\d+)_([a-zA-Z0-9_]+)$");
	}

	/**
	 * Use this constructor to create a new instance of this class.
	 * @param qnnaireName -> The technical name of your questionnaire
	 * @param questionVarName -> The question name without any iterations (like "P2_4")
	 * @param resultId -> The accompanying id of the result record
	 * @param extension -> The file extension (e.g. "jpg")
	 */
	public MediaFileNameResolver(final String qnnaireName, final String questionVarName, final long resultId, final String extension) {
		this.type = TYPE_DEFAULT;
		this.qnnaireName = qnnaireName;
		this.questionVarName = questionVarName;
		this.resultId = resultId;
		this.extension = extension;
	}

	/**
	 * Use this constructor to create a new instance of this class.
	 * @param qnnaireName -> The technical name of your questionnaire
	 * @param questionVarName -> The question name without any iterations (like "P2_4")
	 * @param resultId -> The accompanying id of the result record
	 * @param extension -> The file extension (e.g. "jpg")
	 * @param fileIndex -> A number to differentiate several files of the same question within a data record
	 * (only if more than one file of the corresponding question is allowed per data record)
	 */
	public MediaFileNameResolver(final String qnnaireName, final String questionVarName, final long resultId,
			final String extension, final Long fileIndex) {
		this.type = TYPE_WITH_INDEX;
		this.qnnaireName = qnnaireName;
		this.questionVarName = questionVarName;
		this.resultId = resultId;
		this.extension = extension;
		this.fileIndex = fileIndex;
	}

	/**
	 * Use this constructor to create a new instance of this class.
	 * @param qnnaireName -> The technical name of your questionnaire
	 * @param questionVarName -> The question name without any iterations (like "P2_4")
	 * @param resultId -> The accompanying id of the result record
	 * @param extension -> The file extension (e.g. "jpg")
	 * @param rowAndColumn -> A value which encodes the row and column to differentiate several
	 * files of the same grid question within a data record. It looks like: "_2_3"
	 * (only if more than one file of the corresponding question is allowed per data record)
	 */
	public MediaFileNameResolver(final String qnnaireName, final String questionVarName, final long resultId,
			final String extension, final String rowAndColumn) {
		this.type = TYPE_WITH_ROW_AND_COL;
		this.qnnaireName = qnnaireName;
		this.questionVarName = questionVarName;
		this.resultId = resultId;
		this.extension = extension;
		this.rowAndColumn = rowAndColumn;
	}

	/**
	 * Use this constructor to create a new instance of this class.
	 * @param qnnaireName -> The technical name of your questionnaire
	 * @param questionVarName -> The question name without any iterations (like "P2_4")
	 * @param resultId -> The accompanying id of the result record
	 * @param extension -> The file extension (e.g. "jpg")
	 * @param dynChapterName -> The name of the chapter the question is part of (only if part of a preset or
	 * non preset iterated chapter)
	 * @param iterationIndex -> The index of the occurrence within the iterated chapter
	 * @param isPresetIteration -> <code>true</code> if the corresponding chapter is part of a preset iterated chapter
	 * (<code>false</code> if part of a non preset iterated chapter)
	 */
	public MediaFileNameResolver(final String qnnaireName, final String questionVarName, final long resultId,
			final String extension, final String dynChapterName, final Long iterationIndex, final Boolean isPresetIteration) {
		// Chapter info alone does not change the type; it stays TYPE_DEFAULT.
		this.type = TYPE_DEFAULT;
		this.qnnaireName = qnnaireName;
		this.questionVarName = questionVarName;
		this.resultId = resultId;
		this.extension = extension;
		this.dynChapterName = dynChapterName;
		this.iterationIndex = iterationIndex;
		this.isPresetIteration = isPresetIteration;
	}

	/**
	 * Use this constructor to create a new instance of this class.
	 * @param qnnaireName -> The technical name of your questionnaire
	 * @param questionVarName -> The question name without any iterations (like "P2_4")
	 * @param resultId -> The accompanying id of the result record
	 * @param extension -> The file extension (e.g. "jpg")
	 * @param dynChapterName -> The name of the chapter the question is part of (only if part of a preset or
	 * non preset iterated chapter)
	 * @param iterationIndex -> The index of the occurrence within the iterated chapter
	 * @param isPresetIteration -> <code>true</code> if the corresponding chapter is part of a preset iterated chapter
	 * (<code>false</code> if part of a non preset iterated chapter)
	 * @param fileIndex -> A number to differentiate several files of the same question within a data record
	 * (only if more than one file of the corresponding question is allowed per data record)
	 */
	public MediaFileNameResolver(final String qnnaireName, final String questionVarName, final long resultId,
			final String extension, final String dynChapterName, final Long iterationIndex, final Boolean isPresetIteration,
			final Long fileIndex) {
		this.type = TYPE_WITH_INDEX;
		this.qnnaireName = qnnaireName;
		this.questionVarName = questionVarName;
		this.resultId = resultId;
		this.extension = extension;
		this.dynChapterName = dynChapterName;
		this.iterationIndex = iterationIndex;
		this.isPresetIteration = isPresetIteration;
		this.fileIndex = fileIndex;
	}

	/**
	 * @return The type of this object (like TYPE_DEFAULT, TYPE_WITH_INDEX, TYPE_WITH_ROW_AND_COL).
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return The name of your questionnaire
	 */
	public String getQnnaireName() {
		return qnnaireName;
	}

	/**
	 * @return The id of the corresponding result record.
	 */
	public long getResultId() {
		return resultId;
	}

	/**
	 * @return The plain name of the question/variable without any potential iterations (like "P2_4")
	 */
	public String getQuestionVarName() {
		return questionVarName;
	}

	/**
	 * @return The absolute name of the question/variable -respecting any iteration infos (like "P2_4", "P3_2").
	 * An iterated variable might look like this:
	 * "chapter1_P_2_P2_4" or for non preset chapters "chapter1_2_P2_4".
	 * Pay attention to not confuse the "_"s that separated the elements in correlation with the "_" within the elements!
	 * In order to support both preset and non preset chapters the value for preset iterations is 'P' (although non
	 * preset subchapter elements might contain this character at the corresponding position. To identify if this is
	 * part of the generated identifier of the iteration or part of the technical name of the chapter
	 * you have to map the chapter name to the current questionnaire or survey.)
	 */
	public String getAbsoluteVarName() {
		final StringBuilder absVarName = new StringBuilder();
		// Produces "<chapter>_P_<iteration>_<question>" for preset iterations and
		// "<chapter>_<iteration>_<question>" otherwise. This differs from the
		// "<chapter>_P<iteration>_<question>" part written by toString.
		if (isInDynamicChapter()) {
			absVarName.append(this.dynChapterName);
			// A null flag counts as non-preset.
			if ((this.isPresetIteration != null) && this.isPresetIteration) {
				absVarName.append("_");
				absVarName.append("P");
			}
			absVarName.append("_");
			absVarName.append(this.iterationIndex);
			absVarName.append("_");
		}
		absVarName.append(questionVarName);
		return absVarName.toString();
	}

	/**
	 * @return The extension of your media file (like "png")
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * @return The multi photo offset
	 */
	public Long getMultiPhotoOffset() {
		// Returns fileIndex, as set by a constructor or setFileIndex.
		return fileIndex;
	}

	/**
	 * @return The name of the chapter the corresponding question is part of. {@code null} if not part
	 * of a dynamic chapter (use:{@link #isInDynamicChapter()} if you want to be sure).
	 */
	public String getDynChapterName() {
		return dynChapterName;
	}

	/**
	 * @return <code>true</code> if this question is part of a preset iterated chapter
	 * (<code>false</code> if part of a non preset iterated chapter)
	 */
	public Boolean getIsPresetIteration() {
		return isPresetIteration;
	}

	/**
	 * @return The iteration index of the occurrence of the dynamic chapter. {@code null}
	 * if not part of a dynamic chapter (use:{@link #isInDynamicChapter()} if you want to be sure).
	 */
	public Long getIterationIndex() {
		return iterationIndex;
	}

	/**
	 * @return The cell information of a grid (distinct row and column of the grid).
	 * like "_3_4" for a question in the third row, forth column
	 */
	public String getRowAndColumn() {
		return rowAndColumn;
	}

	/**
	 * @return <code>true</code> if your question/variable is part of an iterated chapter, <br>
	 * <code>false</code> if not part of an iterated chapter.
	 */
	public boolean isInDynamicChapter() {
		// Only the chapter name decides this; iterationIndex may still be null.
		return this.dynChapterName != null;
	}

	/**
	 * Sets the type of this object (like TYPE_DEFAULT, TYPE_WITH_INDEX, TYPE_WITH_ROW_AND_COL).
	 * @param type -> The new type
	 */
	public void setType(final int type) {
		// Any int is accepted; no check against the TYPE_ constants.
		this.type = type;
	}

	/**
	 * Sets the name of your questionnaire
	 * @param qnnaireName -> The new questionnaire name
	 */
	public void setQnnaireName(final String qnnaireName) {
		this.qnnaireName = qnnaireName;
	}

	/**
	 * Sets the id of the corresponding result/record.
	 * @param resultId -> The new result id
	 */
	public void setResultId(final long resultId) {
		this.resultId = resultId;
	}

	/**
	 * Sets the name of the question (like "P1:5" or "Q2_24b") the file is
	 * corresponding to without any possible iterations!
	 * @param questionVarName -> The new question name
	 */
	public void setQuestionVarName(final String questionVarName) {
		this.questionVarName = questionVarName;
	}

	/**
	 * Sets the extension of the media file. (like "jpg")
	 * @param extension -> The new extension (without a dot)
	 */
	public void setExtension(final String extension) {
		this.extension = extension;
	}

	/**
	 * Sets the index of the multi photo file
	 * @param fileIndex
	 */
	public void setFileIndex(final Long fileIndex) {
		this.fileIndex = fileIndex;
	}

	/**
	 * Sets the name of the chapter the question of the media file is located.
	 * Leave parameter {@code null} if question is not part of a dynamic chapter.
	 * @param dynChapterName -> The new dynamic chapter name (may be {@code null})
	 */
	public void setDynChapterName(final String dynChapterName) {
		this.dynChapterName = dynChapterName;
	}

	/**
	 * Indicates whether or not this question is part of a preset or non preset iteration.
	 * @param isPresetIteration -> <code>true</code> if this question is part of a preset iterated chapter
	 * (<code>false</code> if part of a non preset iterated chapter)
	 */
	public void setIsPresetIteration(final Boolean isPresetIteration) {
		this.isPresetIteration = isPresetIteration;
	}

	/**
	 * Sets the iteration index of the dynamic chapter the question of the media file is located.
	 * Leave parameter <code>null</code> if question is not part of a dynamic chapter.
	 * @param iterationIndex -> The new dynamic chapter iteration index (may be <code>null</code>)
	 */
	public void setIterationIndex(final Long iterationIndex) {
		this.iterationIndex = iterationIndex;
	}

	/**
	 * Sets the cell information of the corresponding grid (distinct row and column of the grid).<br>
	 * like "_3_4" for a question in the third row, forth column
	 * @param rowAndColumn
	 */
	public void setRowAndColumn(final String rowAndColumn) {
		this.rowAndColumn = rowAndColumn;
	}

	@Override
	public String toString() {
		// Writes the format that resolve() reads back. For example questionnaire "idMustermann",
		// chapter "chapter1", preset iteration 2, question "P2_4", result 4, file index 3 and
		// "jpg" give "idMustermann-chapter1_P2_P2_4-4+3.jpg".
		final StringBuilder mediaFileName = new StringBuilder();
		mediaFileName.append(this.qnnaireName);

		mediaFileName.append("-");
		if (this.isInDynamicChapter()) {
			mediaFileName.append(this.dynChapterName);
			mediaFileName.append("_");
			// isPresetIteration may be null here
			if ((this.isPresetIteration != null) && this.isPresetIteration) {
				mediaFileName.append("P");
			}
			mediaFileName.append(this.iterationIndex);
			mediaFileName.append("_"); // <chapter>_[P]<iteration>_<question>, as ResponseValueBL names it and resolve() reads it
			mediaFileName.append(this.questionVarName);
		} else {
			mediaFileName.append(this.questionVarName);
		}

		mediaFileName.append("-");
		mediaFileName.append(this.resultId);
		// The suffixes follow from which fields are non-null, not from the type field. If both
		// fileIndex and rowAndColumn are set, both "+" parts are written.
		if (this.fileIndex != null) {
			mediaFileName.append("+");
			mediaFileName.append(this.fileIndex);
		}
		if (this.rowAndColumn != null) {
			mediaFileName.append("+");
			mediaFileName.append(this.rowAndColumn);
		}
		// The trim is only used for the emptiness check; the extension is appended untrimmed. A
		// null or blank extension leaves out the dot entirely.
		if ((this.extension != null) && !CompatibilityUtil.isEmpty(this.extension.trim())) {
			mediaFileName.append(".");
			mediaFileName.append(this.extension);
		}

		return mediaFileName.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// type is left out here and in equals, so objects differing only in type are equal and
		// hash alike.
		result = (prime * result) + ((this.dynChapterName == null) ? 0 : this.dynChapterName.hashCode());
		result = (prime * result) + ((this.extension == null) ? 0 : this.extension.hashCode());
		result = (prime * result) + ((this.isPresetIteration == null) ? 0 : this.isPresetIteration.hashCode());
		result = (prime * result) + ((this.iterationIndex == null) ? 0 : this.iterationIndex.hashCode());
		result = (prime * result) + ((this.fileIndex == null) ? 0 : this.fileIndex.hashCode());
		result = (prime * result) + ((this.qnnaireName == null) ? 0 : this.qnnaireName.hashCode());
		result = (prime * result) + ((this.questionVarName == null) ? 0 : this.questionVarName.hashCode());
		result = (prime * result) + ((this.rowAndColumn == null) ? 0 : this.rowAndColumn.hashCode());
		// Folds the 64-bit id into an int the same way Long.hashCode does.
		result = (prime * result) + (int) (this.resultId ^ (this.resultId >>> 32));
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// getClass() rather than instanceof, so an instance of a subclass never equals an instance
		// of this class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MediaFileNameResolver other = (MediaFileNameResolver) obj;
		if (this.dynChapterName == null) {
			if (other.dynChapterName != null) {
				return false;
			}
		} else if (!this.dynChapterName.equals(other.dynChapterName)) {
			return false;
		}
		if (this.extension == null) {
			if (other.extension != null) {
				return false;
			}
		} else if (!this.extension.equals(other.extension)) {
			return false;
		}
		if (this.isPresetIteration == null) {
			if (other.isPresetIteration != null) {
				return false;
			}
		} else if (!this.isPresetIteration.equals(other.isPresetIteration)) {
			return false;
		}
		if (this.iterationIndex == null) {
			if (other.iterationIndex != null) {
				return false;
			}
		} else if (!this.iterationIndex.equals(other.iterationIndex)) {
			return false;
		}
		if (this.fileIndex == null) {
			if (other.fileIndex != null) {
				return false;
			}
		} else if (!this.fileIndex.equals(other.fileIndex)) {
			return false;
		}
		if (this.qnnaireName == null) {
			if (other.qnnaireName != null) {
				return false;
			}
		} else if (!this.qnnaireName.equals(other.qnnaireName)) {
			return false;
		}
		if (this.questionVarName == null) {
			if (other.questionVarName != null) {
				return false;
			}
		} else if (!this.questionVarName.equals(other.questionVarName)) {
			return false;
		}
		if (this.rowAndColumn == null) {
			if (other.rowAndColumn != null) {
				return false;
			}
		} else if (!this.rowAndColumn.equals(other.rowAndColumn)) {
			return false;
		}
		if (this.resultId != other.resultId) {
			return false;
		}
		return true;
	}

	/**
	 * Create a {@link MediaFileNameResolver} object from an array of <Strong>media file names</Strong>.
	 * The <Strong>media file names</Strong> must contain at least the following information:
	 * <ul>
	 * <li> questionnaire name </li>
	 * <li> absolute variable name (with all indices) of the corresponding question </li>
	 * <li> id of the result (respective record) </li>
	 * </ul>
	 * <br>
	 * @param mediaFileNames -> The media file names (strings) from which information should be resolved.
	 * Optional values may be contained like the extension or a file index.
	 * <br>
	 * @return A list of {@link MediaFileNameResolver} objects (one per media file name, {@code null} entries
	 * for names that could not be resolved).
	 * <br>
	 */
	public static List<MediaFileNameResolver> resolve(final String... mediaFileNames) {
		// A null array gives null, not an empty list.
		return resolve(mediaFileNames == null ? null : Arrays.asList(mediaFileNames));
	}

	/**
	 * Create a {@link MediaFileNameResolver} object from a list of <Strong>media file names</Strong>.
	 * The <Strong>media file names</Strong> must contain at least the following information:
	 * <ul>
	 * <li> questionnaire name </li>
	 * <li> absolute variable name (with all indices) of the corresponding question </li>
	 * <li> id of the result (respective record) </li>
	 * </ul>
	 * <br>
	 * @param mediaFileNames -> The media file names (strings) from which information should be resolved.
	 * Optional values may be contained like the extension or a file index.
	 * <br>
	 * @return A list of {@link MediaFileNameResolver} objects (one per media file name, {@code null} entries
	 * for names that could not be resolved).
	 * <br>
	 */
	public static List<MediaFileNameResolver> resolve(final List<String> mediaFileNames) {
		// A null list gives null. Otherwise the output has one entry per input in the same order,
		// with null for unresolvable or null names.
		final List<MediaFileNameResolver> resultList = mediaFileNames != null ? new ArrayList<MediaFileNameResolver>() : null;
		if (resultList != null) {
			for (final String mediaFileName : mediaFileNames) {
				resultList.add(MediaFileNameResolver.resolve(mediaFileName));
			}
		}
		return resultList;
	}

	/**
	 * Creates a new instance of this class by resolving the information contained
	 * within the media file name.
	 * The <Strong>media file name</Strong> must contain at least the following information:
	 * <ul>
	 * <li> questionnaire name </li>
	 * <li> absolute variable name (with all indices) of the corresponding question </li>
	 * <li> id of the result (respective record) </li>
	 * </ul>
	 * @param mediaFileName -> The media file name (string) from which information should be resolved.
	 * Optional values may be contained like the extension or a file index.
	 * <br>
	 * @return A new instance of this class or null if parameter <Strong>mediaFileName</Strong> is null
	 * or cannot be resolved.
	 * <br>
	 */
	public static MediaFileNameResolver resolve(final String mediaFileName) {
		MediaFileNameResolver resolver = null;

		// A null name gives null without attempting a match.
		if (mediaFileName != null) {
			// parse as usual media file
			final Matcher matcher = BASE_MEDIA_FILE_PATTERN.matcher(mediaFileName);
			if (matcher.matches()) {
				final String qnnaireName = matcher.group(1);
				final String absoluteVarName = matcher.group(2);
				// The digit groups are not length-limited, so a run too long for a long makes
				// Long.parseLong throw NumberFormatException instead of returning null.
				final long resultId = Long.parseLong(matcher.group(3));
				Long fileIndex = null;
				if (matcher.group(4) != null) { // optional file index
					fileIndex = Long.parseLong(matcher.group(4));
				}
				// Null when the name has no ".ext" part; toString then writes no dot.
				final String extension = matcher.group(5);

				// resolve potential dynamic chapter info
				final Matcher varChapterMatcher = DYNAMIC_CHAPTER_VAR_PATTERN.matcher(absoluteVarName);
				// A plain name such as "P2_4" does not match, because it has no second underscore
				// after the digits.
				if (varChapterMatcher.matches()) {
					final String dynChapterName = varChapterMatcher.group(1);
					// Preset exactly when the "P" directly precedes the iteration digits.
					final boolean isPresetIteration = (varChapterMatcher.group(2) != null);
					final long iterationIndex = Long.parseLong(varChapterMatcher.group(3));
					final String questionVarName = varChapterMatcher.group(4);
					resolver = new MediaFileNameResolver(qnnaireName, questionVarName, resultId, extension, dynChapterName,
							iterationIndex, isPresetIteration, fileIndex);
				} else {
					// This constructor sets TYPE_WITH_INDEX even when no "+index" was present and
					// fileIndex is null.
					resolver = new MediaFileNameResolver(qnnaireName, absoluteVarName, resultId, extension, fileIndex);
				}
			} else {
				// check if it is a grid photo file (row and column suffix)
				final Matcher dnGridMatcher = DN_GRID_PHOTO_FILE_PATTERN.matcher(mediaFileName);
				if (dnGridMatcher.matches()) {
					final String qnnaireName = dnGridMatcher.group(1);
					final String absoluteVarName = dnGridMatcher.group(2);
					final long resultId = Long.parseLong(dnGridMatcher.group(3));
					final String rowAndColumn = dnGridMatcher.group(4);
					final String extension = dnGridMatcher.group(5);
					// Grid names are not split into chapter info; the whole absolute variable name
					// becomes questionVarName, and the type is TYPE_WITH_ROW_AND_COL.
					resolver = new MediaFileNameResolver(qnnaireName, absoluteVarName, resultId, extension, rowAndColumn);
				}
			}
		}
		// Null when neither pattern matches the whole name.
		return resolver;
	}
}
