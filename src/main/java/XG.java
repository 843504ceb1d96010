/*
 * File-name extensions of keyboard style files, without dots, for the Open dialog's style filter.
 */
public class XG {
	public static String[] validExtensions = {"sty","prs","bcs","sst","pst","pcs","fps"};
}
