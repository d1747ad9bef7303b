package com.Solnerex.ProDeafMovel;

public class ProDeafConstants
{
	public static final boolean DEBUG = false;

	/**
	 * Longest text sent for translation; longer voice results are cut at the last space before it.
	 */
	public static final int MAX_INPUT_SIZE = 140;

	public static final int MESSAGE_VOICERECOGNITION_CODE = 1234;

	public static final boolean ALLOW_MULTIPLE_GROUPS_ON_DICTIONARY = false;
}
