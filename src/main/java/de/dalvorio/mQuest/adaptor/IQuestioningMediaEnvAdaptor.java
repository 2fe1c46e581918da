package de.dalvorio.mQuest.adaptor;

public interface IQuestioningMediaEnvAdaptor {
	
	/**
	 * removes media data from the local device memory of the particular
	 * questioning task and result set id given in the params.
	 * @param taskId the unique identifier of the task where the deleted file belongs to
	 * @param fileName the unique file name
	 * @param resultId the unique identifier of the given files. the result id must match with
	 * 				   the given file name.
	 * @param categoryId the category of the given delete file
	 * @return true if the file was deleted, otherwise false
	 */
	boolean deleteMediaDataFile(String taskId, String fileName, long resultId, int categoryId);

	/**
	 * Overload that also takes an iterationId. Task ids are Strings throughout this interface.
	 */
	boolean deleteMediaDataFile(String taskId, String fileName, long resultId, int categoryId, long iterationId);
	/**
	 * Deletes all media datas that are connected to the given task and result ids.
	 * 
	 * @param taskId the identifier of the task.
	 * @param resultId the unique identifiers of the result sets that belong to the given type.
	 * @return true if all files were delte, otherwise false
	 */
	boolean deleteMediaDataOfCorespondingResult(String taskId, long[] resultId, boolean alreadyDone);
	
	/**
	 * Works on task history ids rather than result ids, and one call may name several of them.
	 */
	boolean deleteHistoryMediaResponses(String taskId, long[] taskHistoryIds);
	
	public boolean existsMediaFile(String taskId, String fileName, int categoryId,
			int mediaType, String mimeType, long transferResultId);

	boolean isMediaTypeSupported(int mediaType);
}
